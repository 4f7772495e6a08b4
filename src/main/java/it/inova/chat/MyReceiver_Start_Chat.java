/*
 * Starts Chat_Service whenever this receiver gets any broadcast, without checking the action and
 * without passing extras.
 */
package it.inova.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver_Start_Chat extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		Intent myIntent = new Intent(context,Chat_Service.class);
		  context.startService(myIntent);
		  

	}



}
