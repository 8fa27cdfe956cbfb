/*
 * Supplies the abstract weather manager with a fixed list of ten API key entries and a
 * WorldWeatherServiceImpl instance. Both are built once in the constructor and returned unchanged
 * by the two overrides.
 */
package com.rennozo.saveandnavigate.lib.utils;

import com.rennozo.saveandnavigate.lib.weather.AbstractWeatherManager;
import com.rennozo.saveandnavigate.lib.weather.WeatherService;
import com.rennozo.saveandnavigate.lib.weather.WorldWeatherServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class WeatherManager extends AbstractWeatherManager{

	private List<String> keys = new ArrayList<String>();
	private WeatherService weatherService;
	
	public WeatherManager() {
		/*WorldWeather credentials*/
		keys.add("WORLDWEATHER_API_KEY_1");
		keys.add("WORLDWEATHER_API_KEY_2");
		keys.add("WORLDWEATHER_API_KEY_3");
		keys.add("WORLDWEATHER_API_KEY_4");
		keys.add("WORLDWEATHER_API_KEY_5");
		keys.add("WORLDWEATHER_API_KEY_6");
		keys.add("WORLDWEATHER_API_KEY_7");
		keys.add("WORLDWEATHER_API_KEY_8");
		keys.add("WORLDWEATHER_API_KEY_9");
		keys.add("WORLDWEATHER_API_KEY_10");
		
		weatherService = new WorldWeatherServiceImpl();
		
		// Called last, so the key list is already filled when the inherited index setter runs.
		setRandomCurrentKeyIndex();
	}
	
	@Override
	protected List<String> getApiKeys() {
		// Returns the live list, not a copy, so callers see and share the same entries.
		return keys;
	}

	@Override
	protected WeatherService getWeatherService() {
		return weatherService;
	}


}
