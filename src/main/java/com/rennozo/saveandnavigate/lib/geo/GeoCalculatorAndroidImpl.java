/*
 * Computes distance and bearing between two coordinates through Android's
 * Location.distanceBetween, which writes its results into a caller-supplied float array.
 */
package com.rennozo.saveandnavigate.lib.geo;

import android.location.Location;

/**
 * Calculate distance using Android internals.
 *
 */
public class GeoCalculatorAndroidImpl implements GeoCalculator {
  @Override
  public Double getDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
    float[] results = new float[1];
    Location.distanceBetween(startLatitude, startLongitude, endLatitude,
                             endLongitude, results);
    return Double.valueOf(results[0]);
  }

  @Override
  public Double getRotation(double lat1, double lng1, double lat2, double lng2) {
    // With two elements, distanceBetween also writes the initial bearing in degrees at index 1,
    // after the distance in meters at index 0.
    float[] results = new float[2];
    Location.distanceBetween(lat1, lng1, lat2, lng2, results);
    return Double.valueOf(results[1]);
  }
}
