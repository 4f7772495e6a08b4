/*
 * Turns a stored photo code into a phone-book photo stream, treating any code that is not a whole
 * number as no photo.
 */
package org.linphone.compatibility;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.provider.ContactsContract;

import java.io.InputStream;

public final class Compatibility {

	private Compatibility() {
	}

	/** The photo of the phone-book contact with this id, or null when it has none. */
	public static InputStream getContactPictureInputStream(ContentResolver cr, String id) {
		long contactId;
		try {
			contactId = Long.parseLong(id);
		} catch (NumberFormatException e) {
			// "" and "null" are stored for contacts without a photo
			return null;
		}
		// Appends the id to the contacts URI; the platform call returns null when that contact has
		// no photo.
		return ContactsContract.Contacts.openContactPhotoInputStream(cr,
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
	}
}
