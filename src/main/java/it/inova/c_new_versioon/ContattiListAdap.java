/*
 * Adapts a list of number strings to a list widget: each position maps to one string, and getView
 * puts that string into the row's text view, reusing a recycled row when the widget passes one.
 */
package it.inova.c_new_versioon;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.melvalin.watsy.R;

import java.util.ArrayList;

/**
 * The numbers of a contact in the call dialog: one row_alert per number, the number in
 * textView_row (the click handler reads it from there).
 */
public class ContattiListAdap extends BaseAdapter {

	private FragmentActivity activity;
	private ArrayList<String> numeri;

	public ContattiListAdap(FragmentActivity activity, ArrayList<String> numeri) {
		this.activity = activity;
		this.numeri = numeri;
	}

	@Override
	public int getCount() {
		return numeri.size();
	}

	@Override
	public Object getItem(int position) {
		return numeri.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already holds the text view, so only its text is reset. Inflating with
		// parent but false only applies the layout params; the widget attaches the row itself.
		View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.row_alert, parent, false);
		((TextView) row.findViewById(R.id.textView_row)).setText(numeri.get(position));
		return row;
	}
}
