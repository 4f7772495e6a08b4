/*
 * Drives the app's onboarding screens end to end under Robolectric: the wizard's tutorial, login,
 * registration, terms and verify-number fragments, all talking to the backend object that
 * TestSupport.setUp returns. Tests read that backend's outbox and last codes to check what was
 * mailed or texted. Each test starts from setUp's state: no SIP core, and a telephony shadow
 * reporting a fixed device id, Italian network country and in-service state. Tests act through
 * view clicks and dialog shadows, then poll with TestSupport.waitUntil or drain, because login,
 * registration and verification finish asynchronously. Helpers at the end find the current
 * fragment, type and read fields, count SMS per number, and create accounts directly through the
 * web-service proxy so a test can begin from an existing unverified account.
 */
package it.melvalin.watsy.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import it.inova.c_new_versioon.NewDialer_Fragment;
import it.inova.c_new_versioon.Wizard_Watsy;
import it.melvalin.watsy.R;
import it.melvalin.watsy.TestSupport;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.model.Profilo;
import it.obneno.mobile.uifragment.AutenticazioneFragment;
import it.obneno.mobile.uifragment.RegistrazioneFragment;
import it.obneno.mobile.uifragment.TutorialFragment;
import it.obneno.mobile.uifragment.VerifyNumberFragment;
import it.obneno.mobile.uifragment.WebViewEulaFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.WatsyBackend;
import stubs.backend.WatsyBackend.Message;

/** Onboarding from the launcher, against the backend stand-in, on a phone in Italy. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

	/**
	 * Device id the telephony shadow reports; the verified-login test expects the app to copy it
	 * into the default prefs under "deviceId", and registerOnBackend sends it as the register
	 * call's first argument.
	 */
	private static final String IMEI = "356938035643809";
	private WatsyBackend backend;
	private Application app;
	/**
	 * Kept as a field only so tearDown can destroy the main activity a test built; tests that
	 * never open it leave it null.
	 */
	private ActivityController<LinphoneActivity> main;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.setUp();
		app = RuntimeEnvironment.getApplication();
		// a new process: no SIP core yet
		LinphoneManager.destroy();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId(IMEI);
		shadowOf(phone).setNetworkCountryIso("it");
		ServiceState inService = new ServiceState();
		inService.setState(ServiceState.STATE_IN_SERVICE);
		shadowOf(phone).setServiceState(inService);
	}

	@After
	public void tearDown() {
		// Most tests never open the main activity, so main is null there and must not be
		// destroyed.
		if (main != null) {
			main.destroy();
		}
	}

	/** First start → tutorial; after an unverified login (token saved, access not completed) → verify number; verified → main screen. */
	@Test
	public void launcherSendsEachUserToItsScreen() throws Exception {
		// Before any login the wizard opens on the tutorial fragment.
		assertTrue(fragment(TestSupport.wizard()) instanceof TutorialFragment);
		String[] account = registerOnBackend();
		unverifiedLogin(account);
		// Waiting for the verify_sent dialog makes sure the first verify screen has sent its SMS
		// before a second wizard is opened.
		waitDialog(R.string.verify_sent);
		Wizard_Watsy wizard = TestSupport.wizard();
		assertTrue(fragment(wizard) instanceof VerifyNumberFragment);
		// the SMS went with the login's screen, so the reopened one sends none
		TestSupport.drain();
		assertEquals(1, sms(account[2]));
		type(wizard, R.id.editTextVerifyCode, backend.lastCode(account[2]));
		wizard.findViewById(R.id.buttonVerifyCodeNumber).performClick();
		// The wizard finishes once the right code is accepted; nextStarted then consumes the
		// intent it started, so the later null check sees only what the main activity itself
		// launches.
		TestSupport.waitUntil(wizard::isFinishing);
		TestSupport.nextStarted();

		main = Robolectric.buildActivity(LinphoneActivity.class).setup();
		assertFalse(main.get().isFinishing());
		// With access completed, the main activity starts no further activity, such as sending the
		// user back to the wizard.
		assertNull(TestSupport.nextStarted());
		assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewDialer_Fragment);
	}

	/** Tutorial: four slides, the indicator follows the page, the last slide's button opens the login. */
	@Test
	public void tutorialShowsFourSlidesThenLogin() {
		Wizard_Watsy wizard = TestSupport.wizard();
		ViewPager pager = (ViewPager) wizard.findViewById(R.id.awesomepagerTutorial);
		assertEquals(4, pager.getAdapter().getCount());
		int[] indicator = { R.drawable.iconaslider1, R.drawable.iconaslider2, R.drawable.iconaslider3, R.drawable.iconaslider4 };
		// Pages are visited from last to first so every setCurrentItem changes the page, including
		// the final move to page 0; starting at 0, the pager's initial item, would fire no page
		// change.
		for (int page = 3; page >= 0; page--) {
			pager.setCurrentItem(page);
			// A condition that is already true, used here as a settle step so queued UI work runs
			// before the indicator is checked.
			TestSupport.waitUntil(() -> true);
			// The indicator's background must come from the drawable for the current page, for
			// example page 2 gives iconaslider3.
			assertEquals(indicator[page], shadowOf(wizard.findViewById(R.id.layoutTastiniPager).getBackground()).getCreatedFromResId());
		}
		// Back to the last slide, because only that slide's button leads to the login.
		pager.setCurrentItem(3);
		TestSupport.waitUntil(() -> true);
		wizard.findViewById(R.id.buttonVaiApp).performClick();
		TestSupport.waitUntil(() -> true);
		assertTrue(fragment(wizard) instanceof AutenticazioneFragment);
	}

	/** A verified login stores the SIP account, configures the SIP core and opens the main screen. */
	@Test
	public void verifiedLoginConfiguresSipAndOpensMainScreen() {
		main = TestSupport.login("demo@watsy.test", "demo1234");
		assertFalse(main.get().isFinishing());
		// The access flag lives in TestSupport.prefs, while the device id and SIP credentials live
		// in the default prefs, a separate store.
		assertTrue(TestSupport.prefs().getBoolean("acesso_completato", false));
		assertEquals(IMEI, TestSupport.defaultPrefs().getString("deviceId", null));
		String user = TestSupport.defaultPrefs().getString("pref_username_key", null);
		assertEquals("myphone1", user);
		LinphoneCore core = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		// The core's identity combines the username just read with host 127.0.0.1.
		assertEquals("sip:myphone1@127.0.0.1", core.getDefaultProxyConfig().getIdentity());
		// The core's first auth info must carry the same password the app saved under
		// pref_passwd_key.
		assertEquals(TestSupport.defaultPrefs().getString("pref_passwd_key", null), core.getAuthInfosList()[0].getPassword());
		assertTrue(core.isPayloadTypeEnabled("PCMA"));
		// The bonus total is not there yet when login returns, so the test polls for the key
		// instead of asserting it at once.
		TestSupport.waitUntil(() -> TestSupport.prefs().contains("totalebonus"));
	}

	/** The login form taken away while the login runs (as a rotation does): the login still opens the main screen. */
	@Test
	public void loginEndsAfterTheFormIsGone() {
		Wizard_Watsy wizard = TestSupport.toLogin();
		TestSupport.enter(wizard, "demo@watsy.test", "demo1234");
		// Removing the form and executing pending transactions at once detaches it in the middle
		// of the login; finishing the login must not need the form.
		wizard.getSupportFragmentManager().beginTransaction().remove(fragment(wizard)).commit();
		wizard.getSupportFragmentManager().executePendingTransactions();
		TestSupport.waitUntil(wizard::isFinishing);
		// The intent the wizard started must target the main activity.
		assertEquals(LinphoneActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}

	/** Password recovery mails the password; an unknown e-mail gets the code-103 message. */
	@Test
	public void passwordRecoveryMailsThePassword() {
		String[] account = registerOnBackend();
		Wizard_Watsy wizard = TestSupport.toLogin();
		recover(wizard, account[0]);
		waitDialog(R.string.password_recovry_check_mail);
		List<Message> outbox = backend.outbox();
		// The newest outbox message is the recovery mail; registerOnBackend stored
		// backend.lastCode(email) as the account's password, and the mail's code field must carry
		// that same value.
		Message mail = outbox.get(outbox.size() - 1);
		assertEquals(account[0], mail.to);
		assertEquals(account[1], mail.code);
		// nanoTime gives an address that no account has, so the server answers with code 103.
		recover(wizard, "nessuno" + System.nanoTime() + "@example.com");
		waitDialog(R.string.error_103);
	}

	/** Registration: the form's pickers and suggestions, the terms page, used e-mail and number, then register → verify number. */
	@Test
	public void registrationLeadsToVerifyNumber() throws Exception {
		// The form proposes an address taken from the device's AccountManager, and the e-mail
		// field's first suggestion must be that same account.
		shadowOf(AccountManager.get(app)).addAccount(new Account("luca.verdi@gmail.com", "com.google"));
		Wizard_Watsy wizard = toRegistration();
		assertEquals("luca.verdi@gmail.com", text(wizard, R.id.eMailEditText));
		assertEquals("luca.verdi@gmail.com", ((AutoCompleteTextView) wizard.findViewById(R.id.eMailEditText)).getAdapter().getItem(0));
		assertEquals("Italia", text(wizard, R.id.button_countryAccount));
		assertEquals("+39", text(wizard, R.id.buttonPrefissi));
		String[] countries = app.getResources().getStringArray(R.array.Nazioni);
		// The prefix list follows the same order as the country array, so the index of "Italia"
		// also selects +39 there.
		int italy = Arrays.asList(countries).indexOf("Italia");
		wizard.findViewById(R.id.button_countryAccount).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(countries.length, picker.getListView().getAdapter().getCount());
		shadowOf(picker).clickOnItem(italy);
		wizard.findViewById(R.id.buttonPrefissi).performClick();
		picker = ShadowAlertDialog.getLatestAlertDialog();
		// List items read "(+39) - Italia", while the button shows the choice as "+39-Italia".
		assertEquals("(+39) - Italia", picker.getListView().getAdapter().getItem(italy));
		shadowOf(picker).clickOnItem(italy);
		assertEquals("+39-Italia", text(wizard, R.id.buttonPrefissi));

		wizard.findViewById(R.id.butt_terminicondizioni).performClick();
		TestSupport.waitUntil(() -> true);
		Fragment eula = fragment(wizard);
		assertTrue(eula instanceof WebViewEulaFragment);
		// The terms button opens the web page with codice_link 0, and the loaded URL ends in
		// /eula.
		assertEquals(0, eula.getArguments().getInt("codice_link"));
		assertTrue(shadowOf((WebView) wizard.findViewById(R.id.webViewEula)).getLastLoadedUrl().endsWith("/eula"));
		// Popping the back stack returns to the registration form with its fields as they were.
		wizard.getSupportFragmentManager().popBackStackImmediate();

		String email = "reg" + System.nanoTime() + "@example.com", number = newNumber();
		// The first attempt uses the demo account's e-mail, which is already registered, so the
		// server answers code 104.
		fillForm(wizard, "demo@watsy.test", number);
		assertEquals("Lazio", text(wizard, R.id.TextView_region));
		assertEquals("1990-05-12", text(wizard, R.id.TextView_birth));
		wizard.findViewById(R.id.buttonCreaAccount).performClick();
		waitDialog(R.string.error_104);
		type(wizard, R.id.eMailEditText, email);
		// A fresh e-mail with a number that is already in use makes the server answer code 108.
		type(wizard, R.id.numeroCellulareAccountEditText, "3330000001");
		wizard.findViewById(R.id.buttonCreaAccount).performClick();
		waitDialog(R.string.error_108);
		// Only with both e-mail and number new does registration move on to the verify screen.
		type(wizard, R.id.numeroCellulareAccountEditText, number);
		wizard.findViewById(R.id.buttonCreaAccount).performClick();
		TestSupport.waitUntil(() -> fragment(wizard) instanceof VerifyNumberFragment);
		assertTrue(text(wizard, R.id.textViewVerifyMessage).contains(number));
		// The code "IT" saved here comes from the country kept in the form.
		assertEquals("IT", TestSupport.prefs().getString("countryCode", null));
		TestSupport.waitUntil(() -> sms(number) == 1);
		String token = TestSupport.prefs().getString("token", null);
		// The profile fields may arrive after the verify screen shows, so the test polls until
		// regione is set before reading the rest.
		TestSupport.waitUntil(() -> profilo(token).regione != null);
		Profilo profilo = profilo(token);
		assertEquals("Lazio", profilo.regione);
		// "F" comes from fillForm checking the group's second radio button.
		assertEquals("F", profilo.sesso);
		assertEquals("1990-05-12", profilo.dataNascita);
	}

	/** Verify number (reached by logging in unverified): SMS sent once by itself, again on resend; change number; right code → main screen. */
	@Test
	public void verifyNumberSendsChangesAndCompletesAccess() {
		String[] account = registerOnBackend();
		Wizard_Watsy wizard = unverifiedLogin(account);
		waitDialog(R.string.verify_sent);
		// After the automatic SMS (count 1), the resend button sends a second one to the same
		// number, so the count becomes 2.
		wizard.findViewById(R.id.buttonSendVerifySMS).performClick();
		TestSupport.waitUntil(() -> sms(account[2]) == 2);

		String number = newNumber();
		wizard.findViewById(R.id.buttonchangenumber).performClick();
		AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) change.findViewById(R.id.editText1)).setText(number);
		change.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Both conditions are needed: the new number got its first SMS, and the screen's message
		// now names it.
		TestSupport.waitUntil(() -> sms(number) == 1 && text(wizard, R.id.textViewVerifyMessage).contains(number));

		type(wizard, R.id.editTextVerifyCode, backend.lastCode(number));
		wizard.findViewById(R.id.buttonVerifyCodeNumber).performClick();
		TestSupport.waitUntil(wizard::isFinishing);
		assertEquals(LinphoneActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
		assertTrue(TestSupport.prefs().getBoolean("acesso_completato", false));
		String user = TestSupport.defaultPrefs().getString("pref_username_key", null);
		// The SIP username always starts with "myphone"; the rest varies from account to account.
		assertTrue(user.startsWith("myphone"));
		assertEquals("sip:" + user + "@127.0.0.1", LinphoneManager.getLc().getDefaultProxyConfig().getIdentity());
	}

	@Test
	public void wrongPasswordShowsCode100Message() {
		TestSupport.enter(TestSupport.toLogin(), "demo@watsy.test", "sbagliata");
		waitDialog(R.string.error_100);
	}

	@Test
	public void emptyUsernameShowsItsDialog() {
		TestSupport.enter(TestSupport.toLogin(), "", "demo1234");
		waitDialog(R.string.no_username);
	}

	@Test
	public void registrationNumberStartingWith00IsRefused() {
		Wizard_Watsy wizard = toRegistration();
		String email = "zero" + System.nanoTime() + "@example.com";
		fillForm(wizard, email, "00393471234567");
		wizard.findViewById(R.id.buttonCreaAccount).performClick();
		// The toast is already there right after the click, before any wait, so the number is
		// refused without a server round trip.
		assertEquals(app.getString(R.string.numberverify), ShadowToast.getTextOfLatestToast());
		TestSupport.waitUntil(() -> true);
		assertTrue(fragment(wizard) instanceof RegistrazioneFragment);
		// No code was stored for the e-mail, so nothing was registered on the backend.
		assertNull(backend.lastCode(email));
	}

	@Test
	public void wrongVerificationCodeShowsCode107Message() {
		String[] account = registerOnBackend();
		Wizard_Watsy wizard = unverifiedLogin(account);
		// Putting "1" in front of the real code keeps it numeric but makes it wrong.
		type(wizard, R.id.editTextVerifyCode, "1" + backend.lastCode(account[2]));
		wizard.findViewById(R.id.buttonVerifyCodeNumber).performClick();
		waitDialog(R.string.error_107);
		assertFalse(wizard.isFinishing());
		assertFalse(TestSupport.prefs().getBoolean("acesso_completato", false));
	}

	/** A server in trouble (faults without detail): the number change says so and keeps the number; the code check shows its dialog. */
	@Test
	public void verifyScreenFaultsWithoutDetail() {
		String[] account = registerOnBackend();
		Wizard_Watsy wizard = unverifiedLogin(account);
		waitDialog(R.string.verify_sent);
		// Both calls are made to fail; the finally block clears the flags because they live on the
		// backend object, not in this test.
		backend.setFailing("updateCellulare", true);
		backend.setFailing("verify", true);
		String shown = text(wizard, R.id.textViewVerifyMessage);
		try {
			wizard.findViewById(R.id.buttonchangenumber).performClick();
			AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) change.findViewById(R.id.editText1)).setText(newNumber());
			change.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// A failed number change shows only the generic error toast.
			TestSupport.waitUntil(() -> app.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
			// The message is unchanged, so the screen kept the old number.
			assertEquals(shown, text(wizard, R.id.textViewVerifyMessage));

			type(wizard, R.id.editTextVerifyCode, backend.lastCode(account[2]));
			wizard.findViewById(R.id.buttonVerifyCodeNumber).performClick();
			TestSupport.drain();
			// A dialog other than the change-number one must now be showing, raised by the failed
			// code check.
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() != change && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertFalse(wizard.isFinishing());
		} finally {
			backend.setFailing("updateCellulare", false);
			backend.setFailing("verify", false);
		}
	}

	@Test
	public void offlineLastSlideShowsNoConnection() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is a disconnected Wi-Fi connection, so the app sees no connectivity.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		Wizard_Watsy wizard = TestSupport.wizard();
		((ViewPager) wizard.findViewById(R.id.awesomepagerTutorial)).setCurrentItem(3);
		TestSupport.waitUntil(() -> true);
		wizard.findViewById(R.id.buttonVaiApp).performClick();
		waitDialog(R.string.no_connection);
		// Without a connection the wizard stays on the tutorial.
		assertTrue(fragment(wizard) instanceof TutorialFragment);
	}

	// ---- helpers ----

	/** The login of an account not verified yet: the verify-number screen, once its SMS is sent. */
	private Wizard_Watsy unverifiedLogin(String[] account) {
		Wizard_Watsy wizard = TestSupport.toLogin();
		TestSupport.enter(wizard, account[0], account[1]);
		// Waiting for both the fragment and exactly one SMS means callers start right after the
		// automatic send, which the SMS counts in the tests rely on.
		TestSupport.waitUntil(() -> fragment(wizard) instanceof VerifyNumberFragment && sms(account[2]) == 1);
		return wizard;
	}

	private Wizard_Watsy toRegistration() {
		Wizard_Watsy wizard = TestSupport.toLogin();
		wizard.findViewById(R.id.butt_logregistra).performClick();
		TestSupport.waitUntil(() -> true);
		assertTrue(fragment(wizard) instanceof RegistrazioneFragment);
		return wizard;
	}

	private static Fragment fragment(Wizard_Watsy wizard) {
		// Every screen check goes through this container, which holds the wizard's current
		// fragment.
		return wizard.getSupportFragmentManager().findFragmentById(R.id.contenitore);
	}

	private static void type(Wizard_Watsy wizard, int id, String text) {
		((EditText) wizard.findViewById(id)).setText(text);
	}

	private static String text(Wizard_Watsy wizard, int id) {
		return ((TextView) wizard.findViewById(id)).getText().toString();
	}

	private static void recover(Wizard_Watsy wizard, String email) {
		wizard.findViewById(R.id.butt_recuperopassword).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText(email);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Fills the form as a user keeping the suggested country: name, e-mail, Lazio, 12 May 1990, woman, number. */
	private static void fillForm(Wizard_Watsy wizard, String email, String number) {
		type(wizard, R.id.nomeAccountEditText, "Luca");
		type(wizard, R.id.cognomeAccountEditText, "Verdi");
		type(wizard, R.id.eMailEditText, email);
		type(wizard, R.id.numeroCellulareAccountEditText, number);
		wizard.findViewById(R.id.TextView_region).performClick();
		AlertDialog regions = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Abruzzo", regions.getListView().getAdapter().getItem(0));
		// The whole region list is scanned for "Lazio" rather than using a fixed position; the
		// list starts at Abruzzo.
		for (int i = 0; i < regions.getListView().getAdapter().getCount(); i++) {
			if ("Lazio".equals(regions.getListView().getAdapter().getItem(i))) {
				shadowOf(regions).clickOnItem(i);
			}
		}
		wizard.findViewById(R.id.TextView_birth).performClick();
		DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 4 shows up as 05 in the birth field.
		birth.updateDate(1990, 4, 12);
		birth.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> true);
		// The group's second child is the button the registration test expects to be sent as sex
		// "F".
		RadioGroup sex = (RadioGroup) wizard.findViewById(R.id.radiogroup);
		((RadioButton) sex.getChildAt(1)).setChecked(true);
	}

	/** Waits for the latest alert dialog to show this message. */
	private void waitDialog(int message) {
		String expected = app.getString(message);
		TestSupport.waitUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// getMessage returns a CharSequence that may be null; String.valueOf lets it be
			// compared as text without a null check.
			return dialog != null && dialog.isShowing() && expected.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
	}

	private int sms(String number) {
		int n = 0;
		for (Message m : backend.outbox()) {
			// endsWith matches the number whether or not the recipient carries a country prefix in
			// front of it.
			if (m.kind.equals("sms") && m.to.endsWith(number)) {
				n++;
			}
		}
		return n;
	}

	private static String newNumber() {
		// Takes the last eight digits of nanoTime, zero-padded, after "34": a remainder of 1234567
		// gives "3401234567", always ten digits.
		return "34" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	/** A new unverified account made on the backend as the app registers one: {e-mail, password, number}. */
	private String[] registerOnBackend() {
		// nanoTime keeps the e-mail and number different from those of accounts made in earlier
		// tests on the same backend.
		String email = "utente" + System.nanoTime() + "@example.com", number = newNumber();
		try {
			new WatsyServicePortTypeProxy().register(IMEI, "test", "it", "", "1.0", "Ugo", "Neri", email,
					"RVEuMf3550", "39", number, "", "IT");
			// The array is {e-mail, password, number}; the password is the value backend.lastCode
			// returns for the new e-mail.
			return new String[] { email, backend.lastCode(email), number };
		} catch (Exception e) {
			// Any failure becomes an AssertionError, so the test fails without this helper having
			// to declare checked exceptions.
			throw new AssertionError(e);
		}
	}

	private static Profilo profilo(String token) {
		try {
			// Reads the profile straight from the server by token, failing the test on any
			// exception.
			return new WatsyServicePortTypeProxy().getProfiloByToken(token);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
