/*
 * A lazy, synchronized singleton around one LinphoneCore: the constructor enables the saved codec,
 * then loads the account, and static getters hand out the core. getLc creates the manager on
 * demand, while getLcIfManagerNotDestroyedOrNull never does, for callers that must not revive a
 * dropped core.
 */
package org.linphone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import it.inova.c_new_versioon.InCallActivity;
import it.obneno.mobile.utility.ApplicationObserver;
import it.obneno.mobile.utility.Log;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;

/**
 * Holds the app's one SIP core. LinphoneService creates it, or the first caller of getInstance()
 * does, from the application's context; the SIP account saved by login/verification is loaded at
 * creation. destroy() drops it, and a later getInstance() builds a new one.
 */
public class LinphoneManager {
	private static final String tag = "LinphoneManager";
	private static LinphoneManager instance;
	/**
	 * The application context from ApplicationObserver, also used to start InCallActivity from
	 * outside an activity.
	 */
	private final Context mServiceContext;
	private final LinphoneCore mLc;

	private LinphoneManager(Context context) {
		mServiceContext = context;
		mLc = LinphoneCoreFactory.instance().createLinphoneCore();
		initializePayloads();
		try {
			// A failed account setup is logged rather than thrown, so the core still exists and
			// initFromConf can configure it later.
			initFromConf();
		} catch (LinphoneCoreException e) {
			// nessun account salvato: lo configurano login e verifica del numero
			Log.debug(tag, e.getMessage());
		}
	}

	public static synchronized LinphoneManager getInstance() {
		if (instance == null)
			instance = new LinphoneManager(ApplicationObserver.getContext());
		return instance;
	}

	/** Ends the calls still on and drops the core. */
	public static synchronized void destroy() {
		if (instance != null) {
			instance.mLc.destroy();
			instance = null;
		}
	}

	/**
	 * Not synchronized itself, but it goes through getInstance, which is, so two threads cannot
	 * both build a core.
	 */
	public static LinphoneCore getLc() {
		return getInstance().mLc;
	}

	public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
		return instance == null ? null : instance.mLc;
	}

	/** Enables the codec the server gave at registration ("Preferences" codec). */
	public void initializePayloads() {
		String codec = mServiceContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("codec", null);
		if (codec != null)
			mLc.enablePayloadType(codec, true);
	}

	/** Sets the SIP account from the default preferences pref_username_key, pref_passwd_key, pref_domain_key. */
	public void initFromConf() throws LinphoneCoreException {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mServiceContext);
		String username = prefs.getString("pref_username_key", "");
		String domain = prefs.getString("pref_domain_key", "");
		// identità non valida (account mancante): eccezione, l'account resta quello di prima
		LinphoneProxyConfig proxyCfg = mLc.createProxyConfig("sip:" + username + "@" + domain);
		// Runs only after the proxy config was created, so a failure above leaves the previous
		// credentials in place. The old credentials are cleared so that only this account's
		// remain.
		mLc.clearAuthInfos();
		mLc.addAuthInfo(LinphoneCoreFactory.instance().createAuthInfo(username, prefs.getString("pref_passwd_key", ""), domain));
		mLc.setDefaultProxyConfig(proxyCfg);
	}

	/** Calls sip:number@domain of the account; a call that cannot start is only logged. */
	public void newOutgoingCall(String number) {
		try {
			mLc.invite(mLc.interpretUrl(number));
		} catch (LinphoneCoreException e) {
			Log.error(tag, "Chiamata non riuscita: " + e.getMessage());
		}
	}

	public void terminateCall() {
		mLc.terminateCall(mLc.getCurrentCall());
	}

	/** Answers a ringing incoming call and opens the in-call screen; false if none rings. */
	public boolean acceptCallIfIncomingPending() throws LinphoneCoreException {
		if (!mLc.isInComingInvitePending())
			return false;
		mLc.acceptCall(mLc.getCurrentCall());
		// NEW_TASK is needed because the application context is not an activity.
		mServiceContext.startActivity(new Intent(mServiceContext, InCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}
}
