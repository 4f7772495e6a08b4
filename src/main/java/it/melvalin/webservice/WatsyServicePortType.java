package it.melvalin.webservice;

import it.melvalin.webservice.model.VectorString;
import it.melvalin.webservice.model.VoipToken;

/**
 * Client contract for the remote SOAP service. The digit suffix on each parameter name matches its
 * position. Both timeout exceptions are subclasses of IOException; they are listed so callers can
 * catch them before the general IOException.
 */
public interface WatsyServicePortType
{

  it.melvalin.webservice.model.WatsonAccount  getAccount(java.lang.String  token1 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

  /**
   * Amounts are float, so only about 7 significant digits survive.
   */
  float  getBalance(java.lang.String  token1
                   ,java.lang.String  number2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

  it.melvalin.webservice.model.WatsyBuddy [ ]  getBuddies(java.lang.String  token1
               ,it.melvalin.webservice.model.Contacts  contacts2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

  it.melvalin.webservice.model.WatsyLost [ ]  getLostCalls(java.lang.String  token1 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

  it.melvalin.webservice.model.Profilo  getProfiloByToken(java.lang.String  token1 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

  int  getNumberOfInvite(java.lang.String  token1 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

  float  getTotaleBonus(java.lang.String  token1 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

  /**
   * Sends device identity and push address along with the credentials. The returned VoipToken is
   * the same type that register, verify and refreshToken return.
   */
  it.melvalin.webservice.model.VoipToken login( java.lang.String username, 
  java.lang.String password, 
  java.lang.String deviceId, 
  java.lang.String brand, 
  java.lang.String model, 
  java.lang.String os, 
  java.lang.String pushAddress
   )	throws it.melvalin.webservice.model.WatsyException, 
			java.io.IOException, 
			org.xmlpull.v1.XmlPullParserException;

  /**
   * Numbers go as a String array here, as a List in invitemultiple, as an array in inviteMassivo,
   * and as a VectorString in inviteG21Email.
   */
  int  inviteG21Sms(java.lang.String  token1
           ,java.lang.String [ ]  numbers2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

  it.melvalin.webservice.model.VoipToken  register(java.lang.String  username1
               ,java.lang.String  password2
               ,java.lang.String  email3
               ,java.lang.String  firstName4
               ,java.lang.String  lastName5
               ,java.lang.String  phone6
               ,java.lang.String  address7
               ,java.lang.String  city8
               ,java.lang.String  zip9
               ,java.lang.String  province10
               ,java.lang.String  country11
               ,java.lang.String  birthDate12
               ,java.lang.String  birthPlace13 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;

  /**
   * Returns nothing, so failure is reported only through the declared exceptions.
   */
  void  updateAccount(java.lang.String  token1
                  ,it.melvalin.webservice.model.WatsonAccount  account2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;

 
  boolean  invite(java.lang.String  token1
              ,java.lang.String  info )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

 
  /**
   * verify below takes the same verification key plus the PIN and returns the VoipToken.
   */
  void  verifyRequest(java.lang.String  verificationKey1 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;

 
  it.melvalin.webservice.model.VoipToken  verify(java.lang.String  verificationKey1
               ,java.lang.String  pinCode2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;

 
  /**
   * newsLetter6 is the only non-String field. The updated Profilo is returned.
   */
  it.melvalin.webservice.model.Profilo  updateProfilo(java.lang.String token1,
		                            java.lang.String firstName2,
		                            java.lang.String lastName3,
		                            java.lang.String address4,
		                            java.lang.String city5,
		                            boolean newsLetter6,
		                            java.lang.String phone7)
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

 
  boolean  invitemultiple(java.lang.String  token1
                       ,java.util.List<java.lang.String>  numbers2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;

 
  boolean  inviteMassivo(java.lang.String  token1
                     ,java.lang.String  [ ]  numbers2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;

 
  
  void  updatePrivacy(java.lang.String  token1
                    ,java.lang.String  privacy2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;
  void  passwordRecovery(java.lang.String  email1)
   throws  it.melvalin.webservice.model.WatsyException, 
           java.io.IOException, 
           org.xmlpull.v1.XmlPullParserException,
           java.net.SocketTimeoutException, 
   		   org.apache.http.conn.ConnectTimeoutException;
  

 
  it.melvalin.webservice.model.WatsonProduct [ ]  getAvailableProduct(java.lang.String  token1 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;

 
  it.melvalin.webservice.model.VectorStoricoCampagna  getStoricoCampagna(java.lang.String  token1 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;

 
  it.melvalin.webservice.model.StoricoCampagna  feedbackCampagna(java.lang.String  token1
                         ,java.lang.String  status2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

 
  it.melvalin.webservice.model.StoricoBonus [ ]  getStoricoBonus(java.lang.String  token1 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;

 
  /**
   * Replaces the push address given at login for one device id.
   */
  void  updatePushAddress(java.lang.String   token1
                        ,java.lang.String   deviceId2,
                        java.lang.String   address3 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;
  void  feedback(java.lang.String   token1, java.lang.String   status2)
    throws  it.melvalin.webservice.model.WatsyException, 
	        java.io.IOException, 
	        org.xmlpull.v1.XmlPullParserException, 
	        java.net.SocketTimeoutException, 
			org.apache.http.conn.ConnectTimeoutException;
  /**
   * Quantity is an int and the product id is a long. The result is a WatsonURL.
   */
  it.melvalin.webservice.model.WatsonURL  buy(java.lang.String  token1,
		  int quantita2,
		  long productID3)
    throws  it.melvalin.webservice.model.WatsyException, 
	        java.io.IOException, 
	        org.xmlpull.v1.XmlPullParserException; 
  /**
   * Card number, holder, expiry and CVV travel as plain Strings in the same call as the campaign
   * order. mesePeriodicita6 is an int.
   */
  it.melvalin.webservice.model.WatsonURL payAndSendCampagna(java.lang.String token1, 
		        							java.lang.String campagnaId2, 
		        							int quantita3, 
		        							java.lang.String destinatario4, 
		        							java.lang.String contenuto5, 
		        							int mesePeriodicita6, 
		        							java.lang.String numeroCarta7, 
		        							java.lang.String titolareCarta8, 
		        							java.lang.String scadenza9,
		        							java.lang.String cvv10
		                                   )
    throws  it.melvalin.webservice.model.WatsyException, 
	        java.io.IOException, 
	        org.xmlpull.v1.XmlPullParserException,
	        java.net.SocketTimeoutException, 
			org.apache.http.conn.ConnectTimeoutException;
  /**
   * Takes the current token and returns a new VoipToken.
   */
  VoipToken refreshToken(java.lang.String token1) 
	throws  it.melvalin.webservice.model.WatsyException, 
			java.io.IOException, 
			org.xmlpull.v1.XmlPullParserException, 
			java.net.SocketTimeoutException, 
			org.apache.http.conn.ConnectTimeoutException;
  /**
   * Unlike every other operation, this declares no WatsyException and no XmlPullParserException.
   * Its TimeoutException is not an IOException and needs its own catch.
   */
  void  inviteG21Email(java.lang.String token, VectorString numbers)
    throws java.util.concurrent.TimeoutException,
	        java.net.SocketTimeoutException, 
			org.apache.http.conn.ConnectTimeoutException, 
			java.io.EOFException;
}
