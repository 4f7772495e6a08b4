/*
 * Shows the list of chat conversations from the CHAT_WATSY table, with the last CHAT_TEXT row of
 * each chat, its time, an unread badge and a contact photo. onCreateView opens the chat and
 * contact databases and copies verified contact names into CHAT_WATSY. It then fills the shared
 * data list and wires up the list, the add button, the search box and an "UpdateInfo" broadcast
 * receiver. resumeMet rebuilds data ordered by message time; it runs on resume, after a delete and
 * on each broadcast, while the search box replaces data with name matches. MyAdapter reads the
 * data field on every call, so swapping the list and calling notifyDataSetChanged is all a refresh
 * needs.
 */
package it.inova.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import it.obneno.mobile.database.DataBaseChat;
import it.obneno.mobile.database.Database;
import it.melvalin.watsy.R;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.linphone.LinphoneActivity;
import org.linphone.compatibility.Compatibility;

public class Fragment_Chat extends Fragment {
	
	private MyAdapter adapter;
	/**
	 * Rows shown by the list, each a map with the keys name, id, codicephoto and to. resumeMet and
	 * the search watcher replace it with a new list instead of editing it, and the adapter and
	 * click listeners read it by position.
	 */
	List<Map<String, Object>> data;
	/**
	 * Built once in onCreateView over that method's CHAT_WATSY cursor; later replacements of data
	 * do not rebuild it.
	 */
	private AlphabetIndexer indexer;
	private TextWatcher textWatcher;
	/**
	 * A field so that the anonymous HashMap initializers in resumeMet can read the row the loop is
	 * currently on.
	 */
	private Cursor cursor,message;
	private UpdateInfoReceiver update;
	private EditText edit;
	LinearLayout layout;
	/**
	 * Writable handle from DataBaseChat, set in onCreateView; resumeMet, the search watcher and
	 * getView all query through it, which works because a fragment's onCreateView runs before its
	 * onResume.
	 */
	private SQLiteDatabase rchat;
	TextView separator,back;
	
	


	/**
	 * Runs each time the fragment returns to the foreground, so the missed-chat indicator and the
	 * list reflect changes made while it was hidden.
	 */
	public void onResume(){
		super.onResume();
		
		
    final	SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Preferences_chat", getActivity().MODE_PRIVATE);
		
		LinphoneActivity.updateMissedChatCount(Chat_Service.count,getActivity());
		
		resumeMet();
		
		
		
	}
	
	/**
	 * Rebuilds data with only the chats that have at least one CHAT_TEXT row, in the order of the
	 * grouped query. Example: if CHAT_WATSY holds ids 1, 2 and 3 but only chat 2 has messages, the
	 * list shows just chat 2. Only when CHAT_TEXT is entirely empty does it fall back to every
	 * CHAT_WATSY row.
	 */
	public void resumeMet(){
		
		
		data = new ArrayList<Map<String, Object>>();
		
boolean hasMessages=false;
		
		// One row per chat id that has messages, sorted by descending data, the CHAT_TEXT
		// timestamp column.
		Cursor order= rchat.rawQuery("select id,data from CHAT_TEXT GROUP BY id ORDER BY data DESC", null);
		while(order.moveToNext()){
			Log.d("order", order.getString(order.getColumnIndex("id")));
			// Reassigns the field cursor for each id, so the initializer below reads this chat's
			// CHAT_WATSY row.
			cursor= rchat.rawQuery("select * from CHAT_WATSY where id=?", new String[]{order.getString(order.getColumnIndex("id"))});
			hasMessages=true;
			while(cursor.moveToNext()){
				// The initializer runs while the map is constructed, so it copies the cursor's
				// current row before moveToNext advances it.
				data.add(new HashMap<String, Object>() {{
					
						put("name", cursor.getString(cursor.getColumnIndex("name")));
						put("id", cursor.getString(cursor.getColumnIndex("id")));
						put("codicephoto", cursor.getString(cursor.getColumnIndex("image")));
						put("to", cursor.getString(cursor.getColumnIndex("user")));

					
				
			}});
			
				
			}
			
			}
		
		
		// No chat had any message, so every stored chat is listed in table order instead of
		// leaving the list empty.
		if(!hasMessages){
			
			cursor= rchat.rawQuery("select * from CHAT_WATSY", null);
			while(cursor.moveToNext()){
				data.add(new HashMap<String, Object>() {{
							Log.d("nome",cursor.getString(cursor.getColumnIndex("name"))); 
						put("name", cursor.getString(cursor.getColumnIndex("name")));
						put("id", cursor.getString(cursor.getColumnIndex("id")));
						put("codicephoto", cursor.getString(cursor.getColumnIndex("image")));
						put("to", cursor.getString(cursor.getColumnIndex("user")));

					
				
			}});
			
				
			}
			
			
			}	
		

		// The adapter reads the new data field directly, so this notification alone redraws the
		// rows.
		adapter.notifyDataSetChanged();
		
	}
	

	/**
	 * Turns a stored "yyyy-MM-dd HH:mm:ss" timestamp into "HH:mm dd/MM/yyyy": the seconds are
	 * dropped and the date moves after the time. If parsing fails, it prints the stack trace and
	 * returns null.
	 */
	private String getTime(String data) {

		// Date in the specified format can be parsed to Date object
		SimpleDateFormat sourceFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String newDateString = null;

		try {
			Date dt = sourceFormat.parse(data);
			// Date Object can be formated to string
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy");
			newDateString = sdf.format(dt);

		} catch (ParseException ex) {
			ex.printStackTrace();
		}

		return newDateString;
	}

	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that onCreateView registered; without this the activity would
		// keep delivering "UpdateInfo" to a destroyed fragment.
		getActivity().unregisterReceiver(update);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	// Builds the screen in order: databases, broadcast receiver, name sync, initial rows, adapter,
	// then listeners. The receiver is registered before the adapter exists. Broadcasts for a
	// receiver registered without a handler are delivered on the main thread, so none can reach
	// resumeMet before this method returns.
	super.onCreateView(inflater,container,savedInstanceState);
	View view=inflater.inflate(R.layout.chat_max,container,false);
	((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("Chat");
	setHasOptionsMenu(true);
	data = new ArrayList<Map<String, Object>>();
	
	edit= (EditText) view.findViewById(R.id.invite);
	back= (TextView) view.findViewById(R.id.back);
	
	final DataBaseChat watsy = new DataBaseChat(getActivity());
	final	Database watsycont= new Database(getActivity());
	final	SQLiteDatabase wchat= watsy.getReadableDatabase();
	// wcont comes from the chat helper, so the name sync below writes CHAT_WATSY in the chat
	// database while the contact rows are read through Database.
	SQLiteDatabase wcont=watsy.getWritableDatabase();
		SQLiteDatabase rcont=watsycont.getReadableDatabase();
		rchat=watsy.getWritableDatabase();
		update = new UpdateInfoReceiver();
		// An "UpdateInfo" broadcast reloads the list and the missed count, see UpdateInfoReceiver.
		IntentFilter filter = new IntentFilter("UpdateInfo");
		getActivity().registerReceiver(update, filter);
		
		
		// Sync chat names with the verified contacts
		Cursor cursorupd= rcont.rawQuery("select * from RubricaNumeriVerificati  ", null);
			while(cursorupd.moveToNext()){
				
				
				
				// For each verified contact, the sipUri with every "myphone" substring removed is
				// matched against a chat id, and that chat takes the contact's nome. Contacts with
				// no matching chat change nothing.
				wcont.execSQL("Update CHAT_WATSY set name=? where id=?", new String[]{cursorupd.getString(cursorupd.getColumnIndex("nome")), cursorupd.getString(cursorupd.getColumnIndex("sipUri")).replace("myphone", "")});
				

				
			}
			
	
		// Initial rows are every chat in table order. This cursor is not closed because the
		// AlphabetIndexer below keeps reading it.
		final Cursor cursor= rchat.rawQuery("select * from CHAT_WATSY", null);
		while(cursor.moveToNext()){
			data.add(new HashMap<String, Object>() {{
				
				
					put("name", cursor.getString(cursor.getColumnIndex("name")));
					put("id", cursor.getString(cursor.getColumnIndex("id")));
					put("codicephoto", cursor.getString(cursor.getColumnIndex("image")));
					put("to", cursor.getString(cursor.getColumnIndex("user")));

				
			
			
		}});
			
		
			
		}
		
		// Sections are taken from column index 1 of CHAT_WATSY and matched against this alphabet,
		// whose first section is a space.
		indexer = new AlphabetIndexer(cursor, 1, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		ListView lista= (ListView) view.findViewById(R.id.chatList);
		adapter= new MyAdapter();
		lista.setAdapter(adapter);
	
		// A long press asks for confirmation and, on OK, deletes the chat and all its messages.
		// Returning true consumes the press so no item click follows.
		lista.setOnItemLongClickListener(	new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                    long id) {
            	
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                

                builder.setMessage(Fragment_Chat.this.getString(R.string.elimina_chat))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            	
    								// Both tables are cleared for the same id, then resumeMet
    								// rebuilds data so the removed row disappears from the list.
    								wchat.execSQL("Delete from  CHAT_WATSY where id=?", new String[]{  data.get(position).get("id").toString()});
    								wchat.execSQL("Delete from  CHAT_TEXT where id=?", new String[]{  data.get(position).get("id").toString()});

    								resumeMet();
                            }
                        })
                        .setNegativeButton(R.string.annulla,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
                
                return true; // consume.
            }
        });
		
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, final View arg1,
					final int position, long arg3) {
				
				

				// The chosen chat is stored in "Preferences_chat" and also passed as extras. Every
				// value but the photo code must be non-null, because toString on a missing column
				// throws NullPointerException; a chat without a photo code passes null.
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Preferences_chat", getActivity().MODE_PRIVATE);
				SharedPreferences.Editor editor =sharedPreferences.edit();
				
				editor.putString("id", data.get(position).get("id").toString());
				editor.putString("to", data.get(position).get("to").toString());
				editor.putString("name", data.get(position).get("name").toString());
				editor.putString("codicephoto", (String) data.get(position).get("codicephoto"));
			
				editor.commit();

				Intent i= new Intent(getActivity(),Chat_Activity.class);
				i.putExtra("id", data.get(position).get("id").toString());
				i.putExtra("to", data.get(position).get("to").toString());
				i.putExtra("name", data.get(position).get("name").toString());
				i.putExtra("codicephoto", (String) data.get(position).get("codicephoto"));
				
				
				startActivity(i);
				
				
				
			}
		});

		
		
		// The add button is shown and slid in from the bottom each time the view is created;
		// tapping it opens New_Chat_Activity.
		final ImageButton add=(ImageButton) view.findViewById(R.id.buttonaddchat);
		
		add.setVisibility(View.VISIBLE);


		
	      Animation animSlideInBottomToTop = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_to_top);
		add.startAnimation(animSlideInBottomToTop);
		
		
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				
				Intent i= new Intent(getActivity(),New_Chat_Activity.class);
				
				
				startActivity(i);
				
			}
		});
		
		
	
		
		// Each keystroke reruns the name search and replaces data with the matches, overriding the
		// order resumeMet produced.
		textWatcher = new TextWatcher() {
			
		
	
			@Override
			public void onTextChanged(CharSequence s,
					int start, int before, int count) {
			String query;
				
				
				// The typed text is bound as a parameter wrapped in %...%, so it is not spliced
				// into the SQL. Empty text gives "%%", which matches every chat with a non-null
				// name. A typed % or _ acts as a LIKE wildcard, and SQLite's LIKE ignores case for
				// ASCII, so typing "an" also matches "AN".
				query="name like ?";
			
				
				final Cursor cursor = rchat.rawQuery(
						"select * from CHAT_WATSY where " + query, new String[]{"%"+edit.getText().toString()+"%"});

				
				data = new ArrayList<Map<String, Object>>();
				
				while(cursor.moveToNext()){
				data.add(new HashMap<String, Object>() {{
						put("name", cursor.getString(cursor.getColumnIndex("name")));
						put("id", cursor.getString(cursor.getColumnIndex("id")));
						put("codicephoto", cursor.getString(cursor.getColumnIndex("image")));
						put("to", cursor.getString(cursor.getColumnIndex("user")));

					
				
			
			
		}});
			
				
			}
				// Closed right after copying, since the maps hold plain strings and nothing else
				// keeps this cursor.
				cursor.close();
			
				adapter.notifyDataSetChanged();
				
				
			}
			

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		};
		
		
		edit.addTextChangedListener(textWatcher);
		
		return view;
		
	}
	
public class UpdateInfoReceiver extends BroadcastReceiver {
		
	
		
		@Override
		public void onReceive(Context context, Intent intent) {					
			
			// Reloads the rows first, then updates the missed-chat indicator with the current
			// Chat_Service.count.
			resumeMet();
			
			
			LinphoneActivity.updateMissedChatCount(Chat_Service.count,context);
		
			
			
		}
		
		
	}
	
	

	/**
	 * Draws each row from data and answers fast-scroll section queries through indexer.
	 */
	public class MyAdapter extends BaseAdapter implements SectionIndexer {
	
		@Override
		public int getCount() {
		
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			
			// Returns null here and 0 from getItemId; the click listeners index data directly
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			

			
			// The cast holds because every map put into data is an anonymous HashMap subclass.
			HashMap<String, Object> my = (HashMap<String, Object>) data.get(position);
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;
			view = inflater.inflate(R.layout.cell_chat, parent, false);

			
			
			TextView name=(TextView) view.findViewById(R.id.name);
			name.setText(my.get("name").toString());
			
			

			
				
				
				
			 TextView messaget=(TextView) view.findViewById(R.id.textView_message);
			 TextView datet=(TextView) view.findViewById(R.id.textView_data);
			 TextView badge= (TextView) view.findViewById(R.id.textView_badge);
			ColorStateList oldColors;
			 // The cell was just inflated, so these are the layout's default colors, restored when
			 // the chat has no badge.
			 oldColors =  messaget.getTextColors();
			 // Chat_Service.map is keyed by the chat's "to" value. When it has an entry, the
			 // message text is recolored and the badge shows the mapped value.
			 if(Chat_Service.map.containsKey(my.get("to")))
			{
				 
			    	messaget.setTextColor(getResources().getColor(R.color.watsycolortext));
			    	
			    	badge.setVisibility(View.VISIBLE);
			    	badge.setText(""+String.valueOf(Chat_Service.map.get(my.get("to"))));
					
			    } else
			    {
			    	
			    	messaget.setTextColor(oldColors);
					badge.setVisibility(View.GONE);
					
			    }
			 
			 
				// Takes the last row this query returns as the preview; with no messages,
				// moveToLast is false and the message and date views keep their layout text.
				Cursor message= rchat.rawQuery("select * from CHAT_TEXT where id=?", new String[]{String.valueOf(my.get("id"))});
				if(message.moveToLast()){
					messaget.setText(message.getString(message.getColumnIndex("text")));
					datet.setText(getTime(message.getString(message.getColumnIndex("data"))));
					
					
				}
				message.close();
			

			ImageView imagprof=(ImageView) view.findViewById(R.id.icon);
		
			try{
				
				// A photo is loaded only for a non-empty code. A stream that decodes to no bitmap,
				// or any exception while loading, falls back to the unknown avatar.
				if (my.get("codicephoto") != null
					&& !my.get("codicephoto").equals("")) {

				InputStream input = Compatibility.getContactPictureInputStream(getActivity().getContentResolver(), my.get("codicephoto").toString());
				Bitmap image = BitmapFactory.decodeStream(input);
				
				
					if(image !=null){

						imagprof.setImageBitmap(image);
						
					}else{
						
						imagprof.setImageResource(R.drawable.avatar_unknownsmall);
					}

				}else{
					
					imagprof.setImageResource(R.drawable.avatar_unknownsmall);
				}
			}catch(Exception e){
				imagprof.setImageResource(R.drawable.avatar_unknownsmall);
				
			}

						
			
			
			return view;
		}
		
	

		@Override
		public int getPositionForSection(int sectionIndex) {
			return indexer.getPositionForSection(sectionIndex);
		}

		@Override
		public int getSectionForPosition(int position) {

			int num = 0;
			try {
				// Any exception from the indexer is printed and section 0 is returned instead.
				num = indexer.getSectionForPosition(position);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return num;
		}

		@Override
		public Object[] getSections() {
			return indexer.getSections();
		}
	}


}
