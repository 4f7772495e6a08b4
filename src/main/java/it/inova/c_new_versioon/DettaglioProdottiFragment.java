/*
 * Shows one product taken from the fragment arguments: its title, its description, and its price
 * formatted as Italian currency on the buy button. Tapping the button opens the purchase fragment,
 * but only when a token and a non-zero customer id are stored in shared preferences. That purchase
 * fragment receives the product id, customer id, name, description and token. If the device has no
 * connection, an alert is shown instead. If either credential is missing, the tap does nothing.
 */
package it.inova.c_new_versioon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.obneno.mobile.uifragment.AcquistoFragment;
import it.melvalin.watsy.R;
import it.melvalin.webservice.WebService;

import java.text.NumberFormat;
import java.util.Locale;

public class DettaglioProdottiFragment extends Fragment {

	private static final String tag = "DettaglioProdottiFragment";
	
	private TextView descrizione;
	private TextView titolo;
	private Button acquista;
	/**
	 * These product fields are read from the arguments in onCreateView and reused by the
	 * buy-button listener to build the purchase bundle.
	 */
	private Long idProdotto;
	private String descrizioneProdotto;
	private String titoloProdotto;
	private String prezzoProdotto;
	private String[] imagePath;
	
	private FragmentManager fragmentManager;
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for the home/up item, after popping the back stack.
        boolean success=false;
        Log.d("newchat","fatto");
        if (item.getItemId() == android.R.id.home) {
        	Log.d("newchat","fatto");
            getFragmentManager().popBackStackImmediate();
            success=true;
        }
       
        return success;
    }
	
	/**
	 * Android recreates fragments through a public no-argument constructor, so this one must
	 * exist.
	 */
	public DettaglioProdottiFragment(){
		
	}
	/**
	 * This is the only place fragmentManager is set; the no-argument path leaves it null.
	 */
	public DettaglioProdottiFragment(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myFragmentView = inflater.inflate(R.layout.fragment_dettaglio_prodotti, container, false);

		((ActionBarActivity) getActivity())
         .getSupportActionBar()
         .setDisplayHomeAsUpEnabled(true);
		// Required so the up arrow reaches onOptionsItemSelected.
		setHasOptionsMenu(true);
		
		descrizione = (TextView) myFragmentView.findViewById(R.id.textViewDescrizioneRicarica);
		titolo = (TextView) myFragmentView.findViewById(R.id.textViewTitoloRicarica);
		acquista = (Button) myFragmentView.findViewById(R.id.buttonAcquistaRicarica);
		
		// Arguments must be present and must contain a parseable price. With Locale.ITALY, "12.5"
		// is shown as "12,50 €". A null or non-numeric price makes Float.parseFloat throw.
		Bundle b = getArguments();
		idProdotto = b.getLong("idProdotto");
		descrizioneProdotto = b.getString("descrizioneProdotto");
		titoloProdotto = b.getString("nameProdotto");
		prezzoProdotto = b.getString("prezzoProdotto");
		
		descrizione.setText(descrizioneProdotto);
		titolo.setText(titoloProdotto);
		
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.ITALY);
		String currency = format.format(Float.parseFloat(prezzoProdotto));
		acquista.setText(currency);
		
		acquista.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String token = getActivity().getSharedPreferences("Preferences",Context.MODE_PRIVATE).getString("token", null);
				// 0 is the default when no customer id is stored, so it is treated as "not logged
				// in", just like a null token.
				Long customerID = getActivity().getSharedPreferences("Preferences",Context.MODE_PRIVATE).getLong("customer_id", 0);
				
				if (token != null && customerID != 0){
					
					if(WebService.checkDeviceConnection(getActivity())){
						
						Bundle bundle = new Bundle();
						// The outgoing keys ("productID", "customerID") differ from the incoming
						// "idProdotto". The purchase fragment reads these new names.
						bundle.putLong("productID", idProdotto);
						bundle.putLong("customerID", customerID);
						bundle.putString("nameProdotto", titoloProdotto);
						bundle.putString("descrizioneProdotto", descrizioneProdotto);
						bundle.putString("token", token);
						Fragment frag = new AcquistoFragment();
						frag.setArguments(bundle);
						FragmentManager manager = getActivity().getSupportFragmentManager();
						// Replaces the activity's contenitore container with right-to-left slide
						// animations. The pop animations reverse the slide when back is pressed.
						manager.beginTransaction().setCustomAnimations(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left, R.anim.slide_in_left_to_right, 
								R.anim.slide_out_left_to_right).replace(R.id.contenitore, frag).addToBackStack(null).commit();
					}else{
						// Shown only when credentials exist but checkDeviceConnection reports no
						// connection. The single button just dismisses the alert.
						AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(getActivity());
						buildErrorDialog.setTitle(getActivity().getResources().getString(R.string.attenzione));
						buildErrorDialog.setNeutralButton(getActivity().getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
							
						});
						buildErrorDialog.setMessage(getActivity().getResources().getString(R.string.no_connection));
						buildErrorDialog.show();
					}
				}
				
			}		
		});
		
		if(b.getStringArray("imagePath")!=null){
			imagePath = b.getStringArray("imagePath");
			if(imagePath.length > 0){
				for (int i = 0; i < imagePath.length; i++) {
				}
			}
		}else{
			Drawable sfondoDefault = getResources().getDrawable(R.drawable.watsyproductdefault);
			double factor = (double)(sfondoDefault.getMinimumWidth()) / sfondoDefault.getMinimumHeight();
		}
		return myFragmentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
}
