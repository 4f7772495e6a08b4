/*
 * Declares the remote service operations as one Java interface that holds no logic. Most
 * operations take a session token string first; login, register, verifyRequest, verify and
 * passwordRecovery do not. Four of them (login, register, verify, refreshToken) return a
 * VoipToken. Every operation except inviteG21Email declares WatsyException, IOException and
 * XmlPullParserException. Many also list SocketTimeoutException and ConnectTimeoutException, which
 * are IOException subclasses, so a caller that handles them separately must catch them before
 * IOException.
 */
package it.melvalin.webservice;

import it.melvalin.webservice.model.VectorString;
import it.melvalin.webservice.model.VoipToken;

public interface WatsyServicePortType
{

  /**
   * Returns a WatsonAccount, the same type that updateAccount takes as its second argument.
   */
  it.melvalin.webservice.model.WatsonAccount  getAccount(java.lang.String  token1 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

  /**
   * Returns a float. The customer id is a String here, while buy takes it as an int, so callers
   * convert between the two forms.
   */
  float  getBalance(java.lang.String  token1
                   ,java.lang.String  customerId2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

  /**
   * Sends a Contacts object and gets back a WatsyBuddy array. Model arrays like this one have
   * reference component types, which castSoapToObject needs when it builds an array.
   */
  it.melvalin.webservice.model.WatsyBuddy [ ]  getBuddies(java.lang.String  token1
               ,it.melvalin.webservice.model.Contacts  contacts2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

  /**
   * Takes only the token and returns a WatsyLost array, and declares both timeout exceptions.
   */
  it.melvalin.webservice.model.WatsyLost [ ]  getLostCalls(java.lang.String  token1 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

  /**
   * Returns the same Profilo type that updateProfilo returns, and takes only the token.
   */
  it.melvalin.webservice.model.Profilo  getProfiloByToken(java.lang.String  token1 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

  /**
   * Takes only the token, returns an int, and declares both timeout exceptions.
   */
  int  getNumberOfInvite(java.lang.String  token1 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

  /**
   * Returns a float like getBalance, but takes no customer id, only the token.
   */
  float  getTotaleBonus(java.lang.String  token1 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

  /**
   * Takes a username and password plus the device id, description, language, push address and
   * application name that register also takes. It declares no timeout exceptions.
   */
  it.melvalin.webservice.model.VoipToken login( java.lang.String username, 
  java.lang.String password, 
  java.lang.String deviceId, 
  java.lang.String deviceDescription, 
  java.lang.String deviceLanguage, 
  java.lang.String pushAddress, 
  java.lang.String applicationName
   )	throws it.melvalin.webservice.model.WatsyException, 
			java.io.IOException, 
			org.xmlpull.v1.XmlPullParserException;

  /**
   * Numbers go as a String array here; e-mail addresses go as a List in invitemultiple, as an
   * array in inviteMassivo, and as a VectorString in inviteG21Email.
   */
  int  inviteG21Sms(java.lang.String  token1
           ,java.lang.String [ ]  numbers2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

  /**
   * Takes thirteen String parameters in this order, and the first five match login's device and
   * application fields. Because every parameter is a String, the compiler cannot catch values
   * passed in the wrong position.
   */
  it.melvalin.webservice.model.VoipToken  register(java.lang.String  deviceId1
               ,java.lang.String  deviceDescription2
               ,java.lang.String  deviceLanguage3
               ,java.lang.String  pushAddress4
               ,java.lang.String  applicationName5
               ,java.lang.String  firstName6
               ,java.lang.String  lastName7
               ,java.lang.String  email8
               ,java.lang.String  apiKey9
               ,java.lang.String  cellPrefix10
               ,java.lang.String  cellNumber11
               ,java.lang.String  codiceAmico12
               ,java.lang.String  countryCode13 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;

  /**
   * Takes a WatsonAccount, the type getAccount returns, and returns nothing. It declares no
   * timeout exceptions.
   */
  void  updateAccount(java.lang.String  token1
                  ,it.melvalin.webservice.model.WatsonAccount  account2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;

 
  /**
   * Sends one e-mail string and returns a boolean; invitemultiple and inviteMassivo take many
   * addresses.
   */
  boolean  invite(java.lang.String  token1
              ,java.lang.String  email2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

 
  /**
   * Takes only a verification key and returns nothing. verify takes the same key plus a PIN code.
   */
  void  verifyRequest(java.lang.String  verificationKey1 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;

 
  /**
   * Takes verifyRequest's key parameter plus pinCode2 and returns a VoipToken. Like verifyRequest,
   * it declares no timeout exceptions.
   */
  it.melvalin.webservice.model.VoipToken  verify(java.lang.String  verificationKey1
               ,java.lang.String  pinCode2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;

 
  /**
   * enablePush6 is the only non-String field. The updated Profilo is returned.
   */
  it.melvalin.webservice.model.Profilo  updateProfilo(java.lang.String token1,
		                            java.lang.String sesso2,
		                            java.lang.String dataNascita3,
		                            java.lang.String provincia4,
		                            java.lang.String comune5,
		                            boolean enablePush6,
		                            java.lang.String regione7)
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

 
  /**
   * Returns a boolean like invite but, unlike it, declares no timeout exceptions.
   */
  boolean  invitemultiple(java.lang.String  token1
                       ,java.util.List<java.lang.String>  emails2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;

 
  /**
   * Has the same token-first shape, return type and exceptions as invitemultiple; only the
   * container of addresses differs.
   */
  boolean  inviteMassivo(java.lang.String  token1
                     ,java.lang.String  [ ]  emails2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;

 
  
  /**
   * Sends the privacy setting as one String with the token and returns nothing.
   */
  void  updatePrivacy(java.lang.String  token1
                    ,java.lang.String  privacy2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;
  /**
   * Needs no token, only an e-mail string, and declares both timeout exceptions.
   */
  void  passwordRecovery(java.lang.String  email1)
   throws  it.melvalin.webservice.model.WatsyException, 
           java.io.IOException, 
           org.xmlpull.v1.XmlPullParserException,
           java.net.SocketTimeoutException, 
   		   org.apache.http.conn.ConnectTimeoutException;
  

 
  /**
   * Returns a WatsonProduct array for the token and declares no timeout exceptions.
   */
  it.melvalin.webservice.model.WatsonProduct [ ]  getAvailableProduct(java.lang.String  token1 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;

 
  /**
   * Returns a VectorStoricoCampagna wrapper rather than an array, unlike getStoricoBonus.
   */
  it.melvalin.webservice.model.VectorStoricoCampagna  getStoricoCampagna(java.lang.String  token1 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;

 
  /**
   * Takes a requestId String with the token, returns one StoricoCampagna, and declares both
   * timeout exceptions.
   */
  it.melvalin.webservice.model.StoricoCampagna  feedbackCampagna(java.lang.String  token1
                         ,java.lang.String  requestId2 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException, 
            java.net.SocketTimeoutException, 
            org.apache.http.conn.ConnectTimeoutException;

 
  /**
   * Takes only the token and returns a StoricoBonus array, with no timeout exceptions declared.
   */
  it.melvalin.webservice.model.StoricoBonus [ ]  getStoricoBonus(java.lang.String  token1 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;

 
  /**
   * Takes, alongside the token, the same kind of device id and push address values that login and
   * register carry. It returns nothing.
   */
  void  updatePushAddress(java.lang.String   token1
                        ,java.lang.String   deviceId2,
                        java.lang.String   address3 )
    throws  it.melvalin.webservice.model.WatsyException, 
            java.io.IOException, 
            org.xmlpull.v1.XmlPullParserException;
  /**
   * Sends a free-text String with the token and returns nothing. It declares both timeout
   * exceptions.
   */
  void  feedback(java.lang.String   token1, java.lang.String   errore2)
    throws  it.melvalin.webservice.model.WatsyException, 
	        java.io.IOException, 
	        org.xmlpull.v1.XmlPullParserException, 
	        java.net.SocketTimeoutException, 
			org.apache.http.conn.ConnectTimeoutException;
  /**
   * The customer id is an int and the product id is a long. The result is a WatsonURL.
   */
  it.melvalin.webservice.model.WatsonURL  buy(java.lang.String  token1,
		  int customerId2,
		  long productId3)
    throws  it.melvalin.webservice.model.WatsyException, 
	        java.io.IOException, 
	        org.xmlpull.v1.XmlPullParserException; 
  /**
   * The campaign's audience (sex, age band, province, town, region), its type and its text,
   * header and link travel in one call. fasciaNascita3 and tipologia6 are ints.
   */
  it.melvalin.webservice.model.WatsonURL payAndSendCampagna(java.lang.String token1, 
		        							java.lang.String sesso2, 
		        							int fasciaNascita3, 
		        							java.lang.String provincia4, 
		        							java.lang.String comune5, 
		        							int tipologia6, 
		        							java.lang.String testo7, 
		        							java.lang.String intestazione8, 
		        							java.lang.String uri9,
		        							java.lang.String regione10
		                                   )
    throws  it.melvalin.webservice.model.WatsyException, 
	        java.io.IOException, 
	        org.xmlpull.v1.XmlPullParserException,
	        java.net.SocketTimeoutException, 
			org.apache.http.conn.ConnectTimeoutException;
  /**
   * Takes the current token string and returns a VoipToken, the same type login, register and
   * verify return.
   */
  VoipToken refreshToken(java.lang.String token1) 
	throws  it.melvalin.webservice.model.WatsyException, 
			java.io.IOException, 
			org.xmlpull.v1.XmlPullParserException, 
			java.net.SocketTimeoutException, 
			org.apache.http.conn.ConnectTimeoutException;
  /**
   * Declares neither WatsyException nor XmlPullParserException. It lists
   * java.util.concurrent.TimeoutException and EOFException but not IOException itself, so an
   * implementation cannot let other checked IOExceptions escape.
   */
  void  inviteG21Email(java.lang.String token, VectorString emails)
    throws java.util.concurrent.TimeoutException,
	        java.net.SocketTimeoutException, 
			org.apache.http.conn.ConnectTimeoutException, 
			java.io.EOFException;
}
