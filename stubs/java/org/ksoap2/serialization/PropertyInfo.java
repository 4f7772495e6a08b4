// Stand-in for ksoap2-android's org.ksoap2.serialization.PropertyInfo: name, namespace, type and
// value of one property. Only name and value reach the wire (see SoapSerializationEnvelope).
package org.ksoap2.serialization;

@SuppressWarnings("rawtypes")
public class PropertyInfo {
	public static final Class STRING_CLASS = String.class;
	public static final Class INTEGER_CLASS = Integer.class;
	public static final Class BOOLEAN_CLASS = Boolean.class;
	public static final Class VECTOR_CLASS = java.util.Vector.class;

	public String name;
	public String namespace;
	public Object type;
	private Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public void setType(Object type) {
		this.type = type;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
