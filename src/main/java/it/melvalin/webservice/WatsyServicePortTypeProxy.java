/*
 * Calls a SOAP 1.1 web service, one method per remote operation. Each method builds a WebService
 * from the operation name, which supplies the namespace, method name, URL and SOAP action. It then
 * fills a SoapObject with named properties, wraps it in an envelope and posts it through an
 * HttpTransportSE. Finally it reads envelope.getResponse() and turns the reply into a Java value:
 * text is parsed as a boolean, int or float, and complex replies go through model constructors or
 * ObjectToSoapEquivalentUtil. The only state the methods share is the servizio field, which each
 * method replaces at its start before any use.
 */
package it.melvalin.webservice;

import android.util.Log;

import it.melvalin.watsy.Errorservice;
import it.melvalin.webservice.model.Contacts;
import it.melvalin.webservice.model.Profilo;
import it.melvalin.webservice.model.StoricoBonus;
import it.melvalin.webservice.model.StoricoCampagna;
import it.melvalin.webservice.model.VectorStoricoCampagna;
import it.melvalin.webservice.model.VectorString;
import it.melvalin.webservice.model.VoipToken;
import it.melvalin.webservice.model.WatsonAccount;
import it.melvalin.webservice.model.WatsonProduct;
import it.melvalin.webservice.model.WatsonURL;
import it.melvalin.webservice.model.WatsyBuddy;
import it.melvalin.webservice.model.WatsyException;
import it.melvalin.webservice.model.WatsyLost;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WatsyServicePortTypeProxy implements WatsyServicePortType 
{
	private static final String tag = "WatsyServicePortTypeProxy";
	/**
	 * Replaced at the top of every method, so no value carries from one call to the next; it holds
	 * only the descriptor of the operation currently in progress.
	 */
	private WebService servizio;
	/**
	 * Passed to every HttpTransportSE as its timeout in milliseconds, so 20000 means a call waits
	 * at most 20 seconds.
	 */
	private static final Integer CONNECTION_TIMEOUT = 20000;
	/**
	 * With debug left false, the transport keeps no dump of the request and response text;
	 * getBuddies is the one method that turns it on.
	 */
	private static final Boolean httpDebugState = false;
	
	/**
	 * Sends the addresses as one nested "emails" element with a child per address; for example
	 * ["a@x", "b@x"] gives an emails element holding two emails children. The nested element is
	 * added before the token, so it comes first in the request. A null list throws
	 * NullPointerException at emails.iterator() before anything is sent.
	 */
	@Override
	public boolean invitemultiple(String token, List<String> emails)throws WatsyException, IOException,XmlPullParserException 
	{
		this.servizio = new WebService("inviteMassivo");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		SoapObject soapEmails = new SoapObject(this.servizio.getNamespace(),"emails");
		Iterator<String> i = emails.iterator();
		while (i.hasNext()) {
			soapEmails.addProperty("emails", i.next());
		}
		richiesta.addSoapObject(soapEmails);
		richiesta.addProperty("token", token);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);

		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;

		httpTransportSE.call(this.servizio.getSoapAction(), envelope);
		// The cast needs a text reply; a complex reply raises ClassCastException here.
		SoapPrimitive rispostaSoap = (SoapPrimitive) envelope.getResponse();
		
		// Boolean.valueOf gives true only for the text "true" in any letter case; any other text,
		// including "1", gives false.
		return Boolean.valueOf(rispostaSoap.toString());
	}
	
	/**
	 * A null reply gives a null Profilo, and no exception is raised for it.
	 */
	@Override
	public Profilo updateProfilo(String token, String sesso, String dataNascita,String provincia, String comune, boolean enablePush, String regione)throws WatsyException, IOException, XmlPullParserException,SocketTimeoutException, ConnectTimeoutException 
	{
		this.servizio = new WebService("updateProfilo");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);
		richiesta.addProperty("sesso", sesso);
		richiesta.addProperty("dataNascita", dataNascita);
		richiesta.addProperty("provincia", provincia);
		richiesta.addProperty("comune", comune);
		// enablePush is added as a boolean value, not as the text "true" or "false".
		richiesta.addProperty("enablePush", enablePush);
		richiesta.addProperty("regione", regione);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;

		httpTransportSE.call(this.servizio.getSoapAction(), envelope);

		SoapObject rispostaSoap = (SoapObject) envelope.getResponse();
		Profilo profilo = null;
		if (rispostaSoap != null) {
			// Logged at error level even on success, so every profile reply shows up in the error
			// log.
			Log.e("profilo", rispostaSoap+"");
			profilo = new Profilo(rispostaSoap);
		}

		return profilo;
	}

	/**
	 * Sends to the same operation as invitemultiple, but as a flat Vector property rather than a
	 * nested element. A null array is sent as an empty vector instead of failing.
	 */
	@Override
	public boolean inviteMassivo(String token, String[] emails) throws WatsyException, IOException, XmlPullParserException 
	{
		this.servizio = new WebService("inviteMassivo");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);
		// The array is copied into a Vector because that is the list type ksoap2 serializes for a
		// property value.
		java.util.Vector<String> _vector = new java.util.Vector<String>();
	    if (emails != null) {
	        int _len = emails.length;
	        for (int _i = 0; _i < _len; _i++) {
	        	_vector.addElement(emails[_i]);
	        }
	    }
	    richiesta.addProperty("emails", _vector);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);
		// Unlike Boolean.valueOf, equals is case-sensitive, so "TRUE" gives false; a null reply
		// throws NullPointerException.
		return envelope.getResponse().toString().equals("true");
	}
	
	/**
	 * Makes one StoricoBonus for each child of the reply, in reply order; for example, three
	 * children give an array of length 3. An empty reply gives an empty array, and a null reply
	 * throws NullPointerException at getPropertyCount.
	 */
	@Override
	public StoricoBonus[] getStoricoBonus(String token)throws WatsyException, IOException, XmlPullParserException
	{
		this.servizio = new WebService("getStoricoBonus");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);
		SoapObject rispostaSoap = (SoapObject) envelope.getResponse();
		int numeroBonus = rispostaSoap.getPropertyCount();
		System.out.println("************************"+numeroBonus);
		StoricoBonus[] storicobonus;
		storicobonus = new StoricoBonus[numeroBonus];
		for(int i = 0 ; i<numeroBonus ; i++)
		{
			// Each child must itself be a complex object; a text child raises ClassCastException.
			SoapObject storicoBonusSoap = (SoapObject) rispostaSoap.getProperty(i);

			storicobonus[i] = (StoricoBonus) ObjectToSoapEquivalentUtil.castSoapObjectToObject_v2(storicoBonusSoap, StoricoBonus.class);
		}
		return storicobonus;
	}
	
	/**
	 * Returns null when the reply is null, and otherwise builds a StoricoCampagna straight from
	 * the reply object.
	 */
	@Override
	public StoricoCampagna feedbackCampagna(String token, String request_id)throws WatsyException, IOException, XmlPullParserException,SocketTimeoutException, ConnectTimeoutException 
	{
		this.servizio = new WebService("feedbackCampagna");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(), this.servizio.getMethodName());
		richiesta.addProperty("token", token);
		richiesta.addProperty("request_id", request_id);
		
		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);

		SoapObject rispostaSoap = (SoapObject) envelope.getResponse();
		StoricoCampagna st = null;
		if (rispostaSoap != null) {
			st = new StoricoCampagna(rispostaSoap);
		}

		return st;
	}

	/**
	 * Nothing is returned. The reply is still cast to SoapObject, so a text reply raises
	 * ClassCastException even though the value is never used.
	 */
	@Override
	public void feedback(String token, String errore)throws WatsyException, IOException, XmlPullParserException,SocketTimeoutException, ConnectTimeoutException 
	{
		this.servizio = new WebService("feedback");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(), this.servizio.getMethodName());
		richiesta.addProperty("token", token);
		richiesta.addProperty("errore", errore);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);

		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);

		SoapObject response = (SoapObject) envelope.getResponse();
	}
	
	/**
	 * Returns null, not an empty array, when the reply is null or has no children. Otherwise it
	 * makes one WatsyLost per child, so two children give an array of length 2.
	 */
	@Override
	public WatsyLost[] getLostCalls(String token)throws WatsyException, IOException, XmlPullParserException,SocketTimeoutException, ConnectTimeoutException 
	{
		this.servizio = new WebService("getLostCalls");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(), this.servizio.getMethodName());
		richiesta.addProperty("token", token);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);

		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);

		SoapObject rispostaSoap = (SoapObject) envelope.getResponse();
		Log.d("lostcall", rispostaSoap+"");
		WatsyLost[] lost = null;
		if (rispostaSoap != null && rispostaSoap.getPropertyCount() > 0) {
			lost = new WatsyLost[rispostaSoap.getPropertyCount()];
			// getPropertyCount is read again on every pass, but the reply does not change during
			// the loop, so the bounds stay the same.
			for (int i = 0; i < rispostaSoap.getPropertyCount(); i++) {
				lost[i] = new WatsyLost((SoapObject) rispostaSoap.getProperty(i));
			}
			return lost;
		}
		return lost;
	}
	
	/**
	 * Unlike the other methods, this one has a retry path and sends explicit type information. The
	 * intestazioni argument goes out under the singular name "intestazione". A null reply gives a
	 * null WatsonURL.
	 */
	@Override
	public WatsonURL payAndSendCampagna(String token, String sesso, int fasciaNascita, String provincia, String comune, int tipologia, String testo, String intestazioni, String uri, String regione)throws WatsyException, IOException,XmlPullParserException, SocketTimeoutException,ConnectTimeoutException {
		Log.d("servizio","payAndSendCampagna");
		this.servizio = new WebService("payAndSendCampagna");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);
		richiesta.addProperty("sesso", sesso);
		richiesta.addProperty("fasciaNascita", fasciaNascita);
		richiesta.addProperty("provincia", provincia);
		richiesta.addProperty("comune", comune);
		richiesta.addProperty("tipologia", tipologia);
		richiesta.addProperty("testo", testo);
		richiesta.addProperty("intestazione", intestazioni);
		richiesta.addProperty("uri", uri);
		richiesta.addProperty("regione", regione);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		// With implicitTypes false, the envelope writes xsi:type attributes for the values it
		// serializes.
		envelope.implicitTypes = false;
		HttpTransportSE http = null;
		// This is a process-wide system property, so it stays set for every later HTTP connection
		// the app opens, not just this call.
		System.setProperty("http.keepAlive", "false");

		http = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);

		// The catch order matters. HttpResponseException is a subclass of IOException, so it has
		// to be caught first to be rethrown instead of retried. A failure inside the retry itself
		// is not caught and reaches the caller.
		try {

			http.call(this.servizio.getSoapAction(), envelope);
			http.getServiceConnection().setRequestProperty("Connection",
					"close");

		} catch (org.ksoap2.transport.HttpResponseException e) {

			throw e;
		} catch (java.io.IOException e) {

			// retry once with a fresh envelope and transport
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// The retry reuses the same request object, so it sends exactly the same properties
			// again.
			envelope.setOutputSoapObject(richiesta);
			envelope.implicitTypes = false;
			http = new HttpTransportSE(this.servizio.getUrl(), CONNECTION_TIMEOUT);
			http.call(this.servizio.getSoapAction(), envelope);
			http.getServiceConnection().setRequestProperty("Connection",
					"close");

			// The first failure is only printed after the retry succeeds; it is never thrown.
			e.printStackTrace();
		} catch (org.xmlpull.v1.XmlPullParserException e) {

			throw e;
		}
		// On the retry path, envelope now points to the second envelope, so the reply is read from
		// the call that succeeded.
		SoapObject rispostaSoap = (SoapObject) envelope.getResponse();
		Log.d("servizio","rispostaSoap");
		WatsonURL url = null;
		if (rispostaSoap != null) {
			url = (WatsonURL) ObjectToSoapEquivalentUtil.castSoapObjectToObject_v2(rispostaSoap,WatsonURL.class);
		}

		return url;

	}

	/**
	 * A null reply gives null. A reply with no children gives an empty VectorStoricoCampagna, and
	 * otherwise there is one StoricoCampagna per child, in reply order.
	 */
	@Override
	public VectorStoricoCampagna getStoricoCampagna(String token)throws WatsyException, IOException, XmlPullParserException {
		this.servizio = new WebService("getStoricoCampagna");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(), this.servizio.getMethodName());
		richiesta.addProperty("token", token);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);
		SoapObject rispostaSoap = (SoapObject) envelope.getResponse();
		VectorStoricoCampagna campagna = null;
		if (rispostaSoap != null) {
			campagna = new VectorStoricoCampagna();

			if (rispostaSoap.getPropertyCount() > 0) {
				for (int i = 0; i < rispostaSoap.getPropertyCount(); i++) {
					StoricoCampagna st = new StoricoCampagna((SoapObject) rispostaSoap.getProperty(i));
					campagna.add(st);
				}
				return campagna;
			}

		}
		return campagna;
	}

	/**
	 * A timeout or an early end of the reply reaches the caller, as the signature declares. Every
	 * other transport and parser failure is caught and printed here. No response is read.
	 */
	@Override
	public void inviteG21Email(String token, VectorString emails)throws TimeoutException, SocketTimeoutException,ConnectTimeoutException, EOFException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// implicitTypes true leaves out type attributes, and dotNet true makes ksoap2 format the
		// envelope in the .NET style.
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;
		
		// Only the URL is taken from this WebService; the namespace and SOAP action for this call
		// are written out literally below.
		this.servizio = new WebService("inviteG21Sms");
		SoapObject soapReq = new SoapObject("http://webservice.melvalin.it", "inviteG21Email");
		soapReq.addProperty("token", token);
		// The VectorString is added as a single property value, so its XML form depends on how
		// that class serializes itself.
		soapReq.addProperty("emails", emails);
		soapEnvelope.setOutputSoapObject(soapReq);
		HttpTransportSE httpTransport = new HttpTransportSE(this.servizio.getUrl(), CONNECTION_TIMEOUT);
		try {
			httpTransport.call("http://webservice.melvalin.it/inviteG21Email", soapEnvelope);
			// The header is set after call has returned, so it does not affect the request that
			// was just sent.
			httpTransport.getServiceConnection().setRequestProperty("Connection", "close");
			
		} catch (org.ksoap2.transport.HttpResponseException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			throw e;
		} catch (EOFException e) {
			throw e;
		} catch (java.io.IOException e) {
			e.printStackTrace();
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A null array is sent as an empty vector. The reply text is parsed as an int, so anything
	 * that is not a plain integer throws NumberFormatException, and a null reply throws
	 * NullPointerException.
	 */
	@Override
	public int inviteG21Sms(String token, String[] numbers)throws WatsyException, IOException, XmlPullParserException,SocketTimeoutException, ConnectTimeoutException {

		this.servizio = new WebService("inviteG21Sms");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);

		java.util.Vector<String> _vector = new java.util.Vector<String>();
		if (numbers != null) {
			int _len = numbers.length;
			for (int _i = 0; _i < _len; _i++) {

				_vector.addElement(numbers[_i]);

			}

		}
		richiesta.addProperty("numbers", _vector);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		envelope.setOutputSoapObject(richiesta);

		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;

		httpTransportSE.call(this.servizio.getSoapAction(), envelope);

		return Integer.parseInt(envelope.getResponse().toString());

	}

	/**
	 * Reads the reply twice, once to log it and once to parse it; both reads return the same value
	 * from the same envelope. Non-integer text throws NumberFormatException.
	 */
	@Override
	public int getNumberOfInvite(String token)throws WatsyException, IOException, XmlPullParserException {
		this.servizio = new WebService("getNumberOfInvite");

		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);
		Log.d("number sms",envelope.getResponse().toString());
		return Integer.parseInt(envelope.getResponse().toString());

	}

	/**
	 * Converts the whole reply into a VoipToken through the generic converter; there is no null
	 * check before the conversion.
	 */
	@Override
	public VoipToken refreshToken(String token) throws WatsyException,IOException, XmlPullParserException {
		this.servizio = new WebService("refreshToken");

		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);
		SoapObject rispostaSoap = (SoapObject) envelope.getResponse();
		VoipToken voipToken = (VoipToken) ObjectToSoapEquivalentUtil.castSoapObjectToObject_v2(rispostaSoap, VoipToken.class);

		return voipToken;
	}

	/**
	 * Float.parseFloat turns a reply of "12.5" into 12.5f; non-numeric text throws
	 * NumberFormatException.
	 */
	@Override
	public float getTotaleBonus(String token) throws WatsyException, IOException, XmlPullParserException,SocketTimeoutException 
	{
		this.servizio = new WebService("getTotaleBonus");

		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);
		return Float.parseFloat(envelope.getResponse().toString());
	}

	/**
	 * All thirteen arguments are sent as text properties named like the parameters, and the reply
	 * is converted into a VoipToken the same way as in login and verify.
	 */
	@Override
	public VoipToken register(String deviceId, String deviceDescription, String deviceLanguage, String pushAddress,String applicationName, String firstName, String lastName, String email, String apiKey, String cellPrefix,String cellNumber, String codiceAmico,String countryCode) throws WatsyException, IOException, XmlPullParserException {
		this.servizio = new WebService("register");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(), this.servizio.getMethodName());
		richiesta.addProperty("deviceId", deviceId);
		richiesta.addProperty("deviceDescription", deviceDescription);
		richiesta.addProperty("deviceLanguage", deviceLanguage);
		richiesta.addProperty("pushAddress", pushAddress);
		richiesta.addProperty("applicationName", applicationName);
		richiesta.addProperty("firstName", firstName);
		richiesta.addProperty("lastName", lastName);
		richiesta.addProperty("email", email);
		richiesta.addProperty("apiKey", apiKey);
		richiesta.addProperty("cellPrefix", cellPrefix);
		richiesta.addProperty("cellNumber", cellNumber);
		richiesta.addProperty("codiceAmico", codiceAmico);
		richiesta.addProperty("countryCode", countryCode);


		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);

		SoapObject rispostaSoap = (SoapObject) envelope.getResponse();
		VoipToken voipToken = (VoipToken) ObjectToSoapEquivalentUtil.castSoapObjectToObject_v2(rispostaSoap, VoipToken.class);

		return voipToken;
	}
	/**
	 * The reply must be text; Float.valueOf parses it and the result is unboxed to a float, so
	 * "3.20" gives 3.2f.
	 */
	@Override
	public float getBalance(String token, String customer_id)throws WatsyException, IOException, XmlPullParserException,SocketTimeoutException, ConnectTimeoutException
	{
		this.servizio = new WebService("getBalance");

		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);
		richiesta.addProperty("customer_id", customer_id);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);
		SoapPrimitive rispostaSoap = (SoapPrimitive) envelope.getResponse();
		return Float.valueOf(rispostaSoap.toString());
	}

	/**
	 * No value is returned, but the reply is cast to SoapObject, so a text reply raises
	 * ClassCastException.
	 */
	@Override
	public void updatePushAddress(String token, String deviceId,String pushAddress) throws WatsyException, IOException,XmlPullParserException 
	{
		this.servizio = new WebService("updatePushAddress");

		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);
		richiesta.addProperty("deviceId", deviceId);
		richiesta.addProperty("pushAddress", pushAddress);
		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);

		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);
		SoapObject rispostaSoap = (SoapObject) envelope.getResponse();
	}

	public WatsonAccount updateCellulare(String token, String numero) throws WatsyException, IOException, XmlPullParserException,SoapFault, ConnectTimeoutException,SocketTimeoutException 
	{
		this.servizio = new WebService("updateAccount");
		SoapObject richiesta = new SoapObject("", "updateCellulare");
		richiesta.addProperty("token", token);
		richiesta.addProperty("numero", numero);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11 );
		envelope.bodyOut = richiesta;
		// dotNet true makes the envelope use .NET-style formatting for this request.
		envelope.dotNet = true;
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);

		httpTransportSE.call(this.servizio.getSoapAction(), envelope);


		SoapObject rispostaSoap = (SoapObject) envelope.getResponse();
		WatsonAccount watsonAccount = (WatsonAccount) ObjectToSoapEquivalentUtil.castSoapObjectToObject_v2(rispostaSoap, WatsonAccount.class);

		return watsonAccount;

	}

	/**
	 * The account is sent as a whole object under "account". Setting its namespace on the
	 * PropertyInfo makes that element namespace-qualified, which a plain addProperty would not do.
	 */
	@Override
	public void updateAccount(String token, WatsonAccount account)
			throws WatsyException, IOException, XmlPullParserException 
			{
		this.servizio = new WebService("updateAccount");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);
		PropertyInfo watsonAccountPropertyInfo = new PropertyInfo();
		watsonAccountPropertyInfo.setName("account");
		watsonAccountPropertyInfo.setNamespace("http://webservice.melvalin.it");
		watsonAccountPropertyInfo.setValue(account);

		richiesta.addProperty(watsonAccountPropertyInfo);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(richiesta);
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;

		httpTransportSE.call(this.servizio.getSoapAction(), envelope);


		SoapObject rispostaSoap = (SoapObject) envelope.getResponse();
			}

	/**
	 * Sends the privacy text and reads no reply, so only transport or parse failures reach the
	 * caller.
	 */
	@Override
	public void updatePrivacy(String token, String privacy) throws WatsyException, IOException, XmlPullParserException 
	{
		this.servizio = new WebService("updatePrivacy");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);
		richiesta.addProperty("privacy", privacy);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);

		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);
	}

	/**
	 * customerId is sent as an int and productId as a long. With implicitTypes false, their type
	 * attributes are written out. The reply is converted into a WatsonURL with no null check
	 * first.
	 */
	@Override
	public WatsonURL buy(String token, int customerId, long productId)throws WatsyException, IOException, XmlPullParserException 
	{
		this.servizio = new WebService("buy");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);
		richiesta.addProperty("customerId", customerId);
		richiesta.addProperty("productId", productId);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		envelope.implicitTypes = false;
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);
		SoapObject rispostaSoap = (SoapObject) envelope.getResponse();
		WatsonURL watsonURL = null;
		watsonURL = (WatsonURL) ObjectToSoapEquivalentUtil.castSoapObjectToObject_v2(rispostaSoap, WatsonURL.class);
		return watsonURL;

	}

	/**
	 * Sends the code together with the token and converts the reply into a VoipToken with the
	 * generic converter.
	 */
	@Override
	public VoipToken verify(String token, String code)throws WatsyException, IOException, XmlPullParserException 
	{
		this.servizio = new WebService("verify");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);
		richiesta.addProperty("code", code);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		envelope.setOutputSoapObject(richiesta);
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);
		SoapObject rispostaSoap = (SoapObject) envelope.getResponse();
		VoipToken voipToken = (VoipToken) ObjectToSoapEquivalentUtil.castSoapObjectToObject_v2(rispostaSoap, VoipToken.class);
		return voipToken;
	}

	/**
	 * The reply is cast but not used, so a text reply raises ClassCastException even though
	 * nothing is returned.
	 */
	@Override
	public void verifyRequest(String token) throws WatsyException,IOException, XmlPullParserException 
	{
		this.servizio = new WebService("verifyRequest");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);
		SoapObject rispostaSoap = (SoapObject) envelope.getResponse();

	}

	/**
	 * Converts the complex reply into a WatsonAccount through the generic converter, with no null
	 * check.
	 */
	@Override
	public WatsonAccount getAccount(String token) throws WatsyException,IOException, XmlPullParserException,ConnectTimeoutException, SocketTimeoutException 
	{
		this.servizio = new WebService("getAccount");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);
		SoapObject rispostaSoap = (SoapObject) envelope.getResponse();

		WatsonAccount watsonAccount = (WatsonAccount) ObjectToSoapEquivalentUtil.castSoapObjectToObject_v2(rispostaSoap, WatsonAccount.class);
		return watsonAccount;
	}

	/**
	 * The only call besides register that builds a VoipToken from credentials rather than from an
	 * existing token; the password is sent as a plain text property.
	 */
	@Override
	public VoipToken login(String username, String password, String deviceId, String deviceDescription,String deviceLanguage, String pushAddress, String applicationName)throws WatsyException, IOException, XmlPullParserException 
	{
		this.servizio = new WebService("login");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());

		richiesta.addProperty("username", username);
		richiesta.addProperty("password", password);
		richiesta.addProperty("deviceId", deviceId);
		richiesta.addProperty("deviceDescription", deviceDescription);
		richiesta.addProperty("deviceLanguage", deviceLanguage);
		richiesta.addProperty("pushAddress", pushAddress);
		richiesta.addProperty("applicationName", applicationName);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		envelope.setOutputSoapObject(richiesta);
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;

		httpTransportSE.call(this.servizio.getSoapAction(), envelope);

		SoapObject rispostaSoap = (SoapObject) envelope.getResponse();
		VoipToken voipToken = (VoipToken) ObjectToSoapEquivalentUtil.castSoapObjectToObject_v2(rispostaSoap, VoipToken.class);
		return voipToken;
	}

	/**
	 * Never returns null. A null reply sizes the array to 0 and logs the null, and a reply with no
	 * children also gives a length-0 array. Otherwise there is one WatsonProduct per child.
	 */
	@Override
	public WatsonProduct[] getAvailableProduct(String token) throws WatsyException, IOException, XmlPullParserException {
		this.servizio = new WebService("getAvailableProduct");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);
		Log.d("data user ","servizio invocato");
		SoapObject rispostaSoap = (SoapObject) envelope.getResponse();
		WatsonProduct[] watsonProducts = new WatsonProduct[rispostaSoap != null ? rispostaSoap
				.getPropertyCount() : 0];
		if (rispostaSoap != null) {

			if (rispostaSoap.getPropertyCount() > 0) {
				for (int i = 0; i < rispostaSoap.getPropertyCount(); i++) {
					watsonProducts[i] = new WatsonProduct((SoapObject) rispostaSoap.getProperty(i));
				}
				return watsonProducts;
			}
		}
		else
		{
			Log.d("data user ","valore   " + rispostaSoap);
		}

		return watsonProducts;
	}

	public boolean requestReview(String token) throws WatsyException,IOException, XmlPullParserException 
	{
		this.servizio = new WebService("requestReview");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		envelope.addMapping("http://model.webservice.melvalin.it", "WatsyBuddy", WatsyBuddy.class);

		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);
		SoapPrimitive rispostaSoap = (SoapPrimitive) envelope.getResponse();
		Boolean  isRequestReview = (Boolean) ObjectToSoapEquivalentUtil.castSoapPrimitiveToObject(rispostaSoap, Boolean.class);
		return isRequestReview;
	}

	/**
	 * A failed call or an unreadable reply throws to the caller. A reply of another shape gives
	 * null, and a reply with no children an empty array.
	 */
	@Override
	public WatsyBuddy[] getBuddies(String token, Contacts watsyBuddiesContacts) throws WatsyException,IOException, XmlPullParserException, SocketTimeoutException, ConnectTimeoutException 
	{
		// Starts as null so that the catch below can return null.
		WatsyBuddy[] watsyBuddies = null;
		this.servizio = new WebService("getBuddies");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);

		PropertyInfo contactsPropertyInfo = new PropertyInfo();
		contactsPropertyInfo.setName("contacts");
		contactsPropertyInfo.setNamespace("http://webservice.melvalin.it");
		contactsPropertyInfo.setValue(watsyBuddiesContacts);

		richiesta.addProperty(contactsPropertyInfo);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		// These mappings tie the request's contacts type and each WatsyBuddy element to their Java
		// classes, so the envelope can serialize and parse them.
		envelope.addMapping("http://webservice.melvalin.it",  "arrayOfWatsyBuddy", Contacts.class);
		envelope.addMapping("http://model.webservice.melvalin.it", "WatsyBuddy", WatsyBuddy.class);

		// Turning adornments off leaves out the id and root attributes ksoap2 would otherwise add.
		// implicitTypes true leaves out type attributes.
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;

		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		// reports the first missing piece of the call setup
		if(envelope==null)
		{
			// Each report is sent in the background with the device manufacturer and model joined
			// together as its first argument.
			new Errorservice(android.os.Build.MANUFACTURER+android.os.Build.MODEL,"watsys envelope==nulll")
			.execute();
		}
		else if(this.servizio==null)
		{
			new Errorservice(android.os.Build.MANUFACTURER+android.os.Build.MODEL,"watsy servizio==null")
			.execute();
		}
		else if(this.servizio.getSoapAction()==null)
		{
			new Errorservice(android.os.Build.MANUFACTURER+android.os.Build.MODEL,"watsy servizio.getSoapAction()==null")
			.execute();
		}
		else if(httpTransportSE==null)
		{
			new Errorservice(android.os.Build.MANUFACTURER+android.os.Build.MODEL," watsy httpTransportSE==null")
			.execute();
		}
		try {
			// This overrides httpDebugState for this call only, so the transport keeps dumps of
			// the request and response.
			httpTransportSE.debug = true;
			httpTransportSE.call(this.servizio.getSoapAction(), envelope);
			SoapObject rispostaSoap = (SoapObject) envelope.getResponse();
			// A null reply throws NullPointerException here, and the catch below turns that into a
			// null return.
			int numeroBuddies = rispostaSoap.getPropertyCount();
			watsyBuddies = new WatsyBuddy[numeroBuddies];
			for (int i = 0; i < numeroBuddies; i++) {
				SoapObject watsyBuddySoap = (SoapObject) rispostaSoap.getProperty(i);
				watsyBuddies[i] = (WatsyBuddy) ObjectToSoapEquivalentUtil.castSoapObjectToObject_v2(watsyBuddySoap, WatsyBuddy.class);
			}

		} catch (RuntimeException t) {
			// a reply of another shape: null, not the array built so far
			watsyBuddies = null;
		}
		return watsyBuddies;
	}

	/**
	 * A text reply of "true" in any letter case gives true; any other text gives false. A complex
	 * reply raises ClassCastException.
	 */
	@Override
	public boolean invite(String token, String email)  throws WatsyException, IOException, XmlPullParserException {
		this.servizio = new WebService("invite");

		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);
		richiesta.addProperty("email", email);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;

		httpTransportSE.call(this.servizio.getSoapAction(), envelope);
		SoapPrimitive rispostaSoap = (SoapPrimitive) envelope.getResponse();
		// return boolean
		return Boolean.valueOf(rispostaSoap.toString());
	}

	/**
	 * The only call that sends no token, just the email address; no reply is read.
	 */
	@Override
	public void passwordRecovery(String email) throws WatsyException, IOException, XmlPullParserException 
	{
		this.servizio = new WebService("passwordRecovery");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("email", email);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);
	}

	/**
	 * Returns null both for a null reply and for a reply with no children. This differs from
	 * updateProfilo, which builds a Profilo from any non-null reply.
	 */
	@Override
	public Profilo getProfiloByToken(String token) throws WatsyException,IOException, XmlPullParserException, SocketTimeoutException, ConnectTimeoutException 
	{
		this.servizio = new WebService("getProfiloByToken");
		SoapObject richiesta = new SoapObject(this.servizio.getNamespace(),this.servizio.getMethodName());
		richiesta.addProperty("token", token);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(richiesta);
		HttpTransportSE httpTransportSE = new HttpTransportSE(this.servizio.getUrl(),CONNECTION_TIMEOUT);
		httpTransportSE.debug = httpDebugState;
		httpTransportSE.call(this.servizio.getSoapAction(), envelope);

		SoapObject rispostaSoap = (SoapObject) envelope.getResponse();

		Profilo _returned = null;
		if (rispostaSoap != null && rispostaSoap.getPropertyCount() > 0) {
			_returned = new Profilo(rispostaSoap);
		}

		return _returned;
	}
}
