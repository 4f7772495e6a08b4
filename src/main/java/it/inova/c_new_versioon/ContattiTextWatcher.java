/*
 * Re-filters the fragment's contact list on each edit of the search box. It queries the
 * verified-numbers table for names containing the typed text, one row per name because of the
 * group by, then rebuilds the shared list and a parallel one-column name cursor. The indexer is
 * set before the new adapter, so the adapter's rows read sections that match the refilled list.
 */
package it.inova.c_new_versioon;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AlphabetIndexer;
import android.widget.EditText;
import android.widget.ListView;

import it.obneno.mobile.utility.ApplicationObserver;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.linphone.Contact;

public class ContattiTextWatcher implements TextWatcher {

	private EditText editSearchText;
	private ListView contattiListView;
	/**
	 * The fragment's column-name-to-index map; it is valid only because the query below uses the
	 * same PROJECTION.
	 */
	private HashMap<String, Integer> col;
	private Contatti_Wasty_fragment fragment;

	public ContattiTextWatcher(EditText editSearchText, ListView contattiListView,
			HashMap<String, Integer> col, Contatti_Wasty_fragment fragment) {
		this.editSearchText  = editSearchText;
		this.contattiListView = contattiListView;
		this.col = col;
		this.fragment = fragment;
	}

	public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// An empty text ("%%") lists every contact again.
		if (editSearchText.getText() != null) {
			// Creo la matrix cursor per generare l'indexer
			Cursor cur = ApplicationObserver.getReadableDb().query("RubricaNumeriVerificati", Contatti_Wasty_fragment.PROJECTION, 
					"nome like ?", new String[]{"%"+editSearchText.getText().toString()+"%"}, 
					"nome", null, Contatti_Wasty_fragment.SORT_ORDER);
			
			// The list is cleared in place, not replaced, because the fragment and its click
			// handler hold this same object.
			fragment.getContattiList().clear();
			MatrixCursor matrixCursor = new MatrixCursor(new String[] { "nome" });
			while (cur.moveToNext()) {
				
				// trimToEmpty turns null columns into "", so the equals checks below cannot throw;
				// codicephoto is kept as read, so null means no photo code.
				String id = StringUtils.trimToEmpty(cur.getString(col.get("_id")));
				String	nome = StringUtils.trimToEmpty(cur.getString(col.get("nome")));
				String	numero = StringUtils.trimToEmpty(cur.getString(col.get("numero")));
				String	tipo = StringUtils.trimToEmpty(cur.getString(col.get("tipo")));
				 String	codicephoto =cur.getString(col.get("codicephoto"));
				Contact cont;
				// Here tipo TIPO_G21FUORIRUBRICA alone does not mark a row g21; only numero "-1"
				// or TIPO_WATSYG21 do.
				if(numero.equals("-1") || tipo.equals(Contatti_Wasty_fragment.TIPO_WATSYG21)){
					cont = new Contact(id, nome, "g21",codicephoto,tipo);
				} else {
					cont = new Contact(id, nome, "watsy",codicephoto,tipo);
				}

				fragment.getContattiList().add(cont);
				matrixCursor.addRow(new String[] {nome});
			}

			cur.close();

			fragment.setIndexer(new AlphabetIndexer(matrixCursor, 0, Contatti_Wasty_fragment.ALPHABET));
			contattiListView.setAdapter(new ContattiListAdapter(fragment));
		}
	}

	public void afterTextChanged(Editable s) {

	}
}
