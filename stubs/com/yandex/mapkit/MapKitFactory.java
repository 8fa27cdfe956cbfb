// Stand-in for Yandex MapKit's MapKitFactory (renderer not rebuilt): there is no key to check and
// nothing to load.
package com.yandex.mapkit;

import android.content.Context;

public class MapKitFactory {
    private static final MapKit instance = new MapKit();

    public static void setApiKey(String key) {
    }

    public static void initialize(Context context) {
    }

    public static MapKit getInstance() {
        return instance;
    }
}
