/*
 * Drives the products and premium flows end to end under Robolectric. Each test registers a fresh
 * verified account on the WatsyBackend, logs in, taps through the main screen's controls, then
 * checks the views, dialogs, started intents and what the backend stored. products() and detail()
 * chain together: the profile, then the products list, then a Contenitore_Fragment activity built
 * from the intent the tap started. Backend calls finish in the background, so the checks poll with
 * TestSupport.waitUntil, and drain() runs after each test. Tests that point the watsy.ws.url
 * system property at a local HttpServer restore it in finally, because the property is global to
 * the JVM.
 */
package it.melvalin.watsy.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.inova.c_new_versioon.Contenitore_Fragment;
import it.inova.c_new_versioon.CreaCampagna_Fragment;
import it.inova.c_new_versioon.DettaglioProdottiFragment;
import it.inova.c_new_versioon.NewDialer_Fragment;
import it.inova.c_new_versioon.ProdottiFragment;
import it.inova.c_new_versioon.Tutorial_Sezione_Premium;
import it.inova.c_new_versioon.Your_Campaigns_Fragment;
import it.melvalin.watsy.R;
import it.melvalin.watsy.TestSupport;
import it.melvalin.webservice.ObjectToSoapEquivalentUtil;
import it.melvalin.webservice.WatsyServicePortTypeProxy;
import it.melvalin.webservice.model.StoricoCampagna;
import it.melvalin.webservice.model.VectorStoricoCampagna;
import it.melvalin.webservice.model.WatsonProduct;
import it.obneno.mobile.uifragment.AcquistoFragment;
import it.obneno.mobile.uifragment.WebViewEulaFragment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.backend.WatsyBackend;

/** Products and premium, from the main screen after a login, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PremiumTest.PostingWebView.class)
public class PremiumTest {

	/** Robolectric's WebView keeps only loadUrl; this also keeps what postUrl sends. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Stays null until the page calls postUrl, so buy() polls it for non-null; afterwards it
		 * holds the URL, one space, then the body.
		 */
		String posted;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			// new String(data) decodes the body with the platform default charset, giving for
			// example "... ordine=17" after the URL.
			posted = url + " " + new String(data);
		}
	}

	private WatsyBackend backend;
	private ActivityController<LinphoneActivity> controller;
	private LinphoneActivity main;
	private String email, token;

	/** A fresh account, registered and verified on the backend, logs in: the main screen. */
	@Before
	public void setUp() throws Exception {
		backend = TestSupport.setUp();
		// nanoTime modulo 10^7 appended to "333": a reading ending in 1234567 gives "3331234567",
		// while one ending in 42 gives the shorter "33342", since no zero padding is applied.
		String n = "333" + System.nanoTime() % 10000000L;
		email = "p" + n + "@watsy.test";
		TestSupport.verifiedUser("Anna", "Verdi", email, n);
		// lastCode gives the code the backend last issued for this e-mail, so login must come
		// after verifiedUser.
		controller = TestSupport.login(email, backend.lastCode(email));
		main = controller.get();
		// The session token that login stored; tests pass it to WatsyServicePortTypeProxy to read
		// back what the backend recorded.
		token = TestSupport.prefs().getString("token", null);
	}

	/** Lets every background task of the test finish here, so none posts into the next test. */
	@After
	public void drain() {
		TestSupport.drain();
	}

	private Fragment shown() {
		// A click only commits a fragment transaction; executing the pending ones first makes
		// findFragmentById return the new screen, not the previous one.
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Calling shown() after the click flushes the transaction, so the next assertion sees the
	 * screen the click opened.
	 */
	private void click(int id) {
		main.findViewById(id).performClick();
		shown();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Waits until every background task started so far has run, without delivering their results. */
	private static void backgroundDone() throws InterruptedException {
		// execute() queues on AsyncTask's default serial executor, so this task's doInBackground
		// starts only after every task queued before it. The latch therefore proves they ran,
		// while their results still wait on the main looper, which is not run here.
		CountDownLatch ran = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				ran.countDown();
				return null;
			}
		}.execute();
		// Fails after 15 seconds instead of hanging when an earlier task never ends.
		assertTrue(ran.await(15, TimeUnit.SECONDS));
	}

	/** The message of the alert shown last, once one is up. */
	private static String alert() {
		// ProgressDialog extends AlertDialog, so a spinner shown during a request would count as
		// the latest alert; the wait skips it to reach the real message.
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Profile → the geo-number row (no number yet) → the products: the top-ups, once loaded. */
	private ListView products() {
		click(R.id.main_profilo);
		click(R.id.LinearLayout161);
		assertTrue(shown() instanceof ProdottiFragment);
		ListView ricariche = (ListView) main.findViewById(R.id.listViewRicariche);
		// The adapter is set only once the catalogue reply arrives; until then it is null.
		TestSupport.waitUntil(() -> ricariche.getAdapter() != null);
		return ricariche;
	}

	/** A tap on the catalogue's second top-up: the product screen it starts (type 11). */
	private static Contenitore_Fragment detail(ListView ricariche) {
		// Position 1 is the second row; the view passed is null, so the list's listener must work
		// from the position alone.
		ricariche.performItemClick(null, 1, 0);
		Intent next = TestSupport.nextStarted();
		assertEquals(Contenitore_Fragment.class.getName(), next.getComponent().getClassName());
		assertEquals(11, next.getIntExtra("type", 0));
		// Robolectric does not launch started activities, so the container is built from the
		// intent here; setup() takes it through create, start and resume.
		return Robolectric.buildActivity(Contenitore_Fragment.class, next).setup().get();
	}

	/** Products: profile → the geo-number row (no number yet) → top-ups and subscriptions → a top-up opens its detail. */
	@Test
	public void catalogue() {
		ListView ricariche = products();
		ListView abbonamenti = (ListView) main.findViewById(R.id.listViewAbbonamenti);
		// The backend's catalogue has three top-ups.
		assertEquals(3, ricariche.getAdapter().getCount());
		// The expected price text has a comma decimal and a no-break space before the euro sign,
		// so 10 gives "10,00 €"; any change to the formatting breaks these checks.
		assertEquals(List.of("Ricarica 10 euro", "10,00\u00a0€"), TestSupport.texts(ricariche.getAdapter().getView(1, null, ricariche)));
		assertEquals(List.of("Numero geografico", "2,99\u00a0€"), TestSupport.texts(abbonamenti.getAdapter().getView(0, null, abbonamenti)));
		Contenitore_Fragment c = detail(ricariche);
		assertTrue(c.getSupportFragmentManager().findFragmentById(R.id.contenitore) instanceof DettaglioProdottiFragment);
	}

	/** A token the backend no longer knows: the catalogue's failure is shown, with no endless reloads. */
	@Test
	public void catalogueTokenExpired() {
		click(R.id.main_profilo);
		// The profile's own refreshes finish with the valid token first, so that only the
		// catalogue request meets the expired one.
		TestSupport.drain();
		backend.expireTokens(email);
		click(R.id.LinearLayout161);
		assertEquals(main.getString(R.string.errore_generico), alert());
		// A null adapter shows that the failure left the list unfilled.
		assertEquals(null, ((ListView) main.findViewById(R.id.listViewRicariche)).getAdapter());
	}

	/** A server in trouble, whose fault has no detail: the failure is shown. */
	@Test
	public void catalogueFaultWithoutDetail() {
		// Restored in finally so that a failed assertion does not leave getAvailableProduct
		// failing for later requests.
		backend.setFailing("getAvailableProduct", true);
		try {
			click(R.id.main_profilo);
			click(R.id.LinearLayout161);
			assertEquals(main.getString(R.string.errore_generico), alert());
		} finally {
			backend.setFailing("getAvailableProduct", false);
		}
	}

	/** Product detail: name, description, price on the button; buy → the backend's payment page is posted in the WebView. */
	@Test
	public void buy() {
		Contenitore_Fragment c = detail(products());
		assertEquals(List.of("Ricarica 10 euro", "Ricarica del credito telefonico di 10 euro", "10,00\u00a0€"),
				TestSupport.texts(c.findViewById(R.id.contenitore)));
		c.findViewById(R.id.buttonAcquistaRicarica).performClick();
		// The buy click commits AcquistoFragment; this makes it current before the check below.
		c.getSupportFragmentManager().executePendingTransactions();
		assertTrue(c.getSupportFragmentManager().findFragmentById(R.id.contenitore) instanceof AcquistoFragment);
		// Shadow.extract returns a PostingWebView because the class-level @Config registers it in
		// place of the default shadow.
		PostingWebView web = Shadow.extract(c.findViewById(R.id.webViewPagamento));
		TestSupport.waitUntil(() -> web.posted != null);
		// The string must be the backend's /pay URL on its port, one space, then ordine= followed
		// by digits; the assertion message shows the actual string.
		assertTrue(web.posted, web.posted.matches("http://127\\.0\\.0\\.1:" + backend.port() + "/pay ordine=\\d+"));
	}

	/** A product taken off sale while its detail is open: the backend's message, and closing it leaves the purchase screen. */
	@Test
	public void buyRefused() {
		Contenitore_Fragment c = detail(products());
		// The product goes off sale only after its detail is loaded, so the refusal comes from the
		// purchase request and not from the catalogue.
		backend.setOnSale(2, false);
		try {
			c.findViewById(R.id.buttonAcquistaRicarica).performClick();
			// This is the same wait as alert(), written out here because the dialog object itself
			// is needed for its button.
			TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		} finally {
			backend.setOnSale(2, true);
		}
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(c.getString(R.string.error_1), shadowOf(d).getMessage().toString());
		// Closing the refusal through its neutral button must bring the container back to the
		// product detail.
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestSupport.waitUntil(() -> c.getSupportFragmentManager().findFragmentById(R.id.contenitore) instanceof DettaglioProdottiFragment);
	}

	/** The first premium visit shows the two slides; back pops them; the next visit lists the campaigns. */
	@Test
	public void premiumTutorial() {
		click(R.id.main_premium);
		assertTrue(shown() instanceof Tutorial_Sezione_Premium);
		assertEquals(main.getString(R.string.title_slide), text(R.id.textView1));
		assertEquals(main.getString(R.string.slide_1), text(R.id.textView_bady));
		((ViewPager) main.findViewById(R.id.awesomepagerTutorial)).setCurrentItem(1);
		assertEquals(main.getString(R.string.title_slide_2), text(R.id.textView1));
		assertEquals(main.getString(R.string.slide_2), text(R.id.textView_bady));
		ImageView icon = (ImageView) main.findViewById(R.id.imageView1);
		// getCreatedFromResId checks which drawable resource the slide icon was loaded from.
		assertEquals(R.drawable.iconaslider2_nera, shadowOf(icon.getDrawable()).getCreatedFromResId());
		click(R.id.back);
		assertTrue(shown() instanceof NewDialer_Fragment);
		// On the second visit the tutorial is skipped, so the fact that it was seen must persist
		// between visits.
		click(R.id.main_premium);
		assertTrue(shown() instanceof Your_Campaigns_Fragment);
	}

	/** The tutorial's slides come back when the system re-creates the main screen (a rotation). */
	@Test
	public void premiumTutorialRecreated() {
		click(R.id.main_premium);
		ViewPager shownPager = (ViewPager) main.findViewById(R.id.awesomepagerTutorial);
		// Both pages must exist before the recreation, so the check that follows tests how the
		// pager is restored, not its first inflation.
		TestSupport.waitUntil(() -> shownPager.getChildCount() == 2);
		// recreate() destroys the activity and builds a new one, as a rotation does; main must be
		// replaced because the helpers read that field.
		controller.recreate();
		main = controller.get();
		assertTrue(shown() instanceof Tutorial_Sezione_Premium);
		ViewPager pager = (ViewPager) main.findViewById(R.id.awesomepagerTutorial);
		pager.setCurrentItem(1);
		assertEquals(main.getString(R.string.title_slide_2), text(R.id.textView1));
		// Exactly two children means the restored pager neither lost nor duplicated its pages.
		assertEquals(2, pager.getChildCount());
	}

	/** The campaign screen filled in (woman, the country's first region) and sent: the payment page opens. */
	private void sendCampaign(String header, String body) {
		click(R.id.main_crea_campagna);
		assertTrue(shown() instanceof CreaCampagna_Fragment);
		((EditText) main.findViewById(R.id.editText1)).setText(header);
		((EditText) main.findViewById(R.id.editText3)).setText(body);
		((EditText) main.findViewById(R.id.editText2)).setText("www.example.com/saldi");
		click(R.id.rel_sex);
		// Position 2 of the sex list is the choice that createCampaign later reads back as "F".
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		click(R.id.rel_region);
		ListView regioni = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Position 0 is "all regions", so position 1 is the country's first region, checked as
		// Abruzzo below.
		assertEquals(main.getString(R.string.all_regions), regioni.getAdapter().getItem(0));
		regioni.performItemClick(null, 1, 1);
		assertEquals("Abruzzo", text(R.id.TextView02));
		click(R.id.button_done);
		// Sending waits for the backend's reply before the payment page replaces the form, so the
		// check has to poll.
		TestSupport.waitUntil(() -> shown() instanceof WebViewEulaFragment);
	}

	/** Create campaign: header and body with counters, a link, sex and the country's first region → the campaign's payment page opens. */
	@Test
	public void createCampaign() throws Exception {
		click(R.id.main_crea_campagna);
		((EditText) main.findViewById(R.id.editText1)).setText("Saldi");
		((EditText) main.findViewById(R.id.editText3)).setText("Sconti del 20% fino a domenica");
		// The counters update as text is set: "Saldi" is 5 of 45 characters, and "Sconti del 20%
		// fino a domenica" is 30 of 180.
		assertEquals("5/45", text(R.id.textView5));
		assertEquals("30/180", text(R.id.textView3));
		sendCampaign("Saldi", "Sconti del 20% fino a domenica");
		// Unlike a product purchase, which posts, the campaign's payment page is opened with
		// loadUrl, so the last loaded URL holds it.
		String page = shadowOf((WebView) main.findViewById(R.id.webViewEula)).getLastLoadedUrl();
		assertTrue(page, page.matches("http://127\\.0\\.0\\.1:" + backend.port() + "/pay\\?campagna=\\d+"));
		// The account is new, so its campaign history holds only the campaign just sent.
		StoricoCampagna sent = new WatsyServicePortTypeProxy().getStoricoCampagna(token).get(0);
		assertEquals("Abruzzo", sent.regione);
		assertEquals("F", sent.sesso);
	}

	/** An empty header: its error, and nothing is sent. */
	@Test
	public void campaignWithoutHeader() throws Exception {
		click(R.id.main_crea_campagna);
		((EditText) main.findViewById(R.id.editText3)).setText("Solo il testo");
		click(R.id.button_done);
		// The empty header gets an inline error on its EditText instead of a dialog.
		assertEquals(main.getString(R.string.alert_cf_error_campo_vuoto), ((EditText) main.findViewById(R.id.editText1)).getError().toString());
		assertTrue(shown() instanceof CreaCampagna_Fragment);
		VectorStoricoCampagna sent = new WatsyServicePortTypeProxy().getStoricoCampagna(token);
		// A history with no campaigns may come back as null or as an empty vector, so both are
		// accepted.
		assertTrue(sent == null || sent.isEmpty());
	}

	/** The campaign screen left before the reply, once sent and once refused: the screen the user went to stays. */
	@Test
	public void campaignLeftBeforeReply() throws Exception {
		for (int i = 0; i < 2; i++) {
			// On the first pass the campaign is sent; on the second the expired token makes the
			// backend refuse it.
			if (i == 1)
				backend.expireTokens(email);
			click(R.id.main_crea_campagna);
			((EditText) main.findViewById(R.id.editText1)).setText("Saldi");
			((EditText) main.findViewById(R.id.editText3)).setText("Sconti su tutto");
			click(R.id.button_done);
			// The request has run, but its result is not yet delivered when the user moves to the
			// dialer.
			backgroundDone();
			click(R.id.main_dialer);
			// Delivering the late result must not switch the screen back from the dialer.
			TestSupport.drain();
			assertTrue(shown() instanceof NewDialer_Fragment);
		}
	}

	/** Your campaigns: a campaign sent, then premium past its tutorial: the campaign with header, text, date, profiles reached and feedback. */
	@Test
	public void yourCampaigns() {
		sendCampaign("Saldi", "Sconti su tutto");
		click(R.id.main_premium);
		// The tutorial appears on the first premium visit even after a campaign, so it has to be
		// passed before the list shows.
		assertTrue(shown() instanceof Tutorial_Sezione_Premium);
		click(R.id.back);
		click(R.id.main_premium);
		ListView list = (ListView) main.findViewById(R.id.listView1);
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		List<String> row = TestSupport.texts(list.getAdapter().getView(0, null, list));
		assertEquals(List.of("Saldi", "Sconti su tutto"), row.subList(0, 2));
		// The date shows as year-month-day; the assertion message shows the text if it does not
		// match.
		assertTrue(row.get(2), row.get(2).matches("\\d{4}-\\d{2}-\\d{2}"));
		// Positions 4 and 6 of the row's texts hold the two counts, both 0 for a campaign just
		// sent.
		assertEquals(List.of("0", "0"), List.of(row.get(4), row.get(6)));
	}

	/** The campaigns left before their list arrives: the screen the user went to stays. */
	@Test
	public void yourCampaignsLeftBeforeReply() throws Exception {
		click(R.id.main_premium);
		click(R.id.back);
		click(R.id.main_premium);
		assertTrue(shown() instanceof Your_Campaigns_Fragment);
		// The list request has run, but its reply is still undelivered.
		backgroundDone();
		click(R.id.main_dialer);
		TestSupport.drain();
		assertTrue(shown() instanceof NewDialer_Fragment);
	}

	/** Create campaign with a reply that is no SOAP (a web page), then an HTTP error: the campaign is not sent, and the screen says so. */
	@Test
	public void campaignUnreadableReply() throws Exception {
		// A one-element array lets the handler lambda see the status code change from 200 to 503.
		int[] stato = { 200 };
		// Port 0 lets the system pick a free loopback port.
		HttpServer pagina = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		pagina.createContext("/", ex -> {
			byte[] html = "<html><body>Servizio non disponibile</body></html>".getBytes();
			ex.sendResponseHeaders(stato[0], html.length);
			ex.getResponseBody().write(html);
			ex.close();
		});
		pagina.start();
		click(R.id.main_crea_campagna);
		((EditText) main.findViewById(R.id.editText1)).setText("Saldi");
		((EditText) main.findViewById(R.id.editText3)).setText("Sconti su tutto");
		// Requests already under way finish against the real backend before the URL is switched.
		TestSupport.drain();
		// Requests made after this go to the HTML server.
		System.setProperty("watsy.ws.url", "http://127.0.0.1:" + pagina.getAddress().getPort() + "/");
		try {
			click(R.id.button_done);
			// The first reply is status 200 but HTML, so it cannot be parsed as SOAP.
			TestSupport.waitUntil(() -> main.getString(R.string.wizard_failed).equals(ShadowToast.getTextOfLatestToast()));
			stato[0] = 503;
			// Clearing the toasts keeps the second wait from passing on the first failure's toast.
			ShadowToast.reset();
			click(R.id.button_done);
			TestSupport.waitUntil(() -> main.getString(R.string.wizard_failed).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restores the backend's URL and stops the server even when a wait fails.
			System.setProperty("watsy.ws.url", backend.url());
			pagina.stop(0);
		}
		assertTrue(shown() instanceof CreaCampagna_Fragment);
	}

	/** Products and campaigns: numbers that arrive typed as declared (Float cost, Long ids) or as a product id past the int range. */
	@Test
	public void typedAndLongNumbersAreRead() {
		SoapObject campagna = new SoapObject("", "item");
		campagna.addProperty("costo", Float.valueOf(2.5f));
		// 3000000000 is above Integer.MAX_VALUE (2147483647), so the id must be read as a long.
		campagna.addProperty("id", Long.valueOf(3000000000L));
		campagna.addProperty("userId", Long.valueOf(7L));
		StoricoCampagna letta = new StoricoCampagna(campagna);
		// A delta of 0 requires the float to be read exactly.
		assertEquals(2.5f, letta.costo, 0f);
		assertEquals(3000000000L, letta.id);
		assertEquals(7L, letta.userId);
		SoapObject prodotto = new SoapObject("", "item");
		// Here the id arrives as text in a SoapPrimitive, which must be parsed as a long; the next
		// case passes it already typed as a Long.
		prodotto.addProperty("productId", new SoapPrimitive("", "productId", "3000000000"));
		assertEquals(3000000000L, new WatsonProduct(prodotto).productId);
		SoapObject tipizzato = new SoapObject("", "item");
		tipizzato.addProperty("productId", Long.valueOf(3000000000L));
		assertEquals(3000000000L, new WatsonProduct(tipizzato).productId);
	}

	/** The conversion helpers: a product's properties are named after its fields; a primitive read as an array gives its text. */
	@Test
	public void soapConversions() {
		WatsonProduct prodotto = new WatsonProduct();
		prodotto.name = "Ricarica 5 euro";
		// Each field becomes a property of the same name, so the name field is read back under
		// "name".
		SoapObject richiesta = ObjectToSoapEquivalentUtil.castObjectToSoapObject(prodotto);
		assertEquals("Ricarica 5 euro", richiesta.getProperty("name"));
		// The result compared is the String "a,b": the primitive's text, unsplit, even though an
		// array type is asked for.
		assertEquals("a,b", ObjectToSoapEquivalentUtil.castSoapToObject(new SoapPrimitive("", "x", "a,b"), String[].class));
	}
}
