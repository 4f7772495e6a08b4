/*
 * Shows a modal loading dialog before the background step and dismisses it afterwards;
 * doInBackground does nothing, so the dialog closes almost at once.
 */
package it.obneno.mobile.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import it.melvalin.watsy.R;

public class Testasync extends AsyncTask<Void, Integer, Void>{
	
	private ProgressDialog progress;
	Context cont;
	
	public Testasync(Context cont){
		this.cont = cont;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// No title, indeterminate, and the user cannot cancel it.
		progress = ProgressDialog.show(cont, null, cont.getResources().getString(R.string.caricamento), true, false);
		
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
	
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		progress.dismiss();
	}
	

}
