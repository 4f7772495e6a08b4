// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject: a named element with ordered,
// named properties (request objects, and reply elements that have child elements).
package org.ksoap2.serialization;

import java.util.Hashtable;
import java.util.Vector;

public class SoapObject implements KvmSerializable {
	protected String namespace;
	protected String name;
	protected Vector<PropertyInfo> properties = new Vector<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getNamespace() {
		return namespace;
	}

	public SoapObject addProperty(String name, Object value) {
		// Unlike ksoap2, which sets the type from the value's class, this leaves info.type null.
		PropertyInfo info = new PropertyInfo();
		info.name = name;
		info.setValue(value);
		return addProperty(info);
	}

	public SoapObject addProperty(PropertyInfo info) {
		properties.addElement(info);
		return this;
	}

	/** Adds so as a property named after so itself. */
	public SoapObject addSoapObject(SoapObject so) {
		PropertyInfo info = new PropertyInfo();
		info.name = so.name;
		info.namespace = so.namespace;
		info.setValue(so);
		return addProperty(info);
	}

	public boolean hasProperty(String name) {
		for (PropertyInfo info : properties)
			if (name.equals(info.name))
				return true;
		return false;
	}

	/** The first property with that name; throws RuntimeException if there is none. */
	public Object getProperty(String name) {
		for (PropertyInfo info : properties)
			if (name.equals(info.name))
				return info.getValue();
		throw new RuntimeException("no property named " + name);
	}

	@Override
	public Object getProperty(int index) {
		return properties.elementAt(index).getValue();
	}

	@Override
	public int getPropertyCount() {
		return properties.size();
	}

	@Override
	public void setProperty(int index, Object value) {
		properties.elementAt(index).setValue(value);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void getPropertyInfo(int index, Hashtable table, PropertyInfo info) {
		PropertyInfo p = properties.elementAt(index);
		info.name = p.name;
		info.namespace = p.namespace;
		info.type = p.type;
	}

	/** name{prop=value; ...} */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (PropertyInfo info : properties)
			sb.append(info.name).append('=').append(info.getValue()).append("; ");
		return sb.append('}').toString();
	}
}
