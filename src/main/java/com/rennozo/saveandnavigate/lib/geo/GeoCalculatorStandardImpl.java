package com.rennozo.saveandnavigate.lib.geo;

/**
 * Calculate distance using standard JVM.
 *
 */
public class GeoCalculatorStandardImpl implements GeoCalculator {
  @Override
  public Double getDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
    double theta = startLongitude - endLongitude;
    // Spherical law of cosines: this is the cosine of the central angle between the two points.
    // Rounding can lift it just above 1 for equal points, where acos would give NaN.
    double dist = Math.sin(deg2rad(startLatitude)) * Math.sin(deg2rad(endLatitude)) + Math.cos(deg2rad(startLatitude)) 
                  * Math.cos(deg2rad(endLatitude)) * Math.cos(deg2rad(theta));
    dist = Math.acos(Math.min(dist, 1));
    dist = rad2deg(dist);
    // Degrees of arc become nautical miles (x60), then statute miles (x1.1515), then kilometers.
    // One degree of arc gives about 111,190 m.
    dist = dist * 60 * 1.1515;
    dist = dist * 1.609344;
    
    return Double.valueOf(dist * 1000);
  }

  /* :: This function converts decimal degrees to radians             :: */
  /* :: Math.cos & Math.sin require radians, but most people are little
   * more comfortable working in degrees. So, this function converts
   * decimal degrees to radians.
   */
  private double deg2rad(double deg) {
    return (deg * Math.PI / 180.0);
  }

  /* :: This function converts radians to decimal degrees             :: */
  /* :: Arc cosine & arc sine functions return values in radians, but we
   * need them in degrees, so that's what this function does.
   */
  private double rad2deg(double rad) {
    return (rad * 180 / Math.PI);
  }

  @Override
  public Double getRotation(double lat1, double lng1, double lat2, double lng2) {
    double latitude1 = Math.toRadians(lat1);
    double latitude2 = Math.toRadians(lat2);
    double longDiff= Math.toRadians(lng2-lng1);
    double y= Math.sin(longDiff)*Math.cos(latitude2);
    double x=Math.cos(latitude1)*Math.sin(latitude2)-Math.sin(latitude1)*Math.cos(latitude2)*Math.cos(longDiff);
    // atan2 takes (y, x) in this order. Swapping them would measure from east instead of north.
    return radToBearing(Math.atan2(y, x));
  }
  
  public static double radToBearing(double rad) {
    // Maps degrees in (-180, 180] to [0, 360). For example, -90 becomes 270 and 180 stays 180.
    return (Math.toDegrees(rad)+360) % 360;
   }
}
