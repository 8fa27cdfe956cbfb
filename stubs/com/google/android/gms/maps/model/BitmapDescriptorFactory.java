// Stand-in for Google Maps' BitmapDescriptorFactory (renderer not rebuilt).
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static final float HUE_BLUE = 240f;

    /**
     * The real factory throws until the Maps SDK is initialized; this stub never checks.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor("resource " + resourceId);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor("default marker, hue " + hue);
    }
}
