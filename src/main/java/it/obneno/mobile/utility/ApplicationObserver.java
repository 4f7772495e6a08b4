/*
 * Application subclass that, when the process starts, keeps itself as a static context and opens
 * the app Database once. It caches the readable and writable SQLiteDatabase handles in static
 * fields. Other code reaches the context and both handles through the static getters, which return
 * null until onCreate has run.
 */
package it.obneno.mobile.utility;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import it.obneno.mobile.database.Database;

/**
 * A persistent class for the whole application
 * A single instance of this class is automatically created when the application process is started and mantained 
 * up until the process is killed
 */
public class ApplicationObserver extends Application 
{
	private static final String tag = "ApplicationObserver";
	private static SQLiteDatabase dbReadable;
	private static SQLiteDatabase dbWritable;
	private static ApplicationObserver instance;

	@Override
	public void onCreate() 
	{
		super.onCreate();
		instance = this;
		
		Log.debug(tag, "Sono in onCreate");
		
		new Database(this);
		dbWritable  = Database.getDbInstanceWritable();
		dbReadable = Database.getDbInstanceReadable();
	}
	
	public static Context getContext()
	{
		return instance;
	}

	public static synchronized SQLiteDatabase getReadableDb() 
	{
	    Log.debug(tag, "sono in getDb");
	    return dbReadable;
	}
	public static synchronized SQLiteDatabase getWritableDb() 
	{
	    Log.debug(tag, "sono in getDb");
	    return dbWritable;
	}
}
