// Stand-in for Yandex MapKit's MapKit (renderer not rebuilt): start and stop have nothing to run.
package com.yandex.mapkit;

public class MapKit {

    MapKit() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
