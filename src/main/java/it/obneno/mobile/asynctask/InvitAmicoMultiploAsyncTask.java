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
 * Sends one invitation call for a whole array of email addresses with the session token. A
 * blocking progress dialog shows while it runs and a result dialog follows. The varargs given to
 * execute are never read; all input comes from the constructor.
 */
public class InvitAmicoMultiploAsyncTask extends AsyncTask<String, Integer, Boolean>
{
    private Context mContext;

    private ProgressDialog progressDialog;

    private String[] emails;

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
     * Built only when a SOAP fault carries a code. It stays null otherwise, and the -1 branch then
     * shows an empty message.
     */
    private WatsyException watsyException;

    public InvitAmicoMultiploAsyncTask(Context mContext, String[] emails, String token)
    {
        this.mContext = mContext;
        this.emails = emails;
        this.token = token;
    }

    /**
     * Runs on the UI thread. The dialog is indeterminate and not cancelable, so it stays up until
     * onPostExecute dismisses it.
     */
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // AVVIO IL PROGRESS DIALOG
        progressDialog = ProgressDialog.show(
                mContext,
                null,
                mContext.getResources().getString(R.string.caricamento),
                true,
                false);
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        // Risultato da restituire
        Boolean ret = null;

        WatsyServicePortType webservice = new WatsyServicePortTypeProxy();
        try
        {
            // Lancio il metodo una volta che ho fatto setup di tutti i parametri
            ret = webservice.inviteMassivo(token,emails);
        }
        catch (SoapFault e)
        {
            String error_code = null;
            String error_description = null;
            // The fault detail is read by position. The first child, three levels down, holds the
            // code in its child 0 and the description in its child 1.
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
            if (error_code != null)
            {
                // The code text must be a decimal integer for parseInt.
                watsyException = new WatsyException(Integer.parseInt(error_code), error_description);
            }
            // -1 is set even when no code was found, so onPostExecute takes the fault branch with
            // watsyException possibly null.
            setCodiceEsitoInvito(-1);
            ret = false;
        }
        catch (IOException exio)
        {
            // -2 and -3 end in the same generic message; only the stored code tells them apart.
            setCodiceEsitoInvito(-2);
            ret = false;
        }
        catch (XmlPullParserException e)
        {
            setCodiceEsitoInvito(-3);
            ret = false;
        }

        // The value is the service's own answer on success, and false after any caught failure.
        return ret;
    }

    /**
     * Runs on the UI thread. The progress dialog is closed before any result dialog is built, so
     * the two never stack.
     */
    @Override
    protected void onPostExecute(Boolean result)
    {
        Log.debug("******************","onPostExecute" + result);
        // chiudo il progress dialog
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

        if (result == true)
        {
            Log.debug("******************","Operazione avvenuta correttamente...CONTROLLARE MAIL");
            // mostro il messaggio di successo
            AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(mContext);
            buildErrorDialog.setTitle(mContext.getResources().getString(R.string.invitamassiveok));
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

            // If the service simply returns false, the code is still its initial 0, which shows
            // the generic error like -2 and -3.
            switch (getCodiceEsitoInvito())
            {
                // Caso di WATSY EXCEPTION
                case -1:
                {
                    StringBuilder sb = new StringBuilder();
                    // The text comes only from the numeric code through WatsyError. The server
                    // description is not displayed.
                    if (watsyException != null)
                    {
                        sb.append(WatsyError.getErrorMessage(mContext, watsyException.getError_code()));
                    }
                    else
                    {
                        buildErrorDialog.setMessage("");
                    }
                    // This replaces the message set just above, so the text is whatever sb holds:
                    // empty when no exception was built.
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
     * Outcome code is 0 until a failure sets -1, -2 or -3.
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
