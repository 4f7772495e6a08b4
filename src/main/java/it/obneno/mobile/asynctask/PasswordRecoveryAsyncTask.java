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
 * Asks the service to send a password reset mail for one address. A blocking progress dialog shows
 * during the call, then a confirmation dialog or an error dialog chosen by the outcome code.
 */
public class PasswordRecoveryAsyncTask extends AsyncTask<String, Integer, Boolean>
{
    private static final String TAG = "PasswordRecoveryAsynkTask";

    private Context mContext;

    private ProgressDialog progress;

    private String email;

    // Questa variabile contiene il codice esito della chiamata al server del webserice
    // Per la precisione,dato che posso ricevere 3 tipi di exception, c'è un esito per ognuna di
    // esse.
    // Setto questa variabile a -1 nel caso sono an avuto la WatsyException, passo quindi la stringa
    // di errore o alla variabile watsyException
    // Se ho un semplice IOException, questa variabile la setto a -2 -> mostro errore generico
    // Se ho la XmlPullParserException, questa variabile la setto a -3 -> mostro errore generico
    private int codiceEsitoPasswordRecoveryAsynkTask;
    /**
     * Only set when a SOAP fault detail yields a code. Null after IO or parse failures, and after
     * a fault without a code.
     */
    private WatsyException watsyException;

    public PasswordRecoveryAsyncTask(Context mContext, String email)
    {
        this.mContext = mContext;
        this.email = email;
    }

    /**
     * Runs on the UI thread. The dialog is indeterminate and not cancelable, so onPostExecute must
     * dismiss it.
     */
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // AVVIO IL PROGRESS DIALOG
        Log.debug(TAG, "AVVIO IL PROGRESS DIALOG");
        progress = ProgressDialog.show(
                mContext,
                null,
                mContext.getResources().getString(R.string.caricamento),
                true,
                false);
    }

    /**
     * Only the constructor email is used; the execute arguments are not read.
     */
    @Override
    protected Boolean doInBackground(String... params)
    {
        // Risultato da restituire
        Boolean ret = null;

        WatsyServicePortType webservice = new WatsyServicePortTypeProxy();
        // passwordRecovery returns nothing, so success means only that no exception was thrown.
        try
        {
            // Lancio il metodo una volta che ho fatto setup di tutti i parametri
            webservice.passwordRecovery(email);
            // Essendo void, non posso fare un controllo sul valore restituito, so gia che posso
            // eseguire solo ed esclusivamente due operazioni, o mi restituisce un'esito positivo,
            // cioe l'email in questione esiste ed ho mandato la mail per resettare la password, oppure
            // non avro nessun valore ma bensi un'ECCEZZIONE, sia ha xmlPullParser, sia ha Watsy
            ret = true;
        }
        catch (SoapFault e)
        {
            Log.error(TAG, "SoapFault_EXCEPTION");

            String error_code = null;
            String error_description = null;
            Node detail = e.detail;
            if (detail != null)
            {
                // These logs read the same fixed positions as the extraction below. The code is at
                // child 0 and the description at child 1 of the first element three levels down.
                Log.error(TAG, "WATSY EXCEPTION CODE -> " + detail.getElement(0).getElement(0).getElement(0).getText(0));
                Log.error(TAG, "WATSY EXCEPTION MESSAGE -> " + detail.getElement(0).getElement(0).getElement(1).getText(0));
                if (detail.getElement(0).getElement(0).getElement(0).getText(0) != null)
                {
                    error_code =
                            detail.getElement(0).getElement(0).getElement(0).getText(0);
                }
                if (detail.getElement(0).getElement(0).getElement(0).getText(0) != null)
                {
                    error_description =
                            detail.getElement(0).getElement(0).getElement(1).getText(0);
                }
            }
            if (error_code != null)
            {
                // The code string must parse as an int.
                watsyException = new WatsyException(Integer.parseInt(error_code), error_description);
            }
            // -1 is stored even when no code was extracted. In that case the dialog falls back to
            // an empty message.
            setCodiceEsitoPasswordRecoveryAsynkTask(-1);
            ret = false;
        }
        catch (IOException exio)
        {
            Log.error(TAG, "IOException_EXCEPTION");
            // -2 and -3 both lead to the generic error message; the distinct values only record
            // which exception occurred.
            setCodiceEsitoPasswordRecoveryAsynkTask(-2);
            ret = false;
        }
        catch (XmlPullParserException e)
        {
            setCodiceEsitoPasswordRecoveryAsynkTask(-3);
            Log.error(TAG, "XmlPullParserException_EXCEPTION");
            ret = false;
        }

        // Since the call is void, this is true whenever the try block completes, and false after
        // any caught failure.
        return ret;
    }

    /**
     * Runs on the UI thread. The progress dialog is closed before a result dialog is built so they
     * never overlap.
     */
    @Override
    protected void onPostExecute(Boolean result)
    {
        // chiudo il progress dialog
        if (progress != null && progress.isShowing())
        {
            progress.dismiss();
        }
        // On success both a title and a message tell the user to check their mail.
        if (result == true)
        {
            Log.debug(TAG, "Operazione avvenuta correttamente...CONTROLLARE MAIL");
            // mostro il messaggio di successo
            AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(mContext);
            buildErrorDialog.setTitle(mContext.getResources().getString(R.string.password_recovry_check_mail_title));
            // Creo l'alert dialog box tramite lla libreria gia importata
            buildErrorDialog.setNeutralButton(mContext.getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            buildErrorDialog.setMessage(mContext.getResources().getString(R.string.password_recovry_check_mail));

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

            // Only -1, -2 and -3 produce a dialog; other values fall through silently. Every
            // caught failure sets one of these, and result is false only after such a failure.
            switch (getCodiceEsitoPasswordRecoveryAsynkTask())
            {
                // Caso di WATSY EXCEPTION
                case -1:
                {
                    StringBuilder sb = new StringBuilder();
                    if (watsyException != null)
                    {
                        Log.debug(TAG, "WATS EXCEPTION CODE: " + watsyException.getError_code().toString());
                        Log.debug(TAG, "WATS EXCEPTION DESCRIPTION: " + watsyException.getError_description());
                        // The shown text depends only on the numeric code passed to WatsyError.
                        // The server description goes to the log.
                        sb.append(WatsyError.getErrorMessage(mContext, watsyException.getError_code()));
                    }
                    else
                    {
                        buildErrorDialog.setMessage("");
                    }
                    Log.debug(TAG, "GENERATED_ERROR_MESSAGE: " + sb.toString());
                    // This replaces the empty message set in the else branch. When no exception
                    // exists, sb is still empty, so the dialog has a title and no text.
                    buildErrorDialog.setMessage(sb.toString());

                    buildErrorDialog.show();
                    break;
                }
                // Caso di IO EXCEPTION e XmlPullParserException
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
     * Outcome code: 0 by default, -1, -2 or -3 after a failure.
     */
    public int getCodiceEsitoPasswordRecoveryAsynkTask()
    {
        return codiceEsitoPasswordRecoveryAsynkTask;
    }

    public void setCodiceEsitoPasswordRecoveryAsynkTask(int codiceEsitoPasswordRecoveryAsynkTask)
    {
        this.codiceEsitoPasswordRecoveryAsynkTask = codiceEsitoPasswordRecoveryAsynkTask;
    }
}
