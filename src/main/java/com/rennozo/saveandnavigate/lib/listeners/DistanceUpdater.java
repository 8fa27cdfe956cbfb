/*
 * Shows the distance from the user's latest fix to a target, plus the fix accuracy, in two text
 * views. Location callbacks store the current position and redraw. Losing GPS clears the position,
 * so both views show the placeholder message.
 */
package com.rennozo.saveandnavigate.lib.listeners;

import android.location.Location;
import android.widget.TextView;

import com.rennozo.saveandnavigate.lib.geo.GeoCalculatorFactory;
import com.rennozo.saveandnavigate.lib.utils.CommonUtils;

public class DistanceUpdater extends AbstractLocationSubscriber{

  private TextView distanceField;
  private TextView currentAccuracyField;
  private double toPointLatitude;
  private double toPointLongitude;
  /**
   * Boxed so that null means there is no current fix; these are set together in onLocationChanged
   * and cleared together in resetFromPoint.
   */
  private Double fromPointLatitude;
  private Double fromPointLongitude;
  private String notDefineMessage;
  private Float accuracy;
  
  public DistanceUpdater(double toLatitude, double toLondgitude, TextView distanceField, TextView currentAccuracyField, 
      String notDefineMessage){
    this.distanceField = distanceField;
    this.currentAccuracyField = currentAccuracyField;
    this.toPointLatitude = toLatitude;
    this.toPointLongitude = toLondgitude;
    this.notDefineMessage = notDefineMessage;
    resetFromPoint();
    // There is no fix yet, so both views start with the placeholder message.
    updateDistance();
  }
  
  @Override
  public void onGPSUnavailable() {
    super.onGPSUnavailable();
    resetFromPoint();
    updateDistance();
  }

  @Override
  public void onLocationChanged(Location location) {
    super.onLocationChanged(location);
    fromPointLatitude = location.getLatitude();
    fromPointLongitude = location.getLongitude();
    accuracy = location.getAccuracy();
    updateDistance();
  }

  /**
   * Only stores the new target; the displayed distance changes on the next location update.
   */
  public void updateTargetLocation(double toLatitude, double toLondgitude) {
    this.toPointLatitude = toLatitude;
    this.toPointLongitude = toLondgitude;
  }
  
  private void updateDistance(){
    if (fromPointLatitude != null && fromPointLongitude != null) {
      // Uses the Android calculator; the result in meters is formatted by CommonUtils, and
      // accuracy falls back to the placeholder message.
      Double distance = GeoCalculatorFactory
          .getDefaultCalculator()
          .getDistance(toPointLatitude, toPointLongitude,
              fromPointLatitude, fromPointLongitude);
      distanceField.setText(CommonUtils.getInstance().getDistanceLabel(distance.doubleValue()));
      currentAccuracyField.setText(CommonUtils.getInstance().getAccuracyLabel(accuracy, notDefineMessage));
    } else {
      distanceField.setText(notDefineMessage);
      currentAccuracyField.setText(notDefineMessage);
    }
  }
  
  private void resetFromPoint(){
    fromPointLatitude = null;
    fromPointLongitude = null;
    accuracy = null;
  }
}
