/*
 * Publishes the heading from the orientation sensor, adding the screen rotation so the value is
 * relative to the display. One inner SensorEventListener field is registered and unregistered; on
 * each event it reads the azimuth in degrees and notifies every listener.
 */
package com.rennozo.saveandnavigate.lib.geo;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Calculates the north rotation from the orientation sensor.
 */
@SuppressWarnings("deprecation")
public class OldApiNorthDirectionPublisherImpl implements
		NorthDirectionPublisher {

	private SensorManager sensorManager;
	private Sensor mSensorOrientation;
	private List<NorthDirectionListener> listeners = new ArrayList<NorthDirectionListener>();
	private Display display;
  private Context context;
	
	public OldApiNorthDirectionPublisherImpl(Context context) {
	  this.context = context;
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		mSensorOrientation = sensorManager
				.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	@Override
	public void addListener(NorthDirectionListener listener) {
		listeners.add(listener);
	}

	@Override
	public void startListening() {
		sensorManager.registerListener(sensorEventListener, mSensorOrientation,
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void stopListening() {
		// Unregistering needs the same listener object that was registered, which is why it is
		// held in a final field.
		sensorManager.unregisterListener(sensorEventListener);
	}

	@Override
	public boolean hasSensors() {
		return mSensorOrientation != null;
	}

	private final SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() != Sensor.TYPE_ORIENTATION) {
				return;
			}
			float[] values = event.values.clone();
			if (values == null || values.length < 1) {
				return;
			}
			for(NorthDirectionListener listener: listeners) {
				// compensate the screen rotation
				int rotationOffset;
				// The offset is added to the raw azimuth; for example, azimuth 30 with ROTATION_90
				// gives 120. Results can exceed 360 and are not wrapped.
				int rotation = getDefaultDisplay() != null ? getDefaultDisplay().getRotation() : 0;
			  switch (rotation) {
			  case Surface.ROTATION_90:
			    rotationOffset = 90;
			    break;
			  case Surface.ROTATION_180:
          rotationOffset = 180;
          break;
			  case Surface.ROTATION_270:
          rotationOffset = 270;
          break;
			  default:
          rotationOffset = 0;
          break;
        }
				listener.northRotationChanged(values[0]+rotationOffset);
			}
		}
	};
	
	private Display getDefaultDisplay(){
    // Looked up lazily and cached; a null window manager leaves it null, and the caller then
    // treats the rotation as 0.
    if(display == null){
      WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      display = windowMgr != null ? windowMgr.getDefaultDisplay() : null;
    }
    return display;
  }
}
