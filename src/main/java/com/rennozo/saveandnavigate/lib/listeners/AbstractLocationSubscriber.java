/*
 * Tracks GPS availability, seeding it from the LocationPublisher at construction and updating it
 * on callbacks; location updates do nothing by default.
 */
package com.rennozo.saveandnavigate.lib.listeners;

import android.location.Location;

public abstract class AbstractLocationSubscriber implements LocationSubscriber {

  protected boolean gpsAvailable = LocationPublisher.getInstance().getGPSAvailable();

  @Override
  public void onGPSAvailable() {
    gpsAvailable = true;
  }

  @Override
  public void onGPSUnavailable() {
    gpsAvailable = false;
  }

  @Override
  public void onLocationChanged(Location location) {
  }
}
