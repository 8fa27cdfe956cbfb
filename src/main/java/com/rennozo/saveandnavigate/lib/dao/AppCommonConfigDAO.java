/*
 * Stores and reads the application's common settings in the app_common_conf table, treating the
 * row with the highest id as the current configuration. Callers first open() the DAO to get a
 * writable database. They then call updateConfiguration, which inserts a first row when none can
 * be read and otherwise overwrites the current one, or getConfiguration, which reads that row back
 * through cursorToConfig. Booleans are stored as 1 or 0 and read back as true for any value above
 * zero.
 */
package com.rennozo.saveandnavigate.lib.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennozo.saveandnavigate.lib.db.DBHelper;
import com.rennozo.saveandnavigate.lib.entity.AppCommonConfigEntity;

/**
 * Data Access Object of application common configuration
 */
public class AppCommonConfigDAO {

    private DBHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Column order here fixes the indexes that cursorToConfig reads, so index 0 is id and index 10
     * is stop_voice_on_exit; adding or reordering a column means changing both together.
     */
    private String[] allColumns;

    public AppCommonConfigDAO(Context context) {
        this.dbHelper = new DBHelper(context);
        allColumns = new String[]
                {
                        "id",
                        "date_format",
                        "measurements_format",
                        "coordinates_format",
                        "screen_on",
                        "map_mode",
                        "map_api",
                        "voice_frequency",
                        "app_mode",
                        "save_energy",
                        "stop_voice_on_exit"
                };
    }

    /**
     * Must run before any read or write, because database stays null until this assigns it.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts a new row without an id value, so the database assigns it, and returns that row id
     * or -1 when SQLiteDatabase.insert fails.
     */
    private long saveConfiguration(AppCommonConfigEntity config) {
        ContentValues values = new ContentValues();
        values.put("date_format", config.getDateFormat());
        values.put("measurements_format", config.getMeasurementFormat());
        values.put("coordinates_format", config.getCoordinatesFormat());
        values.put("screen_on", config.isKeepScreenOn() ? 1 : 0);
        values.put("map_mode", config.getMapMode());
        values.put("map_api", config.getMapApi());
        values.put("voice_frequency", config.getVoiceDelayMillis());
        values.put("app_mode", config.getAppMode());
        values.put("save_energy", config.isSaveEnergy() ? 1 : 0);
        values.put("stop_voice_on_exit", config.isStopVoiceOnExit() ? 1 : 0);
        return database.insert("app_common_conf", null, values);
    }

    /**
     * Acts as an upsert. With no readable row it inserts and maps the result to 1 or 0, so a -1
     * failure becomes 0; otherwise it updates the row getConfiguration found, by id, and returns
     * the number of rows changed. Rows with a lower id are left untouched.
     */
    public int updateConfiguration(AppCommonConfigEntity config) {
        AppCommonConfigEntity existingConfig = getConfiguration();
        if (existingConfig == null) {
            return saveConfiguration(config) > 0 ? 1 : 0;
        }
        ContentValues values = new ContentValues();
        values.put("date_format", config.getDateFormat());
        values.put("measurements_format", config.getMeasurementFormat());
        values.put("coordinates_format", config.getCoordinatesFormat());
        values.put("screen_on", config.isKeepScreenOn() ? 1 : 0);
        values.put("map_mode", config.getMapMode());
        values.put("map_api", config.getMapApi());
        values.put("voice_frequency", config.getVoiceDelayMillis());
        values.put("app_mode", config.getAppMode());
        values.put("save_energy", config.isSaveEnergy() ? 1 : 0);
        values.put("stop_voice_on_exit", config.isStopVoiceOnExit() ? 1 : 0);
        return database.update("app_common_conf",
                values, String.format("%s = ?",
                        "id"),
                new String[]{existingConfig.getId().toString()});
    }

    /**
     * Orders rows by id and jumps to the last, so the loop reads only the newest row once before
     * stepping past the end. An empty table gives null, and any exception is printed and also
     * gives null, which updateConfiguration takes as no row and answers with an insert.
     */
    public AppCommonConfigEntity getConfiguration() {
        AppCommonConfigEntity result = null;
        try {
            Cursor cursor = database.query("app_common_conf",
                    allColumns, null, null, null, null, "id");
            cursor.moveToLast();
            while (!cursor.isAfterLast()) {
                result = cursorToConfig(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads by position in allColumns order; for example a stored screen_on of 1 becomes true and
     * 0 becomes false.
     */
    private AppCommonConfigEntity cursorToConfig(Cursor cursor) {
        AppCommonConfigEntity config = new AppCommonConfigEntity();
        config.setId(cursor.getLong(0));
        config.setDateFormat(cursor.getString(1));
        config.setMeasurementFormat(cursor.getInt(2));
        config.setCoordinatesFormat(cursor.getInt(3));
        config.setKeepScreenOn(cursor.getInt(4) > 0);
        config.setMapMode(cursor.getString(5));
        config.setMapApi(cursor.getString(6));
        config.setVoiceDelayMillis(cursor.getInt(7));
        config.setAppMode(cursor.getString(8));
        config.setSaveEnergy(cursor.getInt(9) > 0);
        config.setStopVoiceOnExit(cursor.getInt(10) > 0);
        return config;
    }
}
