// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: writes the
// request and reads the reply of one SOAP 1.1 call.
//
// Wire format (what the backend sees and must send):
// Request, HTTP POST, headers "Content-Type: text/xml;charset=utf-8" and "SOAPAction: <action>"
// (the action exactly as the proxy passes it, unquoted), body in UTF-8, no XML declaration:
//   <soap:Envelope xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/">
//   <soap:Body><ns:METHOD xmlns:ns="NAMESPACE">...children...</ns:METHOD></soap:Body></soap:Envelope>
//   (an empty NAMESPACE, as for updateCellulare, gives a plain <METHOD>).
//   Children: one element per property, in the order added, unqualified, named by the property:
//   - String/number/boolean: its text (toString(); booleans "true"/"false"), escaped by kxml2's
//     serializer, which also writes '@' as &#64; (read it with a real XML parser);
//   - null: empty element <name xsi:nil="true" />;
//   - SoapObject or other KvmSerializable (Contacts, WatsonAccount, VectorString, ...): element
//     <name> holding one child per property, named by getPropertyInfo's name (Contacts items are
//     <WatsyBuddy>, VectorString items are <string>), recursively;
//   - java.util.Vector: element <name> holding one <item> child per element.
//   No xsi:type, id/root or dotNet forms: implicitTypes, dotNet, addMapping and setAddAdornments
//   are accepted and change nothing, and PropertyInfo namespaces are not written.
// Reply (HTTP 200; a fault as HTTP 500): a SOAP 1.1 Envelope, optional Header, Body whose first
// element is either
//   - the response wrapper (any name/namespace), read into bodyIn as a SoapObject; getResponse()
//     returns its first child, or null when it has none. Send exactly one child, e.g.
//     <xResponse><return>...</return></xResponse>; a void reply may be <xResponse/>.
//     Each element is read as: has child elements -> SoapObject (properties named by the
//     children's local names, in order; text between them ignored); only text -> SoapPrimitive
//     with that exact text (not trimmed); no content at all (<x/>) -> empty SoapObject, as in
//     ksoap2. Attributes (xsi:type, xsi:nil) are ignored. So: scalar = <return>TEXT</return>,
//     object = <return><field>..</field>...</return>, array = <return><item>{object or
//     text}</item>...</return> (item names free), empty array = <return/>.
//   - or <soap:Fault> (envelope namespace) with children faultcode, faultstring, optional
//     faultactor, and detail LAST (everything from <detail> to </Fault> goes into the kdom node):
//     <detail><X><code>N</code><desc>TEXT</desc></X></detail>, with no whitespace between those
//     tags. HttpTransportSE.call then throws it as a SoapFault (getMessage() = faultstring).
//   An HTTP status other than 200, or 500 without a Fault, throws HttpResponseException;
//   malformed XML throws XmlPullParserException.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	public boolean implicitTypes;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	@SuppressWarnings("rawtypes")
	public void addMapping(String namespace, String name, Class clazz) {
	}

	public void setAddAdornments(boolean addAdornments) {
	}

	/** The reply wrapper's first child, or null; throws the fault if the reply was one. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault)
			throw (SoapFault) bodyIn;
		SoapObject wrapper = (SoapObject) bodyIn;
		// With several children this returns only the first, whereas ksoap2 returns them all in a
		// Vector.
		return wrapper == null || wrapper.getPropertyCount() == 0 ? null : wrapper.getProperty(0);
	}

	public void write(XmlSerializer w) throws IOException {
		SoapObject body = (SoapObject) bodyOut;
		w.setPrefix("xsi", XSI);
		w.setPrefix("soap", ENV);
		w.startTag(ENV, "Envelope");
		// No Header element is written here, while ksoap2's envelope always writes one, empty when
		// it has no headers to send.
		w.startTag(ENV, "Body");
		if (body.getNamespace().length() > 0)
			w.setPrefix("ns", body.getNamespace());
		writeElement(w, body.getNamespace(), body.getName(), body);
		w.endTag(ENV, "Body");
		w.endTag(ENV, "Envelope");
		w.endDocument();
	}

	private void writeElement(XmlSerializer w, String namespace, String name, Object value) throws IOException {
		w.startTag(namespace, name);
		if (value == null) {
			w.attribute(XSI, "nil", "true");
		} else if (value instanceof KvmSerializable) {
			KvmSerializable kvm = (KvmSerializable) value;
			for (int i = 0; i < kvm.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				kvm.getPropertyInfo(i, null, info);
				writeElement(w, "", info.name, kvm.getProperty(i));
			}
		} else if (value instanceof Vector) {
			for (Object item : (Vector<?>) value)
				writeElement(w, "", "item", item);
		} else {
			w.text(value.toString());
		}
		w.endTag(namespace, name);
	}

	/** Reads a reply; the parser must have namespace processing on and stand before the document. */
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		bodyIn = null;
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		p.nextTag();
		if ("Header".equals(p.getName())) {
			// The Header is read and the result thrown away, while ksoap2's envelope keeps the
			// header elements in headerIn.
			read(p);
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, ENV, "Body");
		if (p.nextTag() != XmlPullParser.START_TAG)
			return;
		if (ENV.equals(p.getNamespace()) && "Fault".equals(p.getName())) {
			SoapFault fault = new SoapFault();
			while (p.nextTag() == XmlPullParser.START_TAG) {
				String name = p.getName();
				if (name.equals("detail")) {
					// parses <detail> and anything after it up to </Fault>
					fault.detail = new Node();
					fault.detail.parse(p);
					break;
				}
				String text = p.nextText();
				if (name.equals("faultcode"))
					fault.faultcode = text;
				else if (name.equals("faultstring"))
					fault.faultstring = text;
			}
			bodyIn = fault;
		} else {
			bodyIn = read(p);
		}
	}

	/** Reads the element at the current START_TAG up to its END_TAG. */
	private Object read(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject so = new SoapObject(p.getNamespace(), p.getName());
		String text = null;
		while (p.next() != XmlPullParser.END_TAG) {
			if (p.getEventType() == XmlPullParser.TEXT) {
				text = text == null ? p.getText() : text + p.getText();
			} else if (p.getEventType() == XmlPullParser.START_TAG) {
				PropertyInfo info = new PropertyInfo();
				info.name = p.getName();
				info.namespace = p.getNamespace();
				info.setValue(read(p));
				so.addProperty(info);
			}
		}
		return text == null || so.getPropertyCount() > 0 ? so : new SoapPrimitive(so.getNamespace(), so.getName(), text);
	}
}
