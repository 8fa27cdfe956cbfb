/*
 * Returns a new Android-backed calculator on each call; nothing is cached.
 */
package com.rennozo.saveandnavigate.lib.geo;

public class GeoCalculatorFactory {

  public static GeoCalculator getDefaultCalculator() {
     return new GeoCalculatorAndroidImpl();
  }
}
