package it.melvalin.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Endpoint settings for one remote method. The SOAP action is the service namespace followed by
 * the method name.
 */
public class WebService
{	
	private String methodName = "";
	private String soapAction = "http://webservice.vendor.example/";
	private String namespace = "http://webservice.vendor.example/";
	private String url = WebService.PRODUZIONE_WSDL;
	/**
	 * With true, both constructors select PRODUZIONE_WSDL, and TEST_WSDL is never used.
	 */
	private static final boolean PRODUZIONE = true;
	private static final String TEST_WSDL = "http://test.vendor.example:8080/watsycrm/services/WatsyService";
	private static final String PRODUZIONE_WSDL = "https://crm.vendor.example/watsycrm/services/WatsyService";
	
	/**
	 * Secondo costruttore.
	 * 
	 * @param metodo Nome del metodo da richiamare
	 */
	public WebService(String metodo)
	{
		this.methodName = metodo;
		// soapAction starts as the namespace, so "getAccount" yields the namespace followed by
		// getAccount.
		this.soapAction +=  metodo;
		this.namespace = "http://webservice.vendor.example/";
		this.url = PRODUZIONE ?
				System.getProperty("watsy.ws.url", WebService.PRODUZIONE_WSDL):
				WebService.TEST_WSDL;
	} // Fine - Secondo costruttore.
	
	/**
	 * Costruttore vuoto.
	 */
	public WebService()
	{
		// Leaves methodName empty and soapAction as the bare namespace until the setters run.
		this.url = PRODUZIONE ?
				System.getProperty("watsy.ws.url", WebService.PRODUZIONE_WSDL):
				WebService.TEST_WSDL;
	} // Fine - Costruttore vuoto.
	
	/**
	 * Metodo per calcolare che la connessione ad internet esiste ed &egrave;
	 * funzionante.
	 * 
	 * @param context
	 */
	public static boolean checkDeviceConnection( Context context ) {
	  // False when there is no active network, when it is not connected or not available, or when
	  // the lookup throws, for example without the network-state permission.
	  boolean result = false;
	  
	  try {
		final ConnectivityManager connManager
		   = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo networkConnection = connManager.getActiveNetworkInfo();

		if ( networkConnection != null
		        && networkConnection.isConnected()
		        && networkConnection.isAvailable() )
		  result = true;
		
	  }catch (Exception e){}
	  
	  return result;

	} // Fine - Metodo per calcolare che la connessione ad internet esiste ed &egrave; funzionante.
	
	/**
	 * Getter per la alla variabile methodName.
	 * 
	 * @return the methodName
	 */
	@SuppressWarnings("javadoc")
	public String getMethodName()
	{
		return this.methodName;
	} // Fine - Getter per la alla variabile methodName.
	 
	/**
	 * Setter per la alla variabile methodName.
	 * 
	 * @param methodName
	 */
	@SuppressWarnings("javadoc")
	public void setMethodName( String methodName )
	{
		this.methodName = methodName;
	} // Fine - Setter per la alla variabile methodName.

	/**
	 * @return the soapAction
	 */
	public String getSoapAction() {
		return soapAction;
	}

	/**
	 * @param soapAction the soapAction to set
	 */
	public void setSoapAction( String soapAction ) {
		// Resets to the base namespace before appending, so repeated calls replace the method name
		// instead of piling it up. setMethodName does not change this.
		this.soapAction = "http://webservice.vendor.example/";
		this.soapAction += soapAction;
	}

	/**
	 * @return the namespace
	 */
	public String getNamespace() {
		return namespace;
	}

	/**
	 * @param namespace the namespace to set
	 */
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}	
	
} // Fine - Classe WebService.
