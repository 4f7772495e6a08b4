/*
 * Logs whether the active network is Wi-Fi or mobile each time this receiver gets a broadcast; it
 * changes no state.
 */
package it.inova.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Network_State extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Null when no network is active, so both checks test for null first; then nothing is
		// logged, as for other network types.
		NetworkInfo net_state = conMan.getActiveNetworkInfo();

		if (net_state != null && net_state.getType() == ConnectivityManager.TYPE_WIFI) {
			Log.d("WifiReceiver", "Have Wifi Connection");
		} else if (net_state!=null && net_state.getType()==ConnectivityManager.TYPE_MOBILE){
			Log.d("WifiReceiver", "Have Mobile Connection");
		}

	}



}
