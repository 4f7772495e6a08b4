/*
 * Prepares and drives the Robolectric test device for the other test classes. setUp starts the
 * chat server and the WatsyBackend once per JVM, publishes their addresses as system properties,
 * then resets the device for the current test. The other helpers follow the user's path in order:
 * account creation (verifiedUser), then the launcher and wizard (wizard, toLogin, enter, login),
 * then the main screen's contacts. Background work becomes visible by running the main looper:
 * waitUntil polls a condition between idles, and drain waits behind every AsyncTask already
 * queued. texts and the preference getters read state back for assertions.
 */
package it.melvalin.watsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import it.inova.c_new_versioon.Wizard_Watsy;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.model.VoipToken;
import it.obneno.mobile.database.Database;

import org.linphone.LinphoneActivity;

import stubs.backend.WatsyBackend;
import stubs.contacts.RubricaProvider;

/** Shared set-up of the Robolectric tests: the backend stand-in, the address book and the host's grants. */
public final class TestSupport {

	/**
	 * Shared by every test in the JVM; it is null until the first setUp, and that one backend
	 * serves all later tests.
	 */
	private static WatsyBackend backend;

	private TestSupport() {
	}

	/**
	 * Starts the chat server (if nothing listens there) and the backend stand-in once, which gives each verified
	 * account its chat account; points the app at them, and sets up the device.
	 */
	public static WatsyBackend setUp() throws Exception {
		// Only the first setUp in the JVM starts the chat server and the backend; later calls
		// reuse them and only redo the properties and the device.
		if (backend == null) {
			startChatServer();
			// Set before WatsyBackend.start, so they are present from its start on.
			System.setProperty("watsy.prosody.config", "stubs/prosody.cfg.lua");
			System.setProperty("watsy.prosody.domain", "chatdomain.example");
			backend = WatsyBackend.start(0);
		}
		System.setProperty("watsy.ws.url", backend.url());
		System.setProperty("watsy.chat.host", "127.0.0.1");
		setUpDevice();
		return backend;
	}

	/** Starts stubs/chat-server.sh when nothing listens on 127.0.0.1:5290, and stops it when the tests end. */
	private static void startChatServer() throws Exception {
		// A successful connection means a server already listens there. The try-with-resources
		// closes the probe socket, and this JVM then neither starts nor stops the server.
		try (Socket s = new Socket("127.0.0.1", 5290)) {
			return;
		} catch (IOException e) {
			// not running: start it
		}
		// Output is merged with stderr and read fully before waitFor, so a script that writes a
		// lot cannot block on a full pipe. The text ends up in the failure message.
		Process p = new ProcessBuilder("bash", "stubs/chat-server.sh", "start").redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) {
			throw new AssertionError("chat server did not start: " + out);
		}
		// The hook is registered only when this JVM started the server, so a server found already
		// running is left alone at exit.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				new ProcessBuilder("bash", "stubs/chat-server.sh", "stop").start().waitFor();
			} catch (Exception e) {
				// the JVM is ending anyway
			}
		}));
	}

	/** A new account registered and verified through the app's proxy, as registration and verification do. */
	public static VoipToken verifiedUser(String firstName, String lastName, String email, String number) throws Exception {
		WatsyServicePortTypeProxy ws = new WatsyServicePortTypeProxy();
		// The fixed and empty arguments fill the registration fields the tests do not vary. The
		// returned token's value identifies the pending account in the next two calls.
		VoipToken t = ws.register("dev", "test", "it", "", "1.0", firstName, lastName, email, "", "39", number, "", "IT");
		ws.verifyRequest(t.getToken());
		// The backend records the code it issued for the number, so verification passes
		// lastCode(number). The token returned by verify is the one callers read the VoIP and chat
		// credentials from.
		return ws.verify(t.getToken(), backend.lastCode(number));
	}

	/** The launcher, then the wizard it hands a user without completed access over to. */
	public static Wizard_Watsy wizard() {
		// With no completed access the launcher finishes during create and starts the wizard. The
		// intent it started is then fed to a new wizard activity.
		assertTrue(Robolectric.buildActivity(LinphoneActivity.class).create().get().isFinishing());
		Intent next = nextStarted();
		assertEquals(Wizard_Watsy.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(Wizard_Watsy.class, next).setup().get();
	}

	/** From the launcher to the login form: the tutorial's last slide, then its button. */
	public static Wizard_Watsy toLogin() {
		Wizard_Watsy wizard = wizard();
		((ViewPager) wizard.findViewById(R.id.awesomepagerTutorial)).setCurrentItem(3);
		// With an always-true condition waitUntil skips its loop and idles the main looper exactly
		// once, which lets the page change settle before the click.
		waitUntil(() -> true);
		wizard.findViewById(R.id.buttonVaiApp).performClick();
		waitUntil(() -> true);
		return wizard;
	}

	/** Types the credentials on the login form and taps its button. */
	public static void enter(Wizard_Watsy wizard, String username, String password) {
		((EditText) wizard.findViewById(R.id.hint_username)).setText(username);
		((EditText) wizard.findViewById(R.id.hint_password)).setText(password);
		wizard.findViewById(R.id.butt_logentra).performClick();
	}

	/** A verified account's login from the launcher, as the user does it; returns the main screen that it opens. */
	public static ActivityController<LinphoneActivity> login(String email, String password) {
		Wizard_Watsy wizard = toLogin();
		enter(wizard, email, password);
		// The wizard finishes only once the login reply has been handled, so the next started
		// activity is read only after that.
		waitUntil(wizard::isFinishing);
		Intent next = nextStarted();
		assertEquals(LinphoneActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LinphoneActivity.class, next).setup();
	}

	/** Opens the contacts on the main screen, whose first open runs the phone-book sync, and waits for the sync's end. */
	public static LinphoneActivity openContacts(LinphoneActivity main) {
		main.findViewById(R.id.main_contatti).performClick();
		// the shown page starts the sync; a last task ends after it
		waitUntil(() -> true);
		// The waitUntil just above idles once to deliver the click's page. drain's own task queues
		// behind the sync task, so when drain returns the sync's result has already run on the
		// main looper.
		drain();
		return main;
	}

	/**
	 * An empty address book and the manifest's permissions granted, as an install would; and a new process: the app's
	 * shared database handles (statics of Database, kept by the test JVM) open this test's files.
	 */
	public static void setUpDevice() throws Exception {
		RubricaProvider.clear();
		Robolectric.setupContentProvider(RubricaProvider.class, RubricaProvider.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		// Nulling both static handles makes the next use of Database open new ones on this test's
		// files. onCreate runs afterwards, so the application's start-up sees the cleared handles.
		for (String handle : new String[] { "dbInstanceReadable", "dbInstanceWritable" }) {
			Field field = Database.class.getDeclaredField(handle);
			field.setAccessible(true);
			field.set(null, null);
		}
		app.onCreate();
		// Every permission the manifest requests is granted, so the app's runtime permission
		// checks succeed as they would on an installed device.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
	}

	public static SharedPreferences defaultPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper until the condition holds (background AsyncTasks post their results there). */
	public static void waitUntil(BooleanSupplier condition) {
		// 15 s deadline: a condition that is still false after it fails the test with "timed out"
		// instead of hanging it.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// idle runs only what is already posted. The 20 ms sleep gives background threads time
			// to post more before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last idle after the condition holds runs whatever was posted together with the change
		// that satisfied it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until every background task started so far has ended and its result has run. The app
	 * starts them with AsyncTask.execute, which runs them one after another, so a last one ends after them all. (The
	 * pool can look idle while it hands the next task to a thread, so its counts do not tell.)
	 */
	public static void drain() {
		// A one-element array, because the anonymous task and the lambda can only capture an
		// effectively final reference.
		boolean[] done = { false };
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				return null;
			}

			@Override
			protected void onPostExecute(Void none) {
				// onPostExecute runs on the main looper, so the flag turns true only while
				// waitUntil is idling it.
				done[0] = true;
			}
		}.execute();
		waitUntil(() -> done[0]);
	}

	/** The next activity started from the application, or null. */
	public static Intent nextStarted() {
		// Each call consumes the intent it returns, so two calls report two different starts.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Every text shown under the view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// A view that is not VISIBLE contributes nothing, and neither do its children. EditText
		// and Button are TextViews, so typed text and button labels appear as well.
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited in index order, depth first, so the texts of one row stay
			// together in the result.
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		return out;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}
}
