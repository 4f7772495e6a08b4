/*
 * Shows the searchable list of verified contacts. onCreateView loads each name from the
 * verified-numbers table into contattiList, builds an alphabet indexer over the same names and
 * attaches ContattiListAdapter, which reads both through the getters. The search watcher created
 * here later refills the list and replaces the indexer through the same getters, so all three
 * classes share one list. Tapping a row gathers every number and label stored under that name and
 * opens Contenitore_Fragment with type 2, which passes them to ContactFragment.
 */
package it.inova.c_new_versioon;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AlphabetIndexer;
import android.widget.EditText;
import android.widget.ListView;

import it.obneno.mobile.utility.ApplicationObserver;
import it.melvalin.watsy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.linphone.Contact;

public class Contatti_Wasty_fragment extends Fragment {
	
	private EditText editSearchText;
	/**
	 * Must stay aligned with contattiList: section lookups in the adapter turn list positions into
	 * header letters.
	 */
	private AlphabetIndexer indexer;
	private TextWatcher textWatcher;

	public static final String[] PROJECTION = new String[] { "_id",
		"nome",
		"privateNumber",
		"online",
		"label",
		"sipUri",
		"numero",
		"codicephoto",
		"tipo"
	};
	    
	    /**
	     * Values of the tipo column; on first load "0" and "2" mark a row as g21, and any other
	     * value gives watsy unless numero is "-1".
	     */
	    public static final String TIPO_WATSY = "1";
	    public static final String TIPO_WATSYG21 = "0";
	    public static final String TIPO_G21FUORIRUBRICA = "2";
	    
	    /**
	     * Gives 27 sections, a space and then A to Z; the header text itself comes from the name's
	     * first character, not from this string.
	     */
	    public static final String ALPHABET = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	    
	    public static final String SORT_ORDER = "nome COLLATE NOCASE ASC";
	    
	    // Mappa nome colonna -> indice nella PROJECTION
	    public final HashMap<String, Integer> col = new HashMap<String, Integer>(PROJECTION.length);
	    {
	        // The instance initializer runs before any constructor body, so col is filled before
	        // onCreateView queries with it.
	        int i = 0;
	        for( String item : PROJECTION ){
	            col.put(item, i++);
	        }
	    }
	    
	    /**
	     * Final and shared by reference with the adapter and the search watcher; it is only ever
	     * cleared and refilled.
	     */
	    private final List<Contact> contattiList = new ArrayList<Contact>();



@Override
public void onResume() {
        super.onResume();
        // Added in onResume and removed in onPause so edits are only handled while the fragment is
        // active; onCreateView has already created textWatcher and editSearchText by then.
        editSearchText.addTextChangedListener(textWatcher);
}	

@Override
public void onPause() {
        super.onPause();
        editSearchText.removeTextChangedListener(textWatcher);
}
	
@Override 
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){ 
	Log.d("watsy","Creo la view Contatti_Wasty_fragment");  
 
	View view = inflater.inflate(R.layout.chat_max, container, false); 



	    editSearchText     = (EditText) view.findViewById(R.id.invite);
	        // Loading Contact List
	        Cursor cur = ApplicationObserver.getReadableDb().query("RubricaNumeriVerificati", PROJECTION, null, null, "nome", null, SORT_ORDER);

			// Rows are added in the same loop as contattiList, so cursor row i is list position i.
			// The SQL sort by name gives AlphabetIndexer the ordered names it needs. The query
			// groups by nome, so each name appears once even with several numbers.
			MatrixCursor cursoreRubrica = new MatrixCursor(new String[] { "nome" });
			// A recreated view lists the table again from the start.
			contattiList.clear();
	      
	        while (cur.moveToNext()) {
	        	String id = StringUtils.trimToEmpty(cur.getString(col.get("_id")));
	        	String	nome = StringUtils.trimToEmpty(cur.getString(col.get("nome")));
						String	numero = StringUtils.trimToEmpty(cur.getString(col.get("numero")));
						String	tipo = StringUtils.trimToEmpty(cur.getString(col.get("tipo")));
						String	codicephoto = cur.getString(col.get("codicephoto"));
						Contact cont;
						
					// A row is g21 if its numero is "-1" or its tipo is TIPO_WATSYG21 or
					// TIPO_G21FUORIRUBRICA; for example, numero "-1" with tipo "1" still gives
					// g21.
					if(numero.equals("-1") || tipo.equals(Contatti_Wasty_fragment.TIPO_WATSYG21) || tipo.equals(Contatti_Wasty_fragment.TIPO_G21FUORIRUBRICA)){
						cont = new Contact(id, nome, "g21",codicephoto,tipo);
					} else {
						cont = new Contact(id, nome, "watsy",codicephoto,tipo);
					}
	        
		            contattiList.add(cont);
		            cursoreRubrica.addRow(new String[] {nome});
	        }
	        
	        //Chiusura cursore
	        cur.close();  
		
			
	        final ListView contattiListView = (ListView) view.findViewById(R.id.chatList);
			//init special listview settings
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			 contattiListView.setFastScrollAlwaysVisible(true);
	        }
			 contattiListView.setFastScrollEnabled(true);   
			 
		    // The adapter reads getIndexer() only when it builds rows, and the indexer is assigned
		    // on the next line.
		    contattiListView.setAdapter(new ContattiListAdapter(this));
		    indexer = new AlphabetIndexer(cursoreRubrica, 0, ALPHABET);
		    // The watcher gets the same list view, col map and fragment, so a search rebuilds
		    // exactly what this method built.
		    textWatcher = new ContattiTextWatcher(editSearchText,contattiListView,col,this);
		 
		    //click event for list
		    contattiListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
					Log.d("watsy","Cliccato su: " +position); 
					Intent extras = new Intent(getActivity(), Contenitore_Fragment.class);
					final Contact cont = contattiList.get(position);
					extras.putExtra("Contact", cont);
					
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
            		// Matches every row with the tapped name, the same grouping the list collapsed
            		// into one row, with apostrophes doubled for the SQL literal.
            		String where = "nome='"+cont.getName().replace("'", "''")+"'";
	            	Cursor sipContactsCursor = ApplicationObserver.getReadableDb().query("RubricaNumeriVerificati", projection, where, null, null, null, sortOrder);
					
					ArrayList<String> numwatsy = new ArrayList<String>();
					ArrayList<String> labelnumerowatsy = new ArrayList<String>();
	            	while(sipContactsCursor.moveToNext()){
	            		numwatsy.add(sipContactsCursor.getString(sipContactsCursor.getColumnIndex("privateNumber")));
	            		// A numero of "-1" gets an empty label rather than being skipped, so
	            		// labels stay the same length as numbers, index for index.
	            		if(!sipContactsCursor.getString(sipContactsCursor.getColumnIndex("numero")).equals("-1")){
	            			labelnumerowatsy.add(sipContactsCursor.getString(sipContactsCursor.getColumnIndex("label")));
	            		} else {
	            			labelnumerowatsy.add("");
	            		}
	            		if(sipContactsCursor.getString(sipContactsCursor.getColumnIndex("codicephoto"))!= null){
	            			// Each non-null photo code overwrites the previous one, so the last
	            			// such row in name order wins.
	            			extras.putExtra("codicefoto", sipContactsCursor.getString(sipContactsCursor.getColumnIndex("codicephoto")));
	            		}
	            	}
	            	// Both lists are reversed together, so the numbers and labels stay paired
	            	// after the reversal.
	            	Collections.reverse(numwatsy);
	            	extras.putExtra("numerowatsy", numwatsy);
	            	Collections.reverse(labelnumerowatsy);
	            	extras.putStringArrayListExtra("labelwatsy", labelnumerowatsy); 
						// Type 2 makes Contenitore_Fragment build ContactFragment from the
						// "Contact", "codicefoto", "numerowatsy" and "labelwatsy" extras.
						extras.putExtra("type", 2);
						Contatti_Wasty_fragment.this.startActivity(extras);	
					
					//Chiusura cursore
					sipContactsCursor.close(); 
				}
			});
		    
		    
		    return view; 
} 

public AlphabetIndexer getIndexer() {
    return indexer;
}

public void setIndexer(AlphabetIndexer indexer) {
    this.indexer = indexer;
}

public List<Contact> getContattiList() {
    return contattiList;
}

}
