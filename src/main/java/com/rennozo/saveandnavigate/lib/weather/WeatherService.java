/*
 * Contract for fetching a weather description for one coordinate pair, using an API key the caller
 * chooses.
 */
package com.rennozo.saveandnavigate.lib.weather;

import com.rennozo.saveandnavigate.lib.exception.WeatherDataException;
import com.rennozo.saveandnavigate.lib.weather.dto.WeatherDescription;

public interface WeatherService {

	WeatherDescription getWeatherFolLongLat(String longitude, String latitude, String apiKey) throws WeatherDataException;
}
