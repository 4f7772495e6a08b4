/*
 * Shows a product purchase inside a WebView by asking a SOAP web service for a payment page and
 * posting to it. onCreateView reads the token, customer and product from the fragment arguments,
 * sets up the WebView, and starts BuyLoaderAsyncTask. The task checks connectivity and the token,
 * then calls buy in the background. On success, onPostExecute POSTs the returned parameters to the
 * returned URL; on failure it shows an error dialog chosen by a numeric error code. The task's
 * pre-execute step and the WebView callbacks share one progress dialog field, and the server's
 * error detail is handed from the background call to the dialog through a shared field.
 */
package it.obneno.mobile.uifragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.obneno.mobile.utility.Log;
import it.obneno.mobile.utility.WatsyError;
import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortType;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.WebService;
import it.melvalin.webservice.model.WatsonURL;
import it.melvalin.webservice.model.WatsyException;

import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.ksoap2.SoapFault;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Esegue l'acquisto di un certo prodotto
 * 
 *
 */
public class AcquistoFragment extends Fragment{
	private WebView webViewPagamento;
	private String tag="AcquistoFragment";
	/**
	 * Shared by the task, which shows it before the service call, and by the WebView client, which
	 * dismisses it when the posted page finishes loading.
	 */
	private ProgressDialog progress;
	private FragmentManager fragmentManager;
	private String nomeProdotto;
	private String descrizioneProdotto;
	/**
	 * Set on the background thread when a SOAP fault carries a code, then read in onPostExecute to
	 * build the message for error code -5.
	 */
	private WatsyException watsyException;
	private Long productID;

	/**
	 * The system uses this no-argument constructor when it recreates the fragment; fragmentManager
	 * then stays null.
	 */
	public AcquistoFragment(){
		Log.debug(tag, "Ho invocato il costruttore di DEFAULT per AcquistoFragment");
	}
	
	
	public AcquistoFragment(FragmentManager fragmentManager){
		Log.debug(tag, "Ho invocato il costruttore a 1 argomento per AcquistoFragment");
		this.fragmentManager=fragmentManager;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//inflate della view della schermata in esame
		View myFragmentView = inflater.inflate(R.layout.fragment_acquisto, container, false);
		

		//estraggo i dati passati col bundle
		Bundle datiRicarica=getArguments();
		// Only whether the token is present is logged, never its value.
		Log.debug(tag,"WEBVIEW_ACQUISTO - Token: "+(datiRicarica.getString("token")!=null ? "***" : "null"));
		Log.debug(tag,"WEBVIEW_ACQUISTO - CustomerID: "+datiRicarica.getLong("customerID"));
		Log.debug(tag,"WEBVIEW_ACQUISTO - ProductID: "+datiRicarica.getLong("productID"));

		//salvo il valore degli oggetti
		String token=datiRicarica.getString("token");
		// Bundle.getLong returns 0 when the key is absent, so a missing customer or product ID
		// reaches the service as 0 rather than failing here.
		Long customerID=datiRicarica.getLong("customerID");
		productID=datiRicarica.getLong("productID");
		nomeProdotto=datiRicarica.getString("nameProdotto");
		descrizioneProdotto=datiRicarica.getString("descrizioneProdotto");
		
		//----------WEB VIEW PER IL PROCESSO DI RICARICA 
		webViewPagamento=(WebView)myFragmentView.findViewById(R.id.webViewPagamento);
		// Clearing cache and history means the payment page is loaded fresh rather than reused
		// from an earlier purchase.
		webViewPagamento.clearCache(true);
		webViewPagamento.clearHistory();
		webViewPagamento.getSettings().setJavaScriptEnabled(true);
		// The client only toggles the shared progress dialog and logs load and SSL errors; all
		// navigation after the first POST happens inside the WebView.
		webViewPagamento.setWebViewClient(new WebViewClient(){
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	super.onPageStarted(view, url, favicon);
		    	
		    	//verificare il reale funzionamento della roba sotto
	    		if(progress!=null)
	    			if(!progress.isShowing())
	    				progress=ProgressDialog.show(getActivity(), null,getActivity().getResources().getString(R.string.caricamento), true, false);
			
		    }
		    
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.debug(tag, "URL pagina terminata :"+webViewPagamento.getUrl());


					if(progress!=null)
						if(progress.isShowing())
							progress.dismiss();
						}
				

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				Log.error(tag, "ERRORE CARICAMENTO PAGINA :"+description);
			}
			
			
			
			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				// The base WebViewClient cancels the load on an SSL error, so the page does not
				// continue after this callback.
				super.onReceivedSslError(view, handler, error);
 
				Log.error(tag, "SSL Error received: " + error.getPrimaryError());

			}
		});

		Log.debug(tag,"UserAgent : "+webViewPagamento.getSettings().getUserAgentString());
		
		
		Log.debug(tag,"AVVIO L'ASYNC TASK per ottenere l'oggetto WatsonURL");
		
		
		//chiamo l'ASYNC TASK per il controllo della connessione e l'ottenimento dell'oggetto WatsonURL
		BuyLoaderAsyncTask buyLoader=new BuyLoaderAsyncTask(getActivity(),token,Integer.valueOf(customerID.toString()), productID);
		// The string argument is not read by doInBackground.
		buyLoader.execute("");
		

		
		return myFragmentView;		
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
	}


	public class BuyLoaderAsyncTask extends AsyncTask<String, Integer, Boolean>{
		
		private static final String TAG="URL_ASYNKTASK";
		private Context mContext;
		private  String token;
		private  Integer customerID;
		private Long productID;
		/**
		 * Set only when the task fails: -1 no connection, -2 null token, -3 XML parse error, -4
		 * I/O error, -5 SOAP fault, -6 null result. onPostExecute switches on it.
		 */
		private int codiceErrore;
		
		private WatsonURL watsonURL;

		public BuyLoaderAsyncTask(Context mContext,String token,Integer customerID,Long productID){
			this.mContext= mContext;
			this.token=token;
			this.customerID=customerID;
			this.productID=productID;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
	    	// Shown on the UI thread before the background call. It is dismissed either after the
	    	// posted page loads or in the failure branch of onPostExecute.
	    	progress=ProgressDialog.show(mContext, null,mContext.getResources().getString(R.string.caricamento), true, false);
		}
		
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			// The checks run in a fixed order: connectivity first, then the token, then the remote
			// call. Each failed check returns false with its own code.
			if(WebService.checkDeviceConnection(mContext)){
				if(token!=null)
				{
					//esegui il caricamento dell'URL
					Boolean bFlag=false;
					
					watsonURL=null;
					WatsyServicePortType webservice=new WatsyServicePortTypeProxy();
					try{
						// Blocking network call; it must stay in doInBackground and off the UI
						// thread.
						watsonURL=webservice.buy(token, customerID, productID);
						if(watsonURL!=null)
							bFlag=true;
						else
						{
							Log.debug(TAG,"CodiceErrore -6: WatsonURL is NULL");
							setCodiceErrore(-6);
							bFlag=false;
						}
					}catch (SoapFault e) {
						Log.error(tag, "SoapFault_EXCEPTION");
						// The fault detail is read as nested elements. Under the first child's
						// first child, element 0 holds the error code text and element 1 holds the
						// description.
						Node n=e.detail;
						String error_code = null;
						String error_description = null;
						if (n != null) {
							Log.error(tag,"WATSY EXCEPTION CODE -> " + n.getElement(0).getElement(0).getElement(0).getText(0));
							Log.error(tag,"WATSY EXCEPTION MESSAGE -> " + n.getElement(0).getElement(0).getElement(1).getText(0));
							if (n.getElement(0).getElement(0).getElement(0).getText(0) != null)
							  error_code = n.getElement(0).getElement(0).getElement(0).getText(0);
							  if (n.getElement(0).getElement(0).getElement(0).getText(0) != null)
								error_description = n.getElement(0).getElement(0).getElement(1).getText(0);
							  }
							if (error_code != null)
								watsyException = new WatsyException(Integer.parseInt(error_code), error_description);
							setCodiceErrore(-5);
							bFlag=false;
						}catch (IOException e) {
							Log.error(TAG,"CodiceErrore -4: IOException");
							setCodiceErrore(-4);
							bFlag=false;
					}catch (XmlPullParserException e) {
							Log.error(TAG,"CodiceErrore -3: XmlPullParserException");
							setCodiceErrore(-3);
							bFlag=false;
					}
					return bFlag;
				}else
				{
					//c'è qualche problema sul token
					Log.error(TAG,"TOKEN==NULL -> ERRORE SUL TOKEN");
					setCodiceErrore(-2);
					return false;

				}
				
			}else
			{
				//C'e' qualche problema sulla connessione dell'apparato
				Log.error(TAG,"CONNESSIONE MANCANTE");
				setCodiceErrore(-1);
				return false;
			}
			

		}
		
        protected void onPostExecute(Boolean result) {
            
        	if(result){
        		//costruisco l'url finale da caricare
        		
        		String fullUrl = watsonURL.getProtocol()+"://"+watsonURL.getUrl();
        		Log.debug(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd POST REQUEST \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd ");
        		Log.debug(TAG, "URL: "+ watsonURL.getUrl());
        		Log.debug(TAG, "POST PARAMETERS: "+ watsonURL.getParameters());
        		// The name and value logs split the parameters at the first '='. For "data=abc"
        		// they print "data" and "abc".
        		Log.debug(TAG, "NOME PARAMETRO POST: "+ watsonURL.getParameters().substring(0,watsonURL.getParameters().indexOf("=")));
        		Log.debug(TAG, "VALORE PARAMETRO POST: "+ watsonURL.getParameters().substring(watsonURL.getParameters().indexOf("=")+1));
        		Log.debug(TAG, "PARAMENTERS BYTES: "+ watsonURL.getParameters().getBytes());
    
        		// The parameter string is sent as the UTF-8 encoded form body of a POST, not
        		// appended to the URL.
        		webViewPagamento.postUrl(fullUrl, EncodingUtils.getBytes(watsonURL.getParameters(), "UTF-8"));
        	
        	}else
        	{
        		Log.error(TAG, "Errore durante il caricamento");
        		
        		if(progress!=null)
            		if(progress.isShowing())
            			progress.dismiss();
        		
            	Log.debug(tag,"MOSTRO IL RELATIVO DIALOG DI ERRORE");
            	// The message set here is a default; the switch below replaces it for every code
            	// the task can set.
            	AlertDialog.Builder buildErrorDialog=new AlertDialog.Builder(mContext);  
            	buildErrorDialog.setTitle(mContext.getResources().getString(R.string.attenzione));
            	buildErrorDialog.setMessage(mContext.getResources().getString(R.string.wizard_failed));
        	
            	buildErrorDialog.setNeutralButton(mContext.getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() {	
				@Override
				public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Closing the dialog pops the back stack, so the user leaves the purchase
						// screen after any failure.
						getActivity().getSupportFragmentManager().popBackStackImmediate();
							}
            	});
        	
            	// Codes -2, -3, -4 and -6 all show the generic error. -1 shows the no-connection
            	// text, and -5 shows the server's message.
            	switch(getCodiceErrore()){
            	case -1:
            		buildErrorDialog.setMessage(mContext.getResources().getString(R.string.no_connection));
                	buildErrorDialog.show();
                	break;
            	case -2:
            	case -3:
            		buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
                	buildErrorDialog.show();
                	break;
            	case -5:
            		StringBuilder sb = new StringBuilder();
            		if(watsyException!=null)
            		{
            			Log.debug(tag, "WATS EXCEPTION CODE: "+watsyException.getError_code().toString());
            			Log.debug(tag, "WATS EXCEPTION DESCRIPTION: "+watsyException.getError_description());
            			// WatsyError turns the server's numeric code into a localized message.
            			sb.append(WatsyError.getErrorMessage(mContext, watsyException.getError_code()));
            		}else
            			buildErrorDialog.setMessage("");
            		Log.debug(tag, "GENERATED_ERROR_MESSAGE: "+sb.toString());
            		buildErrorDialog.setMessage(sb.toString());
                	buildErrorDialog.show();
            		break;
            	case -4:
            		buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
                	buildErrorDialog.show();
            		break;
            	case -6:
            		buildErrorDialog.setMessage(mContext.getResources().getString(R.string.errore_generico));
                	buildErrorDialog.show();
            		break;
           
            	}
        		
        		
        		
        	}
        	
        	
        }
		
		/**
		 * Read on the UI thread in onPostExecute after doInBackground has set it on the worker
		 * thread. AsyncTask makes the value visible between these two steps.
		 */
		public int getCodiceErrore() {
			return codiceErrore;
		}


		public void setCodiceErrore(int codiceErrore) {
			this.codiceErrore = codiceErrore;
		}
	}
	
	
}
