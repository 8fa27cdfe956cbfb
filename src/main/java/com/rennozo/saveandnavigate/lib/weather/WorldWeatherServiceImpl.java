/*
 * Implements the weather service by ignoring the coordinates and key and returning a new, unparsed
 * WeatherDescription whose fields are null.
 */
package com.rennozo.saveandnavigate.lib.weather;

import com.rennozo.saveandnavigate.lib.exception.WeatherDataException;
import com.rennozo.saveandnavigate.lib.weather.dto.WeatherDescription;

public class WorldWeatherServiceImpl implements WeatherService {

	@Override
	public WeatherDescription getWeatherFolLongLat(String longitude,
			String latitude, String apiKey) throws WeatherDataException {
		return new WeatherDescription();
	}

}
