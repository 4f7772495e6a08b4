/*
 * Static helpers that connect the app to the Linphone SIP core and to shared preferences. They add
 * or remove presence friends for a number by wrapping it in a fixed SIP domain. They add each
 * session's run time to two counters in the "Preferences" file, and they build a device identifier
 * that is cached in the default preferences. saveCurrentExecutionTime adds to execution_time,
 * while syncContactAfterOneHour clears it once the total the caller passes in exceeds an hour. The
 * friend methods need a live LinphoneManager.
 */
package it.obneno.mobile.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneFriend;

public class AndroidUtility {
	/**
	 * Process-wide activity reference that is only set and read through the two accessors below;
	 * nothing in this class clears it.
	 */
	private static LinphoneActivity instance;
	/**
	 * Compared strictly, so a total of exactly 3600 seconds does not yet count as an hour.
	 */
	private static final int SECONDS_TO_UPDATE_CONTACTS = 3600;
	private static final String tag = "AndroidUtility";
    /**
     * Appended to every number to form sip:<number><domain>; create and remove build the same
     * string, so changing it on one side only would stop findFriendByAddress from matching friends
     * added earlier.
     */
    private static final  String WATSY_DOMAIN="@sip-server.example";
	public static LinphoneActivity getInstance() {
		return instance;
	}

	public static void setInstance(LinphoneActivity instance) {
		AndroidUtility.instance = instance;
	}
	/**
	 * 
	 * @param sipUri
	 * @throws Exception 
	 */
	public static void  removeLinphoneFriend(String sipUri) throws Exception{
	        // The friend is found by the same address string that createAndAddLinphoneFriend
	        // built, and that lookup result is passed directly to removeFriend.
	        LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
	        lc.removeFriend(lc.findFriendByAddress("sip:"+sipUri+WATSY_DOMAIN));
	}
	public static void  createAndAddLinphoneFriend(String sipUri) throws Exception{
	    
	        // The address and subscribe settings are applied between edit() and done(), so the
	        // SUBSCRIBE that done() sends already carries them.
	        LinphoneFriend my_friend = LinphoneCoreFactory.instance().createLinphoneFriend();
	        
	        LinphoneAddress la = LinphoneManager.getLcIfManagerNotDestroyedOrNull().interpretUrl("sip:"+sipUri+WATSY_DOMAIN);
	        
	        my_friend.edit(); /* start editing friend */
	        my_friend.setAddress(la);
	        
	        my_friend.enableSubscribes(true); /* activate presence request for this friend */
      
	        my_friend.setIncSubscribePolicy(LinphoneFriend.SubscribePolicy.SPAccept); /* accept incoming subscription request for this friend */

	        /* add this friend to the friend list */
	        try{
	        	// A failure here is only printed; execution still reaches done() and the debug
	        	// logs for the same friend object.
	        	LinphoneManager.getLc().addFriend(my_friend); /* add this friend to the list of known friends */
            }catch(Exception e)
            {
            	e.printStackTrace();

            }

	        my_friend.done(); /* initiate sending of SUBSCRIBE */

	        Log.debug(tag, "CREAZIONE - --------------------");
	        Log.debug(tag, "CREAZIONE - Creo il friend: " + my_friend.getAddress());
	        Log.debug(tag, "CREAZIONE - Stato del friend: " + my_friend.getStatus());
	        Log.debug(tag, "CREAZIONE - isSubscribed e' ENABLED: " + my_friend.isSubscribesEnabled());

	}
	
	
	/**
	 * Adds the seconds since startTime (epoch millis) to both stored counters and returns the
	 * commit result. Example: a startTime 10500 ms ago gives 10 seconds, so stored values of 3590
	 * and 200 become 3600 and 210.
	 */
	public static boolean saveCurrentExecutionTime(String method, Long startTime, Context mContext)
	{
		Long endTimeOfexecution = System.currentTimeMillis();
		int secondsOfExecution;
		int execution_time;
		int execution_time_publish;
		
		Log.debug("saveCurrentExecutionTime", method + " INVOKED - Valore startTime -> " + startTime);
		
		// Integer division drops the sub-second part, so a session shorter than one second adds 0.
		secondsOfExecution = (int) ((endTimeOfexecution - startTime) / 1000);
		
		Log.debug("saveCurrentExecutionTime", "Il tempo di VITA dell'attuale sessione e' pari a : " + secondsOfExecution);

		SharedPreferences preferences = mContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

		// Tiro fuori dalla preferences il valore
		// dell'execution_time
		// AGGIUNGO i secondiDiVita esattamente cosi'
		// E FONDAMENTALE
		execution_time = preferences.getInt("execution_time", 0) + secondsOfExecution;
		// Both counters grow by the same amount, but only execution_time is removed by
		// syncContactAfterOneHour, so execution_time_publish keeps growing across those resets.
		execution_time_publish = preferences.getInt("execution_time_publish", 0) + secondsOfExecution;

		Log.debug("saveCurrentExecutionTime", "Il tempo di esecuzione TOTALE PRIMA dell'aggiornamento e' : " + execution_time + " secondi.");
		Log.debug("saveCurrentExecutionTime", "Il tempo trascorso dall'ultimo PUBLISH e' : " + execution_time_publish + " secondi.");
		
		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt("execution_time", execution_time);
		editor.putInt("execution_time_publish", execution_time_publish);

		// commit writes synchronously and returns false if the write did not succeed.
		return editor.commit();
	}
	
	/**
	 * Works on the total the caller supplies rather than reading it from preferences. Above 3600
	 * seconds it deletes execution_time, so the next saveCurrentExecutionTime starts again from 0,
	 * and it returns true. Otherwise it changes nothing and returns false. Example: 3601 returns
	 * true and 3600 returns false.
	 */
	public static boolean syncContactAfterOneHour(Context mContext, int secondiDiEsecuzione)
	{
		
		boolean esito = false;
		
		if(secondiDiEsecuzione <= SECONDS_TO_UPDATE_CONTACTS)
		{
			Log.debug("syncContactAfterOneHour", "Non e' trascorsa ancora un'ora");
		}
		else
		{
			Log.debug("syncContactAfterOneHour", "Rimuovo la preferences execution_time");

			SharedPreferences preferences = mContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove("execution_time");
			// The result of this commit is not checked; esito becomes true whatever it returns.
			editor.commit();

			Log.debug("syncContactAfterOneHour", "La preferences execution_time e' stata rimossa");
			
			// Tutto e' andato ok quindi ritorno true
			esito = true;
		}
		
		
		return esito;
	}
	
	
	
	/**
	 * Ottiene un identificativo del dispositivo e lo salva nelle preferences
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getDeviceId(Context mContext)
	{
		
		// Picks one identifier and stores whichever is chosen under deviceId in the default
		// preferences. It uses the telephony id when that id is non-null and differs from the
		// fixed sentinel string. When the id equals the sentinel, it uses the Wi-Fi MAC, or, if
		// that is null or empty, an id built from Build field lengths. When the telephony id is
		// null, it uses the secure ANDROID_ID.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		// 15 cifre IMEI
		TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId = tManager.getDeviceId();

		SharedPreferences.Editor deviceIdShared;

		WifiManager manager = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE));

		WifiInfo wifiInfo = manager.getConnectionInfo();
		
		String ret = "";

		// In the sentinel case the telephony id is discarded and a substitute is worked out below.
		if ((deviceId != null) && ("9774d56d682e549c".equals(deviceId)))
		{

			String MACAddress = null;
			// When Wi-Fi is off, the radio is switched on for the read and switched off again, so
			// it ends in its original off state.
			if (manager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
			{
				MACAddress = wifiInfo.getMacAddress();
			}
			else
			{
				manager.setWifiEnabled(true);
				MACAddress = wifiInfo.getMacAddress();
				manager.setWifiEnabled(false);
			}

			if (MACAddress != null && !MACAddress.equals(""))
			{
				// 12 cifre Mac ADDRESS
				deviceIdShared = sharedPreferences.edit();
				deviceIdShared.putString("deviceId", MACAddress);
				deviceIdShared.commit();
				ret = MACAddress;
			}
			else
			{
				/*
				 * 15 cifre FALSE IMEI
				 */
				StringBuilder sb = new StringBuilder();
				// "35" seguito da 13 cifre (modulo 10)
				sb.append("35").append(Build.BOARD.length() % 10)
				.append(Build.BRAND.length() % 10)
						.append(Build.CPU_ABI.length() % 10)
								.append(Build.DEVICE.length() % 10)
										.append(Build.DISPLAY.length() % 10)
												.append(Build.HOST.length() % 10)
														.append(Build.ID.length() % 10)
																.append(Build.MANUFACTURER.length() % 10)
																		.append(Build.MODEL.length() % 10)
																				.append(Build.PRODUCT.length() % 10)
																						.append(Build.TAGS.length() % 10)
																								.append(Build.TYPE.length() % 10)
																										.append(Build.USER.length() % 10);

				// Each Build field adds the last digit of its length, giving 13 digits after the
				// two-character prefix, 15 in all. For example, a MODEL of length 12 adds 2.
				// Devices whose fields have equal lengths get the same id.
				deviceId = sb.toString();

				deviceIdShared = sharedPreferences.edit();
				deviceIdShared.putString("deviceId", deviceId);
				deviceIdShared.commit();
				ret = deviceId;
			}
		}
		else if ((deviceId != null) && (!"9774d56d682e549c".equals(deviceId)))
		{
			/*
			 * 15 cifre OK IMEI
			 */
			deviceIdShared = sharedPreferences.edit();
			deviceIdShared.putString("deviceId", deviceId);
			deviceIdShared.commit();
			ret = deviceId;
		}
		else
		{
			/*
			 * ID PER TABLET O SIMILI
			 */
			deviceId = android.provider.Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			// Reached only when the telephony id is null.
			deviceIdShared = sharedPreferences.edit();
			deviceIdShared.putString("deviceId", deviceId);
			deviceIdShared.commit();
			
			ret = deviceId;
		}
		
		return ret;
	}
}
