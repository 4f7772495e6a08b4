/*
 * Shows a horizontal tutorial pager with a bottom layout sized from the screen width, and sets up
 * a license check whose outcome is written to the private "Preferences" file. onCreateView builds
 * the license checker, its callback and a wait dialog, and hands them to the page adapter together
 * with the stored "value" flag; nothing in this class starts the check itself. The inner callback
 * dismisses the wait dialog, updates the "value", "primoAccesso", "esitoLicenza" and "timer" keys,
 * and shows a dialog when access is refused or fails. The callbacks use the preferences and alert
 * fields that onCreateView sets, so they must only run after the view has been created.
 */
package it.obneno.mobile.uifragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import it.obneno.mobile.utility.Log;
import it.obneno.mobile.utilitypager.PageListener;
import it.obneno.mobile.utilitypager.SliderOrizzontale;
import it.melvalin.watsy.R;

import org.linphone.LinphoneActivity;

/**
 * Lint flags fragments that have a non-default constructor; this annotation silences that warning
 * for the one-argument constructor below.
 */
@SuppressLint("ValidFragment")
public class TutorialFragment extends Fragment {
	private String android_id;
	private FragmentManager fragmentManager;
	private SliderOrizzontale viewPagerAdapter;
	private PageListener listener;
	private ViewPager viewPager;
	private String valore;
	private SharedPreferences preferences;
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private String tag = "TutorialFragment";
	// Key allegata al vostro profilo
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// salt used to initialize the obfuscator
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0 };
	private AESObfuscator mObsfuscator;
	private AlertDialog.Builder alertBuilder;
	private AlertDialog alert;

	/**
	 * The framework recreates fragments through the no-argument constructor, which leaves
	 * fragmentManager null.
	 */
	public TutorialFragment(FragmentManager fragmentManager) {
		Log.debug(tag,"Ho invocato il costruttore a 1 argomento per TutorialFragment");
		this.fragmentManager = fragmentManager;
	}

	public TutorialFragment() {
		Log.debug(tag,"Ho invocato il costruttore di DEFAULT per TutorialFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		((ActionBarActivity) getActivity()).getSupportActionBar()
		.hide();

		View myFragmentView = inflater.inflate(R.layout.tutorial, container,
				false);

		viewPager = (ViewPager) myFragmentView
				.findViewById(R.id.awesomepagerTutorial);

		// The device id ties the policy's stored license data to this device, together with the
		// package name and SALT.
		android_id = Settings.Secure.getString(getActivity()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		// obscurrar key x google
		mObsfuscator = new AESObfuscator(SALT, getActivity()
				.getPackageName(), android_id);
		// ServerManagedPolicy keeps its cached license responses in preferences, encoded with the
		// AES helper built just above.
		ServerManagedPolicy serverPolicy = new ServerManagedPolicy(getActivity(), mObsfuscator);

		preferences = getActivity().getSharedPreferences("Preferences",
				Context.MODE_PRIVATE);
		// Defaults to "SI" when the key is missing; allow() writes "NO" once access has been
		// granted.
		valore = preferences.getString("value", "SI");

		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		// The checker uses the public key to verify the signed server responses before it calls
		// the callback.
		mChecker = new LicenseChecker(getActivity(), serverPolicy, BASE64_PUBLIC_KEY);

		alertBuilder = new AlertDialog.Builder(getActivity());
		alertBuilder.setTitle(getActivity().getResources().getString(R.string.title_wait));
		alertBuilder.setMessage(getActivity().getResources().getString(R.string.msg_wait));
		// The dialog is only created here. Each callback dismisses it if it is showing.
		alert = alertBuilder.create();
		viewPagerAdapter = new SliderOrizzontale(getActivity()
				.getSupportFragmentManager(), getActivity(), 4,
				getActivity(), mChecker, mLicenseCheckerCallback,
				valore, alert);

		LinearLayout layoutInferiore = (LinearLayout) myFragmentView
				.findViewById(R.id.layoutTastiniPager);

		// larghezzaDispositivo lo calcoliamo subito
		int larghezzaDispositivo = getActivity()
				.getWindowManager().getDefaultDisplay().getWidth();

		// ridimensioniamo il layout
		ViewGroup.LayoutParams parametriInferiore = layoutInferiore
				.getLayoutParams();
		parametriInferiore.width = larghezzaDispositivo / 6; // Larghezza
		// Integer division runs first, then the double division. For a width of 1080: 1080/6 =
		// 180, and 180/6.66666666667 ≈ 27, so the layout is 180×27.
		parametriInferiore.height = (int) (larghezzaDispositivo / 6 / 6.66666666667); // Lunghezza
		layoutInferiore.setLayoutParams(parametriInferiore);

		// The listener gets the resized bottom layout and is registered after the adapter has been
		// set.
		listener = new PageListener(layoutInferiore);

		viewPager.setAdapter(viewPagerAdapter);

		viewPager.getCurrentItem();

		viewPager
				.setOnPageChangeListener(listener);

		return myFragmentView;
	}

	/**
	 * Runs on the licensing library's callback path. It relies on the fragment still being
	 * attached, because each method calls getActivity().
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		@Override
		public void allow(int reason) {
			Log.debug(tag,"Sono in allow - Accesso Consentito con reason: "+reason);
			if (alert.isShowing()) {
				alert.dismiss();
			}
			// If the activity is finishing, the result is not recorded and the preferences stay
			// unchanged.
			if (getActivity().isFinishing()) {
				// Non fare niente!
			} else {
				Log.debug(tag,"Accesso Consentito2");
				preferences = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefeditor = preferences.edit();
				prefeditor.putString("value", "NO");
				prefeditor.putString("primoAccesso", "AccessoEffettuato");
				prefeditor.putString("esitoLicenza", "true");
				prefeditor.commit();
				// A missing "timer" key counts as not "true". When it was "true", the esitoLicenza
				// written just above is overwritten with "false".
				if (preferences.getString("timer", "").equals("true"))
				{
					Editor prefedit = preferences.edit();
					prefedit.putString("timer", "false");
					prefedit.putString("esitoLicenza", "false");
					prefedit.commit();
				}
			}
		}

		@Override
		public void dontAllow(int reason) {
			Log.debug(tag,"Sono in dontAllow - Accesso Negato: "+reason);
			if (alert.isShowing()) {
				alert.dismiss();
			}

			// Uses the preferences field set in onCreateView. Unlike allow(), this method does not
			// check whether the activity is finishing before it shows the dialog.
			Editor prefeditor = preferences.edit();
			prefeditor.putString("timer", "false");
			/* Faccio comunque terminare il periodo di test */
			prefeditor .commit();

			// The dialog is non-cancelable, so the user must choose to buy or to close.
			new AlertDialog.Builder(getActivity()).setTitle(
					getActivity().getResources().getString(R.string.title_licence_error))
					.setCancelable(false)
					.setMessage(getActivity().getResources().getString(R.string.message_licence_error))
					.setPositiveButton(
							getActivity().getResources().getString(R.string.buy_app),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The market URI points at this app's own package, so the
									// store opens its details page.
									final String link = "market://details?id="
											+ getActivity().getPackageName();
									Intent marketIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(link));
									startActivity(marketIntent);
								}
							})
							.setNegativeButton(
									getActivity().getResources().getString(R.string.close_button_text),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {

											getActivity().finish();
											// After finishing the activity, this ends the whole
											// process.
											System.exit(0);
										}
									}).show();
		}

		@Override
		public void applicationError(int errorCode) {
			Log.debug(tag,"applicationError" + errorCode);
			// The timer flag is cleared before the activity state is checked, so it is cleared
			// even when no dialog appears.
			Editor prefeditor = preferences.edit();
			prefeditor.putString("timer", "false");
			prefeditor.commit();

			if (alert.isShowing()) {
				alert.dismiss();
			}

			if (getActivity().isFinishing()) {
				// Non fare niente!
			} else {
				new AlertDialog.Builder(getActivity())
				.setTitle(getActivity().getResources().getString(R.string.errore))
				.setCancelable(false)
				.setMessage(getActivity().getResources().getString(R.string.message_try_again))
				.setPositiveButton(	getActivity().getResources().getString(R.string.close_button_text),
						new DialogInterface.OnClickListener() {
					// The positive button only logs, and the dialog closes.
					public void onClick(DialogInterface dialog,
							int which) {
						Log.debug(tag,"applicationError - Positive");

					}
				}).show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		LinphoneActivity.isInstanciated();
	}
}
