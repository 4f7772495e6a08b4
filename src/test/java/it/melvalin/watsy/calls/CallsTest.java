/*
 * Exercises the call screens end to end on a phone-sized Robolectric device. Each test logs in a
 * freshly registered user, drives the dialer grid, and uses the SIP core's simulate methods to
 * ring, answer and hang up calls. Results are checked through the activities each step starts
 * (taken from the application's started-activity queue), the texts shown, and the rows of the
 * CHIAMATE table. The history test also adds missed calls on the WatsyBackend, which the history
 * screen shows alongside the recorded calls. setUp resets the SIP core and the main screen's
 * active flag, which are statics that would otherwise carry over between tests.
 */
package it.melvalin.watsy.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.inova.c_new_versioon.Contenitore_Fragment_History;
import it.inova.c_new_versioon.Dettaglio_Call_Actvity;
import it.inova.c_new_versioon.InCallActivity;
import it.melvalin.watsy.R;
import it.melvalin.watsy.TestSupport;
import it.obneno.mobile.database.DataBase_Chiamate;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.backend.WatsyBackend;
import stubs.contacts.RubricaProvider;

/** Calls: dialer, in-call screen, call history and detail, on a phone-sized screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CallsTest {
	/**
	 * Static counter mixed into generated numbers, so two numbers drawn in the same microsecond
	 * still differ.
	 */
	private static int conta;
	private WatsyBackend backend;
	private String numero;
	private LinphoneActivity main;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.setUp();
		// a fresh SIP core and no main screen left over from another test
		LinphoneManager.destroy();
		// historyWithoutMissedCalls depends on this flag being false when Back is pressed.
		LinphoneActivity.active = false;
		numero = nuovoNumero();
	}

	private static String nuovoNumero() {
		// Microseconds plus the counter, taken modulo 10^9 and zero-padded to nine digits after a
		// leading 3. For example, 1234567890123 µs with conta 0 gives 567890123, so the number is
		// "3567890123".
		return String.format("3%09d", (System.nanoTime() / 1000 + conta++) % 1000000000L);
	}

	/** A new user, registered and verified on the backend, logs in; then the main screen. */
	private void login() throws Exception {
		TestSupport.verifiedUser("Anna", "Verdi", email(), numero);
		// The backend's last code for the e-mail serves as the login password. The 100 ms idle
		// lets delayed posts from the main screen's start run.
		main = TestSupport.login(email(), backend.lastCode(email())).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private String email() {
		return numero + "@calls.test";
	}

	/** Taps the dialer's keys (grid positions: 0-8 = 1-9, 9 = *, 10 = 0, 11 = #). */
	private void tasti(int... posizioni) {
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		for (int p : posizioni) {
			// The position doubles as the item id passed to the grid's click listener.
			grid.performItemClick(grid.getChildAt(p), p, p);
		}
	}

	private String digitato() {
		return ((TextView) main.findViewById(R.id.editText1)).getText().toString();
	}

	private static <T extends Activity> T apri(Class<T> tipo) {
		Intent next = TestSupport.nextStarted();
		assertEquals(tipo.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(tipo, next).setup().get();
	}

	/** The call rows of CHIAMATE as "name|sipaddres|timer|status". */
	private static List<String> chiamate() {
		// The time column is read only to check its shape. The other four columns are joined with
		// "|", with status read as an integer.
		Cursor c = new DataBase_Chiamate(RuntimeEnvironment.getApplication()).getReadableDatabase()
				.rawQuery("select name, sipaddres, timer, status, time from CHIAMATE order by id", null);
		String[] righe = new String[c.getCount()];
		while (c.moveToNext()) {
			assertTrue(c.getString(4).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
			// Each row is stored at its cursor position, which keeps the id order of the query.
			righe[c.getPosition()] = c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getInt(3);
		}
		c.close();
		return Arrays.asList(righe);
	}

	/** The list of the history's tab (Tutti or Persi) now shown, or null while the pager has not added it. */
	private static ListView lista(FragmentActivity hist, Class<?> tab) {
		List<Fragment> fragments = hist.getSupportFragmentManager().getFragments();
		// getFragments may return null when there are no fragments, so null is treated as an empty
		// list.
		for (Fragment f : fragments == null ? List.<Fragment>of() : fragments) {
			if (tab.isInstance(f) && f.isAdded() && f.getView() != null) {
				// The tab fragment's root view is the list itself.
				return (ListView) f.getView();
			}
		}
		return null;
	}

	private static List<String> righe(FragmentActivity hist, Class<?> tab) {
		ListView list = lista(hist, tab);
		return list == null ? null : TestSupport.texts(list);
	}

	/** The resource of a history row's status icon. */
	private static int icona(ListView list, int riga) {
		// getCreatedFromResId tells which drawable resource the icon was loaded from, so status
		// icons are compared as resource ids.
		return shadowOf(((ImageView) list.getChildAt(riga).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	private static String oggi(String ora) {
		// Uses the same date-'T'-time form as the yesterday timestamp built in history, with the
		// given time of day.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "T" + ora;
	}

	/** Dialer: keys append, delete and clear; the call button answers a ringing call, else calls the number; history control. */
	@Test
	public void dialer() throws Exception {
		login();
		// Positions 2, 9, 10 and 0 are the keys 3, *, 0 and 1, giving "3*01". Delete drops the
		// last character, and a long press clears everything.
		tasti(2, 9, 10, 0);
		assertEquals("3*01", digitato());
		main.findViewById(R.id.ImageView_delete).performClick();
		assertEquals("3*0", digitato());
		main.findViewById(R.id.ImageView_delete).performLongClick();
		assertEquals("", digitato());

		LinphoneCall squilla = LinphoneManager.getLc().simulateIncomingCall("0699887766");
		// While a call is ringing, the same button answers it instead of dialing.
		main.findViewById(R.id.bottone_chiama).performClick();
		assertEquals(LinphoneCall.State.Connected, squilla.getState());
		// Hanging up here leaves no current call, so the next press dials the typed number.
		apri(InCallActivity.class).findViewById(R.id.incall_riaggancia).performClick();

		// Positions 5, 10 and 0 type 601, which is dialed as a SIP URI at 127.0.0.1.
		tasti(5, 10, 0);
		main.findViewById(R.id.bottone_chiama).performClick();
		assertEquals("sip:601@127.0.0.1", LinphoneManager.getLc().getCurrentCall().getRemoteAddress().asStringUriOnly());
		apri(InCallActivity.class);

		main.findViewById(R.id.imageView_call_perz).performClick();
		assertEquals(Contenitore_Fragment_History.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}

	/** In-call screen: the callee is shown by name, hang-up ends the call, which is recorded and announced. */
	@Test
	public void inCallHangUp() throws Exception {
		RubricaProvider.addContact(1, "Luca Neri", "0611111111");
		login();
		// Key 0, then 6, then eight 1s gives "0611111111". That is the Luca Neri contact's number,
		// so the in-call screen shows his name.
		tasti(10, 5, 0, 0, 0, 0, 0, 0, 0, 0);
		main.findViewById(R.id.bottone_chiama).performClick();
		InCallActivity incall = apri(InCallActivity.class);
		assertEquals(Arrays.asList("Luca Neri", "0611111111", "Riaggancia"), TestSupport.texts(incall));
		LinphoneManager.getLc().simulateRemoteAnswer();
		// 65 simulated seconds after the answer make the recorded timer 00:01:05. This outgoing
		// call records status 1, while the incoming call in callEndedFromFarSide records 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		incall.findViewById(R.id.incall_riaggancia).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(LinphoneManager.getLc().getCurrentCall());
		assertTrue(incall.isFinishing());
		assertEquals(Arrays.asList("Luca Neri|0611111111|00:01:05|1"), chiamate());
		List<Intent> inviati = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent must be "calls", the same action the history test sends to make
		// the history reload.
		assertEquals("calls", inviati.get(inviati.size() - 1).getAction());
	}

	/** Call history: missed calls from the backend and recorded calls, tabs with day headers and icons, delete, detail, refresh, Up. */
	@Test
	public void history() throws Exception {
		String giulia = nuovoNumero();
		// The backend reports Giulia's missed call from her DID, and the history shows it under
		// her app contact's name.
		String did = TestSupport.verifiedUser("Giulia", "Bianchi", giulia + "@calls.test", giulia).getVoip_did();
		RubricaProvider.addContact(1, "Luca Neri", "0611111111");
		RubricaProvider.addContact(2, "Giulia Watsy", giulia);
		login();
		// the first open of the contacts stores Giulia as an app contact
		TestSupport.openContacts(main);
		// Back to the dialer, waiting until its grid exists before typing.
		main.findViewById(R.id.main_dialer).performClick();
		TestSupport.waitUntil(() -> main.findViewById(R.id.gridView1) != null);
		// Two missed calls today at 00:00:01 and 00:00:02, and one 86400000 ms (one day) earlier,
		// which produce the Oggi and Ieri groups.
		backend.addLostCall(email(), "0611111111", "Luca dal server", oggi("00:00:01"));
		backend.addLostCall(email(), did, "Giulia dal server", oggi("00:00:02"));
		backend.addLostCall(email(), "0622222222", "Sconosciuto", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - 86400000L)));
		// Key 0, then 6, then eight 3s: an outgoing call to 0633333333, hung up at once. It is
		// today's newest entry, with a duration of 00:00:00.
		tasti(10, 5, 2, 2, 2, 2, 2, 2, 2, 2);
		main.findViewById(R.id.bottone_chiama).performClick();
		apri(InCallActivity.class).findViewById(R.id.incall_riaggancia).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		main.findViewById(R.id.imageView_call_perz).performClick();
		Contenitore_Fragment_History hist = apri(Contenitore_Fragment_History.class);
		TestSupport.waitUntil(() -> lista(hist, Contenitore_Fragment_History.Persi.class) != null);
		assertTrue(TestSupport.texts(hist.findViewById(R.id.tabs)).containsAll(Arrays.asList("Tutte", "Perse")));
		// Contacts' names replace the names the server sent, and a number without a contact is
		// shown as is. The outgoing call is absent from Perse.
		assertEquals(Arrays.asList("Oggi", "0633333333", "Giulia Watsy", "Luca Neri", "Ieri", "Sconosciuto"),
				righe(hist, Contenitore_Fragment_History.Tutti.class));
		assertEquals(Arrays.asList("Oggi", "Giulia Watsy", "Luca Neri", "Ieri", "Sconosciuto"),
				righe(hist, Contenitore_Fragment_History.Persi.class));
		ListView tutte = lista(hist, Contenitore_Fragment_History.Tutti.class);
		// A day header sits inside its day's first row, so child 0 is the outgoing call's row and
		// child 3 is Sconosciuto's.
		assertEquals(R.drawable.call_status_outgoing, icona(tutte, 0));
		assertEquals(R.drawable.call_status_missed, icona(tutte, 1));

		// Long press on the Sconosciuto row. The dialog's positive button deletes it, and the Ieri
		// header disappears with it.
		tutte.getOnItemLongClickListener().onItemLongClick(tutte, tutte.getChildAt(3), 3, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> !righe(hist, Contenitore_Fragment_History.Tutti.class).contains("Sconosciuto"));

		backend.addLostCall(email(), "0644444444", "Nuovo", oggi("00:00:03"));
		// The "calls" broadcast makes the open history reload, which brings in "Nuovo" at
		// 00:00:03, below the outgoing call.
		hist.sendBroadcast(new Intent("calls"));
		TestSupport.waitUntil(() -> righe(hist, Contenitore_Fragment_History.Tutti.class)
				.equals(Arrays.asList("Oggi", "0633333333", "Nuovo", "Giulia Watsy", "Luca Neri")));

		tutte = lista(hist, Contenitore_Fragment_History.Tutti.class);
		// Row 0 is the outgoing call; its detail shows the number, the outgoing status and a zero
		// duration.
		tutte.performItemClick(tutte.getChildAt(0), 0, 0);
		Dettaglio_Call_Actvity dettaglio = apri(Dettaglio_Call_Actvity.class);
		assertTrue(TestSupport.texts(dettaglio).containsAll(Arrays.asList("0633333333", "Stato: in uscita", "Durata: 00:00:00")));

		// Up finishes the history without starting any activity, unlike Back in
		// historyWithoutMissedCalls.
		shadowOf(hist).clickMenuItem(android.R.id.home);
		assertTrue(hist.isFinishing());
		assertNull(TestSupport.nextStarted());
	}

	/** An empty number places no call and opens nothing. */
	@Test
	public void emptyNumber() throws Exception {
		login();
		// The number field is empty after login, so pressing call places nothing.
		main.findViewById(R.id.bottone_chiama).performClick();
		assertNull(LinphoneManager.getLc().getCurrentCall());
		assertNull(TestSupport.nextStarted());
	}

	/** An answered incoming call that the caller ends: the screen closes and the call is recorded as incoming. */
	@Test
	public void callEndedFromFarSide() throws Exception {
		login();
		LinphoneManager.getLc().simulateIncomingCall("0677777777");
		// The button answers the ringing call and opens the in-call screen, which shows the bare
		// number because no contact has it.
		main.findViewById(R.id.bottone_chiama).performClick();
		InCallActivity incall = apri(InCallActivity.class);
		assertEquals("0677777777", ((TextView) incall.findViewById(R.id.incall_nome)).getText().toString());
		LinphoneManager.getLc().simulateRemoteHangUp();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(incall.isFinishing());
		// A far-side hang-up with no looper time advanced records 00:00:00 and status 2. Name and
		// address are both the number.
		assertEquals(Arrays.asList("0677777777|0677777777|00:00:00|2"), chiamate());
	}

	/** A backend with no missed calls for the user: the history shows its tabs with empty lists; Back returns to the main screen. */
	@Test
	public void historyWithoutMissedCalls() throws Exception {
		login();
		main.findViewById(R.id.imageView_call_perz).performClick();
		Contenitore_Fragment_History hist = apri(Contenitore_Fragment_History.class);
		TestSupport.waitUntil(() -> lista(hist, Contenitore_Fragment_History.Persi.class) != null);
		assertEquals(0, lista(hist, Contenitore_Fragment_History.Tutti.class).getCount());
		assertEquals(0, lista(hist, Contenitore_Fragment_History.Persi.class).getCount());
		// Set after login, so Back from the history finds no active main screen and starts
		// LinphoneActivity.
		LinphoneActivity.active = false;
		hist.onBackPressed();
		assertTrue(hist.isFinishing());
		assertEquals(LinphoneActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}
}
