/*
 * Subscribes to presence for every verified contact by adding each one as a Linphone friend, then
 * refreshes the SIP registrations. On a background thread, doInBackground reads every sipUri from
 * RubricaNumeriVerificati and builds an address of the form "sip:<sipUri>@<domain>". The domain
 * comes from pref_domain_key in the default shared preferences. onPostExecute then calls
 * refreshRegisters on the UI thread.
 */
package it.obneno.mobile.asynctask;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import it.obneno.mobile.utility.ApplicationObserver;
import it.obneno.mobile.utility.Log;
import it.melvalin.webservice.model.WatsyBuddy;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneFriend;

public class CheckPresenceAsyncTask extends AsyncTask<String, Boolean, Boolean> {
	    
	private static final String tag="CheckPresenceAsyncTask";

	private Context mContext;
	
	public CheckPresenceAsyncTask(Context mContext, WatsyBuddy[] watsyBuddies) {
		this.mContext = mContext;
	}

	 @Override
	 protected Boolean doInBackground(String... params) {
		 
		 // With no stored domain, the default empty string makes each address end in "@".
		 String WATSY_DOMAIN=PreferenceManager.getDefaultSharedPreferences(mContext).getString("pref_domain_key", "");

		    Cursor cursore= ApplicationObserver.getReadableDb().query(false, "RubricaNumeriVerificati", new String[]{
					"sipUri"
					}, null, null, null, null, null, null);
		    while (cursore.moveToNext()) {

		    	Log.debug(tag,"Aggiungo agli amici il contatto: "+cursore.getString(cursore.getColumnIndex("sipUri")));
		    	
		    	
					LinphoneFriend my_friend = LinphoneCoreFactory
							.instance()
							.createLinphoneFriend(
									"sip:" + cursore.getString(cursore.getColumnIndex("sipUri")) + "@" + WATSY_DOMAIN);
					// The edit() and done() calls bracket enabling subscriptions and adding the
					// friend. Because a failed addFriend is only printed, the loop goes on to the
					// next contact.
					my_friend.edit();
					my_friend.enableSubscribes(true);
					try {
						LinphoneManager.getLc().addFriend(my_friend);
					} catch (Exception e) {
						e.printStackTrace();
					}

					my_friend.done();
				

				
		    }
		    cursore.close();

		    // The result is always true, and onPostExecute does not read it.
		    return true;

	 }

	 @Override
	 protected void onPostExecute(Boolean result) {
		   try {
			   LinphoneManager.getLc().refreshRegisters();
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
	 }
}
