package it.obneno.mobile.asynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import it.obneno.mobile.utility.Log;
import it.obneno.mobile.utility.WatsyError;
import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortType;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.WebService;
import it.melvalin.webservice.model.WatsyException;

import java.io.IOException;

import org.ksoap2.SoapFault;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Task Asincrono per l'invio del SMS Watsy
 *
 */
public class SendSMSAsyncTask extends AsyncTask<String, Integer, Boolean> {

	private static final String tag = "SendSMSAsyncTask";

	//VARIABILE NEL CASO SI VERIFICASSE UNA WATSY_EXCEPTION 
	private WatsyException watsyException;
	/**
	 * Set by doInBackground before it returns false, and read in onPostExecute: -1 no connection,
	 * -2 no saved token, -3 XML parse error, -4 I/O error, -5 SOAP fault.
	 */
	private int codiceErroreVerify;

	private Context mContext;

	//VARIABILE PER GESTIRE LA ShowDialog DEL CARICAMENTO
	private ProgressDialog pd;

	public SendSMSAsyncTask(Context context) {
		this.mContext = context;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		pd = new ProgressDialog(mContext);
		pd.setMessage(mContext.getResources().getString(R.string.msg_wait));
		// The user can't dismiss the dialog; it stays until onPostExecute closes it.
		pd.setCancelable(false);
		pd.setIndeterminate(true);
		pd.show();

	}

	@Override
	protected Boolean doInBackground(String... params) {
		Log.debug(tag,"VERIFICO LA VALIDITA DEL NUMERO INSERITO");

		//VARIABILE DA RITORNARE
		Boolean result = null;

		//CONTROLLO SE è STATA EFFETTUATA LA CONNESSIONE
		if(WebService.checkDeviceConnection(mContext)){

			//mi prendo il token salvato nelle SP
			SharedPreferences preferences = mContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
			// With no default token, a missing one leads to error -2.
			String token=preferences.getString("token", null);


			//CONTROLLO SULLA VALIDITA DEL TOKEN
			if(token!=null){

				//MI PREPARO ALLA INVOCAZIONE DEL WEBSERVICE PER L'INVIO DEL SMS
				WatsyServicePortType webService = new WatsyServicePortTypeProxy();

				//PROVO AD INVOCARE IL WEBSERVICE
				try{
					webService.verifyRequest(token);

				}catch (SoapFault e1) {

					Log.error(tag,"SoapFault_EXCEPTION");	

					String error_code = null;
					String error_description = null;

					Node detail = e1.detail;

					if(detail!=null){
						// The fault detail is read as first element, then its first child; child 0
						// holds the code and child 1 the message.
						Log.error(tag,"WATSY EXCEPTION CODE -> "+detail.getElement(0).getElement(0).getElement(0).getText(0));
						Log.error(tag,"WATSY EXCEPTION MESSAGE -> "+detail.getElement(0).getElement(0).getElement(1).getText(0));

						if(detail.getElement(0).getElement(0).getElement(0).getText(0)!=null){
							error_code = detail.getElement(0).getElement(0).getElement(0).getText(0);
						}
						if(detail.getElement(0).getElement(0).getElement(1).getText(0)!=null){
							error_description = detail.getElement(0).getElement(0).getElement(1).getText(0);
						}
					}

					// senza codice di errore il messaggio viene mostrato vuoto
					if(error_code!=null){
						watsyException=new WatsyException(
								Integer.parseInt(error_code),
								error_description);
					}

					// -5 is set for every SOAP fault, even when no code could be read and
					// watsyException stays null.
					setCodiceErroreVerify(-5);
					return false;

				}catch (IOException e) {

					Log.error(tag,"IOException_EXCEPTION");

					//Servono per gestire l'errore in onPostExecute()
					setCodiceErroreVerify(-4);
					return false;

				}catch (XmlPullParserException e){

					Log.error(tag,"XmlPullParserException_EXCEPTION");

					//Servono per gestire l'errore in onPostExecute()
					setCodiceErroreVerify(-3);
					return false;
				}
				// Reached only when verifyRequest returned without an exception.
				result = true;
			}else {

				Log.error(tag,"TOKEN IS NULL");

				//Servono per gestire l'errore in onPostExecute()
				setCodiceErroreVerify(-2);
				result = false;
			}
		}else { 

			Log.error(tag,"CONNESSIONE ASSENTE");

			//Servono per gestire l'errore in onPostExecute()
			setCodiceErroreVerify(-1);

			result = false;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		/* 
		 * SE L'OPERAZIONE DI INVIO DEL CODIICE SMS NON è ANDATA A BUON FINE
		 * ALLORA VADO AD ESAMINARE PERCHE' SI SIA creato
		 */
		if(!result){

			Log.debug(tag, "MOSTRO IL RELATIVO DIALOG DI ERRORE");

			AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(mContext);
			buildErrorDialog.setTitle(mContext.getResources().getString(R.string.attenzione));
			buildErrorDialog.setNeutralButton(mContext.getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			switch(getCodiceErroreVerify()){

			case -1 : 
				//NO_CONNECTION
				buildErrorDialog.setMessage(mContext.getResources().getString(R.string.no_connection));
				buildErrorDialog.show();
				break;

			case -2 : 
				//TOKEN == NULL
				buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
				buildErrorDialog.show();
				break;

			case -3 : 
				//XmlPullParseException
				buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
				buildErrorDialog.show();
				break;

			case -4 : 
				//IO_EXCEPTION
				buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
				buildErrorDialog.show();
				break;

			case -5 : 

				//WATSY_EXCEPTION
				StringBuilder sb = new StringBuilder();

				//VERIFICO SE IL WATSY EXCEPTION E' DIVERSO DA NULL
				if(watsyException!=null){

					Log.debug(tag, "WATS EXCEPTION CODE: "+watsyException.getError_code().toString());
					Log.debug(tag, "WATS EXCEPTION DESCRIPTION: "+watsyException.getError_description());

					// The shown text depends only on the server error code; the description is
					// only logged.
					sb.append(WatsyError.getErrorMessage(mContext, watsyException.getError_code()));

				}else{

					buildErrorDialog.setMessage("");
				}

				Log.debug(tag, "GENERATED_ERROR_MESSAGE: "+sb.toString());

				buildErrorDialog.setMessage(sb.toString());
				buildErrorDialog.show();	

				break;		


			}

		}else{

			//IL DIALOG
			Log.debug(tag, "OPERAZIONE DI RICHIESTA CODICE ATTIVAZIONE CORRETTAMENTE RIUSCITA");

			AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(mContext);
			buildErrorDialog.setTitle(mContext.getResources().getString(R.string.operazione_riuscita));
			buildErrorDialog.setNeutralButton(mContext.getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			buildErrorDialog.setMessage(mContext.getResources().getString(R.string.verify_sent));
			buildErrorDialog.show();
		}
		
		// Stored in the "Watsy" file, not "Preferences", and set after every attempt whether it
		// succeeded or not.
		SharedPreferences pref = mContext.getSharedPreferences("Watsy", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefs = pref.edit();
		prefs.putBoolean("inviato", true);
		prefs.commit();
		
		// Dismissed last, after the result dialog is shown.
		pd.dismiss();
	}	


	public int getCodiceErroreVerify() {
		return codiceErroreVerify;
	}

	public void setCodiceErroreVerify(int codiceErroreVerify) {
		this.codiceErroreVerify = codiceErroreVerify;
	}


}
