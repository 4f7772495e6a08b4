/*
 * START_STICKY asks the system to recreate the service after it is killed, and onCreate then
 * builds the core again. The service is only started, never bound.
 */
package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the SIP core alive while the app runs: creates LinphoneManager and drops it when the
 * service ends.
 */
public class LinphoneService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		LinphoneManager.getInstance();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		LinphoneManager.destroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
