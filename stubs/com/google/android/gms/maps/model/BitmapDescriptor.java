// Stand-in for Google Maps' BitmapDescriptor (renderer not rebuilt): names the image, loads none.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    private String description;

    BitmapDescriptor(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
