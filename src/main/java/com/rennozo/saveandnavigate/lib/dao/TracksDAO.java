/*
 * Persists recorded tracks in the tracks table and their points in track_locations, linked by
 * track_id and ordered by queue_order. After open() sets the shared writable database, a caller
 * saves a Track, saves each TrackLocation against the returned id, and later lists tracks and
 * fills one with loadTrackLocations. The tracking state is stored as the enum constant name and
 * matched case-insensitively; cleanUpCorruptedTracks removes tracks whose state is not FINISHED.
 * Row conversion relies on column positions following allColumns and allLocationsColumns.
 */
package com.rennozo.saveandnavigate.lib.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennozo.saveandnavigate.lib.db.DBHelper;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.entity.TrackLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data Access Object of track
 */
public class TracksDAO {

    private DBHelper dbHelper;
    private SQLiteDatabase database;
    private String[] allColumns;
    /**
     * The first seven names match LocationInfoDAO's columns; track_id and queue_order at positions
     * 7 and 8 are read by cursorToLocation.
     */
    private String[] allLocationsColumns;

    public TracksDAO(Context context) {
        this.dbHelper = new DBHelper(context);
        allColumns = new String[]
                {
                        "id",
                        "name",
                        "creation_date",
                        "state"
                };
        allLocationsColumns = new String[]
                {
                        "id",
                        "latitude",
                        "longitude",
                        "name",
                        "creation_date",
                        "accuracy",
                        "favorite",
                        "track_id",
                        "queue_order"
                };
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Falls back to the current time when the track has no creation date. getState() must not be
     * null, since its name() is what gets stored. Returns the new row id, or -1 on insert failure.
     */
    public long saveTrack(Track track) {
        ContentValues values = new ContentValues();
        values.put("name", track.getName());
        Date creationDate = track.getCreationDate() != null ? track.getCreationDate() : new Date();
        values.put("creation_date", creationDate.getTime());
        values.put("state", track.getState().name());
        return database.insert("tracks", null, values);
    }

    /**
     * Case-insensitive LIKE match in which % and _ act as wildcards. With several matches the last
     * row read wins, and null means none matched.
     */
    public Track findTrackByName(String name) {
        Track result = null;
        Cursor cursor = database.query("tracks", allColumns,
                String.format("UPPER(%s) like UPPER(?)",
                        "name"),
                new String[]{name}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result = cursorToTrack(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Writes only name and state, so creation_date keeps its stored value. Returns -1 when the
     * track has no id, otherwise the count of rows changed.
     */
    public int updateTrack(Track track) {
        if (track.getId() == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("name", track.getName());
        values.put("state", track.getState().name());
        return database.update("tracks", values, String.format("%s = ?", "id"),
                new String[]{track.getId().toString()});
    }

    public int deleteTrack(long trackId) {
        String whereAttr = String.format("%s = ?", "id");
        return database.delete("tracks", whereAttr, new String[]{String.valueOf(trackId)});
    }

    /**
     * Deletes tracks in any state other than FINISHED and returns how many were removed.
     */
    public int cleanUpCorruptedTracks() {
        String whereAttr = String.format("UPPER(%s) not like UPPER(?)", "state");
        return database.delete("tracks", whereAttr, new String[]{Track.TrackingState.FINISHED.name()});
    }

    /**
     * With finishedOnly, the same case-insensitive state match keeps only FINISHED tracks;
     * otherwise both filter arguments are null and all tracks are returned. In every case the
     * result is sorted by name.
     */
    public List<Track> getAllTracks(boolean finishedOnly) {
        List<Track> result = new ArrayList<Track>();
        String whereAttr = finishedOnly ? String.format("UPPER(%s) like UPPER(?)", "state") : null;
        String[] whereArgs = finishedOnly ? new String[]{Track.TrackingState.FINISHED.name()} : null;
        Cursor cursor = database.query("tracks", allColumns,
                whereAttr, whereArgs, null, null, "name");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Track track = cursorToTrack(cursor);
            result.add(track);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Replaces the track's points with its stored locations sorted by queue_order, which is the
     * value getOrderInQueue gave when each point was saved. The track must already have an id, and
     * a track with no stored points gets an empty list.
     */
    public void loadTrackLocations(Track track) {
        List<TrackLocation> locationList = new ArrayList<TrackLocation>();
        String whereAttr = String.format("%s = ?", "track_id");
        String[] whereArgs = new String[]{track.getId().toString()};
        Cursor cursor = database.query("track_locations", allLocationsColumns,
                whereAttr, whereArgs, null, null, "queue_order");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TrackLocation location = cursorToLocation(cursor);
            locationList.add(location);
            cursor.moveToNext();
        }
        cursor.close();
        track.setPoints(locationList);
    }

    public int deleteTrackLocation(long locationId) {
        String whereAttr = String.format("%s = ?", "id");
        return database.delete("track_locations", whereAttr, new String[]{String.valueOf(locationId)});
    }

    private Track cursorToTrack(Cursor cursor) {
        Track track = new Track();
        track.setId(cursor.getLong(0));
        track.setName(cursor.getString(1));
        long creationDateValue = cursor.getLong(2);
        track.setCreationDate(creationDateValue > 0 ? new Date(creationDateValue) : null);
        // valueOf is exact and case-sensitive, so a stored state that is not a constant name
        // throws IllegalArgumentException here, even though the queries above compare states
        // ignoring case.
        track.setState(Track.TrackingState.valueOf(cursor.getString(3)));
        return track;
    }

    /**
     * A track id of 0 is refused without an insert and returns -1, the same value insert gives on
     * failure. The stored creation_date is always the insert time, whatever date the location
     * carries.
     */
    public long saveLocation(TrackLocation location) {
        if (location.getTrackId() == 0) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("name", location.getName());
        values.put("creation_date", new Date().getTime());
        values.put("accuracy", location.getAccuracy());
        values.put("favorite", location.isFavorite() ? 1 : 0);
        values.put("track_id", location.getTrackId());
        values.put("queue_order", location.getOrderInQueue());
        return database.insert("track_locations", null, values);
    }

    /**
     * Applies the same rules as cursorToTrack and LocationInfoDAO: a date or accuracy of 0 or less
     * becomes null, so an accuracy of 0 reads back as null.
     */
    private TrackLocation cursorToLocation(Cursor cursor) {
        TrackLocation location = new TrackLocation();
        location.setId(cursor.getLong(0));
        location.setLatitude(cursor.getString(1));
        location.setLongitude(cursor.getString(2));
        location.setName(cursor.getString(3));
        long creationDateValue = cursor.getLong(4);
        location.setCreationDate(creationDateValue > 0 ? new Date(creationDateValue) : null);
        float accuracy = cursor.getFloat(5);
        location.setAccuracy(accuracy > 0 ? accuracy : null);
        location.setFavorite(cursor.getInt(6) > 0);
        location.setTrackId(cursor.getLong(7));
        location.setOrderInQueue(cursor.getInt(8));
        return location;
    }
}
