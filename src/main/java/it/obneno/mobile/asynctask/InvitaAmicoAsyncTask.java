package it.obneno.mobile.asynctask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import it.obneno.mobile.utility.Log;
import it.obneno.mobile.utility.WatsyError;
import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortType;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.model.WatsyException;

import java.io.IOException;

import org.ksoap2.SoapFault;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Invites a single email address with the session token. It shows a non-cancelable progress dialog
 * during the call, then a success dialog or an error dialog chosen by the outcome code.
 */
public class InvitaAmicoAsyncTask extends AsyncTask<String, Integer, Boolean>
{
    private static final String TAG = "InvitaAmicoAsynkTask";

    private Context mContext;

    private ProgressDialog progressDialog;

    private String email;

    private String token;

    // Questa variabile contiene il codice esito della chiamata al server del webserice
    // Per la precisione,dato che posso ricevere 3 tipi di exception, c'è un esito per ognuna di
    // esse.
    // Setto questa variabile a -1 nel caso sono an avuto la WatsyException, passo quindi la stringa
    // di errore o alla variabile watsyException
    // Se ho un semplice IOException, questa variabile la setto a -2 -> mostro errore generico
    // Se ho la XmlPullParserException, questa variabile la setto a -3 -> mostro errore generico
    private int codiceEsitoInvito;
    /**
     * Non-null only after a SOAP fault whose detail gave a code string.
     */
    private WatsyException watsyException;

    public InvitaAmicoAsyncTask(Context mContext, String email, String token)
    {
        this.mContext = mContext;
        this.email = email;
        this.token = token;
    }

    /**
     * Runs on the UI thread before the background call. The dialog cannot be dismissed by the
     * user; only onPostExecute closes it.
     */
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // AVVIO IL PROGRESS DIALOG
        Log.debug(TAG, "AVVIO IL PROGRESS DIALOG");
        progressDialog = ProgressDialog.show(
                mContext,
                null,
                mContext.getResources().getString(R.string.caricamento),
                true,
                false);
    }

    /**
     * The email and token come from the constructor; the execute arguments are ignored.
     */
    @Override
    protected Boolean doInBackground(String... params)
    {
        // Risultato da restituire
        Boolean ret = null;

        WatsyServicePortType webservice = new WatsyServicePortTypeProxy();
        try
        {
            // Lancio il metodo una volta che ho fatto setup di tutti i parametri
            Log.debug(TAG, "L'email che passo al metodo e': " + email);
            ret = webservice.invite(token, email);
        }
        catch (SoapFault e)
        {
            Log.error(TAG, "SoapFault_EXCEPTION");

            String error_code = null;
            String error_description = null;
            // The fault detail is read by fixed position. Element 0, three levels deep, has the
            // code at child 0 and the description at child 1. A different fault layout breaks this
            // lookup.
            Node detail = e.detail;
            if (detail != null)
            {
                if (detail.getElement(0).getElement(0).getElement(0).getText(0) != null)
                {
                    error_code =
                            detail.getElement(0).getElement(0).getElement(0).getText(0);
                }
                if (detail.getElement(0).getElement(0).getElement(1).getText(0) != null)
                {
                    error_description =
                            detail.getElement(0).getElement(0).getElement(1).getText(0);
                }
            }
            Log.debug(TAG, "Il codice di errore e': " + error_code);

            if (error_code != null)
            {
                // parseInt requires the code text to be a plain integer.
                watsyException = new WatsyException(Integer.parseInt(error_code), error_description);
            }
            // Set whether or not a code was extracted; with no code, watsyException stays null and
            // the dialog message is empty.
            setCodiceEsitoInvito(-1);
            ret = false;
        }
        catch (IOException exio)
        {
            Log.error(TAG, "IOException_EXCEPTION");
            // IO and XML parse failures both lead to the generic error text.
            setCodiceEsitoInvito(-2);
            ret = false;
        }
        catch (XmlPullParserException e)
        {
            setCodiceEsitoInvito(-3);
            Log.error(TAG, "XmlPullParserException_EXCEPTION");
            ret = false;
        }

        // True or false as returned by invite, or false after a caught failure.
        return ret;
    }

    /**
     * Runs on the UI thread. The progress dialog is closed first so the result dialog is not shown
     * beneath it.
     */
    @Override
    protected void onPostExecute(Boolean result)
    {
        // chiudo il progress dialog
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        // The success dialog has a title and a close button but no message.
        if (result == true)
        {
            Log.debug(TAG, "Operazione avvenuta correttamente...CONTROLLARE MAIL");
            // mostro il messaggio di successo
            AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(mContext);
            buildErrorDialog.setTitle(mContext.getResources().getString(R.string.invitaok));
            // Creo l'alert dialog box tramite lla libreria gia importata
            buildErrorDialog.setNeutralButton(mContext.getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            buildErrorDialog.show();
        }
        else
        {
            Log.debug(TAG, "MOSTRO IL RELATIVO DIALOG DI ERRORE");
            // MOSTRO IL RELATIVO DIALOG DI ERRORE
            AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(mContext);
            buildErrorDialog.setTitle(mContext.getResources().getString(R.string.attenzione));

            // Creo l'alert dialog box tramite lla libreria gia importata
            buildErrorDialog.setNeutralButton(mContext.getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            // The initial 0, left when invite returns false without throwing, shows the generic
            // error like -2 and -3.
            switch (getCodiceEsitoInvito())
            {
                // Caso di WATSY EXCEPTION
                case -1:
                {
                    StringBuilder sb = new StringBuilder();
                    if (watsyException != null)
                    {
                        Log.debug(TAG, "WATS EXCEPTION CODE: " + watsyException.getError_code().toString());
                        Log.debug(TAG, "WATS EXCEPTION DESCRIPTION: " + watsyException.getError_description());
                        // The text shown is chosen from the numeric code only. The description is
                        // only logged.
                        sb.append(WatsyError.getErrorMessage(mContext, watsyException.getError_code()));
                    }
                    else
                    {
                        buildErrorDialog.setMessage("");
                    }
                    Log.debug(TAG, "GENERATED_ERROR_MESSAGE: " + sb.toString());
                    // This overrides the empty message set in the else branch; sb is empty in that
                    // case too.
                    buildErrorDialog.setMessage(sb.toString());

                    buildErrorDialog.show();
                    break;
                }
                // Caso di IO EXCEPTION e XmlPullParserException
                case 0:
                case -2:
                case -3:
                {
                    buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
                    buildErrorDialog.show();
                    break;
                }
            }
        }
    }

    /**
     * Outcome code: 0 until a failure stores -1, -2 or -3.
     */
    public int getCodiceEsitoInvito()
    {
        return codiceEsitoInvito;
    }

    public void setCodiceEsitoInvito(int codiceEsitoInvito)
    {
        this.codiceEsitoInvito = codiceEsitoInvito;
    }
}
