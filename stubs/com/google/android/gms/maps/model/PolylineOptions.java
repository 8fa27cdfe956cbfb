// Stand-in for Google Maps' PolylineOptions (renderer not rebuilt).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    List<LatLng> points = new ArrayList<>();
    /**
     * Both stay 0 unless set, while Google Maps defaults to width 10, black.
     */
    float width;
    int color;

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }
}
