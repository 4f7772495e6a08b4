/*
 * Lets the user invite someone by typing either an email address or a phone number. The input is
 * validated first, then handed to a background task that calls the Watsy web service as an email
 * invite or an SMS invite, and a dialog reports the outcome. Two other buttons replace this
 * fragment in the contenitore container with other invite screens, keeping it on the back stack.
 * Both tasks read the session token from the "Preferences" shared preferences and only call the
 * service while the device reports a connection.
 */
package it.inova.c_new_versioon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortType;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.WebService;
import it.melvalin.webservice.model.VectorString;
import it.melvalin.webservice.model.WatsyException;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.ksoap2.SoapFault;
import org.linphone.LinphoneActivity;
import org.xmlpull.v1.XmlPullParserException;

public class PreInviteFragmentG21 extends Fragment {

	private TextView textinvitemultifriends;
	private TextView edt;
	private Button invitadarub;
	private Button inviainvito;
	private static ArrayList<String> emails;
	private static LinphoneActivity instance;
	private String[] email;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pre_invite_g21, container, false);

		textinvitemultifriends = (TextView)view.findViewById(R.id.textinvitemultifriends);
		invitadarub = (Button)view.findViewById(R.id.buttoninvitadarub);
		inviainvito = (Button)view.findViewById(R.id.buttoninviafriends);
		edt = (TextView)view.findViewById(R.id.invite);
		instance = LinphoneActivity.instance();

		inviainvito.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick (View v)
			{
				if(edt.getText().equals("") || !( (edt.getText().toString().matches("^([a-zA-Z0-9_+\\.-]+)@([a-zA-Z0-9][a-zA-Z0-9_\\.-]+)\\.([a-zA-Z]+)$")) || (edt.getText().toString().matches("[0-9]+") && edt.getText().toString().length()>2)))
				{
					AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(getActivity());
					buildErrorDialog.setTitle( getActivity().getResources().getString(R.string.attenzione));
					buildErrorDialog.setMessage( getActivity().getResources().getString(R.string.email_not_valid_or_emptyandnumber));
					buildErrorDialog.setNegativeButton(getActivity().getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					buildErrorDialog.show();
					return;
				}
				else
				{
					// The connection is checked here and again inside each task's doInBackground,
					// since the device can go offline in between.
					if(WebService.checkDeviceConnection(getActivity()))
					{
						// Android's EMAIL_ADDRESS pattern decides the email branch; digits-only
						// input goes to the phone branch below.
						if (android.util.Patterns.EMAIL_ADDRESS.matcher(edt.getText().toString()).matches())
						{
							SharedPreferences pref = getActivity().getSharedPreferences("Preferences",Activity.MODE_PRIVATE);
							String token = pref.getString("token", null);						
							// The task takes an array, so the single address is wrapped in a
							// one-element array.
							String[] ml = new String[1]; ml[0]=edt.getText().toString();
							new InviteMailG21(ml).execute();
						}
						//allora l'utente ha scritto un numero di telefono
						else if (edt.getText().toString().matches("[0-9]+") && edt.getText().toString().length() >2)
						{
							String numberStr = edt.getText().toString(); 
							// countryCode is the region libphonenumber uses to read a number typed
							// without a leading +. When it was never saved it is null, parse then
							// throws NumberParseException for a national number, and the catch
							// only logs it.
							String countryCode = getActivity().getSharedPreferences("Preferences",Activity.MODE_PRIVATE).getString("countryCode", null);
							PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();							
							try {
								Phonenumber.PhoneNumber numberProto = phoneUtil.parse(numberStr, countryCode);
								String internationalPhoneNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
								Phonenumber.PhoneNumber pNumber = phoneUtil.parse(numberStr, countryCode);
								String[] number = new String[1];
								// The number sent is the country calling code, a space, then the
								// national number; "3331234567" with region IT gives "39
								// 3331234567".
								number[0] = pNumber.getCountryCode()+ " " + pNumber.getNationalNumber();  
								new InviaSMS(number).execute();
								// The field is cleared as soon as the SMS task starts, whereas the
								// email branch clears it only in onPostExecute.
								edt.setText("");
							} catch (NumberParseException e) {
								e.printStackTrace();
							}

						}
					}
					else
					{
						AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(getActivity());
						buildErrorDialog.setTitle( getActivity().getResources().getString(R.string.attenzione));
						buildErrorDialog.setMessage( getActivity().getResources().getString(R.string.no_connection));
						buildErrorDialog.setNegativeButton(getActivity().getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();							 
							}
						});

						buildErrorDialog.show();
					}								
				}

			}


		});

		invitadarub.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Because of addToBackStack, Back returns from InviteFriendsFragment to this
				// screen.
				getFragmentManager().beginTransaction().replace(R.id.contenitore, new InviteFriendsFragment()).addToBackStack(null).commit();
			}
		});

		textinvitemultifriends.setText(R.string.msgpreinvitegs21);

		Button invite = (Button) view.findViewById(R.id.button_invite);
		invite.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Invite_from_Nmbers_Fragment frag=new Invite_from_Nmbers_Fragment();
				// Same replace-and-back-stack pattern as the address book button, with a tag on
				// the new fragment.
				ft.replace(R.id.contenitore, frag, "NewFragmentTag");
				ft.addToBackStack(null);
				ft.commit();
			}
		});

		return view;

	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sends the given addresses as G21 email invites with the saved token, showing an error dialog
	 * on cancellation and a success dialog otherwise.
	 */
	private class InviteMailG21 extends AsyncTask<Void, Integer, Void> {
		String[] emails;

		public InviteMailG21(String[] emails) {
			super();
			this.emails = emails;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (WebService.checkDeviceConnection(getActivity())) {
				WatsyServicePortType webservice = new WatsyServicePortTypeProxy();
				SharedPreferences pref = getActivity()
						.getSharedPreferences("Preferences",
								Activity.MODE_PRIVATE);
				String token = pref.getString("token", null);
				VectorString vec = new VectorString();
				// Copies the addresses into the VectorString type that inviteG21Email expects,
				// keeping their order.
				for (int i = 0; i < emails.length; i++)
					vec.add(emails[i]);
				try {
					webservice.inviteG21Email(token, vec);

				} catch (SocketTimeoutException e) {
					// Cancelling makes AsyncTask call onCancelled instead of onPostExecute. Each
					// caught timeout or EOF therefore ends in the error dialog.
					this.cancel(true);
					e.printStackTrace();
				} catch (ConnectTimeoutException e) {
					this.cancel(true);
					e.printStackTrace();
				} catch (TimeoutException e) {
					this.cancel(true);
					e.printStackTrace();
				} catch (EOFException e) {
					this.cancel(true);
					e.printStackTrace();
				}
			} else
				this.cancel(true);
			return null;
		}

		@Override
		protected void onCancelled() {

			// Shown for a missing connection or a caught send failure.
			AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(
					getActivity());
			buildErrorDialog.setTitle(getActivity().getResources().getString(
					R.string.attenzione));
			buildErrorDialog.setMessage(getActivity().getResources().getString(
					R.string.senderror));
			buildErrorDialog.setNegativeButton(getActivity().getResources()
					.getString(R.string.conferma),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							// The confirm button retries with whatever text the field holds now,
							// not with the addresses this task was given.
							String[] ml = new String[1];
							ml[0] = edt.getText().toString();
							new InviteMailG21(ml).execute();

						}
					});

			buildErrorDialog.show();
		}
		@Override
		protected void onPostExecute(Void result) {
			// Runs only when the task was not cancelled; it clears the input and shows the
			// invitaok title with a close button.
			edt.setText("");
			AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(getActivity());
			buildErrorDialog.setTitle(getActivity().getResources().getString(R.string.invitaok));
			buildErrorDialog.setNeutralButton(getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1) 
				{
					arg0.dismiss();
				}
			});
			buildErrorDialog.show();
		};
	}

	/**
	 * Sends the numbers as SMS invites with the saved token and stores the server's int reply in
	 * invitiRimasti.
	 */
	private class InviaSMS extends AsyncTask<String, String, String>
	{
		String[] numbers;
		/**
		 * Set from the value inviteG21Sms returns; stays 0 when the call throws.
		 */
		int invitiRimasti;
		public InviaSMS(String[] numbers) {
			super();
			this.numbers = numbers;			
		}

		@Override
		protected String doInBackground(String... params) {
			if(WebService.checkDeviceConnection(getActivity())){
				WatsyServicePortType webservice = new WatsyServicePortTypeProxy();			
				// The SoapFault catch must stay before the IOException one, since SoapFault
				// extends IOException. It cancels the task too, so a fault ends in the error dialog.
				try {
					SharedPreferences pref = getActivity().getSharedPreferences("Preferences", Activity.MODE_PRIVATE);
					String token = pref.getString("token", null); 
					// The token is null when none was saved; it is passed to the service as it is.
					invitiRimasti = webservice.inviteG21Sms(token,numbers);


				} catch (SoapFault e) {
					this.cancel(true);
					e.printStackTrace();
				}
				catch (WatsyException e) {
					this.cancel(true);
					e.printStackTrace();
				} catch (IOException e) {
					this.cancel(true);
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					this.cancel(true);
					e.printStackTrace();
				}

			}
			else{
				//no connection
				this.cancel(true);
			}

			// The result is always null; the outcome is signalled only by whether the task was
			// cancelled.
			return null;
		}

		@Override
		protected void onCancelled() {
			// Every cancellation shows the no_connection message, including those caused by a
			// service error rather than a missing connection.
			AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(getActivity());
			buildErrorDialog.setTitle(getActivity().getResources().getString(R.string.attenzione));
			buildErrorDialog.setMessage(getActivity().getResources().getString(R.string.no_connection));
			buildErrorDialog.setNegativeButton(getActivity().getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();							 
				}
			});

			buildErrorDialog.show();
		}

		@Override
		protected void onPostExecute(String result)
		{				
			// Unlike the email task, this success dialog does not clear the field, since the click
			// handler already did.
			AlertDialog.Builder buildErrorDialog = new AlertDialog.Builder(getActivity());
			buildErrorDialog.setTitle(getActivity().getResources().getString(R.string.invitaok));
			buildErrorDialog.setNeutralButton(getResources().getString(R.string.close_button_text), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1) 
				{
					arg0.dismiss();
				}
			});
			buildErrorDialog.show();
		}
	}


}
