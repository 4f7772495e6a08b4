/*
 * Lets a list of strings travel through ksoap2 in both directions. The KvmSerializable methods
 * expose each element as a property named string, and the SoapObject constructor reads a reply
 * back.
 */
package it.melvalin.webservice.model;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * A list of strings. Sent as one "string" child per element; read from a reply element whose
 * children each hold one string.
 */
public class VectorString extends Vector<String> implements KvmSerializable {

	private static final long serialVersionUID = 1L;

	public VectorString() {
	}

	/**
	 * Adds the text of every child in order; a child without text (an empty element) gives "". A
	 * null argument gives an empty list.
	 */
	public VectorString(SoapObject soapObject) {
		if (soapObject == null)
			return;
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			Object obj = soapObject.getProperty(i);
			// A child that is a nested object rather than a primitive also yields an empty string,
			// so the list size always equals the child count.
			add(obj instanceof SoapPrimitive ? obj.toString() : "");
		}
	}

	@Override
	public Object getProperty(int arg0) {
		return get(arg0);
	}

	@Override
	public int getPropertyCount() {
		return size();
	}

	@Override
	public void getPropertyInfo(int arg0, Hashtable arg1, PropertyInfo arg2) {
		// Every index gets the same name and type, so each element is written as its own string
		// element.
		arg2.name = "string";
		arg2.type = PropertyInfo.STRING_CLASS;
	}

	@Override
	public void setProperty(int arg0, Object arg1) {
		// Like Contacts, the index is ignored and the value is appended.
		add(arg1.toString());
	}
}
