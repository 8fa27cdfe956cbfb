/*
 * Keeps the last reported accuracy status for each sensor type in a concurrent map, so it can be
 * updated and read from different threads.
 */
package com.rennozo.saveandnavigate.lib.vo;

import android.hardware.SensorManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SensorsStorage {

	private Map<Integer, Integer> sensorsAccuracy;
	
	public SensorsStorage() {
		sensorsAccuracy = new ConcurrentHashMap<Integer, Integer>();
	}
	
	public void updateAccuracy(int sensorType, int status) {
		sensorsAccuracy.put(sensorType, Integer.valueOf(status));
	}
	
	public int getAccuracy(int sensorType) {
		Integer accuracy = sensorsAccuracy.get(sensorType);
		// Sensor types with no stored status read as SensorManager.SENSOR_STATUS_UNRELIABLE.
		if (accuracy == null) {
			return SensorManager.SENSOR_STATUS_UNRELIABLE;
		} else {
			return accuracy.intValue();
		}
	}
	
}
