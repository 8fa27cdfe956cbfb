// Stand-in for Google Maps' CameraUpdate (renderer not rebuilt): a change of the camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    /**
     * Either a whole position, or a target and zoom that keep the current tilt and bearing.
     */
    private CameraPosition position;
    private LatLng target;
    private float zoom;

    CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition(target, zoom, current.tilt, current.bearing);
    }
}
