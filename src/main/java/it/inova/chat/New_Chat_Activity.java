/*
 * Shows the verified contacts as a searchable list grouped by initial, and opens a chat with the
 * contact the user taps. onCreate queries RubricaNumeriVerificati sorted by nome, copies each row
 * into a map in data, and builds an AlphabetIndexer over that same cursor. MyAdapter draws rows
 * from data and asks the indexer where each letter header goes. Every keystroke reruns the query
 * with a name filter, then replaces data and the indexer's cursor together, because list positions
 * index both. A tap passes the contact's name, SIP address and photo code to Chat_Activity and
 * closes this screen.
 */
package it.inova.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import it.obneno.mobile.database.Database;
import it.obneno.mobile.utility.ApplicationObserver;
import it.melvalin.watsy.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.linphone.LinphoneUtils;
import org.linphone.compatibility.Compatibility;

public class New_Chat_Activity extends ActionBarActivity {
	/**
	 * One map per contact, with keys name, id, sipuri and codicephoto; id and sipuri both hold the
	 * sipUri column. A search assigns a new list, and the adapter and click listener read this
	 * field each time, so they always see the current one.
	 */
	private List<Map<String, Object>> data;
	private SimpleAdapter simple;
	private EditText edit;
	private ListView lista;
	private Context context;
	private TextWatcher textWatcher;
	private SQLiteDatabase wchat;
	private AlphabetIndexer indexer;
	/**
	 * The cursor the indexer currently reads. It is closed and replaced whenever a search supplies
	 * a filtered cursor.
	 */
	private Cursor cursore;
	TextView separator;
	LinearLayout layout;

	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Finishing on pause means returning to this screen rebuilds the list from a fresh query,
		// with an empty search box.
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
	    // Stays true for any item other than home, so every other item is reported as handled.
	    boolean ritorno = true;
	    Log.d("newchat", "fatto");
	    // Controlla se l'id dell'item selezionato è quello del bottone della
	    // actionbar
	    // (quello col logo)
	    switch (item.getItemId())
	    {
	       case android.R.id.home:
	       {
	    	   Log.d("newchat", "fatto");
	    	  finish();
	    	   
	          // After home finishes the activity, the method returns false.
	          ritorno = false;
	       }
	    }
	    return ritorno;
    }
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.chat_new);
		 this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		 this.getSupportActionBar().setTitle("Chat");
		 this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#d25695")));
		  context = this;
		  Database watsy = new Database(this);
		  wchat=watsy.getWritableDatabase();
		  data=new ArrayList<Map<String,Object>>();
		  
		  lista = (ListView)findViewById(R.id.chatList);
		  edit = (EditText)findViewById(R.id.invite);
		  
		  // Both queries share this projection. Column 1 is nome, which is the column the indexer
		  // searches.
		  final String [] projection=new String [] {"_id", "nome","privateNumber","online","label","sipUri","numero","codicephoto","tipo",};
			// The case-insensitive sort on nome keeps the rows in the alphabetical order the
			// indexer searches. Grouping by nome returns one row per distinct name.
			cursore=ApplicationObserver.getReadableDb().query("RubricaNumeriVerificati", projection, null, null, "nome", null, "nome COLLATE NOCASE ASC");
			// The indexer keeps this cursor and searches column 1 of it, so the cursor must stay
			// open while the list shows its rows; a search gives the indexer the filtered cursor.
			indexer=new AlphabetIndexer(cursore, 1, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		
			// This loop copies the rows in cursor order, so index i in data is row i of the cursor
			// the indexer holds.
			while (cursore.moveToNext()) 
			{
				
				
				// getView casts each entry to HashMap, which these anonymous HashMap subclasses
				// satisfy.
				data.add(new HashMap<String, Object>() {{put("name",cursore.getString(cursore.getColumnIndex("nome"))); put("id", cursore.getString(cursore.getColumnIndex("sipUri"))); 
				put("sipuri", cursore.getString(cursore.getColumnIndex("sipUri"))); put("codicephoto", cursore.getString(cursore.getColumnIndex("codicephoto")));
				}});

			}
			
			
			// This is final so the text watcher below can notify it after a search.
			final MyAdapter myad = new MyAdapter();
            lista.setAdapter(myad);
         	
           lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					Intent i= new Intent(New_Chat_Activity.this,Chat_Activity.class);
					// The row position indexes the current data list, filtered or
					// not.
					i.putExtra("name", data.get(position).get("name").toString());
					i.putExtra("id", data.get(position).get("id").toString());
					// Concatenation avoids calling toString on a missing photo code, which then
					// arrives as the text "null".
					i.putExtra("codicephoto", "" + data.get(position).get("codicephoto"));
					
					i.putExtra("to", data.get(position).get("sipuri").toString());
					startActivity(i);
					// Finishing here means that pressing back in the chat does not return to this
					// list.
					finish();
				}
			});
            
            
            textWatcher = new TextWatcher() {

    			@Override
    			public void afterTextChanged(Editable s) {

    			}

    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count,
    					int after) {
    				
    			}

    			@Override
    			public void onTextChanged(CharSequence s, int start, int before,
    					int count) {
    				// The wildcards on both sides match the typed text anywhere in the name. For
    				// example, "ar" matches both Mario and Carla.
    				String where = "nome like ?";
    				String[] whereArgs = new String[] {"%" + edit.getText().toString() + "%"};
    				Cursor cursor = ApplicationObserver.getReadableDb().query("RubricaNumeriVerificati", projection, where, whereArgs, "nome", null, "nome COLLATE NOCASE ASC");
    				
    				// The new list takes effect through the data field, so the adapter and click
    				// listener read the filtered rows.
    				data = new ArrayList<Map<String,Object>>();
				
					
					while (cursor.moveToNext()) 
					{
						data.add(new HashMap<String, Object>() {{put("name",cursor.getString(cursor.getColumnIndex("nome"))); put("id", cursor.getString(cursor.getColumnIndex("sipUri"))); 
						put("sipuri", cursor.getString(cursor.getColumnIndex("sipUri"))); put("codicephoto", cursor.getString(cursor.getColumnIndex("codicephoto")));
						}});
					}
					// The indexer moves to the filtered cursor, whose rows are the list's rows; the
					// cursor it had is closed.
					indexer.setCursor(cursor);
					cursore.close();
					cursore = cursor;
					
					// This makes the ListView call getCount and getView again against the new list
					// and indexer.
					myad.notifyDataSetChanged();
    			}
    		}; 
    		edit.addTextChangedListener(textWatcher);

	}
	
	/**
	 * Adapts data to the ListView and implements SectionIndexer by delegating to the activity's
	 * indexer. Because the indexer's cursor and data hold the same rows in the same order, section
	 * positions match row positions.
	 */
	public class MyAdapter extends BaseAdapter implements SectionIndexer
	{

		@Override
		public int getCount() {
			return  data.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			HashMap <String,Object> my=(HashMap <String,Object>)data.get(position);
			// A new row view is inflated on every call, so the header visibility, text and padding
			// below are set from scratch each time.
			View v=((LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.contact_cell,parent,false);
			TextView name=(TextView)v.findViewById(R.id.name);
			ImageView imagprof=(ImageView)v.findViewById(R.id.icon);

		    // With no photo code, or when the picture stream cannot be decoded into a bitmap, the
		    // row shows the default small avatar.
		    if (my.get("codicephoto")!=null) {
				
					
					InputStream input = Compatibility.getContactPictureInputStream(New_Chat_Activity.this.getContentResolver(),my.get("codicephoto").toString());
				
					Bitmap image = BitmapFactory.decodeStream(input);
					
	                if (image!=null) {
	                    imagprof.setImageBitmap(image);
	                } else {
	                    imagprof.setImageResource(R.drawable.avatar_unknownsmall);
	                }
				} else {
	                   imagprof.setImageResource(R.drawable.avatar_unknownsmall);
	                }
			    
			
			name.setText(my.get("name").toString());
			separator  = (TextView)v.findViewById(R.id.separator);
			 layout = (LinearLayout) v.findViewById(R.id.layout);
			 // This converts the 10-unit spacing with LinphoneUtils.pixelsToDpi, so it scales with
			 // the screen's resources.
			 int paddingBottomLarge = LinphoneUtils.pixelsToDpi(getResources(), 10);
			
			 // il separatore con l'iniziale compare solo sul primo elemento di ogni sezione
			 if (getPositionForSection(getSectionForPosition(position)) == position) {
		            // For the names Anna, Alba and Bruno, the sections are A, A and B, and their
		            // first positions are 0, 0 and 2. Rows 0 and 2 therefore show a header and row
		            // 1 does not.
		            separator.setVisibility(View.VISIBLE);
		            // For an empty name the header stays visible but keeps the text from the
		            // inflated layout.
		            if (my.get("name").toString().length() != 0) {
					separator.setText(String.valueOf(my.get("name").toString().substring(0, 1).toUpperCase()));
		            }
		            // A header row gets bottom padding only; the rows without a header get padding
		            // above and below.
		            layout.setPadding(0, 0, 0, paddingBottomLarge);
		        } else {
		            separator.setVisibility(View.GONE);
		            layout.setPadding(0, paddingBottomLarge, 0, paddingBottomLarge);
		        }

			
			
			
			return v;
		} 
		
		@Override
		public int getPositionForSection(int section) {
			// The lookup is delegated to whichever cursor the indexer currently holds, so it
			// follows the latest search.
			return indexer.getPositionForSection(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			return indexer.getSectionForPosition(position);
		}

		@Override
		public Object[] getSections() {
			return indexer.getSections();
		}

		
		
	}
}
