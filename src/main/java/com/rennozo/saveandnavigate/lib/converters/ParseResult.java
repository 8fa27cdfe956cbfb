package com.rennozo.saveandnavigate.lib.converters;

import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.entity.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * What a converter read from a file: the locations and the tracks, both empty until added to.
 */
public class ParseResult {
    private List<LocationInfo> locations = new ArrayList<LocationInfo>();
    private List<Track> tracks = new ArrayList<Track>();

    public List<LocationInfo> getLocations() {
        return locations;
    }

    public List<Track> getTracks() {
        return tracks;
    }
}
