/*
 * Drives the screen of the call that the SIP core reports as current when the activity is created.
 * onCreate binds to that call, resolves the party's name and photo code once, and registers the
 * activity as a core listener. AudioCallFragment later calls bindAudioFragment and then
 * setCallControlsVisibleAndRemoveCallbacks, which needs riaggancia, codicefoto and the bound
 * fragment. callState waits for CallEnd of that same call, then saves it and finishes on the UI
 * thread.
 */
package it.inova.c_new_versioon;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.melvalin.watsy.R;
import it.obneno.mobile.database.DataBase_Chiamate;
import it.obneno.mobile.utility.ApplicationObserver;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.linphone.AudioCallFragment;
import org.linphone.LinphoneManager;
import org.linphone.compatibility.Compatibility;
import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;

/**
 * In-call screen of the current call: hosts AudioCallFragment, shows the other party (name from
 * the app contacts or the phone book, else the number) and hangs up with its button. When the
 * call ends it is written to CHIAMATE, the "calls" broadcast tells the history, and the screen
 * closes.
 */
public class InCallActivity extends FragmentActivity implements LinphoneCoreListener {
	private AudioCallFragment audioCallFragment;
	/**
	 * The call captured at creation; the end check, the hang-up and the saved log all use this
	 * object, not whatever call is current later.
	 */
	private LinphoneCall mCall;
	private String numero;
	private String nome;
	/**
	 * Photo code: either a phone-book contact id or the stored code from RubricaNumeriVerificati;
	 * null when no contact matched.
	 */
	private String codicefoto;
	private Button riaggancia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCall = LinphoneManager.getLc().getCurrentCall();
		// nessuna chiamata: non è partita (es. account mancante) o è già finita
		if (mCall == null) {
			finish();
			return;
		}
		setContentView(R.layout.incall);
		// Uses the user part of the remote SIP address as the number for both lookups and the
		// saved row, e.g. 3330000001 from sip:3330000001@domain.
		numero = mCall.getRemoteAddress().getUserName();
		cercaContatto();
		((TextView) findViewById(R.id.incall_nome)).setText(nome);
		((TextView) findViewById(R.id.incall_numero)).setText(numero);
		riaggancia = (Button) findViewById(R.id.incall_riaggancia);
		riaggancia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only asks the core to end the call; the screen closes later, when callState sees
				// CallEnd.
				LinphoneManager.getLc().terminateCall(mCall);
			}
		});
		LinphoneManager.getLc().addListener(this);
		// After recreation the fragment manager restores the existing fragment, so adding another
		// would stack a second one.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.incall_contenitore, new AudioCallFragment()).commit();
	}

	@Override
	protected void onDestroy() {
		// Uses the getter that never creates a core, so destroying this screen after the core was
		// dropped does not build a new core just to remove a listener.
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null)
			lc.removeListener(this);
		super.onDestroy();
	}

	public void bindAudioFragment(AudioCallFragment fragment) {
		audioCallFragment = fragment;
	}

	/** Called by AudioCallFragment once its view exists: shows the hang-up button and the picture. */
	public void setCallControlsVisibleAndRemoveCallbacks() {
		riaggancia.setVisibility(View.VISIBLE);
		InputStream input = codicefoto == null ? null : Compatibility.getContactPictureInputStream(getContentResolver(), codicefoto);
		if (input != null) {
			audioCallFragment.setImagePicture(BitmapFactory.decodeStream(input));
			try {
				input.close();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
		// Other calls and intermediate states are ignored; the call is compared by reference with
		// the one captured at creation.
		if (call != mCall || state != LinphoneCall.State.CallEnd)
			return;
		// The listener may run off the UI thread, so the database write and finish are moved onto
		// it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				registraChiamata();
				finish();
			}
		});
	}

	/** Name and photo code of the number: RubricaNumeriVerificati, then the phone book, else the number. */
	private void cercaContatto() {
		Cursor cur = ApplicationObserver.getReadableDb().rawQuery(
				"Select nome, codicephoto from RubricaNumeriVerificati where privateNumber=? or sipUri=?",
				new String[] { numero, numero });
		// A matching row with an empty name counts as no match, which leaves the phone-book lookup
		// to run.
		if (cur.moveToFirst() && !TextUtils.isEmpty(cur.getString(0))) {
			nome = cur.getString(0);
			codicefoto = cur.getString(1);
		}
		cur.close();
		if (nome == null) {
			// PhoneLookup's filter URI matches the number against the phone book's numbers. The
			// query may return null, which is checked below.
			Cursor rubrica = getContentResolver().query(
					Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(numero)),
					new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID }, null, null, null);
			if (rubrica != null) {
				if (rubrica.moveToFirst()) {
					nome = rubrica.getString(0);
					codicefoto = rubrica.getString(1);
				}
				rubrica.close();
			}
		}
		if (nome == null)
			nome = numero;
	}

	/** Writes the ended call to CHIAMATE (status 1 outgoing, 2 incoming) and sends "calls". */
	private void registraChiamata() {
		LinphoneCallLog log = mCall.getCallLog();
		int durata = log.getCallDuration();
		// Splits seconds into hours, minutes and seconds: 3725 gives 3725/3600 = 1, 3725/60 % 60 =
		// 2 and 3725 % 60 = 5, so 01:02:05. Locale.US keeps the digits ASCII.
		String timer = String.format(Locale.US, "%02d:%02d:%02d", durata / 3600, durata / 60 % 60, durata % 60);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(log.getTimestamp()));
		SQLiteDatabase db = new DataBase_Chiamate(this).getWritableDatabase();
		// A missing photo code is stored as the text null, which Compatibility rejects as not a
		// number.
		db.execSQL("insert into CHIAMATE (name,sipaddres,image,timer,time,status) values(?,?,?,?,?,?)",
				new Object[] { nome, numero, codicefoto == null ? "null" : codicefoto, timer, time,
						log.getDirection() == CallDirection.Outgoing ? 1 : 2 });
		db.close();
		sendBroadcast(new Intent("calls"));
	}
}
