/*
 * Exercises the profile and account screens end to end. nuovoAccount makes a fresh verified
 * account, optionally with an operator type and geographic numbers, and logs it in. apriProfilo
 * then shows ProfiloFragment, and apri taps a row, checks the "type" extra of the intent it starts
 * and builds that Contenitore_Fragment itself. Screen text is flattened into a pipe-joined string
 * by testi, so a check matches whole neighbouring values in order. Backend work runs in the
 * background, so results are awaited by polling views, preferences, dialogs or the backend through
 * ws.
 */
package it.melvalin.watsy.profilo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ToggleButton;

import it.inova.c_new_versioon.Contenitore_Fragment;
import it.inova.c_new_versioon.ProdottiFragment;
import it.inova.c_new_versioon.ProfiloFragment;
import it.inova.c_new_versioon.TransactionFragment;
import it.melvalin.watsy.R;
import it.melvalin.watsy.TestSupport;
import it.melvalin.webservice.WatsyServicePortTypeProxy;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.WatsyBackend;

/** Profile and account, each reached from the main screen's profile control. */
@RunWith(RobolectricTestRunner.class)
public class ProfiloTest {

	/**
	 * Added to the time-derived number so that two accounts made in the same microsecond still get
	 * different numbers.
	 */
	private static int conta;
	private WatsyBackend backend;
	/**
	 * Reads server state directly, such as the privacy flag, instead of trusting the screen.
	 */
	private final WatsyServicePortTypeProxy ws = new WatsyServicePortTypeProxy();
	/**
	 * Set by nuovoAccount and read by apriProfilo, so nuovoAccount must run first.
	 */
	private ActivityController<LinphoneActivity> main;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.setUp();
	}

	/**
	 * A new account registered and verified on the backend (given a type and geographic numbers by the operator
	 * when tipo is set), then logged in from the launcher.
	 */
	private String nuovoAccount(String tipo, String geo) throws Exception {
		String email = "profilo" + System.nanoTime() + "@watsy.test";
		// Microseconds plus the counter, modulo 10^8 and zero-padded: 123456789012 gives
		// "3456789012", and 42 gives "3400000042", so the number always has ten digits.
		String numero = "34" + String.format("%08d", (System.nanoTime() / 1000 + conta++) % 100000000);
		TestSupport.verifiedUser("Anna", "Verdi", email, numero);
		// With no type the account gets no operator data and therefore no geographic number.
		if (tipo != null) {
			backend.setGeo(email, tipo, geo);
		}
		main = TestSupport.login(email, backend.lastCode(email));
		return email;
	}

	/** The main screen after a tap on its profile control. */
	private ActivityController<LinphoneActivity> apriProfilo() {
		main.get().findViewById(R.id.main_profilo).performClick();
		// Polls because the fragment switch may not be committed when the click returns.
		TestSupport.waitUntil(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfiloFragment);
		return main;
	}

	/** Taps a profile row and opens the page it starts (Contenitore_Fragment with the given type). */
	private Contenitore_Fragment apri(LinphoneActivity main, int id, int type) {
		main.findViewById(id).performClick();
		Intent intent = TestSupport.nextStarted();
		// The default is -1 because 0 is a real type (the invite row), so a missing extra still
		// fails.
		assertEquals(type, intent.getIntExtra("type", -1));
		return Robolectric.buildActivity(Contenitore_Fragment.class, intent).setup().get();
	}

	private static String testi(View view) {
		// No-break spaces become plain ones so that expected amounts can be written as "5,00 €".
		// The outer pipes let contains("|10|") match a whole value and never "100".
		return "|" + String.join("|", TestSupport.texts(view)).replace('\u00a0', ' ') + "|";
	}

	private static String testi(Activity activity) {
		return testi(activity.getWindow().getDecorView());
	}

	private static boolean dialogo(String testo) {
		// Scans every dialog still showing, since a progress dialog and an alert can be up
		// together.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && testi(d.getWindow().getDecorView()).contains(testo)) {
				return true;
			}
		}
		return false;
	}

	private static void attendiDialogoChiuso() {
		// Takes the latest dialog at call time, normally the progress dialog of the last action,
		// so one must have been shown; its closing marks the request's end.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> !progress.isShowing());
	}

	/** Profile: e-mail, number, balance, invites and a wg21 account's geo numbers (refreshed on resume); the rows' pages. */
	@Test
	public void profiloMostraAccountENumeriGeo() throws Exception {
		String email = nuovoAccount("wg21", "0612340001,0612340002");
		ActivityController<LinphoneActivity> main = apriProfilo();
		LinphoneActivity a = main.get();
		// Waits for the profile's refreshes: a text exactly "10" and the bonus total stored in
		// preferences.
		TestSupport.waitUntil(() -> testi(a).contains("|10|") && TestSupport.prefs().contains("totalebonus"));
		assertTrue(testi(a), testi(a).contains("|" + email + "|" + TestSupport.prefs().getString("voip_did", null) + "|"));
		assertTrue(testi(a), testi(a).contains("|0612340001|0612340002|") && testi(a).contains("|5,00 €|"));

		// the operator adds a number while another page is open: back on the profile, the refresh shows it
		backend.setGeo(email, "wg21", "0612340001,0612340002,0612340003");
		// Leaving and returning triggers the refresh on resume, which picks up the third number.
		main.pause().resume();
		TestSupport.waitUntil(() -> testi(a).contains("|0612340001|0612340002|0612340003|"));

		// A parallel array with tipi: row i must start the type at tipi[i], so the invite row
		// starts type 0.
		int[] righe = { R.id.TextViewWatsyCredits, R.id.layoutClickDettagliAccount, R.id.layoutClickPricelist, R.id.layoutinvita, R.id.editshow };
		int[] tipi = { 6, 7, 9, 0, 8 };
		for (int i = 0; i < righe.length; i++) {
			a.findViewById(righe[i]).performClick();
			// Each check takes the next started intent, so the rows are verified in this order.
			assertEquals(tipi[i], TestSupport.nextStarted().getIntExtra("type", -1));
		}
	}

	/** A new user's profile asks to be completed, and with no geo number its row opens the products. */
	@Test
	public void profiloIncompletoMostraAvviso() throws Exception {
		nuovoAccount(null, null);
		LinphoneActivity a = apriProfilo().get();
		// A new user has no sex, birth date or region, hence the prompt to complete the profile.
		assertTrue(dialogo(a.getString(R.string.complete_your_profile)));
		assertTrue(testi(a).contains(a.getString(R.string.activategeographic)));
		a.findViewById(R.id.LinearLayout161).performClick();
		TestSupport.waitUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProdottiFragment);
	}

	/** Edit profile: sex, birth date and region are sent and show again when the page is reopened. */
	@Test
	public void modificaProfilo() throws Exception {
		nuovoAccount(null, null);
		LinphoneActivity main = apriProfilo().get();
		Contenitore_Fragment c = apri(main, R.id.editshow, 8);
		// "--" marks each field that is not yet set.
		assertTrue(testi(c), testi(c).contains("|Sesso|--|Data di nascita|--|Regione|--|"));

		c.findViewById(R.id.rel_sex).performClick();
		// Item 1 of the sex list is stored as "F".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.waitUntil(() -> "F".equals(TestSupport.prefs().getString("sesso", null)));

		c.findViewById(R.id.b_day).performClick();
		DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 2 is March and the stored date is "1990-03-07".
		data.updateDate(1990, 2, 7);
		data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> "1990-03-07".equals(TestSupport.prefs().getString("d_nascita", null)));

		// the country's first region can be chosen
		c.findViewById(R.id.rel_reg).performClick();
		// In this list item 0 is already the first region; the campaign screen puts "all regions"
		// first.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.waitUntil(() -> "Abruzzo".equals(TestSupport.prefs().getString("regione", null)));
		// The save has finished before the page is reopened, so the reopened page shows what was
		// stored.
		attendiDialogoChiuso();

		Contenitore_Fragment again = apri(main, R.id.editshow, 8);
		assertTrue(testi(again), testi(again).contains("|Sesso|F|Data di nascita|1990-03-07|Regione|Abruzzo|"));
	}

	/** Account detail: balance and bonus; the privacy choice is sent and shows again on reopening; → bonus history. */
	@Test
	public void dettaglioAccountConPrivacy() throws Exception {
		nuovoAccount(null, null);
		LinphoneActivity main = apriProfilo().get();
		// the login's and the profile's refreshes (which store the server's privacy flag) have ended
		TestSupport.drain();
		Contenitore_Fragment c = apri(main, R.id.layoutClickDettagliAccount, 7);
		// The balance comes first, then the bonus.
		TestSupport.waitUntil(() -> testi(c).contains("|5,00 €|1,00 €|"));
		ToggleButton privacy = (ToggleButton) c.findViewById(R.id.toggleButton1);
		// The account starts with privacy off.
		assertFalse(privacy.isChecked());
		privacy.performClick();
		attendiDialogoChiuso();
		// The flag is checked on the server through ws, not only on the toggle.
		assertTrue(ws.getProfiloByToken(TestSupport.prefs().getString("token", null)).privacy);

		Contenitore_Fragment again = apri(main, R.id.layoutClickDettagliAccount, 7);
		assertTrue(((ToggleButton) again.findViewById(R.id.toggleButton1)).isChecked());
		// Inside the account detail, the same id opens the bonus history.
		again.findViewById(R.id.layoutClickDettagliAccount).performClick();
		TestSupport.waitUntil(() -> again.getSupportFragmentManager().findFragmentById(R.id.contenitore) instanceof TransactionFragment);
	}

	/** The bonus history lists the account's bonuses from getStoricoBonus. */
	@Test
	public void storicoBonus() throws Exception {
		String email = nuovoAccount(null, null);
		backend.addBonus(email, "2.50", "Bonus invito amico", "invito");
		Contenitore_Fragment c = apri(apriProfilo().get(), R.id.layoutClickDettagliAccount, 7);
		c.findViewById(R.id.layoutClickDettagliAccount).performClick();
		// Bonuses are dated today and shown as dd/MM/yyyy. The welcome bonus is listed before the
		// added one, with the euro sign before a dot decimal, unlike the profile's "5,00 €".
		String oggi = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		TestSupport.waitUntil(() -> testi(c).contains("|Bonus di benvenuto|" + oggi + "|€1.00|Bonus invito amico|" + oggi + "|€2.50|"));
	}

	/** Web pages: the credits page and the price list in the device's language. */
	@Test
	@Config(qualifiers = "it")
	public void pagineWeb() throws Exception {
		nuovoAccount(null, null);
		LinphoneActivity main = apriProfilo().get();
		Contenitore_Fragment crediti = apri(main, R.id.TextViewWatsyCredits, 6);
		assertEquals("https://www.vendor.example/it/license", shadowOf((WebView) crediti.findViewById(R.id.webViewEula)).getLastLoadedUrl());
		Contenitore_Fragment listino = apri(main, R.id.layoutClickPricelist, 9);
		assertEquals("https://www.vendor.example/it/pricelist", shadowOf((WebView) listino.findViewById(R.id.webViewEula)).getLastLoadedUrl());
	}

	/** A token the backend no longer knows: the balance refresh shows the backend's message; a privacy change says it and is undone. */
	@Test
	public void tokenNonValidoSulCredito() throws Exception {
		// The token expires before the profile opens, so its first balance refresh already fails.
		backend.expireTokens(nuovoAccount(null, null));
		LinphoneActivity a = apriProfilo().get();
		TestSupport.waitUntil(() -> dialogo(a.getString(R.string.error_101)));

		ToggleButton privacy = (ToggleButton) apri(a, R.id.layoutClickDettagliAccount, 7).findViewById(R.id.toggleButton1);
		privacy.performClick();
		// The backend's own message is shown as it arrives.
		TestSupport.waitUntil(() -> dialogo("Invalid token"));
		// The change is undone in both places: the toggle and the stored flagPrivacy.
		assertFalse(privacy.isChecked() || TestSupport.prefs().getBoolean("flagPrivacy", false));
	}

	/** A server that keeps failing: the invite count is asked again after a wait, not at once. */
	@Test
	public void contoInvitiRiprovaDopoUnAttesa() throws Exception {
		nuovoAccount(null, null);
		// Atomic because the handler runs on the HTTP server's threads, not the test thread.
		AtomicInteger richieste = new AtomicInteger();
		HttpServer guasto = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		guasto.createContext("/", x -> {
			// Only requests whose body names getNumberOfInvite are counted; the profile's other
			// calls fail too but are not counted.
			if (new String(x.getRequestBody().readAllBytes()).contains("getNumberOfInvite")) {
				richieste.incrementAndGet();
			}
			// A length of -1 sends status 500 with no body.
			x.sendResponseHeaders(500, -1);
			x.close();
		});
		guasto.start();
		System.setProperty("watsy.ws.url", "http://127.0.0.1:" + guasto.getAddress().getPort() + "/");
		try {
			apriProfilo();
			TestSupport.drain();
			// A real half-second passes, and no retry may happen within it.
			long fine = System.currentTimeMillis() + 500;
			TestSupport.waitUntil(() -> System.currentTimeMillis() > fine);
			assertEquals(1, richieste.get());
			// Advances the main looper's clock by one second, which runs the delayed retry, so the
			// retry's delay is at most one second of looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			TestSupport.drain();
			assertEquals(2, richieste.get());
		} finally {
			guasto.stop(0);
		}
	}
}
