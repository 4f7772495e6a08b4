/*
 * PagerAdapter for the four-page tutorial. It inflates one layout per position and sizes its
 * picture to half the screen width. On the last page it also wires a button that decides whether
 * to move on to authentication. That decision depends on the valore string given to the
 * constructor and on WebService.checkDeviceConnection. With a connection and SI, the button writes
 * two preference flags and replaces the contenitore container with AutenticazioneFragment. The
 * page count comes from numeroPagine, separately from the four positions handled.
 */
package it.obneno.mobile.utilitypager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import it.obneno.mobile.uifragment.AutenticazioneFragment;
import it.obneno.mobile.utility.Log;
import it.melvalin.watsy.R;
import it.melvalin.webservice.WebService;

public class SliderOrizzontale extends PagerAdapter {

	private static final String tag = "SliderOrizzontale";
	private FragmentManager frag;
	private Context contesto;
	private int numeroPagine;
	private Activity activity;


	// CONTROLLO LICENZE SU SERVER
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	// Preferences di salvataggio esito licenza
	private SharedPreferences preferences;
	/**
	 * Compared against SI and NO; any other value makes the last-page button do nothing, and it
	 * must not be null because equals is called on it when the button is pressed.
	 */
	private String valore;
    private AlertDialog alert;
	
	/**
	 * Only stores its arguments. The activity later supplies the screen width, the inflater and
	 * the preferences, and frag performs the fragment swap.
	 */
	public SliderOrizzontale(FragmentManager frag2,Context contesto2, int numeroPagine2,FragmentActivity act, LicenseChecker checker, LicenseCheckerCallback callback, String valore2, AlertDialog alertdia)
	{
		frag = frag2;
		contesto = contesto2;
		numeroPagine = numeroPagine2;
		activity = act;
		mChecker = checker;
		mLicenseCheckerCallback = callback;
		valore = valore2;
		alert = alertdia;
	}

	@Override
	public int getCount()
	{
		// If numeroPagine is above 4, positions after 3 receive the empty placeholder View rather
		// than a tutorial layout.
		return getNumeroPagine();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View collection, final int position)
	{
		
		// Screen width in pixels; each tutorial picture becomes a square of half this size, so
		// 1080 gives 540 by 540.
		int larghezzaDispositivo = activity.getWindowManager().getDefaultDisplay().getWidth();
		
		Log.debug(tag, "position: " + position);

		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		
		// Placeholder that is returned as is for positions outside 0 to 3 and replaced by the
		// inflated layout otherwise.
		View v = new View(getActivity());
		
		if (position == 0)
		{
			
			// Inflated with no parent because the view is attached to the pager by hand at the end
			// of this method.
			v = layoutInflater.inflate(R.layout.tutorialone, null);
			LinearLayout immagine = (LinearLayout)v.findViewById(R.id.immaginetutorial1);
			ViewGroup.LayoutParams parametriImmagine = immagine.getLayoutParams();
			parametriImmagine.width = larghezzaDispositivo/2;
			parametriImmagine.height = larghezzaDispositivo/2;
			immagine.setLayoutParams(parametriImmagine);

		}
		else if (position == 1)
		{
			v = layoutInflater.inflate(R.layout.tutorialtwo, null);
			LinearLayout immagine = (LinearLayout)v.findViewById(R.id.immaginetutorial2);
			ViewGroup.LayoutParams parametriImmagine = immagine.getLayoutParams();
			parametriImmagine.width = larghezzaDispositivo/2;
			parametriImmagine.height = larghezzaDispositivo/2;
			immagine.setLayoutParams(parametriImmagine);

		}
		else if (position == 2)
		{
			v = layoutInflater.inflate(R.layout.tutorialthree, null);
			LinearLayout immagine = (LinearLayout)v.findViewById(R.id.immaginetutorial3);
			ViewGroup.LayoutParams parametriImmagine = immagine.getLayoutParams();
			parametriImmagine.width = larghezzaDispositivo/2;
			parametriImmagine.height = larghezzaDispositivo/2;
			immagine.setLayoutParams(parametriImmagine);

		}
		else if (position ==3)
		{
			v = layoutInflater.inflate(R.layout.tutorialfour, null);


			LinearLayout immagine = (LinearLayout)v.findViewById(R.id.immaginetutorial4);
			ViewGroup.LayoutParams parametriImmagine = immagine.getLayoutParams();
			parametriImmagine.width = larghezzaDispositivo/2;
			parametriImmagine.height = larghezzaDispositivo/2;
			immagine.setLayoutParams(parametriImmagine);

			// Only the last page has the scroll view and the button that leaves the tutorial.
			final ScrollView scrol = (ScrollView) v.findViewById(R.id.scrollView1);
			final Button vaiApp = (Button) v.findViewById(R.id.buttonVaiApp);

			// Posted so the scroll runs after layout, when the content height is known, which
			// leaves the button at the bottom in view.
			scrol.post(new Runnable() 
			{
				@Override
				public void run() 
				{
					scrol.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
			vaiApp.setOnClickListener(new View.OnClickListener() 
			{

				@Override
				public void onClick(View view)
				{

					// Three outcomes: connected with SI stores the flags and moves on, not
					// connected with SI shows a dialog and stays here, and NO only logs.
					if((WebService.checkDeviceConnection(activity)) && valore.equals("SI"))
					{
						/*
						 * SE LA PARTE DELLA LICENZA VIENE SALTATA PERCHE' ABBIAMO UNA CONNESSIONE DIREI CHE DOBBIAMO SALVARE NELLA SHARED L'ESITO 
						 * DELLA LICENZA NEL SEGUENTE MODO
						 * 
						 * SI(solo se noi otteniamo la licenza dal server di google) = nel caso la shared risulti true
						 * 
						 * FINCHE' QUI VERRO' MESSO SEMPRE TRUE
						 * CONNESSIONE NON PRESENTE ALL'AVVIO QUINDI SHARED = true
						 * CONNESSIONE PRESENTE ALL'AVVIO QUINDI SHARED =true
						 */
						Log.debug(tag, "c'e' connessione ma la shared non è salvata, infatti vale: " + valore);

						/*
						 * ASSEGNO TRUE PER L'ESITO DELLA LICENZA
						 * IN PIU' SETTO LA SHARED PER NON ENTRARE
						 * NEL FRAMMENTO DI LICENZA
						 */
				        preferences = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);

				        
						// Two editors on the same file; each commit writes its own key, and both
						// timer and esitoLicenza are stored as the string true.
						SharedPreferences.Editor prefedit = preferences.edit();
						SharedPreferences.Editor prefeditor = preferences.edit();
						
				        
				        prefeditor.putString("timer", "true");
				        prefedit.putString("esitoLicenza", "true");
				        // SALVIAMO I DATI SU SHARED
				        prefeditor.commit();
				        prefedit.commit();

				        // Replaces whatever is shown in contenitore; commit schedules the
				        // transaction rather than running it at once.
				        frag.beginTransaction().replace(R.id.contenitore,new AutenticazioneFragment()).commit();
					
					}
					else if((!WebService.checkDeviceConnection(activity)) && valore.equals("SI"))
					{
						Log.debug(tag, "NON c'è connessione AND la shared non è salvata, infatti vale: " + valore);
						// The close button's handler is empty, so pressing it only dismisses the
						// dialog and the user stays on the last page; the dialog cannot be
						// cancelled any other way.
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(activity.getResources().getString(R.string.attenzione));
						builder.setCancelable(false);
						builder.setMessage(activity.getResources().getString(R.string.no_connection));
						builder.setPositiveButton( activity.getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
							}
						});
						builder.show();
					}
					else if(valore.equals("NO"))
					{
						// Nothing else happens here, so the button leaves the user on the
						// tutorial.
						Log.debug(tag, "la shared è salvata quindi l'app può partire senza problemi, infatti vale: " + valore);
					}

				}
			});
		}
		((ViewPager) collection).addView(v, 0);
		// Added at index 0 of the pager and returned as the page key, which isViewFromObject
		// matches by identity.
		return v;

	}


	/**
	 * Removes the same view object that instantiateItem returned as the key.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);

	}

	@Override
	public void finishUpdate(View container) {}


	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}


	/**
	 * Returning null means no adapter state is saved, which matches restoreState ignoring its
	 * input.
	 */
	@Override
	public Parcelable saveState()
	{
		return null;
	}

	@Override
	public void startUpdate(View container) {}


	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Context getContesto() {
		return contesto;
	}

	public void setContesto(Context contesto) {
		this.contesto = contesto;
	}

	public int getNumeroPagine() {
		return numeroPagine;
	}

	public void setNumeroPagine(int numeroPagine) {
		this.numeroPagine = numeroPagine;
	}


}
