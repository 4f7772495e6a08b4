/*
 * Picks the wizard's first screen from the stored "token" preference, showing VerifyNumberFragment
 * when a token is present and TutorialFragment otherwise, and maps the action bar home button onto
 * the fragment back stack.
 */
package it.inova.c_new_versioon;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import it.obneno.mobile.uifragment.TutorialFragment;
import it.obneno.mobile.uifragment.VerifyNumberFragment;
import it.melvalin.watsy.R;

public class Wizard_Watsy extends ActionBarActivity {
	
	String token;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home){
			
			// Zero entries means the root fragment is showing, so home closes the activity; with
			// one entry, popping returns to the root, so the up arrow is hidden.
			if(getSupportFragmentManager().getBackStackEntryCount()==0){
				
				finish();
				
				}else if(getSupportFragmentManager().getBackStackEntryCount()==1){
					
					getSupportFragmentManager().popBackStackImmediate();
					
					getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				}else{
				
				getSupportFragmentManager().popBackStackImmediate();
					
				
					}
			
			// Returns false for home and true for any other item.
			return false;
		}else{
			return true;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		SharedPreferences settings=getSharedPreferences("Preferences", MODE_PRIVATE);
		token= settings.getString("token", null);
		
		
		setContentView(R.layout.contenitore_invita);
		
		//action bar
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#d25695")));
		
		//controlla token e lancia fragment corrispondente
		
		if(token!=null){
			Fragment frag=new VerifyNumberFragment();
			
			FragmentManager manager=getSupportFragmentManager();
			
			// replace without addToBackStack keeps the root fragment off the back stack, which the
			// zero-entry check in onOptionsItemSelected relies on.
			manager.beginTransaction().replace(R.id.contenitore, frag).commit();
			
		}else{
			
			Fragment frag=new TutorialFragment();
			
		
			
			FragmentManager manager=getSupportFragmentManager();
			
			manager.beginTransaction().replace(R.id.contenitore, frag).commit();
			
		}
		
	}

}
