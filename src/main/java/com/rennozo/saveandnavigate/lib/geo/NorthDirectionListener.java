package com.rennozo.saveandnavigate.lib.geo;

/**
 * Interface to change direction to show.
 * 
 *
 */
public interface NorthDirectionListener {
	
	/**
	 * Rotation in degrees; the range depends on which publisher sends it.
	 */
	void northRotationChanged(float rotation);
	
	/**
	 * Receives SensorManager accuracy constants.
	 */
	void onAccuracyChanged(int accuracy);
}
