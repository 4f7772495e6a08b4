/*
 * Stand-in for the device's address book: the system contacts provider (authority
 * "com.android.contacts"), which Robolectric does not have. A plain ContentProvider over contacts
 * that a test or the start runner adds with the static methods below; it answers the queries the
 * app makes (phone rows, data rows with numbers and SIP addresses, e-mail rows, phone lookup,
 * contact photos), applying the app's own projections, selections and sort orders in SQLite.
 * As on a device, an e-mail row's own name (Email.DISPLAY_NAME = data4) is empty.
 * Register it with Robolectric.setupContentProvider(RubricaProvider.class, RubricaProvider.AUTHORITY).
 */
package stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RubricaProvider extends ContentProvider {

	public static final String AUTHORITY = ContactsContract.AUTHORITY;

	/** Contacts: id, display name. */
	private static final List<Object[]> contatti = new ArrayList<Object[]>();
	/** Data rows (their _id is position + 1): contact id, mimetype, data1, data2 (type), data15 (photo). */
	private static final List<Object[]> dati = new ArrayList<Object[]>();

	/** Adds a contact with its phone numbers (type mobile). */
	public static synchronized void addContact(long id, String name, String... numbers) {
		contatti.add(new Object[] { id, name });
		for (String numero : numbers) {
			dati.add(new Object[] { id, Phone.CONTENT_ITEM_TYPE, numero, Phone.TYPE_MOBILE, null });
		}
	}

	/** Adds a SIP address to contact id. */
	public static synchronized void addSipAddress(long id, String address) {
		dati.add(new Object[] { id, SipAddress.CONTENT_ITEM_TYPE, address, SipAddress.TYPE_HOME, null });
	}

	/** Adds an e-mail address to contact id. */
	public static synchronized void addEmail(long id, String email) {
		dati.add(new Object[] { id, Email.CONTENT_ITEM_TYPE, email, Email.TYPE_HOME, null });
	}

	/** Gives contact id a photo (encoded image bytes, e.g. a PNG). */
	public static synchronized void setPhoto(long id, byte[] image) {
		dati.add(new Object[] { id, Photo.CONTENT_ITEM_TYPE, null, null, image });
	}

	/** Empties the address book. */
	public static synchronized void clear() {
		contatti.clear();
		dati.clear();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String filtro;
		if (path.size() == 1 && path.get(0).equals("data")) {
			filtro = null;
		} else if (path.size() == 2 && path.get(0).equals("data") && path.get(1).equals("phones")) {
			filtro = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
		} else if (path.size() == 2 && path.get(0).equals("data") && path.get(1).equals("emails")) {
			filtro = "mimetype = '" + Email.CONTENT_ITEM_TYPE + "'";
		} else if (path.size() == 2 && path.get(0).equals("phone_lookup")) {
			// Unlike the system's phone lookup, whose _id is the matching contact's id, here _id
			// is the id of the matching phone data row (its position in dati plus one).
			filtro = "_id IN (" + cercaNumero(path.get(1)) + ")";
		} else if (path.size() == 3 && path.get(0).equals("contacts") && path.get(2).equals("photo")) {
			filtro = "mimetype = '" + Photo.CONTENT_ITEM_TYPE + "' AND contact_id = " + Long.parseLong(path.get(1));
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (selection != null) {
			filtro = filtro == null ? selection : filtro + " AND (" + selection + ")";
		}
		SQLiteDatabase db = creaDatabase();
		try {
			Cursor c = db.query("dati", projection, filtro, selectionArgs, null, null, sortOrder);
			MatrixCursor copia = new MatrixCursor(c.getColumnNames());
			while (c.moveToNext()) {
				Object[] riga = new Object[c.getColumnCount()];
				for (int i = 0; i < riga.length; i++) {
					switch (c.getType(i)) {
					case Cursor.FIELD_TYPE_INTEGER:
						riga[i] = c.getLong(i);
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						riga[i] = c.getDouble(i);
						break;
					case Cursor.FIELD_TYPE_BLOB:
						riga[i] = c.getBlob(i);
						break;
					case Cursor.FIELD_TYPE_STRING:
						riga[i] = c.getString(i);
						break;
					default:
						riga[i] = null;
					}
				}
				copia.addRow(riga);
			}
			c.close();
			return copia;
		} finally {
			db.close();
		}
	}

	/** The photo as a file: content://com.android.contacts/contacts/ID/photo (or display_photo). */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		List<String> path = uri.getPathSegments();
		if (path.size() == 3 && path.get(0).equals("contacts") && (path.get(2).equals("photo") || path.get(2).equals("display_photo"))) {
			byte[] foto = null;
			synchronized (RubricaProvider.class) {
				for (Object[] d : dati) {
					if (d[0].equals(Long.parseLong(path.get(1))) && d[1].equals(Photo.CONTENT_ITEM_TYPE)) {
						foto = (byte[]) d[4];
					}
				}
			}
			if (foto != null) {
				try {
					File file = File.createTempFile("foto", null, getContext().getCacheDir());
					FileOutputStream out = new FileOutputStream(file);
					out.write(foto);
					out.close();
					ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
					file.delete();
					return pfd;
				} catch (IOException e) {
					throw new FileNotFoundException(e.toString());
				}
			}
		}
		throw new FileNotFoundException(uri.toString());
	}

	/** Ids of the phone rows whose number matches (as the system's lookup compares numbers). */
	private static synchronized String cercaNumero(String numero) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < dati.size(); i++) {
			Object[] d = dati.get(i);
			if (d[1].equals(Phone.CONTENT_ITEM_TYPE) && PhoneNumberUtils.compare((String) d[2], numero)) {
				ids.append(ids.length() == 0 ? "" : ",").append(i + 1);
			}
		}
		return ids.toString();
	}

	/** An in-memory copy of the rows, with the columns of the system's data view. */
	private static synchronized SQLiteDatabase creaDatabase() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contatti (_id INTEGER PRIMARY KEY, display_name TEXT, in_visible_group INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE righe (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER, data4 TEXT, data6 TEXT, data15 BLOB)");
		db.execSQL("CREATE VIEW dati AS SELECT r._id AS _id, r.contact_id AS contact_id, r.contact_id AS raw_contact_id,"
				+ " c.display_name AS display_name, c.in_visible_group AS in_visible_group,"
				+ " (SELECT p._id FROM righe p WHERE p.contact_id = c._id AND p.mimetype = '" + Photo.CONTENT_ITEM_TYPE + "') AS photo_id,"
				+ " r.mimetype AS mimetype, r.data1 AS data1, r.data1 AS number, r.data2 AS data2, r.data4 AS data4, r.data6 AS data6, r.data15 AS data15"
				+ " FROM righe r JOIN contatti c ON c._id = r.contact_id");
		for (Object[] c : contatti) {
			ContentValues v = new ContentValues();
			v.put("_id", (Long) c[0]);
			v.put("display_name", (String) c[1]);
			db.insert("contatti", null, v);
		}
		for (int i = 0; i < dati.size(); i++) {
			Object[] d = dati.get(i);
			ContentValues v = new ContentValues();
			v.put("_id", i + 1);
			v.put("contact_id", (Long) d[0]);
			v.put("mimetype", (String) d[1]);
			v.put("data1", (String) d[2]);
			v.put("data2", (Integer) d[3]);
			v.put("data15", (byte[]) d[4]);
			db.insert("righe", null, v);
		}
		return db;
	}

	@Override
	public String getType(Uri uri) {
		// This stub always returns null, whereas the system contacts provider returns the MIME
		// type for the URI, such as the type of a data directory or a data item.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// This stub refuses every insert, while the system provider inserts rows; here contacts
		// come only from the static add methods.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletion always throws here, unlike the system provider; clear() is the only way to drop
		// rows.
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates always throw here, whereas the system provider changes matching rows.
		throw new UnsupportedOperationException();
	}
}
