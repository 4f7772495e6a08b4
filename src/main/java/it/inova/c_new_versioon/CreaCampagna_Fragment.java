/*
 * Builds a targeted campaign from a header, a body text, an optional link and three audience
 * filters (age band, sex, region), then submits it to the web service. Each filter is picked in a
 * single-choice dialog whose chosen index is kept in a pos_* field; that field also preselects the
 * dialog the next time and later feeds the request. The region choices come from the local SQLite
 * table `regioni`, filtered by the country code stored in shared preferences. Pressing done
 * validates the form and runs an AsyncTask that calls payAndSendCampagna with the stored token. On
 * success the returned `url` is opened in a web view that replaces this fragment; on failure the
 * task is cancelled and onCancelled shows a toast chosen by error code.
 */
package it.inova.c_new_versioon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import it.obneno.mobile.database.DataBaseHelper;
import it.obneno.mobile.uifragment.WebViewEulaFragment;
import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.model.WatsonURL;
import it.melvalin.webservice.model.WatsyException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParserException;

public class CreaCampagna_Fragment extends Fragment{	
	
	EditText header;
	EditText testo;
	EditText link;
	
	TextView eta;
	TextView sesso;
	TextView regionetext;
	
	DataBaseHelper db;
	
	ImageView age;
	ImageView region;
	ImageView sex;
	
	/**
	 * Index 0 is always the "all" entry of its dialog. pos_age is sent to the service as the raw
	 * index, and pos_sex is mapped to "", "M" or "F".
	 */
	int  pos_age = 0;
	int  pos_sex = 0;
	int pos_region = 0;
	
	/**
	 * Holds the region label, not its index. It stays null until the region dialog is used. The
	 * background task overwrites the "all regions" label with "".
	 */
	String regione = null;
	
	/**
	 * Filled by doInBackground from the service reply. A non-null value is what makes
	 * onPostExecute open the web view.
	 */
	WatsonURL url = null;
	
	/**
	 * db is only assigned once the region dialog has been opened. Before that it is null, and the
	 * resulting exception is swallowed by the empty catch.
	 */
	@Override
	public void onDestroyView() {
	        super.onDestroyView(); 
	        try{
	             db.close();
	        }catch(Exception e){}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home/up item is consumed. Any other item returns false, so other handlers can
        // still process it.
        boolean success=false;
       
        if (item.getItemId() == android.R.id.home) {
            getFragmentManager().popBackStackImmediate();
            success=true;
        }
       
        return success;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View view = inflater.inflate(R.layout.crea_campagna_fragment, container, false);
		
		((ActionBarActivity) getActivity())
         .getSupportActionBar()
         .setDisplayHomeAsUpEnabled(true);
		((ActionBarActivity) getActivity())
        .getSupportActionBar()
        .setTitle(getString(R.string.create));
		// Without this the fragment would not receive the up-arrow press in onOptionsItemSelected.
		setHasOptionsMenu(true);
		
		header = (EditText) view.findViewById(R.id.editText1);
		link = (EditText) view.findViewById(R.id.editText2);
		testo = (EditText) view.findViewById(R.id.editText3);
		
		age = (ImageView) view.findViewById(R.id.imageView_age);
		region = (ImageView) view.findViewById(R.id.imageView_region);
		sex = (ImageView) view.findViewById(R.id.imageView_sex);
		
		
		eta = (TextView) view.findViewById(R.id.TextView_region);
		sesso = (TextView) view.findViewById(R.id.TextView01);
		regionetext= (TextView) view.findViewById(R.id.TextView02);
		
		final TextView testoCount = (TextView) view.findViewById(R.id.textView3);
		final TextView headerCount = (TextView) view.findViewById(R.id.textView5);
		
		TextWatcher testoWatcher = new TextWatcher() {
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }

		    public void onTextChanged(CharSequence s, int start, int before, int count) {

		        // Shows the current length against 180 on every change. For example, 42 characters
		        // displays "42/180".
		        testoCount.setText(String.valueOf(s.length())+"/180");
		    }

		    public void afterTextChanged(Editable arg0) {
		    }

		};
		testo.addTextChangedListener(testoWatcher);
		
		TextWatcher headerWatcher = new TextWatcher() {
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }

		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		        headerCount.setText(String.valueOf(s.length())+"/45");
		    }

		    public void afterTextChanged(Editable arg0) {
		    }

		};
		header.addTextChangedListener(headerWatcher);
		
		view.findViewById(R.id.rel_age).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Array positions line up with pos_age, so index 3 is "25-45". Only entry 0 is
				 // localized.
				 final String[] fasceEta = {
						getString(R.string.all_ages),">18","<25","25-45",">45"
					   };
				 
							ArrayAdapter<String> array =new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice,fasceEta);
							
					            AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
					            builder.setTitle(R.string.sel_age);
					            // pos_age preselects the previous choice. Picking an item stores
					            // its index, shows its label, reveals the icon and closes the
					            // dialog.
					            builder.setSingleChoiceItems(array, pos_age,
										new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int item) {
												pos_age = item;
												eta.setText(fasceEta[pos_age]);
												age.setVisibility(View.VISIBLE);
												dialog.dismiss();
												
											}
										});
					            builder.show();
					  
				  
				
				
			}
		}); 
		
view.findViewById(R.id.rel_sex).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
				  // Order 0 = all, 1 = M, 2 = F must match the mapping in doInBackground.
				  final String[] sessi = {
					getString(R.string.all_sexs),"M","F"
				   };
			        ArrayAdapter<String> array =new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice,sessi);
			        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
			        builder.setTitle(R.string.sel_sex);
			        builder.setSingleChoiceItems(array, pos_sex,new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int item) {
										pos_sex = item;
										sesso.setText(sessi[pos_sex]);
										sex.setVisibility(View.VISIBLE);
										dialog.dismiss();
										
									}
								});
					            builder.show();
				
			}
		}); 

view.findViewById(R.id.rel_region).setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(final View v) {
				// A new helper is created on every click and replaces db, which onDestroyView
				// closes. An IOException from createDataBase is only logged, and the query still
				// runs.
				db = new DataBaseHelper(getActivity());
				try {
					db.createDataBase();
				} catch (IOException e) {
					e.printStackTrace();
				}
				db.openDataBase();
				db.close();
				
				SQLiteDatabase mydb = db.getReadableDatabase();
				
				// When no country code is stored, String.valueOf turns null into the text "null",
				// and that text is used as the query argument.
				String country = getActivity().getSharedPreferences("Preferences",Context.MODE_PRIVATE).getString("countryCode", null);

				
				Cursor cur = mydb.rawQuery("SELECT * FROM regioni where col_1=?", new String[]{String.valueOf(country)});
				
				// Entry 0 is the "all regions" label, followed by col_3 of each matching row, so
				// dialog indices equal list indices for pos_region.
				final List<String> regioni =new ArrayList<String>();
				
				regioni.add(getString(R.string.all_regions));
				
				while (cur.moveToNext()) {

			       regioni.add(cur.getString(cur.getColumnIndex("col_3")));
				}
				
				final ArrayAdapter<String> array =new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice,regioni);
			    AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
			    builder.setTitle(R.string.sel_region);
			    builder.setSingleChoiceItems(array,pos_region,new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int item) {
										pos_region = item;
										regione = regioni.get(item);
										regionetext.setText(regione);
										region.setVisibility(View.VISIBLE);
										dialog.dismiss();
										
									}
								});
					            builder.show();
					            
				
			
				
				
			}
		}); 

view.findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
				// Checks run in a fixed order: link (only if non-empty), then header, then text.
				// Only the first failing field gets an error; for example, with both header and
				// text empty only the header is marked.
				if (!(Patterns.WEB_URL.matcher(link.getText().toString()).matches())&&(!TextUtils.isEmpty(link.getText().toString()))) {
					
					link.setError(getString(R.string.url_error));
				}else if(TextUtils.isEmpty(header.getText().toString())){
					
					header.setError(getString(R.string.alert_cf_error_campo_vuoto));
					
				}else if(TextUtils.isEmpty(testo.getText().toString())){
					
					testo.setError(getString(R.string.alert_cf_error_campo_vuoto));
					
				}else{
					
					header.setError(null);
					testo.setError(null);
				final ProgressDialog pd = new ProgressDialog(getActivity());
				
				// The Integer result carries an error code only on the IOException path; every
				// other path yields null.
				AsyncTask<Void, Void, Integer> task = new AsyncTask<Void,Void,Integer>() {
		            
		            @Override
		            protected void onCancelled(Integer result) {
		                super.onCancelled(result);
		                pd.dismiss();
		                // Once the user has left this screen there is no activity to show a toast on.
		                if(getActivity() == null){
		                	return;
		                }
		                try{
		                	if(result == 114){
		                		Toast.makeText(getActivity(), R.string.error_114, Toast.LENGTH_LONG).show();
		                	}else{
		                		Toast.makeText(getActivity(), R.string.wizard_failed, Toast.LENGTH_LONG).show();
		                	}	
		                }catch(Exception e){
		                	Toast.makeText(getActivity(), R.string.wizard_failed, Toast.LENGTH_LONG).show();	
		                }
		            }
		 
		            @Override
		            protected void onPostExecute(final Integer result) {
		                super.onPostExecute(result);
		                pd.dismiss();
		                
		                // Nothing to open once the user has left this screen.
		                if(url != null && getActivity() != null){
		                	
		                	Bundle bd = new Bundle();
		                	bd.putString("link", url.getProtocol()+"://"+url.getUrl()+"?" +url.getParameters());
		                	Fragment web = new WebViewEulaFragment();
		                	web.setArguments(bd);
		                	// Replacing the container with this fragment's id swaps the web view
		                	// in place. addToBackStack lets back return to the form.
		                	getFragmentManager().beginTransaction().replace(getId(), web).addToBackStack(null).commit();
		                   
		                }

		               }
		 
		            @Override
		            protected void onPreExecute() {
		                super.onPreExecute();
		 
		                pd.setMessage(getString(R.string.msg_wait));
		                pd.show();
		              }
		 
		            @Override
		            protected Integer doInBackground(final Void... params) {
		            	String sesso;
		            	
		                WatsyServicePortTypeProxy ws = new WatsyServicePortTypeProxy();
		                
		                // Converts the dialog index back to the code the service expects. Index 0
		                // ("all") becomes an empty string.
		                if(pos_sex == 0){
		                	sesso = "";
		                }else if(pos_sex == 1){
		                	sesso = "M";
		                }else{
		                	sesso = "F";
		                }
		                
		                // If no region was ever chosen, regione is still null here and is passed
		                // through unchanged.
		                if(getString(R.string.all_regions).equals(regione)){
		                	
		                	regione = "";
		                }
		                
		                String token = getActivity().getSharedPreferences("Preferences",Context.MODE_PRIVATE).getString("token", null);
		                
		                try {
		                	
		                	// The two empty strings and the constant 1 are fixed, and pos_age goes
		                	// as the dialog index (0 meaning all ages). The link may be empty.
		                	url  = ws.payAndSendCampagna(token, sesso, pos_age , "", "", 1, testo.getText().toString(), header.getText().toString(), link.getText().toString(),regione);
		                	
		                } catch (SocketTimeoutException e) {
							e.printStackTrace();
							// Every caught exception cancels the task, so onPostExecute never runs
							// and onCancelled shows a message. Only the IOException branch can
							// supply a numeric code.
							cancel(true);
						} catch (ConnectTimeoutException e) {
							e.printStackTrace();
							cancel(true);
						} catch (WatsyException e) {
							e.printStackTrace();
							cancel(true);
						}catch (IOException e) {
							e.printStackTrace();
							cancel(true);
							// The message is read as a numeric code such as "114". Because cancel
							// already ran, this value reaches onCancelled(result). Any other message
							// gives null, and with it the generic message.
							try{
								return Integer.parseInt(e.getMessage());
							}catch(NumberFormatException n){
								return null;
							}
						}catch (XmlPullParserException e) {
							e.printStackTrace();
							cancel(true);
							
						}
		               return null;
		              }
		        };
		        
		        // Each successful validation starts a new task, and the progress dialog is shown
		        // from onPreExecute.
		        task.execute();
				
				}
			
	       }
         }); 		
		return view;
		
	}

}
