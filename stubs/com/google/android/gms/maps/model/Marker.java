// Stand-in for Google Maps' Marker (renderer not rebuilt): the options it was added with, copied, so
// later changes to the options do not move it.
package com.google.android.gms.maps.model;

import java.util.Collection;

public class Marker {
    private String id;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private Collection<Marker> owner;

    /**
     * Made by GoogleMap.addMarker; owner is the map's marker list.
     */
    public Marker(String id, MarkerOptions options, Collection<Marker> owner) {
        this.id = id;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.owner = owner;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        owner.remove(this);
    }

    // The host's part, for tests.

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
