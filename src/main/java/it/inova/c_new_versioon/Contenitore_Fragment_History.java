/*
 * Shows the call history in two swipeable tabs, all calls and missed calls, after first merging
 * missed calls fetched from a web service into the local CHIAMATE table. On create, on each new
 * intent and on each "calls" broadcast while the receiver is registered, a LostCalls task fetches
 * missed calls in the background using the token saved in shared preferences. Back on the main
 * thread it inserts them with a resolved display name and rebuilds the pager. The pager's adapter
 * creates a Tutti fragment for all rows and a Persi fragment for rows with status 0. Each fragment
 * reads CHIAMATE itself, groups rows under day headers, and lets the user delete a row or open its
 * detail screen. A delete rebuilds the list and starts another LostCalls run, which rebuilds the
 * pager again.
 */
package it.inova.c_new_versioon;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import it.obneno.mobile.database.DataBase_Chiamate;
import it.obneno.mobile.database.Database;
import it.melvalin.watsy.R;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.model.WatsyException;
import it.melvalin.webservice.model.WatsyLost;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCallLog;
import org.xmlpull.v1.XmlPullParserException;

public class Contenitore_Fragment_History extends ActionBarActivity {
	
	private final static String tag = "HistorySimpleFragment";
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	
	
	private LayoutInflater mInflater;
	private List<LinphoneCallLog> mLogs;
	private boolean isEditMode;
	private boolean onlyDisplayMissedCalls;
	
	
  /**
   * The superclass call finishes this screen; if the static LinphoneActivity.active flag is false,
   * that activity is started and shown in place of this one.
   */
  @Override
  public void onBackPressed() {
	  super.onBackPressed();
	  if (!LinphoneActivity.active) {
			startActivity(new Intent(this, LinphoneActivity.class));
			finish();
		}
	  
  }
  /**
   * Only the up (home) button is handled: it finishes this screen, first starting LinphoneActivity
   * when its active flag is false, and returns false. Every other item returns true without any
   * action.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
	  boolean ret= true;
		if (item.getItemId() == android.R.id.home) {
			Log.d("LinphoneActivity.active", ""+LinphoneActivity.active);
			if (!LinphoneActivity.active) {

				startActivity(new Intent(this, LinphoneActivity.class));
				finish();
			} else {

				finish();

			}
			ret = false;
		}
		return ret;
	  }
  //controlla se un servizio è attivo o meno
  private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    // getRunningServices with Integer.MAX_VALUE asks for every running service; a match is
	    // decided by comparing fully qualified class names.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

	 	
	@Override
	public void onResume() {
		
		super.onResume();
	}
	
	/**
	 * An AsyncTask instance can be executed only once, so each new intent builds a fresh LostCalls
	 * to fetch missed calls again; any failure to start it is ignored.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("contenitore", "intent");
		try{
			calls= new LostCalls();
			calls.execute();
		}catch(Exception e){}
		
	
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		try{
		super.onCreate(savedInstanceState);
		}catch(Exception e ){}
		// The service is started only if no running service has its class name.
		if(!isMyServiceRunning(LinphoneService.class)){
			startService(new Intent(this, LinphoneService.class));
		}
		calls= new LostCalls();
		setContentView(R.layout.history_simple);
		try{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.abc_ic_clear_mtrl_alpha));
			getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.abc_ic_clear_mtrl_alpha));
		}catch(Exception e){}
		try{
		// Opening the history clears the missed-call counter kept by the Linphone core; any
		// exception here is swallowed.
		LinphoneManager.getLc().resetMissedCallsCount();
		}catch(Exception e){}
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#d25695")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		try{
		// The first fetch runs here; the tabs and pager stay unset until this task, or a retry
		// started from onCancelled, reaches onPostExecute.
		calls.execute();
		}catch(Exception e){}

		// Upd is registered for the "calls" action, so each such broadcast triggers another fetch;
		// it is unregistered in onStop.
		upd=new Upd();
		IntentFilter filt= new IntentFilter("calls");
    	registerReceiver(upd, filt);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
		unregisterReceiver(upd);
		}catch(Exception e){}
		finish();
	}
	/**
	 * Leaving the foreground unregisters the receiver and finishes the activity, so the history is
	 * rebuilt from scratch the next time it is opened. onDestroy repeats the unregister, and the
	 * exception from that second attempt is caught.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try{
		unregisterReceiver(upd);
		}catch(Exception e){}
		finish();
	}

	/**
	 * Holds the first fetch task; later fetches use new instances because one AsyncTask can run
	 * only once.
	 */
	private LostCalls calls;
	/**
	 * Helper for the local call table, recreated on every onPostExecute.
	 */
	DataBase_Chiamate db;
	private Boolean[] hasName;
	Upd upd;
	
	
	
	

	// correggi la data
	public String convertData(String data) {
		// Turns a service date in the yyyy-MM-dd'T'HH:mm:ss form into yyyy-MM-dd HH:mm:ss, the
		// form stored in the time column; for example, a value ending in T14:05:09 comes out with
		// a space before 14:05:09. Times in that form sort as text in chronological order, which
		// the ORDER BY time DESC queries rely on.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date datepars = null;
		try {
			datepars = formatter.parse(data);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// If parsing failed, datepars is null, the format call throws and is caught, and the empty
		// string is returned.
		String dataok = "";
		try {
			Log.d("data", dateFormat.format(datepars));
			dataok = dateFormat.format(datepars);
		} catch (Exception e) {

		}
		return dataok;
	}
	
	
	/**
	 * Turns a stored time into a display form with day, short month name, year and HH:mm, so
	 * 14:05:09 becomes 14:05 after the date part. It returns null when the input does not parse.
	 * The output pattern has no explicit locale, so the month name follows the device default.
	 */
	private String getTime( String time){
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String newDateString=null;
		try {
			Date date = dateFormat.parse(time);
			newDateString= new SimpleDateFormat("d MMM yyyy HH:mm").format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return newDateString;
	}

	/**
	 * Uses the same parsing as getTime but keeps only the day, month and year; the result is the
	 * header text for days older than yesterday.
	 */
	private String getTimeDivider( String time){
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String newDateString=null;
		try {
			Date date = dateFormat.parse(time);
			 newDateString= new SimpleDateFormat("d MMM yyyy").format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return newDateString;
	}
 
	/**
	 * Asks the contacts provider's phone lookup for the number and returns the display name of the
	 * first matching contact. It returns null when there is no match or the query gives no cursor.
	 */
	public static String getContactName(Context context, String phoneproperty) {
		String contactName=null;
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneproperty));
		Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
		if (cursor == null) {
		return null;
		} else {
			if ( cursor.moveToFirst() ) {
		       contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		       }
		if ( cursor != null && !cursor.isClosed() ) 
		    cursor.close();
		}
		return contactName;
		}

	/**
	 * Fetches missed calls from the web service off the main thread, then on the main thread
	 * stores them in CHIAMATE and rebuilds the tabs and pager.
	 */
	class LostCalls extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Result of the fetch, written in doInBackground and read in onPostExecute; it stays null
		 * if the fetch failed before assigning it.
		 */
		WatsyLost[] lost;

		//onPostExecute() contiene il codice da eseguire nel thread principale
		@Override
		protected  synchronized void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Two databases are used: the call table is written, and the verified-numbers table
			// RubricaNumeriVerificati is only read to resolve names and photo codes.
			db = new DataBase_Chiamate(Contenitore_Fragment_History.this);
			SQLiteDatabase wchiamate = db.getWritableDatabase();
			SQLiteDatabase rwatsy = new Database(Contenitore_Fragment_History.this).getReadableDatabase();
						
			if (lost!=null){
			// Each fetched call is inserted as a new CHIAMATE row with a zero duration and status
			// 0, the value the missed tab filters on. The name is looked up first in the
			// verified-numbers table, which also supplies the photo code, and then in the device
			// contacts. The caller name sent by the service is used when those lookups leave it
			// null.
			for ( WatsyLost lostCall : lost) {
				Cursor cur1 = rwatsy.rawQuery("Select * from RubricaNumeriVerificati where  privateNumber=?",
						new String[] { lostCall.caller });
				cur1.moveToFirst();
				// Any failure for one call, such as an insert error, is swallowed so the remaining
				// calls are still processed.
				try {
				String nome =null;
				
					
					// A verified number stores its photo code in the image column; the other
					// inserts store the literal text 'null' there.
					if (cur1.getCount() != 0) {
						
						nome = cur1.getString(cur1
								.getColumnIndex("nome"));

						wchiamate
								.execSQL(
										"insert into CHIAMATE (name,sipaddres,image,timer,time,status) values(?,?,?, '00:00:00' , ?,0)",
										new String[] {
												nome,
												lostCall.caller,
												cur1.getString(cur1
														.getColumnIndex("codicephoto")),
												convertData(lostCall.date) });
					} else {

						nome =getContactName(Contenitore_Fragment_History.this,
								lostCall.caller);
						if (nome != null) {

							wchiamate
									.execSQL(
											"insert into CHIAMATE (name,sipaddres,image,timer,time,status) values(?,?,'null', '00:00:00' , ?,0)",
											new String[] {
													nome,
													lostCall.caller,
													convertData(lostCall.date) });
						}
					}
					
					if (nome==null ){
						nome=lostCall.callername;
						wchiamate
						.execSQL(
								"insert into CHIAMATE (name,sipaddres,image,timer,time,status) values(?,?,'null', '00:00:00' , ?,0)",
								new String[] {
										nome,
										lostCall.caller,
										convertData(lostCall.date) });
					}
					
				} catch (Exception e) { }
				
			}
			
			}
			
			// The pager gets a new adapter on every run, so both tabs are rebuilt and reread
			// CHIAMATE, picking up rows just inserted or deleted.
			tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			tabs.setIndicatorColor(getResources().getColor(R.color.watsycolortext));

			pager = (ViewPager) findViewById(R.id.pager);
			MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
			// An IllegalStateException from setting the adapter or binding the tabs is swallowed
			// and skips the rest of the pager setup.
			try {
				pager.setAdapter(adapter);
				// 4 dp between pages is converted to pixels for this screen; at a density of 2.0
				// that is 8 px, truncated by the int cast.
				final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
				pager.setPageMargin(pageMargin);
				tabs.setViewPager(pager); 
				
			}catch (IllegalStateException e){
				
			}
	
		}

		/**
		 * doInBackground cancels the task on each error it handles, which makes the framework call
		 * this method instead of onPostExecute. A new task is started right away, so the fetch is
		 * retried after each such failure, and the pager is built only by a run that completes.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			try{
			 new LostCalls().execute();	
			}catch(Exception e ){}
			
					
		}

		@Override
		//doInBackground() contiene il codice da eseguire in background
		protected Void doInBackground(Void... params) {
			
			WatsyServicePortTypeProxy wasty = new WatsyServicePortTypeProxy();

			// The token saved under "token" in the private "Preferences" file goes with the
			// request; if none is saved, null is passed to the service.
			SharedPreferences pref = getSharedPreferences("Preferences",
					Context.MODE_PRIVATE);
			String token = pref.getString("token", null);

			try {

				// Each handled failure type logs its stack trace and cancels the task, which
				// leaves lost null and hands control to onCancelled.
				lost = wasty.getLostCalls(token);

			} catch (SocketTimeoutException e) {
				cancel(true);
				e.printStackTrace();

			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				cancel(true);

			} catch (WatsyException e) {
				e.printStackTrace();
				cancel(true);

			} catch (IOException e) {
				e.printStackTrace();
				cancel(true);

			} catch (XmlPullParserException e) {
				e.printStackTrace();
				cancel(true);

			}
			return null;
		}

	}

	/**
	 * Supplies the two tabs; as a state pager adapter, it creates fragments through getItem when
	 * pages are needed.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {
	    /**
	     * Titles are read from resources when the adapter is built, and their count fixes the
	     * number of pages at two.
	     */
	    private final String[] TITLES = {getString(R.string.button_all_call), getString(R.string.button_missed_call)};
	    
	    public MyPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	Fragment fragment= null;
	        // Position 0 is the all-calls list and 1 is the missed-calls list; any other position
	        // falls back to the all-calls list.
	        switch (position) {
			case 0:
				fragment =new Tutti();
				break;
			case 1: 	
				fragment= new Persi();
				break;

			default:
				
				fragment= new Tutti();
				break;
			}
	        
	        return fragment;
	    }

	    @Override
	    public int getCount() {
	        return TITLES.length;
	    }
	    
	    @Override
	    public CharSequence getPageTitle(int position) {
	        return TITLES[position];
	    }
	    
	}
	

  /**
   * Missed-calls tab: lists CHIAMATE rows whose status is 0, newest first, each with the missed
   * icon and a day header on the first row of each day.
   */
  public class Persi extends Fragment {
		private Database dbwatsy;
		private HashMap<String, Object> row;
		private Date lastDividerDate = null;
		private SimpleDateFormat dateFormat;
		private List<Map<String, Object>> data;
		private SimpleAdapter simple;
		ListView list;
		private DataBase_Chiamate db;
		private SQLiteDatabase rchiamate;
		private SQLiteDatabase rwatsy;
		private String nome;

		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			Log.d("creatre", "linphone hiatory");
			View view = inflater.inflate(R.layout.tutti_history, container, false);
			 list = (ListView) view .findViewById(R.id.listView1);
			data = new ArrayList<Map<String, Object>>();
			// The handle opened here is also used by the delete handler, which runs its DELETE
			// through it.
			db = new DataBase_Chiamate(getActivity());
			rchiamate = db.getReadableDatabase();
			dbwatsy = new Database(getActivity());
			rwatsy = dbwatsy.getReadableDatabase();
			Cursor cur1 = rchiamate
					.rawQuery(
							"Select * from CHIAMATE where status=0 Order BY time DESC", null);
			

			// Only the date part is parsed: parsing stops after yyyy-MM-dd and ignores the rest of
			// the stored time. Every call on one day therefore maps to the same midnight Date,
			// which lets the header checks compare with equals.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			
			
				while (cur1.moveToNext()) {
					// The map is filled in an instance initializer that runs inside add, while
					// cur1 still points at the current row.
					data.add(new HashMap<String, Object>() {
						{
							put("id", cur1.getString(cur1.getColumnIndex("id")));
							put("nome",cur1.getString(cur1.getColumnIndex("name")));
							put("numero", cur1.getString(cur1.getColumnIndex("sipaddres")));
							put("data",	cur1.getString(cur1.getColumnIndex("time")));
							// Missed calls have no duration, so the timer is always zero here.
							put("timer", "00:00:00");
																	
							Date date =null;
							Date dateconftoday = null;
					        Date dateconfyest = null;
							try {
								date = dateFormat.parse(cur1.getString(cur1.getColumnIndex("time")));
						        // Today and yesterday are built by formatting and reparsing, which
						        // drops the time of day, so each compares equal to a parsed row
						        // date on the same day. For rows from today at 14:00 and 09:00
						        // followed by one from yesterday, the first gets the today header,
						        // the second none and the third the yesterday header.
						        dateconftoday = dateFormat.parse(dateFormat.format(new Date())); 
						        Calendar cal = Calendar.getInstance(); 
						        cal.add(Calendar.DATE, -1);
						        dateconfyest=dateFormat.parse(dateFormat.format(cal.getTime()));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// lastDividerDate holds the day of the last header shown. Rows are sorted
							// newest first, so same-day rows are consecutive and only the first of
							// each day gets a header. A time that does not start with a parsable
							// date leaves date null and throws here.
							if (date.equals(dateconftoday)) {
								if (!date.equals(lastDividerDate)) {
								
									put("divider", getString(R.string.today));
									lastDividerDate= date;
								}else{
									put("divider", null);
								}
								
							}else if(date.equals(dateconfyest)) {
								
								if (!date.equals(lastDividerDate)) {
									
									
									put("divider", getString(R.string.yesterday));
									lastDividerDate= date;
								
								}else{
									put("divider", null);
								}
							}else{
								
								if (!date.equals(lastDividerDate)) {
									put("divider", getTimeDivider(cur1.getString(cur1.getColumnIndex("time"))));	
									lastDividerDate= date;
								}else{
									put("divider", null);
								}
							}
							
						}
					});
		}
		
				 simple = new SimpleAdapter(getActivity(), data,
						R.layout.history_cell_simple, new String[] { "nome"},
						new int[] { R.id.sipUri }) {

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						// row is a shared field overwritten on every call; it serves only to read
						// this position's header text.
						row = (HashMap<String, Object>) data
								.get(position);
						View view = super.getView(position, convertView, parent);
						
						TextView separator = (TextView) view.findViewById(R.id.separator);
						ImageView status = (ImageView)view.findViewById(R.id.icon);
						// Every row in this tab uses the missed icon without checking the stored
						// status, since the query keeps only status 0.
						status.setImageDrawable(getResources().getDrawable(R.drawable.call_status_missed));
						
						// The header is set both ways on every call because the list view reuses
						// row views.
						if (row.get("divider") == null) {
							separator.setVisibility(View.GONE);
						

						} else {
							separator.setVisibility(View.VISIBLE);
							separator.setText(row.get("divider")
									.toString());
							
						}
						return view;

					}
				};
				
				 list.setAdapter(simple);
				 
				 // A long press asks for confirmation; on OK it deletes the row by its id and
				 // rebuilds the list from a fresh query.
				 list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {

						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						
						 builder.setMessage(getString(R.string.delete)).setPositiveButton("OK",
								 				new DialogInterface.OnClickListener() {
									 			public void onClick(DialogInterface dialog, int id) {
									 				// position was captured when the dialog was opened,
									 				// so it refers to the list as it was then.
									 				rchiamate.execSQL("Delete from  CHIAMATE where id=?", 
                                         	 		new String [] {data.get(position).get("id").toString()});
                                         	 		Cursor cur = rchiamate.rawQuery("Select * from CHIAMATE  where status=0 Order BY time DESC", null);
												 	data = new ArrayList<Map<String, Object>>();
												 	// The header state must be cleared before the
												 	// rebuild, or the first day of the new list would
												 	// get no header if it matched the last day of the
												 	// old one.
												 	lastDividerDate = null;
												 	while (cur.moveToNext()) {
												 		// nome goes through a field because the anonymous
												 		// map's initializer reads it; assigning it before
												 		// add fixes the value for this row.
												 		nome = cur.getString(cur.getColumnIndex("name"));
												 		data.add(new HashMap<String, Object>() {
																{
																	put("id",
																			cur.getString(cur.getColumnIndex("id")));
																	put("nome", nome);
																	put("numero",
																			cur.getString(cur.getColumnIndex("sipaddres")));
																	put("data",
																			cur.getString(cur.getColumnIndex("time")));
																	put("timer", "00:00:00");

																	
																Date date =null;
																Date dateconftoday = null;
														        Date dateconfyest = null;
																try {
																	date = dateFormat.parse(cur.getString(cur.getColumnIndex("time")));
															        dateconftoday = dateFormat.parse(dateFormat.format(new Date())); 
															        Calendar cal = Calendar.getInstance(); 
															        cal.add(Calendar.DATE, -1);
															        dateconfyest=dateFormat.parse(dateFormat.format(cal.getTime()));
																} catch (ParseException e) {
																	e.printStackTrace();
																}
																if (date.equals(dateconftoday)) {
																	if (!date.equals(lastDividerDate)) {
																		put("divider", getString(R.string.today));
																		lastDividerDate= date;
																	}else{
																		put("divider", null);
																	}
																	
																}else if(date.equals(dateconfyest)) {
																	if (!date.equals(lastDividerDate)) {
																		put("divider", getString(R.string.yesterday));
																		lastDividerDate= date;
																	
																	}else{
																		put("divider", null);
																	}
																}else{
																	if (!date.equals(lastDividerDate)) {
																		put("divider", getTimeDivider(cur.getString(cur.getColumnIndex("time"))));	
																		lastDividerDate= date;
																	}else{
																		put("divider", null);
																	}
																	
																}
																	

																
															}
														});
											}
												
												 simple = new SimpleAdapter(getActivity(), data,
														R.layout.history_cell_simple, new String[] { "nome"},
														new int[] { R.id.sipUri }) {

													@Override
													public View getView(int position, View convertView,
															ViewGroup parent) {
														row = (HashMap<String, Object>) data
																.get(position);
														View view = super.getView(position, convertView, parent);
														TextView separator = (TextView) view.findViewById(R.id.separator);
														 ImageView status = (ImageView)view.findViewById(R.id.icon);
														 status.setImageDrawable(getResources().getDrawable(R.drawable.call_status_missed));
														
														if (row.get("divider") == null) {
															separator.setVisibility(View.GONE);
														

														} else {
															separator.setVisibility(View.VISIBLE);
															separator.setText(row.get("divider")
																	.toString());
														}
														return view;
													}

												};
												// A fresh adapter is set instead of notifying the
												// old one; the old adapter's getView reads the data
												// field, which now refers to the new list.
												list.setAdapter(simple);
                                         	 		// Starts another fetch, whose onPostExecute replaces
                                         	 		// the pager adapter and so recreates both tabs.
                                         	 		new LostCalls().execute();
									 			}

								 			})
								 			.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													 
												}
											});
								 			
						          
						// Create the AlertDialog object and show it
						 builder.create().show();
						

						return true;
					}
					
				});
				 // A tap opens the call detail screen with the number, the name, status "0", a
				 // zero duration and the stored time converted by getTime, which gives null if the
				 // time does not parse.
				 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							Intent intent = new Intent(getActivity(),
									Dettaglio_Call_Actvity.class);
							intent.putExtra("SipUri", data.get(position).get("numero").toString());
							intent.putExtra("DisplayName", data.get(position).get("nome").toString());
							intent.putExtra("CallStatus", "0");
							intent.putExtra("CallTime", "00:00:00");
							intent.putExtra("CallDate", getTime(data.get(position).get("data").toString()));
							
							startActivity(intent);
						}

			});
				 
				return view;
		}
	  
  }
  
/**
 * Receives the "calls" broadcast registered in onCreate and starts a fresh fetch, ignoring any
 * failure to start it.
 */
public class Upd extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				new LostCalls().execute();
				}catch(Exception e){}

			
		}

	}

/**
 * All-calls tab: lists every CHIAMATE row newest first, with an icon chosen by status and day
 * headers built the same way as in the missed tab.
 */
public class Tutti extends Fragment {
	private Database dbwatsy;
	private HashMap<String, Object> row;
	private Date lastDividerDate = null;
	private SimpleDateFormat dateFormat;
	private List<Map<String, Object>> data;
	private SimpleAdapter simple;
	ListView list;
	private DataBase_Chiamate db;
	private Cursor curTutti;
	private SQLiteDatabase rchiamate;
	private SQLiteDatabase rwatsy;
	private String nome;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.tutti_history, container, false);
		list = (ListView) view .findViewById(R.id.listView1);
		
		// Builds the data list and adapter, and opens the databases and date format that the
		// delete handler reuses later.
		getAllLista();

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, final int position, long id) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				
				 builder.setMessage(getString(R.string.delete)).setPositiveButton("OK",
						 				new DialogInterface.OnClickListener() {
							 			public void onClick(DialogInterface dialog, int id) {
							 				rchiamate.execSQL("Delete from  CHIAMATE where id=?", 
                                 	 		new String [] {data.get(position).get("id").toString()});
                                 	 		// After a delete, the list is rebuilt without a status
                                 	 		// filter, matching getAllLista.
                                 	 		Cursor cur = rchiamate.rawQuery("Select * from CHIAMATE Order BY time DESC", null);
										 	data = new ArrayList<Map<String, Object>>();
										 	lastDividerDate = null;
										 	while (cur.moveToNext()) {
									 			// Here the display name is resolved again: the
									 			// stored name column is the lookup key for the
									 			// verified-numbers table and then for the contacts,
									 			// and the stored name is kept when both give
									 			// nothing.
									 			Cursor cur1 = rwatsy.rawQuery("Select * from RubricaNumeriVerificati where  privateNumber=?",
														new String[] { cur.getString(cur.getColumnIndex("name")) });
									 			cur1.moveToFirst();
									 			nome=null;
									 				if (cur1.getCount() != 0) {
									 					 nome = cur1.getString(cur1
														.getColumnIndex("nome"));
														
													

													} else {

														 
														
														nome =getContactName(getActivity(), cur.getString(cur.getColumnIndex("name")));
														
													}
									 				if (nome == null) {
														nome=cur.getString(cur.getColumnIndex("name"));
													}
												 		// Unlike the missed tab, these rows keep the stored
												 		// duration and status, which getView and the detail
												 		// screen use.
												 		data.add(new HashMap<String, Object>() {
																{
																	put("id",
																			cur.getString(cur.getColumnIndex("id")));
																	put("nome", nome);
																	put("numero",
																			cur.getString(cur.getColumnIndex("sipaddres")));
																	put("data",
																			cur.getString(cur.getColumnIndex("time")));
																	put("timer",
																			cur.getString(cur.getColumnIndex("timer")));
																	put("status",
																			cur.getString(cur.getColumnIndex("status")));

																	
																Date date =null;
																Date dateconftoday = null;
														        Date dateconfyest = null;
																try {
																	date = dateFormat.parse(cur.getString(cur.getColumnIndex("time")));
															        dateconftoday = dateFormat.parse(dateFormat.format(new Date())); 
															        Calendar cal = Calendar.getInstance(); 
															        cal.add(Calendar.DATE, -1);
															        dateconfyest=dateFormat.parse(dateFormat.format(cal.getTime()));
																} catch (ParseException e) {
																	e.printStackTrace();
																}
																if (date.equals(dateconftoday)) {
																	if (!date.equals(lastDividerDate)) {
																		put("divider", getString(R.string.today));
																		lastDividerDate= date;
																	}else{
																		put("divider", null);
																	}
																	
																}else if(date.equals(dateconfyest)) {
																	Log.d("lastDividerDate", lastDividerDate+"");
																	Log.d("lastDividerDate", date+"");
																	if (!date.equals(lastDividerDate)) {
																		put("divider", getString(R.string.yesterday));
																		lastDividerDate= date;
																	
																	}else{
																		put("divider", null);
																	}
																}else{
																	if (!date.equals(lastDividerDate)) {
																		put("divider", getTimeDivider(cur.getString(cur.getColumnIndex("time"))));	
																		lastDividerDate= date;
																	}else{
																		put("divider", null);
																	}
																	
																}
																	

																
															}
														});
											}
												 simple = new SimpleAdapter(getActivity(), data,
														R.layout.history_cell_simple, new String[] { "nome"},
														new int[] { R.id.sipUri }) {

													@Override
													public View getView(int position, View convertView,
															ViewGroup parent) {
														row = (HashMap<String, Object>) data
																.get(position);
														View view = super.getView(position, convertView, parent);
														
														ImageView status = (ImageView)view.findViewById(R.id.icon);
														TextView separator = (TextView) view.findViewById(R.id.separator);
														 
														 // Status "1" shows the outgoing icon and "2" the
														 // incoming icon; any other value, including the 0
														 // written for fetched missed calls, shows the missed
														 // icon.
														 if(row.get("status").toString().equals("1")){
															 status.setImageDrawable(getResources().getDrawable(R.drawable.call_status_outgoing));
															 
														 }else if(row.get("status").toString().equals("2")){
															 status.setImageDrawable(getResources().getDrawable(R.drawable.call_status_incoming));
														        
														 }else{
															 status.setImageDrawable(getResources().getDrawable(R.drawable.call_status_missed));
														       
														 }
														 if (row.get("divider") == null) {
																separator.setVisibility(View.GONE);
															
	
														} else {
															separator.setVisibility(View.VISIBLE);
															separator.setText(row.get("divider")
																	.toString());
														}
														return view;

													}
												};
								 			list.setAdapter(simple);
                                         	 		// The fetch started here rebuilds the pager, and
                                         	 		// with it this tab, once it completes.
                                         	 		new LostCalls().execute();
							 			}

						 			})
						 			.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											 
										}
									});
						          
				// Create the AlertDialog object and show it
				 builder.create().show();
    				
				return true;
			}
			
		});
				 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
						
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						Dettaglio_Call_Actvity.class);
				intent.putExtra("SipUri", data.get(position).get("numero").toString());
				intent.putExtra("DisplayName", data.get(position).get("nome").toString());
				// The detail screen receives the row's real status and duration, where the missed
				// tab sends fixed values.
				intent.putExtra("CallStatus", data.get(position).get("status").toString());
				intent.putExtra("CallTime", data.get(position).get("timer").toString());
				intent.putExtra("CallDate", getTime(data.get(position).get("data").toString()));
				
				startActivity(intent);
				
			}

		});
				 
				 
		
		return view;
	}
	
	/**
	 * Reads all call rows newest first, builds one map per row with its day header, and binds them
	 * to a new adapter. Unlike the delete handler, it shows the stored name as it is, without any
	 * lookup.
	 */
	public void getAllLista(){
		data = new ArrayList<Map<String, Object>>();
		db = new DataBase_Chiamate(getActivity());
		rchiamate = db.getReadableDatabase();
		dbwatsy = new Database(getActivity());
		rwatsy = dbwatsy.getReadableDatabase();
		curTutti = rchiamate
				.rawQuery("Select * from CHIAMATE Order BY time DESC", null);
		

		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		
		
			while (curTutti.moveToNext()) {
				// Assigned before add because the map's initializer reads this field when the row
				// is added.
				nome = curTutti.getString(curTutti.getColumnIndex("name"));
				data.add(new HashMap<String, Object>() {
					{
						put("id", curTutti.getString(curTutti.getColumnIndex("id")));
						put("nome",nome);
						put("numero", curTutti.getString(curTutti.getColumnIndex("sipaddres")));
						put("data",	curTutti.getString(curTutti.getColumnIndex("time")));
						put("timer", curTutti.getString(curTutti.getColumnIndex("timer")));
						put("status",curTutti.getString(curTutti.getColumnIndex("status")));

							
						Date date =null;
						Date dateconftoday = null;
				        Date dateconfyest = null;
						try {
							// Parsing keeps only the date part, so a row at 23:59 and one at 00:01
							// of the same day share one header.
							date = dateFormat.parse(curTutti.getString(curTutti.getColumnIndex("time")));
					        dateconftoday = dateFormat.parse(dateFormat.format(new Date())); 
					        Calendar cal = Calendar.getInstance(); 
					        cal.add(Calendar.DATE, -1);
					        dateconfyest=dateFormat.parse(dateFormat.format(cal.getTime()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						if (date.equals(dateconftoday)) {
							if (!date.equals(lastDividerDate)) {
							
								put("divider", getString(R.string.today));
								lastDividerDate= date;
							}else{
								put("divider", null);
							}
							
						}else if(date.equals(dateconfyest)) {
							
							if (!date.equals(lastDividerDate)) {
								
								
								put("divider", getString(R.string.yesterday));
								lastDividerDate= date;
							
							}else{
								put("divider", null);
							}
						}else{
							
							if (!date.equals(lastDividerDate)) {
								put("divider", getTimeDivider(curTutti.getString(curTutti.getColumnIndex("time"))));	
								lastDividerDate= date;
							}else{
								put("divider", null);
							}
						}
						
					}
				});
	}
			

			 // The adapter binds only the name; the icon and header are set by hand in getView for
			 // each reused row view.
			 simple = new SimpleAdapter(getActivity(), data,
					R.layout.history_cell_simple, new String[] { "nome"},
					new int[] { R.id.sipUri }) {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					row = (HashMap<String, Object>) data
							.get(position);
					View view = super.getView(position, convertView, parent);
					TextView separator = (TextView) view.findViewById(R.id.separator);
					ImageView status = (ImageView)view.findViewById(R.id.icon);
					 
					 if(row.get("status").toString().equals("1")){
						 status.setImageDrawable(getResources().getDrawable(R.drawable.call_status_outgoing));
						 
					 }else if(row.get("status").toString().equals("2")){
						 status.setImageDrawable(getResources().getDrawable(R.drawable.call_status_incoming));
					        
					 }else{
						 status.setImageDrawable(getResources().getDrawable(R.drawable.call_status_missed));
					       
					 }
					 // The header view is shown only for rows whose divider was set, which is the
					 // first row of each day.
					 if (row.get("divider") == null) {
							separator.setVisibility(View.GONE);

					} else {
						separator.setVisibility(View.VISIBLE);
						separator.setText(row.get("divider")
								.toString());
						
					}
					return view;

				}
			};
			
			 list.setAdapter(simple);
			
	}  
  
  
  }
}
