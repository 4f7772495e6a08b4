/*
 * Registers the device and user with the web service while a non-cancelable progress dialog is
 * shown, then fetches the new account and stores the results in preferences. doInBackground fills
 * voipToken, watsonAccount and, on a SOAP fault with a code, watsyException, and records a
 * negative outcome code on every failure path. onPostExecute reads those fields on the UI thread.
 * On success it saves account fields to "Preferences" and SIP settings to the default preferences,
 * shows VerifyNumberFragment and starts a nested task that sends sex, birth date and region to
 * updateProfilo. On failure it picks an error dialog from the outcome code.
 */
package it.obneno.mobile.asynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import it.obneno.mobile.uifragment.VerifyNumberFragment;
import it.obneno.mobile.utility.AndroidUtility;
import it.obneno.mobile.utility.Log;
import it.obneno.mobile.utility.WatsyError;
import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortType;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.WebService;
import it.melvalin.webservice.model.VoipToken;
import it.melvalin.webservice.model.WatsonAccount;
import it.melvalin.webservice.model.WatsyException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;
import org.ksoap2.SoapFault;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class RegistrazioneAsyncTask extends AsyncTask<String, Integer, Boolean>{
	
	/***************************************************/
	//CLASS ATTRIBUTES
	/***************************************************/
	private static final String tag = "RegistrazioneAsyncTask";
	
	
	//OBJECT REFERENCE
	private Context mContext;
	/**
	 * Shown in onPreExecute and dismissed on both branches of onPostExecute.
	 */
	private ProgressDialog progress;
	/**
	 * Used in onPostExecute to put VerifyNumberFragment into R.id.contenitore.
	 */
	FragmentManager fragmentManager;
	/**
	 * Non-null only when register returned a token; the success branch of onPostExecute depends on
	 * it.
	 */
	private VoipToken voipToken;
	private WatsonAccount watsonAccount;
	/**
	 * Built only when a SOAP fault's detail carries a code; the -6 dialog falls back to an empty
	 * message when it is null.
	 */
	private WatsyException watsyException;
	
	//ERROR MARKET--------------
	//-1 -> il device non è connesso
	//-3 -> NameNotFoundException_EXCEPTION
	//-4 -> XmlPullParserException_EXCEPTION
	//-5 -> IOException_EXCEPTION
	//-6 -> WATSY EXCEPTION
	//-7 -> VoipToken è null
	
	/********************************************************/
	
	//DATI DA IMPOSTARE PER LA REGISTRAZIONE:
	//nome, cognome, email, numeroCellulare, codice amico, language iso.
	
	/**********************************************************/
	private String nome;
	private String cognome;
	private String email;
	private String prefisso;
	private String numeroCellulare;
	private String codiceAmico;
	/**
	 * Stays 0 on success; each failure path sets one of the negative codes listed above before
	 * doInBackground returns false.
	 */
	private int codiceEsitoRegistrazione;
	
	/**
	 * Sent as the language parameter of register.
	 */
	private String language_iso;
	private String nazione;
	/**
	 * Used only by the nested updateProfilo call, together with sex and b_date.
	 */
	private String region;
	/***************used to update the profile*******************/
	private String sex, b_date;
	/**************************************************************/
	
	/************************************************************/
	//CLASS CONSTRUCTOR
	/************************************************************/
	public RegistrazioneAsyncTask(FragmentManager fragManager,Context context,String nome, String cognome, String email,
								  String prefisso, String numeroCellulare, String codiceAmico,  
								  String codicePromo, String language_iso, String nazione, 
								  String region, String sex, String b_date){
		
		// Only stores the arguments; no work happens until execute().
		fragmentManager = fragManager;
		mContext = context;
		this.nome = nome;
		this.cognome = cognome;
		this.email = email;
		this.prefisso = prefisso;
		this.numeroCellulare = numeroCellulare;
		this.codiceAmico = codiceAmico;
		this.language_iso = language_iso;
		this.nazione = nazione;
		this.region = region;
		this.sex = sex;
		this.b_date = b_date;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Passing indeterminate true and cancelable false means the user cannot close the dialog;
		// only onPostExecute dismisses it.
		progress = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.loadingCreazioneProfilo), true,false);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		
		// Becomes true only when register returns a non-null token and getAccount then returns
		// without throwing.
		boolean result = false;
		
		/*
		 * check connectivity
		 */
		boolean connectionPresent = WebService.checkDeviceConnection(mContext);
		// Without a connection no call is made and the code -1 selects the no-connection dialog.
		if(connectionPresent){
			
			String packageName;
			String language;
			String description;
			PackageInfo pInfo = null;
			
			try {
				
				/*
				 * retrieve data and info for register procedure(package name, language, description)
				 */
				pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				packageName = pInfo.packageName;
				language = Locale.getDefault().getDisplayLanguage();
				// The four Build values are joined into one text, each line ending with " \n".
				description = "DEVICE: "+android.os.Build.DEVICE+" \n"+
                 	      "MODEL: "+android.os.Build.MODEL+" \n"+
                 	      "MANUFACTURER: "+android.os.Build.MANUFACTURER+" \n"+
                 	      "MODEL-ID: "+android.os.Build.ID;
				
				WatsyServicePortType webservice = new WatsyServicePortTypeProxy();
				
				// Positional arguments include the device id, the description built above,
				// language_iso, the app versionName from PackageInfo and the user data given to
				// the constructor.
				voipToken = webservice.register(AndroidUtility.getDeviceId(mContext),
												description, language_iso, 
												"", pInfo.versionName, nome, cognome, 
												email, "RVEuMf3550", prefisso, 
												numeroCellulare, codiceAmico, nazione);
				
				/*
				 * controllo che il voiptoken non sia null, altrimenti imposto il codice d'errore
				 */
				
				if(voipToken!=null){
					// Uses the token just issued; if this call throws, result stays false and the
					// matching catch sets the code.
					watsonAccount = webservice.getAccount(voipToken.getToken());
					result = true;
					android.util.Log.d("registr", "servizio chiamato getAccount");
				}else{
					/*
					 * imposto il codice d'errore
					 */
					setCodiceEsitoRegistrazione(-7);
					// -7 leaves result false, so onPostExecute shows the generic error message.
					Log.error(tag, "VOIP TOKEN IS NULL");
				}
				
				
				
			}
			catch(SoapFault soapFault){
				Log.error(tag, "SoapFault_EXCEPTION");
				Node nodeDetail = soapFault.detail;
				String error_code = null;
				String error_description =null;
				if(nodeDetail != null){
					
					/*
					 * retrieve exception data, log and check error messages
					 * (code and description)
					 */
					Log.error(tag, "WATSY EXCEPTION CODE -> "+nodeDetail.getElement(0).getElement(0).getElement(0).getText(0));
					Log.error(tag, "WATSY EXCEPTION MESSAGE -> "+nodeDetail.getElement(0).getElement(0).getElement(1).getText(0));
					
					// The code sits in the first child and the description in the second child of
					// the nested element 0 → 0 of the fault detail.
					if(nodeDetail.getElement(0).getElement(0).getElement(0).getText(0) != null){
						error_code = nodeDetail.getElement(0).getElement(0).getElement(0).getText(0);
					}
					if(nodeDetail.getElement(0).getElement(0).getElement(0).getText(0) != null){
						error_description = nodeDetail.getElement(0).getElement(0).getElement(1).getText(0);
					}
					
				}
				// The code text must parse as an int; for example "105" yields WatsyException(105,
				// description).
				if(error_code != null){
					watsyException = new WatsyException(Integer.parseInt(error_code), error_description);
				}
				// -6 is set even without a parsed code, so the dialog code must cope with a null
				// watsyException.
				setCodiceEsitoRegistrazione(-6);
			}
			catch (IOException e) {
				// I/O failures, including timeouts, end here with -5.
				setCodiceEsitoRegistrazione(-5);
				Log.error(tag, "IOException_EXCEPTION");
			}
			catch (XmlPullParserException e) {
				Log.error(tag, "XmlPullParserException_EXCEPTION");
				setCodiceEsitoRegistrazione(-4);
			}catch (PackageManager.NameNotFoundException e) {
				Log.error(tag, "NameNotFoundException_EXCEPTION");
				// Thrown by getPackageInfo when the package cannot be found; mapped to -3.
				setCodiceEsitoRegistrazione(-3);
			}
		}
		else{
			Log.debug(tag, "CONNESSIONE MANCANTE");
			setCodiceEsitoRegistrazione(-1);
		}
		// False on every failure path, with codiceEsitoRegistrazione already set for
		// onPostExecute.
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		
		// A true result implies voipToken is non-null, so the check below always holds here;
		// watsonAccount can still be null if getAccount returned null.
		if(result){
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			if (voipToken != null) {
				if(watsonAccount != null){
					// Each non-null account field overwrites its key, while null fields keep
					// whatever value was stored before.
					SharedPreferences prefe = mContext.getSharedPreferences("Preferences",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefe.edit();
					
					if (watsonAccount.getCellNumber() != null) {
						editor.putString("cellNumber",watsonAccount.getCellNumber());
					}
					if (watsonAccount.getCellPrefix() != null) {
						editor.putString("cellPrefix",watsonAccount.getCellPrefix());
					}
					if (watsonAccount.getCompanyName() != null) {
						editor.putString("companyName",watsonAccount.getCompanyName());
					}
					if (watsonAccount.getCountryCode() != null) {
						editor.putString("countryCode",watsonAccount.getCountryCode());
					}
					if (watsonAccount.getEmail() != null) {
						editor.putString("email",watsonAccount.getEmail());
					}
					if (watsonAccount.getFirstName() != null) {
						editor.putString("firstName",watsonAccount.getFirstName());
					}
					if (watsonAccount.getLastName() != null) {
						editor.putString("lastName",watsonAccount.getLastName());
					}
					if (watsonAccount.getVatCode() != null) {
						editor.putString("vatCode",watsonAccount.getVatCode());
					}
					if (watsonAccount.getVerified() != null) {
						editor.putBoolean("verified",watsonAccount.getVerified());
					}
					if (watsonAccount.getVersion() != null) {
						editor.putInt("version",watsonAccount.getVersion());
					}
					if (watsonAccount.getTipo() != null) {
						editor.putString("tipo",watsonAccount.getTipo());
					}

					editor.commit();
				}
				
				// SIP settings live in the default preferences under pref_*_key, while token data
				// goes to the app's "Preferences" file.
				SharedPreferences prefe = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor editor = prefe.edit();
				SharedPreferences
						prefeWatsy=mContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editWatsy=prefeWatsy.edit();
				
				/*
				 * Verifico lo stato dell'utente (verificato o meno)
				 */
				Log.debug(tag, "L'utente e' verificato? "+(watsonAccount != null ? watsonAccount.getVerified() : null));
				// An account whose flag is not true counts as unverified. Unverified accounts get
				// only the domain updated, while verified ones also get username and password.
				if(watsonAccount != null && !Boolean.TRUE.equals(watsonAccount.getVerified())){
					
					
					// A new server value is written only when it is non-null and differs from the
					// stored one. For example, stored "a" with server "b" writes "b", while a null
					// server keeps "a".
					String sharedDomain = prefe.getString("pref_domain_key", null);
					
					if(sharedDomain!=null){
						if(!sharedDomain.equals(voipToken.getVoip_server())&&voipToken.getVoip_server()!=null){
							editor.putString("pref_domain_key", voipToken.getVoip_server());
						}
					}else{
						if(voipToken.getVoip_server()!=null)
							editor.putString("pref_domain_key", voipToken.getVoip_server());
					}
					// commit writes synchronously, so the log line below reads the updated domain.
					editor.commit();
					Log.debug(tag, "DOMAIN NOT USER shared: "+ prefe.getString("pref_domain_key", "NON TROVATO"));
					
					// Token fields are copied only when non-null; the same block is repeated in
					// the verified branch.
					if(voipToken.getCodec() != null)
						editWatsy.putString("codec", voipToken.getCodec());
					
					if(voipToken.getToken() != null)
						editWatsy.putString("token", voipToken.getToken());
					if(voipToken.getAccount_version() != null)
						editWatsy.putInt("account_version", voipToken.getAccount_version());
					if(voipToken.getBalance() != null)
						editWatsy.putFloat("balance", voipToken.getBalance());
					if(voipToken.getUser_id() != null)
						editWatsy.putLong("user_id", voipToken.getUser_id());
					editWatsy.commit();
					// Set after the token data is committed, so an earlier flag value cannot be
					// saved without them.
					editWatsy.putBoolean("attivizazione", true).commit();
					// A null name with POP_BACK_STACK_INCLUSIVE pops the whole back stack before
					// the replace, whereas the verified branch keeps the stack.
					fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					fragmentManager.beginTransaction().replace(R.id.contenitore, new VerifyNumberFragment()).commit();
					
					//AsyncTask that updates the profile with sex, birth date and region
					new AsyncTask<Void, Void, Void>() {
						
						// Runs on the UI thread when doInBackground cancels after a caught
						// failure, and shows the wizard_failed toast.
						@Override
						protected void onCancelled() {
							Toast.makeText(mContext, R.string.wizard_failed, Toast.LENGTH_LONG).show();
							super.onCancelled();
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
						}

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}

						@Override
						protected Void doInBackground(Void... params) {
								WatsyServicePortType webservice = new WatsyServicePortTypeProxy();
								try {
									// voipToken is non-null on this path, but getToken() itself is
									// not checked before toString.
									webservice.updateProfilo(voipToken.getToken().toString(), sex, b_date, "", "", true, region);
								} catch (SocketTimeoutException e) {
									e.printStackTrace();
									// Cancelling turns the failure into onCancelled and its toast;
									// success produces no feedback.
									cancel(true);
								} catch (ConnectTimeoutException e) {
									e.printStackTrace();
									cancel(true);
								} catch (WatsyException e) {
									e.printStackTrace();
									cancel(true);
								} catch (IOException e) {
									e.printStackTrace();
									cancel(true);
								} catch (XmlPullParserException e) {
									e.printStackTrace();
									cancel(true);
								}
							return null;
						}
					}.execute();
					/********************************************/

					
					
					
				}else{
					
					
					// Reached for a verified account and also when getAccount returned null, since
					// the branch above requires a non-null account.
					String sharedUsername = prefe.getString("pref_username_key", null);
					String sharedPassword = prefe.getString("pref_passwd_key", null);
					String sharedDomain = prefe.getString("pref_domain_key", null);
					
					
					
					/*
					 * SE L'USERNAME E' GIA' PRESENTE (E DIVERSA DI NULL)
					 * E DIVERSO DAL VALORE CHE HO OTTENUTO DALLA CHIAMATA,
					 * ALLORA LO AGGIORNO
					 */
					if(sharedUsername!=null){
						// Same rule as the domain: any non-null username that differs from the
						// stored one replaces it; a null username keeps the old one.
						if(!sharedUsername.equals(voipToken.getVoip_username())&&voipToken.getVoip_username()!=null){
							editor.putString("pref_username_key", voipToken.getVoip_username());
						}
					}else{
						if(voipToken.getVoip_username()!=null)
							editor.putString("pref_username_key", voipToken.getVoip_username());
					}
					
					
					
					if(sharedDomain!=null){
						if(!sharedDomain.equals(voipToken.getVoip_server())&&voipToken.getVoip_server()!=null){
							editor.putString("pref_domain_key", voipToken.getVoip_server());
						}
					}else{
						if(voipToken.getVoip_server()!=null)
							editor.putString("pref_domain_key", voipToken.getVoip_server());
					}
					
					// The password follows the same non-null-and-different rule.
					if(sharedPassword!=null){
						if(!sharedPassword.equals(voipToken.getVoip_password())&&voipToken.getVoip_password()!=null){
							editor.putString("pref_passwd_key", voipToken.getVoip_password());
						}
					}else{
						if(voipToken.getVoip_password()!=null)
							editor.putString("pref_passwd_key", voipToken.getVoip_password());
					}
					
					// Commits username, domain and password together to the default preferences.
					editor.commit();
					
					
					
					
					
					
					/*
					 * CODEC VALUE
					 */
					if(voipToken.getCodec() != null)
						editWatsy.putString("codec", voipToken.getCodec());
					
					/*
					 * TOKEN VALUE
					 */
					if(voipToken.getToken() != null)
						editWatsy.putString("token", voipToken.getToken());
					
					/*
					 * ACCOUNT VERSION VALUE
					 */
					if(voipToken.getAccount_version() != null)
						editWatsy.putInt("account_version", voipToken.getAccount_version());
					
					/*
					 * BALANCE VALUE
					 */
					if(voipToken.getBalance() != null)
						editWatsy.putFloat("balance", voipToken.getBalance());
					
					/*
					 * USER ID VALUE
					 */
					if(voipToken.getUser_id() != null)
						editWatsy.putLong("user_id", voipToken.getUser_id());
					
					/*
					 * save value
					 */
					editWatsy.commit();
					
					// Same ordering as the unverified branch: the activation flag is written after
					// the token data.
					editWatsy.putBoolean("attivizazione", true).commit();
					
					
					// Unlike the unverified branch, this replace keeps the existing back stack.
					fragmentManager.beginTransaction().replace(R.id.contenitore, new VerifyNumberFragment()).commit();
					
					
					//AsyncTask that updates the profile with sex, birth date and region
					new AsyncTask<Void, Void, Void>() {
						
						@Override
						protected void onCancelled() {
							// Same failure feedback as the unverified branch's profile update.
							Toast.makeText(mContext, R.string.wizard_failed, Toast.LENGTH_LONG).show();
							super.onCancelled();
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
						}

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
						}

						@Override
						protected Void doInBackground(Void... params) {
								WatsyServicePortType webservice = new WatsyServicePortTypeProxy();
								try {
									// The arguments match the unverified branch, so both paths
									// send the same profile data.
									webservice.updateProfilo(voipToken.getToken().toString(), sex, b_date, "", "", true, region);
								} catch (SocketTimeoutException e) {
									e.printStackTrace();
									cancel(true);
								} catch (ConnectTimeoutException e) {
									e.printStackTrace();
									cancel(true);
								} catch (WatsyException e) {
									e.printStackTrace();
									cancel(true);
								} catch (IOException e) {
									e.printStackTrace();
									cancel(true);
								} catch (XmlPullParserException e) {
									e.printStackTrace();
									cancel(true);
								}
							return null;
						}
					}.execute();
					/********************************************/
					
									}
			}
		}else{
			// The dialog must be dismissed before the error dialog is built, because the user
			// cannot cancel it.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			Log.debug(tag, "MOSTRO IL RELATIVO DIALOG DI ERRORE");
			
			// Only the title and close button are shared; each case below sets its own message.
			AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(mContext);
    		buildErrorDialog.setTitle(mContext.getResources().getString(R.string.attenzione));
    		buildErrorDialog.setNeutralButton(mContext.getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() {
    			
        		public void onClick(DialogInterface dialog, int which) {
        					dialog.dismiss();
        		}
    		});
    		// Code 0 falls into default and shows nothing; a false result always comes with a
    		// negative code set by doInBackground.
    		switch (getCodiceEsitoRegistrazione()) {
			case -2:
				buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
	    		buildErrorDialog.show();
				break;
	        case -3:
	        	//-3 -> NameNotFoundException_EXCEPTION
	        	buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
	    		buildErrorDialog.show();
				break;
	        case -4:
	        	//-4 -> XmlPullParserException_EXCEPTION
	        	buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
	    		buildErrorDialog.show();
				break;
	        case -5:
	        	//-5 -> IOException_EXCEPTION
	        	buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
	    		buildErrorDialog.show();
				break;
	        case -6:
	        	//WATSY EXCEPTION
	        	StringBuilder message = new StringBuilder();
				// WatsyError maps the server's numeric code to a localized message.
				if (watsyException != null) {
					
					Log.debug(tag, "WATS EXCEPTION CODE: "+watsyException.getError_code().toString());
					Log.debug(tag, "WATS EXCEPTION DESCRIPTION: "+watsyException.getError_description());
					message.append(WatsyError.getErrorMessage(mContext, watsyException.getError_code().intValue()));

				}
				else {
					buildErrorDialog.setMessage("");
				}
				Log.debug(tag, "GENERATED_ERROR_MESSAGE: "+message.toString());
				// Overrides the message set above; when watsyException is null the builder is
				// empty, so the dialog shows an empty message.
				buildErrorDialog.setMessage(message.toString());
	    		buildErrorDialog.show();
				break;
			// -7 means register returned no token.
			case -7:
				buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
	    		buildErrorDialog.show();
				break;
	        case -1:
	        	//-1 -> not connection
	        	buildErrorDialog.setMessage(mContext.getResources().getString(R.string.no_connection));
	    		buildErrorDialog.show();
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Read by the switch in onPostExecute to choose the error dialog.
	 */
	public int getCodiceEsitoRegistrazione() {
		return codiceEsitoRegistrazione;
	}

	/**
	 * Written only from doInBackground, before onPostExecute reads it.
	 */
	public void setCodiceEsitoRegistrazione(int codiceEsitoRegistrazione) {
		this.codiceEsitoRegistrazione = codiceEsitoRegistrazione;
	}

	

}
