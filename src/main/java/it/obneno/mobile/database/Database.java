/*
 * Opens the SQLite file that holds the verified-number table and keeps readable and writable
 * handles in static fields, shared by every instance. The lookup, search, update and delete
 * methods use the handles returned by ApplicationObserver, not these fields. They run against the
 * name and number tables as well as the verified table. Separa_Numeri splits an international
 * number into region, country code and remaining digits and stores them in instance fields.
 * deleteAllWatsyData empties the verified table and wipes the shared preferences passed to it.
 */
package it.obneno.mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import it.obneno.mobile.utility.ApplicationObserver;
import it.obneno.mobile.utility.Log;

public class Database extends SQLiteOpenHelper {
	//Constants
	private static final int 		DATABASE_VERSION																			= 2;
	private static final String 	DATABASE_NAME																				= "DbWatsy.db";
	private static final String 	DATABASE_CREATE_RUBRICA_VERIFICATI 															= "create table RubricaNumeriVerificati (_id integer primary key autoincrement,"+"prefisso text DEFAULT ''," +"nome text DEFAULT ''," +"codicephoto text DEFAULT '',"+"numero text DEFAULT ''," +"online text DEFAULT 'offline',"+"privateNumber text DEFAULT '',sipUri text DEFAULT '',tipo text DEFAULT '' ,"+"watsonId text DEFAULT '',label text DEFAULT '');";
	public static final String 		DATABASE_TABLE_RUBRICA_Numeri_VERIFICATI 														= "RubricaNumeriVerificati";
	private static final String	 	TAG 	= "Database";
	/**
	 * These static handles are set only by the first constructor call that finds both of them
	 * null. They stay shared across all later Database objects.
	 */
	private static SQLiteDatabase 	dbInstanceReadable  																		= null;
	private static SQLiteDatabase 	dbInstanceWritable  																		= null;
	private Context 				context;
	private 	 String 		nazioneUtil;
	private 	 String 		numeroconareacode;
	private 	 int 		prefixUtil;
	private PhoneNumberUtil  	phoneUtil;
	private Phonenumber.PhoneNumber phonenumber;
	//------------------------------------------------------------------------------------------------------------------------------//
	//Costruttore
	public Database(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		
		// The database is opened here once, inside the constructor. When the file is first opened,
		// onCreate or onUpgrade runs at this point. Later constructions reuse the stored handles
		// and only log.
		if(dbInstanceReadable == null  && dbInstanceWritable == null){
			dbInstanceReadable = this.getReadableDatabase(); 
			dbInstanceWritable = this.getWritableDatabase(); 
			Log.debug(TAG, "il Db e' nullo e lo devo creare");
		}else{
			Log.debug(TAG, "--------------------------------------------------");
			Log.debug(TAG, "il Db e' gia' creato!!!!!!");
			Log.debug(TAG, "--------------------------------------------------");
		}
	}
	//------------------------------------------------------------------------------------------------------------------------------//
	public static SQLiteDatabase getDbInstanceReadable() {
		return dbInstanceReadable;
	}

	public static SQLiteDatabase getDbInstanceWritable() {
		return dbInstanceWritable;
	}

	//------------------------------------------------------------------------------------------------------------------------------//
	//Crea la tabella.
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.debug(TAG, "*********************oncreate tabelle db");
		db.execSQL(DATABASE_CREATE_RUBRICA_VERIFICATI);
	}
	
	//------------------------------------------------------------------------------------------------------------------------------//
	public Cursor cercaNumeri(String idContatto){
		Log.debug(TAG, "cerca \ufffd\ufffd vuoto ");
		
		// This join returns one row per matching number, so a contact with two numbers under the
		// given androidid appears twice. The caller owns the returned cursor and must close it.
		String query = "SELECT _id, nome, cognome, "
				+ "RubricaNomi.androidid " 														
				+ " FROM RubricaNomi join RubricaNumeri on RubricaNomi.androidid = RubricaNumeri.androidid"
				+ " WHERE RubricaNumeri.androidid=?" 					
				+ " ORDER BY  nome COLLATE NOCASE ASC, cognome COLLATE NOCASE ASC";
		Cursor cursor = ApplicationObserver.getReadableDb().rawQuery(query, new String[] {String.valueOf(idContatto)});
		Log.debug(TAG, "cursor.getCount() vale: " + cursor.getCount());
		
		return cursor;
	}
	
	//------------------------------------------------------------------------------------------------------------------------------//
	public Cursor cercaNumeriWatsy(String idContatto){
		Log.debug(TAG, "cerca \ufffd\ufffd vuoto ");
		
		// Same lookup as cercaNumeri, but it keeps only numbers whose verificato column holds the
		// text 'true'. It also returns prefix, number and SIP address for each row.
		String query = "SELECT _id, nome, cognome, "
				+ "RubricaNomi.androidid, prefisso, numero, sipUri " 														
				+ " FROM RubricaNomi join RubricaNumeri on RubricaNomi.androidid = RubricaNumeri.androidid"
				+ " WHERE RubricaNumeri.androidid=?" 
				+ " AND verificato='true'  "
				
				+ "ORDER BY  nome COLLATE NOCASE ASC, cognome COLLATE NOCASE ASC";
		Cursor cursor = ApplicationObserver.getReadableDb().rawQuery(query, new String[] {String.valueOf(idContatto)});
		Log.debug(TAG, "cursor.getCount() vale: " + cursor.getCount());
		
		return cursor;
	}
	//------------------------------------------------------------------------------------------------------------------------------//
	public static Cursor requestSQLSearch(String selezione, String cerca){
		
		Cursor cursor = null;
		
		Log.debug(TAG, "nome da ricercare vale: " + cerca);
					
		// selezione picks the source: "0" searches names only, and "1" searches names that have a
		// number of type 'Watsy'. Any other value leaves cursor null, which is what the caller
		// gets back. A null selezione or cerca throws before any query runs.
		if(selezione.equals("0")){
			Log.debug(TAG, "selezione vale 0: ");
				
			if(!cerca.equals("")){
				Log.debug(TAG, "cerca non \ufffd\ufffd vuoto ");
				// cerca is wrapped in % on both sides for a substring match. For example, "ros"
				// becomes "%ros%" and matches "Rossi" in either nome or cognome. SQLite's LIKE
				// ignores ASCII case.
				cursor = ApplicationObserver.getReadableDb().query("RubricaNomi", new String[] {"_id", "nome", "cognome", "androidid"}, 
									"nome LIKE ? OR cognome LIKE ?", 
									 new String[] {"%" + cerca + "%", "%" + cerca + "%"}, null, null, "nome COLLATE NOCASE ASC, cognome COLLATE NOCASE ASC");
			}else if(cerca.equals("")){
				Log.debug(TAG, "cerca \ufffd\ufffd vuoto ");
				cursor = ApplicationObserver.getReadableDb().query("RubricaNomi", new String[] {"_id", "nome", "cognome", "androidid"}, 
																null, null, null, null, "nome COLLATE NOCASE ASC, cognome COLLATE NOCASE ASC");
			}
		}	
		
		/** 
		 * CERCA RUBRICA INTERNA 
		 */
		if(selezione.equals("1")){
			Log.debug(TAG, "selezione vale: " + selezione);
								
			if(!cerca.equals("")){
				Log.debug(TAG, "cerca non \ufffd\ufffd vuoto");
				String query = "SELECT _id, nome, cognome, "
						+ "RubricaNomi.androidid " 														//solo RubricaNomi
						+ " FROM RubricaNomi join RubricaNumeri on RubricaNomi.androidid = RubricaNumeri.androidid"
						+ " WHERE RubricaNumeri.tipoNumero='Watsy'and (nome LIKE ? OR cognome LIKE ?)" 
						+ " ORDER BY  nome COLLATE NOCASE ASC, cognome COLLATE NOCASE ASC";
				// cerca goes in as a bound argument, not as part of the SQL text. Because of the
				// join, a contact with several Watsy numbers comes back once per number.
				cursor = ApplicationObserver.getReadableDb().rawQuery(query, new String[] {"%" + cerca + "%", "%" + cerca + "%"});
				Log.debug(TAG, "cursor.getCount() vale: " + cursor.getCount());
			}else if(cerca.equals("")){
				Log.debug(TAG, "cerca \ufffd\ufffd vuoto ");
				String query = "SELECT _id, nome, cognome, "
						+ "RubricaNomi.androidid " 														//solo RubricaNomi
						+ " FROM RubricaNomi join RubricaNumeri on RubricaNomi.androidid = RubricaNumeri.androidid"
						+ " WHERE RubricaNumeri.tipoNumero='Watsy'" 
						+ " ORDER BY  nome COLLATE NOCASE ASC, cognome COLLATE NOCASE ASC";
				cursor = ApplicationObserver.getReadableDb().rawQuery(query, null);
				Log.debug(TAG, "cursor.getCount() vale: " + cursor.getCount());
			}	
		}
		
		Log.debug(TAG, "Dopo rawQuery");
		
		// This may be null (see the selezione check above). Otherwise it is an open cursor the
		// caller must close.
		return cursor;	
	}
		
	//------------------------------------------------------------------------------------------------------------------------------//
		public long update(String table, ContentValues v, String whereClause,String whereArgs[]) {
			// The result is the number of rows changed, as returned by SQLiteDatabase.update.
			return ApplicationObserver.getWritableDb().update(table, v, whereClause, whereArgs);
		}
	//------------------------------------------------------------------------------------------------------------------------------//
		public long cancella(String tabella) {
			// A null where clause deletes every row of the table. The result is the count of rows
			// removed.
			return ApplicationObserver.getWritableDb().delete(tabella, null, null);
		}
	//------------------------------------------------------------------------------------------------------------------------------//
	//Aggiorna il Database in base alla versione
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
		// This adds the tipo column for files created before version 2. A fresh install already
		// gets tipo from onCreate. Any failure here, such as the column already existing, is
		// swallowed, and the upgrade still completes.
		if (newVersion > oldVersion) {
			try {
				Log.debug("Database Upgrade", "Database version higher than old.");
				db.execSQL("ALTER TABLE RubricaNumeriVerificati ADD COLUMN tipo text DEFAULT '';");
			} catch (Exception e) {}
		}
	 }	
		
	//------------------------------------------------------------------------------------------------------------------------------//
		public boolean deleteValuesFromDatabaseTable(String nomeTabella) {
			// The result is true whenever cancella returns without throwing, even if the table had
			// no rows. It is false only when the delete throws.
			boolean result = false;
			try {
				cancella(nomeTabella);
				result = true;
			} catch (Exception e) {}
			return result;
		}
		
	//------------------------------------------------------------------------------------------------------------------------------//
		public void Separa_Numeri(String number){
			phoneUtil = PhoneNumberUtil.getInstance();
			
			try {
				// Parsing with a null region only succeeds for numbers written with a leading "+".
				// Otherwise NumberParseException is caught, and the fields keep the values from
				// the previous call.
				this.phonenumber = phoneUtil.parse(number,null);
				this.nazioneUtil = phoneUtil.getRegionCodeForNumber(phonenumber);
				this.prefixUtil = phonenumber.getCountryCode();
				// salta il "+" e il prefisso internazionale
				int indice = String.valueOf(prefixUtil).length()+1;
				this.numeroconareacode = number.substring(indice);
			} catch (NumberParseException e) {
				Log.debug("RubricaAsyncTask", "sono nel catchd i SeparaNumeri");
			}
		}
	//------------------------------------------------------------------------------------------------------------------------------//
	//CANCELLA L'ELENCO DEI CONTATTI WATSY E TUTTI i SETTING 
		public  static boolean deleteAllWatsyData(SharedPreferences.Editor preferencesEditor) {
			
			// Only RubricaNumeriVerificati is emptied here. The other contact tables are left as
			// they are.
			ApplicationObserver.getWritableDb().delete(DATABASE_TABLE_RUBRICA_Numeri_VERIFICATI, null, null);
			
			//cancella setting:
			preferencesEditor.clear();
			// commit writes the cleared preferences synchronously before returning. If the delete
			// above throws, the preferences are not touched and the method does not return true.
			preferencesEditor.commit();
			
			return true;
		}
	//------------------------------------------------------------------------------------------------------------------------------//
	

}
