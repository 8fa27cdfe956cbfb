/*
 * One weather entry is filled in place by parseFromJson from a JSON object text, and each getter
 * returns what the last parse left. Missing number keys read as 0 and missing string keys as null.
 * Only malformed JSON, or a first icon element that is not an object, raises WeatherDataException.
 * equals compares every field, while hashCode mixes in only the date, the three Celsius
 * temperatures and the wind direction; objects that are equal always agree on those, so their
 * hashes match.
 */
package com.rennozo.saveandnavigate.lib.weather.dto;

import com.rennozo.saveandnavigate.lib.exception.WeatherDataException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the weather service's answer: a current condition or a day's forecast. Fields the
 * entry lacks keep 0 or null.
 */
public class WeatherData {

	private String date;
	private int tempC;
	private int tempF;
	private int tempMaxC;
	private int tempMaxF;
	private int tempMinC;
	private int tempMinF;
	private double precipMM;
	private String windDirection;
	private int windspeedKmph;
	private int windspeedMiles;
	private int humidity;
	private int pressure;
	private int cloudcover;
	private String weatherIconUrl;

	/**
	 * Overwrites this object's fields in order. If the icon step throws, the fields above it
	 * already hold the new values.
	 */
	public void parseFromJson(String jsonString) throws WeatherDataException {
		try {
			JSONObject json = new JSONObject(jsonString);
			// The null fallback keeps an absent date null.
			date = json.optString("date", null);
			// optInt also converts numeric strings, so "temp_C":"12" gives 12; an absent or
			// non-numeric value gives 0.
			tempC = json.optInt("temp_C");
			tempF = json.optInt("temp_F");
			tempMaxC = json.optInt("tempMaxC");
			tempMaxF = json.optInt("tempMaxF");
			tempMinC = json.optInt("tempMinC");
			tempMinF = json.optInt("tempMinF");
			// An explicit default of 0, so absent precipitation behaves like the absent int
			// fields.
			precipMM = json.optDouble("precipMM", 0);
			windDirection = json.optString("winddir16Point", null);
			windspeedKmph = json.optInt("windspeedKmph");
			windspeedMiles = json.optInt("windspeedMiles");
			humidity = json.optInt("humidity");
			pressure = json.optInt("pressure");
			cloudcover = json.optInt("cloudcover");
			// The icon comes as an array of {"value": url}; the first one is used.
			JSONArray icons = json.optJSONArray("weatherIconUrl");
			// For example, [{"value":"a"},{"value":"b"}] gives "a", while a missing key or an
			// empty array gives null.
			weatherIconUrl = icons != null && icons.length() > 0 ? icons.getJSONObject(0).optString("value", null) : null;
		} catch (JSONException e) {
			// Callers deal only with the app's exception; the JSON message and its cause are
			// carried along.
			throw new WeatherDataException(e.getMessage(), e);
		}
	}

	public String getDate() {
		return date;
	}

	public int getTempC() {
		return tempC;
	}

	public int getTempF() {
		return tempF;
	}

	public int getTempMaxC() {
		return tempMaxC;
	}

	public int getTempMaxF() {
		return tempMaxF;
	}

	public int getTempMinC() {
		return tempMinC;
	}

	public int getTempMinF() {
		return tempMinF;
	}

	public double getPrecipMM() {
		return precipMM;
	}

	public String getWindDirection() {
		return windDirection;
	}

	public int getWindspeedKmph() {
		return windspeedKmph;
	}

	public int getWindspeedMiles() {
		return windspeedMiles;
	}

	public int getHumidity() {
		return humidity;
	}

	public int getPressure() {
		return pressure;
	}

	public int getCloudcover() {
		return cloudcover;
	}

	public String getWeatherIconUrl() {
		return weatherIconUrl;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		WeatherData that = (WeatherData) o;

		// Double.compare treats NaN as equal to NaN, unlike ==, so such an entry still equals
		// itself field by field.
		return tempC == that.tempC && tempF == that.tempF && tempMaxC == that.tempMaxC && tempMaxF == that.tempMaxF
				&& tempMinC == that.tempMinC && tempMinF == that.tempMinF && Double.compare(precipMM, that.precipMM) == 0
				&& windspeedKmph == that.windspeedKmph && windspeedMiles == that.windspeedMiles
				&& humidity == that.humidity && pressure == that.pressure && cloudcover == that.cloudcover
				&& (date != null ? date.equals(that.date) : that.date == null)
				&& (windDirection != null ? windDirection.equals(that.windDirection) : that.windDirection == null)
				&& (weatherIconUrl != null ? weatherIconUrl.equals(that.weatherIconUrl) : that.weatherIconUrl == null);
	}

	@Override
	public int hashCode() {
		// Uses a subset of the fields compared in equals, which keeps equal objects' hashes equal.
		int result = date != null ? date.hashCode() : 0;
		result = 31 * result + tempC;
		result = 31 * result + tempMaxC;
		result = 31 * result + tempMinC;
		result = 31 * result + (windDirection != null ? windDirection.hashCode() : 0);
		return result;
	}
}
