/*
 * Reads and writes one application configuration record in the "configuration" SQLite table
 * through DBHelper. Callers must call open() before any other method, because each query uses the
 * database that open() obtains, and call close() when done. updateConfiguration works as an
 * upsert: it loads the newest row with getConfiguration, then inserts a first row if there is none
 * or updates that row by its id.
 */
package com.rennozo.saveandnavigate.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennozo.saveandnavigate.ad.AdType;
import com.rennozo.saveandnavigate.entity.ConfigurationEntity;
import com.rennozo.saveandnavigate.lib.db.DBHelper;

public class ConfigurationDAO {
	
	 // Database fields
	  private SQLiteDatabase database;
	  private DBHelper dbHelper;
	  /**
	   * The order of these columns fixes the indexes 0 to 5 that cursorToConfig reads.
	   */
	  private String[] allColumns;
	
	  public ConfigurationDAO(Context context) {
	    dbHelper = new DBHelper(context);
	    allColumns = new String[] { "id",
	    		"adType", "lastVersion",
	    		"alertText", "alertUrl", 
	    		"showCount" };
	  }

	  public void open() {
	    database = dbHelper.getWritableDatabase();
	  }

	  public void close() {
	    dbHelper.close();
	  }

	
	  /**
	   * Returns the id from insert, which is -1 when the insert fails. The ad type must be
	   * non-null because name() is called on it.
	   */
	  private long saveConfiguration(ConfigurationEntity config) {
		    ContentValues values = new ContentValues();
		    values.put("adType", config.getAdType().name());
		    values.put("lastVersion", config.getLastVersion());
		    values.put("alertText", config.getAlertText());
		    values.put("alertUrl", config.getAlertUrl());
		    values.put("showCount", config.getShowCount());
		    return database.insert("configuration", null, values);
	  }
	  
	  
	  public int updateConfiguration(ConfigurationEntity config) {
		  ConfigurationEntity conf = getConfiguration();
		  if(conf == null) {
			  // An insert id above zero becomes 1 and anything else becomes 0, which matches the
			  // row count that update returns.
			  return saveConfiguration(config) > 0 ? 1 : 0;
		  }	 
		  
	    ContentValues values = new ContentValues();
	    values.put("adType", config.getAdType().name());
	    values.put("lastVersion", config.getLastVersion());
	    values.put("alertText", config.getAlertText());
	    values.put("alertUrl", config.getAlertUrl());
	    values.put("showCount", config.getShowCount());
	    // Only the row that getConfiguration returned, the one with the highest id, is updated.
	    // Any older rows stay as they are.
	    return database.update("configuration", values,
	    		String.format("%s = ?", "id"),
	    		new String[] {conf.getId().toString()});
	  }

	  public ConfigurationEntity getConfiguration() {
		  ConfigurationEntity config = null;
		  try
		  {
		    Cursor cursor = database.query("configuration",
	        allColumns, null, null, null, null, "id");
	
		    // Rows are ordered by id, so starting at the last row reads only the highest id. For
		    // example, rows with ids 3 and 7 give 7, and moveToNext then ends the loop. With no
		    // rows the loop does not run and config stays null.
		    cursor.moveToLast();
		    while (!cursor.isAfterLast()) {
		      config = cursorToConfig(cursor);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		  }
		  catch(Exception e)
		  {
			  // Any failure here, including an adType string that matches no AdType constant,
			  // results in null rather than an exception.
			  e.printStackTrace();
		 }
	    return config;
	  }
	
	
	  private ConfigurationEntity cursorToConfig(Cursor cursor) {
		  ConfigurationEntity config = new ConfigurationEntity();
		  config.setId(cursor.getLong(0));
		  // valueOf throws IllegalArgumentException for a name that is not in AdType.
		  // getConfiguration catches it.
		  config.setAdType(AdType.valueOf(cursor.getString(1)));
		  config.setLastVersion(cursor.getLong(2));
		  config.setAlertText(cursor.getString(3));
		  config.setAlertUrl(cursor.getString(4));
		  config.setShowCount((cursor.getLong(5)));
	    return config;
	  }


}
