/*
 * Runs the app's launcher under Robolectric as a headless smoke run. main runs the single test
 * through JUnit and exits with 0 or 1. The test seeds the address book stub and builds the
 * launcher activity. It then follows the chain of activities that each finishing screen starts,
 * and finally prints and draws the screen it stops on.
 */
package it.melvalin.watsy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.contacts.RubricaProvider;

/**
 * The start runner (not a test: surefire does not pick it up): launches the manifest's launcher activity
 * under Robolectric as Android would, with the manifest's permissions granted and a small address book,
 * follows the activities it starts, prints the texts on screen and writes target/screen.png.
 * The backend is the one named by -Dwatsy.ws.url (stubs/start.sh starts it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		// Prints the stack traces so that a failed run shows why; the exit code alone does not.
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		TestSupport.setUpDevice();
		RubricaProvider.addContact(1, "Mario Rossi", "3330000001");
		RubricaProvider.addEmail(1, "mario.rossi@example.com");
		RubricaProvider.addContact(2, "Anna Bianchi", "+39 333 0000002");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Intent next;
		// Only a finishing activity is followed, e.g. LinphoneActivity finishing into
		// Wizard_Watsy. The loop stops at the first activity still open, or when nothing else was
		// started.
		while (activity.isFinishing() && (next = TestSupport.nextStarted()) != null) {
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		TestSupport.waitUntil(() -> true);
		System.out.println("Screen: " + activity.getClass().getName());
		for (String text : TestSupport.texts(activity)) {
			if (!text.isEmpty()) {
				System.out.println("  " + text);
			}
		}
		View root = activity.getWindow().getDecorView();
		// Uses the laid-out size of the window's root view; native graphics mode makes the drawing
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/screen.png");
	}
}
