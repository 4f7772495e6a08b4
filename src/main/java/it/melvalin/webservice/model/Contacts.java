/*
 * Makes a list of WatsyBuddy entries serializable by ksoap2: each element is exposed as a repeated
 * WatsyBuddy property in the model namespace, and setProperty appends in arrival order rather than
 * storing at the given index.
 */
package it.melvalin.webservice.model;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Contacts extends Vector<WatsyBuddy> implements
		KvmSerializable {

	private static final long serialVersionUID = 1L;

	public Contacts() {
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
		arg2.name = "WatsyBuddy";
		arg2.type = WatsyBuddy.class;
		arg2.namespace = "http://model.webservice.melvalin.it";
	}

	@Override
	public void setProperty(int arg0, Object arg1) {
		add((WatsyBuddy) arg1);
	}

}
