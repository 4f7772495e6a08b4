/*
 * A serializable value object with three constructors that all pass through the first, so photoUri
 * is set only by the Uri form. The Uri is stored as a string and parsed back on each getPhotoUri
 * call.
 */
package org.linphone;

import android.net.Uri;

import java.io.Serializable;

/**
 * A contact of the lists. Built from the phone book (type null) or from
 * RubricaNumeriVerificati (type "g21" or "watsy"). Travels in Intents, so the photo Uri is kept
 * as text.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * type is null for phone-book contacts; tipo is a separate value supplied by the caller.
	 */
	private String type;
	private String codicefoto;
	private String tipo;
	private String photoUri;

	/** Contact from RubricaNumeriVerificati; codicefoto is the phone-book id of its photo. */
	public Contact(String id, String name, String type, String codicefoto, String tipo) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.codicefoto = codicefoto;
		this.tipo = tipo;
	}

	/** Phone-book contact with a photo. */
	public Contact(String id, String name, Uri photo, String tipo) {
		this(id, name, null, null, tipo);
		// A null Uri leaves photoUri null, so getPhotoUri returns null as well.
		photoUri = photo == null ? null : photo.toString();
	}

	/** Phone-book contact without a photo. */
	public Contact(String id, String name, String tipo) {
		this(id, name, null, null, tipo);
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getCodicefoto() {
		return codicefoto;
	}

	public String getTipo() {
		return tipo;
	}

	public Uri getPhotoUri() {
		return photoUri == null ? null : Uri.parse(photoUri);
	}
}
