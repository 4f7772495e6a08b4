/*
 * Reads every phone row from the device contacts provider, normalizes each number and gathers the
 * numbers into a Contacts list. It also fills two maps keyed by the normalized number, one to the
 * display name and one to the contact id. When the device is online, the list goes to the
 * getBuddies web call with the stored token, and the returned buddies replace the
 * RubricaNumeriVerificati table rows. onPreExecute must run before sincronizza, since it opens the
 * database and creates both maps. Separa_Numeri hands its results back through fields rather than
 * a return value.
 */
package it.obneno.mobile.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import it.obneno.mobile.utility.ApplicationObserver;
import it.melvalin.webservice.WatsyServicePortType;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.WebService;
import it.melvalin.webservice.model.Contacts;
import it.melvalin.webservice.model.WatsyBuddy;
import it.melvalin.webservice.model.WatsyException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * Task che si occupa della sincronizzazione con Watsonweb
 * della rubrica
 *
 */

public class RubricaAsyncTask extends AsyncTask < Void , String, String >{

	/**
	 * Maps each normalized number to the contact display name; later used to name the buddies the
	 * server returns, so its keys must match the numbers sent.
	 */
	private HashMap < String,String > hashContatti;
	/**
	 * Maps each normalized number to the CONTACT_ID of its phone row, which is stored in the
	 * "codicephoto" column.
	 */
	private HashMap < String,String > hashphoto;
	private SQLiteDatabase db;
	private Contacts contacts;
	private String prefisso;
	private String idphoto;

	private PhoneNumberUtil phoneUtil;
	private Phonenumber.PhoneNumber phonenumber;
	/**
	 * Set by Separa_Numeri to the input after the "+" and country code, e.g. "3330000000" from
	 * "+393330000000"; it may still start with a dash.
	 */
	private String numeroconareacode;
	private String nazioneUtil;
	/**
	 * Country code from the last successful parse, sent as the buddy prefix.
	 */
	private int prefixUtil;

	Context context;

	public RubricaAsyncTask(Context context){
		super();
		this.context=context;


	}

	@Override
	protected String doInBackground(Void... params) {

		sincronizza();

		return null;
	}

	/**
	 * Prende dalla Rubrica nativa i numeri di telefono e i relativi contatti
	 */
	public void sincronizza(){
		contacts=new Contacts();
		final Cursor cursorPhones = context.getContentResolver().
				query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
						null, 
						null, 
						null,
						null
						);

		SharedPreferences preferencesPREFISSO =context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		// metto nella variabile prefisso il prefisso salvato
		prefisso= preferencesPREFISSO.getString("prefisso_salvato", "39");



		while(cursorPhones.moveToNext()){
			idphoto=cursorPhones.getString(cursorPhones.getColumnIndex(
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
			String nomeContatto = cursorPhones.getString(cursorPhones.getColumnIndex(
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String number = cursorPhones.getString(cursorPhones.getColumnIndex(
					ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "");

			// Turns the "00" international dialing form into "+", e.g. "0039333..." becomes
			// "+39333..."; replaceFirst hits the leading pair because startsWith just checked it.
			if(number.startsWith("00"))
			{
				number = number.replaceFirst("00", "+");
			}

			if(number.startsWith("+")){
				try {
					Separa_Numeri(number);
					// Dashes are removed here because the substring from Separa_Numeri can keep a
					// separator, as in "+39-333..." giving "-333...".
					hashContatti.put(StringUtils.deleteWhitespace(numeroconareacode.replaceAll("-", "")), nomeContatto);
					hashphoto.put(StringUtils.deleteWhitespace(numeroconareacode.replaceAll("-", "")), idphoto);
					WatsyBuddy wb = new WatsyBuddy(StringUtils.deleteWhitespace(numeroconareacode.replaceAll("-", "")), String.valueOf(prefixUtil), "", "", "", null);
					contacts.add(wb);
				} catch (NumberParseException e) {
					// A "+" number the library rejects is kept whole without dashes and is paired
					// with the saved prefix.
					hashContatti.put(number.replaceAll("-", ""), nomeContatto);
					hashphoto.put(number.replaceAll("-", ""), idphoto);
					WatsyBuddy wb = new WatsyBuddy(StringUtils.deleteWhitespace(number.replaceAll("-", "")), prefisso, "", "", "", null);
					contacts.add(wb);
				}


			}else{
				hashContatti.put(number.replaceAll("-", ""), nomeContatto);
				hashphoto.put(number.replaceAll("-", ""), idphoto);
				WatsyBuddy wb = new WatsyBuddy(StringUtils.deleteWhitespace(number.replaceAll("-", "")), prefisso, "", "", "", null);
				contacts.add(wb);
			}
		}
		cursorPhones.close();

		//tutti i contatti sono stati salvati in contacts, ora salviamoli nel DB
		if(WebService.checkDeviceConnection(context)){
			// Skipped when offline, so the table keeps its previous rows.
			updateWatsyContactinDb(db, hashContatti, contacts, context);
		}

	}

	/**
	 * Rimuove tutti i contatti watsy dal db
	 * @param db
	 */
	public void removeAllWatsy(SQLiteDatabase db){
		// A null where clause deletes every row of the table.
		db.delete("RubricaNumeriVerificati",null,null);

	}


	/**
	 * Aggiorna, se servono, i numeri Watsy nella tabella contatti
	 * @param db
	 * @param hashContatti
	 * @param contacts
	 * @param contestoNuovo
	 */
	public void updateWatsyContactinDb(SQLiteDatabase db, HashMap<String, String> hashContatti,Contacts contacts, Context contestoNuovo) {

		Log.v("RubricaAsyncTask - updateWatsyContactinDb", "sono in updateWatsyContactinDb... hash ha dim: "+hashContatti.size());
		// A missing token yields "testd" rather than null.
		String token=contestoNuovo.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("token", "testd");

		WatsyServicePortType ws;

		ws = new WatsyServicePortTypeProxy();


		try {
			if(token!=null && contacts!=null){
				Log.v("RubricaAsyncTask - updateWatsyContactinDb", "prima di invocare il metodo getBuddies, contacts ha dimensione: "+contacts.size());
				WatsyBuddy[] wb;
				wb = ws.getBuddies(token, contacts);

				// The table is cleared only after a non-null response, so a failed or thrown call
				// leaves the old rows in place.
				if(wb!=null){
					//se sono qui vuol dire che avrò ricevuto indietro una lista 
					//di contatti e quindi li salvo nel db
					removeAllWatsy(db);
					ContentValues values = new ContentValues();
					//salvo i contatti con 
					//watson id, sipuri, cellnumber, privatenumber, label
					Log.v("RubricaAsyncTask - updateWatsyContactinDb", "la dimensione di contacts: "+contacts.size());
					for(WatsyBuddy wbb : wb){

						// A cell number of "-1" has no address book key, so that branch takes the
						// name from the buddy label; otherwise the name comes from hashContatti.
						if(!wbb.getCellNumber().equals("-1")){
							values.put("privateNumber", wbb.getPrivateNumber());
							values.put("prefisso", wbb.getCellPrefix());
							values.put("sipUri", wbb.getSipuri());
							values.put("watsonId", wbb.getWatsonId());
							values.put("label", wbb.getLabel());
							values.put("numero", wbb.getCellNumber());
							values.put("nome", hashContatti.get(wbb.getCellNumber()));
							values.put("codicephoto", hashphoto.get(wbb.getCellNumber()));
							Log.d("tipo rubrica -1", hashContatti.get(wbb.getCellNumber())+"   "+wbb.getTipo());
							values.put("tipo", wbb.getTipo());	


							// Each row is inserted in its own transaction; with a null db nothing
							// is written.
							if(db!=null){
								db.beginTransaction();
								db.insert("RubricaNumeriVerificati", null, values);
								db.setTransactionSuccessful();
								db.endTransaction();
							}

						}else{
							values.put("privateNumber", wbb.getPrivateNumber());
							values.put("prefisso", wbb.getCellPrefix());
							values.put("sipUri", wbb.getSipuri());
							values.put("watsonId", wbb.getWatsonId());
							values.put("label", wbb.getLabel());
							values.put("numero", wbb.getCellNumber());
							values.put("nome", wbb.getLabel());
							values.put("codicephoto", hashphoto.get(wbb.getCellNumber()));
							Log.d("tipo rubrica", wbb.getLabel()+"    "+wbb.getTipo());
							values.put("tipo", wbb.getTipo());
							if(db!=null){
								db.beginTransaction();
								db.insert("RubricaNumeriVerificati", null, values);
								db.setTransactionSuccessful();
								db.endTransaction();
							}
						}

						// The same ContentValues object is reused for every buddy, so it is
						// emptied to keep columns from carrying over.
						values.clear();
						contacts.clear();
					}
				}
			}else{
				Log.v("RubricaAsyncTask - updateWatsyContactinDb", "token o contacts sono nulli");
			}

		} catch (SocketTimeoutException e) {
			// Every listed failure is only printed; the caller gets no signal and onPostExecute
			// still runs.
			e.printStackTrace();
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (WatsyException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Funzione che divide un numero di telefono
	 * come ad esempio +39-3330000000 in tre parti:
	 * prefisso -> 39;
	 * regione -> it;
	 * numero -> 3330000000;
	 * @param number
	 * @throws NumberParseException
	 */
	public void Separa_Numeri(String number) throws NumberParseException{

		phoneUtil = PhoneNumberUtil.getInstance(); 
		// With a null default region the library only accepts numbers that start with "+" and
		// otherwise throws NumberParseException, which sincronizza handles by falling back to the
		// saved prefix.
		phonenumber = phoneUtil.parse(number, null);
		

		nazioneUtil=phoneUtil.getRegionCodeForNumber(phonenumber);
		prefixUtil=phonenumber.getCountryCode();
		// Skips the "+" and the country code digits: for "+393330000000", code 39 gives index 3
		// and the rest "3330000000".
		int indice = String.valueOf(prefixUtil).length()+1;
		numeroconareacode=number.substring(indice);
		

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Opens the database and creates the maps on the UI thread before sincronizza uses them in
		// the background.
		db = ApplicationObserver.getWritableDb();
		hashContatti = new HashMap<String, String>();
		hashphoto = new HashMap<String, String>();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		SharedPreferences shared = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putBoolean("rubfull", true);
		// The flag is set whenever the background step finishes, whether or not the sync
		// succeeded.
		editor.commit();

	}


}
