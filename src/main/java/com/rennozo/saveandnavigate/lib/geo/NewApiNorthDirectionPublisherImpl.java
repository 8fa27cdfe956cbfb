/*
 * Derives the compass heading from accelerometer and magnetometer readings and pushes it to
 * registered listeners. startListening registers this object for both sensors. Each event is
 * smoothed by a low-pass filter. Once both smoothed vectors exist, they become a rotation matrix,
 * which is remapped to the current screen rotation and reduced to an azimuth in degrees. Every
 * event also reports the magnetometer accuracy, kept in the SensorsStorage passed in, to the
 * listeners as low or high.
 */
package com.rennozo.saveandnavigate.lib.geo;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.vo.SensorsStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Calculates the north rotation from the accelerometer and the magnetometer,
 * independent from the screen orientation.
 *
 */
public class NewApiNorthDirectionPublisherImpl implements
    NorthDirectionPublisher, SensorEventListener {

  /**
   * Each new reading moves the filtered value 3% of the way toward it; for example, filtered 10
   * and reading 20 give 10.3.
   */
  private static final float ALPHA = 0.03f;

  private List<NorthDirectionListener> listeners = new ArrayList<NorthDirectionListener>();
  /**
   * Last heading sent to listeners; it starts at 0, and each new heading is compared against it.
   */
  private float lastRotation;
  private static final float ROTATION_ANGLE_TO_IGNORE = 1;

  private boolean isSensorsChecked;
  private Sensor accelerometer;
  private Sensor magnetometer;
  private SensorManager mSensorManager;
  /**
   * Filtered sensor vectors; each stays null until the first event of its sensor type arrives.
   */
  private float[] mGravity;
  private float[] mGeomagnetic;
  private Display display;
  private Activity context;
  private SensorsStorage storage;

  public NewApiNorthDirectionPublisherImpl(Activity context, SensorsStorage storage) {
    this.storage = storage;
    this.context = context;
    mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
  }

  @Override
  public void addListener(NorthDirectionListener listener) {
    listeners.add(listener);
  }

  @Override
  public void startListening() {
    isSensorsChecked = false;
    if (accelerometer != null) {
      // Each missing sensor produces its own toast, so a device lacking both sensors shows two.
      mSensorManager.registerListener(this, accelerometer,
          SensorManager.SENSOR_DELAY_GAME);
    } else {
      Toast.makeText(context,
          context.getString(R.string.missingSensors),
          Toast.LENGTH_LONG).show();
    }

    if (magnetometer != null) {
      mSensorManager.registerListener(this, magnetometer,
          SensorManager.SENSOR_DELAY_GAME);
    } else {
      Toast.makeText(context,
          context.getString(R.string.missingSensors),
          Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void stopListening() {
    // Unregisters this listener from every sensor it was registered for.
    mSensorManager.unregisterListener(this);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    // Records accuracy per sensor type in the shared storage, which updateAccuracy then reads.
    storage.updateAccuracy(sensor.getType(), accuracy);
    isSensorsChecked = false;
    checkSensors();
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    checkSensors();
    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
      mGravity = lowPass(event.values.clone(), mGravity);
    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
      mGeomagnetic = lowPass(event.values.clone(), mGeomagnetic);
    if (mGravity != null && mGeomagnetic != null) {
      float R[] = new float[9];
      float outR[] = new float[9];
      float I[] = new float[9];
      int axisX = SensorManager.AXIS_X;
      int axisY = SensorManager.AXIS_Y;
      // Remaps axes so the heading is measured toward the top of the screen in its current
      // rotation; ROTATION_0 keeps the device axes.
      if(getDefaultDisplay() != null) {
	      int rotation = getDefaultDisplay().getRotation();
	      switch (rotation) {
		      case Surface.ROTATION_90: axisX = SensorManager.AXIS_Y; axisY = SensorManager.AXIS_MINUS_X; break;
		      case Surface.ROTATION_180: axisX = SensorManager.AXIS_MINUS_X; axisY = SensorManager.AXIS_MINUS_Y; break;
		      case Surface.ROTATION_270: axisX = SensorManager.AXIS_MINUS_Y; axisY = SensorManager.AXIS_X; break;
	      }
      }
      // Returns false when the readings cannot produce a matrix, and then no heading is published
      // for this event.
      boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
      if (success) {
        float orientation[] = new float[3];
        SensorManager.remapCoordinateSystem(R, axisX, axisY, outR);
        SensorManager.getOrientation(outR, orientation);
        float rotation = (float)Math.toDegrees(orientation[0]);
		    // The azimuth comes out in -180..180; shifting non-positive values gives (0, 360], so
		    // -90 becomes 270 and 0 becomes 360.
		    if(!(rotation > 0)){
		    	rotation += 360;
		    }
		    // skip changes smaller than ROTATION_ANGLE_TO_IGNORE degrees
		    if(lastRotation < rotation-ROTATION_ANGLE_TO_IGNORE || lastRotation > rotation+ROTATION_ANGLE_TO_IGNORE){
		    	// With a last value of 100, a heading of 100.8 is dropped, while 101.5 is stored
		    	// and sent.
		    	lastRotation = rotation;
		    	for(NorthDirectionListener listener: listeners){
		    		listener.northRotationChanged(lastRotation);
		    	}
		    }
      }
    }
  }
  
  private void checkSensors(){
    updateAccuracy();
  }
  
  private void updateAccuracy(){
    // Magnetometer accuracy below medium is reported as LOW and anything else as HIGH; listeners
    // hear this on every sensor event, not only when the value changes.
    if(storage.getAccuracy(Sensor.TYPE_MAGNETIC_FIELD) < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM){
      for(NorthDirectionListener listener: listeners){
        listener.onAccuracyChanged(SensorManager.SENSOR_STATUS_ACCURACY_LOW);
      }
    } else {
      for(NorthDirectionListener listener: listeners){
        listener.onAccuracyChanged(SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
      }
    }
  }

  @Override
  public boolean hasSensors() {
    return accelerometer != null && magnetometer != null;
  }
  
  private Display getDefaultDisplay(){
    // Cached after the first successful lookup; while it is null the lookup repeats and the axes
    // are left unremapped.
    if(display == null){
      WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      display = windowMgr != null ? windowMgr.getDefaultDisplay() : null;
    }
    return display;
  }

  /**
   * Low-pass filter for the sensor values.
   */
  protected float[] lowPass(float[] input, float[] output) {
    // The output array is updated in place and returned, so the stored field and the result are
    // the same array.
    if (output == null)
      return input;

    for (int i = 0; i < input.length; i++) {
      output[i] = output[i] + ALPHA * (input[i] - output[i]);
    }
    return output;
  }
}
