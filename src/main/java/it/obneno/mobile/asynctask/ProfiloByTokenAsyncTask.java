/*
 * Fetches the bonus total, profile and a refreshed VoIP token from the web service in the
 * background, then writes them to the "Preferences" store on the UI thread. All three calls use
 * the token read from that same store. Without connectivity the task cancels itself and posts a
 * "no connection" dialog to the UI thread. A SOAP fault, I/O error or XML parse error sets a
 * distinct negative code and cancels the task. Because of the cancel, AsyncTask runs onCancelled
 * instead of onPostExecute, so nothing is stored on those paths.
 */
package it.obneno.mobile.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortType;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.WebService;
import it.melvalin.webservice.model.Profilo;
import it.melvalin.webservice.model.VoipToken;
import it.melvalin.webservice.model.WatsyException;

import java.io.IOException;

import org.ksoap2.SoapFault;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class ProfiloByTokenAsyncTask extends AsyncTask<String, Integer, Boolean> {
	
	/**
	 * Starts as an empty Profilo and is replaced by the service result; onPostExecute reads its
	 * privacy, sesso, dataNascita and regione fields.
	 */
	private Profilo profilo = new Profilo();
	/**
	 * Set by refreshToken in doInBackground; onPostExecute reads geo_did from it.
	 */
	private VoipToken voiptoken;
	private WatsyException watsyException;
	/**
	 * Must be an Activity rather than a plain Context because the no-connection path needs
	 * runOnUiThread.
	 */
	private Activity mContext;
	private String token;
	/**
	 * Stays 0 on success and on the no-connection path; set to -4 for a SOAP fault, -5 for an I/O
	 * error, -6 for an XML parse error.
	 */
	private int codiceEsitoProfileLoading;
	private float totalebonus;

	public ProfiloByTokenAsyncTask(Activity mContext){
		this.mContext = mContext;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		
		// Null if no token was ever saved; the value is passed to the service unchecked.
		SharedPreferences prefs = mContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		token = prefs.getString("token", null);
		WatsyServicePortType webservice = new WatsyServicePortTypeProxy();
		try {
			
			/*
			 * controllo se e' presente o meno la connessione
			 */
			if(WebService.checkDeviceConnection(mContext)){
					// The three calls run in this order on the same token; if one throws, the
					// later ones are skipped and their fields keep their earlier values.
					totalebonus = Float.valueOf(webservice.getTotaleBonus(token));
					profilo = webservice.getProfiloByToken(token);
					voiptoken = webservice.refreshToken(token);
					
			}else{
				// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, even
				// though this path still returns true, so no stale values are written.
				cancel(true);
				/*
				 * il dialog deve essere mostrato sul thread della UI
				 */
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(mContext);
						buildErrorDialog.setTitle(mContext.getResources().getString(R.string.attenzione));
						buildErrorDialog.setMessage(mContext.getResources().getString(R.string.no_connection));
						buildErrorDialog.setNegativeButton(mContext.getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() {
			    			
			        		public void onClick(DialogInterface dialog, int which) {
			        					dialog.dismiss();
			        		}
			    		});
			    		buildErrorDialog.show();
					}
				});
			}
		}
		
		catch (SoapFault soapFault) {
			// The code is read from detail element 0 → 0 → 0 and the description from 0 → 0 → 1,
			// taking the first text node of each.
			Node nodeDetail = soapFault.detail;
			String error_code = null;
			String error_description =null;
			if(nodeDetail != null){
				if(nodeDetail.getElement(0).getElement(0).getElement(0).getText(0) != null){
					error_code = nodeDetail.getElement(0).getElement(0).getElement(0).getText(0);
				}
				if(nodeDetail.getElement(0).getElement(0).getElement(0).getText(0) != null){
					error_description = nodeDetail.getElement(0).getElement(0).getElement(1).getText(0);
				}
				
			}
			// Cancelling here skips onPostExecute; callers learn the cause only through
			// getCodiceEsitoProfileLoading.
			setCodiceEsitoProfileLoading(-4);
			cancel(true);
			return false;
			
		} catch (IOException e) {
			setCodiceEsitoProfileLoading(-5);
			cancel(true);
			return false;
			
		} catch (XmlPullParserException e) {
			setCodiceEsitoProfileLoading(-6);
			cancel(true);
			return false;
		}
		
		// Reached after all three calls succeed, or after the no-connection branch, which has
		// already cancelled.
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		
		// All puts go through one editor and are written together by the final commit.
		SharedPreferences preferences = mContext.getSharedPreferences("Preferences",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		/*
		 * memorizo il totale bonus ottenuto
		 */
		editor.putFloat("totalebonus", totalebonus);
		
		/***
		 * update geo_did info inside sharedpreferences
		 */
		
		if(voiptoken.getGeo_did() != null && !voiptoken.getGeo_did().equals("")){
			// A null or empty geo_did leaves any previously stored value untouched.
			Log.d("geosad", voiptoken.getGeo_did());
			editor.putString("geo_did", voiptoken.getGeo_did());
		}
		/*
		 * memorizzo il flag privacy
		 */
		editor.putBoolean("flagPrivacy", profilo.privacy);
		
		/*
		 * memorizzo il sesso
		 */
		if(profilo.sesso!=null){
			// A null field keeps the old stored value; the same rule holds for the birth date and
			// region below.
			editor.putString("sesso", profilo.sesso);
			Log.d("profilo", profilo.sesso);
		}
		
		/*
		 * memorizzo la data di nascita
		 */
		if(profilo.dataNascita!=null){
			Log.d("profilo", profilo.dataNascita);
			editor.putString("d_nascita", profilo.dataNascita);
		}
		
		/*
		 * memorizzo la regione
		 */
		if(profilo.regione != null)
			editor.putString("regione", profilo.regione);
		
		/*
		 * salvo o aggiorno le informazioni del profilo
		 */
		editor.commit();
		
	}
	
	/**
	 * Empty, so a cancelled run stores nothing and shows nothing beyond the no-connection dialog.
	 */
	@Override
	protected void onCancelled() {
		
	}

	/**
	 * A value of 0 means either success or no connection; only the negative values identify a
	 * failure.
	 */
	public int getCodiceEsitoProfileLoading() {
		return codiceEsitoProfileLoading;
	}

	public void setCodiceEsitoProfileLoading(int codiceEsitoProfileLoading) {
		this.codiceEsitoProfileLoading = codiceEsitoProfileLoading;
	}

	
	

}
