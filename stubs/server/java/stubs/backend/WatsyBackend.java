/*
 * Stand-in for the app's SOAP backend (the WatsyService behind WebService's vendor URL), with its
 * mail and SMS gateways (an outbox kept in memory and printed on the log) and the SIP server's
 * record of missed calls (seed file and admin call). A SOAP 1.1 server on the JDK's HTTP server,
 * keeping accounts, tokens, codes, invites, buddies, missed calls, money and campaigns in memory.
 * Start: in-process with WatsyBackend.start(0), or `java stubs.backend.WatsyBackend PORT`.
 * System properties: watsy.seed (seed file, default stubs/server/seed.properties),
 * watsy.prosody.config and watsy.prosody.domain (when both are set, verify also registers the chat
 * account with prosodyctl).
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WatsyBackend {

	/** Fault codes, as it.obneno.mobile.utility.WatsyError knows them. */
	static final int GENERIC = 1, UNAUTHORIZED = 100, INVALID_TOKEN = 101, INVALID_CUSTOMER = 102, INVALID_EMAIL = 103,
			USER_EXISTS = 104, ALREADY_VERIFIED = 106, CODE_NOT_VALID = 107, NUMBER_USED = 108;
	static final Map<Integer, String> DESC = Map.of(GENERIC, "Generic error", UNAUTHORIZED, "Unauthorized",
			INVALID_TOKEN, "Invalid token", INVALID_CUSTOMER, "Invalid customer id", INVALID_EMAIL, "Invalid email",
			USER_EXISTS, "User exists", ALREADY_VERIFIED, "Already verified", CODE_NOT_VALID, "Code not valid",
			NUMBER_USED, "Number already used");

	static final class Fault extends RuntimeException {
		final int code;
		/** False for the fault of a server in trouble, which carries no detail. */
		final boolean detail;
		Fault(int code) { this(code, true); }
		Fault(int code, boolean detail) { super(DESC.get(code)); this.code = code; this.detail = detail; }
	}

	/** One message of the mail/SMS outbox: kind "mail" or "sms"; code is the code or password it carries, if any. */
	public static final class Message {
		public final String kind, to, text, code;
		Message(String kind, String to, String text, String code) { this.kind = kind; this.to = to; this.text = text; this.code = code; }
		@Override public String toString() { return kind + " to " + to + ": " + text; }
	}

	static final class Lost {
		final String caller, callername, date;
		boolean delivered;
		Lost(String caller, String callername, String date) { this.caller = caller; this.callername = callername; this.date = date; }
	}

	record Bonus(long id, String amount, String note, String origine, String date) {}
	record Product(int id, String type, String name, String price, String description, List<String> images) {}
	record Campagna(long id, String sesso, String fascia, String provincia, String comune, String tipologia,
			String testo, String intestazione, String uri, String regione, String dataInvio) {}

	static final class Account {
		int n;
		String email, password, firstName, lastName, prefix, number, country, tipo = "w", code, sipPassword, geo;
		String sesso, dataNascita, provincia, comune, regione;
		boolean verified, privacy, enablePush;
		int quota, version = 1;
		BigDecimal balance;
		final List<Lost> lost = new ArrayList<>();
		final List<Bonus> bonus = new ArrayList<>();
		final List<Campagna> campagne = new ArrayList<>();
		final List<String> messages = new ArrayList<>();
		String full() { return prefix + number; }
		String sipUser() { return verified ? "myphone" + n : null; }
		String did() { return String.format("0655%05d", n); }
	}

	private static final String DATE = "yyyy-MM-dd'T'HH:mm:ss";
	private final List<Account> accounts = new ArrayList<>();
	private final Map<String, Account> tokens = new HashMap<>();
	private final Map<Integer, Product> products = new TreeMap<>();
	private final Set<Integer> withdrawn = new HashSet<>();
	private final Set<String> failing = new HashSet<>();
	private final List<Message> outbox = new ArrayList<>();
	private final Random random = new Random();
	private final Properties seed = new Properties();
	private HttpServer server;
	private long ids = 1;

	public static void main(String[] args) throws IOException {
		WatsyBackend b = start(Integer.parseInt(args[0]));
		System.out.println("[backend] listening on " + b.url());
	}

	/** Starts on 127.0.0.1 (port 0 = a free port) after reading the seed file. */
	public static WatsyBackend start(int port) throws IOException {
		WatsyBackend b = new WatsyBackend();
		b.readSeed(System.getProperty("watsy.seed", "stubs/server/seed.properties"));
		b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		b.server.createContext("/", b::handle);
		b.server.start();
		return b;
	}

	public int port() { return server.getAddress().getPort(); }

	/** The SOAP endpoint, the value for the app's watsy.ws.url setting. */
	public String url() { return "http://127.0.0.1:" + port() + "/watsycrm/services/WatsyService"; }

	public void stop() { server.stop(0); }

	public synchronized List<Message> outbox() { return new ArrayList<>(outbox); }

	/** The code or password of the last message sent to this e-mail or number (a number matches the end of the recipient). */
	public synchronized String lastCode(String recipient) {
		for (int i = outbox.size() - 1; i >= 0; i--) {
			Message m = outbox.get(i);
			if (m.code != null && (m.to.equalsIgnoreCase(recipient) || m.kind.equals("sms") && m.to.endsWith(recipient)))
				return m.code;
		}
		return null;
	}

	/** Records a call to an unreachable user (who: e-mail, number or myphone user); date null or "" = now. */
	public synchronized void addLostCall(String who, String caller, String callername, String date) {
		find(who).lost.add(new Lost(caller, callername, date == null || date.isEmpty() ? now() : date));
		log("missed call for " + who + " from " + caller);
	}

	public synchronized void addBonus(String who, String amount, String note, String origine) {
		Account a = find(who);
		a.bonus.add(new Bonus(ids++, amount, note, origine, now()));
		log("bonus " + amount + " for " + who);
	}

	/** The operator's assignment of an account type and geographic numbers (comma-separated; several for "wg21"). */
	public synchronized void setGeo(String who, String tipo, String numbers) {
		Account a = find(who);
		a.tipo = tipo;
		a.geo = numbers;
		log("geo " + numbers + " (" + tipo + ") for " + who);
	}

	/** The account's tokens expire: the backend no longer knows them. */
	public synchronized void expireTokens(String who) {
		Account a = find(who);
		tokens.values().removeIf(a::equals);
		log("tokens expired for " + who);
	}

	/** The operator takes a product off sale (the catalogue and buy no longer know it) or puts it back on sale. */
	public synchronized void setOnSale(int productId, boolean onSale) {
		if (onSale)
			withdrawn.remove(productId);
		else
			withdrawn.add(productId);
		log("product " + productId + (onSale ? " on sale" : " off sale"));
	}

	/** The server is in trouble for this operation (each call gets a fault without detail) or answers it again. */
	public synchronized void setFailing(String op, boolean fails) {
		if (fails)
			failing.add(op);
		else
			failing.remove(op);
		log(op + (fails ? " failing" : " answering again"));
	}

	/** The feedback texts the app sent for this account (who: e-mail, number or myphone user). */
	public synchronized List<String> feedback(String who) {
		return new ArrayList<>(find(who).messages);
	}

	// ---- seed ----

	private void readSeed(String path) throws IOException {
		try (InputStream in = new FileInputStream(path)) {
			seed.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		for (String[] f : entries("product.")) {
			products.put(Integer.valueOf(f[0]), new Product(Integer.parseInt(f[0]), f[1], f[2], f[3], f[4],
					f.length > 5 && !f[5].isEmpty() ? Arrays.asList(f[5].split(",")) : List.of()));
		}
		for (String[] f : entries("account.")) {
			Account a = newAccount(f[3], f[4], f[1], f[5], f[6], f[7]);
			a.password = f[2];
			a.tipo = f[8];
			if (Boolean.parseBoolean(f[9]))
				verify(a);
		}
		for (String[] f : entries("lost."))
			addLostCall(f[1], f[2], f[3], f[4]);
		for (String[] f : entries("bonus."))
			addBonus(f[1], f[2], f[3], f[4]);
	}

	/** Seed lines "prefix.N=a|b|c" in the order of N, each as {N, a, b, c}. */
	private List<String[]> entries(String prefix) {
		TreeMap<Integer, String[]> m = new TreeMap<>();
		for (String k : seed.stringPropertyNames()) {
			if (k.startsWith(prefix)) {
				String n = k.substring(prefix.length());
				m.put(Integer.valueOf(n), (n + "|" + seed.getProperty(k)).split("\\|", -1));
			}
		}
		return new ArrayList<>(m.values());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		int status = 200;
		String type = "text/xml; charset=utf-8", reply;
		try {
			if (path.startsWith("/admin/")) {
				type = "text/plain; charset=utf-8";
				reply = admin(path.substring(7), query(ex.getRequestURI().getRawQuery()));
			} else if (path.equals("/pay")) {
				type = "text/html; charset=utf-8";
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				q.putAll(query(new String(body, StandardCharsets.UTF_8)));
				reply = "<html><body><p>Pagamento non completato: " + esc(q.toString()) + "</p></body></html>";
			} else {
				reply = soap(body);
			}
		} catch (RuntimeException e) {
			Fault f = e instanceof Fault ff ? ff : new Fault(GENERIC);
			status = 500;
			log("fault " + f.code + " " + (f == e ? f.getMessage() : e));
			reply = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(f.getMessage()) + "</faultstring>"
					+ (f.detail ? "<detail><WatsyException><code>" + f.code + "</code><desc>" + esc(f.getMessage())
							+ "</desc></WatsyException></detail>" : "") + "</soap:Fault>");
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private synchronized String admin(String what, Map<String, String> q) {
		if (what.equals("lostcall"))
			addLostCall(q.get("to"), q.get("caller"), q.getOrDefault("callername", ""), q.get("date"));
		else if (what.equals("bonus"))
			addBonus(q.get("to"), q.get("amount"), q.getOrDefault("note", ""), q.getOrDefault("origine", "admin"));
		else
			throw new Fault(GENERIC);
		return "ok\n";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw != null && !raw.isEmpty())
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}

	private String soap(byte[] body) {
		Element op;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element env = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body)).getDocumentElement();
			op = first(first(env, "Body"), null);
		} catch (Exception e) {
			throw new Fault(GENERIC);
		}
		String name = op.getLocalName(), ns = op.getNamespaceURI();
		log("<- " + name);
		String ret;
		synchronized (this) {
			if (failing.contains(name))
				throw new Fault(GENERIC, false);
			ret = call(name, op);
		}
		String tag = ns == null || ns.isEmpty() ? name + "Response" : "ns:" + name + "Response xmlns:ns=\"" + esc(ns) + "\"";
		String end = ns == null || ns.isEmpty() ? name + "Response" : "ns:" + name + "Response";
		return envelope(ret == null ? "<" + tag + "/>" : "<" + tag + ">" + ret + "</" + end + ">");
	}

	/** The first child element with this local name (any name when null), or null. */
	private static Element first(Element parent, String name) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element e && (name == null || name.equals(e.getLocalName())))
				return e;
		return null;
	}

	private static List<Element> children(Element parent) {
		List<Element> l = new ArrayList<>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element e)
				l.add(e);
		return l;
	}

	/** A parameter's text, null when absent or nil. */
	private static String s(Element op, String name) {
		Element e = first(op, name);
		String xsi = "http://www.w3.org/2001/XMLSchema-instance";
		if (e == null || "true".equals(e.getAttributeNS(xsi, "nil")) || "true".equals(e.getAttributeNS(xsi, "null")))
			return null;
		return e.getTextContent().trim();
	}

	/** An array parameter: the texts of the element's children. */
	private static List<String> list(Element op, String name) {
		List<String> l = new ArrayList<>();
		for (Element e : children(first(op, name)))
			l.add(e.getTextContent().trim());
		return l;
	}

	// ---- operations ----

	private String call(String op, Element r) {
		switch (op) {
		case "register": {
			String email = s(r, "email");
			if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				throw new Fault(INVALID_EMAIL);
			if (byEmail(email) != null)
				throw new Fault(USER_EXISTS);
			if (byNumber(s(r, "cellPrefix") + s(r, "cellNumber"), null) != null)
				throw new Fault(NUMBER_USED);
			Account a = newAccount(s(r, "firstName"), s(r, "lastName"), email, s(r, "cellPrefix"), s(r, "cellNumber"), s(r, "countryCode"));
			a.password = code(8, "abcdefghkmnpqrstuvwxyz23456789");
			send("mail", email, "Benvenuto in Watsy! La tua password: " + a.password, a.password);
			return voipToken(a, newToken(a));
		}
		case "login": {
			Account a = byEmail(s(r, "username"));
			if (a == null || !a.password.equals(s(r, "password")))
				throw new Fault(UNAUTHORIZED);
			return voipToken(a, newToken(a));
		}
		case "passwordRecovery": {
			Account a = byEmail(s(r, "email"));
			if (a == null)
				throw new Fault(INVALID_EMAIL);
			send("mail", a.email, "La tua password Watsy: " + a.password, a.password);
			return null;
		}
		}
		String token = s(r, "token");
		Account a = tokens.get(token);
		if (a == null)
			throw new Fault(INVALID_TOKEN);
		switch (op) {
		case "getAccount":
			return account(a);
		case "refreshToken":
			return voipToken(a, newToken(a));
		case "verifyRequest":
			if (a.verified)
				throw new Fault(ALREADY_VERIFIED);
			a.code = code(6, "0123456789");
			send("sms", "+" + a.full(), "Il tuo codice di verifica Watsy: " + a.code, a.code);
			return null;
		case "verify":
			if (a.verified)
				throw new Fault(ALREADY_VERIFIED);
			if (a.code == null || !a.code.equals(s(r, "code")))
				throw new Fault(CODE_NOT_VALID);
			verify(a);
			return voipToken(a, token);
		case "updateCellulare": {
			String numero = s(r, "numero");
			if (byNumber(a.prefix + numero, a) != null)
				throw new Fault(NUMBER_USED);
			a.number = numero;
			a.code = null;
			a.version++;
			return account(a);
		}
		case "getProfiloByToken":
			return profilo(a);
		case "updateProfilo":
			a.sesso = keep(a.sesso, s(r, "sesso"));
			a.dataNascita = keep(a.dataNascita, s(r, "dataNascita"));
			a.provincia = keep(a.provincia, s(r, "provincia"));
			a.comune = keep(a.comune, s(r, "comune"));
			a.regione = keep(a.regione, s(r, "regione"));
			a.enablePush = Boolean.parseBoolean(s(r, "enablePush"));
			return profilo(a);
		case "updatePrivacy":
			a.privacy = "YES".equalsIgnoreCase(s(r, "privacy"));
			return null;
		case "feedback":
			a.messages.add(s(r, "errore"));
			log("feedback from " + a.email + ": " + s(r, "errore"));
			return null;
		case "getBuddies": {
			StringBuilder b = new StringBuilder();
			for (Element c : children(first(r, "contacts"))) {
				String num = s(c, "cellNumber"), pre = s(c, "cellPrefix");
				String full = num.startsWith("+") ? num : num.startsWith("00") ? num.substring(2) : (pre == null ? "" : pre) + num;
				Account o = byNumber(full.replaceAll("\\D", ""), a);
				if (o != null && o.verified)
					b.append("<item>").append(obj("cellNumber", num, "cellPrefix", o.prefix, "label", o.firstName + " " + o.lastName,
							"privateNumber", o.did(), "sipuri", o.sipUser(), "tipo", o.tipo.startsWith("wg21") ? "0" : "1")).append("</item>");
			}
			return array(b);
		}
		case "getLostCalls": {
			StringBuilder b = new StringBuilder();
			for (Lost l : a.lost)
				if (!l.delivered) {
					l.delivered = true;
					b.append("<item>").append(obj("caller", l.caller, "callername", l.callername, "date", l.date)).append("</item>");
				}
			return array(b);
		}
		case "getBalance":
			if (!String.valueOf(a.n).equals(s(r, "customer_id")))
				throw new Fault(INVALID_CUSTOMER);
			return scalar(a.balance.toPlainString());
		case "getTotaleBonus":
			return scalar(totalBonus(a).toPlainString());
		case "getStoricoBonus": {
			StringBuilder b = new StringBuilder();
			for (Bonus x : a.bonus)
				b.append("<item>").append(obj("creditoVoce", x.amount(), "dataErogazione", x.date(), "id", x.id(), "idUser", a.n,
						"note", x.note(), "origine", x.origine())).append("</item>");
			return array(b);
		}
		case "getAvailableProduct": {
			StringBuilder b = new StringBuilder();
			for (Product p : products.values()) {
				if (withdrawn.contains(p.id()))
					continue;
				b.append("<item>").append(obj("currency", "EUR", "description", p.description(), "name", p.name(), "price", p.price(),
						"priceSpecified", true, "productId", p.id(), "productIdSpecified", true, "type", p.type()));
				if (!p.images().isEmpty()) {
					b.append("<imagePaths>");
					for (String i : p.images())
						b.append(obj("item", i));
					b.append("</imagePaths>");
				}
				b.append("</item>");
			}
			return array(b);
		}
		case "buy": {
			if (!String.valueOf(a.n).equals(s(r, "customerId")))
				throw new Fault(INVALID_CUSTOMER);
			Product p = products.get(Integer.valueOf(s(r, "productId")));
			if (p == null || withdrawn.contains(p.id()))
				throw new Fault(GENERIC);
			return payment(a, "ordine", ids++, p.name() + " " + p.price() + " EUR");
		}
		case "payAndSendCampagna": {
			Campagna c = new Campagna(ids++, s(r, "sesso"), s(r, "fasciaNascita"), s(r, "provincia"), s(r, "comune"),
					s(r, "tipologia"), s(r, "testo"), s(r, "intestazione"), s(r, "uri"), s(r, "regione"), now());
			a.campagne.add(c);
			return payment(a, "campagna", c.id(), c.intestazione());
		}
		case "getStoricoCampagna": {
			StringBuilder b = new StringBuilder();
			for (Campagna c : a.campagne)
				b.append("<item>").append(obj("comune", c.comune(), "dataInvio", c.dataInvio(), "dataInvioSpecified", true,
						"fasciaNascita", c.fascia(), "feedback", 0, "id", c.id(), "intestazione", c.intestazione(), "nrProfili", 0,
						"provincia", c.provincia(), "pushInviate", 0, "regione", c.regione(), "requestId", c.id(), "sesso", c.sesso(),
						"testo", c.testo(), "tipologiaServizio", c.tipologia(), "uri", c.uri(), "userId", a.n)).append("</item>");
			return array(b);
		}
		case "invite":
			return scalar(String.valueOf(invite(a, s(r, "email"))));
		case "inviteMassivo":
		case "inviteG21Email": {
			boolean sent = false;
			for (String e : list(r, "emails"))
				sent |= invite(a, e);
			return op.equals("inviteMassivo") ? scalar(String.valueOf(sent)) : null;
		}
		case "inviteG21Sms":
			for (String n : list(r, "numbers"))
				if (a.quota > 0) {
					a.quota--;
					send("sms", n, a.firstName + " " + a.lastName + " ti invita su Watsy: scarica l'app e chiama gratis.", null);
				}
			return scalar(String.valueOf(a.quota));
		case "getNumberOfInvite":
			return scalar(String.valueOf(a.quota));
		default:
			throw new Fault(GENERIC);
		}
	}

	// ---- state helpers ----

	private Account newAccount(String first, String last, String email, String prefix, String number, String country) {
		Account a = new Account();
		a.n = accounts.size() + 1;
		a.firstName = first;
		a.lastName = last;
		a.email = email;
		a.prefix = prefix;
		a.number = number;
		a.country = country;
		a.balance = new BigDecimal(seed.getProperty("start.balance", "0"));
		a.quota = Integer.parseInt(seed.getProperty("start.quota", "0"));
		if (new BigDecimal(seed.getProperty("start.bonus", "0")).signum() > 0)
			a.bonus.add(new Bonus(ids++, seed.getProperty("start.bonus"), "Bonus di benvenuto", "registrazione", now()));
		accounts.add(a);
		log("account " + a.n + ": " + email + " +" + a.full());
		return a;
	}

	/** Marks the account verified and creates its SIP credentials and chat account. */
	private void verify(Account a) {
		a.verified = true;
		a.code = null;
		a.sipPassword = code(10, "abcdefghkmnpqrstuvwxyz23456789");
		String cfg = System.getProperty("watsy.prosody.config"), domain = System.getProperty("watsy.prosody.domain");
		if (cfg != null && domain != null) {
			try {
				int rc = new ProcessBuilder("prosodyctl", "--config", cfg, "register", a.sipUser(), domain, a.sipPassword)
						.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
				log("prosodyctl register " + a.sipUser() + "@" + domain + " -> " + rc);
			} catch (IOException | InterruptedException e) {
				log("prosodyctl failed: " + e);
			}
		}
	}

	private String newToken(Account a) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, a);
		return t;
	}

	private Account byEmail(String email) {
		for (Account a : accounts)
			if (a.email.equalsIgnoreCase(email))
				return a;
		return null;
	}

	private Account byNumber(String full, Account except) {
		for (Account a : accounts)
			if (a != except && a.full().equals(full))
				return a;
		return null;
	}

	private Account find(String who) {
		for (Account a : accounts)
			if (a.email.equalsIgnoreCase(who) || a.number.equals(who) || a.full().equals(who) || who.equals(a.sipUser()))
				return a;
		throw new Fault(INVALID_EMAIL);
	}

	private boolean invite(Account a, String email) {
		if (email == null || !email.contains("@"))
			throw new Fault(INVALID_EMAIL);
		if (byEmail(email) != null)
			return false;
		send("mail", email, a.firstName + " " + a.lastName + " ti invita su Watsy: scarica l'app e chiama gratis.", null);
		return true;
	}

	private void send(String kind, String to, String text, String code) {
		Message m = new Message(kind, to, text, code);
		outbox.add(m);
		log("outbox " + m);
	}

	private BigDecimal totalBonus(Account a) {
		BigDecimal t = BigDecimal.ZERO;
		for (Bonus b : a.bonus)
			t = t.add(new BigDecimal(b.amount()));
		return t;
	}

	/** The payment page on this server for param=id; it never completes the payment. */
	private String payment(Account a, String param, long id, String what) {
		log("payment " + param + "=" + id + " waiting (" + a.email + ": " + what + ")");
		return ret(obj("protocol", "http", "url", "127.0.0.1:" + port() + "/pay", "parameters", param + "=" + id));
	}

	private String voipToken(Account a, String token) {
		return ret(obj("account_version", a.version, "balance", a.balance.toPlainString(), "codec", seed.getProperty("codec"),
				"customer_id", a.n, "geo_did", a.geo, "token", token, "user_id", a.n, "voip_password", a.verified ? a.sipPassword : null,
				"voip_server", seed.getProperty("voip.server"), "voip_username", a.sipUser(), "voip_did", a.verified ? a.did() : null));
	}

	private String account(Account a) {
		return ret(obj("catalog", false, "cellNumber", a.number, "cellPrefix", a.prefix, "countryCode", a.country, "email", a.email,
				"firstName", a.firstName, "lastName", a.lastName, "news", false, "tipo", a.tipo, "verified", a.verified, "version", a.version));
	}

	private String profilo(Account a) {
		return ret(obj("comune", a.comune, "dataNascita", a.dataNascita, "email", a.email, "enablePush", a.enablePush, "id", a.n,
				"nazione", a.country, "phoneNumber", a.number, "prefisso", a.prefix, "privacy", a.privacy, "provincia", a.provincia,
				"regione", a.regione, "sesso", a.sesso, "tipo", a.tipo, "userId", a.n, "usernameVoip", a.sipUser()));
	}

	// ---- XML and small helpers ----

	private static String ret(String inner) { return "<return>" + inner + "</return>"; }

	private static String scalar(String text) { return ret(esc(text)); }

	private static String array(StringBuilder items) { return items.length() == 0 ? "<return/>" : ret(items.toString()); }

	/** Child elements name/value for each pair; null and empty values are left out. */
	private static String obj(Object... kv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null && !kv[i + 1].toString().isEmpty())
				b.append('<').append(kv[i]).append('>').append(esc(kv[i + 1].toString())).append("</").append(kv[i]).append('>');
		return b.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String keep(String old, String v) { return v == null || v.isEmpty() ? old : v; }

	private String code(int len, String chars) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < len; i++)
			b.append(chars.charAt(random.nextInt(chars.length())));
		return b.toString();
	}

	private static String now() { return new SimpleDateFormat(DATE).format(new Date()); }

	private static void log(String s) { System.out.println("[backend] " + s); }
}
