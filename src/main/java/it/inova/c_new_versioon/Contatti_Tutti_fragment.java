/*
 * Shows the phone's contacts merged with the verified numbers stored in the local
 * RubricaNumeriVerificati table, as a searchable, alphabetically indexed list. Tapping a row opens
 * a detail screen, and a row's icon can start a call. While the rubfull preference is false, the
 * Rubrica task sends the phone book numbers to the web service, replaces the table with the
 * returned buddies and then builds the list through setAllContact; otherwise setAllContact reads
 * the table directly. setAllContact and the search watcher each rebuild listawat, the shared
 * indexer and a new ContactsListAdapter together, so displayed rows, section headers and click
 * positions refer to the same sorted list. Phone contacts and table rows are matched by display
 * name, not by number.
 */
package it.inova.c_new_versioon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import it.obneno.mobile.database.Database;
import it.obneno.mobile.utility.ApplicationObserver;
import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortType;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.WebService;
import it.melvalin.webservice.model.Contacts;
import it.melvalin.webservice.model.WatsyBuddy;
import it.melvalin.webservice.model.WatsyException;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.linphone.Contact;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneUtils;
import org.linphone.compatibility.Compatibility;
import org.linphone.mediastream.Version;
import org.xmlpull.v1.XmlPullParserException;

public class Contatti_Tutti_fragment extends Fragment { 
	private EditText editSearchText;
	private TextWatcher textWatcher;
	private ListView contactsList;
	/**
	 * List the adapter currently displays; the item click listener reads it by position, so it is
	 * reassigned each time a new adapter is set.
	 */
	private List<Contact> listawat;
	/**
	 * Unfiltered list from setAllContact; it is the same list object as listawat at that point, so
	 * each search filters from it rather than from the previous result.
	 */
	private List<Contact> copy;
	/**
	 * Section index over the displayed names, rebuilt before each new adapter; ContactsListAdapter
	 * delegates its SectionIndexer methods to this field, so it must follow the adapter's order.
	 */
	AlphabetIndexer indexer;	
	SharedPreferences shared;
	private SQLiteDatabase rwatsy;
	/**
	 * Names found in RubricaNumeriVerificati; getView uses it to pick the cell layout that has the
	 * call icon.
	 */
	private List<String> listaver;
	/**
	 * Number chooser dialog opened from a row's icon; kept as a field so the number click handler
	 * can dismiss it.
	 */
	private AlertDialog alert = null;
	RelativeLayout contain;
	RelativeLayout mydialog;
	/**
	 * Sync task kept on the fragment so that a recreated view does not start a second one while
	 * the first is still running.
	 */
	Rubrica rub = null;
  
	
	//Triggerred when the Fragment lifecycle is Resumed.
	@Override
	public void onResume() {
	super.onResume();

	// The watcher is created in onCreateView, which runs before onResume, and it is attached only
	// while the fragment is resumed.
	editSearchText.addTextChangedListener(textWatcher);
	}
	@Override
	public void onPause() {
	super.onPause();
	editSearchText.removeTextChangedListener(textWatcher);
	}
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		/* Inflate the layout for this fragment */
		View view = inflater.inflate(R.layout.contatti_tutti, container, false);  
		Database watsy = new Database(getActivity());
		// Writable handle used by setAllContact to look up each contact's tipo; the sync task
		// writes through ApplicationObserver's database instead.
		rwatsy = watsy.getWritableDatabase();

		editSearchText = (EditText)view.findViewById(R.id.invite);
		contain = (RelativeLayout)view.findViewById(R.id.container);
		mydialog = (RelativeLayout)view.findViewById(R.id.dialogmy);
		contactsList = (ListView)view.findViewById(R.id.contactsList);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Need API level 19 or above
			contactsList.setFastScrollAlwaysVisible(true);
		}
		contactsList.setFastScrollEnabled(true);
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		shared = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		String token = shared.getString("token","testd");
		
		// la rubrica viene sincronizzata una sola volta, poi si legge dal database
		if(shared.getBoolean("rubfull", false) == false) {
			// A task that is pending or running is left alone; a new one is created only when none
			// exists or the previous one has finished, because an AsyncTask instance can be
			// executed once.
			if(rub == null) {
				Log.d("cont", "nuovotask");
				rub = new Rubrica();
				rub.execute();
			} else {
				
				if(rub.getStatus()==AsyncTask.Status.FINISHED) {
					rub = new Rubrica();
					rub.execute();
				}
			}
		}else {
			Log.d("cont", "setAllContact()");
			setAllContact();
		}

		//"TextWatcher" viene letta la parola e nel momento in cui si cancella un carattere o se ne scrive uno nuovo viene chiamata la funzione onTextChanged
		textWatcher = new TextWatcher() {

			// The empty-field case needs nothing here, because onTextChanged rebuilds the list
			// from copy on every change, including deletion of the last character.
			public void afterTextChanged(Editable s) {           

				if (s.length() == 0) {

				}
			}
		
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Starting from copy lets a shorter query widen the result again, e.g. going from
				// "mar" back to "ma".
				listawat = copy;
			
				try {
					List<Contact> lista = new ArrayList<Contact>();

					// filtra i contatti il cui nome contiene il testo cercato
					for(Contact contw : listawat) {
						// Case-insensitive substring match: typing "RO" keeps both "Roberto" and
						// "Piero".
						if(contw.getName().toLowerCase().contains(editSearchText.getText().toString().toLowerCase())) {
							lista.add(contw);
						}
					}
					List<String> order = new ArrayList<String>();
					// Sorting before building the cursor keeps the indexer rows in the same order
					// as the adapter rows.
					Collections.sort(lista, new CustomComparator());
					for(Contact con : lista ) {
						order.add(con.getName());
					}
			    
					String[] columns = new String[] {"nome"};

					MatrixCursor cur = new MatrixCursor(columns);     
					 for(String nameord : order) {
						
						cur.addRow(new Object[]{nameord});
						
					}
					  // listawat now points at the filtered list, so item clicks resolve positions
					  // against the rows being shown.
					  listawat = lista;
					  // The section alphabet is a space followed by A to Z, 27 sections; column 0
					  // of the cursor holds the sorted names.
					  indexer = new AlphabetIndexer(cur, 0, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
					  cur.close();
			   		// A new adapter is set on each change so that it picks up the indexer built
			   		// just above.
			   		contactsList.setAdapter(new ContactsListAdapter(lista));
					  
					   
				}catch(Exception e) {
					
				}
				
			

		}
		};
		contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
				Intent extras = new Intent(getActivity(), Contenitore_Fragment.class);//passagio a la activity contenitore fragment
				android.support.v4.app.FragmentTransaction fTransaction = getFragmentManager().beginTransaction();
			
				// recupero il contatto nella posizione selezionata
				Contact cont = listawat.get(position);
				extras.putExtra("Contact", cont);
	        	String[] projection = new String[] { "_id", "nome", "privateNumber", "online", "label", "sipUri", "numero", "codicephoto", "tipo"};
				String sortOrder = "nome" + " COLLATE NOCASE ASC";
				// Single quotes in the name are doubled for the SQL literal, e.g. D'Angelo becomes
				// 'D''Angelo'; every verified row with that exact name is gathered.
				String where = "nome" + "=" + "'" + cont.getName().replace("'", "''")+"'";
				Cursor sipContactsCursor = ApplicationObserver.getReadableDb().query("RubricaNumeriVerificati", projection, where, null, null, null, sortOrder);
				ArrayList<String> numwatsy = new ArrayList<String>();
				ArrayList<String> labelnumerowatsy = new ArrayList<String>();
				int n = 0;
				while (sipContactsCursor.moveToNext()) {
					numwatsy.add(sipContactsCursor.getString(sipContactsCursor.getColumnIndex("privateNumber")));

					// Rows whose numero is "-1" get an empty label, which keeps labelnumerowatsy
					// the same length as numwatsy.
					if(!sipContactsCursor.getString(sipContactsCursor.getColumnIndex("numero")).equals("-1")) {
					labelnumerowatsy.add(sipContactsCursor.getString(sipContactsCursor.getColumnIndex("label")));
					} else{
						labelnumerowatsy.add("");
					}
					// If several rows carry a photo code, the last non-null one read is the one
					// passed on.
					if(sipContactsCursor.getString(sipContactsCursor.getColumnIndex("codicephoto")) != null) {
					extras.putExtra("codicefoto", sipContactsCursor.getString(sipContactsCursor.getColumnIndex("codicephoto")));
					}
					n++;
				}
				// An empty result is passed as a null extra rather than as an empty list.
				if(numwatsy.isEmpty()) {
					numwatsy = null;
				}else {
					Collections.reverse(numwatsy);
				}
				extras.putExtra("numerowatsy", numwatsy);
				// Both lists were filled in the same loop, so reversing each keeps number i paired
				// with label i.
				Collections.reverse(labelnumerowatsy);
				extras.putStringArrayListExtra("labelwatsy", labelnumerowatsy);
				extras.putExtra("type", 2);
				startActivity(extras);
			
			 sipContactsCursor.close();
			
}
			
		});
		
		
		return view;
			}
	private void setAllContact() {
	
		// Without a network connection the list is not built and a dismissable warning dialog is
		// shown instead.
		if (WebService.checkDeviceConnection(getActivity())) {
			List<String> name = new ArrayList<String>();
			listawat = new ArrayList<Contact>();
			final String[] projection1 = new String[] {
			"contact_id",
			"display_name", 
			"photo_id",
			"mimetype" };//nome delle colonne
	
			// Selects Data rows that are phone numbers with a value, plus SIP entries: SIP address
			// rows where the platform has them, otherwise IM rows whose protocol column data6 is
			// sip.
			String req = "mimetype" + " = '" + "vnd.android.cursor.item/phone_v2"
			+ "' AND " + "data1" + " IS NOT NULL";
	
			if (Version.sdkAboveOrEqual(Build.VERSION_CODES.GINGERBREAD)) {
				req += " OR (" + "mimetype" + " = '"
				+ "vnd.android.cursor.item/sip_address" + "' AND "
				+ "data1" + " IS NOT NULL)";
			} else { // sip address not available, use IM entries with sip protocol
				req += " OR (" + "mimetype"
				+ " = '" + "vnd.android.cursor.item/im" + "' AND "
				+ "lower(data6) = 'sip'" + ")";
			}
		
			// Wrapping the OR clauses in parentheses makes the display_name check apply to every
			// branch, giving "display_name IS NOT NULL AND (phone ... OR (sip ...))".
			req = "display_name" + " IS NOT NULL AND (" + req + ")";
		
			final Cursor cursor = getActivity().getContentResolver().query(
					ContactsContract.Data.CONTENT_URI, projection1, req, null,
					"display_name" + " ASC");
		
			// One Contact is made per matching Data row, so a person with two numbers appears
			// twice.
			while (cursor.moveToNext()) {
			Uri ur = null;
			
			// ur is set only when the row has a photo_id, and a non-null ur later selects the
			// Contact constructor that takes a Uri.
			if (cursor.getString(cursor.getColumnIndex("photo_id")) != null) {
				ur = Uri.parse(cursor.getString(cursor.getColumnIndex("mimetype")));
			} 
	
	
	
			Contact con = null;
			// The default type "2" stays when the name has no verified row or the lookup throws.
			String tipo = "2";
			Cursor sipContactsCursor1 = rwatsy.rawQuery("select * from " + "RubricaNumeriVerificati" + " where  nome " + "='" + cursor.getString(cursor.getColumnIndex("display_name")).replaceAll("'", "''")+"'", null);
			try {
				if (sipContactsCursor1.moveToFirst()) {
					tipo = sipContactsCursor1.getString(sipContactsCursor1.getColumnIndex("tipo"));
				}
			}
			catch(Exception e1) {
				
			}
			finally{
				sipContactsCursor1.close();
			}
			
			if (ur != null) {
	
				con = new Contact(cursor.getString(cursor.getColumnIndex("contact_id")), cursor.getString(cursor.getColumnIndex("display_name")), ur, tipo);
				
				}
			else {
				con = new Contact(cursor.getString(cursor.getColumnIndex("contact_id")),cursor.getString(cursor.getColumnIndex("display_name")), tipo);
			}
	
			listawat.add(con);
		}
		cursor.close();
		// copy and listawat are the same list object here, so the verified-only contacts added
		// below end up in copy as well.
		copy = listawat;
		String[] projection = new String[] { "_id", "nome", "privateNumber", "online", "label", "sipUri", "numero", "codicephoto", "tipo"};
	
		String sortOrder = "nome" + " COLLATE NOCASE ASC";
		//other type of contacts
		Cursor sipContactsCursor = ApplicationObserver.getReadableDb().query("RubricaNumeriVerificati", projection, null, null, "nome", null, sortOrder);
		// listawatcop is another reference to the same list, so sorting it also sorts listawat.
		List<Contact> listawatcop = listawat;
		if(listawat != null) {
		// Names of the phone contacts, used below to find verified entries that have no phone-book
		// match.
		for(int ind = 0; ind < listawat.size(); ind++) {
			name.add(listawat.get(ind).getName());
		}
		}
	
	
	
	
		// Grouping by nome in the query gives one entry per verified name.
		listaver = new ArrayList<String>();
	
		while (sipContactsCursor.moveToNext()) {
	
			listaver.add(sipContactsCursor.getString(sipContactsCursor.getColumnIndex("nome")));
		}
		sipContactsCursor.close();
	
	
		// aggiunge i contatti verificati che non sono nella rubrica del telefono
		for(String s1 : listaver) {
		// Trimmed before the comparison, so a stored name with surrounding spaces can still match
		// a phone name; the trimmed form is also used in the query below.
		String namew = StringUtils.trimToEmpty(s1);
			if(!name.contains(namew)) {
				
				Log.d("name", "" + namew);
			
				
				String where = "nome" + "=" + "'" + namew.replace("'", "''")+"'";
				sipContactsCursor = ApplicationObserver.getReadableDb().query("RubricaNumeriVerificati", projection, where, null, "nome", null, sortOrder);
	
				while (sipContactsCursor.moveToNext()) {
					// Verified-only entries get the type "g21" and no photo Uri; each row for that
					// name becomes its own Contact.
					Contact cont = new Contact(sipContactsCursor.getString(sipContactsCursor.getColumnIndex("_id")), sipContactsCursor.getString(sipContactsCursor.getColumnIndex("nome")),"g21", null, sipContactsCursor.getString(sipContactsCursor.getColumnIndex("tipo")));
					listawat.add(cont);
				}

		
				sipContactsCursor.close();
			}
		}
	
		List<String> order = new ArrayList<String>();
		if(listawat != null) {
		// Sorting happens after the verified-only entries are appended, so they are merged into
		// alphabetical order.
		Collections.sort(listawatcop, new CustomComparator());
		for(Contact contact : listawatcop ) {
			order.add(contact.getName());
		}}
		String[] columns = new String[] {"nome"};
	
		MatrixCursor cur = new MatrixCursor(columns);     
		for(String nameord : order) {
		
		cur.addRow(new Object[]{nameord});
		
		}
	  // Built from the same sorted names as the adapter, so section lookups match row positions.
	  indexer = new AlphabetIndexer(cur, 0, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	  cur.close();
	
	  // An empty list gets a bold placeholder text added to the container; the list view still
	  // receives an empty adapter.
	  if(listawatcop.size() == 0) {
		  TextView text = new TextView(getActivity());
		  text.setText(R.string.listavuota); 
		  text.setTextSize(18);
		  text.setPadding(10, 10, 10, 10);
		  text.setTypeface(null, Typeface.BOLD);
		  contain.addView(text);
		  
	  }
	  
	  Log.d("listawatcop", "" + listawatcop.size());
	  ContactsListAdapter adap =  new ContactsListAdapter(listawatcop);
	  adap.notifyDataSetChanged();
		contactsList.setAdapter(adap);

		
		}else {
			 AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(getActivity());
		        buildErrorDialog.setTitle(getActivity().getResources().getString(R.string.attenzione));
		        buildErrorDialog.setMessage(getActivity().getResources().getString(R.string.no_connection));
		        buildErrorDialog.setNegativeButton(getActivity().getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });
		        buildErrorDialog.show();
		}

}

/**
 * Adapter for the contact rows; as an inner class it reads the fragment's indexer, listaver,
 * shared preferences and alert field, and it inflates a new row view on every getView call.
 */
class ContactsListAdapter extends BaseAdapter implements SectionIndexer {
	List<Contact> contactsList;
	LinearLayout layout;
	TextView separator;
	HashMap<String, Integer> alphaIndexer;
	String[] sections;
	private Bitmap bitmapUnknown;
	private int margin;
	


	ContactsListAdapter(List<Contact> contactsList) {
		this.contactsList = contactsList;

		// The margin and the placeholder bitmap are computed once per adapter, so once each time
		// the list is rebuilt.
		margin = LinphoneUtils.pixelsToDpi(getResources(),10);
		bitmapUnknown = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_unknownsmall);

	}

	public int getCount() {
		return contactsList.size();
	}

	public Object getItem(int position) {
		return contactsList.get(position).getName();
	}

	public long getItemId(int position) {
		return 0; 

	}
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Contact cont = contactsList.get(position);

		// i contatti senza tipo e non verificati usano la prima cella, tutti gli altri la seconda
		View view;

		if(cont.getType() == null && !listaver.contains(cont.getName())) {

			view = inflater.inflate(R.layout.contact_cell, parent, false);

			TextView name = (TextView)view.findViewById(R.id.name);
			name.setText(cont.getName());

		} else {
			view = inflater.inflate(R.layout.contact_cell1, parent, false);

			TextView name = (TextView)view.findViewById(R.id.name);
			ImageView img = (ImageView)view.findViewById(R.id.forwatsy);
			name.setText(cont.getName());
			// The g21 icon is used only when the user's own tipo preference is wg21 and the
			// contact either has type g21 (verified-only entries) or tipo "0"; otherwise the icon
			// keeps whatever contact_cell1 provides.
			if(cont.getType() != null  && cont.getType().equals("g21") && shared.getString("tipo", "").equals("wg21")) {
				img.setImageResource(R.drawable.icon_g21_1);
				name.setText(cont.getName());
			}
			if(cont.getTipo().equals("0") && shared.getString("tipo", "").equals("wg21")) {
				img.setImageResource(R.drawable.icon_g21_1);
				name.setText(cont.getName());
			}
			// Clicking the icon lists every privateNumber stored for this contact's name and lets
			// the user call one of them.
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					LayoutInflater inflater = getActivity().getLayoutInflater();
					View view =  inflater.inflate(R.layout.listwatsy, null);
					builder.setView(view);
					builder.setCancelable(false);

					ListView lista  = (ListView)view.findViewById(R.id.listView_watsy);
					TextView t = (TextView)view.findViewById(R.id.textView_name);

					String[] projection = new String[] { "_id", "nome", "privateNumber", "online", "label", "sipUri", "numero", "codicephoto", "tipo"};
					String sortOrder = "nome" + " COLLATE NOCASE ASC";
					String where = "nome" + "=" + "'" + cont.getName().replace("'", "''")+"'";
					Cursor sipContactsCursor = ApplicationObserver.getReadableDb().query("RubricaNumeriVerificati", projection, where, null, null, null, sortOrder);
					ArrayList<String> numwatsy = new ArrayList<String>();

					t.setText(cont.getName());
					while (sipContactsCursor.moveToNext()) {

						numwatsy.add(sipContactsCursor.getString(sipContactsCursor.getColumnIndex("privateNumber")));


					}
					lista.setAdapter(new ListAdap(numwatsy));
					lista.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						public void onItemClick(AdapterView<?> parent, View v1, int position, long id) {
							TextView t = (TextView) v1.findViewById(R.id.textView_row);
							SharedPreferences shared = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);


							SharedPreferences.Editor editor = shared.edit();
							// The chosen number, which is the text shown in the row, is saved as
							// recall and then passed to newOutgoingCall.
							editor.putString("recall", t.getText().toString());
							editor.commit();
							LinphoneManager.getInstance().newOutgoingCall(t.getText().toString());


							Intent intent = new Intent(getActivity(), InCallActivity.class);
							startActivity(intent);
							// Because alert is a shared field, this dismisses the most recently
							// opened chooser.
							alert.dismiss();

						}});


					builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

					alert = builder.create();


					alert.setView(view, 0, 0, 0, 0);
					alert.show();

					sipContactsCursor.close();
				}

			});
		}



		ImageView icon = (ImageView)view.findViewById(R.id.icon);
		// Photo source order: with no photo data the placeholder bitmap is used; with a photo Uri
		// the picture is loaded by contact id; otherwise codicefoto, a phone contact id saved
		// during sync, is used, falling back to a resource avatar when decoding yields null.
		if (cont.getPhotoUri() == null && cont.getCodicefoto() == null) {

			icon.setImageBitmap(bitmapUnknown);

		}else if(cont.getPhotoUri() != null) {
			InputStream input = Compatibility.getContactPictureInputStream(getActivity().getContentResolver(), (cont.getID()));
			icon.setImageBitmap(BitmapFactory.decodeStream(input));
		}else {
			InputStream input = Compatibility.getContactPictureInputStream(getActivity().getContentResolver(), (cont.getCodicefoto()));
			Bitmap image = BitmapFactory.decodeStream(input);
			if(image != null) {
				icon.setImageBitmap(image);
			}else {
				icon.setImageResource(R.drawable.avatar_unknown_small);
			}
		}





		// A row shows the letter header when it is the first row of its section. For sorted names
		// Alberto, Anna, Bruno, row 0 maps to section A whose first row is 0, so it shows A; row 1
		// also maps back to row 0 and hides the header; row 2 shows B.
		separator = (TextView)view.findViewById(R.id.separator);
		layout = (LinearLayout)view.findViewById(R.id.layout);
		// il separatore viene mostrato solo sul primo elemento di ogni sezione

		if (getPositionForSection(getSectionForPosition(position)) != position) {
			separator.setVisibility(View.GONE);
			layout.setPadding(0, margin, 0, margin);
		} else {
			separator.setVisibility(View.VISIBLE);

			// Guards the substring call against an empty name, which leaves the header text as
			// inflated.
			if(cont.getName().length() != 0) {

			separator.setText(cont.getName().substring(0, 1).toUpperCase());
		    // substring dall'indice zero fino a prima dell'indice 1 cioè un carattere
		}
			layout.setPadding(0, 0, 0, margin);
		}
		return view;
	}

	/**
	 * All three SectionIndexer methods defer to the fragment's current indexer, so they are
	 * correct only while that indexer was built from this adapter's list.
	 */
	public int getPositionForSection(int section) {
		return indexer.getPositionForSection(section);
	}

	public int getSectionForPosition(int position) {

		return indexer.getSectionForPosition(position);
	}

	public Object[] getSections() {
		return indexer.getSections();
	}

}


	 /**
	  * Orders contacts by name ignoring case, e.g. "anna" before "Bruno", which a plain compareTo
	  * would put after it.
	  */
	 public class CustomComparator implements Comparator<Contact> {
	        @Override
	        public int compare(Contact o1, Contact o2) {
	            return (o1.getName().toLowerCase()).compareTo(o2.getName().toLowerCase());
	        }
	    }

	  /**
	   * Adapter for the number chooser; each row is a freshly inflated row_alert with the number
	   * in textView_row, which the chooser's click handler reads back.
	   */
	  class ListAdap extends BaseAdapter {
			List<String> list;

			ListAdap( List<String> list) {
				this.list = list;

			}

			public int getCount() {
				return list.size();
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return 0;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				View row = getActivity().getLayoutInflater().inflate(R.layout.row_alert, null, false);
				TextView text = (TextView)row.findViewById(R.id.textView_row);
				text.setText(list.get(position));
				return row;
			}

			
		}

	  
	  /**
	   * Background sync. onPreExecute sets up the database handle and maps and shows the progress
	   * view on the UI thread, doInBackground reads the phone book and calls the web service, and
	   * onPostExecute records the outcome in rubfull and builds the list.
	   */
	  class Rubrica extends AsyncTask<Void, String, String> {
			private SQLiteDatabase db;
			/**
			 * Maps a normalized number to a display name. It is filled in sincronizza and read
			 * back by cell number when the server's buddies are stored; a number listed under two
			 * names keeps the last one read.
			 */
			private HashMap<String, String> hashContatti;
			/**
			 * Maps a normalized number to the contact id of a contact that has a photo, or to
			 * null; the value is stored as codicephoto.
			 */
			private HashMap<String, String> hashphoto;
	        private String idphoto;


			private PhoneNumberUtil phoneUtil;
			
	  		private String nazioneUtil;

	  		private int prefixUtil;
	  		private Phonenumber.PhoneNumber phonenumber;
	  		private String prefisso;
	    	private String numeroconareacode;
	    	private ProgressDialog progress;
			private Contacts contacts;
			// Set once the server's buddies are stored; only then is the sync marked done.
			private boolean sincronizzata = false;
	    	
			
			@Override
			protected String doInBackground(Void...params) {
				
				try {
					// Any exception ends the sync silently, and onPostExecute leaves rubfull unset.
					sincronizza();
				}
				catch(Exception e) {
					
				}
				
				return null;
			}
			
			/**
			 * Builds one WatsyBuddy per phone row, normalizing each number the same way as the map
			 * keys, then hands them to updateWatsyContactinDb when online.
			 */
			public void sincronizza() {
				contacts = new Contacts();
				  
				  
					Cursor cursorPhones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null , null,null, null);
				
					cursorPhones.moveToFirst();
					// Fallback prefix used for numbers that are not in + form or that
					// libphonenumber cannot parse.
					prefisso = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("prefisso_salvato", "39");
					// an empty phone book sends an empty list
					if (cursorPhones.getCount() > 0)
					do {		
	                    // idphoto is reset to null for rows without a photo, so a previous row's
	                    // id does not carry over.
	                    if (cursorPhones.getString(cursorPhones.getColumnIndex("photo_id")) != null) {
	                        idphoto = cursorPhones.getString(cursorPhones.getColumnIndex("contact_id"));
	                    }else {
	                    	idphoto = null;
	                    }
					String nomeContatto = cursorPhones.getString(cursorPhones.getColumnIndex("display_name"));
					// Spaces are removed first so the prefix checks below see the leading digits,
					// e.g. "00 44 12" becomes "004412".
					String number = cursorPhones.getString(cursorPhones.getColumnIndex("data1")).replace(" ", "");
					
					// A leading 00 is rewritten to +, e.g. "0044123456" becomes "+44123456", so
					// both international forms take the parsing branch.
					if(number.startsWith("00")) {
						number = number.replaceFirst("00", "+");
					}
					if(number.startsWith("+")){
						try {
							
			 			Separa_Numeri(number);

						// Keys and buddy numbers drop dashes and whitespace, and the buddy carries
						// the parsed country code as its prefix instead of the saved one.
						hashContatti.put((StringUtils.deleteWhitespace(numeroconareacode.replaceAll("-", ""))), nomeContatto); 
	                    hashphoto.put((StringUtils.deleteWhitespace(numeroconareacode.replaceAll("-", ""))), idphoto);
						WatsyBuddy wb = new WatsyBuddy(StringUtils.deleteWhitespace(numeroconareacode.replaceAll("-", "")),Integer.toString(prefixUtil),"","","",null);
						contacts.add(wb);
						
						}
						catch(NumberParseException e) {
						// An unparsable + number is kept whole, plus sign included, and paired
						// with the saved prefix.
						hashContatti.put(number.replaceAll("-", ""), nomeContatto);	
	                    
	                        hashphoto.put((number.replaceAll("-", "")), idphoto);
						    WatsyBuddy wb = new WatsyBuddy(StringUtils.deleteWhitespace(number.replaceAll("-", "")),prefisso,"","","",null);
		
						    contacts.add(wb);
						
						}
					}else {
						
						// Local-format numbers are sent as written, minus dashes, with the saved
						// prefix.
						hashContatti.put(number.replaceAll("-", ""), nomeContatto);	
	                    hashphoto.put((number.replaceAll("-", "")), idphoto);
						WatsyBuddy wb = new WatsyBuddy(StringUtils.deleteWhitespace(number.replaceAll("-", "")),prefisso,"","","",null);
						
						contacts.add(wb);
						
					}
				}while (cursorPhones.moveToNext());
					// Without a connection the collected buddies are not sent and the table is
					// untouched, so sincronizzata stays false.
					if(WebService.checkDeviceConnection(getActivity())) {
					updateWatsyContactinDb(db, hashContatti,contacts, getActivity());
					
					}
					cursorPhones.close();
			
				
			}
			public void removeAllWatsyFriends(SQLiteDatabase db) {
				
				// Empties the whole verified table; it is called only after the server has
				// returned a buddy array.
				db.delete("RubricaNumeriVerificati", null, null);
				
			}
	  	
			/**
			 * Sends the collected numbers with the saved token and, on a non-null reply, replaces
			 * the table's contents with one row per returned buddy. Only a non-null reply sets
			 * sincronizzata; the caught network, service and parsing exceptions are printed and
			 * leave it false.
			 */
			public void updateWatsyContactinDb(SQLiteDatabase db, HashMap<String, String> hashContatti,Contacts contacts, Context contestoNuovo) {
				final String tag = "RubricaAsyncTask" + " - updateWatsyContactinDb";
				
				SharedPreferences shared = contestoNuovo.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
				String token = shared.getString("token","testd");
				WatsyServicePortType ws = new WatsyServicePortTypeProxy();
				
				if ((token != null) && (contacts != null)) {
					try {
						
						
						WatsyBuddy[] wb = ws.getBuddies(token, contacts);
						//buttare via tutti i contatti prima di questo sync
						if(wb != null) {
						removeAllWatsyFriends(db);
						ContentValues values = new ContentValues();
						Log.v(tag, "la dimensione di contacts: "+contacts.size());
				
						for (WatsyBuddy wbb : wb) {
							
							// For a cell number of "-1" the row name comes from the buddy's label
							// instead of from hashContatti.
							if(!wbb.getCellNumber().equals("-1")) {
							values.put("privateNumber", wbb.getPrivateNumber());
							values.put("prefisso", wbb.getCellPrefix());
							values.put("sipUri", wbb.getSipuri());
							values.put("watsonId", Long.valueOf(wbb.getWatsonId()));
							values.put("label", wbb.getLabel());
							values.put("numero", wbb.getCellNumber());
							// Looked up by the buddy's cell number, which has to equal a key built
							// in sincronizza; a miss stores a null name.
							values.put("nome", hashContatti.get(wbb.getCellNumber()));
							values.put("codicephoto", hashphoto.get(wbb.getCellNumber()));
							values.put("tipo", wbb.getTipo());

							
							if(db != null) {
								// Each insert runs in its own transaction.
								db.beginTransaction();
								db.insert("RubricaNumeriVerificati", null, values);
								db.setTransactionSuccessful();
								db.endTransaction();
							}
						}else {
							
							values.put("privateNumber", wbb.getPrivateNumber());
							values.put("prefisso", wbb.getCellPrefix());
							values.put("sipUri", wbb.getSipuri());
							values.put("watsonId", Long.valueOf(wbb.getWatsonId()));
							values.put("label", wbb.getLabel());
							values.put("numero", wbb.getCellNumber());
							values.put("nome", wbb.getLabel());
							values.put("codicephoto", hashphoto.get(wbb.getCellNumber()));
							values.put("tipo", wbb.getTipo());
							
							if(db != null) {
								db.beginTransaction();
								db.insert("RubricaNumeriVerificati", null, values);
								db.setTransactionSuccessful();
								db.endTransaction();
							}
						}
							// values is cleared so fields from one buddy never leak into the next
							// row; contacts is emptied too, after the request has already used it.
							values.clear(); //clear the hashmap contents
							contacts.clear(); //rimuove gli elementi

						}
						sincronizzata = true;
					} 
					}catch (SocketTimeoutException e) {
						e.printStackTrace();
					} catch (ConnectTimeoutException e) {
						e.printStackTrace();
					} catch (WatsyException e) {
					e.printStackTrace();
					} catch (IOException e) {
					e.printStackTrace();
					} catch (XmlPullParserException e) {
					e.printStackTrace();
					}
				
				} else {
					Log.v(tag, "token o contacts sono nulli");
				}
	 		}
	  		
	  		
	  		// separa il prefisso internazionale dal resto del numero
	  		public void Separa_Numeri(String number) throws NumberParseException {
	   		 
		   	    phoneUtil = PhoneNumberUtil.getInstance();
		   	    
		   	    // Parsing with a null region requires the number to start with +, which
		   	    // sincronizza ensures before calling.
		   	    phonenumber = phoneUtil.parse(number,null);
		   	
		   	    nazioneUtil = phoneUtil.getRegionCodeForNumber(phonenumber);

				prefixUtil = phonenumber.getCountryCode();
				
				
				// salta il "+" e le cifre del prefisso
				Integer indice = String.valueOf(prefixUtil).length() + 1;

		        // Skips the plus sign and the country code digits, e.g. "+441234567890" gives
		        // country code 44, indice 3 and numeroconareacode "1234567890".
		        numeroconareacode = number.substring(indice);
		    	    
			}
		  	
	  		@Override
	  		protected void onPreExecute() {
	  			super.onPreExecute();
				
	  			// Runs on the UI thread before doInBackground, so the maps exist before
	  			// sincronizza fills them.
	  			db = ApplicationObserver.getWritableDb();
				
				   hashContatti = new HashMap<>();
                   hashphoto = new HashMap<>();
				   
				   // mydialog is the progress view inside the layout; onPostExecute hides it
				   // again.
				   mydialog.setVisibility(View.VISIBLE);
	  			
	  		}
	  		
	   		@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
	   			
	   			 // Any exception from hiding the view, saving the flag or building the list is
	   			 // swallowed here.
	   			 try{
					 mydialog.setVisibility(View.GONE);

					 SharedPreferences shared = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);

					 SharedPreferences.Editor editor = shared.edit();
					  // rubfull is set before the list is built, so after a sync that stored the
					  // server's buddies later onCreateView calls read from the database instead
					  // of syncing again.
					  editor.putBoolean("rubfull", sincronizzata);
					  editor.commit();

					 setAllContact();

				 }
				catch (Exception e)
				{

				}
			}
	


  
		}

	
	  }
