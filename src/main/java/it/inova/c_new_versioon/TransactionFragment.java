/*
 * Shows the user's bonus history as a list. onCreateView starts ShowDialogAsyncTask, which shows a
 * non-cancelable progress dialog, fetches the StoricoBonus records for the stored token and, back
 * on the main thread, attaches a Customadapter over them to transList. Customadapter draws each
 * record's note, its credit with a euro sign, and its date as dd/MM/yyyy. A failed load leaves the
 * list empty and stores a negative code in codiceEsitoStoricoBonus.
 */
package it.inova.c_new_versioon;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortType;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.model.StoricoBonus;
import it.melvalin.webservice.model.WatsyException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.ksoap2.SoapFault;
import org.kxml2.kdom.Node;
import org.linphone.LinphoneUtils;
import org.xmlpull.v1.XmlPullParserException;

public class TransactionFragment extends Fragment{

	private EditText editSearchText;

	private AlphabetIndexer indexer;
	private ListView transList;

	private Customadapter adapter;
	private LayoutInflater mInflater;
	private WatsyException watsyException;

	/**
	 * -1 for a SoapFault, -2 for an IOException, -3 for an XmlPullParserException; 0 until a
	 * failure is recorded.
	 */
	private int codiceEsitoStoricoBonus;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result = true;

		// Home pops this fragment off the back stack at once and returns false; every other item
		// returns true without doing anything.
		if (id == android.R.id.home)
		{
			getFragmentManager().popBackStackImmediate();
			result =false;

		}

		return result;		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater =  inflater;

		View view = inflater.inflate(R.layout.transaction_layout, container, false);
		((ActionBarActivity)	getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		// Without this call the fragment would not receive onOptionsItemSelected for the home
		// item.
		setHasOptionsMenu(true);

		// The task is started before transList is bound. This works because onPostExecute runs on
		// the main thread only after onCreateView has returned.
		ShowDialogAsyncTask d = new ShowDialogAsyncTask();
		d.execute();

		transList = (ListView) view.findViewById(R.id.trsnsactionlist);

		transList.setFastScrollEnabled(true);		



		return view;
	}



	private class ShowDialogAsyncTask extends AsyncTask<Void, Integer, Void>{

		private ProgressDialog progress;
		// taken on the UI thread: the fragment may be detached while the history loads
		private Context contesto;
		private StoricoBonus[] storico;
		private List<StoricoBonus> storicobonus = new ArrayList<StoricoBonus>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Indeterminate and not cancelable, so it stays up until onPostExecute dismisses it.
			progress = ProgressDialog.show(getActivity(), null, 
					getActivity().getResources().getString(R.string.caricamento), true, false);
			contesto = getActivity();
		}

		@Override
		protected Void doInBackground(Void... params) {
			WatsyServicePortType webservice = new WatsyServicePortTypeProxy();
			// The adapter wraps the same list object the loop below fills, and it is attached only
			// in onPostExecute, after the list is complete. If the call throws, the loop never
			// runs and the list stays empty.
			adapter = new Customadapter( contesto, R.layout.contact_mail, storicobonus);

			try {
				String token = contesto.getSharedPreferences("Preferences",Context.MODE_PRIVATE).getString("token", null);
				storico = webservice.getStoricoBonus(token);

				for(int ind=0; ind <storico.length;ind++)
				{
					storicobonus.add(storico[ind]);	
				}

			} catch (SoapFault ex) {

				Node detail = ex.detail;
				if (detail != null) {
					String errorMessage = null;
					String errorCode = null;

					if (detail.getElement(0).getElement(0).getElement(0).getText(0) != null) {
						errorMessage = detail.getElement(0).getElement(0)
								.getElement(0).getText(0);
					}

					if (detail.getElement(0).getElement(0).getElement(0).getText(0) != null) {
						errorCode = detail.getElement(0).getElement(0)
								.getElement(1).getText(0);
					}
				}

				setCodiceEsitoStoricoBonus(-1);

			} catch (IOException e) {
				setCodiceEsitoStoricoBonus(-2);
			} catch (XmlPullParserException e) {
				setCodiceEsitoStoricoBonus(-3);
			}


			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.dismiss();
			transList.setAdapter(adapter);
		}		
	}


	/**
	 * Row adapter over the shared StoricoBonus list, inflating rows with the fragment's inflater.
	 */
	public class Customadapter extends ArrayAdapter<StoricoBonus>{

		List<StoricoBonus> storicobonus;
		private int margin;


		public Customadapter(Context context, int textViewResourceId,
				List<StoricoBonus> storicobonus) {
			super(context, textViewResourceId, storicobonus);
			this.storicobonus = storicobonus;

		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent) {
			StoricoBonus storico=storicobonus.get(position);


			Log.v("Tansaction", "sono in getview");

			View view = convertView;
			// A recycled row is reused as is; only a missing one is inflated from transaction_row.
			if (view == null) {
				convertView = mInflater.inflate(R.layout.transaction_row, parent, false);
				view = convertView;
			}

			margin = LinphoneUtils.pixelsToDpi(getResources(), 10);

			TextView titolo = (TextView) convertView.findViewById(R.id.title);
			TextView data = (TextView)  convertView.findViewById(R.id.data);
			TextView credito= (TextView) convertView.findViewById(R.id.credito);
			
			
			// A null credit shows the creditonull string instead of an amount.
			if (storico.getCreditoVoce()!=null)	
				credito.setText("\u20ac" +storico.getCreditoVoce().toString());
			else {
				credito.setText(R.string.creditonull);
			}

			titolo.setText(storico.getNote());
			// getDataErogazione is cast to GregorianCalendar and shown as day/month/year.
			data.setText(DateFormat.format("dd/MM/yyyy", ((GregorianCalendar)storico.getDataErogazione()).getTime()));

			return view;

		}




	}

	public int getCodiceEsitoStoricoBonus() {
		return codiceEsitoStoricoBonus;
	}

	public void setCodiceEsitoStoricoBonus(
			int codiceEsitoStoricoBonus) {
		this.codiceEsitoStoricoBonus = codiceEsitoStoricoBonus;
	}


}
