// Stand-in for ksoap2-android's org.ksoap2.transport.HttpResponseException: the server answered a
// call with an HTTP status other than 200, or 500 with a SOAP Fault.
package org.ksoap2.transport;

import java.io.IOException;

public class HttpResponseException extends IOException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unlike ksoap2's, it keeps no status code.
	 */
	public HttpResponseException(String message) {
		super(message);
	}
}
