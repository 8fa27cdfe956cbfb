/*
 * Constants for location timing and accuracy. SaveLocationCommandImpl compares fix accuracy
 * against GPS_MAX_ACCURACY.
 */
package com.rennozo.saveandnavigate.lib.config;

public interface LibApplicationConfiguration {
	
	int CHECK_AVAILABILITY_SEQUENCE = 1000;
	
	int GPS_UPDATE_FREQUENCY = 500;
	
	float GPS_UPDATE_MIN_DISTANCE = 0;
	
	int GPS_MAX_TIME_WITHOUT_UPDATE = 5000;
	
	float GPS_MAX_ACCURACY = 20;
}
