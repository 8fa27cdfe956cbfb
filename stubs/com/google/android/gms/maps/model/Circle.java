// Stand-in for Google Maps' Circle (renderer not rebuilt): the options it was added with, copied.
package com.google.android.gms.maps.model;

import java.util.Collection;

public class Circle {
    private LatLng center;
    private double radius;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;
    private Collection<Circle> owner;

    /**
     * Made by GoogleMap.addCircle; owner is the map's circle list.
     */
    public Circle(CircleOptions options, Collection<Circle> owner) {
        this.center = options.center;
        this.radius = options.radius;
        this.fillColor = options.fillColor;
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }

    // The host's part, for tests.

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
