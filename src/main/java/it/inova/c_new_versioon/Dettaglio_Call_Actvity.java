/*
 * Builds a read-only call detail screen from Intent extras alone. It maps the status extra to a
 * label resource, then fills five text views through formatted string resources. The action bar's
 * Up closes the activity.
 */
package it.inova.c_new_versioon;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import it.melvalin.watsy.R;

/**
 * Detail of one call of the history, from the extras Contenitore_Fragment_History sends:
 * DisplayName, SipUri (number), CallStatus (CHIAMATE's status: 1 outgoing, 2 incoming, else missed),
 * CallTime (duration) and CallDate.
 */
public class Dettaglio_Call_Actvity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dettaglio_call);
		setTitle(R.string.call_dettaglio);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#d25695")));
		// Shows the Up arrow, which onOptionsItemSelected handles.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();
		// CallDate is null when the stored time did not parse
		String data = intent.getStringExtra("CallDate");
		String stato = intent.getStringExtra("CallStatus");
		// Comparing with the constant first lets a missing status (null) fall through to the
		// missed label. For example, "1" gives call_uscita, while "3" or null gives call_persa.
		int tipo = "1".equals(stato) ? R.string.call_uscita : "2".equals(stato) ? R.string.call_entrata : R.string.call_persa;
		((TextView) findViewById(R.id.dettaglio_nome)).setText(intent.getStringExtra("DisplayName"));
		((TextView) findViewById(R.id.dettaglio_numero)).setText(intent.getStringExtra("SipUri"));
		((TextView) findViewById(R.id.dettaglio_stato)).setText(getString(R.string.call_stato, getString(tipo)));
		((TextView) findViewById(R.id.dettaglio_durata)).setText(getString(R.string.call_durata, intent.getStringExtra("CallTime")));
		((TextView) findViewById(R.id.dettaglio_data)).setText(getString(R.string.call_data, data == null ? "--" : data));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up only finishes, returning to whichever activity started this one.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
