/*
 * Records calls in a separate SQLite file with a single table. Each row gets its id assigned
 * automatically on insert. The schema is created on first open and is never migrated.
 */
package it.obneno.mobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase_Chiamate  extends  SQLiteOpenHelper {
	
	private static final String DB_NAME = "CHIAMTE_INGRESSO_USCITA";
	private static final int DB_VERSION = 1;
	
	public DataBase_Chiamate(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		 
	      String sql = ""; 
	      sql += "CREATE TABLE IF NOT EXISTS CHIAMATE  (";
	      sql += " id  INTEGER PRIMARY KEY   AUTOINCREMENT,";
	      sql += " name VARCHAR,";
	      sql += " sipaddres VARCHAR,";
	      sql += " image VARCHAR,";
	      sql += " timer VARCHAR,";
	      sql += " time DATETIME,";
	      sql += " status INTEGER";
	      sql += ")";
	
	      db.execSQL(sql);
	      
	   }


	/**
	 * Left empty, so raising DB_VERSION would keep the existing CHIAMATE table and its data
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	


}
