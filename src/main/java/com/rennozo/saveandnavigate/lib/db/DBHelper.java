/*
 * Defines the SQLite schema for saved locations, recorded tracks and their points, and two
 * configuration tables, and builds or migrates it through the SQLiteOpenHelper callbacks. The
 * platform calls onCreate when the database file does not exist yet, and onUpgrade when the stored
 * version is below DATABASE_VERSION. The two paths must therefore end with the same five tables.
 * Table and column names are public constants, so SQL built elsewhere can use the same strings as
 * the schema here.
 */
package com.rennozo.saveandnavigate.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class manages the database creation and upgrade
 *
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Column names for the locations table; COLUMN_ID, COLUMN_NAME and COLUMN_CREATION_DATE are
     * also reused by other tables below.
     */
    public static final String TABLE_LOCATIONS = "locations";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_CREATION_DATE = "creation_date";
    public static final String COLUMN_ACCURACY = "accuracy";
    public static final String COLUMN_FAVORITE = "favorite";
    public static final String COLUMN_TRACK_ID = "track_id";
    public static final String COLUMN_ORDER_IN_QUEUE = "queue_order";

    /**
     * Holds rows with exactly the same columns as TABLE_LOCATIONS, as
     * DATABASE_CREATE_TRACK_LOCATIONS shows.
     */
    public static final String TABLE_TRACK_LOCATIONS = "track_locations";

    public static final String TABLE_TRACKS = "tracks";
    public static final String COLUMN_STATE = "state";

    /**
     * Column names for the configuration table follow; COLUMN_ID is shared with the other tables.
     */
    public static final String TABLE_CONFIGURATION = "configuration";
    public static final String COLUMN_AD_TYPE = "adType";
    public static final String COLUMN_LAST_VERSION = "lastVersion";
    public static final String COLUMN_ALERT_TEXT = "alertText";
    public static final String COLUMN_ALERT_URL = "alertUrl";
    public static final String COLUMN_SHOW_COUNT = "showCount";

    public static final String TABLE_APP_COMMON_CONFIGURATION = "app_common_conf";
    public static final String COLUMN_DATE_FORMAT = "date_format";
    public static final String COLUMN_MEASUREMENTS_FORMAT = "measurements_format";
    public static final String COLUMN_COORDINATES_FORMAT = "coordinates_format";
    public static final String COLUMN_KEEP_SCREEN_ON = "screen_on";
    public static final String COLUMN_MAP_MODE = "map_mode";
    public static final String COLUMN_MAP_API = "map_api";
    public static final String COLUMN_VOICE_FREQUENCY = "voice_frequency";
    public static final String COLUMN_SAVE_ENERGY = "save_energy";
    public static final String COLUMN_MODE = "app_mode";
    public static final String COLUMN_STOP_VOICE_ON_EXIT = "stop_voice_on_exit";

    private static final String DATABASE_NAME = "save_and_navigate.db";
    /**
     * Raising this number makes the platform call onUpgrade with the old stored number on the next
     * open, so every new step has to be handled there as well as in onCreate.
     */
    private static final int DATABASE_VERSION = 3;

    // Database creation sql statement
    private static final String DATABASE_CREATE_LOCATIONS
            = "create table " + TABLE_LOCATIONS + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_LATITUDE + " text not null, "
            + COLUMN_LONGITUDE + " text not null, " + COLUMN_NAME + " text not null, "
            + COLUMN_CREATION_DATE + " integer, "
            + COLUMN_ACCURACY + " float, "
            + COLUMN_FAVORITE + " integer, "
            + COLUMN_TRACK_ID + " integer, "
            + COLUMN_ORDER_IN_QUEUE + " integer);";

    /**
     * Same column list as the locations table, with latitude, longitude and name required as text
     * and the other non-key columns nullable.
     */
    private static final String DATABASE_CREATE_TRACK_LOCATIONS
            = "create table " + TABLE_TRACK_LOCATIONS + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_LATITUDE + " text not null, "
            + COLUMN_LONGITUDE + " text not null, " + COLUMN_NAME + " text not null, "
            + COLUMN_CREATION_DATE + " integer, "
            + COLUMN_ACCURACY + " float, "
            + COLUMN_FAVORITE + " integer, "
            + COLUMN_TRACK_ID + " integer, "
            + COLUMN_ORDER_IN_QUEUE + " integer);";

    private static final String DATABASE_CREATE_CONFIG
            = "create table " + TABLE_CONFIGURATION + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_AD_TYPE + " text not null, "
            + COLUMN_LAST_VERSION + " integer, "
            + COLUMN_ALERT_TEXT + " text, "
            + COLUMN_ALERT_URL + " text, "
            + COLUMN_SHOW_COUNT + " integer);";

    /**
     * save_energy and stop_voice_on_exit default to 1 when an insert leaves them out; date_format
     * is the only required column.
     */
    private static final String DATABASE_CREATE_APP_COMMON_CONFIG
            = "create table " + TABLE_APP_COMMON_CONFIGURATION + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_DATE_FORMAT + " text not null, "
            + COLUMN_MEASUREMENTS_FORMAT + " integer, "
            + COLUMN_COORDINATES_FORMAT + " integer, "
            + COLUMN_KEEP_SCREEN_ON + " integer, "
            + COLUMN_SAVE_ENERGY + " integer default 1, "
            + COLUMN_MAP_MODE + " text, "
            + COLUMN_MAP_API + " text, "
            + COLUMN_MODE + " text, "
            + COLUMN_STOP_VOICE_ON_EXIT + " integer default 1, "
            + COLUMN_VOICE_FREQUENCY + " integer);";

    /**
     * Track header rows: name and state are required text, creation_date may be null.
     */
    private static final String DATABASE_CREATE_TRACKS
            = "create table " + TABLE_TRACKS + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_CREATION_DATE + " integer, "
            + COLUMN_STATE + " text not null, "
            + COLUMN_NAME + " text not null);";

    // Statement to add stop_voice_on_exit setting (upgrade version 1)
    private static final String ALTER_STOP_VOICE_ON_EXIT
            = "alter table " + TABLE_APP_COMMON_CONFIGURATION + " add " + COLUMN_STOP_VOICE_ON_EXIT
            + " integer default 1;";

    /**
     * @param context The context
     */
    public DBHelper(Context context) {
        // A null cursor factory makes the platform use its default cursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only for a brand-new database, so it creates all five tables at the current version at
     * once, including the two track tables that upgrades add separately.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_LOCATIONS);
        database.execSQL(DATABASE_CREATE_CONFIG);
        database.execSQL(DATABASE_CREATE_APP_COMMON_CONFIG);
        database.execSQL(DATABASE_CREATE_TRACKS);
        database.execSQL(DATABASE_CREATE_TRACK_LOCATIONS);
    }

    /**
     * Migrates from the stored version. Example: oldVersion 1 runs the ALTER and then both CREATE
     * statements, while oldVersion 2 skips the switch and runs only the two CREATE statements.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        switch (oldVersion) {
            case 1:
                database.execSQL(ALTER_STOP_VOICE_ON_EXIT);
                break;
        }
        // Kept outside the switch so it applies to every version below 3, not to a single case.
        if (oldVersion < 3) {
            database.execSQL(DATABASE_CREATE_TRACKS);
            database.execSQL(DATABASE_CREATE_TRACK_LOCATIONS);
        }
    }
}
