// Stand-in for Yandex MapKit's Map (renderer not rebuilt): keeps its map objects, camera, input
// listeners and map type, and draws nothing.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.List;

public class Map {
    private static final float MAX_ZOOM = 21f;

    private List<InputListener> inputListeners = new ArrayList<>();
    private MapObjectCollection mapObjects = new MapObjectCollection();
    private CameraPosition cameraPosition = new CameraPosition(new Point(0, 0), 2, 0, 0);
    private MapType mapType = MapType.MAP;

    /**
     * Made by MapView, one for each view.
     */
    public Map() {
    }

    public void addInputListener(InputListener listener) {
        if (!inputListeners.contains(listener)) {
            inputListeners.add(listener);
        }
    }

    public void removeInputListener(InputListener listener) {
        inputListeners.remove(listener);
    }

    public MapObjectCollection getMapObjects() {
        return mapObjects;
    }

    /**
     * Nothing is animated: the camera is at the position at once.
     */
    public void move(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public void setMapType(MapType mapType) {
        this.mapType = mapType;
    }

    // The host's part (what a user does on a real map), for tests.

    /**
     * A tap on the map at the given point.
     */
    public void tap(Point point) {
        for (InputListener listener : new ArrayList<>(inputListeners)) {
            listener.onMapTap(this, point);
        }
    }

    public MapType getMapType() {
        return mapType;
    }
}
