/*
 * Shows a web page inside the fragment with a loading dialog that stays up until loading ends. The
 * page is chosen from the "codice_link" argument (0, 1 or 2), with the device language code placed
 * between the base address and a fixed path. A non-null "link" argument is loaded afterwards and
 * replaces that page. The WebViewClient closes the loading dialog when a page finishes, fails or
 * reports an SSL error, and it cancels the load on an SSL error. The action-bar up button pops the
 * back stack.
 */
package it.obneno.mobile.uifragment;

import android.app.ProgressDialog;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.obneno.mobile.utility.Log;
import it.melvalin.watsy.R;

import java.util.Locale;

import org.linphone.LinphoneActivity;

/**
* Webview Fragment
* It's a Fragment that loads informations taken from the service web site
* 
*/

public class WebViewEulaFragment extends Fragment {
	
	//********************************
	// CODICI PER DECIDERE LINK DOVE NAVIGARE
	
	public static final int TERMS_AND_CONDITION = 0; // EULA
	public static final int WATSY_CREDITS = 1;
	public static final int PRICE_OVERVIEW = 2;
	
	private static final String DOMAIN = "https://www.vendor.example/";
	private static final String URL_TERMS_AND_CONDITION = "/eula";
	private static final String URL_WATSY_CREDITS = "/license";
	private static final String URL_PRICE_OVERVIEW = "/pricelist";
	
	private WebView webView;

	/**
	 * Bundle.getInt returns 0 for a missing key, so an argument bundle without "codice_link" loads
	 * the terms page.
	 */
	private int codice_link;

	private ProgressDialog progress;

	private String language_iso;
	
	 private String tag = WebViewEulaFragment.class.getSimpleName();

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up pops the back stack at once; any other menu item is reported as handled without doing
		// anything.
		switch(item.getItemId()){
		case android.R.id.home:
			getFragmentManager().popBackStackImmediate();
			return false;
		default: 
			return true;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myFragmentView = inflater.inflate(R.layout.fragment_webview, container, false);
		((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setHasOptionsMenu(true);
		// getArguments() must not be null: this fragment has to be created with an arguments
		// bundle.
		Bundle bundle = this.getArguments();
		codice_link = bundle.getInt("codice_link");
		
		// Only the language is used, not the country: with language "en", the terms page is the
		// base address followed by "en/eula".
		language_iso = Locale.getDefault().getLanguage();
		
		Log.debug(tag, "WEBVIEW_EULA - Codice Link: " + bundle.getInt("codice_link"));
		Log.debug(tag, "WEBVIEW_EULA - Lingua Dispositivo: " + language_iso);
		
		webView = (WebView)myFragmentView.findViewById(R.id.webViewEula);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.debug(tag, "URL pagina terminata :" + webView.getUrl());
				if (progress != null)
					if (progress.isShowing())
						progress.dismiss();

			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.error(tag, "ERRORE CARICAMENTO PAGINA :" + description);
				if (progress != null)
					if (progress.isShowing())
						progress.dismiss();
			}
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				Log.error(tag,"SSL Error received: "+ error.getPrimaryError());
				if (progress != null)
					if (progress.isShowing())
						progress.dismiss();
				// Cancelling the handler stops loading a page whose certificate failed; the error
				// is not ignored.
				handler.cancel();
			}
		});
		
		// Any other code loads nothing here; the page then comes only from the "link" argument, if
		// one is given.
		switch(codice_link){
		
		case TERMS_AND_CONDITION:
			webView.loadUrl(DOMAIN + language_iso + URL_TERMS_AND_CONDITION);
		break;
		
		case WATSY_CREDITS:
			webView.loadUrl(DOMAIN + language_iso + URL_WATSY_CREDITS);
		break;
		
		case PRICE_OVERVIEW:
			webView.loadUrl(DOMAIN + language_iso + URL_PRICE_OVERVIEW);
		break;
		}
		
		if (bundle.getString("link")!=null){
			webView.loadUrl(bundle.getString("link"));
		}
		// The dialog is indeterminate and cannot be cancelled. It is created after loadUrl, but
		// the client callbacks run later on the main thread, so by then progress is already set.
		progress = ProgressDialog.show(getActivity(),
				null, getActivity().getResources().getString(R.string.caricamento),
				true, false);
		
		return myFragmentView;
	}
	@Override
	public void onResume() {
		super.onResume();

		LinphoneActivity.isInstanciated();
	}

}
