// Stand-in for Yandex MapKit's MapView (renderer not rebuilt): a plain light view group holding one
// map that keeps what it is given.
package com.yandex.mapkit.mapview;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.yandex.mapkit.map.Map;

public class MapView extends FrameLayout {
    private final Map map = new Map();

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xF2, 0xEE, 0xDC));
    }

    public Map getMap() {
        return map;
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
