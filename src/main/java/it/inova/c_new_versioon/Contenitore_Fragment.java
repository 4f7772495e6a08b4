/*
 * Hosts one fragment chosen by the intent's integer "type" extra and places it in the container at
 * creation. Back and Up pop this activity's fragment back stack before finishing. Type 0 picks an
 * invite screen by the saved "tipo" preference. Type 2 forwards the contact, numbers and labels
 * sent by the contacts list to ContactFragment. The other types open web, account, profile or
 * product-detail screens with their arguments.
 */
package it.inova.c_new_versioon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import it.obneno.mobile.uifragment.DettaglioAccountFragment;
import it.obneno.mobile.uifragment.WebViewEulaFragment;
import it.melvalin.watsy.R;
import it.melvalin.webservice.model.VectorString;
import it.melvalin.webservice.model.WatsonProduct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.linphone.ContactFragment;
import org.linphone.Edit_Show_Profile_fragment;
import org.linphone.LinphoneActivity;

public class Contenitore_Fragment extends ActionBarActivity {
 
	
	/**
	 * Set by the type switch in onCreate and then placed in the container.
	 */
	Fragment frag;

@Override
public void onBackPressed(){
	// With an empty back stack, super.onBackPressed finishes and LinphoneActivity is reopened
	// unless it is already active; otherwise one entry is popped.
	if(getSupportFragmentManager().getBackStackEntryCount() ==0){
		super.onBackPressed();
		if(!LinphoneActivity.active){
			startActivity(new Intent(this, LinphoneActivity.class));
		}	
	} else {
	getSupportFragmentManager().popBackStackImmediate(); 
	}
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {

	boolean toReturn = false;
	switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Unlike back, Up with an empty stack only finishes and does not reopen
			// LinphoneActivity.
			if(getSupportFragmentManager().getBackStackEntryCount() ==0){
				finish();
 	        } else {
			getSupportFragmentManager().popBackStackImmediate(); 
		}
			// Returns false for Up and for every other item, which goes on to the shown fragment
			// (InviteFriendsFragment's select all).
			toReturn = false;
	}
		return toReturn;
}


@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.contenitore_invita);
	
	final ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#d25695"));
	getSupportActionBar().setBackgroundDrawable(colorDrawable);
	
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	
	// Filled only for type 2, where it copies each extra from the contacts list under the same
	// key.
	Bundle extras = new Bundle();
 
	// A missing "type" extra reads as 0, which opens an invite screen.
	switch (getIntent().getIntExtra("type", 0)) {
		
	case 0:
		SharedPreferences shared = getSharedPreferences("Preferences",Context.MODE_PRIVATE);
		// A missing preference reads as "", so it falls through to PreInviteFriendsFragment; the
		// temporary variant needs exactly "wg21-temp".
		if(shared.getString("tipo", "").equals("wg21")){
			frag = new PreInviteFragmentG21(); 
		} else if (shared.getString("tipo", "").equals("wg21-temp")){
			frag = new PreInviteTempfragment();
		} else {
			frag = new PreInviteFriendsFragment();
		}
		break;
	case 2:
		extras.putSerializable("Contact", getIntent().getSerializableExtra("Contact"));
		extras.putString("codicefoto", getIntent().getStringExtra("codicefoto"));
		extras.putStringArrayList("numerowatsy", getIntent().getStringArrayListExtra("numerowatsy"));
		extras.putStringArrayList("labelwatsy", getIntent().getStringArrayListExtra("labelwatsy"));
		frag = new ContactFragment();
		frag.setArguments(extras);
	break;
	case 6:
		frag = new WebViewEulaFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("codice_link", WebViewEulaFragment.WATSY_CREDITS);
		frag.setArguments(bundle);
		break;
	case 7:
		frag = new DettaglioAccountFragment();
		Bundle bun = new Bundle();
		frag.setArguments(bun);
		break;
	case 8:
		frag = new Edit_Show_Profile_fragment();
		Bundle bun1 = new Bundle();
		frag.setArguments(bun1);
		break;

	case 9:
		frag = new WebViewEulaFragment();
		Bundle bundle1 = new Bundle();
		// Types 9 and 10 build the same screen with the same PRICE_OVERVIEW link.
		bundle1.putInt("codice_link", WebViewEulaFragment.PRICE_OVERVIEW);
		frag.setArguments(bundle1);
		break;
	case 10:
		frag = new WebViewEulaFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putInt("codice_link", WebViewEulaFragment.PRICE_OVERVIEW);
		frag.setArguments(bundle2);
		break;
		
	case 11:
					frag = new DettaglioProdottiFragment();
				
					// The "data" extra is cast to WatsonProduct and dereferenced at once, so types
					// 11 and 12 need it set.
					WatsonProduct ricarica = (WatsonProduct) getIntent().getSerializableExtra("data");
					Bundle bundle3 = new Bundle();
					bundle3.putLong("idProdotto", ricarica.productId);
					bundle3.putString("descrizioneProdotto", ricarica.description);
					// The price goes into the bundle as text, built by string concatenation.
					bundle3.putString("prezzoProdotto",""+ricarica.price);
					bundle3.putString("nameProdotto", ricarica.name);
					frag.setArguments(bundle3);
		break;
		
	case 12:
					frag = new DettaglioProdottiFragment();
				Bundle bundle4 = new Bundle();
				WatsonProduct abbonamento = (WatsonProduct) getIntent().getSerializableExtra("data");
					bundle4.putLong("idProdotto", abbonamento.productId);
					bundle4.putString("descrizioneProdotto", abbonamento.description);
					bundle4.putString("prezzoProdotto", ""+abbonamento.price);

					VectorString vec =abbonamento.imagePaths;
					// The VectorString is copied element by element into a plain String[] so it
					// can be put in the Bundle.
					String[] image = new String[vec.size()];
					for(int ind = 0; ind < vec.size(); ind++){
						image[ind] = vec.get(ind);
					}

					bundle4.putStringArray("imagePath", image);
					bundle4.putString("nameProdotto", abbonamento.name);
					frag.setArguments(bundle4);
		break;
		
		default:
		break;
	}
	// replace swaps out whatever the container held, and commit schedules the transaction for
	// after onCreate returns.
	getSupportFragmentManager().beginTransaction().replace(R.id.contenitore, frag).commit();
}

	/**
	 * Converts "yyyy-MM-dd HH:mm:ss" text into "HH:mm dd/MM/yyyy". On a ParseException it prints
	 * the stack trace and returns null.
	 */
	private String getTime (String time){
		String newDateString = null;
		SimpleDateFormat dateFormatNew = null;


		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			Date date = dateFormat.parse(time);
			dateFormatNew = new SimpleDateFormat("HH:mm dd/MM/yyyy");
			newDateString = dateFormatNew.format(date);

		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		return newDateString;
	}

}
