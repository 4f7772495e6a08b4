/*
 * Builds a dial pad screen with twelve keys (1 to 9, *, 0, #) shown in a grid. Tapping a key
 * appends its label to a text field. The delete button removes the last character, and a long
 * press on it clears the field. The call button passes the composed text to LinphoneManager. The
 * listeners share only the field `edit`, which onCreateView assigns before any of them can fire.
 */
package it.inova.c_new_versioon;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;

import it.melvalin.watsy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCoreException;

public class NewDialer_Fragment extends Fragment {
	TextView edit;
	private static boolean isCallTransferOngoing = false;
	GridView grid;
	/**
	 * One map per key, holding the key label under "number", the only key the adapter reads.
	 */
	List<Map<String, Object>> data;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialer_new, container, false);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#d25695")));
        grid = (GridView) view.findViewById(R.id.gridView1);
        data = new ArrayList<Map<String, Object>>();
        
        // Digits 1 to 9 are added as Integer, and SimpleAdapter shows them as text in textView1.
        // The resulting key order is 1 to 9, then *, 0, #.
        for(int id=1; id <10 ; id++){
        	// The loop variable is copied to a final local because the anonymous HashMap
        	// initializer can only capture a final variable, and id changes on each pass.
        	final int indice = id;
        	 data.add(new HashMap<String, Object>(){ {put("number", indice);}});
        }
        data.add(new HashMap<String, Object>(){ {put("number", "*");}});
    	data.add(new HashMap<String, Object>(){ {put("number", 0);}});
    	data.add(new HashMap<String, Object>(){ {put("number", "#");}});
        	
        final SimpleAdapter simple = new SimpleAdapter(getActivity(),data , R.layout.tasti_dialer_material, new String[] { "number"},
                new int[] { R.id.textView1});
        //getting a reference to the TextView object
        edit=(TextView)view.findViewById(R.id.editText1);
        edit.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_to_right);
        edit.startAnimation(animation);  
        //populating the gridview
        grid.setAdapter(simple);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	        {
	        	TextView text = (TextView)(v.findViewById(R.id.textView1)) ; 
	        	// The label is read back from the clicked cell's view, not from data, and
	        	// appended; pressing 1 then # gives "1#".
	        	edit.setText(edit.getText().toString()+text.getText());
	        }
	    });
        view.findViewById(R.id.imageView_call_perz).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), Contenitore_Fragment_History.class);
				startActivity(intent);				
			}
		});
      //managing the delete button
        ImageView imagedel = (ImageView)view.findViewById(R.id.ImageView_delete);
        imagedel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.d("fatto","diale");
				try{
					String text=edit.getText().toString();
					// On empty text, length()-1 is -1 and substring throws; the catch below only
					// logs it, so the field stays empty.
					edit.setText(text.substring(0, text.length()-1));

				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
			}
        });
  //managing the long click event on delete button
        imagedel.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				edit.setText("");
				// Returning false leaves the long press unconsumed, so the release can still
				// arrive as a normal click and run the delete handler on the now-empty text.
				return false;
			}
        });
        FloatingActionButton fab = (FloatingActionButton)view.findViewById(R.id.bottone_chiama);
        int color = getResources().getColor(R.color.bianco);
        // Tints the button icon with the bianco colour resource.
        fab.setColorFilter(color);
        //managing the call button
        fab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
				    // A pending incoming call takes priority. When acceptCallIfIncomingPending
				    // returns true, the typed text is not dialled and no screen is opened.
				    if(!(LinphoneManager.getInstance().acceptCallIfIncomingPending())) {
				    	// An empty field does nothing, so neither a call nor the in-call screen
				    	// starts.
				    	if(edit.getText().length() > 0) {
				    		Log.d("dialer","chiama");
				    			LinphoneManager.getInstance().newOutgoingCall(edit.getText().toString());
				    	    Intent intent = new Intent(getActivity(), InCallActivity.class);
				    	    startActivity(intent); 
				    		}
				    }
				} catch (LinphoneCoreException e) {
					// If accepting or placing the call throws LinphoneCoreException, the handler
					// asks LinphoneManager to terminate the call and does not open InCallActivity.
					LinphoneManager.getInstance().terminateCall();
				}
			
			}
		});
		return view;
	}	




}
