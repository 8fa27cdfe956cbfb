// Stand-in for Yandex MapKit's MapObject (renderer not rebuilt): user data and tap listeners.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public abstract class MapObject {
    private Object userData;
    private List<MapObjectTapListener> tapListeners = new ArrayList<>();

    MapObject() {
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public Object getUserData() {
        return userData;
    }

    public void addTapListener(MapObjectTapListener listener) {
        if (!tapListeners.contains(listener)) {
            tapListeners.add(listener);
        }
    }

    public void removeTapListener(MapObjectTapListener listener) {
        tapListeners.remove(listener);
    }

    /**
     * The point a tap on this object lands on.
     */
    abstract Point tapPoint();

    // The host's part (what a user does on a real map), for tests.

    /**
     * A tap on this object: its listeners are called until one handles it. Returns whether one
     * did.
     */
    public boolean tap() {
        for (MapObjectTapListener listener : new ArrayList<>(tapListeners)) {
            if (listener.onMapObjectTap(this, tapPoint())) {
                return true;
            }
        }
        return false;
    }
}
