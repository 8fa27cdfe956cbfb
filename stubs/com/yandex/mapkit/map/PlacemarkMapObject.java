// Stand-in for Yandex MapKit's PlacemarkMapObject (renderer not rebuilt): a point with an image.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

public class PlacemarkMapObject extends MapObject {
    private Point geometry;
    private ImageProvider image;

    PlacemarkMapObject(Point geometry, ImageProvider image) {
        this.geometry = geometry;
        this.image = image;
    }

    @Override
    Point tapPoint() {
        return geometry;
    }

    // The host's part, for tests.

    public Point getGeometry() {
        return geometry;
    }
}
