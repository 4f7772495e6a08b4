/*
 * Shows the user's profile screen and keeps it current. onCreateView inflates the layout, fills it
 * at once from the "Preferences" SharedPreferences file (email, voip_did, geo_did, balance, tipo)
 * and wires each row to open another screen. Network work runs in AsyncTasks: NumberSMS loads the
 * invite count and retries after failures, and onResume starts VerifyGeodid, which refreshes the
 * token and rewrites the geo_did preference and the geographic-number views. Stored values
 * therefore appear first and are replaced when the remote reply arrives, while refresh failures
 * leave a negative code in codiceEsitoProfileLoading.
 */
package it.inova.c_new_versioon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.obneno.mobile.asynctask.DettaglioProfiloAsyncTask;
import it.obneno.mobile.asynctask.ProfiloByTokenAsyncTask;
import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortType;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.WebService;
import it.melvalin.webservice.model.VoipToken;
import it.melvalin.webservice.model.WatsyException;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

import org.ksoap2.SoapFault;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class ProfiloFragment extends Fragment {

	/**
	 * Marker shown only when no geo_did is stored, beside the prompt to activate a geographic
	 * number.
	 */
	private ImageView img;
	private TextView textViewUsername;
	private TextView textViewNumeroWatsy;
	private TextView textViewGeoDid;
	private TextView textClickWatsyCredits;
	private TextView balance;
	private RelativeLayout ly;
	private RelativeLayout clickDettagli;
	private SharedPreferences preferences;
	private FragmentManager fragmentManager;
	private TextView invitiDisponibili;

	/**
	 * For tipo wg21 or wg21-temp, holds one bold TextView per comma-separated geographic number;
	 * both onCreateView and VerifyGeodid clear it before refilling it, so rows never pile up.
	 */
	private LinearLayout numerogeo;

	/**
	 * Outcome code of the last VerifyGeodid failure: -4 for a SoapFault, -5 for an IOException, -6
	 * for an XmlPullParserException. It is written from the background thread and left unchanged
	 * on success.
	 */
	private int codiceEsitoProfileLoading;

	private static final String tag = "ProfiloFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// inflating the view
		View myFragmentView = inflater.inflate(R.layout.newprofile, container,
				false);

		((ActionBarActivity) getActivity()).getSupportActionBar()
				.setDisplayHomeAsUpEnabled(true);

		invitiDisponibili = (TextView) myFragmentView.findViewById(R.id.textView_balancesms);
		// This task writes only to invitiDisponibili, so it has to be bound before the task is started.
		new NumberSMS().execute();

		ProfiloByTokenAsyncTask task = new ProfiloByTokenAsyncTask(
				getActivity());
		task.execute();

		img = (ImageView) myFragmentView.findViewById(R.id.imageView_attiva);
		textViewUsername = (TextView) myFragmentView
				.findViewById(R.id.textViewUsername);
		textViewNumeroWatsy = (TextView) myFragmentView
				.findViewById(R.id.textViewNumeroWatsy);

		textClickWatsyCredits = (TextView) myFragmentView
				.findViewById(R.id.TextViewWatsyCredits);

		textViewGeoDid = (TextView) myFragmentView
				.findViewById(R.id.textViewGeoDid);

		balance = (TextView) myFragmentView.findViewById(R.id.textView_balance);
		numerogeo =(LinearLayout) myFragmentView.findViewById(R.id.LinearLayout131);
		
		clickDettagli = (RelativeLayout) myFragmentView.findViewById(R.id.layoutClickDettagliAccount);

		ly = (RelativeLayout) myFragmentView.findViewById(R.id.LinearLayout161);

		// These rows all open Contenitore_Fragment and differ only in the int "type" extra: 6
		// here, 7 for account details, 9 for the price list, 0 for invite and 8 for edit.
		textClickWatsyCredits.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						Contenitore_Fragment.class);
				intent.putExtra("type", 6);
				startActivity(intent);

			}
		});

		preferences = getActivity().getSharedPreferences("Preferences",
				Context.MODE_PRIVATE);

		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.ITALY);

		// With no stored balance the default -1.0f is formatted, so a negative amount in Italian
		// euro format is shown.
		String currency1 = format.format(preferences.getFloat("balance",
				-1.0f));
		balance.setText(currency1);

		clickDettagli.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						Contenitore_Fragment.class);
				intent.putExtra("type", 7);
				startActivity(intent);
			}
		});
		
		// This local shadows the preferences field, but both open the same "Preferences" file, so
		// reads and writes reach the same store.
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"Preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editorShared = preferences.edit();

		// contatore "aggiorna_profilo": cresce a ogni apertura fino a 10,
		// poi viene rimosso
		Integer aggiornaProfilo = preferences.getInt("aggiorna_profilo", 0);

		textViewUsername.setText(preferences.getString("email", ""));
		textViewNumeroWatsy.setText(preferences.getString("voip_did", null));
		// An empty or missing geo_did turns the geographic row into a purchase link: the activate
		// prompt and img are shown and ly gets a click listener.
		if (preferences.getString("geo_did", "").equals("")) {
			RelativeLayout ly = (RelativeLayout) myFragmentView
					.findViewById(R.id.LinearLayout161);
			textViewGeoDid.setText(R.string.activategeographic);
			img.setVisibility(View.VISIBLE);
			int version = Build.VERSION.SDK_INT;
			// The selectable background is applied only from API 11 (Honeycomb) up; older devices
			// keep the layout's own background.
			if (version >= Build.VERSION_CODES.HONEYCOMB)
				ly.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.selectprofilo));
			// The click swaps content_frame for ProdottiFragment and adds the transaction to the
			// back stack, so Back returns to this profile.
			ly.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// QUI L'UTENTE PASSA ALL'ACQUISTO DI NUMERI
					// GEOGRAFICI
					getFragmentManager()
							.beginTransaction()
							.replace(R.id.content_frame, new ProdottiFragment())
							.addToBackStack(null).commit();

				}
			});

		} else {
			// geo_did NON VUOTO

			if (preferences.getString("tipo", "").equals("wg21")
					|| preferences.getString("tipo", "").equals("wg21-temp")) {
				// il nome utente è un wg21 o un wg21-temp che quindi può
				// avere anche più numeri geografici separati da ","

				// numerogeo è un layout creato apposito per wg21 o wg21-temp
				// che vede i numeri uno sotto l'altro
				numerogeo.removeAllViews();
				String numeri = preferences.getString("geo_did", "");
				// split(",") turns "a,b" into two entries, each drawn as its own bold 16sp row. A
				// value without a comma yields a one-element array holding the whole string, which
				// the else branch draws.
				String[] tutti = numeri.split(",");
				TextView num;
				if (tutti.length > 1) {
					// Ci sono più numeri geografici
					for (String numero : tutti) {
						num = new TextView(getActivity());

						int version = Build.VERSION.SDK_INT;
						// setTextIsSelectable exists only from API 11, hence the version check
						// before calling it.
						if (version >= Build.VERSION_CODES.HONEYCOMB) {
							num.setTextIsSelectable(true);
						}

						num.setTextColor(getResources().getColor(R.color.nero));
						num.setTypeface(null, Typeface.BOLD);
						num.setTextSize(16);
						num.setText(numero);
						// inserisco la textview nel layout
						numerogeo.addView(num);
					}
				} else {

					// C'è solo un numero geografico
					num = new TextView(getActivity());

					int version = Build.VERSION.SDK_INT;
					if (version >= Build.VERSION_CODES.HONEYCOMB) {
						num.setTextIsSelectable(true);
					}

					num.setTextColor(getResources().getColor(R.color.nero));
					num.setTypeface(null, Typeface.BOLD);
					num.setTextSize(16);
					num.setText(tutti[0]);
					num.setTextIsSelectable(true);
					numerogeo.addView(num);

				}

				// Only wg21 and wg21-temp accounts get the extra details row and view_g21 made
				// visible; other types show geo_did as plain text in textViewGeoDid.
				myFragmentView.findViewById(R.id.layoutClickDettagliAccountg21)
						.setVisibility(View.VISIBLE);

				myFragmentView.findViewById(R.id.view_g21).setVisibility(
						View.VISIBLE);
			} else {
				textViewGeoDid.setText(preferences.getString("geo_did", ""));
			}
		}

		// Counter cycle: a missing key reads as 0 and becomes 1, each value from 1 to 9 rises by
		// one, and at 10 the key is removed, so the next open reads 0 and starts over. For
		// example, 9 becomes 10 on one open and is removed on the following one. Values outside
		// 0..10 are left untouched.
		if (aggiornaProfilo > 0 && aggiornaProfilo < 10) {
			// il contatore si incrementa
			editorShared.putInt("aggiorna_profilo", aggiornaProfilo + 1);
			editorShared.commit();
		} else if (aggiornaProfilo == 0) {
			if (aggiornaProfilo == 0) {
				editorShared.putInt("aggiorna_profilo", aggiornaProfilo + 1);
				editorShared.commit();
			}
		} else if (aggiornaProfilo == 10) {
			// arrivato a 10 quindi cancelliamo
			// il record all'interno di SharedPreferences
			editorShared.remove("aggiorna_profilo");
			editorShared.commit();
		}

		RelativeLayout pricelist = (RelativeLayout) myFragmentView
				.findViewById(R.id.layoutClickPricelist);
		// The price-list row starts another ProfiloByTokenAsyncTask and opens the container
		// straight away, without waiting for that task.
		pricelist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ProfiloByTokenAsyncTask task = new ProfiloByTokenAsyncTask(
						getActivity());
				task.execute();
				Intent intent = new Intent(getActivity(),
						Contenitore_Fragment.class);
				intent.putExtra("type", 9);
				startActivity(intent);

			}
		});

		RelativeLayout invite = (RelativeLayout) myFragmentView
				.findViewById(R.id.layoutinvita);
		invite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						Contenitore_Fragment.class);
				intent.putExtra("type", 0);
				startActivity(intent);

			}
		});
		
		RelativeLayout editshow = (RelativeLayout) myFragmentView
				.findViewById(R.id.editshow);
		editshow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						Contenitore_Fragment.class);
				intent.putExtra("type", 8);
				startActivity(intent);
				
			}
		});
		
		

		// Se il profilo non è completo metto un alert per avvisare l'utente
		SharedPreferences shared1 = getActivity().getSharedPreferences(
				"Preferences", Context.MODE_PRIVATE);
		// A missing key reads as "--", so d_nascita, regione or sesso that was never saved, or
		// saved as "--", triggers the reminder. Both buttons only dismiss it.
		if ("--".equals(shared1.getString("d_nascita", "--"))
				|| "--".equals(shared1.getString("regione", "--"))
				|| "--".equals(shared1.getString("sesso", "--"))) {
			AlertDialog.Builder comp = new AlertDialog.Builder(getActivity());
			comp.setTitle(R.string.complete_your_profile);
			comp.setMessage(R.string.please_fill);

			comp.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			comp.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			comp.show();
		}

		return myFragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, not only on creation, so geo_did and its views are refreshed each
		// time the screen returns to the foreground.
		new VerifyGeodid().execute();
		// aggiorno il credito
		new DettaglioProfiloAsyncTask(ProfiloFragment.this.getActivity(),
				balance).execute();

	}

	/**
	 * Loads the invite count. A WatsyException, IOException or XmlPullParserException cancels the
	 * task, and onCancelled starts a fresh one after a wait that doubles each time, for as long as
	 * an activity is attached.
	 */
	private class NumberSMS extends AsyncTask<String, String, String> {

		/**
		 * Stays 0 unless getNumberOfInvite returns normally.
		 */
		int inviti;
		// taken while the fragment is attached, as the task is made then
		Context contesto = getActivity();
		/**
		 * Delay in milliseconds before this task's replacement runs; each replacement gets twice
		 * the value, so retries wait 1 s, 2 s, 4 s, 8 s and so on with no upper bound.
		 */
		long attesa = 1000;
		@Override
		protected String doInBackground(String... params) {
			
			// Without a connection nothing is fetched and the task is not cancelled, so no retry
			// is scheduled.
			if(WebService.checkDeviceConnection(contesto)) {
				WatsyServicePortType webservice = new WatsyServicePortTypeProxy();
				
				try {
	
					String token = contesto.getSharedPreferences("Preferences",Context.MODE_PRIVATE).getString("token", null);
					inviti = webservice.getNumberOfInvite(token);
				}
				catch(SoapFault ex) {
				}
				catch(WatsyException watsyEx) {
					// Cancelling from inside doInBackground makes AsyncTask call onCancelled
					// instead of onPostExecute, which is where the retry is scheduled.
					this.cancel(true);
					watsyEx.printStackTrace();
				}
				catch(IOException ioEx) {
					this.cancel(true);
					ioEx.printStackTrace();
				}
				catch(XmlPullParserException xppEx) {
					this.cancel(true);
					xppEx.printStackTrace();
				}
			
			}
			
			
			
			return null;
		}
		
		@Override
		protected void onCancelled() {
			// in caso di errore si riprova finché il fragment è attaccato
			if(getActivity() != null) {
			
				final NumberSMS nuovo = new NumberSMS();
				nuovo.attesa = attesa * 2;
				// postDelayed runs the Runnable on the view's main-thread queue, which
				// AsyncTask.execute requires. The second getActivity check drops the retry if the
				// fragment detached during the wait.
				invitiDisponibili.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(getActivity() != null) {
							nuovo.execute();
						}
					}
				}, attesa);
			}
		}
		@Override
		protected void onPostExecute(String result) {
			// inviti stays 0 when there is no connection or a SoapFault is raised, because
			// neither path cancels the task. In those cases "0" is shown.
			invitiDisponibili.setText(String.valueOf(inviti));
		}
	}

	/**
	 * Refreshes the token off the main thread, then in onPostExecute brings the geo_did preference
	 * and its views into line with the returned VoipToken. The Boolean result is set only to false
	 * on errors, and onPostExecute works from voiptoken alone.
	 */
	class VerifyGeodid extends AsyncTask<String, Boolean, Boolean> {

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the value visible
		 * to the main thread between the two.
		 */
		private VoipToken voiptoken;
		
		//recupera dal servizio remoto informazioni sull'utente
		
		@Override
		protected Boolean doInBackground(String... params) {

			//prima di invocare il refresh bisogna controllare che
			//il profiloFragment sia disponibile
			Boolean result = null;
			
			// The fragment may detach before the task runs; cancelling here means onPostExecute
			// will not be called.
			if(getActivity() == null) {
				this.cancel(true);
			} else {
				String token = getActivity().getSharedPreferences("Preferences",Context.MODE_PRIVATE).getString("token", null);
				WatsyServicePortType webservice = new WatsyServicePortTypeProxy();
				
				try {
					if(WebService.checkDeviceConnection(getActivity())) {
						voiptoken = webservice.refreshToken(token);
					} else {
						this.cancel(true);
						// il dialog va mostrato sul thread UI
						final Activity activity = getActivity();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(activity);

								buildErrorDialog.setTitle(activity
										.getResources().getString(
												R.string.attenzione));
								buildErrorDialog.setMessage(activity
										.getResources().getString(
												R.string.no_connection));
								buildErrorDialog.setNegativeButton(activity
										.getResources().getString(
												R.string.close_button_text),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								buildErrorDialog.show();
							}
						});
					}
				}
				
				catch (SoapFault ex) {
					Node detail = ex.detail;
					if (detail != null) {
						@SuppressWarnings("unused")
						String errorMessage = null;
						@SuppressWarnings("unused")
						String errorCode = null;
	
						if (detail.getElement(0).getElement(0).getElement(0).getText(0) != null) {
							errorMessage = detail.getElement(0).getElement(0)
									.getElement(0).getText(0);
						}
	
						if (detail.getElement(0).getElement(0).getElement(0).getText(0) != null) {
							errorCode = detail.getElement(0).getElement(0)
									.getElement(1).getText(0);
						}
					}
					setCodiceEsitoProfileLoading(-4);
					result=false;
				} 
				
				catch (IOException e) {
					setCodiceEsitoProfileLoading(-5);
					result=false;
				} 
				
				catch (XmlPullParserException e) {
					setCodiceEsitoProfileLoading(-6);
					result=false;

				}
			}

			return result;


		}

		@Override
		protected void onPostExecute(Boolean result) {

			if(getActivity() == null) {
				this.cancel(true);
			} else {
				SharedPreferences preferences = getActivity()
						.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editorShared = preferences.edit();

				// Any caught failure leaves the token null, so this returns before touching
				// preferences or views.
				if (voiptoken == null) {
					return;
				} else {
					// An empty or null geo_did removes the stored key, so the next onCreateView
					// shows the activate prompt; views already on screen stay as they are.
					if (voiptoken.getGeo_did() == null || voiptoken.getGeo_did().equals("")) {
						editorShared.remove("geo_did");

						editorShared.commit();
					} else {
						// Same rendering as in onCreateView: the container is cleared and rebuilt
						// with one row per comma-separated number.
						if (preferences.getString("tipo", "").equals("wg21")|| preferences.getString("tipo", "").equals("wg21-temp")) {
							// è un wg21 o un wg21-temp

							numerogeo.removeAllViews();
							String numeri = voiptoken.getGeo_did();
							String[] tutti = numeri.split(",");
							TextView num ;
							if (tutti.length>1)
							{
								// Ci sono più numeri geografici
								for (String numero : tutti )
								{
									num = new TextView(getActivity());
									int version = Build.VERSION.SDK_INT;
									if(version >= Build.VERSION_CODES.HONEYCOMB)
									{
										num.setTextIsSelectable(true);
									}

									num.setTextColor(getResources().getColor(R.color.nero));
									num.setTypeface(null,Typeface.BOLD);
									num.setTextSize(16);
									num.setText(numero);
									numerogeo.addView(num);
								}
							}
							else
							{
								// C'è solo un numero geografico
								num = new TextView(getActivity());
								Log.d("tutti[0]", ""+tutti[0]);
								int version = Build.VERSION.SDK_INT;
								if(version >= Build.VERSION_CODES.HONEYCOMB)
								{
									num.setTextIsSelectable(true);
								}

								num.setTextColor(getResources().getColor(R.color.nero));
								num.setTypeface(null,Typeface.BOLD);
								num.setTextSize(16);
								num.setText(tutti[0]);
								numerogeo.addView(num);
							}
						} else
							textViewGeoDid.setText(voiptoken.getGeo_did());
						// Saved after the views are updated, so the next onCreateView draws the
						// same numbers from preferences without waiting for the network.
						editorShared.putString("geo_did", voiptoken.getGeo_did());
						editorShared.commit();
					}
				}
			}
		}
	}

	/**
	 * Returns the code last set by VerifyGeodid, or 0 if none has been recorded on this instance.
	 */
	public int getCodiceEsitoProfileLoading() {
		return codiceEsitoProfileLoading;
	}

	public void setCodiceEsitoProfileLoading(int codiceEsitoProfileLoading) {
		this.codiceEsitoProfileLoading = codiceEsitoProfileLoading;
	}

}
