/*
 * Shows the login screen and handles its three actions. The recovery button opens a dialog that
 * passes an e-mail address to PasswordRecoveryAsyncTask. The login button runs the inner
 * LoginAsyncTask. The registration button swaps in RegistrazioneFragment on the back stack.
 * LoginAsyncTask checks the inputs and calls the SOAP proxy's login and getAccount off the UI
 * thread, recording a negative outcome code on any failure. Back on the UI thread it either shows
 * an error dialog picked by that code, or saves the returned data to shared preferences and opens
 * VerifyNumberFragment for unverified accounts or LinphoneActivity for the rest.
 */
package it.obneno.mobile.uifragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import it.obneno.mobile.asynctask.PasswordRecoveryAsyncTask;
import it.obneno.mobile.asynctask.ProfiloByTokenAsyncTask;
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
import java.util.Locale;

import org.ksoap2.SoapFault;
import org.kxml2.kdom.Node;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fragment per le operazioni di Autenticazione (Login, recupero password e invocazione della registrazione)
 *
 */
public class AutenticazioneFragment extends Fragment {

	private EditText editTextPassword;
	private EditText editTextUsername;
	private Button recuperaPassword;
	private Button buttonEntra;
	private Button buttonRegistrazione;
	/**
	 * Set each time the recovery dialog is built, so the positive button reads the field of the
	 * dialog currently shown.
	 */
	private EditText edit;
	/**
	 * Log tag for the fragment's own debug messages; the inner task declares its own.
	 */
	private static final String tag = "AutenticazioneFragment";

	/**
	 * Public no-argument constructor, which the framework uses when it re-creates the fragment
	 * from saved state.
	 */
	public AutenticazioneFragment(){
		Log.debug(tag, "Ho invocato il costruttore di DEFAULT per AutenticazioneFragment");
	}

	/**
	 * Override del metodo del ciclo di vita
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View myFragmentView = inflater.inflate(R.layout.fragment_autenticazione, container, false);
		((ActionBarActivity) getActivity()).getSupportActionBar().show();
		/**
		 * LOGO DI WATSY
		 */
		LinearLayout logoLayoutWatsy = (LinearLayout) myFragmentView.findViewById(R.id.linearLayoutWatsyLogo);
		// Logo height is a quarter of the display width, e.g. a 1080 px wide screen gives a 270 px
		// tall logo strip.
		logoLayoutWatsy.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getActivity().getWindowManager().getDefaultDisplay().getWidth()/4));
		editTextUsername = (EditText) myFragmentView.findViewById(R.id.hint_username);
		editTextPassword = (EditText) myFragmentView.findViewById(R.id.hint_password);
		recuperaPassword = (Button) myFragmentView.findViewById(R.id.butt_recuperopassword);
		recuperaPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.debug(tag, "ho cliccato su recupera Password");
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
				builder.setMessage(R.string.msgRecuperoPwd);
				LayoutInflater inflater = getActivity().getLayoutInflater();
				// The changenumber layout is reused as the dialog body; its editText1 field
				// receives the address.
				View view = inflater.inflate(R.layout.changenumber, null);
				builder.setView(view);
				edit = (EditText)view.findViewById(R.id.editText1);
				edit.setHint(R.string.digitaMail);
				builder.setPositiveButton(R.string.invia, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) {
						// The address is read when Send is pressed, not when the dialog opens, and
						// no format check is made here.
						String indirizzomail = edit.getText().toString();
						// Connectivity is checked before any request; without it an error dialog
						// is shown and no task is started.
						if(WebService.checkDeviceConnection(getActivity())){
							//Invoco l'AppService
							Log.debug(tag, "E' presente connessione e la mail e' valida... INVOCO L'APPSERVICE");
							// The address goes in through the constructor; the task runs the
							// request off the UI thread.
							new PasswordRecoveryAsyncTask(getActivity(), indirizzomail).execute("");
						}
						else{
							AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(getActivity());
							buildErrorDialog.setTitle(getActivity().getResources().getString(R.string.attenzione));
							buildErrorDialog.setMessage(getActivity().getResources().getString(R.string.no_connection));
							buildErrorDialog.setNegativeButton(getActivity().getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							buildErrorDialog.show();
						}
					}
				});
				// Cancel does nothing extra, since an AlertDialog button dismisses the dialog by
				// itself.
				builder.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener(){	public void onClick(DialogInterface dialog, int id){	} });
				builder.create().show();
			}
		});

		buttonEntra = (Button)myFragmentView.findViewById(R.id.butt_logentra);
		buttonRegistrazione = (Button) myFragmentView.findViewById(R.id.butt_logregistra);	

		buttonEntra.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				// A new task is built on every tap because an AsyncTask instance can only be
				// executed once; the execute arguments are not read by doInBackground.
				new LoginAsyncTask(getActivity(), editTextUsername.getText().toString(), editTextPassword.getText().toString(), fragmentManager).execute(null, null, null);
			}
		});
		// Turns on the up arrow and options menu, then replaces the container with the
		// registration screen; addToBackStack lets Back return here, using the two pop animations.
		buttonRegistrazione.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				setHasOptionsMenu(true);
				getActivity().getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_in_right_to_left,  R.anim.slide_out_right_to_left, R.anim.slide_in_left_to_right, R.anim.slide_out_left_to_right)
				.replace(R.id.contenitore, new RegistrazioneFragment())
				.addToBackStack(null)
				.commit();

			}
		});    
		return myFragmentView; 
	}

	@Override
	public void onResume() {
		super.onResume();
		LinphoneActivity.isInstanciated();
	}

	/**
	 * OPERAZIONE DI LOGIN TRAMITE CHIAMATA AL SERVER LANCIATA IN UN THREAD
	 */
	public class LoginAsyncTask extends AsyncTask<String, Integer, Boolean>{

		/**
		 * voipToken and watsonAccount are filled in doInBackground and read in onPostExecute;
		 * AsyncTask makes those background writes visible on the UI thread.
		 */
		private VoipToken voipToken = null; 
		private WatsonAccount watsonAccount = null;
		private Context mContext =null;
		//VARIABILE IN CUI VIENE SALVATO IL CODICE RELATIVO AL RISULTATO DELLA LOGIN
		private int codiceEsitoLogin;
		/**
		 * Set only when a SOAP fault carries a readable error code; read by the -5 branch to
		 * choose the message.
		 */
		private WatsyException watsyException = null;

		//DICHIARAZIONE DELLE VARIABILI IN INGRESSO ALL'ASYNC
		private String username=null;
		private String password=null;

		//DICHIARAZIONE PROGRESS BAR
		private ProgressDialog progress;

		private static final String TAG = "LoginAsyncTask";

		//UTILIZZATO PER INIZIARE LA VIEW VerifyNumberFragment
		private FragmentManager fragmentManager;

		/**
		 * The context must be an Activity, because onPostExecute casts it to start the next
		 * activity, finish the current one and run the profile task.
		 */
		public LoginAsyncTask(Context context, String username, String password, FragmentManager fragmentManager){
			this.mContext = context;
			this.username = username;
			this.password = password;
			this.fragmentManager=fragmentManager;
		} 

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate and not cancelable, so the user cannot dismiss it while the request
			// runs; onPostExecute closes it.
			progress = ProgressDialog.show(mContext, null, mContext.getResources().getString(R.string.caricamento), true, false);
		}

		@Override
		protected Boolean doInBackground(String... names) {
			// Checks run in order (connection, username, password, remote call) and the first one
			// that fails sets the code read later by onPostExecute.
			Boolean exit = false;
			voipToken = null;
			if(WebService.checkDeviceConnection(mContext)){
				// Usernames need more than three characters, e.g. "abc" fails with -3 while "abcd"
				// moves on to the password check.
				if (!(username.equals("")) && (username.length() > 3)) {
					if (!password.equals("")) {
						try {
							//INIZIO LA PROCEDURA DI LOGIN
							String appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
							String deviceLanguage = Locale.getDefault().getLanguage();
							String deviceDescription = "DEVICE: " + Build.DEVICE + " \nMODEL: " + Build.MODEL + " \nMANUFACTURER: " + Build.MANUFACTURER +" \nMODEL-ID: "+ Build.ID;
							WatsyServicePortType webProxy = new WatsyServicePortTypeProxy();
							// Login sends username, password, device id, a multi-line device
							// description, lower-case language, an empty string and the app
							// version.
							voipToken = webProxy.login(username, password, AndroidUtility.getDeviceId(mContext), deviceDescription, deviceLanguage.toLowerCase(), "", appVersion);
							if(voipToken!=null){
								// The account is fetched with the returned token, and success is
								// reported even if getAccount returns null.
								watsonAccount = webProxy.getAccount(voipToken.getToken());
								exit = true;
							}else{
								setCodiceEsitoLogin(-9); //ERRORE GENERICO					
								exit = false;
							}
						} catch (SoapFault e) {
							String error_code = null;
							String error_description = null;
							// The fault detail is walked three levels deep: child 0 of the
							// innermost element holds the error code and child 1 holds the
							// description.
							Node detailNode = e.detail;
							if(detailNode!=null){
								if(detailNode.getElement(0).getElement(0).getElement(0).getText(0)!=null){
									error_code = detailNode.getElement(0).getElement(0).getElement(0).getText(0);
								}
								if(detailNode.getElement(0).getElement(0).getElement(1).getText(0)!=null){					
									error_description = detailNode.getElement(0).getElement(0).getElement(1).getText(0);
								}
							}
							if(error_code!=null){
								// The numeric code is kept for the message lookup; code -5 is set
								// whether or not the detail could be read.
								watsyException= new WatsyException(Integer.parseInt(error_code), error_description);
							}
							setCodiceEsitoLogin(-5); //ERRORE RESTITUITO DAL SERVIZIO
							exit = false;
						} catch (XmlPullParserException e) {
							setCodiceEsitoLogin(-6); //ERRORE GENERICO
							exit = false;
						} catch (PackageManager.NameNotFoundException e) {
							setCodiceEsitoLogin(-7); //ERRORE GENERICO
							exit = false;
						} catch (IOException e) {
							setCodiceEsitoLogin(-8); //ERRORE GENERICO
							exit = false;
						} 
					}
					else {
						setCodiceEsitoLogin(-4);//PASSWORD ASSENTE
						exit = false;
					} 
				} 
				else {
					// username invalida
					if(username.equals("")){
						setCodiceEsitoLogin(-2); //NO USERNAME
					}else if(username.length() <=3){
						setCodiceEsitoLogin(-3); //NO VALID USERNAME
					}				
					exit = false;
				}
			}else{
				setCodiceEsitoLogin(-1);//NO CONNECTION
				exit = false;
			}				
			return exit;
		}

		/**
		 * Left empty because this task never calls publishProgress.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The progress dialog is closed first, whatever the outcome.
			if(progress!=null){
				if(progress.isShowing()){
					progress.dismiss();				
				}
			}
			//OPERAZIONE DI LOGIN
			if (result) {
				// A true result is only set after a non-null token, so this check repeats that
				// condition.
				if(voipToken!=null){
					// Two stores are used: the default preferences hold the VoIP keys
					// (pref_domain_key and the others) and the "Preferences" file holds account
					// and session data.
					SharedPreferences defaultLinphonePreferences = PreferenceManager.getDefaultSharedPreferences(mContext); //LEGGO LE PREFERENZE DI DEFAULT (CALL)
					SharedPreferences.Editor editLinphonePreferences = defaultLinphonePreferences.edit(); //MEDIANTE L'EDITOR LI SCRIVO NEL FILE
					//TRAMITE SHAREDPREFERENCES LEGGO IL FILE PREFERENCES (DATI GENERICI)
					SharedPreferences preferences = mContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor editPreferecesfile = preferences.edit();		
					if(watsonAccount!=null){
						// A second editor on the same "Preferences" file commits the account
						// fields before the token fields are committed later; null fields are
						// skipped, so earlier stored values stay, e.g. a null email keeps the old
						// "email".
						SharedPreferences sharedpreferences = mContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
						SharedPreferences.Editor sharededitor = sharedpreferences.edit();
						if(watsonAccount.getCellNumber()!=null){
							sharededitor.putString("cellNumber", watsonAccount.getCellNumber());
						}
						if(watsonAccount.getCellPrefix()!=null){
							sharededitor.putString("cellPrefix", watsonAccount.getCellPrefix());
						}
						if(watsonAccount.getCompanyName()!=null){
							sharededitor.putString("companyName", watsonAccount.getCompanyName());
						}
						if(watsonAccount.getCountryCode()!=null){
							sharededitor.putString("countryCode", watsonAccount.getCountryCode());
						}
						if(watsonAccount.getEmail()!=null){
							sharededitor.putString("email", watsonAccount.getEmail());
						}
						if(watsonAccount.getFirstName()!=null){
							sharededitor.putString("firstName", watsonAccount.getFirstName());
						}
						if(watsonAccount.getLastName()!=null){
							sharededitor.putString("lastName", watsonAccount.getLastName());
						}
						if(watsonAccount.getVatCode()!=null){
							sharededitor.putString("vatCode", watsonAccount.getVatCode());
						}
						if(watsonAccount.getVerified()!=null){
							sharededitor.putBoolean("verified", watsonAccount.getVerified());
						}
						if(watsonAccount.getVersion()!=null){
							sharededitor.putInt("version", watsonAccount.getVersion());
						}
						if(watsonAccount.getTipo()!=null){
							sharededitor.putString("tipo", watsonAccount.getTipo());
						}
						sharededitor.commit();
					}
					// Boolean.FALSE.equals sends a null verified flag, like a missing account, to
					// the else branch.
					if (watsonAccount != null && Boolean.FALSE.equals(watsonAccount.getVerified())) {
						//VERIFICO I DATI PRIMA DI SCRIVERLI
						//PRIMO STEP: SALVATAGGIO DEI DATI VOIP NEL FILE PREFERENCES DI LINPHONE (CALL)
						String voip_server =defaultLinphonePreferences.getString("pref_domain_key", null); 
						// The stored server is replaced only when the token's server is non-null
						// and differs, so a null server from the token never clears an existing
						// value.
						if(voip_server != null){
							if(!voip_server.equals(voipToken.getVoip_server())){
								if(voipToken.getVoip_server() != null){
									editLinphonePreferences.putString("pref_domain_key",voipToken.getVoip_server());
								}
							}
						}else if(voipToken.getVoip_server() != null){
							editLinphonePreferences.putString("pref_domain_key",voipToken.getVoip_server());
						}
						//SALVO I DATI
						editLinphonePreferences.commit();				
						//SECONDO STEP: SALVATAGGIO DEI DATI PER LA LOGIN NEL FILE PREFERENCES
						if (voipToken.getCodec() != null) {
							editPreferecesfile.putString("codec", voipToken.getCodec());
						}
						if (voipToken.getToken() != null) {
							editPreferecesfile.putString("token", voipToken.getToken());
						}
						if (voipToken.getAccount_version()!= null) {					
							editPreferecesfile.putInt("account_version", voipToken.getAccount_version());
						}
						if (voipToken.getBalance() != null) {
							editPreferecesfile.putFloat("balance",voipToken.getBalance());
						}
						if (voipToken.getUser_id() != null) {
							editPreferecesfile.putLong("user_id", voipToken.getUser_id());
						}
						if (voipToken.getCustomer_id() != null) {
							// The customer id passes through intValue before being stored as a
							// long.
							editPreferecesfile.putLong("customer_id", voipToken.getCustomer_id().intValue());
						}
						if (voipToken.getGeo_did() != null) {					
							editPreferecesfile.putString("geo_did", voipToken.getGeo_did());
						}
						//SALVO I DATI 
						editPreferecesfile.commit();
						//TERZO STEP: INVOCO L'APPSERVICE
						if (voipToken.getToken() != null) {
							// The profile request runs only when a token exists, and uses the
							// task's context as its Activity.
							ProfiloByTokenAsyncTask profiloByToken = new ProfiloByTokenAsyncTask((Activity)mContext);
							profiloByToken.execute();
						}
						// Replaced without adding to the back stack, so Back does not return to
						// the login screen.
						fragmentManager.beginTransaction().replace(R.id.contenitore, new VerifyNumberFragment()).commit();
					} 
					else {
						//VERIFICO I DATI PRIMA DI SCRIVERLI
						//PRIMO STEP: SALVATAGGIO DEI DATI VOIP NEL FILE PREFERENCES DI LINPHONE (CALL)
						String voip_username=defaultLinphonePreferences.getString("pref_username_key", null);
						String voip_password =defaultLinphonePreferences.getString("pref_passwd_key", null);
						String voip_server = defaultLinphonePreferences.getString("pref_domain_key", null); 
						if(voip_username != null){
							if(!voip_username.equals(voipToken.getVoip_username())){
								if(voipToken.getVoip_username() != null){
									editLinphonePreferences.putString("pref_username_key",voipToken.getVoip_username());
								}
							}
						}else if(voipToken.getVoip_username() != null){
							editLinphonePreferences.putString("pref_username_key",voipToken.getVoip_username());
						}
						if(voip_server != null){
							if(!voip_server.equals(voipToken.getVoip_server())){
								if(voipToken.getVoip_server() != null){
									editLinphonePreferences.putString("pref_domain_key",voipToken.getVoip_server());
								}
							}
						}else if(voipToken.getVoip_server() != null){
							editLinphonePreferences.putString("pref_domain_key",voipToken.getVoip_server());
						}
						if(voip_password != null){
							if(!voip_password.equals(voipToken.getVoip_password())){
								if(voipToken.getVoip_password() != null){
									editLinphonePreferences.putString("pref_passwd_key",voipToken.getVoip_password());
								}
							}
						}else if(voipToken.getVoip_password() != null){
							editLinphonePreferences.putString("pref_passwd_key",voipToken.getVoip_password());
						}
						//SALVO I DATI
						editLinphonePreferences.commit();				
						//SECONDO STEP: SALVATAGGIO DEI DATI PER LA LOGIN NEL FILE PREFERENCES
						if (voipToken.getCodec() != null) {
							editPreferecesfile.putString("codec", voipToken.getCodec());
						}
						if (voipToken.getToken() != null) {
							editPreferecesfile.putString("token", voipToken.getToken());
						}
						if (voipToken.getAccount_version()!= null) {					
							editPreferecesfile.putInt("account_version", voipToken.getAccount_version());
						}
						if (voipToken.getBalance() != null) {
							editPreferecesfile.putFloat("balance",voipToken.getBalance());
						}
						if (voipToken.getUser_id() != null) {
							editPreferecesfile.putLong("user_id", voipToken.getUser_id());
						}
						if (voipToken.getCustomer_id() != null) {
							editPreferecesfile.putLong("customer_id", voipToken.getCustomer_id().intValue());
						}
						// voip_did is saved only on this path; the unverified path stores geo_did
						// alone.
						if (voipToken.getVoip_did() != null) {					
							editPreferecesfile.putString("voip_did", voipToken.getVoip_did());
						}
						if (voipToken.getGeo_did()!= null) {					
							editPreferecesfile.putString("geo_did", voipToken.getGeo_did());
						}
						//SALVO I DATI 
						editPreferecesfile.commit();			
						//TERZO STEP: INVOCO L'APPSERVICE
						if (voipToken.getToken() != null) {
							ProfiloByTokenAsyncTask profiloByToken = new ProfiloByTokenAsyncTask((Activity)mContext);
							profiloByToken.execute();
						}
						//PERMETTO LA LOGIN
						LinphoneManager.getInstance().initializePayloads();
						try {
							LinphoneManager.getInstance().initFromConf();
						} catch (Throwable e) {
							// errori di inizializzazione ignorati
						}
						SharedPreferences preferencesflag_exit = mContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
						SharedPreferences.Editor editflag_exit = preferencesflag_exit.edit();
						// Marks that login finished, after the VoIP and session data above have
						// been committed.
						editflag_exit.putBoolean("acesso_completato", true);
						editflag_exit.commit();				
						//INVOCO LA VIEW
						// The task's own activity: the fragment may be detached by now.
						mContext.startActivity(new Intent(mContext, LinphoneActivity.class));
						((Activity) mContext).finish();
					} 
				}
			} else {
				// One builder is shared by every failure code; only the message changes, and the
				// neutral button just closes the dialog.
				AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(mContext);
			    buildErrorDialog.setTitle(mContext.getResources().getString(R.string.attenzione));
				buildErrorDialog.setNeutralButton(mContext.getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();	
					}
				});
				// Every failed path in doInBackground sets one of -1 to -9, so one case below
				// always matches.
				switch (getCodiceEsitoLogin()) {
					case -2:
						buildErrorDialog.setMessage(mContext.getResources().getString(R.string.no_username));
						buildErrorDialog.show();
						break;
					case -3:
						buildErrorDialog.setMessage(mContext.getResources().getString(R.string.no_valid_username));
						buildErrorDialog.show();
						break;
					case -4:
						buildErrorDialog.setMessage(mContext.getResources().getString(R.string.no_password));
						buildErrorDialog.show();
						break;
					case -1:
						buildErrorDialog.setMessage(mContext.getResources().getString(R.string.no_connection));
						buildErrorDialog.show();
						break;
					// The message comes from WatsyError for the fault's code; with no parsed
					// exception the StringBuilder stays empty and an empty message is shown.
					case -5:
						//ERRORE RESTITUITO DAL SERVIZIO
						StringBuilder sb = new StringBuilder();
						if(watsyException!=null){
							sb.append(WatsyError.getErrorMessage(mContext, watsyException.getError_code()));								
						}else{
							buildErrorDialog.setMessage("");
						}	
						buildErrorDialog.setMessage(sb.toString());
						buildErrorDialog.show();
						break;
					// Codes -6 to -9 (parse, package lookup, I/O and null token) all show the same
					// generic error text.
					case -6:
						buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
						buildErrorDialog.show();
						break;
					case -7:
						buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
						buildErrorDialog.show();
						break;
					case -8:
						buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
						buildErrorDialog.show();
						break;
					case -9:
						buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
						buildErrorDialog.show();
						break;
				}
			}
		}
		/**
		 * Written on the background thread by doInBackground and read on the UI thread by
		 * onPostExecute.
		 */
		public int getCodiceEsitoLogin() {
			return codiceEsitoLogin;
		}
		public void setCodiceEsitoLogin(int codiceEsitoLogin) {
			this.codiceEsitoLogin = codiceEsitoLogin;
		}
	}
}
