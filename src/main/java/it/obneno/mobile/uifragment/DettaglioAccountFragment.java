/*
 * Shows the account screen: bonus credit and balance read from the "Preferences" store, formatted
 * as Italian currency, plus a toggle for the privacy flag. Tapping the details row starts a
 * profile fetch and slides in a TransactionFragment. Tapping the toggle stores the new flag at
 * once and sends it to the web service on a background task; if that task fails, it puts the
 * toggle and the stored flag back to the old value and shows the service's message.
 */
package it.obneno.mobile.uifragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.inova.c_new_versioon.TransactionFragment;
import it.obneno.mobile.asynctask.DettaglioProfiloAsyncTask;
import it.obneno.mobile.asynctask.ProfiloByTokenAsyncTask;
import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortType;
import it.melvalin.webservice.WatsyServicePortTypeProxy;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import org.ksoap2.SoapFault;
import org.kxml2.kdom.Node;
import org.linphone.LinphoneActivity;
import org.xmlpull.v1.XmlPullParserException;

public class DettaglioAccountFragment extends Fragment {
	private FragmentManager fragmentManager;
	public DettaglioAccountFragment() {

	}

	public DettaglioAccountFragment(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow pops this fragment off the back stack right away; any other item returns
		// true without doing anything.
		if (item.getItemId() == android.R.id.home) {
			getFragmentManager().popBackStackImmediate();
			return false;
		} else
			return true;
	}



	private SharedPreferences preferences;
	RelativeLayout clickDettagli;
	private LinearLayout clickProdotti;
	private static final String tag = "DettaglioAccountFragment";
	private ToggleButton tb;
	/**
	 * Filled in by the toggle's click handler just before the task starts, and read by the task as
	 * fields when it runs, not as copies taken at creation.
	 */
	private String privacy;
	private boolean isChecked;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);

		// Needed so that onOptionsItemSelected receives the Up arrow.
		setHasOptionsMenu(true);
		preferences = getActivity().getSharedPreferences("Preferences",
				Context.MODE_PRIVATE);
		View myFragmentView = inflater.inflate(
				R.layout.fragment_dettaglio_account, container, false);
		boolean privacyAttiva = preferences.getBoolean("flagPrivacy",false);
		float totalebonus = preferences.getFloat("totalebonus", 0.0f);

		clickDettagli=(RelativeLayout) myFragmentView.findViewById(R.id.layoutClickDettagliAccount);
		TextView totbon=(TextView) myFragmentView.findViewById(R.id.textViewCreditoBonus);

		clickDettagli.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The profile fetch is started and not awaited; the transaction screen is shown in
				// the meantime.
				ProfiloByTokenAsyncTask task = new ProfiloByTokenAsyncTask(getActivity());
				task.execute();
				Bundle args = new Bundle();
				Fragment frag = new TransactionFragment();
				// Code 2 is passed to TransactionFragment, which decides what it means.
				args.putInt("codice_link", 2);
				frag.setArguments(args);
				getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right_to_left, 
						R.anim.slide_out_right_to_left, R.anim.slide_in_left_to_right, R.anim.slide_out_left_to_right).replace(R.id.contenitore, frag).addToBackStack(null).commit();


			}
		});

		// The Italian locale gives a comma as decimal separator and the euro sign; the same
		// formatter is reused for the balance.
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.ITALY);
		String currency = format.format(totalebonus);
		totbon.setText(currency);

		tb = (ToggleButton)myFragmentView.findViewById(R.id.toggleButton1);
		tb.setChecked(privacyAttiva);
		tb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SharedPreferences settings=getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);

				// A ToggleButton has already flipped when its click listener runs, so this text is
				// the new state: "OFF" sends "NO", otherwise "YES".
				if(tb.getText().toString().equals("OFF")){
					privacy="NO";
					isChecked=false;
					AutoricaricaAsyncTask async=new AutoricaricaAsyncTask();
					async.execute();
				}else {
					isChecked=true;
					privacy="YES";
					AutoricaricaAsyncTask async=new AutoricaricaAsyncTask();
					async.execute();
				}
				// The flag is stored as soon as the request starts; a failed request restores it.
				SharedPreferences.Editor editor = settings   .edit();
				editor.putBoolean("flagPrivacy", isChecked);
				editor.commit(); 
			}

		});

		// -1 is returned when no balance has been stored yet.
		float creditoUtente = preferences.getFloat("balance", -1f);
		TextView textViewCredito = (TextView) myFragmentView
				.findViewById(R.id.textViewCredito);
		String creditoFormattato = format.format(creditoUtente);

		if (creditoUtente != -1f) {
			textViewCredito.setText(creditoFormattato);
		} else {
			textViewCredito.setText( creditoFormattato);
		} 

		// The credit view is handed to this task, which may replace the value shown here.
		new DettaglioProfiloAsyncTask(getActivity(), textViewCredito).execute("");

		return myFragmentView;

	}

	@Override
	public void onResume() {
		super.onResume();
		LinphoneActivity.isInstanciated();
	}

	/**
	 * Cuts off extra decimals by flooring, so it rounds toward negative infinity: (3.14159, 2)
	 * gives floor(314.159)/100 = 3.14, and (-1.234, 2) gives floor(-123.4)/100 = -1.24.
	 */
	public static double troncaCifreDec(double value, int decimalPlace) {
		double power_of_ten = Math.pow(10.0, decimalPlace);

		return Math.floor(value * power_of_ten)/power_of_ten;

	}

	/**
	 * Sends the current privacy value with the stored token, and rolls the choice back on the UI
	 * thread if the call throws.
	 */
	private	class AutoricaricaAsyncTask extends AsyncTask<Void, Integer, Void> {
		private ProgressDialog progress;
		private String token;
		// set when the update fails; descrizione holds the service's message, if it gave one
		private boolean fallito = false;
		private String descrizione;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A spinner that the user cannot cancel, so the toggle cannot be used again until the
			// call ends.
			progress = ProgressDialog.show(getActivity(), null,
					getActivity().getResources().getString(R.string.caricamento), true,
					false);
			// Read on the UI thread before the call; a missing token is passed on as null.
			token = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("token", null);
		}



		@Override
		protected Void doInBackground(Void... arg0) {

			WatsyServicePortType webservice = new WatsyServicePortTypeProxy();

			try { 

				webservice.updatePrivacy(token, privacy);

			} catch (SoapFault e) {
				fallito = true;
				Node detail = e.detail;
				if (detail != null) {
					String intestazione = null;

					// The fault detail is expected to hold a header and a description as the first
					// and second children of the first grandchild; the description is only taken
					// when the header text is present.
					String testoIntestazione = (detail.getElement(0))
							.getElement(0).getElement(0).getText(0);
					if (testoIntestazione != null) {

						intestazione = testoIntestazione;
					}

					String intestazioneRiletta = (detail.getElement(0))
							.getElement(0).getElement(0).getText(0);
					if (intestazioneRiletta != null) {

						descrizione = (detail.getElement(0))
								.getElement(0).getElement(1).getText(0);
					}

				}

			} catch (IOException e) {
				// Network or parse errors leave descrizione null, so the generic error text is
				// shown.
				fallito = true;
			}  catch (XmlPullParserException e) {
				fallito = true;
			}

			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);
			progress.dismiss();
			// A failed update keeps the previous choice and says why.
			if (fallito && getActivity() != null) {
				// Setting the checked state from code does not call the click listener, so no
				// second request is sent.
				tb.setChecked(!isChecked);
				getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putBoolean("flagPrivacy", !isChecked).commit();
				new AlertDialog.Builder(getActivity()).setTitle(R.string.attenzione)
						.setMessage(descrizione != null ? descrizione : getString(R.string.errore_generico))
						.setNeutralButton(R.string.close_button_text, null).show();
			}

		}
	}
}
