/*
 * Checks the chat feature against a real XMPP server. setUp creates verified accounts for the
 * app's user (me) and for Bruno, each of which the backend gives a chat account, and adds Bruno to
 * the address book. Each test calls login(), which logs in from the launcher, syncs the contacts,
 * builds Chat_Service from the intent the main screen started, and waits until its connection is
 * authenticated. Only then do other users, connected with plain Smack through peer(), send
 * messages. Outcomes are read from the app's chat database (rows), the notification with id 0,
 * broadcasts and the screens' texts, and tearDown closes peers, service and main screen.
 */
package it.melvalin.watsy.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import it.inova.chat.Chat_Activity;
import it.inova.chat.Chat_Service;
import it.inova.chat.Fragment_Chat;
import it.inova.chat.New_Chat_Activity;
import it.melvalin.watsy.R;
import it.melvalin.watsy.TestSupport;
import it.melvalin.webservice.model.VoipToken;
import it.obneno.mobile.database.DataBaseChat;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.backend.WatsyBackend;
import stubs.contacts.RubricaProvider;

/** Chat between the app's user and other users on the real chat server (prosody, stubs/chat-server.sh). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

	/**
	 * The chat server's domain: peers log in to it, and messages are addressed to
	 * chat-user@DOMAIN.
	 */
	private static final String DOMAIN = "chatdomain.example";
	/**
	 * Source of the eight random digits in each new account's number.
	 */
	private static final Random RANDOM = new Random();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every peer connection opened in a test; tearDown disconnects them all.
	 */
	private final List<XMPPConnection> peers = new ArrayList<XMPPConnection>();
	private WatsyBackend backend;
	/**
	 * A readable handle on the app's chat database, opened in setUp and closed in tearDown; rows()
	 * queries through it.
	 */
	private SQLiteDatabase chat;
	private ActivityController<LinphoneActivity> main;
	/**
	 * Null until start(). conversationOpensBeforeChatServiceConnects destroys the service itself
	 * and sets this back to null, so tearDown skips it.
	 */
	private ServiceController<Chat_Service> service;
	/** The app's user and another user, each {e-mail, password, chat user, chat password, number}. */
	private String[] me, bruno;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.setUp();
		// Robolectric's media player shadow fails on a data source it has no info for. This
		// provider answers every source with empty info, so media the app prepares does not throw.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		chat = new DataBaseChat(app).getReadableDatabase();
		me = user("Ugo");
		bruno = user("Bruno");
		// Contact 1 is Bruno under his number, so his messages are shown as "Bruno".
		RubricaProvider.addContact(1, "Bruno", bruno[4]);
	}

	@After
	public void tearDown() throws Exception {
		for (XMPPConnection c : peers) {
			c.disconnect();
		}
		if (service != null) {
			// the service disconnects in the background; the next test's connection must not be the one it closes
			XMPPConnection c = Chat_Service.getConnection();
			service.destroy();
			TestSupport.waitUntil(() -> !c.isConnected());
		}
		if (main != null) {
			// Takes the main screen through the rest of its lifecycle, so it does not outlive the
			// test.
			main.pause().stop().destroy();
		}
		chat.close();
	}

	/** Chat service: a message from another user is stored, notified, counted and acknowledged; boot starts the service, shutdown stops it. */
	@Test
	public void incomingMessageIsStoredNotifiedAndCounted() throws Exception {
		login();
		XMPPConnection b = peer(bruno);
		List<String> receipts = new CopyOnWriteArrayList<String>();
		DeliveryReceiptManager.getInstanceFor(b).addReceiptReceivedListener((from, to, id) -> receipts.add(id));
		// Chat_Service.count is static and carries over from earlier tests, so the expected counts
		// are relative to this snapshot.
		int count = Chat_Service.count;
		// The returned packet id is what Bruno's receipt listener records and what the app stores
		// as id_chat_text.
		String id = send(b, me[2], "Ciao!");
		// Both signals are needed: the receipt shows the app acknowledged the message, and the
		// "Chat (n)" label shows the unread count reached the main screen.
		TestSupport.waitUntil(() -> receipts.contains(id) && TestSupport.texts(main.get()).contains("Chat (" + (count + 1) + ")"));
		// Both the stored message id and the CHAT_WATSY id are Bruno's chat user from its eighth
		// character on.
		String number = bruno[2].substring(7);
		// read is false because the message is not yet read, and dest is the literal local_user.
		assertEquals(List.of(number + "|Ciao!|" + bruno[2] + "|local_user|false|" + id), rows("select id,text,user,dest,read,id_chat_text from CHAT_TEXT"));
		assertEquals(List.of(number + "|Bruno|" + bruno[2]), rows("select id,name,user from CHAT_WATSY"));
		Notification n = notification();
		assertEquals("Bruno", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Ciao!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(bruno[2], shadowOf(n.contentIntent).getSavedIntent().getStringExtra("to"));
		assertEquals(count + 1, Chat_Service.count);
		// Unread count per sender, keyed by chat user.
		assertEquals(1, (int) Chat_Service.map.get(bruno[2]));
		List<String> broadcasts = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Action plus the badge count when present. For example, with count 4 beforehand the
			// entry is "android.intent.action.BADGE_COUNT_UPDATE 5".
			broadcasts.add(i.getAction() + (i.hasExtra("badge_count") ? " " + i.getIntExtra("badge_count", -1) : ""));
		}
		assertTrue(broadcasts.containsAll(List.of("android.intent.action.BADGE_COUNT_UPDATE " + (count + 1), "UpdateInfo")));

		// Boot completed must start Chat_Service and shutdown must stop it; both are read from the
		// started and stopped service queues.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		idle();
		assertEquals(Chat_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(Chat_Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** Chat service: a message from a contact without a photo, after one from a contact with a photo, is stored and notified without a photo. */
	@Test
	public void incomingMessageKeepsItsSendersPhoto() throws Exception {
		String[] carla = user("Carla");
		RubricaProvider.addContact(2, "Carla", carla[4]);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40×40 PNG becomes Bruno's contact photo (contact 1); Carla, contact 2, has none.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		RubricaProvider.setPhoto(1, png.toByteArray());
		login();
		send(peer(bruno), me[2], "Sono Bruno");
		TestSupport.waitUntil(() -> rows("select user from CHAT_WATSY").size() == 1);
		send(peer(carla), me[2], "Sono Carla");
		TestSupport.waitUntil(() -> rows("select user from CHAT_WATSY").size() == 2);
		// Bruno's conversation keeps image "1", and Carla's is empty rather than taking Bruno's.
		assertEquals(List.of(bruno[2] + "|1", carla[2] + "|"), rows("select user,image from CHAT_WATSY"));
		// Notification id 0 is replaced by each message, so this one is Carla's, and its photo
		// extra must be empty.
		assertEquals("", shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("codicephoto"));
	}

	/** The chat list shows conversations newest first with unread counts; search, tap, long-press delete and "+". */
	@Test
	public void chatListShowsConversations() throws Exception {
		String[] carla = user("Carla");
		RubricaProvider.addContact(2, "Carla", carla[4]);
		login();
		send(peer(bruno), me[2], "Sono Bruno");
		TestSupport.waitUntil(() -> rows("select id from CHAT_TEXT").size() == 1);
		// More than a second passes between the two messages, so their stored times differ and the
		// newest-first order is determined.
		Thread.sleep(1100);
		send(peer(carla), me[2], "Sono Carla");
		TestSupport.waitUntil(() -> rows("select id from CHAT_TEXT").size() == 2);
		View list = openChatList();
		ListView rows = (ListView) list.findViewById(R.id.chatList);
		List<String> texts = TestSupport.texts(rows);
		// Times depend on the clock, so strings of the form HH:mm dd/MM/yyyy are dropped before
		// comparing.
		texts.removeIf(t -> t.matches("\\d\\d:\\d\\d \\d\\d/\\d\\d/\\d{4}"));
		// Carla's newer conversation comes first; each row shows the name, the last text and the
		// unread count.
		assertEquals(List.of("Carla", "Sono Carla", "1", "Bruno", "Sono Bruno", "1"), texts);

		((EditText) list.findViewById(R.id.invite)).setText("Bru");
		// One idle applies the "Bru" search, leaving only Bruno's conversation.
		idle();
		assertEquals(1, rows.getCount());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent open = TestSupport.nextStarted();
		assertEquals(Chat_Activity.class.getName(), open.getComponent().getClassName());
		assertEquals(List.of(bruno[2], "Bruno"), List.of(open.getStringExtra("to"), open.getStringExtra("name")));

		// Long press on Bruno's row. The positive button deletes his conversation and his messages
		// from both tables.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.elimina_chat), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of(carla[2]), rows("select user from CHAT_WATSY"));
		assertEquals(List.of("Sono Carla"), rows("select text from CHAT_TEXT"));
		assertEquals("Carla", TestSupport.texts(rows).get(0));

		list.findViewById(R.id.buttonaddchat).performClick();
		assertEquals(New_Chat_Activity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}

	/** New chat: "+" lists the app contacts; search and a tap open the conversation with the chosen one (and a later receipt marks the message read). */
	@Test
	public void newChatOpensConversationWithContact() throws Exception {
		String[] carla = user("Carla");
		RubricaProvider.addContact(2, "Carla", carla[4]);
		login();
		openChatList().findViewById(R.id.buttonaddchat).performClick();
		ActivityController<New_Chat_Activity> newChat = Robolectric.buildActivity(New_Chat_Activity.class, TestSupport.nextStarted()).setup();
		// A letter separator precedes each initial's group: B over Bruno, C over Carla.
		assertEquals(List.of("B", "Bruno", "C", "Carla"), TestSupport.texts(newChat.get().findViewById(R.id.chatList)));
		((EditText) newChat.get().findViewById(R.id.invite)).setText("car");
		// Search ignores case, so "car" finds Carla.
		idle();
		ListView rows = (ListView) newChat.get().findViewById(R.id.chatList);
		assertEquals(List.of("C", "Carla"), TestSupport.texts(rows));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// Picking a contact finishes the picker and starts Chat_Activity for that contact.
		assertTrue(newChat.get().isFinishing());

		XMPPConnection c = peer(carla);
		// Auto receipts are off, so Carla's receipt can be sent by hand later, after the
		// conversation is paused.
		DeliveryReceiptManager.getInstanceFor(c).disableAutoReceipts();
		// Collects chat messages that reach Carla; nextResult waits up to 5 s for one.
		PacketCollector received = c.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		ActivityController<Chat_Activity> conversation = Robolectric.buildActivity(Chat_Activity.class, TestSupport.nextStarted()).setup();
		assertEquals("Carla", conversation.get().getSupportActionBar().getTitle());
		type(conversation.get(), "Ciao Carla");
		Message m = (Message) received.nextResult(5000);
		assertEquals("Ciao Carla", m.getBody());

		// Carla's receipt comes after the conversation is closed: Chat_Service marks the message read
		conversation.pause();
		ack(c, m);
		TestSupport.waitUntil(() -> rows("select read from CHAT_TEXT").equals(List.of("true")));
	}

	/** New chat: a search that leaves out rows keeps one letter separator over each letter's first row. */
	@Test
	public void newChatSearchKeepsLetterSeparators() throws Exception {
		String[] carla = user("Carla"), cesare = user("Cesare");
		RubricaProvider.addContact(2, "Carla", carla[4]);
		RubricaProvider.addContact(3, "Cesare", cesare[4]);
		login();
		openChatList().findViewById(R.id.buttonaddchat).performClick();
		ActivityController<New_Chat_Activity> newChat = Robolectric.buildActivity(New_Chat_Activity.class, TestSupport.nextStarted()).setup();
		((EditText) newChat.get().findViewById(R.id.invite)).setText("a");
		idle();
		assertEquals(List.of("C", "Carla", "Cesare"), TestSupport.texts(newChat.get().findViewById(R.id.chatList)));
	}

	/** The conversation shows the history, sends, receives live, turns the tick double on receipt; Back returns to the chat list. */
	@Test
	public void conversationSendsAndReceives() throws Exception {
		login();
		XMPPConnection b = peer(bruno);
		// The collector is created before anything is sent, so no message to Bruno is missed.
		PacketCollector received = b.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		send(b, me[2], "Ciao!");
		waitMessageStored();
		// The main screen is torn down first, so the conversation opens on its own from the
		// notification.
		main.pause().stop().destroy();
		main = null;
		ActivityController<Chat_Activity> conversation = Robolectric.buildActivity(Chat_Activity.class,
				shadowOf(notification().contentIntent).getSavedIntent()).setup();
		Chat_Activity ca = conversation.get();
		assertEquals("Bruno", ca.getSupportActionBar().getTitle());
		assertTrue(TestSupport.texts(ca).contains("Ciao!"));

		type(ca, "Come stai?");
		assertEquals("Come stai?", ((Message) received.nextResult(5000)).getBody());
		// Bruno's automatic receipt marks the sent message read in the table; after that, its
		// row's icon turns into the double tick.
		TestSupport.waitUntil(() -> rows("select read from CHAT_TEXT where text='Come stai?'").equals(List.of("true")));
		ListView list = (ListView) ca.findViewById(R.id.listView1);
		// Row 0 is Bruno's "Ciao!" and row 1 is the sent message.
		TestSupport.waitUntil(() -> list.getChildCount() > 1 && shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.imageView1)).getDrawable())
				.getCreatedFromResId() == R.drawable.ic_done_all_black_48dp);

		send(b, me[2], "Bene, grazie");
		TestSupport.waitUntil(() -> TestSupport.texts(list).contains("Bene, grazie"));
		assertEquals(List.of("Ciao!", "Come stai?", "Bene, grazie"), rows("select text from CHAT_TEXT"));

		ca.onBackPressed();
		Intent back = TestSupport.nextStarted();
		// Back starts the main screen with select_frag 1, which puts Fragment_Chat in
		// content_frame.
		assertEquals(1, back.getIntExtra("select_frag", 0));
		main = Robolectric.buildActivity(LinphoneActivity.class, back).setup();
		assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Fragment_Chat);
		assertTrue(TestSupport.texts(main.get()).containsAll(List.of("Bruno", "Bene, grazie")));
	}

	/** A conversation in a new process, where Chat_Service has no connection yet, opens from the notification and waits for the connection. */
	@Test
	public void conversationOpensBeforeChatServiceConnects() throws Exception {
		login();
		send(peer(bruno), me[2], "Ciao!");
		waitMessageStored();
		XMPPConnection c = Chat_Service.getConnection();
		service.destroy();
		service = null;
		TestSupport.waitUntil(() -> !c.isConnected());
		// the app's process ends; in a new one Chat_Service has not run yet
		Field connection = Chat_Service.class.getDeclaredField("connection");
		connection.setAccessible(true);
		connection.set(null, null);
		Chat_Activity ca = Robolectric.buildActivity(Chat_Activity.class, shadowOf(notification().contentIntent).getSavedIntent()).setup().get();
		// drain lets the activity's background loads finish. The progress view stays visible
		// because Chat_Service has no connection.
		TestSupport.drain();
		assertEquals("Bruno", ca.getSupportActionBar().getTitle());
		assertTrue(TestSupport.texts(ca).contains("Ciao!"));
		assertEquals(View.VISIBLE, ca.findViewById(R.id.connetion_prog).getVisibility());
	}

	/** Conversation: a message that comes in while the UI thread lays the conversation's list out. */
	@Test
	public void incomingMessageWhileListLaysOut() throws Exception {
		login();
		XMPPConnection b = peer(bruno);
		send(b, me[2], "Ciao!");
		waitMessageStored();
		Chat_Activity ca = Robolectric.buildActivity(Chat_Activity.class, shadowOf(notification().contentIntent).getSavedIntent()).setup().get();
		ListView list = (ListView) ca.findViewById(R.id.listView1);
		// Waits until the stored "Ciao!" is the list's only child.
		TestSupport.waitUntil(() -> list.getChildCount() == 1);
		// the UI thread measures the list, the message comes in (the conversation's listener stores it on the
		// connection's thread), then the UI thread lays the list out
		list.forceLayout();
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		send(b, me[2], "Ci sei?");
		// A busy wait that never idles the looper, so the UI thread runs nothing between measure
		// and layout while the connection's thread stores the message.
		while (rows("select text from CHAT_TEXT").size() < 2) {
			Thread.sleep(20);
		}
		// Lays the list out after its data changed since the measure, which is the case under
		// test.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		TestSupport.waitUntil(() -> TestSupport.texts(list).contains("Ci sei?"));
	}

	/** A chat password the chat server no longer takes: the failure is reported to the backend with feedback and the service starts again. */
	@Test
	public void wrongChatPasswordIsReported() throws Exception {
		// Re-registers the app user's chat account on the server with a new password, so the
		// stored credentials no longer log in.
		Process p = new ProcessBuilder("bash", "stubs/chat-server.sh", "register", me[2], "cambiata").redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
		start();
		// The two spaces after "per" are part of the expected report; the exception text follows
		// the prefix.
		String report = "Errore di connessione alla chat per  username: " + me[2] + " exception : ";
		TestSupport.waitUntil(() -> backend.feedback(me[0]).stream().anyMatch(f -> f.startsWith(report)));
		assertFalse(Chat_Service.getConnection().isAuthenticated());
		// After reporting, the service stopped itself, and a new start of Chat_Service is expected
		// on the started-service queue.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(Chat_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** A message from a sender who is not among the contacts is shown under the sender's number. */
	@Test
	public void messageFromUnknownSender() throws Exception {
		String[] dario = user("Dario");
		login();
		send(peer(dario), me[2], "Chi sono?");
		waitMessageStored();
		// The shown name is "555" followed by the sender's chat user from index 7 on, padded to
		// six digits; a tail of 42 gives "555000042".
		String number = "555" + new DecimalFormat("000000").format(Integer.parseInt(dario[2].substring(7)));
		assertEquals(number, notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(List.of(number + "|" + dario[2]), rows("select name,user from CHAT_WATSY"));
		// The first two texts of the list are the number, used as the name, and then the message.
		assertEquals(List.of(number, "Chi sono?"), TestSupport.texts(openChatList().findViewById(R.id.chatList)).subList(0, 2));
	}

	/**
	 * The user logs in from the launcher and opens the contacts once (the phone book's first sync); the main screen
	 * has started Chat_Service, which connects with the stored SIP credentials.
	 */
	private void start() {
		main = TestSupport.login(me[0], me[1]);
		TestSupport.openContacts(main.get());
		Intent started;
		// Each getNextStartedService call consumes one intent, so the loop skips other services
		// until it reaches Chat_Service's start.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(Chat_Service.class.getName()));
		// Creates the service from the intent the app sent and delivers one start command, with
		// flags 0 and start id 1.
		service = Robolectric.buildService(Chat_Service.class, started).create().startCommand(0, 1);
	}

	/** Waits until the service has notified the first incoming message and stored it, which it does after notifying. */
	private void waitMessageStored() {
		TestSupport.waitUntil(() -> notification() != null && !rows("select user from CHAT_WATSY").isEmpty());
	}

	private void login() {
		start();
		// Peers' messages reach the app only once this connection is authenticated, so tests send
		// only after login.
		TestSupport.waitUntil(() -> Chat_Service.getConnection() != null && Chat_Service.getConnection().isAuthenticated());
	}

	private View openChatList() {
		main.get().findViewById(R.id.main_chat).performClick();
		idle();
		// The chat list is the fragment now in content_frame; its root view is returned.
		return main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	private static void type(Chat_Activity conversation, String text) {
		((EditText) conversation.findViewById(R.id.editText1)).setText(text);
		conversation.findViewById(R.id.button1).performClick();
		// Idle runs the work posted by the send click.
		idle();
	}

	private Notification notification() {
		// Only notification id 0 is read; a later notification with that id replaces the earlier
		// one.
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A new verified account on the backend, which gives it its chat account: {e-mail, password, chat user, chat password, number}. */
	private String[] user(String name) throws Exception {
		String number = "35" + String.format("%08d", RANDOM.nextInt(100000000)), email = name.toLowerCase() + number + "@chat.test";
		VoipToken t = TestSupport.verifiedUser(name, "Test", email, number);
		// The e-mail's last code is the login password; the chat user and password come from the
		// verified token.
		return new String[] { email, backend.lastCode(email), t.getVoip_username(), t.getVoip_password(), number };
	}

	/** Another user's client: plain Smack, acknowledging what it receives. */
	private XMPPConnection peer(String[] user) throws Exception {
		XMPPTCPConnection c = new XMPPTCPConnection(new ConnectionConfiguration("127.0.0.1", 5290, DOMAIN));
		c.connect();
		c.login(user[2], user[3]);
		// Auto receipts answer every received message that asks for one.
		DeliveryReceiptManager.getInstanceFor(c).enableAutoReceipts();
		// a round trip after login: the server has taken the client's presence, so messages reach it live
		assertTrue(PingManager.getInstanceFor(c).pingMyServer());
		// Kept so tearDown can disconnect it.
		peers.add(c);

		return c;
	}

	/** A receipt for the message, as sent by a client that shows it later. */
	private static void ack(XMPPConnection c, Message m) throws Exception {
		// A normal-type message back to the sender, carrying a DeliveryReceipt for the original
		// packet id.
		Message receipt = new Message(m.getFrom(), Message.Type.normal);
		receipt.addExtension(new DeliveryReceipt(m.getPacketID()));
		c.sendPacket(receipt);
	}

	private static String send(XMPPConnection from, String to, String text) throws Exception {
		Message m = new Message(to + "@" + DOMAIN, Message.Type.chat);
		m.setBody(text);
		// Asks the receiver for a receipt; the app's acknowledgment answers it.
		DeliveryReceiptManager.addDeliveryReceiptRequest(m);
		from.sendPacket(m);
		// The packet id generated for the message; tests match receipts and stored ids against it.
		return m.getPacketID();
	}

	private List<String> rows(String sql) {
		List<String> out = new ArrayList<String>();
		Cursor c = chat.rawQuery(sql, null);
		while (c.moveToNext()) {
			// Columns are joined with "|", so a user with an empty image gives "user|".
			StringBuilder row = new StringBuilder(c.getString(0));
			for (int i = 1; i < c.getColumnCount(); i++) {
				row.append('|').append(c.getString(i));
			}
			out.add(row.toString());
		}
		c.close();
		return out;
	}
}
