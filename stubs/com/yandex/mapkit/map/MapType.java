// Stand-in for Yandex MapKit's MapType (renderer not rebuilt).
package com.yandex.mapkit.map;

public enum MapType {
    MAP, SATELLITE, HYBRID
}
