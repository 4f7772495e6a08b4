/*
 * Fills the contacts list from the fragment's shared contact list and alphabet indexer, so the
 * adapter keeps no rows of its own: count, items and sections are read from the fragment on each
 * call. Each row gets one of two cells: a cell with an action icon for a contact whose type is
 * set, or a plain cell otherwise. It also gets an avatar from the contact's photo URI, its photo
 * code or a cached placeholder, and a letter header when it is the first row of its section.
 * Tapping the icon lists every verified number stored under that name in a dialog, and tapping a
 * number there saves it, places the call and opens the in-call screen.
 */
package it.inova.c_new_versioon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import it.obneno.mobile.utility.ApplicationObserver;
import it.melvalin.watsy.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.linphone.Contact;
import org.linphone.LinphoneManager;
import org.linphone.LinphoneUtils;
import org.linphone.compatibility.Compatibility;

public class ContattiListAdapter extends BaseAdapter implements SectionIndexer {

	private HashMap<String, Integer> alphaIndexer;
	private LinearLayout layout;
	private String[] sections;
	private TextView separator;
	/**
	 * Dialog from the latest icon tap, kept in a field so the number click inside that dialog can
	 * dismiss it; each tap overwrites it.
	 */
	private AlertDialog alert = null;
	private int margin;
	/**
	 * Decoded once in the constructor and reused for every row that has neither a photo URI nor a
	 * photo code.
	 */
	private Bitmap bitmapUnknown;
	private Contatti_Wasty_fragment fragment;
	private SharedPreferences shared;

	public ContattiListAdapter(Contatti_Wasty_fragment _fragment) {
		margin = LinphoneUtils.pixelsToDpi(_fragment.getResources(), 10);
		bitmapUnknown = BitmapFactory.decodeResource(_fragment.getResources(), R.drawable.avatar_unknownsmall);
		fragment = _fragment;
		shared = fragment.getActivity().getSharedPreferences("Preferences",Context.MODE_PRIVATE);
	}


	@Override
	public int getCount() {
		// Read live from the fragment, so the count follows the search watcher, which clears and
		// refills that list and then sets a new adapter.
		return fragment.getContattiList().size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns only the name; getView and the fragment's click handler read the full Contact by
		// position from the same list.
		return fragment.getContattiList().get(arg0).getName();
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Contact cont = fragment.getContattiList().get(position);
		
		if (cont.getType() != null) {
			//il contatto non e' rubrica
			view = inflater.inflate(R.layout.contact_cell1, parent, false);
			TextView    name    = (TextView) view.findViewById(R.id.name);
			ImageView img =(ImageView) view.findViewById(R.id.forwatsy);
			name.setText(cont.getName());
			//Se e' una chat su g21 usa il logo su una determinata immagine
			if(shared.getString("tipo", "").equals("wg21") && cont.getType().equals("g21") || cont.getTipo().equals(Contatti_Wasty_fragment.TIPO_WATSYG21)){
				img.setImageResource(R.drawable.icon_g21_1);
			}
			//Cliccando sull'icona fai comparire una dialog con i numeri del contatto.
			img.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
					LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
					View view = inflater.inflate(R.layout.listwatsy, null);
					builder.setView(view);
					builder.setCancelable(false);
	            	ListView lista = (ListView) view.findViewById(R.id.listView_watsy);
	            	TextView title = (TextView)view.findViewById(R.id.textView_name);
	            	
	            	//Query per prendere i numeri verificati associati al nome del contatto
	            	final String[] projection = {  "_id",
													"nome", 
													"privateNumber",
													"online",
													"label",
													"sipUri",
													"numero",
													"codicephoto",
													"tipo"
													};
					final String sortOrder = "nome COLLATE NOCASE ASC";
	            	// Apostrophes are doubled so a name containing one stays a single SQL string
	            	// literal. Every row with exactly that name matches, which gathers the several
	            	// numbers that the grouped list shows as one row.
	            	String where = "nome='"+cont.getName().replace("'", "''")+"'";
	            	Cursor sipContactsCursor = ApplicationObserver.getReadableDb().query("RubricaNumeriVerificati", projection, where, null, null, null, sortOrder);

	            	
	            	ArrayList<String> numwatsy = new ArrayList<String>();
	                title.setText(cont.getName());
	            	while(sipContactsCursor.moveToNext()){
	            		// Only privateNumber is read from the projection; the numbers appear in
	            		// the query's name order.
	            		numwatsy.add(sipContactsCursor.getString(sipContactsCursor.getColumnIndex("privateNumber")));
	            	}
		            lista.setAdapter(new ContattiListAdap(fragment.getActivity(),numwatsy));
		            lista.setOnItemClickListener(new OnItemClickListener() {
		    			@Override
		    			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
		    				TextView text = (TextView) arg1.findViewById(R.id.textView_row);
		    				
		    				//Apertura activity per telefonata da contatto watsy
		    				SharedPreferences shared = fragment.getActivity().getSharedPreferences("Preferences",Context.MODE_PRIVATE);
		    				SharedPreferences.Editor editor = shared.edit();
							// Committed synchronously before the call is started, so the "recall"
							// key already holds the dialled number when the call screen opens.
							editor.putString("recall", text.getText().toString());
							editor.commit();
							LinphoneManager.getInstance().newOutgoingCall(text.getText().toString());
							Intent intent = new Intent(fragment.getActivity(), InCallActivity.class);
							fragment.startActivity(intent);
							// alert was assigned in the same icon click before the dialog was
							// shown, so it is set by the time a number can be tapped.
							alert.dismiss();
		    				
		    			}
		    		});
		    		  
		    	     builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
		    	               public void onClick(DialogInterface dialog, int id) {
		    	                    dialog.cancel();
		    	               }
		    	         })
		    	         ;

		    	    alert = builder.create();
		    	    alert.setView(view, 0, 0, 0, 0);
		    	    // The numbers were already copied into numwatsy, so closing the cursor after
		    	    // show() does not empty the dialog.
		    	    alert.show();
		    	    
		    	    //Chiusura cursore
		    	    sipContactsCursor.close();
					
				}
			});
			
			
		} else {
			//il contatto e' rubrica
			view = inflater.inflate(R.layout.contact_cell, parent, false);
			TextView    name    = (TextView) view.findViewById(R.id.name);
			name.setText(cont.getName());
			
		}
		
		ImageView    icon    = (ImageView) view.findViewById(R.id.icon);
		// The photo URI wins over the photo code; an undecodable stream (decodeStream returns
		// null) falls back to the placeholder resource instead of leaving the icon blank.
		if(cont.getPhotoUri()!= null){
			InputStream input = Compatibility.getContactPictureInputStream(fragment.getActivity().getContentResolver(), cont.getID());
			Bitmap image = BitmapFactory.decodeStream(input);
			if(image != null){
				icon.setImageBitmap(image);
			} else {
				icon.setImageResource(R.drawable.avatar_unknownsmall);
			}
			
			// Close failures are ignored because the bitmap is already decoded or replaced.
			try {
				input.close();
			} catch (Exception e) {
				
			}
			
		} else if (cont.getCodicefoto()!= null) {
			
			InputStream input = Compatibility.getContactPictureInputStream(fragment.getActivity().getContentResolver(), cont.getCodicefoto());
			Bitmap image = BitmapFactory.decodeStream(input);
			if(image != null){
				icon.setImageBitmap(image);
			} else {
				icon.setImageResource(R.drawable.avatar_unknownsmall);
			}
			
			try {
				input.close();
			} catch (Exception e) {
				
			}
		} else {
			icon.setImageBitmap(bitmapUnknown);
		}

		separator = (TextView) view.findViewById(R.id.separator);
		layout = (LinearLayout) view.findViewById(R.id.layout);

		// The header shows only on the first row of a section. For example, with rows "Anna",
		// "Alberto", "Bruno" at 0, 1, 2, position 0 maps to section A whose first position is 0,
		// so the header shows "A". Position 1 maps to A too, but 0 is not 1, so the header is
		// hidden. Position 2 starts section B.
		int section = getSectionForPosition(position);
		if (getPositionForSection(section) != position) {
			separator.setVisibility(View.GONE);
			// Rows without a header get margin above and below; header rows get it only below,
			// since the header sits on top.
			layout.setPadding(0, margin, 0, margin);
		} else {
			separator.setVisibility(View.VISIBLE);
			// An empty name leaves the header visible but without text set here, and substring(0,
			// 1) would throw on it.
			if(cont.getName().length() != 0)
				separator.setText(cont.getName().substring(0, 1).toUpperCase());
			layout.setPadding(0, 0, 0, margin);
		}
		return view;
	}

	@Override
	public int getPositionForSection(int section) {
		return fragment.getIndexer().getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return fragment.getIndexer().getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return fragment.getIndexer().getSections();
	}
}
