/*
 * Fetches the signed-in account from the web service and stores its fields in the app's
 * "Preferences" SharedPreferences. doInBackground reads the "token" key and calls getAccount,
 * keeping the result in the watsonAccount field. A missing token or any caught failure calls
 * cancel(true), so AsyncTask runs onCancelled, which shows the no_connection dialog, instead of
 * onPostExecute. On success, onPostExecute writes each non-null account field to the same
 * preferences and commits them.
 */
package it.obneno.mobile.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.TextView;

import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortType;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.model.WatsonAccount;
import it.melvalin.webservice.model.WatsyException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParserException;

public class ProfileAsyncTask extends AsyncTask<String, Integer, Boolean>
{
    private static final String TAG = "ProfileAsyncTask";

    /**
     * Kept as an Activity because it serves both as the SharedPreferences source and as the
     * context for the error dialog.
     */
    private Activity mContext;

    private ProgressDialog progress;

    private String token;

    private int codiceEsitoProfileLoading;

    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread.
     * It stays null when no token is stored or the call throws.
     */
    private WatsonAccount watsonAccount;
    private WatsyException watsyException;

    private TextView textViewGeoDid;
    private TextView textViewUsername;
    private TextView textViewNumeroWatsy;

    public ProfileAsyncTask(Activity mContext)
    {
        this.mContext = mContext;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        //Recupero il token dalle preferenze
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // The default null marks "not logged in" and takes the cancel branch below without any
        // network call.
        token = sharedPreferences.getString("token", null);
        if (token != null)
        {
            WatsyServicePortType webservice = new WatsyServicePortTypeProxy();
            try
            {
                // If this returns normally, the task is not cancelled, so onPostExecute runs and
                // persists the result.
                watsonAccount = webservice.getAccount(token);
            }
            catch (ConnectTimeoutException e)
            {
                // The two timeout exceptions are IOException subclasses, so they must be caught
                // before the IOException clause. Every branch cancels, so each failure produces
                // the same no_connection dialog.
                cancel(true);
            }
            catch (SocketTimeoutException e)
            {
                cancel(true);
            }
            catch (WatsyException e)
            {
                cancel(true);
            }
            catch (IOException io)
            {
                cancel(true);
            }
            catch (XmlPullParserException e)
            {
                cancel(true);
            }
        }
        else
        {
            cancel(true);
        }
        // The return value is ignored. onPostExecute takes its data from the watsonAccount field
        // instead.
        return null;
    }

    @Override
    protected void onCancelled()
    {

        AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(mContext);
        buildErrorDialog.setTitle(mContext.getResources().getString(R.string.attenzione));
        buildErrorDialog.setMessage(mContext.getResources().getString(R.string.no_connection));
        // Creo l'alert dialog box tramite lla libreria gia importata
        buildErrorDialog.setNegativeButton(mContext.getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        // Any exception from show, for example when the Activity's window is no longer valid, is
        // printed rather than propagated.
        try
        {
            buildErrorDialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        try
        {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();

            // Only non-null fields are written, so a stored value whose field is now null keeps
            // its previous content.
            if (watsonAccount != null)
            {
                if (watsonAccount.getCellNumber() != null)
                    preferencesEditor.putString("cellNumber", watsonAccount.getCellNumber());
                if (watsonAccount.getCellPrefix() != null)
                    try
                    {
                        preferencesEditor.putString("cellPrefix", watsonAccount.getCellPrefix());
                    }
                    catch (NullPointerException e)
                    {
                    }
                if (watsonAccount.getCompanyName() != null)
                    preferencesEditor.putString("companyName", watsonAccount.getCompanyName());
                if (watsonAccount.getCountryCode() != null)
                    preferencesEditor.putString("countryCode", watsonAccount.getCountryCode());
                if (watsonAccount.getEmail() != null)
                    preferencesEditor.putString("email", watsonAccount.getEmail());
                if (watsonAccount.getFirstName() != null)
                    preferencesEditor.putString("firstName", watsonAccount.getFirstName());
                if (watsonAccount.getLastName() != null)
                    preferencesEditor.putString("lastName", watsonAccount.getLastName());
                if (watsonAccount.getVatCode() != null)
                    preferencesEditor.putString("vatCode", watsonAccount.getVatCode());
                // getVerified and getVersion return boxed values. The null checks prevent an
                // unboxing NullPointerException in putBoolean and putInt.
                if (watsonAccount.getVerified() != null)
                    preferencesEditor.putBoolean("verified", watsonAccount.getVerified());
                if (watsonAccount.getVersion() != null)
                    preferencesEditor.putInt("version", watsonAccount.getVersion());
                if (watsonAccount.getTipo() != null)
                    preferencesEditor.putString("tipo", watsonAccount.getTipo());

                // commit writes synchronously on the UI thread. Its boolean result is not checked.
                preferencesEditor.commit();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
