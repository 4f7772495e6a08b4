/*
 * Lists the user's past campaigns: onCreateView starts PopolateCampaign, which shows a progress
 * dialog, fetches the history from the web service with the stored "token" in the background, then
 * maps each StoricoCampagna into a SimpleAdapter row. A service error or a detached fragment
 * cancels the task, so onCancelled dismisses the dialog and shows a failure toast instead of
 * filling the list. The home button pops the fragment back stack.
 */
package it.inova.c_new_versioon;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.model.StoricoCampagna;
import it.melvalin.webservice.model.VectorStoricoCampagna;
import it.melvalin.webservice.model.WatsyException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class Your_Campaigns_Fragment extends Fragment {
	ListView list;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Stays false for items other than home, letting other handlers process them.
		boolean home=false;
		
		Log.d("newchat", "fatto");
		
		if (item.getItemId()==android.R.id.home) {
			
			Log.d("newchat", "fatto");
			getFragmentManager().popBackStackImmediate();
			
			home=true;
			
		}
		return home;
	}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	View view =inflater.inflate(R.layout.your_campaigns, container, false); 
	list=(ListView)view.findViewById(R.id.listView1);

	((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("New Chat");

	// Needed so this fragment's onOptionsItemSelected receives the home button.
	setHasOptionsMenu(true);
	
	//popola campagna
	PopolateCampaign camp=new PopolateCampaign();
	camp.execute();
	
	return view;
}
class PopolateCampaign extends AsyncTask<Void, Void, Void>{

	/**
	 * Built when the task is constructed, so the task must be created while the fragment is
	 * attached.
	 */
	ProgressDialog pd=new ProgressDialog(getActivity());
	VectorStoricoCampagna vect=null;
	List<Map<String, Object>> data=new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		pd.setMessage(getString(R.string.msg_wait));
		pd.show();
	}
	
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		pd.dismiss();
		
		// Nothing to fill once the user has left this screen.
		if(vect!=null && getActivity()!=null){
			
			// One map per record; its keys must match the from-array passed to SimpleAdapter
			// below.
			for(final StoricoCampagna storico:vect){
				
				data.add(new HashMap<String, Object>(){
					
					{

						put("intestazione", storico.intestazione);
						put("msg", storico.testo);
						// Shows only the first ten characters of dataInvio, which must therefore
						// be at least ten long.
						put("data", storico.dataInvio.substring(0, 10));
						put("n_push", storico.nrProfili);
						put("n_open", storico.feedback);
					}
				});
				
			}
			
			// From-keys and view ids pair by index: "intestazione" goes to textView1, "msg" to
			// text_msg, and so on, ending with "n_open" in textView7_push_number.
			SimpleAdapter simple=new SimpleAdapter(getActivity(), data, R.layout.row_your_camp, new String[]{"intestazione","msg","data","n_push","n_open"}, 
					new int[]{R.id.textView1,R.id.text_msg,R.id.textView2,R.id.textView4,R.id.textView7_push_number});
			
			list.setAdapter(simple);
			
			
		}
		
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		
        pd.dismiss();
		
		if(getActivity()!=null){
			
			Toast.makeText(getActivity(), R.string.wizard_failed, Toast.LENGTH_LONG).show();
		}
		
	}
	

	@Override
	protected Void doInBackground(Void... params) {
		//recupero token
		WatsyServicePortTypeProxy ws=new WatsyServicePortTypeProxy(); 
		
		// Runs off the UI thread, so the fragment may already be detached; without an activity the
		// token cannot be read.
		if(getActivity()!=null){
			
		String token=getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("token", null);
		
		try {
			
			vect=ws.getStoricoCampagna(token);
			
			
			} catch (WatsyException e) {
				
				e.printStackTrace();
				// Cancelling makes AsyncTask call onCancelled instead of onPostExecute once this
				// method returns, so the list is left empty and the user sees the toast.
				cancel(true);
				
				
			} catch (IOException e) {
				
				e.printStackTrace();
				cancel(true);
			} catch (XmlPullParserException e) {

				e.printStackTrace();
				cancel(true);
			}
		}else{
			
			cancel(true);
			
		}
		return null;
	}
	
	
	
	
}




}
