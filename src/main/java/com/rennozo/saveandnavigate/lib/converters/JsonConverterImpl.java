/*
 * Serializes locations and tracks to one JSON object and reads that object back. The root holds an
 * "ldv" marker with value "2", a "locations" array and a "tracks" array. Each point, whether
 * standalone or inside a track's "points" array, carries name, lat and long, plus optional
 * accuracy and created, the date as epoch milliseconds. parseData requires "locations", treats
 * "tracks" as optional and never checks the marker.
 */
package com.rennozo.saveandnavigate.lib.converters;

import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.entity.TrackLocation;
import com.rennozo.saveandnavigate.lib.exception.ParsingException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverterImpl implements LocationConverter {
    /**
     * These key names are shared by both directions, so renaming one stops parseData from reading
     * data written under the old key.
     */
    private static final String MARKER_VERSION_FIELD = "ldv";
    private static final String MARKER_VALUE = "2";
    private static final String LOCATIONS_FIELD = "locations";
    private static final String TRACKS_FIELD = "tracks";
    private static final String LOCATION_NAME = "name";
    private static final String LOCATION_DATE = "created";
    private static final String LOCATION_LATITUDE = "lat";
    private static final String LOCATION_LONGITUDE = "long";
    private static final String LOCATION_ACCURACY = "accuracy";
    private static final String TRACK_NAME = "name";
    private static final String TRACK_DATE = "created";
    private static final String TRACK_POINTS = "points";

    @Override
    public byte[] generateData(List<LocationInfo> locations, List<Track> tracks) throws ParsingException {
        JSONObject object = new JSONObject();
        try {
            object.put(MARKER_VERSION_FIELD, MARKER_VALUE);
            JSONArray array = new JSONArray();
            JSONObject locationObject;
            for (LocationInfo location : locations) {
                locationObject = new JSONObject();
                // Accuracy and date are left out rather than written as null; parseData turns a
                // missing key back into null.
                if (location.getAccuracy() != null) {
                    locationObject.put(LOCATION_ACCURACY, location.getAccuracy());
                }
                if (location.getCreationDate() != null) {
                    locationObject.put(LOCATION_DATE, location.getCreationDate().getTime());
                }
                locationObject.put(LOCATION_LATITUDE, location.getLatitude());
                locationObject.put(LOCATION_LONGITUDE, location.getLongitude());
                locationObject.put(LOCATION_NAME, location.getName());
                array.put(locationObject);
            }
            object.put(LOCATIONS_FIELD, array);
            // The array variable is reused for tracks only after the locations array has been
            // stored in the root object.
            array = new JSONArray();
            for (Track track : tracks) {
                JSONObject trackObject = new JSONObject();
                trackObject.put(TRACK_NAME, track.getName());
                if (track.getCreationDate() != null) {
                    trackObject.put(TRACK_DATE, track.getCreationDate().getTime());
                }
                JSONArray pointArray = new JSONArray();
                for (TrackLocation location : track.getPoints()) {
                    // Track points use the same keys and optional fields as standalone locations,
                    // so both are read back the same way.
                    locationObject = new JSONObject();
                    if (location.getAccuracy() != null) {
                        locationObject.put(LOCATION_ACCURACY, location.getAccuracy());
                    }
                    if (location.getCreationDate() != null) {
                        locationObject.put(LOCATION_DATE, location.getCreationDate().getTime());
                    }
                    locationObject.put(LOCATION_LATITUDE, location.getLatitude());
                    locationObject.put(LOCATION_LONGITUDE, location.getLongitude());
                    locationObject.put(LOCATION_NAME, location.getName());
                    pointArray.put(locationObject);
                }
                trackObject.put(TRACK_POINTS, pointArray);
                array.put(trackObject);
            }
            object.put(TRACKS_FIELD, array);
        } catch (JSONException e) {
            // JSON errors on export are rethrown as ParsingException with the same message.
            throw new ParsingException(e.getMessage(), e);
        }
        return object.toString().getBytes();
    }

    @Override
    public ParseResult parseData(byte[] data) throws ParsingException {
        ParseResult result = new ParseResult();
        // The bytes are decoded with the platform default charset, the same one getBytes uses on
        // export.
        String locationString = new String(data);
        try {
            JSONObject jsonData = new JSONObject(locationString);
            // A missing "locations" array, or a location without name, lat or long, throws
            // JSONException and fails the whole import.
            JSONArray json_locations = jsonData.getJSONArray(LOCATIONS_FIELD);
            JSONObject jsonObj = null;
            LocationInfo l = null;
            for (int i = 0; i < json_locations.length(); i++) {
                jsonObj = json_locations.getJSONObject(i);
                l = new LocationInfo();
                l.setName(jsonObj.getString(LOCATION_NAME));
                // has() guards the optional keys, so an absent accuracy or date becomes null
                // rather than a default value; accuracy is narrowed from double to float.
                Double accuracy = jsonObj.has(LOCATION_ACCURACY) ? jsonObj.optDouble(LOCATION_ACCURACY) : null;
                l.setAccuracy(accuracy == null ? null : accuracy.floatValue());
                Long dateMillis = jsonObj.has(LOCATION_DATE) ? jsonObj.optLong(LOCATION_DATE) : null;
                l.setCreationDate(dateMillis == null ? null : new Date(dateMillis));
                l.setLatitude(jsonObj.getString(LOCATION_LATITUDE));
                l.setLongitude(jsonObj.getString(LOCATION_LONGITUDE));
                result.getLocations().add(l);
            }
            // Tracks are read in their own try block. A failure there is printed and swallowed, so
            // the locations still come back along with every track finished before the failure.
            // The failing track itself is left out, because a track is appended only after all its
            // points are read.
            try {
                if (jsonData.has(TRACKS_FIELD)) {
                    json_locations = jsonData.getJSONArray(TRACKS_FIELD);
                    jsonObj = null;
                    Track track = null;
                    TrackLocation location = null;
                    for (int i = 0; i < json_locations.length(); i++) {
                        jsonObj = json_locations.getJSONObject(i);
                        track = new Track();
                        // The track's fields are read before the point loop, because jsonObj is
                        // reassigned to each point object inside it.
                        track.setName(jsonObj.getString(TRACK_NAME));
                        Long dateMillis = jsonObj.has(TRACK_DATE) ? jsonObj.optLong(TRACK_DATE) : null;
                        track.setCreationDate(dateMillis == null ? null : new Date(dateMillis));
                        track.setPoints(new ArrayList<TrackLocation>());
                        // "points" is required for each track; without it, reading stops at that
                        // track.
                        JSONArray json_points = jsonObj.getJSONArray(TRACK_POINTS);
                        for (int j = 0; j < json_points.length(); j++) {
                            jsonObj = json_points.getJSONObject(j);
                            location = new TrackLocation();
                            location.setName(jsonObj.getString(LOCATION_NAME));
                            Double accuracy = jsonObj.has(LOCATION_ACCURACY) ? jsonObj.optDouble(LOCATION_ACCURACY) : null;
                            location.setAccuracy(accuracy == null ? null : accuracy.floatValue());
                            Long dateMillis2 = jsonObj.has(LOCATION_DATE) ? jsonObj.optLong(LOCATION_DATE) : null;
                            location.setCreationDate(dateMillis2 == null ? null : new Date(dateMillis2));
                            location.setLatitude(jsonObj.getString(LOCATION_LATITUDE));
                            location.setLongitude(jsonObj.getString(LOCATION_LONGITUDE));
                            track.getPoints().add(location);
                        }
                        result.getTracks().add(track);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            throw new ParsingException(e.getMessage(), e);
        }
        return result;
    }
}
