package it.obneno.mobile.asynctask;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.obneno.mobile.utility.Log;
import it.melvalin.watsy.R;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image into a LinearLayout's background, sized to half the screen width with its
 * aspect ratio kept. If the download fails, watsyproductdefault is shown instead.
 */
public class GetDrawableAsyncTask extends AsyncTask<String, Boolean, Boolean> {

	private String url;
	private LinearLayout immagineProdotto;
	private FragmentActivity activity;
	private Drawable sfondo = null;
	private TextView erroreImmagine;
	private String tag = "GetDrawableAsyncTask";
	private ProgressBar progressImmagine;

	public GetDrawableAsyncTask(FragmentActivity activity,
			LinearLayout immagineProdotto, String urlImmagine,
			ProgressBar progressImmagine,
			TextView erroreImmagine) {
		this.activity = activity;
		this.immagineProdotto = immagineProdotto;
		this.url = urlImmagine;
		this.progressImmagine = progressImmagine;
		this.erroreImmagine = erroreImmagine;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.debug(tag, "Sono in onPreExecute");

		progressImmagine.setVisibility(View.VISIBLE);
		erroreImmagine.setVisibility(View.GONE);

	}

	@Override
	protected Boolean doInBackground(String... params) {
		Log.debug(tag, "Sono in doInBackground");
		try {
			// recupero l'immagine dall'url del server e la trasformo in
			// drawable
			Log.debug(tag, "Provo la funzione per get immagine");
			// Any failure leaves sfondo null. doInBackground always returns true, so onPostExecute
			// decides by sfondo, not by result.
			try (InputStream in = (InputStream) new URL(this.url).getContent()) {
				sfondo = Drawable.createFromStream(in, this.url);
			}

		} catch (Exception e) {
			Log.debug(tag,
					"Sono ne catch della funzione per get immagine");
			e.printStackTrace();
		}
		return true;

	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.debug(tag, "Sono in onPostExecute");
		if (sfondo != null) {
			// MOSTRO L'LAYOUT DELL'IMMAGINE E NASCONDO QUELLO DEL LOADING
			immagineProdotto.setVisibility(View.VISIBLE);

			progressImmagine.setVisibility(View.GONE);
			erroreImmagine.setVisibility(View.GONE);

			immagineProdotto.setBackgroundDrawable(sfondo);

			// Recupero il rapporto lunghezza larghezza
			double rapportoLarghezzaAltezza = (double) sfondo.getMinimumWidth()
					/ (double) sfondo.getMinimumHeight();
			Log.debug(tag, "Il rapporto larghezza/altezza e': "
					+ rapportoLarghezzaAltezza);

			// qui dentro modifico l'altezza del layout che contiene l'immagine
			// in base alla dimensione dell'immagine stessa
			ViewGroup.LayoutParams parametriImmagine = immagineProdotto.getLayoutParams();

			// qui so l'altezza in relazione al rapporto altezza/lunghezza
			// dell'immagine. in modo da trasformare
			// l'immagine senza distorcerla quando la inserisco li
			parametriImmagine.height = (int) (activity
					.getWindowManager().getDefaultDisplay().getWidth() * 1 / 2 / rapportoLarghezzaAltezza);
			parametriImmagine.width = activity.getWindowManager()
					.getDefaultDisplay().getWidth() * 1 / 2;

			immagineProdotto.setLayoutParams(parametriImmagine);

		} else {

			// On failure the error text stays hidden and the default image takes its place, sized
			// the same way.
			immagineProdotto.setVisibility(View.VISIBLE);
			// Barra di caricamento connession
			progressImmagine.setVisibility(View.GONE);
			erroreImmagine.setVisibility(View.GONE);

			Drawable sfondoImmagineDefault = activity.getResources()
					.getDrawable(R.drawable.watsyproductdefault);

			immagineProdotto.setBackgroundDrawable(sfondoImmagineDefault);

			// Recupero il rapporto lunghezza larghezza
			double rapportoLarghezzaAltezza = (double) sfondoImmagineDefault
					.getMinimumWidth()
					/ (double) sfondoImmagineDefault.getMinimumHeight();
			Log.debug(tag, "Il rapporto larghezza/altezza e': "
					+ rapportoLarghezzaAltezza);

			// qui dentro modifico l'altezza del layout che contiene l'immagine
			// in base alla dimensione dell'immagine stessa
			ViewGroup.LayoutParams parametriImmagine = immagineProdotto.getLayoutParams();

			// qui so l'altezza in relazione al rapporto altezza/lunghezza
			// dell'immagine. in modo da trasformare
			// l'immagine senza distorcerla quando la inserisco li
			parametriImmagine.height = (int) (activity
					.getWindowManager().getDefaultDisplay().getWidth() * 1 / 2 / rapportoLarghezzaAltezza);
			parametriImmagine.width = activity.getWindowManager()
					.getDefaultDisplay().getWidth() * 1 / 2;

			immagineProdotto.setLayoutParams(parametriImmagine);

		}

	}

}
