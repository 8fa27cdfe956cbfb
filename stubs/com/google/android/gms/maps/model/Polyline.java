// Stand-in for Google Maps' Polyline (renderer not rebuilt): the options it was added with, copied.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Polyline {
    private List<LatLng> points;
    private float width;
    private int color;
    private Collection<Polyline> owner;

    /**
     * Made by GoogleMap.addPolyline; owner is the map's polyline list.
     */
    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }

    // The host's part, for tests.

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }
}
