/*
 * A second invite screen using a different layout. It has the same single e-mail invite, with an
 * extra Patterns.EMAIL_ADDRESS check, and a link to InviteFriendsFragment. A hidden button opens
 * Invite_from_Nmbers_Fragment and pushes "INVITEBYSMS" onto LinphoneActivity.stack. It also
 * declares InviaSMS, which sends phone numbers to the web service's inviteG21Sms and reports the
 * outcome with a toast or an error dialog. It also declares ShowDialogAsyncTask, which scans
 * contact e-mails and confirms a bulk invite in a custom-layout dialog.
 */
package it.inova.c_new_versioon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.obneno.mobile.asynctask.InvitAmicoMultiploAsyncTask;
import it.obneno.mobile.asynctask.InvitaAmicoAsyncTask;
import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortType;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.WebService;
import it.melvalin.webservice.model.WatsyException;

import java.io.IOException;
import java.util.ArrayList;

import org.ksoap2.SoapFault;
import org.linphone.LinphoneActivity;
import org.xmlpull.v1.XmlPullParserException;

public class PreInviteTempfragment extends Fragment{

	private TextView edt;
	/**
	 * Static, reassigned from LinphoneActivity.instance() on every onCreateView.
	 */
	private static LinphoneActivity instance;	
	private Button invitadarub;
	private Button inviainvito;
	private TextView textinvitemultifriends;
	private String[] email;
	private static java.util.ArrayList<String> emails;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.pre_invite_g21, container, false);

		textinvitemultifriends = (TextView)view.findViewById(R.id.textinvitemultifriends);
		invitadarub = (Button)view.findViewById(R.id.buttoninvitadarub);
		inviainvito = (Button)view.findViewById(R.id.buttoninviafriends);
		edt = (TextView)view.findViewById(R.id.invite);
		TextView t1 = (TextView) view.findViewById(R.id.textView_invitomanuale);
		t1.setText(R.string.inviomanuale_temp);

		instance = LinphoneActivity.instance();

		// A hint set in code overrides any hint from the layout.
		edt.setHint("E-mail");

		inviainvito.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!edt.getText().equals("")&& edt.getText().toString().matches("^([a-zA-Z0-9_+\\.-]+)@([a-zA-Z0-9][a-zA-Z0-9_\\.-]+)\\.([a-zA-Z]+)$")) {

					if(WebService.checkDeviceConnection(getActivity()))
					{
						// If the address passes the regex but fails Patterns.EMAIL_ADDRESS,
						// nothing happens: no dialog is shown and the field keeps its text.
						if (Patterns.EMAIL_ADDRESS.matcher(edt.getText().toString()).matches()) 
						{
							SharedPreferences prefs  = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
							String token  = prefs.getString("token", null);				
							InvitaAmicoAsyncTask tk = new InvitaAmicoAsyncTask(getActivity(), edt.getText().toString(), token);
							tk.execute("");					 
							edt.setText("");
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
			public void onClick(View v) 
			{
				// Back stack entry lets Back return here from the container contenitore.
				getFragmentManager().beginTransaction().replace(R.id.contenitore, new InviteFriendsFragment()).addToBackStack(null).commit();
			}
		});

		textinvitemultifriends.setText(R.string.msgpreinvitegs21);

		final Button invite = (Button) view.findViewById(R.id.button_invite);
		// GONE hides the button and frees its layout space; the listener below still applies if it
		// becomes visible.
		invite.setVisibility(View.GONE);
		invite.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment frag = new Invite_from_Nmbers_Fragment();
				// The tag "NewFragmentTag" lets the fragment be found later with
				// findFragmentByTag.
				ft.replace(R.id.fragmentContainer, frag, "NewFragmentTag");
				ft.addToBackStack(null);
				ft.commit();
				// commit is asynchronous, so the marker is pushed before the transaction actually
				// runs.
				LinphoneActivity.stack.add("INVITEBYSMS");

			}
		});


		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	/**
	 * Sends the given numbers through inviteG21Sms and keeps the returned count in invitiRimasti.
	 */
	private class InviaSMS extends AsyncTask<String, String, String>{

		/**
		 * Stays 0 unless inviteG21Sms returns normally.
		 */
		int invitiRimasti;
		String[] numbers;

		public InviaSMS(String[] numbers) {
			this.numbers= numbers;
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on the background thread; with no connection the task is cancelled and
			// onCancelled shows the no_connection dialog.
			if(WebService.checkDeviceConnection(getActivity()))
			{
				WatsyServicePortType webservice = new WatsyServicePortTypeProxy ();
				try {
					String token  = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getString("token", null);
					// Token may be null if none was stored.
					invitiRimasti =webservice.inviteG21Sms(token,numbers);

				} catch (SoapFault e1) {
					// SOAP faults are ignored
				} catch (WatsyException e) {
					// cancel(true) makes onCancelled run on the main thread instead of
					// onPostExecute, so every caught failure here shows the no_connection message.
					cancel(true);
					e.printStackTrace();
				} catch (IOException e) {
					cancel(true);
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					cancel(true);
					e.printStackTrace();
				}
			}
			else
			{
				cancel(true);
			}
			// The result is always null and onPostExecute ignores it; a SoapFault leaves the task
			// uncancelled, so the formsent toast still appears.
			return null;
		}

		@Override
		protected void onCancelled() {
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

		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(getActivity(), getResources().getString(R.string.formsent), Toast.LENGTH_LONG).show();

		}


	}
	private class ShowDialogAsyncTask extends AsyncTask<Void, Integer, Void>
	{
		private ProgressDialog progress;
		
		@Override
		protected void onPreExecute() 
		{		
			super.onPreExecute();
			// Indeterminate, not cancelable progress dialog that stays until onPostExecute.
			progress = ProgressDialog.show(getActivity(), null, getActivity().getResources().getString(R.string.caricamento), true, false);
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			// A fresh list replaces the static one on every run.
			emails = new ArrayList<String>();

			// Only visible-group rows, sorted by display name; only DATA is read.
			Cursor cursorEmail = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DATA}, 
					ContactsContract.CommonDataKinds.Email.IN_VISIBLE_GROUP + "='1'", null, 
					ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

			if(cursorEmail.getCount() > 0)
			{
				while(cursorEmail.moveToNext())
				{
					String mailcont=cursorEmail.getString(cursorEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					// Null and empty addresses are skipped; duplicates are kept and counted.
					if(mailcont != null && !mailcont.equals(""))
					{
						emails.add(mailcont);
					}
				}		
			}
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
			progress.dismiss();

			// requestWindowFeature must come before setContentView, or the platform throws when
			// removing the title.
			final Dialog dialogInvitoMultiplo = new Dialog(getActivity());
			dialogInvitoMultiplo.setCancelable(false);
			dialogInvitoMultiplo.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogInvitoMultiplo.setContentView(R.layout.alert_invita_amico);
			// Views are looked up after show; findViewById works once setContentView has run.
			dialogInvitoMultiplo.show();

			LinearLayout altezzaDialog = (LinearLayout) dialogInvitoMultiplo.findViewById(R.id.linearLayoutAltezzaDialogRecupero);
			// The height is a quarter of the display height, e.g. 1920 px gives 480 px; the width
			// matches the parent.
			altezzaDialog.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getActivity().getWindowManager().getDefaultDisplay().getHeight()/4 ));

			TextView titolo = (TextView) dialogInvitoMultiplo.findViewById(R.id.TitleViewMEssaggioRecuperoPassword);
			TextView msg = (TextView) dialogInvitoMultiplo.findViewById(R.id.textViewMEssaggioRecuperoPassword);
			int number;
			if(emails.equals(null))
				number=0;
			else
			{
				// For example, 5 addresses give a 5-element email array, and the message is
				// formatted with 5 twice.
				number = emails.size();
				email = new String[number];
				for(int ind =0;ind<emails.size();ind++)
				{
					email[ind] = emails.get(ind);
				}
			}

			titolo.setText(getResources().getString(R.string.titledialoginvitemassiv));
			String mytext = String.format(getResources().getString(R.string.textdialoginvitemassiv), number, number);
			msg.setText(mytext);
			Button annulla = (Button) dialogInvitoMultiplo.findViewById(R.id.buttonRecuperoPwdAnnulla);
			annulla.setText(R.string.annulla);
			Button inviaMail = (Button) dialogInvitoMultiplo.findViewById(R.id.buttonRecuperoPwdOk);
			inviaMail.setText(R.string.invia);

			annulla.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Cancel only closes the dialog; setCancelable(false) means Back cannot close
					// it.
					dialogInvitoMultiplo.dismiss();
				}
			});
			inviaMail.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if(WebService.checkDeviceConnection(getActivity()))
					{
						// The dialog is dismissed before the bulk task starts, and also in the
						// offline branch before the error dialog.
						dialogInvitoMultiplo.dismiss();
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
						dialogInvitoMultiplo.dismiss();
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
		}
	}
}
