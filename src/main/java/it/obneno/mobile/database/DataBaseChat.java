/*
 * Keeps chat data in its own SQLite file at schema version 2. A message table and a per-user table
 * are created on first open. An upgrade step adds the recipient column to the message table of an
 * older file.
 */
package it.obneno.mobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseChat  extends  SQLiteOpenHelper {
	
	private static final String DB_NAME = "CHAT";
	private static final int DB_VERSION = 2;
	private static String TAG = "DataBaseHelper";
	
	public DataBaseChat(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		 
	      String sql = ""; 
	      Log.d("creato", "fatto chat");
	      sql += "CREATE TABLE IF NOT EXISTS CHAT_TEXT  (";
	      	sql += " id INTEGER NOT NULL,";
	    	sql += " text VARCHAR,";
	    	sql += " user VARCHAR,";
	    	sql += " dest VARCHAR,";
	    	sql += " read Boolean,";
	    	sql += " id_chat_text INTEGER,";
	    	sql += " data DATETIME";
	      sql += ")";
	      db.execSQL(sql);
	      sql = "";
	      sql += "CREATE  TABLE IF NOT EXISTS CHAT_WATSY  (";
	    	sql += " id INTEGER   NOT NULL ,";
	    	sql += " name VARCHAR,";
	    	sql += " image text,";
	    	// Making user the primary key keeps at most one row per user value, so a second insert
	    	// for the same user fails unless the caller gives conflict handling.
	    	sql += " user VARCHAR PRIMARY KEY  ,";
	    	sql += " id_chat_text INTEGER  AUTO_INCREMENT ";
	      sql += ")";
	      db.execSQL(sql);
	   
	}

	
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
        // This runs only when the target version is 2. A fresh install goes through onCreate,
        // which already defines dest, so only files created at version 1 take this path.
        if (newVersion == 2)
        {
        	 String sql = "Alter table  CHAT_TEXT ADD dest VARCHAR";
		      db.execSQL(sql);
        	
        }
        
    }
	
	
}
