/*
 * Gates the app on a completed-setup flag, then acts as a single shell: static fields expose the
 * live instance. mostra clears the back stack before pushing the chosen screen, so at most one
 * screen sits above the dialer. The unread chat count comes from Chat_Service's static count,
 * refreshed by the up_count_chat broadcast and on every resume.
 */
package org.linphone;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import it.inova.c_new_versioon.Contacts_Fragment;
import it.inova.c_new_versioon.CreaCampagna_Fragment;
import it.inova.c_new_versioon.NewDialer_Fragment;
import it.inova.c_new_versioon.ProfiloFragment;
import it.inova.c_new_versioon.Tutorial_Sezione_Premium;
import it.inova.c_new_versioon.Wizard_Watsy;
import it.inova.c_new_versioon.Your_Campaigns_Fragment;
import it.inova.chat.Chat_Service;
import it.inova.chat.Fragment_Chat;
import it.melvalin.watsy.R;

import java.util.ArrayList;

/**
 * The launcher and main screen. Until login or verification has completed
 * ("Preferences".acesso_completato) it hands over to Wizard_Watsy. Otherwise it starts the SIP and
 * chat services and shows the screens in content_frame: the dialer at the root, every other screen
 * on the back stack above it, so Back and the screens' own Up/back controls return to the dialer.
 */
public class LinphoneActivity extends ActionBarActivity implements OnClickListener {

	/** True while a main screen exists; the other activities reopen it only when false. */
	public static boolean active = false;
	/** Navigation markers pushed by the screens (e.g. "INVITEBYSMS"). */
	public static ArrayList<String> stack = new ArrayList<String>();
	/**
	 * Set only after the setup check passes, and cleared in onDestroy only by the same instance.
	 * An older main screen being destroyed therefore does not unset a newer one.
	 */
	private static LinphoneActivity instance;

	private Button chat;
	private BroadcastReceiver contaChat;

	public static boolean isInstanciated() {
		return instance != null;
	}

	/** The running main screen, or null. */
	public static LinphoneActivity instance() {
		return instance;
	}

	/** Shows the number of unread chat messages on the chat control. */
	public static void updateMissedChatCount(int count, Context context) {
		// Does nothing when no main screen exists, e.g. for a broadcast arriving after onDestroy.
		// A count of 3 shows main_chat_non_lette formatted with 3; a count of 0 shows the plain
		// label.
		if (instance != null) {
			instance.chat.setText(count > 0 ? context.getString(R.string.main_chat_non_lette, count) : context.getString(R.string.main_chat));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishes before setContentView, so none of the fields below are set; onDestroy copes
		// because contaChat stays null.
		if (!getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("acesso_completato", false)) {
			startActivity(new Intent(this, Wizard_Watsy.class));
			finish();
			return;
		}
		instance = this;
		active = true;
		// Checks the running services by class name, so a service that is already running is not
		// sent another start command.
		if (!isMyServiceRunning(LinphoneService.class)) {
			startService(new Intent(this, LinphoneService.class));
		}
		if (!isMyServiceRunning(Chat_Service.class)) {
			startService(new Intent(this, Chat_Service.class));
		}

		setContentView(R.layout.main);
		chat = (Button) findViewById(R.id.main_chat);
		for (int id : new int[] { R.id.main_dialer, R.id.main_contatti, R.id.main_chat, R.id.main_profilo, R.id.main_premium, R.id.main_crea_campagna }) {
			findViewById(id).setOnClickListener(this);
		}
		// Chat_Service announces every new message with "up_count_chat".
		contaChat = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateMissedChatCount(Chat_Service.count, context);
			}
		};
		registerReceiver(contaChat, new IntentFilter("up_count_chat"));

		if (savedInstanceState == null) {
			// Runs only on first creation; after recreation the fragment manager restores the
			// dialer and the back stack itself.
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new NewDialer_Fragment()).commit();
			// Chat_Activity comes back here with select_frag=1: the chat list.
			if (getIntent().getIntExtra("select_frag", 0) == 1) {
				mostra(new Fragment_Chat());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateMissedChatCount(Chat_Service.count, this);
	}

	@Override
	protected void onDestroy() {
		if (contaChat != null) {
			unregisterReceiver(contaChat);
		}
		if (instance == this) {
			instance = null;
			active = false;
		}
		super.onDestroy();
	}

	/** Up, which every screen shows, goes back like Back does (to the dialer). */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// With an empty back stack (the dialer is shown), Up falls through to the default
		// handling.
		if (item.getItemId() == android.R.id.home && getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_dialer:
			// null only clears the stack, which shows the dialer.
			mostra(null);
			break;
		case R.id.main_contatti:
			mostra(new Contacts_Fragment());
			break;
		case R.id.main_chat:
			mostra(new Fragment_Chat());
			break;
		case R.id.main_profilo:
			mostra(new ProfiloFragment());
			break;
		case R.id.main_premium:
			// The premium tutorial sets first_share when it is shown.
			if (getSharedPreferences("Preferences", MODE_PRIVATE).getBoolean("first_share", false)) {
				mostra(new Your_Campaigns_Fragment());
			} else {
				mostra(new Tutorial_Sezione_Premium());
			}
			break;
		case R.id.main_crea_campagna:
			mostra(new CreaCampagna_Fragment());
			break;
		default:
			break;
		}
	}

	/** Goes back to the dialer, then shows frag (if any) above it. */
	private void mostra(Fragment frag) {
		FragmentManager manager = getSupportFragmentManager();
		// Popping everything inclusively returns to the dialer, which was added without a back
		// stack entry. For example, tapping chat and then contacts leaves only contacts above the
		// dialer, and Back returns to the dialer.
		manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		if (frag != null) {
			manager.beginTransaction().replace(R.id.content_frame, frag).addToBackStack(null).commit();
		}
	}

	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Passing Integer.MAX_VALUE asks for every running service the system will report.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
