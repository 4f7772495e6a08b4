/*
 * Callbacks reporting a request's start and end, a named method's returned data, or an exception.
 */
package it.melvalin.webservice.model;

public interface IWsdl2CodeEvents 
{
	 void Wsdl2CodeFinished(java.lang.String MethodName, Object RetData);
	 void Wsdl2CodeStartedRequest();
	 void Wsdl2CodeEndedRequest();
	 void Wsdl2CodeFinishedWithException(java.lang.Exception ex);
}
