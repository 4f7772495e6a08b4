/*
 * Robolectric tests of the main screen and the contacts screen, run after a real login of the demo
 * account against the backend stub. Each test seeds the phone book through RubricaProvider,
 * registers the accounts that should count as app contacts, and then drives the screens by clicks.
 * It checks started services and intents, list rows, dialogs, the RubricaNumeriVerificati table
 * and the outgoing SIP call. setUp takes the backend from TestSupport and drops the SIP core.
 * Every main screen opened through entra or principale is recorded in aperte, so tearDown can
 * close it.
 */
package it.melvalin.watsy.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import it.inova.c_new_versioon.Contacts_Fragment;
import it.inova.c_new_versioon.Contatti_Tutti_fragment;
import it.inova.c_new_versioon.Contatti_Wasty_fragment;
import it.inova.c_new_versioon.Contenitore_Fragment;
import it.inova.c_new_versioon.CreaCampagna_Fragment;
import it.inova.c_new_versioon.InCallActivity;
import it.inova.c_new_versioon.NewDialer_Fragment;
import it.inova.c_new_versioon.PreInviteFriendsFragment;
import it.inova.c_new_versioon.ProfiloFragment;
import it.inova.c_new_versioon.Tutorial_Sezione_Premium;
import it.inova.c_new_versioon.Your_Campaigns_Fragment;
import it.inova.chat.Chat_Service;
import it.inova.chat.Fragment_Chat;
import it.melvalin.watsy.R;
import it.melvalin.watsy.TestSupport;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.model.Contacts;
import it.obneno.mobile.utility.ApplicationObserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.WatsyBackend;
import stubs.contacts.RubricaProvider;

/** Main screen and contacts, after a real login of the seeded demo account. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Seeds the number counter from the clock so that accounts registered in earlier runs on the
	 * same backend are not reused. For example, a clock ending in 123456789 gives 456789 × 100 =
	 * 45678900. It is static, so the sequence continues across the tests of one JVM.
	 */
	private static long numeri = System.currentTimeMillis() % 1000000 * 100;
	/**
	 * Backend handle from TestSupport.setUp; buddiesServerOutOfReach uses its url() to put the
	 * service address back.
	 */
	private WatsyBackend backend;
	/**
	 * Controllers of the main screens this test opened, in opening order. tearDown destroys them
	 * last to first, and plusOpensInviteHub removes the first one itself so that it is not
	 * destroyed twice.
	 */
	private final List<ActivityController<LinphoneActivity>> aperte = new ArrayList<ActivityController<LinphoneActivity>>();

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.setUp();
		// the SIP core is rebuilt from this test's login
		LinphoneManager.destroy();
	}

	@After
	public void tearDown() {
		// LinphoneActivity.active/instance are statics: close the main screens this test opened
		for (int i = aperte.size() - 1; i >= 0; i--) {
			// Closes in reverse order, so the most recently opened screen goes first.
			aperte.get(i).pause().stop().destroy();
		}
		// Dropped again after the screens are gone, so the next test starts without a SIP core and
		// builds one from its own login.
		LinphoneManager.destroy();
	}

	/** A new, unique mobile number. */
	private static synchronized String numero() {
		// Always gives "34" plus eight digits. From 45678900 the next call returns "3445678901".
		// The modulo wraps the counter to eight digits once it passes 99,999,999. The method is
		// synchronized because the counter is static.
		return String.format("34%08d", ++numeri % 100000000);
	}

	/** Registers and verifies an account with this number on the backend; returns its Watsy number. */
	private String registra(String nome, String cognome, String numero) throws Exception {
		// The e-mail is built from the number, so every new number makes a distinct account. The
		// returned voip DID is the number that the rows, dialogs and detail screens are expected
		// to show.
		return TestSupport.verifiedUser(nome, cognome, numero + "@contatti.test", numero).getVoip_did();
	}

	private LinphoneActivity principale(Intent intent) {
		// setup() drives the activity to resumed. The controller is stored before anything else
		// runs, so tearDown closes it even if a later assertion fails.
		aperte.add(Robolectric.buildActivity(LinphoneActivity.class, intent).setup());
		return aperte.get(aperte.size() - 1).get();
	}

	/** The demo account's login from the launcher: the main screen it opens. */
	private LinphoneActivity entra() {
		// Uses the fixed credentials of the seeded demo account.
		aperte.add(TestSupport.login("demo@watsy.test", "demo1234"));
		return aperte.get(aperte.size() - 1).get();
	}

	/** The main screen with the contacts screen opened (the first open runs the phone-book sync). */
	private LinphoneActivity apriContatti() {
		return TestSupport.openContacts(entra());
	}

	/** The page fragment of the contacts pager that is shown now. */
	@SuppressWarnings("unchecked")
	private static <T extends Fragment> T pagina(LinphoneActivity main, Class<T> tipo) {
		T trovato = null;
		// Walks the child fragments of the screen in content_frame, which are the contacts pager's
		// pages. Several pages may exist at once, so only one whose view is attached to the window
		// counts as shown.
		for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments()) {
			if (tipo.isInstance(f) && f.getView() != null && f.getView().isAttachedToWindow()) {
				// If several pages match, the last one wins. null is returned when none is
				// attached.
				trovato = (T) f;
			}
		}
		return trovato;
	}

	private static List<String> righe(ListView lista) {
		// Waits on an always-true condition so that pending main-looper work, such as adapter
		// updates, lands before the row texts are read.
		TestSupport.waitUntil(() -> true);
		return TestSupport.texts(lista);
	}

	/** The row of the list that shows this name. */
	private static View riga(ListView lista, String nome) {
		// Looks only at laid-out child rows, so a name scrolled out of view ends in the
		// AssertionError below.
		for (int i = 0; i < lista.getChildCount(); i++) {
			if (TestSupport.texts(lista.getChildAt(i)).contains(nome)) {
				return lista.getChildAt(i);
			}
		}
		// The message lists every text in the list, so a failure shows what was actually there.
		throw new AssertionError(nome + " not in " + TestSupport.texts(lista));
	}

	private static void tocca(ListView lista, String nome) {
		View r = riga(lista, nome);
		// Clicks with the row's own adapter position, which separator rows shift away from the
		// name's order.
		lista.performItemClick(r, lista.getPositionForView(r), 0);
	}

	/** Taps the number in the numbers dialog the call icon opened: the call goes out and the in-call screen opens. */
	private static void chiamaDalDialog(String numero) {
		// The latest dialog is the one the call icon just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView lista = (ListView) dialog.findViewById(R.id.listView_watsy);
		// The dialog must list exactly this one Watsy number.
		assertEquals(Arrays.asList(numero), righe(lista));
		tocca(lista, numero);
		assertChiamata(numero);
		// Choosing a number also closes the dialog.
		assertTrue(!dialog.isShowing());
	}

	private static void assertChiamata(String numero) {
		// The SIP core's current call must be addressed to exactly this number.
		assertEquals(numero, LinphoneManager.getLc().getCurrentCall().getRemoteAddress().getUserName());
		// The call also starts InCallActivity, and it is the next activity intent recorded.
		assertEquals(InCallActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}

	/** The screen in content_frame, once its loading dialog (modal, as for a user) has closed. */
	private static Fragment mostrato(LinphoneActivity main) {
		// Lets the main looper run first, so that a loading dialog the click opens exists before
		// the wait below checks for it.
		TestSupport.waitUntil(() -> true);
		// Then waits while the latest dialog is a ProgressDialog that is still showing.
		TestSupport.waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The main screen starts the services and opens each screen; select_frag=1 opens the chat list. */
	@Test
	public void mainScreenOpensEachScreen() {
		LinphoneActivity main = entra();
		List<String> servizi = new ArrayList<String>();
		Intent servizio;
		// Drains the started-service intents in the order they were started.
		while ((servizio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			servizi.add(servizio.getComponent().getClassName());
		}
		// The order matters: LinphoneService first, then Chat_Service, and nothing else.
		assertEquals(Arrays.asList(LinphoneService.class.getName(), Chat_Service.class.getName()), servizi);
		assertTrue(mostrato(main) instanceof NewDialer_Fragment);
		// controlli and schermi are read in step by index. main_premium appears twice: the first
		// click opens the premium tutorial, the second Your_Campaigns_Fragment.
		int[] controlli = { R.id.main_contatti, R.id.main_chat, R.id.main_profilo, R.id.main_premium, R.id.main_premium,
				R.id.main_crea_campagna, R.id.main_dialer };
		Class<?>[] schermi = { Contacts_Fragment.class, Fragment_Chat.class, ProfiloFragment.class, Tutorial_Sezione_Premium.class,
				Your_Campaigns_Fragment.class, CreaCampagna_Fragment.class, NewDialer_Fragment.class };
		for (int i = 0; i < controlli.length; i++) {
			main.findViewById(controlli[i]).performClick();
			assertEquals(schermi[i], mostrato(main).getClass());
		}

		// A second main screen opened with select_frag 1 must show the chat list instead of the
		// dialer.
		Intent daChat = new Intent(RuntimeEnvironment.getApplication(), LinphoneActivity.class).putExtra("select_frag", 1);
		assertTrue(mostrato(principale(daChat)) instanceof Fragment_Chat);
	}

	/** Contact sync: the first open sends the phone book to getBuddies and stores the registered numbers under their phone-book names. */
	@Test
	public void firstOpenSyncsPhoneBook() throws Exception {
		String luca = numero(), sara = numero();
		String didLuca = registra("Luca", "Verdi", luca), didSara = registra("Sara", "Blu", sara);
		// Luca's phone-book entry is formatted, for example "+39 344 5678901" for 3445678901. The
		// assertion below still expects the bare number in the table, so the sync must match
		// formatted numbers.
		RubricaProvider.addContact(1, "Luca V.", "+39 " + luca.substring(0, 3) + " " + luca.substring(3));
		RubricaProvider.addContact(2, "Sara", sara);
		// Anna's number is never registered, so she must not appear in the table.
		RubricaProvider.addContact(3, "Anna Neri", numero());
		apriContatti();
		// Reads the table the sync fills, ordered by name so the expected list is fixed.
		Cursor c = ApplicationObserver.getReadableDb().rawQuery("SELECT nome, privateNumber, numero FROM RubricaNumeriVerificati ORDER BY nome", null);
		List<String> righe = new ArrayList<String>();
		while (c.moveToNext()) {
			righe.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
		}
		c.close();
		// Each row holds the phone-book name (for example "Luca V.", not the account's "Luca
		// Verdi"), the DID and the number.
		assertEquals(Arrays.asList("Luca V. " + didLuca + " " + luca, "Sara " + didSara + " " + sara), righe);
	}

	/** All contacts with letter separators, search, tap → detail, call icon → numbers → call. */
	@Test
	public void allContactsTab() throws Exception {
		String luca = numero();
		String did = registra("Luca", "Verdi", luca);
		RubricaProvider.addContact(1, "Luca Verdi", luca);
		RubricaProvider.addContact(2, "Anna Neri", numero());
		LinphoneActivity main = apriContatti();
		Contatti_Tutti_fragment tutti = pagina(main, Contatti_Tutti_fragment.class);
		ListView lista = (ListView) tutti.getView().findViewById(R.id.contactsList);
		// A letter row precedes each initial, so two contacts give four rows.
		assertEquals(Arrays.asList("A", "Anna Neri", "L", "Luca Verdi"), righe(lista));

		EditText cerca = (EditText) tutti.getView().findViewById(R.id.invite);
		// Upper-case "VER" still finds "Verdi", which shows the search ignores case; the A section
		// disappears with Anna.
		cerca.setText("VER");
		assertEquals(Arrays.asList("L", "Luca Verdi"), righe(lista));

		tocca(lista, "Luca Verdi");
		Intent dettaglio = TestSupport.nextStarted();
		assertEquals(Contenitore_Fragment.class.getName(), dettaglio.getComponent().getClassName());
		// Type 2 is the contact-detail mode of Contenitore_Fragment, and it carries the contact's
		// Watsy numbers.
		assertEquals(2, dettaglio.getIntExtra("type", 0));
		assertEquals(Arrays.asList(did), dettaglio.getStringArrayListExtra("numerowatsy"));

		// forwatsy is the call icon, which only rows with an app number have.
		riga(lista, "Luca Verdi").findViewById(R.id.forwatsy).performClick();
		chiamaDalDialog(did);
	}

	/** App contacts only, search (cleared again), tap → detail, call icon → numbers dialog → call. */
	@Test
	public void appContactsTab() throws Exception {
		String luca = numero(), sara = numero();
		String didLuca = registra("Luca", "Verdi", luca), didSara = registra("Sara", "Blu", sara);
		RubricaProvider.addContact(1, "Luca Verdi", luca);
		RubricaProvider.addContact(2, "Sara Blu", sara);
		RubricaProvider.addContact(3, "Anna Neri", numero());
		LinphoneActivity main = apriContatti();
		// the app-contacts page was built with the contacts screen, before the sync ended: open it again
		main.findViewById(R.id.main_contatti).performClick();
		TestSupport.waitUntil(() -> true);
		Contatti_Wasty_fragment wasty = pagina(main, Contatti_Wasty_fragment.class);
		ListView lista = (ListView) wasty.getView().findViewById(R.id.chatList);
		// Anna is missing because her number was never registered.
		assertEquals(Arrays.asList("L", "Luca Verdi", "S", "Sara Blu"), righe(lista));

		EditText cerca = (EditText) wasty.getView().findViewById(R.id.invite);
		cerca.setText("sar");
		assertEquals(Arrays.asList("S", "Sara Blu"), righe(lista));
		// Clearing the search brings back the full list, not just the last filtered one.
		cerca.setText("");
		assertEquals(Arrays.asList("L", "Luca Verdi", "S", "Sara Blu"), righe(lista));

		tocca(lista, "Sara Blu");
		Intent dettaglio = TestSupport.nextStarted();
		assertEquals(2, dettaglio.getIntExtra("type", 0));
		assertEquals(Arrays.asList(didSara), dettaglio.getStringArrayListExtra("numerowatsy"));

		riga(lista, "Luca Verdi").findViewById(R.id.forwatsy).performClick();
		chiamaDalDialog(didLuca);
	}

	/** The contact detail shows name, photo and the app numbers with their labels; a tap on a number calls it. */
	@Test
	public void contactDetailCallsNumber() throws Exception {
		String luca = numero();
		String did = registra("Luca", "Verdi", luca);
		RubricaProvider.addContact(1, "Luca", luca);
		// Builds a 40×40 bitmap stored as the contact's PNG photo; the width check below proves
		// this photo reached the detail screen.
		Bitmap foto = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		foto.compress(Bitmap.CompressFormat.PNG, 100, png);
		RubricaProvider.setPhoto(1, png.toByteArray());
		LinphoneActivity main = apriContatti();
		tocca((ListView) pagina(main, Contatti_Tutti_fragment.class).getView().findViewById(R.id.contactsList), "Luca");

		// Robolectric only records started activities, so the detail screen is built by hand from
		// the intent the tap started.
		Activity dettaglio = Robolectric.buildActivity(Contenitore_Fragment.class, TestSupport.nextStarted()).setup().get();
		// name, then the number's label (the name the account gave) and the number
		assertEquals(Arrays.asList("Luca", "Luca Verdi", did), TestSupport.texts(dettaglio.findViewById(R.id.contenitore)));
		ImageView img = (ImageView) dettaglio.findViewById(R.id.contatto_foto);
		assertEquals(40, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

		((View) dettaglio.findViewById(R.id.contatto_numero).getParent()).performClick();
		assertChiamata(did);
	}

	/** "+" on the contacts screen opens the invite hub; back from its address book returns to the hub. */
	@Test
	public void plusOpensInviteHub() {
		LinphoneActivity main = apriContatti();
		main.findViewById(R.id.buttonadd).performClick();
		Intent invita = TestSupport.nextStarted();
		// The default of -1 tells a missing extra apart from type 0, the invite hub.
		assertEquals(0, invita.getIntExtra("type", -1));
		Contenitore_Fragment hub = Robolectric.buildActivity(Contenitore_Fragment.class, invita).setup().get();
		assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.contenitore) instanceof PreInviteFriendsFragment);

		// the system may end the main screen behind the hub
		aperte.remove(0).pause().stop().destroy();
		hub.findViewById(R.id.buttoninvitadarub).performClick();
		// Runs the pending fragment transaction at once, so the address book is on the back stack
		// before back is pressed.
		hub.getSupportFragmentManager().executePendingTransactions();
		hub.onBackPressed();
		assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.contenitore) instanceof PreInviteFriendsFragment);
		// Going back must stay inside the hub and start no other activity.
		assertNull(TestSupport.nextStarted());
	}

	/** Offline, the all-contacts tab shows the no-connection dialog and no list; online again, the next open syncs. */
	@Test
	public void contactsOffline() throws Exception {
		String luca = numero();
		registra("Luca", "Verdi", luca);
		RubricaProvider.addContact(1, "Luca Verdi", luca);
		LinphoneActivity main = entra();
		ConnectivityManager rete = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored later.
		NetworkInfo online = rete.getActiveNetworkInfo();
		// A null active network makes the app see no connection.
		shadowOf(rete).setActiveNetworkInfo(null);
		TestSupport.openContacts(main);
		assertTrue(TestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.no_connection)));
		// Offline, the all-contacts list gets no adapter at all.
		assertNull(((ListView) pagina(main, Contatti_Tutti_fragment.class).getView().findViewById(R.id.contactsList)).getAdapter());

		shadowOf(rete).setActiveNetworkInfo(online);
		TestSupport.openContacts(main);
		ListView lista = (ListView) pagina(main, Contatti_Tutti_fragment.class).getView().findViewById(R.id.contactsList);
		// The call icon on Luca's row shows that this second open synced and now knows him as an
		// app contact.
		assertTrue(riga(lista, "Luca Verdi").findViewById(R.id.forwatsy) != null);
	}

	/** A phone-book contact with no app number: plain row without call icon; its detail says it has no numbers. */
	@Test
	public void contactWithoutAppNumber() {
		RubricaProvider.addContact(1, "Anna Neri", numero());
		LinphoneActivity main = apriContatti();
		ListView lista = (ListView) pagina(main, Contatti_Tutti_fragment.class).getView().findViewById(R.id.contactsList);
		// With no app number the row has no call icon.
		assertNull(riga(lista, "Anna Neri").findViewById(R.id.forwatsy));
		tocca(lista, "Anna Neri");
		Intent intent = TestSupport.nextStarted();
		// Without app numbers the detail intent carries no numerowatsy extra at all.
		assertNull(intent.getStringArrayListExtra("numerowatsy"));
		Activity dettaglio = Robolectric.buildActivity(Contenitore_Fragment.class, intent).setup().get();
		assertEquals(Arrays.asList("Anna Neri", dettaglio.getString(R.string.main_contatto_nessun_numero)),
				TestSupport.texts(dettaglio.findViewById(R.id.contenitore)));
	}

	/** Contact sync with the server out of reach: getBuddies reports the failure (the sync keeps the app contacts it had). */
	@Test(expected = IOException.class)
	public void buddiesServerOutOfReach() throws Exception {
		// Binding to port 0 picks a free port, and closing it at once leaves a port with no
		// listener. The connection is refused, which gives the expected IOException.
		ServerSocket chiusa = new ServerSocket(0);
		chiusa.close();
		// Points the web-service proxy at the closed port.
		System.setProperty("watsy.ws.url", "http://127.0.0.1:" + chiusa.getLocalPort() + "/");
		try {
			new WatsyServicePortTypeProxy().getBuddies("token", new Contacts());
		} finally {
			// Restored in finally, so later tests reach the backend stub even though this call
			// throws.
			System.setProperty("watsy.ws.url", backend.url());
		}
	}
}
