/*
 * Callers must run createDataBase before openDataBase, because the open is read-only and needs the
 * copied file to exist. close closes both the directly opened database and any database the helper
 * opened itself.
 */
package it.obneno.mobile.database;

import it.obneno.mobile.utility.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Read-only access to the prebuilt regions database shipped as assets/regioni.db: table regioni
 * (col_1 ISO 3166 alpha-2 country code in upper case, col_2 region code, col_3 region name).
 * createDataBase copies it once into the app's database folder under the same name, so
 * getReadableDatabase opens that copy.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String tag = "DataBaseHelper";
	private static final String DB_NAME = "regioni.db";
	// the asset's user_version, so the helper finds nothing to create or upgrade
	private static final int DB_VERSION = 1;

	private final Context context;
	private SQLiteDatabase myDataBase;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * Copies the asset into the database folder unless the copy is already there.
	 */
	public void createDataBase() throws IOException {
		File file = context.getDatabasePath(DB_NAME);
		// An existing file is never replaced, so a newer asset is only picked up once the app data
		// is cleared.
		if (file.exists())
			return;
		Log.debug(tag, "copia del database " + DB_NAME);
		// The databases folder may not exist yet on a fresh install.
		file.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns -1 at the end of the asset.
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}

	public void openDataBase() {
		// Opened directly by path instead of through getReadableDatabase, so the helper's version
		// checks do not run on this handle.
		myDataBase = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
	}

	@Override
	public synchronized void close() {
		if (myDataBase != null)
			myDataBase.close();
		super.close();
	}

	/**
	 * The copied database already holds its tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
