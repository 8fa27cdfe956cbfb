// Stand-in for Yandex MapKit's MapObjectCollection (renderer not rebuilt): the objects on a map.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Circle;
import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

import java.util.ArrayList;
import java.util.List;

public class MapObjectCollection {
    private List<MapObject> objects = new ArrayList<>();

    MapObjectCollection() {
    }

    /**
     * Added objects are only listed here and never drawn, unlike MapKit, which renders them.
     */
    public PlacemarkMapObject addPlacemark(Point point, ImageProvider image) {
        PlacemarkMapObject placemark = new PlacemarkMapObject(point, image);
        objects.add(placemark);
        return placemark;
    }

    public CircleMapObject addCircle(Circle circle, int strokeColor, float strokeWidth, int fillColor) {
        CircleMapObject circleObject = new CircleMapObject(circle, strokeColor, strokeWidth, fillColor);
        objects.add(circleObject);
        return circleObject;
    }

    public void remove(MapObject mapObject) {
        objects.remove(mapObject);
    }

    // The host's part, for tests.

    public List<MapObject> getObjects() {
        return new ArrayList<>(objects);
    }
}
