/*
 * Shows the device's e-mail contacts as a checkable list, keeps a running count of checked rows,
 * and sends the checked addresses as invitations through a web service. onCreateView loads the
 * contacts cursor into listcont, sorts it, builds the AlphabetIndexer and installs a
 * NumbersAdapter; the search watcher and the select-all menu rebuild these fragment fields the
 * same way. NumbersAdapter reads the fragment's shared cursor and indexer for its section headers,
 * so each of those code paths assigns a new cursor and indexer before setting a new adapter. The
 * invite button collects the checked addresses into email and starts InviteMail or InviteMailG21,
 * chosen by the "tipo" preference; on success each task reloads the list with nothing checked.
 */
package it.inova.c_new_versioon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortType;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.WebService;
import it.melvalin.webservice.model.VectorString;
import it.melvalin.webservice.model.WatsyException;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.ksoap2.SoapFault;
import org.linphone.LinphoneUtils;
import org.xmlpull.v1.XmlPullParserException;

public class InviteFriendsFragment extends Fragment{
	/**
	 * Shows the value of count; checkbox changes, select-all and a successful send update it.
	 */
	TextView countinv;
	/**
	 * Rows whose display names give the section letters drawn by getView; they must line up with
	 * the list the adapter shows.
	 */
	Cursor cursor, cursor1;
	ListView lista;
	AlphabetIndexer indexer;
	/**
	 * Every contact row with an address, sorted by name; selection flags live on these objects, so
	 * they survive filtering.
	 */
	List<Contattiphone> listcont;
	LayoutInflater mInflater;
	private EditText editSearchText;
	/**
	 * The rows currently shown: a filtered copy while searching, or listcont itself after
	 * select-all.
	 */
	List<Contattiphone> sublist = null;
	/**
	 * Running number of checked contacts, changed by the checkbox listener in getView and reset by
	 * select-all and after a send.
	 */
	int count=0;
	/**
	 * True after the menu last checked every row, so the next menu press clears them all.
	 */
	boolean selected= false;
	/**
	 * Addresses from the last press of the send button; InviteMailG21's retry dialog sends this
	 * array again.
	 */
	String[] email=null;
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.invite_friends, menu);
	}

	/**
	 * Whatever item is chosen, toggles every contact between all checked and all unchecked, swaps
	 * the item's title to match, and shows the full list again.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Clearing the search field runs the TextWatcher below, which rebuilds sublist, cursor and
		// the adapter with no filter before the toggle runs.
		editSearchText.setText("");
		Iterator<Contattiphone> iter = listcont.iterator();
		count=0;
		// When selecting, count ends at the list size, for example 12 contacts give 12; when
		// deselecting, it stays at 0.
		while (iter.hasNext()) {
			if (!selected){
				iter.next().setSelected(true);
				count++;
			}
			else
				iter.next().setSelected(false);

		}
		countinv.setText(String.valueOf(count));
		if (!selected){
			selected = true;
			item.setTitle(getResources().getString(R.string.deselect_all));
		}

		else{
			selected = false;
			item.setTitle(getResources().getString(R.string.select_all));
		}
		// The same list object as listcont, so the sort below reorders listcont in place and the
		// shown rows are the full list.
		sublist = listcont;
		// The contacts cursor is queried again so the indexer and the separator letters follow the
		// full, unfiltered rows.
		cursor=getActivity().getContentResolver().query(Email.CONTENT_URI,
				new String[] { Email._ID, Email.DISPLAY_NAME_PRIMARY, Email.CONTACT_ID,Phone.NUMBER }, null, null, Email.DISPLAY_NAME_PRIMARY + " COLLATE NOCASE ASC");
		Collections.sort(sublist, new CustomComparator());
		indexer = new AlphabetIndexer(cursor,
				cursor.getColumnIndex(Email.DISPLAY_NAME_PRIMARY), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		lista.setAdapter(new NumbersAdapter(sublist));
		return true;
	}

	/**
	 * Builds the screen, loads every e-mail contact into listcont and sets up the invite button,
	 * the search filter and the row clicks.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater=inflater;
		View view = inflater.inflate(R.layout.invite_friends_multichoice,container,false);
		SharedPreferences shared = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		setHasOptionsMenu(true);
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("");
		((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		lista = (ListView) view.findViewById(R.id.contactsListinvite);
		LinearLayout lay = (LinearLayout) view.findViewById(R.id.numsmsres);
		lay.setVisibility(View.INVISIBLE);
		// Phone.NUMBER and Email.DATA name the same data1 column, so this projection includes the
		// address read into each Contattiphone below.
		cursor =getActivity().getContentResolver().query(Email.CONTENT_URI,
				new String[] { Email._ID, Email.DISPLAY_NAME_PRIMARY, Email.CONTACT_ID,Phone.NUMBER }, null, null, Email.DISPLAY_NAME_PRIMARY + " COLLATE NOCASE ASC");
		listcont = new ArrayList<Contattiphone>();
		editSearchText=(EditText) view.findViewById(R.id.invite);
		countinv = (TextView) view.findViewById(R.id.textView_count);
		Button invite = (Button) view.findViewById(R.id.button_invite);
		invite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = getActivity().getLayoutInflater();
				final View view = inflater.inflate(R.layout.dialoginvite, null);
				builder.setView(view);
				TextView title = (TextView)view.findViewById(R.id.textView_name);
				title.setText(getResources().getString(R.string.invitefriends));
				TextView message = (TextView)view.findViewById(R.id.textView_message);
				// The format string gets the selected count twice.
				String mytext = String.format(getResources().getString(R.string.textdialoginvitemassiv), count, count);
				message.setText(mytext);
				builder.setCancelable(false);
				// The negative button does the sending; the positive one below only closes the
				// dialog.
				builder.setNegativeButton(getResources().getString(R.string.invia),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id){
								List<String> emails = new ArrayList<String>();
								// Reads listcont rather than the filtered list, so checked
								// contacts hidden by the current search are invited too.
								Iterator<Contattiphone> iter = listcont.iterator();
								while (iter.hasNext()) {
									Contattiphone cont=iter.next();
									if (cont.isSelected())
										emails.add(cont.getEmail());
								}
								// With nothing selected, email is null, so nothing is sent again to
								// the previous recipients.
								if (emails.size()>0){
									int number = emails.size();
									email = new String[number];
									for (int ind = 0;ind < number;ind++) {
										email[ind] = emails.get(ind);
									}									
								}
								else email = null;
								SharedPreferences shared = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
								// The "tipo" values "wg21" and "wg21-temp" send through
								// inviteG21Email; any other value, or none, uses inviteMassivo.
								if(shared.getString("tipo", "").equals("wg21") || shared.getString("tipo", "").equals("wg21-temp")){
									if (email!=null){
										if (email.length>0){
											new InviteMailG21(email).execute();	
										}										
									}
									else
										Toast.makeText(getActivity(),getResources().getString(R.string.contactempty), Toast.LENGTH_LONG).show();
								}
								else{
									if (email!=null){
										if (email.length>0){
											new InviteMail(email).execute();	
										}										
									}
									else
										Toast.makeText(getActivity(),getResources().getString(R.string.contactempty), Toast.LENGTH_LONG).show();
								}
								dialog.cancel();
							}
						});

				builder.setPositiveButton(getResources()
						.getString(R.string.textAnnulla),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				final AlertDialog alert = builder.create();
				// Sets the custom view with no spacing around it.
				alert.setView(view, 0, 0, 0, 0);
				alert.show();
			}
		});
		// The query returns one row per address, so a contact with two addresses gives two list
		// entries.
		while (cursor.moveToNext()) {
			listcont.add(new Contattiphone(cursor.getString(cursor.getColumnIndex(Email.DISPLAY_NAME_PRIMARY)),cursor.getString(cursor.getColumnIndex(Email.DATA))));
		}
		Collections.sort(listcont, new CustomComparator());
		// The indexer works on the cursor's row order, while the adapter shows listcont after the
		// Java sort; getView takes separator letters from the cursor at the same position.
		indexer = new AlphabetIndexer(cursor,
				cursor.getColumnIndex(Email.DISPLAY_NAME_PRIMARY), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		lista.setAdapter(new NumbersAdapter(listcont));
		editSearchText.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void  afterTextChanged(Editable s) {
		        if (s.length() == 0) {
		        }
		    }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the contacts whose name contains the typed text, ignoring case; typing
				// "an" keeps both "Anna" and "Stefano".
				Iterator<Contattiphone> iter = listcont.iterator();
				sublist =  new ArrayList<Contattiphone>();
				while (iter.hasNext()) {
					Contattiphone cont=iter.next();
					if (cont.getNome().toUpperCase().contains(editSearchText.getText().toString().toUpperCase()))
						sublist.add(cont);
				}
				Collections.sort(sublist, new CustomComparator());
				// The cursor holds sublist's own names in its order (not the rows of a LIKE query,
				// which reads % and _ as wildcards), so the indexer's positions follow the filtered
				// rows.
				MatrixCursor rows = new MatrixCursor(new String[] { Email.DISPLAY_NAME_PRIMARY });
				for (Contattiphone cont : sublist)
					rows.addRow(new Object[] { cont.getNome() });
				cursor = rows;
				indexer = new AlphabetIndexer(cursor,
						cursor.getColumnIndex(Email.DISPLAY_NAME_PRIMARY), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
				lista.setAdapter(new NumbersAdapter(sublist));
			}
		});
		// Toggling the row's checkbox runs the checkbox listener set in getView, which updates the
		// contact's flag and the count.
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				CheckBox che = (CheckBox)v.findViewById(R.id.checkBox1);
				if (che.isChecked())
					che.setChecked(false);
				else
					che.setChecked(true);
			}			
		});
		return view;
	}
	/**
	 * nome is the display name and email holds the address read from the contact's data1
	 * column; selected starts false.
	 */
	public class Contattiphone {
		String nome,email;
		boolean selected;
		public Contattiphone (String nome, String email){
			this.nome=nome;
			this.email=email;
		}
		public String getNome() {
			return nome;
		}
		public void setNome(String nome) {
			this.nome = nome;
		}
		public String getEmail() {
			return email;
		}
		public void setEmail(String email) {
			this.email = email;
		}
		public boolean isSelected() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
	/**
	 * Sends the given addresses with inviteMassivo while a progress dialog is shown; on success it
	 * reloads the list unchecked, and on any failure it shows a no-connection dialog.
	 */
	private class InviteMail extends AsyncTask<Void, Integer,Void> {
		private ProgressDialog progress;
		String[] email;
		List<String> emails;
		public InviteMail(String[] email) {
			super();
			this.email = email;
		}
		/**
		 * The progress dialog is indeterminate and can't be dismissed by the user; onCancelled or
		 * onPostExecute closes it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//(title, message, indeterminate, cancelable)
			progress = ProgressDialog.show(getActivity(), null,getActivity().getResources().getString(R.string.caricamento), true, false);
		}
		@Override
		protected Void doInBackground(Void... params) {
			// With no connection the call is skipped and the task is cancelled, which leads to the
			// error dialog.
			if (WebService.checkDeviceConnection(getActivity())) {
				SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
				final String token = settings.getString("token", null);
				WatsyServicePortType webservice= new WatsyServicePortTypeProxy();
				try {
					webservice.inviteMassivo(token, email);
				} catch (SoapFault e) {
					// Cancelling here makes AsyncTask run onCancelled instead of onPostExecute
					// once doInBackground returns.
					cancel(true);
				} catch (WatsyException e) {
					cancel(true);
					e.printStackTrace();
				} catch (IOException e) {
					cancel(true);
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					cancel(true);
					e.printStackTrace();
				}
			} else {
				cancel(true);
				
			}
			return null;
		}
		
		/**
		 * Runs on the UI thread after a cancel: closes the progress dialog and reports the failure
		 * as a connection problem, whatever the cause.
		 */
		protected void onCancelled() {
			if (progress != null)
				progress.dismiss();
			AlertDialog.Builder buildErrorDialog= new AlertDialog.Builder(getActivity());
			buildErrorDialog.setTitle(getActivity().getResources().getString(R.string.attenzione));
			buildErrorDialog.setMessage(getActivity().getResources().getString(R.string.no_connection));
			buildErrorDialog.setNegativeButton(getActivity().getResources().getString(R.string.close_button_text),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			buildErrorDialog.show();
		}
		
		/**
		 * Runs only after a call that did not throw: resets the count, reloads the contacts and
		 * rebuilds the indexer and adapter.
		 */
		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			count=0;
			progress.dismiss();
			cursor=getActivity().getContentResolver().query(Email.CONTENT_URI,
					new String[] { Email._ID, Email.DISPLAY_NAME_PRIMARY, Email.CONTACT_ID,Phone.NUMBER }, null, null, Email.DISPLAY_NAME_PRIMARY + " COLLATE NOCASE ASC");
			// New Contattiphone objects start unchecked, so earlier selections are dropped,
			// matching the count of 0.
			listcont = new ArrayList<Contattiphone>();
			while (cursor.moveToNext()) {
				listcont.add(new Contattiphone(cursor.getString(cursor.getColumnIndex(Email.DISPLAY_NAME_PRIMARY)),cursor.getString(cursor.getColumnIndex(Email.DATA))));
				
			}
			Collections.sort(listcont, new CustomComparator());
			indexer = new AlphabetIndexer(cursor,
					cursor.getColumnIndex(Email.DISPLAY_NAME_PRIMARY), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			lista.setAdapter(new NumbersAdapter(listcont));
			countinv.setText("0");
			Toast.makeText(getActivity(),getResources().getString(R.string.formsent), Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * Sends the addresses with inviteG21Email, without a progress dialog; after a timeout, an EOF
	 * or no connection it offers to try again.
	 */
	private class InviteMailG21 extends AsyncTask<Void, Integer, Void> {
		String [] emails;
		public InviteMailG21(String[] email) {
			super();
			this.emails=email;
		}
		@Override
		protected Void doInBackground(Void... params) {
			if (WebService.checkDeviceConnection(getActivity())) {
					WatsyServicePortType webservice = new WatsyServicePortTypeProxy();
					SharedPreferences shared = getActivity().getSharedPreferences("Preferences",Context.MODE_PRIVATE);
					String token = shared.getString("token", null);
					// The web service takes the addresses as a VectorString, filled in the array's
					// order.
					VectorString vec =new VectorString();
					for (int i=0;i<emails.length;i++)
						vec.add(emails[i]);
						try {
							webservice.inviteG21Email(token, vec);
						}
						// connection timeout error
						catch (SocketTimeoutException e1) {
							cancel(true);
							e1.printStackTrace();
						} catch (ConnectTimeoutException e1) {
							cancel(true);
							e1.printStackTrace();
						} catch (TimeoutException e1) {
							cancel(true);
							e1.printStackTrace();
						} catch (EOFException e1) {
							cancel(true);
							e1.printStackTrace();
						}
			} else {
				cancel(true);
			}
			return null;
		}
		/**
		 * Its button starts a new task with the fragment's email field, the addresses from the
		 * last send press, so a retry sends the same array again; any exception while building the
		 * dialog is printed and not rethrown.
		 */
		protected void onCancelled() {
			try {
				AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(getActivity());
				buildErrorDialog.setTitle(getActivity().getResources().getString(R.string.attenzione));
				buildErrorDialog.setMessage(getActivity().getResources().getString(R.string.senderror));
				buildErrorDialog.setNegativeButton(getActivity().getResources().getString(R.string.conferma),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								new InviteMailG21(email).execute();
							}
						});
				buildErrorDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Same reload as InviteMail's onPostExecute, except there is no progress dialog to close.
		 */
		@Override
		protected void onPostExecute(final Void result) {
			count=0;
			cursor=getActivity().getContentResolver().query(Email.CONTENT_URI,
					new String[] { Email._ID, Email.DISPLAY_NAME_PRIMARY, Email.CONTACT_ID,Phone.NUMBER }, null, null, Email.DISPLAY_NAME_PRIMARY + " COLLATE NOCASE ASC");
			listcont = new ArrayList<Contattiphone>();
			while (cursor.moveToNext()) {
				listcont.add(new Contattiphone(cursor.getString(cursor.getColumnIndex(Email.DISPLAY_NAME_PRIMARY)),cursor.getString(cursor.getColumnIndex(Email.DATA))));
				
			}
			Collections.sort(listcont, new CustomComparator());
			indexer = new AlphabetIndexer(cursor,
					cursor.getColumnIndex(Email.DISPLAY_NAME_PRIMARY), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			lista.setAdapter(new NumbersAdapter(listcont));
			countinv.setText("0");
			Toast.makeText(getActivity(),getResources().getString(R.string.formsent), Toast.LENGTH_LONG).show();
			
		}
		
	}

	/**
	 * Orders contacts by lowercased display name, so "alice" comes before "Bruno" and "bruno" ties
	 * with "Bruno".
	 */
	public class CustomComparator implements Comparator<Contattiphone> {
		@Override
		public int compare(final Contattiphone object1, final Contattiphone object2) {
			return object1.getNome().toLowerCase().compareTo(object2.getNome().toLowerCase());
		}
	}

	/**
	 * Shows a list of Contattiphone rows with a checkbox and a letter header on the first row of
	 * each section; sections come from the fragment's current indexer and cursor, not from the
	 * list it holds.
	 */
	public class NumbersAdapter extends BaseAdapter implements SectionIndexer{
		TextView separator;
		LinearLayout layout;
		List<Contattiphone> list;
		CheckBox che;
		public NumbersAdapter(List<Contattiphone> list) {
			super();
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		/**
		 * Rows are reached only by position, through list and cursor; no item object or id is
		 * given.
		 */
		public Object getItem(int position) {
			Log.d("getItem","getItem");
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a new row every time, ignoring convertView, so no listener from an earlier row
		 * is left on the checkbox.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.row_multichoice,parent,false);
			int padding = LinphoneUtils.pixelsToDpi(getResources(), 10);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView mail = (TextView)view.findViewById(R.id.mailincont);
			// Moves the shared cursor to the same position so the separator letter below matches
			// this row.
			cursor.moveToPosition(position);
			final Contattiphone cont = list.get(position);
			name.setText(cont.getNome());
			mail.setText(cont.getEmail());
			che = (CheckBox)view.findViewById(R.id.checkBox1);
			// The box is checked before the listener is attached, so restoring a saved selection
			// doesn't add to count again.
			if (cont.isSelected())
				che.setChecked(true);
			che.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
					cont.setSelected(isChecked);
					if (isChecked){
						count++;
						countinv.setText(String.valueOf(count));
					}
					else{
						count--;
						countinv.setText(String.valueOf(count));
					}
				}
			});
			separator = (TextView) view.findViewById(R.id.separator);
			layout = (LinearLayout) view.findViewById(R.id.layout);
			// A row is a section's first row when its section begins at its own position: with
			// Alberto, Anna, Bruno at 0, 1, 2, Anna's section begins at 0, so she gets no header,
			// while Bruno's begins at 2, so he gets "B".
			if (getPositionForSection(getSectionForPosition(position)) != position) {
				separator.setVisibility(View.GONE);
				// No separator, so padding on top and bottom
				layout.setPadding(0, padding, 0, padding);
			} else {
				separator.setVisibility(View.VISIBLE);
				// Takes the first character of the cursor's name at this position, uppercased, as
				// the header.
				separator.setText(String.valueOf(cursor.getString(cursor.getColumnIndex(Email.DISPLAY_NAME_PRIMARY)).substring(0,1).toUpperCase()));
				// Separator shown, so padding on the bottom only
				layout.setPadding(0, 0, 0, padding);
			}
			return view;
		}

		/**
		 * Each of the three SectionIndexer methods passes the call to whichever indexer the
		 * fragment assigned last.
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


}
