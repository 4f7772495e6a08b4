/*
 * Offers three ways to invite people: one typed e-mail address, a jump to InviteFriendsFragment,
 * or a bulk invite to contact e-mails. The single invite checks the text with a regex and then
 * connectivity, reads the "token" from the "Preferences" shared preferences, and passes both to
 * InvitaAmicoAsyncTask. The bulk path runs ShowDialogAsyncTask. It shows a progress dialog, reads
 * contact e-mails on a background thread into the static list, then on the main thread copies them
 * into the email array. It then asks for confirmation, and the send button hands the array and
 * token to InvitAmicoMultiploAsyncTask.
 */
package it.inova.c_new_versioon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.obneno.mobile.asynctask.InvitAmicoMultiploAsyncTask;
import it.obneno.mobile.asynctask.InvitaAmicoAsyncTask;
import it.melvalin.watsy.R;
import it.melvalin.webservice.WebService;

import java.util.ArrayList;

public class PreInviteFriendsFragment extends Fragment
{
	private TextView edt;
	
	private Button invitadarub, invitomultiplo;
	private Button inviainvito;
	private TextView textinvitemultifriends;
	/**
	 * Array copy of emails, filled in onPostExecute and handed to the bulk task; it stays null
	 * until a scan has finished.
	 */
	private String[] email;
	/**
	 * Static, so it is one list shared by every instance of this class; it is rebuilt on the
	 * background thread and read afterwards on the main thread.
	 */
	private static java.util.ArrayList<String> emails;

	/**
	 * Returns false for the home item after popping the back stack, and true for any other item
	 * because value starts as true.
	 */
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean value = true;

		switch (item.getItemId()) 
		{
			case android.R.id.home:
			getFragmentManager().popBackStackImmediate();
			value = false;
			break;
		}

		return value;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.pre_invite_friends, container, false);

		((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setHasOptionsMenu(true);

		textinvitemultifriends = (TextView)view.findViewById(R.id.textinvitemultifriends);
		invitadarub = (Button)view.findViewById(R.id.buttoninvitadarub);
		inviainvito = (Button)view.findViewById(R.id.buttoninviafriends);
		invitomultiplo = (Button)view.findViewById(R.id.invitomultip);
		edt = (TextView)view.findViewById(R.id.invite);

		inviainvito.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (!edt.getText().equals("") && edt.getText().toString().matches("^([a-zA-Z0-9_+\\.-]+)@([a-zA-Z0-9][a-zA-Z0-9_\\.-]+)\\.([a-zA-Z]+)$")) 
				{
					if(WebService.checkDeviceConnection(getActivity()))
					{
						SharedPreferences prefs = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
						// Token is null when none was ever stored, and is passed on as it is.
						String token = prefs.getString("token", null);				
						InvitaAmicoAsyncTask tk = new InvitaAmicoAsyncTask(getActivity(), edt.getText().toString(), token);
						tk.execute("");
						// The field is cleared as soon as the task starts, without waiting for its
						// result.
						edt.setText("");
					}
					else
					{
						//dialogo di errore
						AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(getActivity());
				    	buildErrorDialog.setTitle(getActivity().getResources().getString(R.string.attenzione));
				    	buildErrorDialog.setMessage(getActivity().getResources().getString(R.string.no_connection));
				    	buildErrorDialog.setNegativeButton(getActivity().getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() 
				    	{
				    		public void onClick(DialogInterface dialog, int arg1) 
					    	{	    		
					    		dialog.dismiss();
					    	}
						});
				    	buildErrorDialog.show();
					}
				}
				else
				{
					AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(getActivity());
			    	buildErrorDialog.setTitle(getActivity().getResources().getString(R.string.attenzione));
			    	buildErrorDialog.setMessage(getActivity().getResources().getString(R.string.email_not_valid_or_empty));
			    	buildErrorDialog.setNegativeButton(getActivity().getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() 
			    	{
			    		public void onClick(DialogInterface dialog, int arg1) 
				    	{	    		
				    		dialog.dismiss();
				    	}
					});
			    	buildErrorDialog.show();
				}
			}
		});

		invitadarub.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// Adding to the back stack lets Back return to this screen from the container
				// contenitore.
				getFragmentManager().beginTransaction().replace(R.id.contenitore, new  InviteFriendsFragment()).addToBackStack(null).commit();
			}
		});

		invitomultiplo.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {

				// Dialog per invito multiplo
				ShowDialogAsyncTask tk = new ShowDialogAsyncTask();
				tk.execute();
				
			}
		});

		textinvitemultifriends.setText(R.string.textininvitecontacts);

		return view;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	private class ShowDialogAsyncTask extends AsyncTask<Void, Integer, Void>
	{
		private ProgressDialog progress;
		
		@Override
		protected void onPreExecute() 
		{		
			super.onPreExecute();
			// Arguments true, false make the progress dialog indeterminate and not cancelable, so
			// only onPostExecute closes it.
			progress = ProgressDialog.show(getActivity(), null, getActivity().getResources().getString(R.string.caricamento), true, false);
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			// A new list on every run replaces the static one, so earlier results are dropped.
			emails = new ArrayList<String>();

			// Only rows in visible groups are returned, sorted by display name with localized
			// collation; only the DATA column is read below.
			Cursor cursorEmail = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DATA}, 
					ContactsContract.CommonDataKinds.Email.IN_VISIBLE_GROUP + "='1'", null, 
					ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

			if(cursorEmail.getCount() > 0)
			{
				while(cursorEmail.moveToNext())
				{
					String mailcont=cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					// Null and empty addresses are skipped but duplicates are kept, so an address
					// stored twice counts twice.
					if(mailcont != null && !mailcont.equals(""))
					{
						emails.add(mailcont);
					}
				}		
			}
			cursorEmail.close();
			// Triggers onProgressUpdate, which only calls its superclass.
			publishProgress(0);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) 
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) 
		{
		
			super.onPostExecute(result);	
			// A screen recreated during the scan (e.g. rotated) took this fragment and its dialog away.
			if (!isAdded())
				return;
			progress.dismiss();
			AlertDialog.Builder dialogInvitoMultiplo = new AlertDialog.Builder(getActivity()) ;
			// Not cancelable, so only the two buttons close the dialog.
			dialogInvitoMultiplo.setCancelable(false);
			int number;
			if(emails.equals(null))
				number=0;
			else
			{
				// For example, 3 addresses give an email array of length 3 and a message formatted
				// with 3.
				number = emails.size();
				email = new String[number];
				for(int ind =0;ind<emails.size();ind++)
				{
					email[ind] = emails.get(ind);
				}
			}

			dialogInvitoMultiplo.setTitle(getResources().getString(R.string.titledialoginvitemassiv));
			// number fills both placeholders of the format string.
			String mytext = String.format(getResources().getString(R.string.textdialoginvitemassiv), number, number);
			dialogInvitoMultiplo.setMessage(mytext);
			dialogInvitoMultiplo.setPositiveButton(R.string.invia, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{  
					// Connectivity is checked again at click time, since it may have changed since
					// the scan.
					if(WebService.checkDeviceConnection(getActivity()))
					{
						SharedPreferences prefs = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
						String token = prefs.getString("token", null);
						if(!emails.equals(null))
						{
							InvitAmicoMultiploAsyncTask tk1 = new InvitAmicoMultiploAsyncTask(getActivity(), email, token );
							tk1.execute("");
						}
				    }
				    else
				    {
				    	//dialogo di errore
				    	AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(getActivity());
				    	buildErrorDialog.setTitle(getActivity().getResources().getString(R.string.attenzione));
				    	buildErrorDialog.setMessage(getActivity().getResources().getString(R.string.no_connection));
				    	buildErrorDialog.setNegativeButton(getActivity().getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() 
				    	{
				    		public void onClick(DialogInterface dialog, int arg1) 
					    	{	    		
					    		dialog.dismiss();
					    	}
						});
				    	buildErrorDialog.show();
				    }
				}
			});


			dialogInvitoMultiplo.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
				// Cancel adds nothing; the AlertDialog button closes the dialog on its own.
				public void onClick(DialogInterface dialog, int which) {  }  });       		
			dialogInvitoMultiplo.create().show();
			
		}
	}
	
}
