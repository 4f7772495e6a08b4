/*
 * Shows the phone's contacts as a searchable list, grouped by letter, with a checkbox on each row,
 * and sends the ticked numbers as SMS invites through the web service. onCreateView reads the
 * contacts provider into listcont, builds an AlphabetIndexer over the cursor, and wires up the
 * search box, row taps and the invite button. Each Contattiphone keeps its own ticked state, and
 * the running total lives in count, which the checkbox listener, the row tap and the invite button
 * all read. NumberSMS loads the invite limit into invitiDisponibili, and InviaSMS posts the chosen
 * numbers, then resets count and reloads the list.
 */
package it.inova.c_new_versioon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortType;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.WebService;
import it.melvalin.webservice.model.WatsyException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.ksoap2.SoapFault;
import org.linphone.LinphoneUtils;
import org.xmlpull.v1.XmlPullParserException;

public class Invite_from_Nmbers_Fragment extends Fragment {

	ListView lista;
	TextView invitiDisponibili;
	TextView countinv;
	/**
	 * Every phone row read from the provider, sorted by name. The invite button reads the selected
	 * flags on these objects, so ticks made while a search is active still count, because sublist
	 * holds the same objects.
	 */
	List<Contattiphone> listcont;
	/**
	 * Read by getView for the section letter and by the indexer. While searching it is replaced by
	 * a MatrixCursor, and after sending it is queried again.
	 */
	Cursor cursor;
	Cursor cursor1;
	/**
	 * Maps row positions to sections of the alphabet " ABCDEFGHIJKLMNOPQRSTUVWXYZ" over the
	 * display name column. The adapter's section methods read this field, so they always use the
	 * indexer assigned last.
	 */
	AlphabetIndexer indexer;
	LayoutInflater mInflater;
	/**
	 * The search result, rebuilt on every change to the search text.
	 */
	List<Contattiphone> sublist = null;
	/**
	 * Number of ticks counted against the limit. The checkbox listener raises and lowers it,
	 * countinv shows it, and it goes back to 0 after a send.
	 */
	int count = 0;
	boolean selected = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		// Kept so getView can inflate rows later.
		mInflater = inflater;
		View view = inflater.inflate(R.layout.invite_friends_multichoice, container, false);
		lista = (ListView) view.findViewById(R.id.contactsListinvite);
		invitiDisponibili = (TextView) view.findViewById(R.id.textView_numb_invite);

		/*
		 * Recupero il numero di inviti che ha a disposizione il contatto
		 */
		new NumberSMS().execute();
		/*
		 * Carico la lista di tutti i contatti in memoria.
		 */
		 cursor = getActivity().getContentResolver().query(
				Phone.CONTENT_URI,
				new String[] { Phone._ID, Phone.DISPLAY_NAME,
						Phone.NUMBER, Phone.NUMBER, Phone.MIMETYPE },
				null, null, Phone.DISPLAY_NAME + " COLLATE NOCASE ASC");

		// Filled from the cursor below, after the button and its listeners are set up.
		listcont = new ArrayList<Contattiphone>();
		final EditText editSearchText = (EditText) view
				.findViewById(R.id.invite);
		countinv = (TextView) view.findViewById(R.id.textView_count);
		Button invite = (Button) view.findViewById(R.id.button_invite);
		// With count at 0 this only shows the invitemax toast. Otherwise it opens a confirmation
		// dialog that builds and sends the number list.
		invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (count > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					
					LayoutInflater inflater = getActivity().getLayoutInflater();
					View view = inflater.inflate(R.layout.dialoginvite, null);
					builder.setView(view);
					TextView title = (TextView) view.findViewById(R.id.textView_name);
					title.setText(getResources().getString(R.string.invitefriends));
			    	TextView message = (TextView) view.findViewById(R.id.textView_message);
					// The format string receives count twice.
					String mytext = String.format(getResources().getString(R.string.textdialoginvitemassiv),count, count);
					message.setText(mytext);					
					// The dialog cannot be dismissed without pressing one of its two buttons.
					builder.setCancelable(false);
					// The negative slot carries the send label and holds all of the send logic;
					// the positive slot only cancels.
					builder.setNegativeButton(getResources().getString(
							R.string.invia),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									// Used as the default region for numbers written without an
									// international prefix. It is null if no country code was ever
									// stored.
									String countryCode = getActivity()
											.getSharedPreferences("Preferences",Context.MODE_PRIVATE)
											.getString("countryCode", null);
									List<String> numerinv = new ArrayList<String>();
									
									if (listcont.size() > 0) {
										for (Contattiphone contatto : listcont) {
											if (contatto.isSelected() == true) {
												String numberStr = contatto
														.getNumero();
												PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
												Phonenumber.PhoneNumber numberProto;
												try {
													numberProto = phoneUtil
															.parse(numberStr,countryCode);
													phoneUtil
															.format(numberProto,
							                                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
													   // Each number becomes the country code, a space,
													   // then the national number. For example, "333
													   // 1234567" with region "IT" gives "39 3331234567".
													   Phonenumber.PhoneNumber pNumber = phoneUtil.parse(
															   numberStr, countryCode
							                                    );
													numerinv.add(""
															+ pNumber.getCountryCode() + " "
									                                        + pNumber.getNationalNumber());
												} catch (NumberParseException e) {
												}
											}
										}
									}
									// Copies the list into an array, which is the form the web
									// service call takes.
									Iterator<String> it = numerinv.iterator();
									String[] numbers = new String[numerinv.size()];
									int ind = 0;
									while (it.hasNext()) {
										numbers[ind] = it.next();
										ind++;
									}
									Log.d("numbers.length",
											numbers.length + "");
									if (numbers != null) {
										// If every selected number failed to parse, the array is
										// empty and a contactempty toast appears instead of a
										// network call.
										if (numbers.length > 0) {
											new InviaSMS(numbers).execute();
										}
										else {
										Toast.makeText(
												getActivity(),
												getResources().getString(
														R.string.contactempty),
												Toast.LENGTH_LONG).show();
									}
										}
									// The dialog closes either way, and InviaSMS then runs on its
									// own.
									dialog.cancel();
								}
							});
					builder.setPositiveButton(getResources().getString(
							R.string.textAnnulla),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					
					AlertDialog alert = builder.create();
					alert.setView(view, 0, 0, 0, 0);
					alert.show();

				} else {
					Toast.makeText(getActivity(), R.string.invitemax,
							Toast.LENGTH_LONG).show();
				}
			}
		});

		// Adds one entry per phone row, so a contact with two numbers appears twice under the same
		// name.
		while (cursor.moveToNext()) {
			listcont.add(new Contattiphone(cursor.getString(cursor
					.getColumnIndex(Phone.DISPLAY_NAME)), cursor
					.getString(cursor.getColumnIndex(Phone.NUMBER))));
		}
		Collections.sort(listcont, new CustomComparator());
		// The indexer reads names from the cursor, not from listcont.
		indexer = new AlphabetIndexer(cursor, cursor
				.getColumnIndex(Phone.DISPLAY_NAME), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");

		
			lista.setAdapter(new NumbersAdapter(listcont));
		
		editSearchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps contacts whose names contain the typed text, ignoring case. For example,
				// "mar" matches both "Maria" and "Omar". Empty text matches every contact and
				// gives back the full list.
				Iterator<Contattiphone> iter = listcont.iterator();
				sublist = new ArrayList<Invite_from_Nmbers_Fragment.Contattiphone>();
				while (iter.hasNext()) {
					Contattiphone cont = iter.next();
					if (cont.getNome().toUpperCase()
							.contains(editSearchText.getText().toString().toUpperCase())) {
						sublist.add(cont);
					}
				}

				Collections.sort(sublist, new CustomComparator());
				// The cursor holds sublist's own names in its order (not the rows of a LIKE query,
				// which reads % and _ as wildcards), so the cursor and indexer match the rows in
				// sublist, which getView relies on.
				MatrixCursor rows = new MatrixCursor(new String[] { Phone.DISPLAY_NAME });
				// Each sublist name becomes one row of the new cursor.
				for (Contattiphone cont : sublist)
					rows.addRow(new Object[] { cont.getNome() });
				cursor = rows;
				indexer = new AlphabetIndexer(cursor, cursor
						.getColumnIndex(Phone.DISPLAY_NAME),
						" ABCDEFGHIJKLMNOPQRSTUVWXYZ");
				
				// A new adapter on each keystroke re-inflates every row. Each checkbox gets its
				// state back from its Contattiphone.
				lista.setAdapter(new NumbersAdapter(sublist));
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
			}

		});

		// A tap toggles the row's checkbox, and that change reaches the checkbox listener, which
		// adjusts count. Ticking is only allowed while the limit is above count.
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				CheckBox che = (CheckBox)v.findViewById(R.id.checkBox1);
				if(che.isChecked()){
					che.setChecked(false);
				}else{
					try {
						// If the limit text does not parse as an integer, the box stays unchecked.
						if (Integer.parseInt(invitiDisponibili.getText().toString()) > count) {
							che.setChecked(true);
						} else {
							Toast.makeText(getActivity(), R.string.invitemax,
									Toast.LENGTH_LONG).show();
		
						}
					} catch (NumberFormatException e) {
						che.setChecked(false);
					}
				}

			}
		});
		return view;
	}
		
	/**
	 * Orders names without regard to case, so "anna" sorts before "Bruno".
	 */
	public class CustomComparator implements Comparator<Contattiphone> {
		@Override
		public int compare(Contattiphone lhs, Contattiphone rhs) {
			return lhs.getNome().toLowerCase()
					.compareTo(rhs.getNome().toLowerCase());
		}
	}

	/**
	 * One name and number pair. The selected flag is the only record of a tick, because rows are
	 * rebuilt on every getView call.
	 */
	public class Contattiphone {
		String nome;
		String numero;
		boolean selected;

		public Contattiphone(String nome, String numero) {
			this.nome = nome;
			this.numero = numero;
		}

		public String getNome() {
			return nome;
		}

		public void setNome(String nome) {
			this.nome = nome;
		}

		public String getNumero() {
			return numero;
		}

		public void setNumero(String numero) {
			this.numero = numero;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/**
	 * Shows whatever list it is given. Section lookups go through the fragment's indexer and
	 * cursor, not through this list.
	 */
	public class NumbersAdapter extends BaseAdapter implements SectionIndexer {

		List<Contattiphone> list;
		LinearLayout layout;
		TextView separator;
		CheckBox che;
		public NumbersAdapter(List<Contattiphone> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			Log.d("getItem", "getItem");
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not used, so row state
			// comes only from cont.
			View view = mInflater.inflate(R.layout.row_multichoice, parent,
					false);
			
			int margin = LinphoneUtils.pixelsToDpi(getResources(), 10);
			TextView nome = (TextView) view.findViewById(R.id.name);
			TextView numero = (TextView) view.findViewById(R.id.mailincont);
			// Moves the shared cursor to the same position so the separator letter below can be
			// read from it.
			cursor.moveToPosition(position);
			final Contattiphone cont = list.get(position);
			
		    nome.setText(cont.getNome());
			numero.setText(cont.getNumero());
			 che = (CheckBox)view.findViewById(R.id.checkBox1);
			 // The box is checked before the listener is attached, so restoring a saved tick does
			 // not change count again.
			 if(cont.isSelected()) {
				 che.setChecked(true);
			 }
			 che.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			        @Override
			        public void onCheckedChanged(CompoundButton buttonView,
			                boolean isChecked) {
			        	// The flag follows the box at once, whether or not count changes below.
			        	cont.setSelected(isChecked);
			        	if (isChecked) {
							try {
								// invitiDisponibili holds the invite count from the server and acts
								// as the limit. With 3 shown and count at 3, no further box raises
								// count. Text that does not parse as an integer turns the box back
								// off.
								if (Integer.parseInt(invitiDisponibili.getText()
										.toString()) > count) {
									Log.d("number cheked", invitiDisponibili.getText()
											.toString());
									count ++;
									countinv.setText(String.valueOf(count));
									cont.setSelected(isChecked);
								}
							} catch (NumberFormatException e) {
								che.setChecked(false);
							}
						}else{
							try {
								// Unchecking lowers count while the limit is at least count. For
								// example, with a limit of 3 and count at 2, count drops to 1.
								if (Integer.parseInt(invitiDisponibili.getText()
										.toString()) >= count) {
									count --;
									countinv.setText(String.valueOf(count));
									cont.setSelected(isChecked);
								}
							} catch (NumberFormatException e) {
								che.setChecked(false);
							}
						}
					}
				});

			separator = (TextView) view.findViewById(R.id.separator);
			layout = (LinearLayout) view.findViewById(R.id.layout);
			// A row starts a section when it is the first position of its section. For example,
			// with "Anna", "Alberto" and "Bruno", rows 0 and 2 show the letters A and B, and row 1
			// gets padding on both sides instead.
			if (getPositionForSection(getSectionForPosition(position)) != position) {
				separator.setVisibility(View.GONE);
				layout.setPadding(0, margin, 0, margin);
			} else {
				separator.setVisibility(View.VISIBLE);
				// The letter is the first character of the cursor's name, in upper case.
				separator.setText(String.valueOf(cursor.getString(
						cursor.getColumnIndex(Phone.DISPLAY_NAME))
						.substring(0, 1).toUpperCase()));
				layout.setPadding(0, 0, 0, margin);
			}
			return view;
		}

		@Override
		public int getPositionForSection(int section) {

			return indexer.getPositionForSection(section);
		}

		@Override
		public int getSectionForPosition(int position) {

			return indexer.getSectionForPosition(position);
		}

		@Override
		public Object[] getSections() {

			return indexer.getSections();
		}
	}

	/**
	 * Fetches how many invites are left and writes the result into invitiDisponibili, which limits
	 * selection.
	 */
	private class NumberSMS extends AsyncTask<String, String, String> {
		/**
		 * Stays 0 if the device has no connection, and that 0 is then displayed.
		 */
		int inviti;

		@Override
		protected String doInBackground(String... params) {
			if(WebService.checkDeviceConnection(getActivity())){	
			WatsyServicePortType webservice = new WatsyServicePortTypeProxy();
			try {
				String token = getActivity()
						.getSharedPreferences("Preferences",Context.MODE_PRIVATE)
						.getString("token", null);
				// Uses the token stored in preferences, or null if none is stored.
				inviti = webservice.getNumberOfInvite(token);
			} catch (SoapFault e) {
				// Cancelling sends the task to onCancelled instead of onPostExecute, so the limit
				// text is left untouched.
				cancel(true);
				e.printStackTrace();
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
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			// Runs on the UI thread after cancel(true) and shows the no_connection message.
			Toast.makeText(
					getActivity(),
					getResources().getString(R.string.no_connection),
					Toast.LENGTH_LONG).show();
		}
		@Override
		protected void onPostExecute(String result) {
			invitiDisponibili.setText(String.valueOf(inviti));

		}
	}

	/**
	 * Posts the numbers with the user's token behind a progress dialog. The server returns the
	 * number of invites left.
	 */
	private class InviaSMS extends AsyncTask<String, String, String>{
		int invitiRimasti;
		ProgressDialog pd;
		String[] numbers;
			
		public InviaSMS(String[] numbers) {
			this.numbers = numbers;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getActivity().getResources().getString(R.string.msg_wait));
			pd.setIndeterminate(true);
			// Because the dialog cannot be cancelled, the list stays blocked until the call ends.
			pd.setCancelable(false);
			pd.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			if(WebService.checkDeviceConnection(getActivity())){
			 WatsyServicePortType webservice = new WatsyServicePortTypeProxy();
			 String token = getActivity().getSharedPreferences("Preferences",Context.MODE_PRIVATE)
					 	.getString("token", null);
			 try {
				 // The returned value is the new limit, which is written to invitiDisponibili on
				 // success.
				 invitiRimasti = webservice.inviteG21Sms(token, numbers);
			 } catch (SocketTimeoutException e) {
				 cancel(true);
				 e.printStackTrace();

			 } catch (ConnectTimeoutException e) {
				 cancel(true);
				 e.printStackTrace();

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
		 }else{
			 // With no connection the task is cancelled, and onCancelled shows the error dialog.
			 cancel(true);
		 }
			return null;
		}
		
		@Override
		protected void onCancelled() {
			// The progress dialog is dismissed first so the error dialog can be seen.
			pd.dismiss();

			AlertDialog.Builder buildErrorDialog=new AlertDialog.Builder(getActivity());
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
		
		 @Override
		 protected void onPostExecute(final String success) {
		 pd.dismiss();

			// After sending, count is reset and the contacts are reloaded, so every selection is
			// cleared. invitiDisponibili takes the value returned by the server.
			count = 0;
			// The limit is replaced with the server's remaining-invite figure.
			invitiDisponibili.setText(String.valueOf(invitiRimasti));
			countinv.setText(String.valueOf(0));			
	 		// Every contact is built again with its selected flag false, so all earlier ticks are
	 		// dropped.
	 		listcont = new ArrayList<Contattiphone>();
			cursor = getActivity().getContentResolver().query(Phone.CONTENT_URI,
													new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.NUMBER, Phone.MIMETYPE},
													null, null,
													Phone.DISPLAY_NAME + " COLLATE NOCASE ASC");

				while (cursor.moveToNext()) {
					listcont.add(new Contattiphone(cursor.getString(cursor
							.getColumnIndex(Phone.DISPLAY_NAME)), cursor
							.getString(cursor.getColumnIndex(Phone.NUMBER))));
				}
				Collections.sort(listcont, new CustomComparator());
				indexer = new AlphabetIndexer(cursor, cursor.getColumnIndex(Phone.DISPLAY_NAME),
											" ABCDEFGHIJKLMNOPQRSTUVWXYZ");
				
				// The adapter is rebuilt over the reloaded list, which has no ticks.
				lista.setAdapter(new NumbersAdapter(listcont));

				// Reports how many numbers were sent, passed in twice. This is the count of
				// numbers that parsed, which can be lower than count was.
				String mytext = String.format(
										getResources().getString(R.string.formsent),
										numbers.length, numbers.length);
				Toast.makeText(getActivity(), mytext,Toast.LENGTH_LONG).show();
								
		 }
	}
}
