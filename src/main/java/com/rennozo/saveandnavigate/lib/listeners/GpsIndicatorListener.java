/*
 * Colors a GPS indicator view green or red according to the LocationPublisher's GPS availability,
 * rechecking on every availability and location callback.
 */
package com.rennozo.saveandnavigate.lib.listeners;

import android.graphics.Color;
import android.location.Location;

import com.rennozo.saveandnavigate.lib.activity.GpsIndicatorContainer;

public class GpsIndicatorListener extends AbstractLocationSubscriber {

  private GpsIndicatorContainer activity;
  /**
   * Last color applied; it starts at 0, which matches neither green nor red, so the first update
   * always sets the background.
   */
  private int backgroundColor;

  public GpsIndicatorListener(GpsIndicatorContainer activity) {
    this.activity = activity;
    updateIndicator();
  }

  @Override
  public void onGPSAvailable() {
    super.onGPSAvailable();
    updateIndicator();
  }

  @Override
  public void onGPSUnavailable() {
    super.onGPSUnavailable();
    updateIndicator();
  }

  @Override
  public void onLocationChanged(Location location) {
    updateIndicator();
  }

  private void updateIndicator() {
    // Reads the publisher directly rather than the inherited gpsAvailable field, and touches the
    // view only when the color must change.
    if (LocationPublisher.getInstance().getGPSAvailable() && backgroundColor != Color.GREEN) {
      backgroundColor = Color.GREEN;
      activity.getGpsIndicator().setBackgroundColor(backgroundColor);
    } else if (!LocationPublisher.getInstance().getGPSAvailable() && backgroundColor != Color.RED) {
      backgroundColor = Color.RED;
      activity.getGpsIndicator().setBackgroundColor(backgroundColor);
    }
  }
}
