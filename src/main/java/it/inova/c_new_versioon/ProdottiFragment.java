/*
 * Loads the products available to the saved token from a SOAP web service and shows them in two
 * lists, split by product type. onCreateView inflates the layout and checks connectivity, then
 * either starts the background task or shows a no-connection alert. The task blocks the screen
 * with a progress dialog and reads the token from shared preferences. It calls the service off the
 * UI thread and records a negative result code on failure. On the UI thread it sizes each list to
 * its row count and attaches adapters, and tapping a row opens a container activity with the
 * chosen product.
 */
package it.inova.c_new_versioon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortType;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.WebService;
import it.melvalin.webservice.model.WatsonProduct;
import it.melvalin.webservice.model.WatsyException;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

public class ProdottiFragment extends Fragment {
	private static final String tag = "ProdottiFragment";
	/**
	 * Shared with the task through its constructor; the retry in onPostExecute passes these
	 * fragment fields again rather than the task's own copies.
	 */
	private ListView listViewRicariche;
	private ListView listViewAbbonamenti;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myFragmentView = inflater.inflate(R.layout.fragment_prodotti, container, false);

		listViewRicariche = (ListView) myFragmentView.findViewById(R.id.listViewRicariche);
		listViewAbbonamenti = (ListView) myFragmentView.findViewById(R.id.listViewAbbonamenti);

		if(WebService.checkDeviceConnection(getActivity())) {
			// The string argument is never read by doInBackground; it only satisfies the execute
			// signature.
			new GetProdottiAsyncTask(getActivity(),listViewRicariche,listViewAbbonamenti).execute("");
		} else {
			AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(getActivity());
			buildErrorDialog.setTitle(getActivity().getResources().getString(R.string.attenzione));
			buildErrorDialog.setMessage(getActivity().getResources().getString(R.string.no_connection));
			buildErrorDialog.setNegativeButton(getActivity().getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();					
				}
			});
			buildErrorDialog.show();
		}

		return myFragmentView;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Loads products in the background. The result codes are -1 for no connection, -2 for no saved
	 * token, -3 for an XML parse error, -4 for an I/O error and -5 for a SOAP fault (carrying a
	 * WatsyException when its detail holds a code).
	 */
	public class GetProdottiAsyncTask extends AsyncTask<String, Boolean, Boolean> {
		private static final String tag = "GetProdottiAsyncTask";

		/**
		 * Assigned only when the SOAP fault detail yields a code; otherwise it stays null.
		 */
		private WatsyException watsyException;

		private ProgressDialog pd;

		private Context mContext;

		/**
		 * Starts at 0 and keeps that value on success; each failure path in doInBackground writes
		 * its negative code before returning false.
		 */
		private int codiceGetProdottiAsyncTask;

		/**
		 * Filled only when the service call succeeds, and read only on the true branch of
		 * onPostExecute.
		 */
		private WatsonProduct[] watsonProduct;
		private FragmentActivity mActivity;
		private ListView ricaricheListView;
		private ListView abbonamentiListView;
		
		
		//constructor
		public GetProdottiAsyncTask(Context mContext,ListView ricariche,ListView abbonamenti) {

			this.mContext = mContext;
			this.ricaricheListView = ricariche;
			this.abbonamentiListView = abbonamenti;
			// The cast requires the given context to be a FragmentActivity; the activity is used
			// later to read the display height.
			mActivity = (FragmentActivity) mContext;

		}
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(mContext);
			pd.setMessage(mContext.getResources().getString(R.string.loading_products_available));
			pd.setIndeterminate(true);
			// The dialog cannot be dismissed by the user while loading; both branches of
			// onPostExecute dismiss it.
			pd.setCancelable(false);
			pd.show();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result;

			if(WebService.checkDeviceConnection(mContext)) {
				// Private preferences file "Preferences", key "token"; a missing key gives null
				// and leads to code -2.
				SharedPreferences settings = mContext.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
				String token = settings.getString("token", null);
				
				if(token != null) {
					WatsyServicePortType webService = new WatsyServicePortTypeProxy();

					try {
						watsonProduct = webService.getAvailableProduct(token);

						result = true;
					} catch (SoapFault fault) {
						String error_code = null;
						String error_description = null;

						// The code is read from the first child three levels down in the detail,
						// and the description from its sibling at index 1 under the same parent.
						if(fault.detail != null) {
							if(fault.detail.getElement(0).getElement(0).getElement(0).getText(0) != null) {
								error_code = fault.detail.getElement(0).getElement(0).getElement(0).getText(0);
							}
							if(fault.detail.getElement(0).getElement(0).getElement(0).getText(0) != null) {
								error_description = fault.detail.getElement(0).getElement(0).getElement(1).getText(0);
							}
						}			       

						if(error_code != null) {
							// The code text must be a decimal integer, e.g. "101" becomes 101.
							watsyException = new WatsyException(Integer.parseInt(error_code), error_description);
						}
						// Code -5 is set whether or not a WatsyException could be built from the
						// detail.
						setCodiceGetProdottiAsyncTask(-5);

						result = false;
					} catch (IOException e) {
						setCodiceGetProdottiAsyncTask(-4);

						result = false;
					} catch (XmlPullParserException e) {
						setCodiceGetProdottiAsyncTask(-3);

						result = false;
					}

				} else {
					setCodiceGetProdottiAsyncTask(-2);
					result = false;
				}
			} else {
				setCodiceGetProdottiAsyncTask(-1);
				result = false;
			}

			return result;
		}

		protected void onPostExecute(Boolean result) {
			// True only after getAvailableProduct returned, so watsonProduct is set here.
			if(result) {
				final ArrayList<WatsonProduct> ricaricheArraylist = new ArrayList<WatsonProduct>();
				final ArrayList<WatsonProduct> abbonamentiArraylist = new ArrayList<WatsonProduct>();

				//tengo conto del numero di elementi all'interno delle liste
				int countRicariche = 0;
				int countAbbonamenti = 0;

				for(int i=0; i<=watsonProduct.length-1; i++) {
					// Products whose type is exactly "U" go to the ricariche list; every other
					// type goes to abbonamenti.
					if(watsonProduct[i].type.equals("U")) {
						ricaricheArraylist.add(watsonProduct[i]);
						countRicariche++;
					} else {
						abbonamentiArraylist.add(watsonProduct[i]);
						countAbbonamenti++;
					}
				}

				//mi serve per le size dei diversi elementi
				int altezzaDispositivo = mActivity.getWindowManager().getDefaultDisplay().getHeight();

				//imposto la grandezza della listview in base al contenuto
				ViewGroup.LayoutParams parametriListaRicariche= ricaricheListView.getLayoutParams();
				// Each row is display height / 10.5 tall, so the list is made tall enough for all
				// its rows. E.g. with 1920 px and 3 rows, 1920/10.5 = 182.857, and (int)(548.57) =
				// 548 px, while three rows of (int)182.857 = 182 px take 546. A type with no
				// products gives height 0.
				parametriListaRicariche.height= (int) (((altezzaDispositivo/10.5)*countRicariche));
				ricaricheListView.setLayoutParams(parametriListaRicariche);
				//imposto la grandezza della listview in base al contenuto
				ViewGroup.LayoutParams parametriListaAbbonamenti= abbonamentiListView.getLayoutParams();
				parametriListaAbbonamenti.height= (int) (((altezzaDispositivo/10.5)*countAbbonamenti));
				abbonamentiListView.setLayoutParams(parametriListaAbbonamenti);
				
				BaseAdapterRicariche adapter = new BaseAdapterRicariche(ricaricheArraylist,altezzaDispositivo);
				ricaricheListView.setAdapter(adapter);
				
				ricaricheListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

						// Type 11 marks a ricarica and 12 an abbonamento; putting the product as
						// an extra needs WatsonProduct to be Serializable or Parcelable.
						Intent intent = new Intent(ProdottiFragment.this.getActivity(), Contenitore_Fragment.class);
						intent.putExtra("type", 11);
						// The lists are final so these listeners can read them by the clicked
						// position, since the adapters' getItem returns null.
						intent.putExtra("data", ricaricheArraylist.get(position));
						startActivity(intent);						
					}
				});
				
				
				BaseAdapterAbbonamenti adapterAbbonamenti = new BaseAdapterAbbonamenti(abbonamentiArraylist,altezzaDispositivo);
				abbonamentiListView.setAdapter(adapterAbbonamenti);
				
				abbonamentiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

						Intent intent = new Intent(ProdottiFragment.this.getActivity(), Contenitore_Fragment.class);
						intent.putExtra("type", 12);
						intent.putExtra("data", abbonamentiArraylist.get(position));
						startActivity(intent);						
					}
				});
				
				

				// The dialog is dismissed only after both adapters and listeners are attached.
				if(pd.isShowing()) {
					pd.dismiss();
				}

			} else {
				if(pd.isShowing()) {
					pd.dismiss();
				}

				// A load that failed for want of a connection starts a fresh task once the device is
				// connected again. Any other failure, and no connection, shows the alert.
				if(getCodiceGetProdottiAsyncTask() == -1 && WebService.checkDeviceConnection(getActivity())) {
					new GetProdottiAsyncTask(getActivity(),listViewRicariche,listViewAbbonamenti).execute("");
				} else {
					AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(getActivity());
					buildErrorDialog.setTitle(getActivity().getResources().getString(R.string.attenzione));
					// The message depends on connectivity at this moment: a generic error when
					// connected, the no-connection text otherwise.
					buildErrorDialog.setMessage(getActivity().getResources().getString(WebService.checkDeviceConnection(getActivity()) ? R.string.errore_generico : R.string.no_connection));
					buildErrorDialog.setNegativeButton(getActivity().getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();					
						}
					});
					buildErrorDialog.show();
				}

			}

		}
		
		/**
		 * Builds rows for the ricariche list. Each getView call inflates a fresh row and ignores
		 * convertView. getItem and getItemId return placeholders, so callers must index the list
		 * themselves.
		 */
		private class BaseAdapterRicariche extends BaseAdapter {
			
			private ArrayList<WatsonProduct> ricariche;
			private int altezzaDispositivo;

			public BaseAdapterRicariche(ArrayList<WatsonProduct> ricariche,int altezzaDispositivo) {
				this.ricariche = ricariche;
				this.altezzaDispositivo = altezzaDispositivo;
			}

			@Override
			public int getCount() {
				return ricariche.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {


				//faccio l'inflater del layout della riga, che e' la stessa
				LinearLayout contenitoreRiga = (LinearLayout) View.inflate(mContext, R.layout.rigalistviewprodotti,null);

				//modifico l'altezza del contenitore riga
				LinearLayout layoutAltezzaRiga = (LinearLayout) contenitoreRiga.findViewById(R.id.layoutAltezzaRiga);
				ViewGroup.LayoutParams parametri= layoutAltezzaRiga.getLayoutParams();
				// Same division as the list height in onPostExecute, so row and list sizing stay
				// in step.
				parametri.height= (int) (altezzaDispositivo/10.5);
				layoutAltezzaRiga.setLayoutParams(parametri);

				//aggiungo il nome del prodotto
				TextView nomeProdottoWatsy = (TextView) contenitoreRiga.findViewById(R.id.nomeProdotto); 
				nomeProdottoWatsy.setText(ricariche.get(position).name);

				//aggiungo il costo
				NumberFormat format = NumberFormat.getCurrencyInstance(Locale.ITALY);
				String currency = format.format(ricariche.get(position).price);
				TextView prezzo = (TextView) contenitoreRiga.findViewById(R.id.textView_prezzi);
				prezzo.setText(currency);


				return contenitoreRiga;
			}
		}
		/**
		 * Builds rows for the abbonamenti list in the same way as BaseAdapterRicariche: a fresh
		 * row per call, the same row height, name and Italian currency price.
		 */
		private class BaseAdapterAbbonamenti extends BaseAdapter {
			
			private ArrayList<WatsonProduct> abbonamenti;
			private int altezzaDispositivo;

			public BaseAdapterAbbonamenti(ArrayList<WatsonProduct> abbonamenti,int altezzaDispositivo) {
				this.abbonamenti = abbonamenti;
				this.altezzaDispositivo = altezzaDispositivo;
			}

			@Override
			public int getCount() {
				return abbonamenti.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {


				//faccio l'inflater del layout della riga, che e' la stessa
				LinearLayout contenitoreRiga = (LinearLayout) View.inflate(mContext, R.layout.rigalistviewprodotti,null);

				//modifico l'altezza del contenitore riga
				LinearLayout layoutAltezzaRiga = (LinearLayout) contenitoreRiga.findViewById(R.id.layoutAltezzaRiga);
				ViewGroup.LayoutParams parametri= layoutAltezzaRiga.getLayoutParams();
				parametri.height= (int) (altezzaDispositivo/10.5);
				layoutAltezzaRiga.setLayoutParams(parametri);

				//aggiungo il nome del prodotto
				TextView nomeProdottoWatsy = (TextView) contenitoreRiga.findViewById(R.id.nomeProdotto); 
				nomeProdottoWatsy.setText(abbonamenti.get(position).name);

				//aggiungo il costo
				NumberFormat format = NumberFormat.getCurrencyInstance(Locale.ITALY);
				String currency = format.format(abbonamenti.get(position).price);
				TextView prezzo = (TextView) contenitoreRiga.findViewById(R.id.textView_prezzi);
				prezzo.setText(currency);


				return contenitoreRiga;
			}
		}
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes background writes
		 * visible to onPostExecute on the UI thread.
		 */
		public int getCodiceGetProdottiAsyncTask() {
			return codiceGetProdottiAsyncTask;
		}
		public void setCodiceGetProdottiAsyncTask(int codiceGetProdottiAsyncTask) {
			this.codiceGetProdottiAsyncTask = codiceGetProdottiAsyncTask;
		}
	}
}
