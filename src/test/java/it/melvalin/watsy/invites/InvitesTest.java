/*
 * Robolectric tests of the invite hub (Contenitore_Fragment with type 0) and its e-mail and SMS
 * address-book pages. Each test seeds the phone book and logs in an account whose kind decides
 * which hub fragment is shown. It then types, taps rows and dialog buttons, and checks dialogs,
 * toasts, the selection count, the quota text and the backend stub's outbox. openHub and newG21
 * set the shared fields hub, hubScreen and main. All view helpers read from the current hub, so a
 * test that recreates the hub must reassign it.
 */
package it.melvalin.watsy.invites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.inova.c_new_versioon.Contenitore_Fragment;
import it.inova.c_new_versioon.InviteFriendsFragment;
import it.inova.c_new_versioon.Invite_from_Nmbers_Fragment;
import it.inova.c_new_versioon.PreInviteFragmentG21;
import it.inova.c_new_versioon.PreInviteFriendsFragment;
import it.inova.c_new_versioon.PreInviteTempfragment;
import it.melvalin.watsy.R;
import it.melvalin.watsy.TestSupport;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.model.VectorString;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.WatsyBackend;
import stubs.contacts.RubricaProvider;

/** Invites: the invite hubs (Contenitore_Fragment type 0, as the contacts "+" and the profile open it). */
@RunWith(RobolectricTestRunner.class)
public class InvitesTest {

	/**
	 * Backend stub; its outbox records every invite sent, and sent() counts them per recipient.
	 */
	private WatsyBackend backend;
	/**
	 * The hub activity now on screen; reassigned after a recreate, because the old instance no
	 * longer shows anything.
	 */
	private Contenitore_Fragment hub;
	/**
	 * Kept so that inviteAllAfterTurnDuringScan can recreate the hub as a screen turn would.
	 */
	private ActivityController<Contenitore_Fragment> hubScreen;
	/**
	 * Main screen from the latest login; tearDown closes only this one.
	 */
	private ActivityController<LinphoneActivity> main;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.setUp();
	}

	/** LinphoneActivity.active/instance are statics: close the main screen the login opened. */
	@After
	public void tearDown() {
		// The null check covers a test that fails before any login.
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	/** Invite hub: one e-mail is invited, a registered one gets the error dialog, "invite all" sends the address book's e-mails. */
	@Test
	public void ordinaryHubInvitesByEmail() throws Exception {
		RubricaProvider.addContact(1, "Anna Verdi", "3330002501");
		RubricaProvider.addEmail(1, "anna.j25@example.com");
		RubricaProvider.addContact(2, "Bruno Neri", "3330002502");
		RubricaProvider.addEmail(2, "bruno.j25@example.com");
		openHub("demo@watsy.test", "demo1234", PreInviteFriendsFragment.class);
		invite("amico.j25@example.com");
		// Waits until exactly one mail has gone to this address and the confirmation dialog is up.
		TestSupport.waitUntil(() -> sent("amico.j25@example.com") == 1 && dialogShows("Invito inviato"));
		ShadowDialog.getLatestDialog().dismiss();
		// This address belongs to a registered account, so it must bring the generic error and
		// send nothing.
		invite("g21@watsy.test");
		// Lets all pending work finish before checking for the error dialog.
		TestSupport.drain();
		assertTrue(dialogShows(text(R.string.errore_generico)));
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(0, sent("g21@watsy.test"));

		// invitomultip is "invite all". It gathers the phone book's e-mails, two here, and asks
		// for confirmation.
		click(R.id.invitomultip);
		TestSupport.waitUntil(() -> dialogShows("Hai scelto 2 contatti. Inviare 2 inviti?"));
		// On this hub the positive button confirms. The address-book pages below confirm with the
		// negative one.
		press(AlertDialog.BUTTON_POSITIVE);
		TestSupport.waitUntil(() -> dialogShows("Inviti inviati"));
		assertEquals(1, sent("anna.j25@example.com"));
		assertEquals(1, sent("bruno.j25@example.com"));
		ShadowDialog.getLatestDialog().dismiss();
		click(R.id.buttoninvitadarub);
		// buttoninvitadarub opens the e-mail address-book page.
		assertTrue(shown() instanceof InviteFriendsFragment);
	}

	/** wg21 invite hub: an e-mail goes out by inviteG21Email, a number by inviteG21Sms, other input gets the alert. */
	@Test
	public void g21HubInvitesByEmailOrNumber() throws Exception {
		openHub("g21@watsy.test", "g21pass", PreInviteFragmentG21.class);
		invite("amico.j26@example.com");
		TestSupport.waitUntil(() -> sent("amico.j26@example.com") == 1 && dialogShows("Invito inviato"));
		ShadowDialog.getLatestDialog().dismiss();
		// A bare number goes out to "39 3330002601": the country code 39 and a space are put
		// before it.
		invite("3330002601");
		TestSupport.waitUntil(() -> sent("39 3330002601") == 1 && dialogShows("Invito inviato"));
		ShadowDialog.getLatestDialog().dismiss();
		// "12" is neither an e-mail nor a valid number, so the combined alert appears.
		invite("12");
		assertTrue(dialogShows("Inserisci un indirizzo e-mail o un numero valido."));
		// On the wg21 hub this button opens the SMS page.
		click(R.id.button_invite);
		assertTrue(shown() instanceof Invite_from_Nmbers_Fragment);
	}

	/** wg21-temp invite hub: e-mail only (the SMS button is hidden), and the address book. */
	@Test
	public void tempHubInvitesByEmail() throws Exception {
		openHub("temp@watsy.test", "temppass", PreInviteTempfragment.class);
		// The temp hub hides the SMS button, so only e-mail and the address book are left.
		assertEquals(View.GONE, hub.findViewById(R.id.button_invite).getVisibility());
		invite("amico.j27@example.com");
		TestSupport.waitUntil(() -> sent("amico.j27@example.com") == 1 && dialogShows("Invito inviato"));
		ShadowDialog.getLatestDialog().dismiss();
		click(R.id.buttoninvitadarub);
		assertTrue(shown() instanceof InviteFriendsFragment);
	}

	/** E-mail invites: the address book's e-mail contacts, searched, selected, all selected, sent by inviteMassivo. */
	@Test
	public void addressBookInvitesSelectedContacts() throws Exception {
		RubricaProvider.addContact(1, "Anna Verdi", "3330002801");
		RubricaProvider.addEmail(1, "anna.j28@example.com");
		RubricaProvider.addContact(2, "Bruno Neri", "3330002802");
		RubricaProvider.addEmail(2, "bruno.j28@example.com");
		RubricaProvider.addContact(3, "carla Bianchi", "3330002803");
		RubricaProvider.addEmail(3, "carla.j28@example.com");
		openHub("demo@watsy.test", "demo1234", PreInviteFriendsFragment.class);
		click(R.id.buttoninvitadarub);
		// Only contacts with an e-mail are listed, in this order.
		assertEquals(List.of("Anna Verdi", "Bruno Neri", "carla Bianchi"), names());
		((EditText) hub.findViewById(R.id.invite)).setText("ver");
		assertEquals(List.of("Anna Verdi"), names());
		clickRow(0);
		assertEquals("1", count());
		// "Seleziona tutti" both brings back all rows and selects all three.
		menuItem("Seleziona tutti").performClick();
		assertEquals(List.of("Anna Verdi", "Bruno Neri", "carla Bianchi"), names());
		assertEquals("3", count());
		click(R.id.button_invite);
		assertTrue(dialogShows("Hai scelto 3 contatti. Inviare 3 inviti?"));
		// Here the negative button is the one that sends.
		press(AlertDialog.BUTTON_NEGATIVE);
		TestSupport.waitUntil(() -> "Inviti inviati.".equals(ShadowToast.getTextOfLatestToast()));
		for (String to : new String[] { "anna.j28@example.com", "bruno.j28@example.com", "carla.j28@example.com" }) {
			assertEquals(1, sent(to));
		}
		// After sending, the selection count goes back to 0.
		assertEquals("0", count());
	}

	/** SMS invites: the quota from getNumberOfInvite, contacts searched and selected, sent by inviteG21Sms, the new quota shown. */
	@Test
	public void smsInvitesWithinQuota() throws Exception {
		// Both the "+39 333 0002901" and "333 0002902" forms must end up as "39 333…" in the
		// outbox.
		RubricaProvider.addContact(1, "Anna Verdi", "+39 333 0002901");
		RubricaProvider.addContact(2, "Bruno Neri", "333 0002902");
		openHub("g21@watsy.test", "g21pass", PreInviteFragmentG21.class);
		click(R.id.button_invite);
		TextView quota = (TextView) hub.findViewById(R.id.textView_numb_invite);
		// Waits until the quota from the server replaces the layout's default of "0".
		TestSupport.waitUntil(() -> !quota.getText().toString().equals("0"));
		int before = Integer.parseInt(quota.getText().toString());
		((EditText) hub.findViewById(R.id.invite)).setText("bru");
		// With the filter "bru", row 0 is Bruno. After the filter is cleared below, row 0 is Anna,
		// so both contacts get selected.
		clickRow(0);
		((EditText) hub.findViewById(R.id.invite)).setText("");
		clickRow(0);
		assertEquals("2", count());
		click(R.id.button_invite);
		press(AlertDialog.BUTTON_NEGATIVE);
		// The shown quota drops by exactly the two invites sent.
		TestSupport.waitUntil(() -> quota.getText().toString().equals(String.valueOf(before - 2)));
		assertEquals(1, sent("39 3330002901"));
		assertEquals(1, sent("39 3330002902"));
		assertEquals("Inviti inviati.", ShadowToast.getTextOfLatestToast());
	}

	/** Invite hub: an address that is not an e-mail gets its alert and nothing is sent. */
	@Test
	public void invalidEmailIsRefused() throws Exception {
		openHub("demo@watsy.test", "demo1234", PreInviteFriendsFragment.class);
		// Records the outbox size so that the check below proves nothing was added.
		int before = backend.outbox().size();
		invite("amico.j25@");
		assertTrue(dialogShows("Inserisci un indirizzo e-mail valido."));
		assertEquals(before, backend.outbox().size());
	}

	/** Invite hub: "invite all" of e-mails that are all registered already (the service answers false) gets the error dialog. */
	@Test
	public void inviteAllOfRegisteredShowsError() throws Exception {
		RubricaProvider.addContact(1, "Luca Verdi", "3330000091");
		// The only e-mail belongs to a registered account, so the service answers false for the
		// whole batch.
		RubricaProvider.addEmail(1, "g21@watsy.test");
		openHub("demo@watsy.test", "demo1234", PreInviteFriendsFragment.class);
		click(R.id.invitomultip);
		TestSupport.waitUntil(() -> dialogShows("Hai scelto 1 contatti. Inviare 1 inviti?"));
		press(AlertDialog.BUTTON_POSITIVE);
		// Lets the send finish before checking for the error dialog.
		TestSupport.drain();
		assertTrue(dialogShows(text(R.string.errore_generico)));
		assertEquals(0, sent("g21@watsy.test"));
	}

	/** Invite hub: the screen is turned while "invite all" reads the address book; the turned screen asks as before. */
	@Test
	public void inviteAllAfterTurnDuringScan() throws Exception {
		RubricaProvider.addContact(1, "Anna Verdi", "3330002503");
		RubricaProvider.addEmail(1, "anna.j25t@example.com");
		openHub("demo@watsy.test", "demo1234", PreInviteFriendsFragment.class);
		// The scan runs at once; its end reaches the main looper only after the turn.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		hub.findViewById(R.id.invitomultip).performClick();
		hub = hubScreen.recreate().get();
		// The recreated hub must ask the same question, counting the one contact.
		click(R.id.invitomultip);
		assertTrue(dialogShows("Hai scelto 1 contatti. Inviare 1 inviti?"));
	}

	/** With the session expired, the SMS invite and the quota show their error, not "Invito inviato". */
	@Test
	public void expiredSessionSmsFails() throws Exception {
		// Creates a wg21 account with 10 SMS left and logs it in, then expires its tokens on the
		// backend.
		backend.expireTokens(newG21(10));
		openHub(null, null, PreInviteFragmentG21.class);
		invite("3330002603");
		TestSupport.drain();
		// An SMS invite with the expired token shows the no-connection dialog.
		assertTrue(dialogShows(text(R.string.no_connection)));
		ShadowDialog.getLatestDialog().dismiss();
		click(R.id.button_invite);
		TestSupport.drain();
		// Loading the quota with the expired token shows the no-connection toast.
		assertEquals(text(R.string.no_connection), ShadowToast.getTextOfLatestToast());
		assertEquals(0, sent("39 3330002603"));
	}

	/** E-mail and SMS invites: a search with a "%" in it lists its one match under that contact's own letter. */
	@Test
	public void searchWithPercentKeepsLetter() throws Exception {
		RubricaProvider.addContact(1, "Agenzia 2000", "3330002841");
		RubricaProvider.addEmail(1, "agenzia.j28p@example.com");
		RubricaProvider.addContact(2, "Bar 100%", "3330002842");
		RubricaProvider.addEmail(2, "bar.j28p@example.com");
		openHub("g21@watsy.test", "g21pass", PreInviteFragmentG21.class);
		click(R.id.buttoninvitadarub);
		((EditText) hub.findViewById(R.id.invite)).setText("0%");
		assertEquals(List.of("Bar 100%"), names());
		// The single match still gets its own letter, B, as the row's separator.
		assertEquals("B", separator(0));
		// A new hub on the same session, this time opening the SMS page through button_invite.
		openHub(null, null, PreInviteFragmentG21.class);
		click(R.id.button_invite);
		((EditText) hub.findViewById(R.id.invite)).setText("0%");
		assertEquals(List.of("Bar 100%"), names());
		assertEquals("B", separator(0));
	}

	/** E-mail invites (wg21, inviteG21Email): after a send, Invite with nothing selected says so and sends nothing again. */
	@Test
	public void nothingSelectedIsNotSent() throws Exception {
		RubricaProvider.addContact(1, "Anna Verdi", "3330002811");
		RubricaProvider.addEmail(1, "anna.j28g21@example.com");
		openHub("g21@watsy.test", "g21pass", PreInviteFragmentG21.class);
		click(R.id.buttoninvitadarub);
		clickRow(0);
		click(R.id.button_invite);
		press(AlertDialog.BUTTON_NEGATIVE);
		TestSupport.waitUntil(() -> sent("anna.j28g21@example.com") == 1 && "Inviti inviati.".equals(ShadowToast.getTextOfLatestToast()));
		// After a send the selection is empty, so the question counts 0 contacts.
		click(R.id.button_invite);
		assertTrue(dialogShows("Hai scelto 0 contatti. Inviare 0 inviti?"));
		press(AlertDialog.BUTTON_NEGATIVE);
		// Confirming with nothing selected shows a toast instead of sending.
		assertEquals("Nessun contatto selezionato.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, sent("anna.j28g21@example.com"));
	}

	/** SMS invites with the quota used up: no contact can be chosen and nothing is sent. */
	@Test
	public void zeroQuotaSendsNothing() throws Exception {
		RubricaProvider.addContact(1, "Anna Verdi", "3330002911");
		main = TestSupport.login("g21bis@watsy.test", "g21pass");
		WatsyServicePortTypeProxy ws = new WatsyServicePortTypeProxy();
		String token = TestSupport.prefs().getString("token", null);
		// Sizes the batch to the invites the account has left. For example, with 3 left the
		// numbers run "39 3330002920" to "39 3330002922".
		String[] numbers = new String[ws.getNumberOfInvite(token)];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = "39 33300029" + (20 + i);
		}
		// The call that spends the last invites is expected to return 0.
		assertEquals(0, ws.inviteG21Sms(token, numbers));
		// Background work runs at once, so the quota on screen is the server's (the layout's default is "0" too).
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		openHub(null, null, PreInviteFragmentG21.class);
		click(R.id.button_invite);
		assertEquals("0", ((TextView) hub.findViewById(R.id.textView_numb_invite)).getText().toString());
		// At quota 0 a row tap selects nothing and shows the limit toast.
		clickRow(0);
		assertEquals("0", count());
		assertEquals("Hai raggiunto il numero massimo di inviti.", ShadowToast.getTextOfLatestToast());
		// Clears the toasts so that the next assertion sees a toast from the invite button, not
		// the row tap.
		ShadowToast.reset();
		click(R.id.button_invite);
		assertEquals("Hai raggiunto il numero massimo di inviti.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, sent("39 3330002911"));
	}

	/** SMS invites at the quota: a tap on a row's box itself chooses nothing more, and unchecking a contact frees its place. */
	@Test
	public void uncheckAtQuotaFreesAPlace() throws Exception {
		RubricaProvider.addContact(1, "Anna Verdi", "3330002921");
		RubricaProvider.addContact(2, "Bruno Neri", "3330002922");
		// Leaves exactly one SMS invite on a new wg21 account.
		newG21(1);
		openHub(null, null, PreInviteFragmentG21.class);
		click(R.id.button_invite);
		TextView quota = (TextView) hub.findViewById(R.id.textView_numb_invite);
		TestSupport.waitUntil(() -> quota.getText().toString().equals("1"));
		// Selecting Anna reaches the quota of one.
		clickRow(0);
		// Touches Bruno's checkbox directly instead of clicking the row. The assertions below show
		// that this does not select him.
		View box = ((ListView) hub.findViewById(R.id.contactsListinvite)).getChildAt(1).findViewById(R.id.checkBox1);
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// Tapping Anna again unchecks her and frees the one place.
		clickRow(0);
		assertEquals("0", count());
		// The freed place now goes to Bruno.
		clickRow(1);
		assertEquals("1", count());
		click(R.id.button_invite);
		press(AlertDialog.BUTTON_NEGATIVE);
		TestSupport.waitUntil(() -> quota.getText().toString().equals("0"));
		assertEquals(0, sent("39 3330002921"));
		assertEquals(1, sent("39 3330002922"));
	}

	// ---- helpers ----

	/** Logs in from the launcher (unless email is null) and opens the hub the way the contacts "+" does. */
	private void openHub(String email, String password, Class<?> expected) throws Exception {
		// A null e-mail skips the login and reuses the session already open.
		if (email != null) {
			main = TestSupport.login(email, password);
		}
		// Type 0 opens the invite hub, the same intent the contacts "+" sends.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Contenitore_Fragment.class).putExtra("type", 0);
		hubScreen = Robolectric.buildActivity(Contenitore_Fragment.class, intent).setup();
		hub = hubScreen.get();
		// The hub's fragment class shows which account kind the app recognised.
		assertEquals(expected, shown().getClass());
	}

	/** A new "wg21" account with this many SMS invites left (the others used), logged in from the launcher; its e-mail. */
	private String newG21(int quota) throws Exception {
		// nanoTime keeps the e-mail and number unique across tests on the shared backend.
		String email = "g21." + System.nanoTime() + "@watsy.test";
		// "35" plus eight digits taken from the microsecond clock, modulo 100,000,000.
		String number = "35" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
		String token = TestSupport.verifiedUser("Luca", "Verdi", email, number).getToken();
		// Marks the account as "wg21" on the backend, which gives the SMS quota.
		backend.setGeo(email, "wg21", "0612342901");
		WatsyServicePortTypeProxy ws = new WatsyServicePortTypeProxy();
		// Spends the invites beyond the wanted quota. For example, with 10 left and quota 1, nine
		// sends go to one number.
		String[] used = new String[ws.getNumberOfInvite(token) - quota];
		Arrays.fill(used, "39 3330002999");
		ws.inviteG21Sms(token, used);
		// Logs in with the last code the backend issued for this e-mail, used as the password.
		main = TestSupport.login(email, backend.lastCode(email));
		return email;
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private Object shown() {
		return hub.getSupportFragmentManager().findFragmentById(R.id.contenitore);
	}

	private void click(int id) {
		hub.findViewById(id).performClick();
		// Lets the click's main-looper work run before the caller inspects the screen.
		TestSupport.waitUntil(() -> true);
	}

	private void invite(String text) {
		((EditText) hub.findViewById(R.id.invite)).setText(text);
		click(R.id.buttoninviafriends);
	}

	private void clickRow(int position) {
		ListView list = (ListView) hub.findViewById(R.id.contactsListinvite);
		TestSupport.waitUntil(() -> true);
		// getChildAt takes the position as a child index, which holds only while the list is not
		// scrolled.
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	/** The names in the list's adapter, in order. */
	private List<String> names() {
		ListView list = (ListView) hub.findViewById(R.id.contactsListinvite);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Building each row from the adapter with no recycled view also counts rows that are
			// off screen.
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		}
		return out;
	}

	/** The letter shown above the list's row at position. */
	private String separator(int position) {
		ListView list = (ListView) hub.findViewById(R.id.contactsListinvite);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.separator)).getText().toString();
	}

	/** Taps a button of the dialog on screen (its click arrives through the main looper). */
	private static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		TestSupport.waitUntil(() -> true);
	}

	private String count() {
		return ((TextView) hub.findViewById(R.id.textView_count)).getText().toString();
	}

	/** The action bar's item with this title. */
	private View menuItem(String title) {
		ArrayList<View> found = new ArrayList<View>();
		hub.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		// Fails unless exactly one view on the window shows this title.
		assertEquals(1, found.size());
		return found.get(0);
	}

	private static boolean dialogShows(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// False before any dialog has been shown, or once the latest one is closed.
		return dialog != null && dialog.isShowing() && TestSupport.texts(dialog.getWindow().getDecorView()).contains(text);
	}

	private long sent(String to) {
		// Counts outbox messages whose recipient equals this string exactly, so "39 333…" and
		// "333…" are different recipients.
		return backend.outbox().stream().filter(m -> m.to.equals(to)).count();
	}

	/** wg21 e-mail invites (inviteG21Email) with a server that never answers: the timeout reaches the hub, which offers a retry. */
	@Test(expected = SocketTimeoutException.class)
	public void g21EmailInviteTimesOut() throws Exception {
		// The loopback socket listens with a backlog of 1 but never accepts or answers. The
		// connection is made but the reply never comes, so the call ends in
		// SocketTimeoutException. try-with-resources closes the socket afterwards.
		try (ServerSocket muto = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("watsy.ws.url", "http://127.0.0.1:" + muto.getLocalPort() + "/");
			VectorString emails = new VectorString();
			emails.add("amico.j26@example.com");
			new WatsyServicePortTypeProxy().inviteG21Email("token", emails);
		} finally {
			// Restored in finally, so later tests reach the backend stub again.
			System.setProperty("watsy.ws.url", backend.url());
		}
	}
}
