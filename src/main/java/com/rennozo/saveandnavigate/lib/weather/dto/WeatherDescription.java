/*
 * Holds current conditions and a forecast list read from a JSON response. parseFromJson fills both
 * from the "data" object and hands each entry to WeatherData to parse.
 */
package com.rennozo.saveandnavigate.lib.weather.dto;

import com.rennozo.saveandnavigate.lib.exception.WeatherDataException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherDescription {

	private WeatherData currentWeather;
	private List<WeatherData> futureWeather;
	
	public WeatherData getCurrentWeather() {
		return currentWeather;
	}
	public List<WeatherData> getFutureWeather() {
		return futureWeather;
	}
	/**
	 * A missing key leaves its field unchanged, so with no "data" object the getters still return
	 * null. Malformed JSON or wrongly typed values raise WeatherDataException.
	 */
	public void parseFromJson(String jsonString) throws WeatherDataException {
		try {
			JSONObject json = new JSONObject(jsonString);
			if(json.has("data")) {
				JSONObject dataJson = json.getJSONObject("data");
				if(dataJson.has("current_condition")) {
					JSONArray currentConditions = dataJson.getJSONArray("current_condition");
					// Only the first current_condition entry is used.
					if(currentConditions.length() > 0) {
						currentWeather = new WeatherData();
						currentWeather.parseFromJson(currentConditions.getString(0));
					}
				}
				if(dataJson.has("weather")) {
					// When "weather" is present but empty, this gives an empty list, not null.
					futureWeather = new ArrayList<WeatherData>();
					JSONArray forecasts = dataJson.getJSONArray("weather");
					for(int i = 0; i < forecasts.length(); i++) {
						WeatherData dayWeather = new WeatherData();
						dayWeather.parseFromJson(forecasts.getString(i));
						futureWeather.add(dayWeather);
					}
				}
			}
		} catch (JSONException e) {
			// Keeps the JSON error's message and cause.
			throw new WeatherDataException(e.getMessage(), e);
		}

	}
	@Override
	public String toString() {
		return "WeatherDescription [currentWeather=" + currentWeather
				+ ", futureWeather=" + futureWeather + "]";
	}
	
}
