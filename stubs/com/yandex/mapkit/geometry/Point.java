// Stand-in for Yandex MapKit's Point (renderer not rebuilt): a point in degrees.
package com.yandex.mapkit.geometry;

public class Point {
    private double latitude;
    private double longitude;

    public Point(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
