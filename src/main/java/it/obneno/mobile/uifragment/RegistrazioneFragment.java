/*
 * Shows a registration form and, once it is filled in, starts the account-creation task with the
 * entered data. Country, dialling prefix and ISO code come from three parallel string arrays that
 * share one index, pos_suggerita. It is seeded from the network country in startListening and
 * changed by the country and prefix dialogs. The region list is read from a local SQLite table
 * filtered by that ISO code, so a region can only be chosen after a country. startListening must
 * run after the adapters and views are set up, which is why onCreateView calls it last;
 * onDestroyView unregisters the phone listener it adds.
 */
package it.obneno.mobile.uifragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import it.obneno.mobile.asynctask.RegistrazioneAsyncTask;
import it.obneno.mobile.database.DataBaseHelper;
import it.melvalin.watsy.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.linphone.LinphoneActivity;

public class RegistrazioneFragment extends Fragment {
	private TelephonyManager tMgr;
	private String NetworkCountryIso;
	private TextView buttonNazioni;
	/**
	 * Becomes true once the user picks a prefix or the phone listener has filled the labels; after
	 * that the listener stops overwriting them.
	 */
	private Boolean button_cliccato;
	String s_region;
	LinearLayout region;
	private Button buttonPrefissi;
	private TextView button_region, birth;
	/**
	 * pos_suggerita is the one index into the parallel Nazioni, Prefix and IsoCode arrays;
	 * indice_nazione is only a loop counter.
	 */
	private Integer pos_suggerita, indice_nazione;
	private View myFragmentView;
	private PhoneStateListener phoneStateListener;
	private EditText nomeAccountEditText, cognomeAccountEditText, numeroCellulareAccountEditText;
	private AutoCompleteTextView eMailAccountAutoComplete;
	private static final String tag = "RegistrazioneFragment";
	private ArrayAdapter<CharSequence> adapter_nazioni;
	private ArrayAdapter<CharSequence> adapter_prefissi;
	private ArrayAdapter<String> adapter_prefissi_nazioni, adapter_email;
	private ArrayAdapter<CharSequence> adapter_isocode;
	private ArrayList<String> prefissiNazioni, emailSuggerite;
	private String possibleEmail;
	DataBaseHelper db;
	RadioGroup rg;
	String[] region_array;
	/**
	 * Index preselected in the region dialog; reset to 0 whenever the country changes.
	 */
	int pos_reg=0;
	private FragmentManager fragmentManager;
	
	/**
	 * The Android framework needs this public no-argument constructor to re-create the fragment
	 * after a configuration change.
	 */
	public RegistrazioneFragment() {
	}
	
	public RegistrazioneFragment(FragmentManager fm) {
		this.fragmentManager = fm;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState) {
		// inflate your resource here using the "inflater" variable
		region_array= getResources().getStringArray(R.array.CodProvinceItalia);
		myFragmentView = inflater.inflate(R.layout.fragment_registrazione, container, false);
		button_cliccato=false;
		prefissiNazioni= new ArrayList<String>();
		adapter_nazioni = ArrayAdapter.createFromResource(getActivity(),
				R.array.Nazioni, android.R.layout.select_dialog_singlechoice);
		adapter_prefissi = ArrayAdapter.createFromResource(getActivity(),
				R.array.Prefix, android.R.layout.select_dialog_singlechoice);
		adapter_isocode = ArrayAdapter.createFromResource(getActivity(),
				R.array.IsoCode, android.R.layout.select_dialog_singlechoice);
		indice_nazione=0;
		// Builds one label per country from the entries at the same index, e.g. prefix "1" and
		// country "X" give "(+1) - X", so Prefix must have at least as many entries as Nazioni.
		while(indice_nazione<getResources().getStringArray(R.array.Nazioni).length){
			prefissiNazioni.add("(+"+adapter_prefissi.getItem(indice_nazione)+") - "+adapter_nazioni.getItem(indice_nazione));
			indice_nazione++;
		}
		adapter_prefissi_nazioni = new ArrayAdapter<String>(getActivity(),android.R.layout.select_dialog_singlechoice, prefissiNazioni);
		adapter_nazioni.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		nomeAccountEditText = (EditText) myFragmentView.findViewById(R.id.nomeAccountEditText);
		cognomeAccountEditText = (EditText) myFragmentView.findViewById(R.id.cognomeAccountEditText);
		numeroCellulareAccountEditText = (EditText) myFragmentView.findViewById(R.id.numeroCellulareAccountEditText);
		eMailAccountAutoComplete = (AutoCompleteTextView) myFragmentView.findViewById(R.id.eMailEditText);
		region= (LinearLayout) myFragmentView.findViewById(R.id.region);
		button_region=(TextView) myFragmentView.findViewById(R.id.TextView_region);
		rg = (RadioGroup) myFragmentView.findViewById(R.id.radiogroup);
		buttonNazioni = (TextView) myFragmentView.findViewById(R.id.button_countryAccount);
		buttonNazioni.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder nazioni = new AlertDialog.Builder(getActivity());
				nazioni.setTitle(R.string.alert_regnaz);
				// pos_suggerita is already set by startListening, which runs before any click can
				// happen, so the dialog opens on the suggested country.
				nazioni.setSingleChoiceItems(adapter_nazioni,pos_suggerita,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int item) {
								buttonNazioni.setText(adapter_nazioni.getItem(item).toString());
								pos_suggerita = item;
								pos_suggerita=(pos_suggerita>0?pos_suggerita:0);
								dialog.dismiss();
								// Changing the country clears the region, because the region list
								// depends on the country's ISO code.
								region.setVisibility(View.VISIBLE);
								pos_reg=0;
								button_region.setText(null);
							}
						});
				
				nazioni.show();
			}
		});
		
		button_region.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				//database control
				db = new DataBaseHelper(getActivity());
				
				try {
					db.createDataBase();
				} catch (IOException e) { e.printStackTrace(); }
				
				db.openDataBase(); db.close();
				SQLiteDatabase mydb = db.getReadableDatabase();
				// The chosen country's ISO code selects rows whose col_1 matches; col_3 of each
				// row is the name shown in the dialog.
				String isoCode = adapter_isocode.getItem(pos_suggerita).toString();
				Log.d("registarzione", isoCode+pos_suggerita);
				Cursor cur = mydb.rawQuery("SELECT * FROM regioni where col_1=?", new String[]{isoCode});
				final List<String> regioni = new ArrayList<String>();
				while(cur.moveToNext()){
					regioni.add(cur.getString(cur.getColumnIndex("col_3")));
				}
				cur.close();
				db.close();
				ArrayAdapter<String> array = new ArrayAdapter<String>(getActivity(),android.R.layout.select_dialog_singlechoice, regioni);
				
				AlertDialog.Builder region = new AlertDialog.Builder(getActivity());
				region.setTitle(R.string.region);
				region.setSingleChoiceItems(array,pos_reg,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int item) {
								pos_reg = item;
								// s_region keeps the chosen name for the registration task, while
								// the label's text is what the create button checks for emptiness.
								s_region=regioni.get(item);
								button_region.setText(regioni.get(item));
								dialog.dismiss();
							}
						});
				
				region.show();
			}
		});
		
		birth = (TextView) myFragmentView.findViewById(R.id.TextView_birth);
		birth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);
				// The picker opens 14 years before today, and on API 11 and above that date is
				// also the latest one allowed.
				mYear-=14;
				final Calendar data = Calendar.getInstance();
				Calendar dataMassima = Calendar.getInstance();
				
				DatePickerDialog dpd =new DatePickerDialog(getActivity(), 
						new DatePickerDialog.OnDateSetListener()
						{
							@Override
							public void onDateSet(final DatePicker view, int year, int monthOfYear, int dayOfMonth)
							{
								final Calendar today = Calendar.getInstance();
								data.set(year, monthOfYear, dayOfMonth);
								// A chosen date that is not before now is replaced by today's
								// date, which covers older APIs where setMaxDate is not applied.
								// Calendar months are 0-based, so monthOfYear 0 with dayOfMonth 5
								// is written as "-01-05".
								if(today.after(data))
									birth.setText(year + "-" +  String.format("%02d", (monthOfYear + 1)) + "-" + String.format("%02d", dayOfMonth));
								else
									birth.setText(today.get(Calendar.YEAR) + "-" +  String.format("%02d", (today.get(Calendar.MONTH) + 1)) + "-" + String.format("%02d", today.get(Calendar.DAY_OF_MONTH)));
							}
						}, mYear, mMonth, mDay);
				dataMassima.set(mYear, mMonth, mDay);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					   dpd.getDatePicker().setMaxDate(dataMassima.getTime().getTime());
				
				dpd.show();
			}
		});
		buttonPrefissi = (Button) myFragmentView.findViewById(R.id.buttonPrefissi);
		buttonPrefissi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder prefisso = new AlertDialog.Builder(getActivity());
				prefisso.setTitle(R.string.alert_regprefix);
				prefisso.setSingleChoiceItems(adapter_prefissi_nazioni, pos_suggerita, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								// Picking a prefix also sets the country label and the shared
								// index, so both stay in step. Setting button_cliccato stops the
								// network listener from overwriting the choice.
								buttonPrefissi.setText("+"+ adapter_prefissi.getItem(item).toString()+ "-"+adapter_nazioni.getItem(item).toString());
								buttonNazioni.setText(adapter_nazioni.getItem(item).toString());
								pos_suggerita = item;
								pos_suggerita=(pos_suggerita>0?pos_suggerita:0);
								dialog.dismiss();
								button_cliccato=true;
							}
						});
				
				
				prefisso.show();
			}
		});

		Button terms_and_condition=(Button) myFragmentView.findViewById(R.id.butt_terminicondizioni);
		terms_and_condition.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Bundle bundle = new Bundle();
				bundle.putInt("codice_link", WebViewEulaFragment.TERMS_AND_CONDITION);
				Fragment frag = new WebViewEulaFragment();
				frag.setArguments(bundle);
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contenitore, frag).addToBackStack(null).commit();
			}
		});
		
		Button buttonCreaAccount = (Button) myFragmentView.findViewById(R.id.buttonCreaAccount);
		buttonCreaAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Country, region and birth date must all be set before any other field is read.
				if ((pos_suggerita == null) || TextUtils.isEmpty(button_region.getText()) || TextUtils.isEmpty(birth.getText()))
					Toast.makeText(getActivity(),getResources().getString(R.string.alert_cf_error_campo_vuoto),Toast.LENGTH_LONG).show();
				else {
					String nome = nomeAccountEditText.getText().toString();
					String cognome = cognomeAccountEditText.getText().toString();
					String email = eMailAccountAutoComplete.getText().toString();
					final String numeroAccount = numeroCellulareAccountEditText.getText().toString();
					
					pos_suggerita = (pos_suggerita > 0 ? pos_suggerita : 0);
					String prefisso = adapter_prefissi.getItem(pos_suggerita).toString();
					String isoCode = adapter_isocode.getItem(pos_suggerita).toString();
					String country = adapter_nazioni.getItem(pos_suggerita).toString();
					// The position of the checked button in the group decides the sex: index 0
					// gives "M" and any other index gives "F".
					int index = rg.indexOfChild(myFragmentView.findViewById(rg.getCheckedRadioButtonId()));
					String sex = "";
					if(index == 0)
						sex = "M";
					else sex="F";
					
					String b_date = birth.getText().toString();
					
					// The prefix is stored in preferences before the other fields are validated,
					// so it is saved even when the form is then rejected.
					if (prefisso != null) {
						SharedPreferences.Editor sharedPreferencesEditor = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
						sharedPreferencesEditor.putString("prefisso_salvato",prefisso);
						sharedPreferencesEditor.commit();
					}

					// Entries of "-" in the resource arrays count as empty choices, the same as
					// blank text fields.
					if (nome.equals("") || cognome.equals("") || email.equals("")
							|| numeroAccount.equals("")	|| prefisso.equals("-") || isoCode.equals("-") || country.equals("-"))
						Toast.makeText(getActivity(),getResources().getString(R.string.alert_cf_error_campo_vuoto),Toast.LENGTH_LONG).show();
					else if (numeroAccount.startsWith("00") || numeroAccount.startsWith("+"))
						Toast.makeText(getActivity(),getResources().getString(R.string.numberverify),Toast.LENGTH_LONG).show();
					else {
						// The number is stored for later verification before its length is
						// checked.
						getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putString("numerodaverif", numeroAccount).commit();
						// Only numbers of 6 to 13 characters inclusive start the task; the two
						// empty strings fill positional arguments, and the language code is
						// lower-cased.
						if(numeroAccount.length()>=6 && numeroAccount.length()<=13)
							new RegistrazioneAsyncTask(getActivity().getSupportFragmentManager(),getActivity(),nome,cognome,email,prefisso,numeroAccount,"","",Locale.getDefault().getLanguage().toLowerCase(),isoCode,s_region,sex,b_date).execute("");
						else numeroCellulareAccountEditText.setError(getString(R.string.errornumber));
					}
				}
			}
		});

		Button buttonAnnullaAccount = (Button) myFragmentView.findViewById(R.id.buttonAnnullaAccount);
		buttonAnnullaAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				getActivity().getSupportFragmentManager().popBackStackImmediate();
			}
		});
		startListening();
		return myFragmentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LinphoneActivity.isInstanciated();
	}

	@Override
	public void onDestroyView() {
		// tMgr and phoneStateListener are non-null here because every onCreateView call ends with
		// startListening.
		super.onDestroyView();
		// the listener registered by startListening for this view
		tMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	public void startListening() {
		tMgr = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);
		// The network ISO code comes back lower-case, e.g. "it", and is upper-cased to match the
		// IsoCode array. If it is not found, getPosition returns -1, which is clamped to 0.
		NetworkCountryIso = tMgr.getNetworkCountryIso();
		pos_suggerita = adapter_isocode.getPosition(NetworkCountryIso.toUpperCase());
		pos_suggerita = ((pos_suggerita > 0) ? pos_suggerita : 0);
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onServiceStateChanged(ServiceState servicestate) {
				// While the user has made no choice, the first in-service state fills both labels
				// from the suggested index and sets the flag, so this happens at most once. Out of
				// service, the prefix shows "- -" until then.
				if (servicestate.getState() == ServiceState.STATE_IN_SERVICE && !button_cliccato) {
					if (pos_suggerita<=adapter_prefissi.getCount()) {
						buttonPrefissi.setText("+"+ adapter_prefissi.getItem(pos_suggerita).toString());
						buttonNazioni.setText(adapter_nazioni.getItem(pos_suggerita).toString());
						button_cliccato = true;
					}
				} else if (servicestate.getState() != ServiceState.STATE_IN_SERVICE
						&& !button_cliccato)
					buttonPrefissi.setText("- -");
			}
		};
		tMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);

		emailSuggerite = new ArrayList<String>();
		adapter_email = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item, emailSuggerite);
		// Every device account name is offered as an email suggestion. The last one is prefilled;
		// with no accounts, possibleEmail keeps its earlier value, which is null on the first
		// call.
		Account[] accounts = AccountManager.get(getActivity()).getAccounts();
		for (Account account : accounts) {
			possibleEmail = account.name;
			emailSuggerite.add(possibleEmail);
		}
		eMailAccountAutoComplete.setAdapter(adapter_email);
		eMailAccountAutoComplete.setText(possibleEmail);
	}

}
