// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (the library is not served by any registry):
// the SOAP version constant and the request/reply body slots the app uses.
package org.ksoap2;

public class SoapEnvelope {
	/**
	 * This stub sets VER11 to 11, while ksoap2 gives it 110, so code that compares versions as
	 * numbers behaves differently.
	 */
	public static final int VER11 = 11;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public final int version;
	/** The parsed reply: a SoapObject for the Body's first element, or the SoapFault. */
	public Object bodyIn;
	/** The request: the SoapObject written as the Body's only element. */
	public Object bodyOut;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
