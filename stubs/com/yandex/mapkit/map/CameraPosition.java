// Stand-in for Yandex MapKit's CameraPosition (renderer not rebuilt).
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public class CameraPosition {
    private Point target;
    private float zoom;
    /**
     * Unlike MapKit, azimuth and tilt have no getters here.
     */
    private float azimuth;
    private float tilt;

    public CameraPosition(Point target, float zoom, float azimuth, float tilt) {
        this.target = target;
        this.zoom = zoom;
        this.azimuth = azimuth;
        this.tilt = tilt;
    }

    public Point getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }
}
