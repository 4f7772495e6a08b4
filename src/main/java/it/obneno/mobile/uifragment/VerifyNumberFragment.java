/*
 * Shows the screen where the user types the code received by SMS, and lets them resend the SMS or
 * change the number being verified. onCreateView sends the first SMS unless the "inviato" flag is
 * set, shows the stored "numerodaverif" number and wires three buttons. Resend starts
 * SendSMSAsyncTask. Verify starts the inner SendVerificationCodeAsyncTask. Change-number opens a
 * dialog whose background task calls updateCellulare and, on success, resends the SMS and stores
 * the new number. A successful verification copies the returned VoIP credentials and account data
 * into shared preferences, reinitializes LinphoneManager, starts LinphoneActivity and finishes the
 * host activity.
 */
package it.obneno.mobile.uifragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import it.obneno.mobile.asynctask.SendSMSAsyncTask;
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

import org.apache.http.conn.ConnectTimeoutException;
import org.ksoap2.SoapFault;
import org.kxml2.kdom.Node;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.xmlpull.v1.XmlPullParserException;

/*
 * Fragment that verifies the phone number with the code received by SMS and lets the user change the number
*/
public class VerifyNumberFragment extends Fragment {

    /**
     * Tag is not used; the inner task declares its own.
     */
    private static final String tag = VerifyNumberFragment.class.getSimpleName();
    private Button buttonSendVerifySMS;

    private FragmentManager fragmentManager;


    private EditText editTextVerifyCode;
    private Button buttonVerifyCodeNumber;

    private Button changenumber;

    private TextView text;

    /**
     * Set by the change-number task's doInBackground and read in its onPostExecute, so the account
     * the server returns reaches the UI thread only through this field.
     */
    private WatsonAccount account;

    /**
     * Rebuilt on each change-number click and assigned before show(), so the OK handler, which can
     * only run after the dialog is shown, always sees the current dialog.
     */
    AlertDialog changeNumberDialog = null;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public VerifyNumberFragment(){}

    /**
     * A fragment recreated by the framework goes through the empty constructor instead, which
     * leaves fragmentManager null.
     */
    public VerifyNumberFragment(FragmentManager _fragmentManager){

        this.fragmentManager = _fragmentManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View myFragmentView = inflater.inflate(R.layout.fragment_verify_number, container, false);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The flag is read from a different preferences file than the one used below; a missing
        // key defaults to false, so the first creation of the view sends the SMS automatically.
        if(!getActivity().getSharedPreferences("Watsy", Context.MODE_PRIVATE).getBoolean("inviato", false))new SendSMSAsyncTask(getActivity()).execute("");

        editTextVerifyCode = (EditText) myFragmentView.findViewById(R.id.editTextVerifyCode);

        text = (TextView) myFragmentView.findViewById(R.id.textViewVerifyMessage);

        // "Preferences" is the file shared with the tasks below: it holds numerodaverif, token,
        // countryCode and the data saved after verification.
        SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                Context.MODE_PRIVATE);

        // The verifynumber string needs a format placeholder for the number; with no stored number
        // the text shows "--".
        text.setText(String.format(getResources().getString(R.string.verifynumber), preferences.getString("numerodaverif","--")));

        buttonSendVerifySMS = (Button) myFragmentView.findViewById(R.id.buttonSendVerifySMS);
        buttonSendVerifySMS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offline, no task is started and only the error dialog appears; online, every
                // click starts a new SendSMSAsyncTask, even if one is still running.
                if (WebService.checkDeviceConnection(getActivity())){
                    //ritentiamo
                    new SendSMSAsyncTask(getActivity()).execute("");
                }
                else{
                    AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(getActivity());
                    buildErrorDialog.setTitle(getActivity().getResources().getString(R.string.attenzione));
                    buildErrorDialog.setMessage(getActivity().getResources().getString(R.string.no_connection));
                    buildErrorDialog.setNegativeButton(
                            getActivity().getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    dialog.dismiss();

                                }
                            });
                    buildErrorDialog.show();
                }
            }

        });
        buttonVerifyCodeNumber = (Button) myFragmentView.findViewById(R.id.buttonVerifyCodeNumber);
        // The typed code is read at click time and passed unchanged to the task, so an empty field
        // is sent to the server as an empty code.
        buttonVerifyCodeNumber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Connectivity is checked here for the dialog and again inside doInBackground,
                // because it can change before the task runs.
                if (WebService.checkDeviceConnection(getActivity())){
                    //ritentiamo
                    new SendVerificationCodeAsyncTask(getActivity(), editTextVerifyCode.getText().toString()).execute("");
                }
                else{
                    AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(getActivity());
                    buildErrorDialog.setTitle(getActivity().getResources().getString(R.string.attenzione));
                    buildErrorDialog.setMessage(getActivity().getResources().getString(R.string.no_connection));
                    buildErrorDialog.setNegativeButton(
                            getActivity().getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    dialog.dismiss();

                                }
                            });
                    buildErrorDialog.show();
                }
            }
        });

        changenumber = (Button) myFragmentView.findViewById(R.id.buttonchangenumber);
        changenumber.setOnClickListener(new View.OnClickListener() {

            // Reassigned on each click to the EditText of the newly inflated dialog view; the OK
            // handler and the background task read it later through this field.
            private EditText edit;
            @Override
            public void onClick(View v) {
                Log.d("editnum", "edit");
                AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
                build.setTitle(getActivity().getResources().getString(R.string.attenzione));
                // The dialog cannot be closed with Back or by touching outside it, so it closes
                // only through its buttons.
                build.setCancelable(false);
                View view = getActivity().getLayoutInflater().inflate(R.layout.changenumber, null);
                build.setView(view);
                edit = (EditText) view.findViewById(R.id.editText1);
                build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The length check is on the raw text, so signs and spaces count:
                        // "+393331234567" (13 characters) passes, "12345" (5) does not.
                        if(edit.getText().length() >= 6 && edit.getText().length() <=13) {
                            changeNumberDialog.dismiss();
                            // Unlike the verify button, this path does not check connectivity; a
                            // network failure surfaces as one of the caught exceptions below.
                            new AsyncTask<Void,Integer,Void>() {

                                @Override
                                protected void onProgressUpdate(Integer... values) {
                                    super.onProgressUpdate(values);
                                    // 108 is the only server error code with its own message.
                                    // Timeouts, IO, XML, parse and service failures and a missing
                                    // token publish 1 and get the generic message.
                                    switch (values[0]) {
                                        case 108:
                                            Toast.makeText(getActivity(), R.string.error_108, Toast.LENGTH_LONG).show();
                                            break;
                                        default:
                                            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    // Runs only when doInBackground did not call cancel(). Every
                                    // caught failure and a missing token cancel, so those cases
                                    // skip the resend and the stored-number update.
                                    new SendSMSAsyncTask(getActivity()).execute("");
                                    // Stores the number the server returned rather than the typed
                                    // text, so both the label and a later onCreateView show the
                                    // server's form of the number.
                                    getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("numerodaverif", account.getCellNumber()).commit();
                                    text.setText(String.format(getResources().getString(R.string.verifynumber), account.getCellNumber()));
                                }

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    // Without a stored token, no request is made and the task is
                                    // cancelled.
                                    SharedPreferences preferences = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                                    // The session token saved after a previous step; the server
                                    // call below needs it.
                                    String token = preferences.getString("token", null);
                                    if (token != null) {
                                        WatsyServicePortTypeProxy ws = new WatsyServicePortTypeProxy();
                                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                                        try {
                                            // The stored country code is the default region for
                                            // numbers typed without a leading "+"; with a null
                                            // region only numbers starting with "+" parse, and any
                                            // other input throws NumberParseException.
                                            String countryCode = preferences.getString("countryCode", null);
                                            Phonenumber.PhoneNumber NumberProto = phoneUtil.parse(edit.getText().toString(), countryCode);
                                            phoneUtil.format(NumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                                            Phonenumber.PhoneNumber pNumber = phoneUtil.parse(edit.getText().toString(), countryCode);
                                            // getNationalNumber is a long without the country
                                            // code, so "+39 333 1234567" is sent as "3331234567".
                                            String nazionalNumber = String.valueOf(pNumber.getNationalNumber());
                                            // A blocking SOAP call, which is why it runs in
                                            // doInBackground and not on the UI thread.
                                            account = ws.updateCellulare(token, nazionalNumber);

                                        } catch (ConnectTimeoutException e) {
                                            // cancel(true) makes AsyncTask call onCancelled
                                            // instead of onPostExecute, so a failure never resends
                                            // the SMS or overwrites the stored number.
                                            publishProgress(1);
                                            cancel(true);
                                            e.printStackTrace();
                                        } catch (SocketTimeoutException e) {
                                            publishProgress(1);
                                            publishProgress(1);
                                            cancel(true);
                                            e.printStackTrace();
                                        } catch (WatsyException e) {
                                            publishProgress(1);
                                            cancel(true);
                                            e.printStackTrace();
                                        } catch (SoapFault e) {
                                            String error_code = null;
                                            String error_description = null;
                                            Node detail = e.detail;
                                            // The fault detail is expected to carry the error code
                                            // as the text of element 0, three levels down from the
                                            // detail node.
                                            if (detail != null) {
                                                if (detail.getElement(0).getElement(0).getElement(0).getText(0) != null)
                                                    error_code = detail.getElement(0).getElement(0).getElement(0).getText(0);
                                                if (detail.getElement(0).getElement(0).getElement(0).getText(0) != null)
                                                    error_description = detail.getElement(0).getElement(0).getElement(1).getText(0);
                                            }
                                            // The parsed fault code becomes the progress value, so
                                            // a server 108 reaches the specific message above; a
                                            // fault without a code gets the generic one.
                                            publishProgress(error_code != null ? Integer.parseInt(error_code) : 1);
                                            cancel(true);
                                        } catch (IOException e) {
                                            publishProgress(1);
                                            cancel(true);
                                            e.printStackTrace();
                                        } catch (XmlPullParserException e) {
                                            publishProgress(1);
                                            cancel(true);
                                            e.printStackTrace();
                                        } catch (NumberParseException e) {
                                            publishProgress(1);
                                            cancel(true);
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // No token means the user has no session, so the generic
                                        // error is shown and nothing is sent.
                                        publishProgress(1);
                                        cancel(true);
                                    }
                                    // The return value carries nothing; success is signalled only
                                    // by the task not being cancelled and by the account field.
                                    return null;
                                }

                                @Override
                                protected void onCancelled() {
                                    // onCancelled adds nothing of its own; the error toast has
                                    // already been shown through onProgressUpdate.
                                    super.onCancelled();
                                }
                            }.execute();

                        } else {
                            // Out-of-range input marks the field with an error message; no request
                            // is sent.
                            edit.setError(getString(R.string.errornumber));
                        }
                    }
                });
                // The empty handler is enough: AlertDialog closes itself after a button is
                // clicked.
                build.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // setMessage and setView are both used, so the prompt appears above the inflated
                // layout with the number field.
                build.setMessage(getActivity().getResources().getString(R.string.pleasedigityourcorrectnumber));
                changeNumberDialog = build.create();
                changeNumberDialog.show();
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
     * Sends the typed code with the stored token to the verify call. On failure it records one of
     * the codes -1 to -5 (no connection, no token, XML error, IO error, SOAP fault) and shows an
     * error dialog chosen from that code. On success it saves the returned VoipToken and opens
     * LinphoneActivity. The Boolean progress type is never published.
     */
    public class SendVerificationCodeAsyncTask extends AsyncTask<String, Boolean, Boolean> {

        /**
         *
         * This AsyncTask do a webservice call to send verification code
         * And set the voip token value in shared Preferences
         *
         */

        private static final String tag = "SendVerificationCodeAsyncTask";
        /**
         * The activity passed at creation; dialogs, preferences and startActivity all go through
         * it, so it must stay alive until onPostExecute.
         */
        private Context mContext;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes writes from
         * doInBackground visible to onPostExecute.
         */
        private VoipToken voipToken;
        /**
         * Set only when a SoapFault carries a parsable code; case -5 uses it to pick a
         * server-specific message.
         */
        private WatsyException watsyException;
        /**
         * Stays 0 on success; every path that returns false sets it to one of -1 to -5 before
         * returning, so the switch in onPostExecute always finds a case.
         */
        private int codiceErroreSendVerificationCode;
        private String code;

        public SendVerificationCodeAsyncTask(Context mContext, String code){
            this.mContext = mContext;
            this.code = code;
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            // Only a verify call that returns without throwing sets this to true.
            Boolean result = false;


            // Cleared before the call so that a failed run never leaves a token from an earlier
            // value in place.
            voipToken = null;
            if (WebService.checkDeviceConnection(mContext)){

                SharedPreferences preferences = mContext
                        .getSharedPreferences("Preferences", mContext.MODE_PRIVATE);

                String token = preferences.getString("token",null);

                if (token!=null){

                    WatsyServicePortType webService = new WatsyServicePortTypeProxy();

                    //effettuo la chiamata al webservice.

                    try {
                        // result is true even if verify returns null; onPostExecute then neither
                        // shows an error nor navigates.
                        voipToken = webService.verify(token, code);
                        result = true;
                    } catch (SoapFault e) {
                        String error_code = null;
                        String error_description = null;
                        Node detail = e.detail;
                        if (detail != null) {
                            // Same detail layout as in the change-number task: the error code is
                            // read from element 0, three levels down.
                            if(detail.getElement(0).getElement(0).getElement(0).getText(0)!=null)
                                error_code = detail.getElement(0).getElement(0).getElement(0).getText(0);
                            if(detail.getElement(0).getElement(0).getElement(0).getText(0)!=null)
                                error_description = detail.getElement(0).getElement(0).getElement(1).getText(0);
                        }
                        //creazione di un WatsyException
                        if (error_code != null)
                            watsyException = new WatsyException(Integer.parseInt(error_code), error_description);
                        // -5 is recorded whether or not a code was found; without a code
                        // watsyException stays null.
                        setCodiceErroreSendVerificationCode(-5);
                        result = false;
                    }catch (IOException e) {
                        setCodiceErroreSendVerificationCode(-4);
                        result = false;
                    } catch (XmlPullParserException e) {
                        setCodiceErroreSendVerificationCode(-3);
                        result = false;
                    }
                }
                else{
                    setCodiceErroreSendVerificationCode(-2);
                    result = false;
                }
            }
            else{
                // Checked first, so an offline device never reads the token or builds the proxy.
                setCodiceErroreSendVerificationCode(-1);
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (!result){
                //abbiamo avuto un errore
                //attivare un alert dialog per errore

                //Error Dialog
                AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(mContext);
                buildErrorDialog.setTitle(mContext.getResources().getString(R.string.attenzione));
                buildErrorDialog.setNeutralButton(mContext.getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                // -1 gets the no-connection message, -2, -3 and -4 share the generic message, and
                // -5 uses the server code; for example, a fault with code 108 shows
                // WatsyError.getErrorMessage(mContext, 108).
                switch (getCodiceErroreSendVerificationCode()){
                    case -1:
                        buildErrorDialog.setMessage(mContext.getResources().getString(R.string.no_connection));
                        buildErrorDialog.show();
                        break;
                    case -2:
                        //token mancante nelle sharedPreferences
                        buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
                        buildErrorDialog.show();
                        break;
                    case -3:
                        //errore parsing xml run time
                        buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
                        buildErrorDialog.show();
                        break;
                    case -4:
                        //IOException
                        buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
                        buildErrorDialog.show();
                        break;
                    case -5:
                        //SoapFault
                        StringBuilder sb = new StringBuilder();
                        if(watsyException!=null){
                            sb.append(WatsyError.getErrorMessage(mContext, watsyException.getError_code()));
                        }else{
                            buildErrorDialog.setMessage("");
                        }
                        // Without a parsed code the builder is empty, so the dialog shows only the
                        // title and the close button.
                        buildErrorDialog.setMessage(sb.toString());
                        buildErrorDialog.show();
                        break;
                }
            }
            else{
                //abbiamo avuto una risposta affermativa (SUCCESSO)
                //bisogna salvare i dati in ottenuto in sharedPreferences

                SharedPreferences defaultLinphonePreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                // The default preferences hold the VoIP username, password and domain keys, kept
                // apart from the app's own "Preferences" file.
                SharedPreferences.Editor editLinphonePreferences = defaultLinphonePreferences.edit();

                SharedPreferences preferences = mContext.getSharedPreferences("Preferences", mContext.MODE_PRIVATE);
                SharedPreferences.Editor editPreferecesfile = preferences.edit();

                // A successful call that returned no token falls through here: no data is saved
                // and the screen stays open.
                if (voipToken!=null){

                    String username = defaultLinphonePreferences.getString("pref_username_key", null);
                    String password = defaultLinphonePreferences.getString("pref_passwd_key", null);
                    String domain =  defaultLinphonePreferences.getString("pref_domain_key", null);

                    // Each credential is written only when the server sent a non-null value that
                    // differs from the stored one: stored "alice" with server "alice" writes
                    // nothing, stored null with server "bob" writes "bob", and a null from the
                    // server keeps the stored value. The same rule applies to domain and password
                    // below.
                    if(username != null){
                        if(!username.equals(voipToken.getVoip_username())&& voipToken.getVoip_username()!=null){
                            editLinphonePreferences.putString("pref_username_key", voipToken.getVoip_username());
                        }

                    }else if(voipToken.getVoip_username()!=null){
                        editLinphonePreferences.putString("pref_username_key", voipToken.getVoip_username());
                    }

                    if(domain != null){
                        if(!domain.equals(voipToken.getVoip_server())&& voipToken.getVoip_server()!=null){
                            editLinphonePreferences.putString("pref_domain_key", voipToken.getVoip_server());
                        }

                    }else if(voipToken.getVoip_server()!=null){
                        editLinphonePreferences.putString("pref_domain_key", voipToken.getVoip_server());
                    }

                    if(password != null){
                        if(!password.equals(voipToken.getVoip_password())&& voipToken.getVoip_password()!=null){
                            editLinphonePreferences.putString("pref_passwd_key", voipToken.getVoip_password());
                        }

                    }else if(voipToken.getVoip_password()!=null){
                        editLinphonePreferences.putString("pref_passwd_key", voipToken.getVoip_password());
                    }

                    // The credentials are committed synchronously, so they are on disk before
                    // LinphoneManager is reinitialized below.
                    editLinphonePreferences.commit();

                    String codec = voipToken.getCodec();
                    if (codec!=null){
                        editPreferecesfile.putString("codec", codec);
                    }

                    // Replaces the session token that later web-service calls read from
                    // "Preferences".
                    String token = voipToken.getToken();
                    if (token!=null){
                        editPreferecesfile.putString("token", token);
                    }

                    Integer account_version = voipToken.getAccount_version();
                    if(account_version != null){
                        editPreferecesfile.putInt("account_version", account_version);
                    }

                    Float balance = voipToken.getBalance();

                    if(balance != null){
                        editPreferecesfile.putFloat("balance", balance);
                    }

                    Long user_id = voipToken.getUser_id();
                    if(user_id != null){
                        editPreferecesfile.putLong("user_id", user_id);
                    }

                    if(voipToken.getCustomer_id() != null){
                        editPreferecesfile.putLong("customer_id", voipToken.getCustomer_id().intValue());
                    }

                    String voip_did = voipToken.getVoip_did();
                    if(voip_did != null){
                        editPreferecesfile.putString("voip_did", voip_did);
                    }

                    String geo_did = voipToken.getGeo_did();
                    if(geo_did != null){
                        editPreferecesfile.putString("geo_did", geo_did);
                    }

                    // A single synchronous commit writes all the account fields collected above at
                    // once.
                    editPreferecesfile.commit();

                    // Payloads are initialized before initFromConf; any exception from
                    // initFromConf is swallowed, so the flag is still set and navigation still
                    // happens.
                    LinphoneManager.getInstance().initializePayloads();
                    try {
                        LinphoneManager.getInstance().initFromConf();
                    }
                    catch(Exception e) { }
                    //Carico l'activity Linphone, Fragment o primo accesso ho tutte le informazioni utente sono. usato come terminazione del load. messa in memoria all'interno della SharedPreferences di default
                    mContext.getSharedPreferences("Preferences", mContext.MODE_PRIVATE).edit().putBoolean("acesso_completato", true).commit();
                    // The completion flag is committed on the previous line before the activity
                    // starts, so the new activity already sees it.
                    mContext.startActivity(new Intent(mContext,LinphoneActivity.class));
                    try {
                        // Uses the outer fragment's getActivity(); if the fragment is detached,
                        // the resulting exception is caught and only printed, and the new activity
                        // has still been started.
                        getActivity().finish(); // chiudo activity verifica numero corrente!!
                    } catch (Exception  e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Read by onPostExecute to choose the error message.
         */
        public int getCodiceErroreSendVerificationCode() {
            return codiceErroreSendVerificationCode;
        }

        /**
         * Called only from doInBackground, once on each failing path.
         */
        public void setCodiceErroreSendVerificationCode(int codiceErroreSendVerificationCode) {
            this.codiceErroreSendVerificationCode = codiceErroreSendVerificationCode;
        }
    }
}
