// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: one blocking SOAP 1.1 call
// over java.net.HttpURLConnection. The wire format is described in SoapSerializationEnvelope.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
	/** Accepted for the callers' sake; no request or response dump is kept. */
	public boolean debug;
	private final String url;
	private final int timeout;

	/** timeout: connect and read timeout in milliseconds. */
	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/** A new, not yet connected connection to the service URL. */
	public HttpURLConnection getServiceConnection() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		return connection;
	}

	/**
	 * Posts envelope.bodyOut and reads the reply into envelope.bodyIn. Throws the reply's SoapFault,
	 * HttpResponseException for an unexpected HTTP status, IOException for network failures
	 * (refused, timeout) and XmlPullParserException for a malformed reply.
	 */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(request, "UTF-8");
		envelope.write(serializer);
		serializer.flush();

		HttpURLConnection connection = getServiceConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Only these two headers and the length are set, while ksoap2 also sends a User-Agent
			// and asks for gzip. The envelope's version is not consulted either: for SOAP 1.2,
			// ksoap2 sends application/soap+xml and no SOAPAction.
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setFixedLengthStreamingMode(request.size());
			OutputStream os = connection.getOutputStream();
			request.writeTo(os);
			os.close();
			int status = connection.getResponseCode();
			InputStream is = status == HttpURLConnection.HTTP_OK ? connection.getInputStream()
					: status == HttpURLConnection.HTTP_INTERNAL_ERROR ? connection.getErrorStream() : null;
			if (is == null)
				throw new HttpResponseException("the server answered HTTP " + status);
			try {
				XmlPullParser parser = new KXmlParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				parser.setInput(is, null);
				envelope.parse(parser);
			} finally {
				is.close();
			}
			if (envelope.bodyIn instanceof SoapFault)
				throw (SoapFault) envelope.bodyIn;
			if (status != HttpURLConnection.HTTP_OK)
				throw new HttpResponseException("the server answered HTTP " + status);
		} finally {
			connection.disconnect();
		}
	}
}
