package com.rennozo.saveandnavigate.lib.geo;

/**
 * Helper to calculate distance between points on the Earth.
 *
 */
public interface GeoCalculator {
  /*
   * Distance in meters between two points on the Earth.
   * @param startLatitude Latitude of initial point. In decimal degrees. From -90 to 90. Positive values
   * are north and negative values are south.
   * @param startLongitude Longitude of initial point. In decimal degrees. From -180 to 180. Positive values
   * are east and negative values are west.
   * @param endLatitude Latitude of final point.
   * @param endLongitude Longitude of final point.
   * @return Distance in meters.
   */
  public Double getDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude);
  
  /**
   * Rotation in degree
   */
  public Double getRotation(double lat1, double lng1, double lat2, double lng2);
}
