// Stand-in for Yandex MapKit's CircleMapObject (renderer not rebuilt): a circle with its colours.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Circle;
import com.yandex.mapkit.geometry.Point;

public class CircleMapObject extends MapObject {
    private Circle geometry;
    private int strokeColor;
    private float strokeWidth;
    private int fillColor;

    CircleMapObject(Circle geometry, int strokeColor, float strokeWidth, int fillColor) {
        this.geometry = geometry;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.fillColor = fillColor;
    }

    @Override
    Point tapPoint() {
        return geometry.getCenter();
    }

    // The host's part, for tests.

    public Circle getGeometry() {
        return geometry;
    }
}
