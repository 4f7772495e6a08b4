/*
 * Stops Chat_Service whenever this receiver gets any broadcast; the explicit class, not the
 * ACTION_MAIN action, picks the service.
 */
package it.inova.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyRecceiver_Stop_Chat extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		context.stopService(new Intent(Intent.ACTION_MAIN).setClass(context, Chat_Service.class));
		

	}



}
