// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapPrimitive: a reply element holding
// only text; toString() is that text. Namespace and name are not kept: nothing reads them.
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
