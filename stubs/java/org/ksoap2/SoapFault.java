// Stand-in for ksoap2-android's org.ksoap2.SoapFault: a SOAP 1.1 Fault received as the reply,
// thrown by HttpTransportSE.call and SoapSerializationEnvelope.getResponse.
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Node;

public class SoapFault extends IOException {
	private static final long serialVersionUID = 1L;

	public String faultcode;
	/**
	 * Unlike ksoap2's SoapFault, this one has no faultactor field; parse drops it.
	 */
	public String faultstring;
	/**
	 * kdom node whose child 0 is the <detail> element, so a fault written as
	 * <detail><X><code>N</code><desc>TEXT</desc></X></detail> reads as
	 * detail.getElement(0).getElement(0).getElement(0).getText(0) = "N".
	 * Whitespace between those tags would become text children. Null when the fault has no detail.
	 */
	public Node detail;

	@Override
	public String getMessage() {
		return faultstring;
	}
}
