package it.melvalin.watsy.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import it.inova.c_new_versioon.Wizard_Watsy;
import it.melvalin.watsy.R;
import it.melvalin.watsy.TestSupport;
import it.obneno.mobile.uifragment.TutorialFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
	}

	/** J1: a first-time user is sent from the launcher to the wizard, which shows the tutorial. */
	@Test
	public void firstStartShowsTutorial() {
		LinphoneActivity main = Robolectric.buildActivity(LinphoneActivity.class).create().get();
		assertTrue(main.isFinishing());
		Intent next = TestSupport.nextStarted();
		assertEquals(Wizard_Watsy.class.getName(), next.getComponent().getClassName());
		Wizard_Watsy wizard = Robolectric.buildActivity(Wizard_Watsy.class, next).setup().get();
		assertTrue(wizard.getSupportFragmentManager().findFragmentById(R.id.contenitore) instanceof TutorialFragment);
	}
}
