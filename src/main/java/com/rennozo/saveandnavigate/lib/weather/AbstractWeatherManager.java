/*
 * Serves weather descriptions for coordinate pairs and caches each result together with its fetch
 * time in two maps under the same key. A cached result is reused until the clock hour changes, and
 * then it is fetched again through the subclass's WeatherService. Each fetch takes the next key
 * from the subclass's API key list in round-robin order. Subclasses can call
 * setRandomCurrentKeyIndex so that the rotation starts at a random position.
 */
package com.rennozo.saveandnavigate.lib.weather;

import com.rennozo.saveandnavigate.lib.exception.WeatherDataException;
import com.rennozo.saveandnavigate.lib.weather.dto.WeatherDescription;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public abstract class AbstractWeatherManager {

	/**
	 * Starts at 0 by default. getApiKey resets it once it reaches the list size, so a shorter list
	 * still gives a valid index.
	 */
	private int currentApiKeyIndex;	
	/**
	 * Formats times to hour precision in the default time zone, so two times match only within the
	 * same clock hour of the same day.
	 */
	private SimpleDateFormat dateHoursFormat = new SimpleDateFormat("yyyy-MM-dd HH", Locale.US);
	private Map<WeatherLongLatKey, WeatherDescription> longLatCache = new HashMap<WeatherLongLatKey, WeatherDescription>();
	private Map<WeatherLongLatKey, WeatherUpdateDescriptor> weatherUpdatesCache = new HashMap<WeatherLongLatKey, WeatherUpdateDescriptor>();
	
	
	/**
	 * Refetches when nothing is cached for these exact coordinate strings or the cached entry's
	 * date and hour ("yyyy-MM-dd HH") differ from now. An entry stored at 14:59 is refetched at
	 * 15:00, and one from the same hour a day before is refetched too.
	 */
	public WeatherDescription getWeatherByLongLat(String longitude, String latitude) throws WeatherDataException {
		WeatherLongLatKey key = new WeatherLongLatKey(longitude, latitude);
		WeatherDescription description = longLatCache.get(key);
		WeatherUpdateDescriptor updateDescriptor = weatherUpdatesCache.get(key);
		
		if(description==null || updateDescriptor == null || 
				!dateHoursFormat.format(new Date()).equals(dateHoursFormat.format(updateDescriptor.getTime()))) {
			// With three keys and the index at 2, this call uses key 2 and leaves the index at 3,
			// which the next call resets to 0.
			description = getWeatherService().getWeatherFolLongLat(longitude, latitude, getApiKey());
			longLatCache.put(key, description);
			weatherUpdatesCache.put(key, new WeatherUpdateDescriptor(new Date()));	
		}
		return description;
	}
		
	protected void setRandomCurrentKeyIndex() {
		// The key list must not be empty, because nextInt throws IllegalArgumentException for a
		// bound of zero.
		currentApiKeyIndex = new Random(System.currentTimeMillis()).nextInt(getApiKeys().size());
	}
	
	private String getApiKey() {
		if(currentApiKeyIndex >= getApiKeys().size()) {
			currentApiKeyIndex = 0;
		}
		String key = getApiKeys().get(currentApiKeyIndex);
		currentApiKeyIndex++;
		return key;
	}
	
	/**
	 * Keys are equal only for the same outer manager and equal coordinate strings, so "55.75" and
	 * "55.750" are cached separately.
	 */
	private class WeatherLongLatKey {
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((latitude == null) ? 0 : latitude.hashCode());
			result = prime * result + ((longitude == null) ? 0 : longitude.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			WeatherLongLatKey other = (WeatherLongLatKey) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (latitude == null) {
				if (other.latitude != null)
					return false;
			} else if (!latitude.equals(other.latitude))
				return false;
			if (longitude == null) {
				if (other.longitude != null)
					return false;
			} else if (!longitude.equals(other.longitude))
				return false;
			return true;
		}
		private String latitude;
		private String longitude;
		
		/**
		 * Takes longitude first, matching the call in getWeatherByLongLat.
		 */
		public WeatherLongLatKey(String longitude, String latitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
		private AbstractWeatherManager getOuterType() {
			return AbstractWeatherManager.this;
		}
		
		
	}

	/**
	 * Records when a description was fetched, for the hour comparison in getWeatherByLongLat.
	 */
	private class WeatherUpdateDescriptor {
		private Date time;
		
		public WeatherUpdateDescriptor(Date time) {
			this.time = time;
		}

		public Date getTime() {
			return time;
		}			
	}
	
	protected abstract List<String> getApiKeys();
	protected abstract WeatherService getWeatherService();
	
	
}
