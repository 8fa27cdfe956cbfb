// Stand-in for Play services' LocationResult (small working replacement): the fixes of one delivery.
package com.google.android.gms.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class LocationResult {
    private List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = new ArrayList<>(locations);
    }

    public List<Location> getLocations() {
        return locations;
    }
}
