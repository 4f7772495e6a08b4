/*
 * Fetches the user's credit from the web service, stores it, and shows it as a euro amount, or
 * shows an error dialog. doInBackground reads the token and customer_id from the "Preferences"
 * file, checks the connection and calls getBalance. On every failure it records a negative outcome
 * code before returning false. onPostExecute runs on the UI thread: on success it saves the value
 * under "balance" and writes the formatted amount into the TextView. Otherwise it picks the dialog
 * message from that code.
 */
package it.obneno.mobile.asynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.TextView;

import it.obneno.mobile.utility.Log;
import it.obneno.mobile.utility.WatsyError;
import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortType;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.WebService;
import it.melvalin.webservice.model.WatsyException;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import org.ksoap2.SoapFault;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class DettaglioProfiloAsyncTask extends
		AsyncTask<String, String, Boolean> {

	private static final String tag = "DettaglioProfiloAsyncTask";

	// Progress indeterminato
	private ProgressDialog progress;

	private Context mContext;

	private TextView textViewCredito;

	/**
	 * This is set only by getBalance. It is non-null exactly when doInBackground returns true, and
	 * onPostExecute unboxes it.
	 */
	private Float creditoUtente;

	public int getCodiceEsitoProfileDetailLoading() {
		return codiceEsitoProfileDetailLoading;
	}

	public void setCodiceEsitoProfileDetailLoading(
			int codiceEsitoProfileDetailLoading) {
		this.codiceEsitoProfileDetailLoading = codiceEsitoProfileDetailLoading;
	}

	/**
	 * Holds the outcome code: -1 no connection, -2 no token, -3 null balance, -4 SOAP fault, -5
	 * IOException, -6 XmlPullParserException. Every false return sets it first, so the int getter
	 * never unboxes null in onPostExecute.
	 */
	private Integer codiceEsitoProfileDetailLoading;

	private WatsyException watsyException;

	public DettaglioProfiloAsyncTask(Context mContext,
			TextView textViewCredito) {
		this.mContext = mContext;
		this.textViewCredito = textViewCredito;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Log.debug(tag, "AVVIO IL PROGRESS DIALOG");

	}

	@Override
	protected Boolean doInBackground(String... params) {

		// RECUPERO DA PREFERENCES IL TOKEN E IL CUSTOMER_ID
		// CHE MI SERVONO PER RICAVARE IL CREDITO
		SharedPreferences preferences = mContext.getSharedPreferences(
				"Preferences", mContext.MODE_PRIVATE);

		String token = preferences.getString("token", null);
		// getLong never yields null, so the check below depends only on the token. A missing id
		// defaults to 0 and is sent as "0".
		Long customer_id = preferences.getLong("customer_id", 0);
		if (!WebService.checkDeviceConnection(mContext)) {
			Log.debug(tag, "CONNESSIONE MANCANTE");
			setCodiceEsitoProfileDetailLoading(-1);

			return false;

		} else {
			if (token != null && customer_id != null) {

				WatsyServicePortType webservice = new WatsyServicePortTypeProxy();

				try {
					
					// INVOCO L'API GET BALANCE E RICAVO IL CREDITO UTENTE
					creditoUtente = webservice.getBalance(token, String.valueOf(customer_id));
					
				} catch (SoapFault e) {
					// The fault detail is read as the first child of the first child, whose
					// element 0 holds the error code and element 1 the description, each as text
					// child 0.
					String error_description;

					String error_code = null;
					error_description = null;

					Node node = e.detail;
					if (node != null) {
						// These log calls read the same paths without checks, so they rely on the
						// detail having that shape.
						Log.error(tag, "WATSY EXCEPTION CODE -> "
								+ node.getElement(0).getElement(0).getElement(0).getText(0));
						Log.error(tag, "WATSY EXCEPTION MESSAGE -> "
								+ node.getElement(0).getElement(0).getElement(1).getText(0));

						int childIndexErrorCode = 0;
						int childIndexErrorDescription = 1;
						int childIndexElement = 0;
						int childIndexText = 0;

						if (node.getElement(0).getElement(0)
								.getElement(childIndexErrorCode)
								.getText(childIndexText) != null) {
							error_code = node.getElement(0).getElement(0)
									.getElement(childIndexErrorCode)
									.getText(childIndexText);

						}
						
						// The description is read only when the code text is present. Otherwise it
						// stays null.
						if (node.getElement(0).getElement(0).getElement(childIndexErrorCode).getText(childIndexText) != null) {
							error_description = node.getElement(0).getElement(0).getElement(childIndexErrorDescription).getText(childIndexText);
						}
						
					}
					/** ECCEZIONE */
					if (error_code != null) {
						// The exception is built only when a code was found, and that code must
						// parse as an integer. The -4 code is set either way.
						watsyException = new WatsyException(Integer.parseInt(error_code), error_description);
					}
					setCodiceEsitoProfileDetailLoading(-4);
					return false;
				} catch (IOException e) {
					Log.error(tag, "IOException_EXCEPTION");
					setCodiceEsitoProfileDetailLoading(-5);
					return false;
				} catch (XmlPullParserException e) {
					setCodiceEsitoProfileDetailLoading(-6);
					Log.error(tag, "XmlPullParserException_EXCEPTION");
					return false;
				}
				
				
				if (creditoUtente != null) {
					return true;
				} else {
					// Reaching this point without an exception but with a null balance is reported
					// as -3.
					Log.error(tag,"ERRORE DURANTE IL CARICAMENTO DEL PROFILO watsonAccount==NULL");
					if (creditoUtente == null) {
						setCodiceEsitoProfileDetailLoading(-3);
					}
					return false;
				}

			} else {
				Log.debug(tag, "IL TOKEN E' NULLO");
				// Since customer_id is never null, this branch is reached only with a null token,
				// so -2 is always set here.
				if (token == null) {
					setCodiceEsitoProfileDetailLoading(-2);
				}
				return false;
			}
		}

	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Boolean result) {

		// The result is true only when creditoUtente is non-null, so the unboxing below does not
		// meet null.
		if (result) {

			/*
			 * SE TUTTO VA A BUON FINE
			 */
			/** SALVATAGGIO DEL CREDITO UTENTE */
			SharedPreferences preferences = mContext.getSharedPreferences(
					"Preferences", mContext.MODE_PRIVATE);

			SharedPreferences.Editor preferencesEditor = preferences.edit();
			preferencesEditor.putFloat("balance", creditoUtente);
			
			preferencesEditor.commit();

			
			// The Italian locale gives a comma decimal separator, two decimals and the euro sign.
			// For example, 12.5 is formatted as 12,50 with the euro sign.
			NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.ITALY);
			String currency = formatter.format(creditoUtente);
			
			
			/** VISUALIZZAZIONE DEL CREDITO UTENTE AGGIORNATO */

			textViewCredito.setText(currency);

		} else {

			Log.debug(tag, "MOSTRO IL RELATIVO DIALOG DI ERRORE");
			// A single builder is shared. Each case sets its own message and shows the dialog.
			AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(
					mContext);
			buildErrorDialog.setTitle(mContext.getResources().getString(
					R.string.attenzione));

			buildErrorDialog.setNeutralButton(mContext.getResources()
					.getString(R.string.close_button_text),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			/*
			 * AGGIUNGO I VARI MESSAGGI AL VARIARE DEL CODICE DI ERRORE
			 */
			switch (getCodiceEsitoProfileDetailLoading()) {
			case -1:
				/* Errore mancanza di connessione */
				buildErrorDialog.setMessage(mContext.getResources().getString(
						R.string.no_connection));

				buildErrorDialog.show();

				break;

			// Codes -2, -3, -5 and -6 all show the same generic error text.
			case -2:

				buildErrorDialog.setMessage(mContext.getResources().getString(
						R.string.errore_generico));

				buildErrorDialog.show();

				break;
				
			case -3:

				buildErrorDialog.setMessage(mContext.getResources().getString(
						R.string.errore_generico));

				buildErrorDialog.show();

				break;

				/**
				 * WATSY EXCEPTION
				 */

			case -4:

				// The message is the text WatsyError gives for the parsed fault code. Without a
				// parsed code the builder stays empty, so the dialog shows an empty message.
				StringBuilder stringBuilderGenericError = new StringBuilder();

				String generatedErrorMessage = null;

				if (watsyException != null) {
					Log.debug(
							tag,
							"WATS EXCEPTION CODE: "
									+ watsyException.getError_code()
											.toString());
					Log.debug(
							tag,
							"WATS EXCEPTION DESCRIPTION: "
									+ watsyException.getError_description());

					stringBuilderGenericError.append(WatsyError.getErrorMessage(mContext,watsyException.getError_code().intValue()));

				} else {
					buildErrorDialog.setMessage("");
				}
				
				

				generatedErrorMessage = stringBuilderGenericError.toString();

				Log.debug(tag, "GENERATED_ERROR_MESSAGE: "
						+ generatedErrorMessage);

				buildErrorDialog.setMessage(generatedErrorMessage);

				buildErrorDialog.show();

				break;

				/**
				 * IOException
				 */

			case -5:

				buildErrorDialog.setMessage(mContext.getResources().getString(
						R.string.errore_generico));

				buildErrorDialog.show();

				break;

				/**
				 * XmlPullParserException
				 */

			case -6:

				buildErrorDialog.setMessage(mContext.getResources().getString(
						R.string.errore_generico));

				buildErrorDialog.show();

				break;

			// An unrecognised code shows no dialog at all.
			default:
				break;

			}

		}

	}

	/**
	 * Cuts the value to the given number of decimals by flooring, which rounds down rather than to
	 * nearest. For 3.14159 with 2 decimals, the factor is 100, floor(314.159) is 314, and the
	 * result is 3.14. For -3.141, floor(-314.1) is -315, giving -3.15.
	 */
	public static double troncaCifreDec(double numero, int decimali) {
		double fatt = Math.pow(10, decimali);
		return Math.floor(numero * fatt) / fatt;
	}

}
