/*
 * Persists saved map locations in the locations table: inserting, updating and deleting them, and
 * looking them up by name, id or favorite flag. open() must be called first to set the shared
 * writable database that every query uses, and close() releases the helper. Each query walks its
 * cursor and converts rows through cursorToLocaion, whose column positions follow allColumns.
 * Dates are stored as epoch milliseconds and favorite as 1 or 0.
 */
package com.rennozo.saveandnavigate.lib.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennozo.saveandnavigate.lib.db.DBHelper;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data Access Object of saved locations
 */
public class LocationInfoDAO {
    private DBHelper dbHelper;
    private SQLiteDatabase database;
    private String[] allColumns;

    public LocationInfoDAO(Context context) {
        this.dbHelper = new DBHelper(context);
        allColumns = new String[]
                {
                        "id",
                        "latitude",
                        "longitude",
                        "name",
                        "creation_date",
                        "accuracy",
                        "favorite"
                };
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Stamps the passed location with the current time before building the row, so the stored
     * creation_date is always the save time and the caller's object carries that same Date
     * afterwards. Returns the new row id, or -1 if the insert fails.
     */
    public long saveLocation(LocationInfo location) {
        location.setCreationDate(new Date());
        ContentValues values = new ContentValues();
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("name", location.getName());
        Date creationDate = location.getCreationDate() != null ? location.getCreationDate() : new Date();
        values.put("creation_date", creationDate.getTime());
        values.put("accuracy", location.getAccuracy());
        values.put("favorite", location.isFavorite() ? 1 : 0);
        return database.insert("locations", null, values);
    }

    /**
     * Returns -1 without touching the database when the location has no id; otherwise it returns
     * the number of rows updated. A null creation date is written as SQL NULL.
     */
    public int updateLocation(LocationInfo location) {
        if (location.getId() == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("name", location.getName());
        values.put("creation_date", location.getCreationDate() != null ? location.getCreationDate().getTime() : null);
        values.put("accuracy", location.getAccuracy());
        values.put("favorite", location.isFavorite() ? 1 : 0);
        return database.update("locations", values, String.format("%s = ?", "id"),
                new String[]{location.getId().toString()});
    }

    /**
     * Returns the number of rows deleted, which is 0 when no location has that id.
     */
    public int deleteLocation(long locationId) {
        String whereAttr = String.format("%s = ?", "id");
        return database.delete("locations", whereAttr, new String[]{String.valueOf(locationId)});
    }

    /**
     * Matches case-insensitively with LIKE, so % and _ in the given name act as wildcards. When
     * several rows match, the loop keeps overwriting result and the last row read is returned;
     * null means no match.
     */
    public LocationInfo findLocationByName(String name) {
        LocationInfo result = null;
        Cursor cursor = database.query("locations", allColumns,
                String.format("UPPER(%s) like UPPER(?)",
                        "name"),
                new String[]{name}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result = cursorToLocaion(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public LocationInfo findLocationById(long id) {
        LocationInfo result = null;
        Cursor cursor = database.query("locations", allColumns,
                String.format("%s = ?",
                        "id"),
                new String[]{Long.toString(id)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result = cursorToLocaion(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Returns every saved location sorted by name, or an empty list rather than null when the
     * table is empty.
     */
    public List<LocationInfo> getAllLocations() {
        List<LocationInfo> locations = new ArrayList<LocationInfo>();
        Cursor cursor = database.query("locations", allColumns,
                null, null, null, null, "name");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LocationInfo location = cursorToLocaion(cursor);
            locations.add(location);
            cursor.moveToNext();
        }
        cursor.close();
        return locations;
    }

    /**
     * Filters on the stored value 1 that saveLocation and updateLocation write for favorites, and
     * sorts by name like getAllLocations.
     */
    public List<LocationInfo> getFavoriteLocations() {
        List<LocationInfo> locations = new ArrayList<LocationInfo>();
        Cursor cursor = database.query("locations", allColumns,
                String.format("%s = ?", "favorite"), new String[]{"1"}, null, null, "name");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LocationInfo location = cursorToLocaion(cursor);
            locations.add(location);
            cursor.moveToNext();
        }
        cursor.close();
        return locations;
    }

    /**
     * A stored creation_date of 0 or less and an accuracy of 0 or less both become null on the
     * entity; for example an accuracy of 12.5 is kept, while 0 is dropped to null.
     */
    private LocationInfo cursorToLocaion(Cursor cursor) {
        LocationInfo location = new LocationInfo();
        location.setId(cursor.getLong(0));
        location.setLatitude(cursor.getString(1));
        location.setLongitude(cursor.getString(2));
        location.setName(cursor.getString(3));
        long creationDateValue = cursor.getLong(4);
        location.setCreationDate(creationDateValue > 0 ? new Date(creationDateValue) : null);
        float accuracy = cursor.getFloat(5);
        location.setAccuracy(accuracy > 0 ? accuracy : null);
        location.setFavorite(cursor.getInt(6) > 0);
        return location;
    }
}
