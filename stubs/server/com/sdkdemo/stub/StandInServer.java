/*
 * A plain stand-in for the servers the SDK talks to, for tests and demo runs only: the account
 * server (<base>/usersdk, HttpManager and UserApi), the balance call (<base>/balance) and the
 * payment server (<base>/payhub, HttpReqTask with the encrypted protocol of Request, ABSHeader and
 * Cryptor). It listens on loopback at a port chosen at start and keeps everything in memory.
 * Captcha codes are recorded instead of sent (sentCode); orders stay unpaid until markPaid.
 * Start it with install(context, cpInfo) in a run or test, or alone with main().
 */
package com.sdkdemo.stub;

import android.content.Context;

import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telmevia.sdk.CPInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in this instance's maps and lists and is touched only under the instance's lock,
 * because HttpServer runs exchanges on a cached thread pool. Only the RSA key pairs are static, so
 * every instance in the process shares them.
 */
public class StandInServer {

	/**
	 * Success value for both the account server's status and the payhub's RetCode.
	 */
	static final int OK = 0;
	// the status values of com.selrovan.usersdk.ErrorMsg
	static final int ERROR = -1;
	static final int SERVER_ERROR = 101;
	static final int CONFIG_ERROR = 201;

	// the secrets the SDK shares with its account server: HttpManager.generateSignature's salt and
	// the seed of CryptoUtils' password key
	static final String SIGN_SALT = "SIGNATURE_SALT_PLACEHOLDER";
	static final String CRYPTO_KEY_SEED = "YOUR_CRYPTO_KEY";
	/**
	 * Seven days in milliseconds (604,800,000); userByTicket moves a ticket's expiry this far
	 * ahead on every use.
	 */
	static final long TICKET_TTL = 7L * 24 * 3600 * 1000;
	/**
	 * Every seeded gift gets this package; giftList and receiveGift only match gifts whose package
	 * equals the request's package_name.
	 */
	static final String DEMO_PACKAGE = "com.sdkdemo.yyh";

	/**
	 * An account server user. password holds the SHA-256 hex of the plain password (see secret)
	 * and stays null until one is set; a non-null parent marks a vice account.
	 */
	static class User {
		int id;
		String userName;
		String password;
		String phone;
		String email;
		String nickName;
		String name;
		String idcard;
		User parent;
		long lastLoginTime;
		List<JSONObject> letters = new ArrayList<JSONObject>();
	}

	/**
	 * freeCodes are handed out from the front, one per user; granted and grantTimes are keyed by
	 * user id.
	 */
	static class Gift {
		long id;
		String packageName;
		String title;
		String content;
		long startTime;
		long endTime;
		long createTime;
		List<String> freeCodes = new ArrayList<String>();
		Map<Integer, String> granted = new HashMap<Integer, String>();
		Map<Integer, Long> grantTimes = new HashMap<Integer, Long>();
	}

	private final SecureRandom random = new SecureRandom();
	private HttpServer http;
	private ExecutorService executor;
	// one pair each for the process, so every stand-in started in a run has the keys the SDK already read
	private static KeyPair platformKeys;
	private static KeyPair cpKeys;
	/**
	 * install copies these into CPInfo. checkApp compares app_id and app_key with loginId and
	 * loginKey, and the payhub compares AppID with appid.
	 */
	final int loginId = 10001;
	final String loginKey;
	final String appid = "3000600001";

	/**
	 * User ids start at 100001. nextId is one counter shared by gifts, notices and letters, so
	 * their ids never repeat across the three.
	 */
	private int nextUserId = 100001;
	private long nextId = 1;
	private final List<User> users = new ArrayList<User>();
	/**
	 * A ticket is live while it has entries in both maps; userByTicket and dropTickets always
	 * remove both together.
	 */
	private final Map<String, User> ticketUsers = new HashMap<String, User>();
	private final Map<String, Long> ticketExpiry = new HashMap<String, Long>();
	/**
	 * codes holds pending captcha codes keyed by receiver + "#" + type. usedCodes holds the last
	 * spent code per such key. lastCodes holds the newest code per receiver, of any type, for
	 * sentCode.
	 */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> usedCodes = new HashMap<String, String>();
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	private final List<Gift> gifts = new ArrayList<Gift>();
	private final List<JSONObject> notices = new ArrayList<JSONObject>();
	private final List<String> logs = new ArrayList<String>();

	private StandInServer() throws Exception {
		synchronized (StandInServer.class) {
			if (platformKeys == null) {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(1024, random);
				platformKeys = generator.generateKeyPair();
				cpKeys = generator.generateKeyPair();
			}
		}
		loginKey = randomDigits(16);
		long now = System.currentTimeMillis();
		// The first gift opened an hour ago and runs 30 days. The second opens in two days and
		// runs a week. Each has three codes, so giftJson gives them status 0 and -1 at start.
		addGift("新手礼包", "金币x1000，体力x50", now - 3600000L, now + 30L * 24 * 3600000L, 3);
		addGift("周末礼包", "钻石x20", now + 2L * 24 * 3600000L, now + 9L * 24 * 3600000L, 3);
		JSONObject notice = new JSONObject();
		notice.put("nid", nextId++);
		notice.put("title", "开服公告");
		notice.put("content", "欢迎来到游戏，祝您游戏愉快！");
		notices.add(notice);
	}

	private void addGift(String title, String content, long start, long end, int count) {
		Gift gift = new Gift();
		gift.id = nextId++;
		gift.packageName = DEMO_PACKAGE;
		gift.title = title;
		gift.content = content;
		gift.startTime = start;
		gift.endTime = end;
		gift.createTime = System.currentTimeMillis();
		for (int i = 0; i < count; i++) {
			gift.freeCodes.add(randomCode(12));
		}
		gifts.add(gift);
	}

	/**
	 * Starts a stand-in on loopback, at a free port.
	 */
	public static StandInServer start() throws Exception {
		StandInServer server = new StandInServer();
		// Port 0 lets the system pick a free port, which baseUrl reads back; backlog 0 takes the
		// system default.
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Contexts match by path prefix, so /payhub also receives the GET pages under
		// /payhub/page, and AccountHandler strips the /usersdk part itself.
		server.http.createContext("/usersdk/", server.new AccountHandler());
		server.http.createContext("/balance", server.new BalanceHandler());
		server.http.createContext("/payhub", server.new PayHandler());
		// A cached pool runs exchanges at the same time; each handler takes the server's lock
		// before touching state.
		server.executor = Executors.newCachedThreadPool();
		server.http.setExecutor(server.executor);
		server.http.start();
		return server;
	}

	/**
	 * Starts a stand-in and points the SDK at it: sets yyh.testserver, writes its public key where
	 * RSAConfig reads replacement keys, and fills the keys and ids of the demo's CPInfo.
	 */
	public static StandInServer install(Context context, CPInfo cpInfo) throws Exception {
		StandInServer server = start();
		System.setProperty("yyh.testserver", server.baseUrl());
		// commit writes synchronously, so the keys are stored before install returns. Both the abs
		// and the pwd slots get the platform public key, whose private half decrypts the payhub's
		// session keys and the pay passwords.
		context.getSharedPreferences(RSAConfig.PUBLIC_KEY_FILE, Context.MODE_PRIVATE).edit()
				.putString(RSAConfig.PUBLIC_KEY_abs, server.publicKey())
				.putString(RSAConfig.PUBLIC_KEY_pwd, server.publicKey())
				.putString(RSAConfig.PUBLIC_KEY_NUM, KEY_NUM)
				.commit();
		// With a null cpInfo, only the server, the property and the stored keys are set up.
		if (cpInfo != null) {
			cpInfo.loginId = server.loginId;
			cpInfo.loginKey = server.loginKey;
			cpInfo.appid = server.appid;
			// The app signs transdata with cpKeys' private half, which checkTransData verifies.
			// The app checks results with the platform public key, whose private half signs them
			// in resultSign.
			cpInfo.privateKey = server.cpPrivateKey();
			cpInfo.publicKey = server.publicKey();
		}
		return server;
	}

	public void stop() {
		// stop(0) closes at once without waiting for running exchanges; the pool is then shut
		// down, which lets running tasks finish.
		http.stop(0);
		executor.shutdown();
	}

	public String baseUrl() {
		return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
	}

	/** The platform's public key (Base64 X.509): encrypts requests and checks results. */
	public String publicKey() {
		return Base64.getEncoder().encodeToString(platformKeys.getPublic().getEncoded());
	}

	/** The demo app's private key (Base64 PKCS#8), with which it signs its orders. */
	public String cpPrivateKey() {
		return Base64.getEncoder().encodeToString(cpKeys.getPrivate().getEncoded());
	}

	/** The last captcha code "sent" to a phone or mailbox, or null. */
	public synchronized String sentCode(String receiver) {
		// Only the newest code per receiver is kept, whatever its type, so a later send of another
		// type replaces it here.
		return lastCodes.get(receiver);
	}

	public synchronized List<String> uploadedLogs() {
		// A copy, so the caller can read it while exchanges go on adding to the list.
		return new ArrayList<String>(logs);
	}

	/** Posts a game notice; the latest one is what notice/latest.json answers. */
	public synchronized void postNotice(String title, String content) throws JSONException {
		JSONObject notice = new JSONObject();
		notice.put("nid", nextId++);
		notice.put("title", title);
		notice.put("content", content);
		notices.add(notice);
	}

	/** Sends a private letter to a user (by user name, phone or mailbox); the latest one is what message/latest.json answers. */
	public synchronized void sendLetter(String login, String subtitle, String content) throws JSONException {
		JSONObject letter = new JSONObject();
		letter.put("mid", nextId++);
		letter.put("subtitle", subtitle);
		letter.put("content", content);
		letter.put("sublink", "");
		findUser(login).letters.add(letter);
	}

	public static void main(String[] args) throws Exception {
		// Prints what a demo build needs in CPInfo and the system property. Unlike install, it
		// writes no shared preferences, since there is no Context here.
		StandInServer server = start();
		System.out.println("stand-in server: " + server.baseUrl() + " (run with -Dyyh.testserver=" + server.baseUrl() + ")");
		System.out.println("CPInfo.loginId=" + server.loginId + " loginKey=" + server.loginKey + " appid=" + server.appid);
		System.out.println("CPInfo.publicKey=" + server.publicKey());
		System.out.println("CPInfo.privateKey=" + server.cpPrivateKey());
		System.out.println("captcha codes and orders are printed below; press Ctrl-C to stop");
	}

	// ---------------------------------------------------------------- HTTP plumbing

	static Map<String, String> parseForm(String text) throws IOException {
		// Pairs without '=' or with an empty name are dropped, and a later duplicate replaces an
		// earlier one. Names and values are URL-decoded as UTF-8, e.g. "a=1&b&=2&a=x%20y" gives
		// only a = "x y". A null query (no '?') gives an empty map.
		Map<String, String> map = new HashMap<String, String>();
		if (text == null || text.length() == 0) {
			return map;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return new String(out.toByteArray(), "UTF-8");
	}

	static void reply(HttpExchange exchange, int httpCode, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// The length sent is the UTF-8 byte count, not the character count, because each Chinese
		// character of the texts takes three bytes.
		exchange.sendResponseHeaders(httpCode, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static void log(String text) {
		System.out.println("[stand-in] " + text);
	}

	String randomDigits(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	String randomCode(int length) {
		// The 32 symbols leave out I, O, 0 and 1. Tickets, pay tokens, vouchers and gift codes all
		// come from here.
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(letters.charAt(random.nextInt(letters.length())));
		}
		return sb.toString();
	}

	/** A refusal in the servers' own terms: the account server's status or the payhub's RetCode, and its text. */
	static class Refusal extends Exception {
		final int status;

		Refusal(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/**
	 * data is left out entirely when null rather than sent as JSON null.
	 */
	static JSONObject result(int status, String message, Object data) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("status", status);
		json.put("message", message);
		if (data != null) {
			json.put("data", data);
		}
		return json;
	}

	// ---------------------------------------------------------------- account server

	/** Serves one exchange; org.json's checked exception ends it as an I/O failure. */
	abstract class Handler implements HttpHandler {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				serve(exchange);
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}

		abstract void serve(HttpExchange exchange) throws IOException, JSONException;
	}

	class AccountHandler extends Handler {
		@Override
		void serve(HttpExchange exchange) throws IOException, JSONException {
			// E.g. /usersdk/user/login.json becomes /user/login.json, the form account matches.
			String path = exchange.getRequestURI().getPath().substring("/usersdk".length());
			Map<String, String> p = parseForm(exchange.getRequestURI().getRawQuery());
			// Body fields are added after the query's, so a name present in both takes the body's
			// value.
			p.putAll(parseForm(readBody(exchange)));
			JSONObject answer;
			// The lock spans the whole call, so only one account request at a time touches users,
			// tickets and codes.
			synchronized (StandInServer.this) {
				try {
					answer = account(path, p);
				} catch (Refusal r) {
					answer = result(r.status, r.getMessage(), null);
				} catch (Exception e) {
					e.printStackTrace();
					answer = result(SERVER_ERROR, "服务器错误", null);
				}
			}
			if (answer == null) {
				// account gives null only for an unknown path, which gets HTTP 404 with a JSON
				// error body.
				reply(exchange, 404, result(SERVER_ERROR, "接口不存在", null).toString());
				return;
			}
			log(path + " -> " + answer.optInt("status") + " " + answer.optString("message"));
			reply(exchange, 200, answer.toString());
		}
	}

	private void checkApp(Map<String, String> p) throws Refusal {
		// app_id is compared as text with loginId, e.g. "10001". A mismatch in either field is
		// refused before the signature is looked at.
		boolean valid = String.valueOf(loginId).equals(p.get("app_id")) && loginKey.equals(p.get("app_key"));
		if (!valid) {
			throw new Refusal(CONFIG_ERROR, "应用配置错误");
		}
		checkSign(p.get("t"), p.get("sk"));
	}

	private void checkSign(String t, String sk) throws Refusal {
		// sk must be the lowercase hex MD5 of t followed by SIGN_SALT. t itself is not checked for
		// age, so any t passes as long as sk matches it.
		if (t == null || sk == null || !sk.equals(md5(t + SIGN_SALT))) {
			throw new Refusal(CONFIG_ERROR, "签名错误");
		}
	}

	JSONObject account(String path, Map<String, String> p) throws Exception {
		// valid.json checks only the signature, not app_key, and compares pay_id with appid. Both
		// outcomes answer with package_name as data, differing only in status and text.
		if ("/cpapp/valid.json".equals(path)) {
			checkSign(p.get("t"), p.get("sk"));
			boolean valid = String.valueOf(loginId).equals(p.get("app_id")) && appid.equals(p.get("pay_id"));
			return result(valid ? OK : CONFIG_ERROR, valid ? "验证成功" : "应用配置错误", p.get("package_name"));
		}
		// Every other path needs app_id, app_key and the signature.
		checkApp(p);
		if ("/user/login.json".equals(path)) {
			User user;
			// A ticket login reuses the given ticket and renews its lifetime through userByTicket;
			// a password login issues a new ticket.
			if (p.containsKey("ticket")) {
				user = userByTicket(p.get("ticket"));
				return loggedIn(user, p.get("ticket"), "登录成功");
			}
			user = findUser(p.get("login"));
			if (user == null) {
				throw new Refusal(ERROR, "账号不存在");
			}
			// The sent password is decrypted and hashed by secret, then compared with the stored
			// hash. A user with no password can log in only by ticket or phone code.
			if (user.password == null || !user.password.equals(secret(p.get("password")))) {
				throw new Refusal(ERROR, "密码错误");
			}
			return loggedIn(user, newTicket(user), "登录成功");
		} else if ("/user/quick_register.json".equals(path)) {
			User user = newUser("yyh" + randomDigits(8));
			// The stored hash is the SHA-256 of the user name, so sending the user name (encrypted
			// as secret expects) as the password logs this account in. No ticket is returned, and
			// userJson gives it account_property 2.
			user.password = digest(user.userName);
			return result(OK, "创建成功", userJson(user, null));
		} else if ("/user/fast_login.json".equals(path)) {
			String phone = p.get("phone");
			// Phone login spends a type 9 code. An unknown phone gets a new account with no
			// password, which userJson marks account_property 1.
			useCode(phone, 9, p.get("code"));
			User user = findUser(phone);
			if (user == null) {
				user = newUser("yyh" + randomDigits(8));
				user.phone = phone;
			}
			return loggedIn(user, newTicket(user), "登录成功");
		} else if ("/captcha/send.json".equals(path)) {
			// msg_type "1" asks for a voice code, which only changes the log line.
			return sendCode(p.get("receiver"), Integer.parseInt(p.get("type")), "1".equals(p.get("msg_type")));
		} else if ("/captcha/verify.json".equals(path)) {
			useCode(p.get("receiver"), Integer.parseInt(p.get("type")), p.get("code"));
			return result(OK, "验证成功", null);
		} else if ("/user/emailregister.json".equals(path)) {
			String email = p.get("email");
			// A mailbox that already matches any user's name, phone or mailbox is refused; the
			// mailbox also becomes the new user name.
			if (findUser(email) != null) {
				throw new Refusal(ERROR, "该账号已注册");
			}
			User user = newUser(email);
			user.email = email;
			user.nickName = p.get("nick_name");
			user.password = newSecret(p.get("password"));
			return result(OK, "注册成功", userJson(user, null));
		} else if ("/user/changepassword.json".equals(path)) {
			User user = findUser(p.get("login"));
			if (user == null) {
				throw new Refusal(ERROR, "账号不存在");
			}
			if (user.password == null || !user.password.equals(secret(p.get("password")))) {
				throw new Refusal(ERROR, "原密码错误");
			}
			// the session's ticket stays valid: the account centre goes on using it after a change
			user.password = newSecret(p.get("new_password"));
			return loggedIn(user, newTicket(user), "修改成功");
		} else if ("/user/setpassword.json".equals(path)) {
			String ticket = p.get("ticket");
			// sig is the MD5 hex of "clientTime=<clientTime>&ticket=<ticket>&key=<loginKey>" built
			// from the values as received, so a missing clientTime enters as the text "null".
			if (!md5("clientTime=" + p.get("clientTime") + "&ticket=" + ticket + "&key=" + loginKey).equals(p.get("sig"))) {
				throw new Refusal(CONFIG_ERROR, "签名错误");
			}
			User user = userByTicket(ticket);
			// Only an account with no password yet may set one here, such as one made by phone
			// login.
			if (user.password != null) {
				throw new Refusal(ERROR, "已设置过密码");
			}
			user.password = newSecret(p.get("password"));
			return result(OK, "设置成功", userJson(user, p.get("ticket")));
		} else if ("/user/resetpassword.json".equals(path)) {
			User user = findUser(p.get("login"));
			if (user == null) {
				throw new Refusal(ERROR, "账号不存在");
			}
			// The code must have been sent with type 1 to exactly this login text. Afterwards
			// every ticket of the user is dropped, so every session must log in again.
			useCode(p.get("login"), 1, p.get("code"));
			user.password = newSecret(p.get("password"));
			dropTickets(user);
			return result(OK, "密码已重置", userJson(user, null));
		} else if ("/user/phonebinding.json".equals(path) || "/user/emailbinding.json".equals(path)) {
			User user = userByTicket(p.get("ticket"));
			// The presence of a phone field picks phone binding; otherwise email is read,
			// whichever of the two paths was called.
			boolean phone = p.containsKey("phone");
			String receiver = phone ? p.get("phone") : p.get("email");
			User other = findUser(receiver);
			// Re-binding a receiver the user already owns is allowed. Another user's receiver is
			// refused before any code is spent.
			if (other != null && other != user) {
				throw new Refusal(ERROR, phone ? "该手机号已绑定其他账号" : "该邮箱已绑定其他账号");
			}
			useCode(receiver, 2, p.get("code"));
			if (phone) {
				user.phone = receiver;
			} else {
				user.email = receiver;
			}
			return result(OK, "绑定成功", userJson(user, p.get("ticket")));
		} else if ("/user/fill_realinfo.json".equals(path)) {
			User user = userByTicket(p.get("ticket"));
			// An existing phone is kept; the given one is stored only when none is bound.
			if (user.phone == null) {
				user.phone = p.get("phone");
			}
			user.name = p.get("name");
			user.idcard = p.get("idcard");
			return result(OK, "实名认证成功", userJson(user, p.get("ticket")));
		} else if ("/user/vice_account_get.json".equals(path)) {
			User user = userByTicket(p.get("ticket"));
			// A vice account sees the same family as its owner: the owner first, then the owner's
			// vice accounts in creation order.
			User owner = user.parent == null ? user : user.parent;
			List<User> family = new ArrayList<User>();
			family.add(owner);
			for (User u : users) {
				if (u.parent == owner) {
					family.add(u);
				}
			}
			// A family with no vice account gets one on the first call, named vice_<owner>_1 and
			// without a password.
			if (family.size() == 1) {
				User vice = newUser("vice_" + owner.userName + "_1");
				vice.parent = owner;
				family.add(vice);
			}
			JSONArray accounts = new JSONArray();
			for (User u : family) {
				// The caller keeps its own ticket. Every other member gets a fresh ticket on each
				// call, so repeated calls leave more live tickets.
				String ticket = u == user ? p.get("ticket") : newTicket(u);
				JSONObject item = userJson(u, ticket);
				// An account never logged in gets an empty time text, and last_login_time_origin
				// is then 0.
				item.put("last_login_time", u.lastLoginTime == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(u.lastLoginTime)));
				item.put("last_login_time_origin", u.lastLoginTime);
				accounts.put(item);
			}
			JSONObject data = new JSONObject();
			data.put("accounts", accounts);
			return result(OK, "", data);
		} else if ("/user/login_time_update.json".equals(path)) {
			User user = userByTicket(p.get("ticket"));
			user.lastLoginTime = System.currentTimeMillis();
			return result(OK, "更新成功", userJson(user, p.get("ticket")));
		} else if ("/activity/list.json".equals(path)) {
			return giftList(userByTicket(p.get("ticket")), p);
		} else if ("/activity/getcode.json".equals(path)) {
			return receiveGift(userByTicket(p.get("ticket")), p.get("package_name"), Long.parseLong(p.get("activity_id")));
		} else if ("/cpapp/notice/latest.json".equals(path)) {
			// The ticket is only checked, which also renews it. The notice is the same for every
			// user: the last one posted, or an empty object when none exist.
			userByTicket(p.get("ticket"));
			return result(OK, "", notices.isEmpty() ? new JSONObject() : notices.get(notices.size() - 1));
		} else if ("/sdkuser/message/latest.json".equals(path)) {
			User user = userByTicket(p.get("ticket"));
			return result(OK, "", user.letters.isEmpty() ? new JSONObject() : user.letters.get(user.letters.size() - 1));
		} else if ("/bussiness.json".equals(path)) {
			// A request without a log field adds null to the list.
			logs.add(p.get("log"));
			return result(OK, "已收到", null);
		}
		return null;
	}

	private User newUser(String userName) throws JSONException {
		User user = new User();
		// No uniqueness check on the name here; the callers that take names from the request check
		// it themselves. Every new user starts with one welcome letter.
		user.id = nextUserId++;
		user.userName = userName;
		users.add(user);
		JSONObject letter = new JSONObject();
		letter.put("mid", nextId++);
		letter.put("subtitle", "欢迎加入");
		letter.put("content", "亲爱的" + userName + "，欢迎使用应用汇账号，绑定手机可以让账号更安全。");
		letter.put("sublink", "");
		user.letters.add(letter);
		return user;
	}

	/** A user by user name, phone or mailbox. */
	private User findUser(String login) {
		// The first match in creation order wins. Because a login is compared with name, phone and
		// mailbox alike, a phone equal to an older user's name finds the older user.
		if (login == null) {
			return null;
		}
		for (User user : users) {
			if (login.equals(user.userName) || login.equals(user.phone) || login.equals(user.email)) {
				return user;
			}
		}
		return null;
	}

	private String newTicket(User user) {
		// A user may hold any number of tickets at once; each lives TICKET_TTL from its last use.
		String ticket = randomCode(32);
		ticketUsers.put(ticket, user);
		ticketExpiry.put(ticket, System.currentTimeMillis() + TICKET_TTL);
		return ticket;
	}

	/** The user a ticket belongs to; a valid ticket's lifetime starts again with each use. */
	private User userByTicket(String ticket) throws Refusal {
		User user = ticket == null ? null : ticketUsers.get(ticket);
		if (user == null) {
			throw new Refusal(ERROR, "票据无效，请重新登录");
		}
		// Expired tickets are removed only when looked up. E.g. a ticket unused for eight days is
		// refused and forgotten on its next use.
		if (ticketExpiry.get(ticket) < System.currentTimeMillis()) {
			ticketUsers.remove(ticket);
			ticketExpiry.remove(ticket);
			throw new Refusal(ERROR, "登录已过期，请重新登录");
		}
		ticketExpiry.put(ticket, System.currentTimeMillis() + TICKET_TTL);
		return user;
	}

	private void dropTickets(User user) {
		// The keys are copied first so entries can be removed while iterating.
		for (String ticket : new ArrayList<String>(ticketUsers.keySet())) {
			if (ticketUsers.get(ticket) == user) {
				ticketUsers.remove(ticket);
				ticketExpiry.remove(ticket);
			}
		}
	}

	/**
	 * A password as the SDK sends it (CryptoUtils: Base64 of AES/ECB under the MD5 of the shared
	 * seed), kept as the SHA-256 of its text; null when it does not decrypt.
	 */
	static String secret(String sent) {
		try {
			// The key is the 16-byte MD5 of CRYPTO_KEY_SEED, so this is AES-128. Any failure, such
			// as null, non-Base64 input or bad padding, gives null.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5Bytes(CRYPTO_KEY_SEED), "AES"));
			return digest(new String(cipher.doFinal(Base64.getDecoder().decode(sent)), "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	private static String newSecret(String sent) throws Refusal {
		String secret = secret(sent);
		if (secret == null) {
			throw new Refusal(ERROR, "密码格式有误");
		}
		return secret;
	}

	static String digest(String text) {
		try {
			// The result is 64 lowercase hex characters, the same form payPassword and the payhub
			// signature use.
			return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(String text) {
		return hex(md5Bytes(text));
	}

	static byte[] md5Bytes(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Each byte becomes two lowercase hex digits, high nibble first. Masking with 0xf
			// keeps negative bytes right, e.g. -1 gives "ff".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	private JSONObject loggedIn(User user, String ticket, String message) throws JSONException {
		// Every login path stamps lastLoginTime, which vice_account_get shows.
		user.lastLoginTime = System.currentTimeMillis();
		return result(OK, message, userJson(user, ticket));
	}

	/** account_property: 1 no password set yet, 2 quick account with neither phone nor mailbox. */
	private JSONObject userJson(User user, String ticket) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("user_id", user.id);
		data.put("user_name", user.userName);
		data.put("nick_name", user.nickName == null ? user.userName : user.nickName);
		data.put("phone", user.phone == null ? "" : user.phone);
		data.put("email", user.email == null ? "" : user.email);
		data.put("qq", "");
		data.put("avatar_url", "");
		// Only a bound phone counts as activation; a mailbox does not.
		data.put("actived", user.phone != null);
		data.put("account_type", "YYH_ACCOUNT");
		// E.g. a phone-login account gives 1, a quick account 2, a mailbox account 0, and a new
		// vice account, having no password, gives 1.
		data.put("account_property", user.password == null ? 1 : user.phone == null && user.email == null && user.parent == null ? 2 : 0);
		data.put("name", user.name == null ? "" : user.name);
		data.put("idcard", user.idcard == null ? "" : user.idcard);
		if (ticket != null) {
			data.put("ticket", ticket);
		}
		return data;
	}

	/**
	 * Types as CaptchaEditText sends them: 0 register, 1 find password, 2 bind, 5 old phone, 9
	 * phone login.
	 */
	private JSONObject sendCode(String receiver, int type, boolean voice) throws Refusal, JSONException {
		if (receiver == null || receiver.length() == 0) {
			throw new Refusal(ERROR, "请填写手机号或邮箱");
		}
		// Type 0 refuses a receiver that already names a user, and type 1 refuses one that names
		// nobody; the other types check nothing here.
		if (type == 0 && findUser(receiver) != null) {
			throw new Refusal(ERROR, "该账号已注册");
		}
		if (type == 1 && findUser(receiver) == null) {
			throw new Refusal(ERROR, "账号不存在");
		}
		// four digits, the length InputValidator.getCaptcha accepts
		String code = randomDigits(4);
		// A new send for the same receiver and type replaces the pending code, so only the newest
		// code is accepted.
		codes.put(receiver + "#" + type, code);
		lastCodes.put(receiver, code);
		log((voice ? "voice" : "text") + " captcha for " + receiver + " (type " + type + "): " + code);
		return result(OK, "验证码已发送", null);
	}

	private void useCode(String receiver, int type, String code) throws Refusal {
		String key = receiver + "#" + type;
		// A code is spent on first use and moved to usedCodes. Sending it again gets the
		// already-used refusal rather than the wrong-code one, but only the last spent code per
		// key is remembered.
		if (code != null && code.equals(codes.get(key))) {
			codes.remove(key);
			usedCodes.put(key, code);
		} else if (code != null && code.equals(usedCodes.get(key))) {
			throw new Refusal(ERROR, "验证码已使用，请重新获取");
		} else {
			throw new Refusal(ERROR, "验证码不正确");
		}
	}

	/** status: -1 not started, 1 gone (ended or no codes left), 0 open. */
	private JSONObject giftJson(Gift gift, User user) throws JSONException {
		long now = System.currentTimeMillis();
		String code = gift.granted.get(user.id);
		JSONObject item = new JSONObject();
		item.put("id", gift.id);
		// E.g. the second seeded gift, two days ahead, gives -1. A gift whose three codes are all
		// taken gives 1 even before its end time.
		item.put("status", now < gift.startTime ? -1 : now > gift.endTime || gift.freeCodes.isEmpty() ? 1 : 0);
		item.put("packageName", gift.packageName);
		item.put("icon", "");
		item.put("title", gift.title);
		item.put("content", gift.content);
		item.put("startTime", gift.startTime);
		item.put("endTime", gift.endTime);
		item.put("createTime", gift.createTime);
		item.put("lastModifiedTime", gift.createTime);
		// codeId comes from the gift id and how many codes are granted at the time of the call.
		// E.g. gift 2 with three grants gives 2003.
		item.put("codeId", code == null ? 0 : gift.id * 1000 + gift.granted.size());
		item.put("code", code == null ? "" : code);
		item.put("grantUserId", code == null ? 0 : user.id);
		item.put("grantTime", code == null ? 0 : gift.grantTimes.get(user.id));
		item.put("grantchannel", "");
		item.put("actType", 1);
		item.put("leftCount", gift.freeCodes.size());
		return item;
	}

	private JSONObject giftList(User user, Map<String, String> p) throws JSONException {
		// start and size must be present numbers; a missing one makes parseInt throw, which
		// AccountHandler answers as SERVER_ERROR.
		int start = Integer.parseInt(p.get("start"));
		int size = Integer.parseInt(p.get("size"));
		List<Gift> own = new ArrayList<Gift>();
		int ongoing = 0;
		for (Gift gift : gifts) {
			if (gift.packageName.equals(p.get("package_name"))) {
				own.add(gift);
				// ongoingCount counts every open gift of the package, not only those on the
				// returned page.
				if (giftJson(gift, user).getInt("status") == 0) {
					ongoing++;
				}
			}
		}
		JSONArray list = new JSONArray();
		// E.g. with two gifts, start 1 and size 10 return one item with end 2. A start past the
		// list returns none, with end equal to start.
		for (int i = start; i < own.size() && i < start + size; i++) {
			list.put(giftJson(own.get(i), user));
		}
		JSONObject data = new JSONObject();
		data.put("size", own.size());
		data.put("start", start);
		data.put("end", start + list.length());
		data.put("ongoingCount", ongoing);
		data.put("list", list);
		return result(OK, "", data);
	}

	/** A refusal the gift list shows is resultid -1 with the text in data.message. */
	private JSONObject receiveGift(User user, String packageName, long giftId) throws JSONException {
		Gift gift = null;
		for (Gift g : gifts) {
			// Gift ids come from nextId and never repeat, so at most one gift matches.
			if (g.id == giftId && g.packageName.equals(packageName)) {
				gift = g;
			}
		}
		JSONObject data = new JSONObject();
		String refusal = "礼包不存在";
		if (gift != null) {
			int status = giftJson(gift, user).getInt("status");
			// Checked in this order: already granted, then not started, then ended or out of
			// codes.
			refusal = gift.granted.containsKey(user.id) ? "您已经领取过该礼包"
					: status == -1 ? "活动尚未开始" : status == 1 ? "礼包已抢光" : null;
		}
		if (refusal != null) {
			data.put("resultid", -1);
			data.put("message", refusal);
			// A refusal still has top-level status OK; only resultid -1 and data.message carry it.
			return result(OK, refusal, data);
		}
		// Status 0 guarantees a free code is left; the first one is taken.
		String code = gift.freeCodes.remove(0);
		gift.granted.put(user.id, code);
		gift.grantTimes.put(user.id, System.currentTimeMillis());
		// giftJson is read after the grant, so codeId and grantTime describe this grant.
		JSONObject item = giftJson(gift, user);
		data.put("resultid", 0);
		data.put("message", "领取成功");
		data.put("code", code);
		data.put("activityId", gift.id);
		data.put("codeId", item.get("codeId"));
		data.put("grantUserId", user.id);
		data.put("grantTime", item.get("grantTime"));
		data.put("grantchannel", "");
		return result(OK, "领取成功", data);
	}

	// ---------------------------------------------------------------- balance call

	class BalanceHandler extends Handler {
		@Override
		void serve(HttpExchange exchange) throws IOException, JSONException {
			// Only the query is read, not the body.
			Map<String, String> p = parseForm(exchange.getRequestURI().getRawQuery());
			JSONObject answer = new JSONObject();
			synchronized (StandInServer.this) {
				User user = findUser(p.get("username"));
				try {
					// The user is looked up first but refused only after the signature passes.
					checkSign(p.get("t"), p.get("sk"));
					if (user == null) {
						throw new Refusal(ERROR, "用户不存在");
					}
					JSONObject data = new JSONObject();
					data.put("balance", balanceOf(user));
					// This call answers with success 1 or 0 and msg, not the account server's
					// status and message.
					answer.put("success", 1);
					answer.put("msg", "");
					answer.put("data", data);
				} catch (Refusal r) {
					answer.put("success", 0);
					answer.put("msg", r.getMessage());
				}
			}
			log("/balance -> " + answer);
			reply(exchange, 200, answer.toString());
		}
	}

	// ---------------------------------------------------------------- payment server

	static final String KEY_NUM = "9";
	/**
	 * A client that already sends this version gets no ClientCfg.
	 */
	static final String CFG_VERSION = "1";
	static final String CP_NAME = "演示开发者";
	static final String APP_NAME = "SDK演示游戏";
	/**
	 * In seconds. payUser multiplies by 1000 for the stored expiry and sends the seconds as
	 * TExpire.
	 */
	static final long PAY_TOKEN_TTL = 7200;
	static final long VOUCHER_TTL = 30L * 24 * 3600;
	// pay types whose handlers the SDK holds (Paytype_Schema): balance, alipay, weixin, tenpay, unionpay, cards
	static final int[] PAY_TYPES = {5, 401, 403, 502, 4, 1, 2};
	/**
	 * Matches PAY_TYPES by index.
	 */
	static final String[] PAY_TYPE_NAMES = {"应用豆", "支付宝", "微信支付", "财付通", "银联", "手机充值卡", "游戏点卡"};

	/**
	 * Kept in payAccounts under loginName. balance is in hundredths of a yuan (fen), e.g. 1250 is
	 * 12.50 yuan. payPassword holds the SHA-256 hex from payPassword().
	 */
	static class PayAccount {
		String loginName;
		String userId;
		long balance;
		String payPassword;
		int noPwdLimit;
	}

	/**
	 * One cashier opening for a game order, keyed by transId. price is in fen; paidOrder is set
	 * once an order of the session is paid, and placeOrder then refuses further orders.
	 */
	static class Session {
		String transId;
		JSONObject trans;
		PayAccount account;
		int price;
		Order paidOrder;
	}

	/**
	 * A null session marks a recharge, which markPaid turns into balance.
	 */
	static class Order {
		String orderId;
		Session session;
		PayAccount account;
		int payType;
		int price;
		boolean paid;
		long time;
	}

	private final Map<String, PayAccount> payAccounts = new HashMap<String, PayAccount>();
	/**
	 * Pay tokens expire through payTokenExpiry; vouchers have no expiry entry.
	 */
	private final Map<String, PayAccount> payTokens = new HashMap<String, PayAccount>();
	private final Map<String, Long> payTokenExpiry = new HashMap<String, Long>();
	private final Map<String, PayAccount> vouchers = new HashMap<String, PayAccount>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Order> orders = new HashMap<String, Order>();
	/**
	 * Applied only to game orders, by pay type.
	 */
	private final Map<Integer, Integer> discounts = new HashMap<Integer, Integer>();

	/** Sets a pay type's Discount for game orders (percent: under 100 cheaper, over 100 a fee on top). */
	public synchronized void setDiscount(int payType, int discount) {
		discounts.put(payType, discount);
	}

	/** A game order's price on a pay type after its Discount, rounded as the cashier rounds it. */
	private int finalPrice(int price, int payType) {
		Integer discount = discounts.get(payType);
		// Rounds half up. E.g. 600 at Discount 95 gives (57000 + 50) / 100 = 570, and 199 at 95
		// gives 18955 / 100 = 189.
		return discount == null ? price : (price * discount + 50) / 100;
	}

	/**
	 * The only way an order gets paid (besides a balance payment, whose balance came from a recharge
	 * paid this way): a paid recharge adds to the payer's 应用豆 balance.
	 */
	public synchronized void markPaid(String orderId) {
		Order order = orders.get(orderId);
		// Refused with an exception, not a Refusal, because this is called directly by tests or
		// demo code, not over HTTP.
		if (order == null) {
			throw new IllegalArgumentException("no order " + orderId);
		}
		// Marking an order twice credits it only once.
		if (order.paid) {
			return;
		}
		order.paid = true;
		if (order.session == null) {
			// A recharge credits its price to the payer's balance, e.g. a 1000 fen recharge adds
			// 10 yuan.
			order.account.balance += order.price;
		} else {
			// A game order is linked to its session, so a query by TransID and later placeOrder
			// calls see it as paid.
			order.session.paidOrder = order;
		}
		log("order " + orderId + " marked paid");
	}

	double balanceOf(User user) {
		PayAccount account = payAccounts.get(user.userName);
		// Looked up by user name, so a pay account created from an appuserid counts only if that
		// appuserid equals the user name.
		return account == null ? 0 : account.balance / 100.0;
	}

	class PayHandler extends Handler {
		@Override
		void serve(HttpExchange exchange) throws IOException, JSONException {
			if ("GET".equals(exchange.getRequestMethod())) {
				page(exchange);
				return;
			}
			JSONObject wrapper;
			byte[] key;
			try {
				wrapper = new JSONObject(readBody(exchange));
				String encryptKey = wrapper.getString("encryptkey");
				// encryptkey is "001", the key number padded to five digits ("00009" for KEY_NUM
				// 9), then the Base64 of the AES key RSA-encrypted with the platform public key.
				// substring(8) skips that prefix.
				if (!encryptKey.startsWith("001" + String.format("%05d", Integer.parseInt(KEY_NUM)))) {
					throw new IllegalArgumentException("unknown key number " + encryptKey.substring(0, 8));
				}
				Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				rsa.init(Cipher.DECRYPT_MODE, platformKeys.getPrivate());
				key = rsa.doFinal(Base64.getDecoder().decode(encryptKey.substring(8)));
			} catch (Exception e) {
				// Without a readable key no encrypted answer can be made, so this gets HTTP 400
				// with an empty object.
				log("/payhub: unreadable request: " + e);
				reply(exchange, 400, "{}");
				return;
			}
			int cmd = 0;
			JSONObject answer;
			try {
				String data = wrapper.getString("data");
				// A signed text is "<SHA-256 hex>#<json>", and that hex is 64 characters, so a '#'
				// at index 64 marks data sent in the clear. Anything else is Base64 of AES-CBC
				// with the IV in its first 16 bytes.
				String signed = data.length() > 64 && data.charAt(64) == '#' ? data
						: new String(aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(data)), "UTF-8");
				int split = signed.indexOf('#');
				// The hex before the first '#' must equal the SHA-256 of everything after it; the
				// JSON may itself hold '#', since only the first one splits.
				if (split < 0 || !hex(MessageDigest.getInstance("SHA-256").digest(signed.substring(split + 1).getBytes("UTF-8")))
						.equals(signed.substring(0, split))) {
					throw new Refusal(1001, "数据解密验证错误");
				}
				JSONObject request = new JSONObject(signed.substring(split + 1));
				cmd = request.getInt("CmdID");
				synchronized (StandInServer.this) {
					answer = pay(cmd, request);
				}
			} catch (Refusal r) {
				answer = payReply(r.status, r.getMessage(), null);
			} catch (Exception e) {
				e.printStackTrace();
				// Any other failure, including JSON that lacks a field, becomes RetCode 1001.
				answer = payReply(1001, "消息格式校验错误", null);
			}
			// Answers carry the request's CmdID plus 8000, e.g. 24 gives 8024. A request that
			// failed before its CmdID was read answers 8000.
			answer.put("CmdID", cmd + 8000);
			log("/payhub " + cmd + " -> " + answer.getInt("RetCode") + " " + answer.getString("ErrMsg"));
			JSONObject out = new JSONObject();
			try {
				// The answer is encrypted with the request's own AES key under a fresh IV.
				out.put("data", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, answer.toString().getBytes("UTF-8"))));
			} catch (Exception e) {
				throw new IOException(e);
			}
			reply(exchange, 200, out.toString());
		}
	}

	byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		if (mode == Cipher.ENCRYPT_MODE) {
			// The output is the random 16-byte IV followed by the ciphertext; decryption reads the
			// IV back from the first 16 bytes.
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(data);
			byte[] result = new byte[16 + body.length];
			System.arraycopy(iv, 0, result, 0, 16);
			System.arraycopy(body, 0, result, 16, body.length);
			return result;
		}
		cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
		return cipher.doFinal(data, 16, data.length - 16);
	}

	static JSONObject payReply(int retCode, String errMsg, JSONObject body) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("RetCode", retCode);
		json.put("ErrMsg", errMsg);
		// Body is always present, as an empty object when there is none.
		json.put("Body", body == null ? new JSONObject() : body);
		return json;
	}

	JSONObject pay(int cmd, JSONObject request) throws Exception {
		if (!appid.equals(request.optString("AppID"))) {
			throw new Refusal(1010, "应用ID有误");
		}
		JSONObject body = request.optJSONObject("Body");
		if (body == null) {
			throw new Refusal(1001, "消息格式校验错误");
		}
		JSONObject answer = new JSONObject();
		// 21 opens the cashier for a signed game order, and 26 opens it for a recharge with no
		// order. Both issue fresh login data and lists.
		if (cmd == 21 || cmd == 26) {
			JSONObject trans = cmd == 21 ? checkTransData(body.getString("TransData")) : null;
			PayAccount account = sessionAccount(request, body, trans);
			if (cmd == 21) {
				Session session = new Session();
				session.transId = "T" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + randomDigits(6);
				session.trans = trans;
				session.account = account;
				// The order's price in yuan becomes fen, rounded. E.g. 6.0 gives 600, while a
				// missing price or 0.004 gives 0 and is refused.
				session.price = Math.round((float) trans.optDouble("price", 0) * 100);
				if (session.price <= 0) {
					throw new Refusal(6000, "订单金额有误");
				}
				// Stored only after the price check, so a refused order leaves no session.
				sessions.put(session.transId, session);
				answer.put("OrderInfo", orderInfo(session));
				answer.put("ActivityList", new JSONArray().put(new JSONObject().put("Title", "首充送双倍应用豆").put("Url", baseUrl() + "/payhub/page?name=activity")));
			}
			// ClientCfg is sent whenever the client's CfgVersion differs from CFG_VERSION,
			// including when it sends none.
			if (!CFG_VERSION.equals(body.optString("CfgVersion"))) {
				JSONObject cfg = new JSONObject();
				cfg.put("CfgVersion", Long.parseLong(CFG_VERSION));
				cfg.put("Rech", "10,20,50,100");
				cfg.put("PayhubTitle", "应用汇收银台");
				cfg.put("SerUrl", baseUrl() + "/payhub/page?name=help");
				cfg.put("AgrUrl", baseUrl() + "/payhub/page?name=agreement");
				answer.put("ClientCfg", cfg);
			}
			// payUser issues a new token and voucher on every call.
			answer.put("User", payUser(account));
			answer.put("AccountInfo", accountInfo(account));
			// The recharge list, which never includes the balance type 5.
			answer.put("RechrTypeList", payTypes(account, false));
			JSONObject view = new JSONObject();
			view.put("ReqPayPwd", account.payPassword == null ? 0 : 1);
			view.put("LeadRegFlag", 0);
			answer.put("ViewInfo", view);
			return payReply(OK, "", answer);
		} else if (cmd == 24) {
			return placeOrder(request, body);
		} else if (cmd == 25) {
			String id = body.getString("OrderID");
			Order order = orders.get(id);
			// OrderID may also be a TransID. Then the session's paid order answers, and an unpaid
			// session gets 6900 rather than 6902.
			if (order == null && sessions.containsKey(id)) {
				order = sessions.get(id).paidOrder;
				if (order == null) {
					throw new Refusal(6900, "订单尚未支付");
				}
			}
			if (order == null) {
				throw new Refusal(6902, "该笔订单号不存在");
			}
			if (!order.paid) {
				throw new Refusal(6900, "订单尚未支付");
			}
			answer.put("ResrcList", accountInfo(order.account).get("ResrcList"));
			answer.put("AccountInfo", accountInfo(order.account));
			// Only game orders get AppRespSign and NotifyList. The notify URL is only listed back;
			// nothing here calls it.
			if (order.session != null) {
				answer.put("AppRespSign", resultSign(order));
				String notifyUrl = order.session.trans.optString("notifyurl");
				if (notifyUrl.length() > 0) {
					JSONObject notify = new JSONObject();
					notify.put("url", notifyUrl);
					answer.put("NotifyList", new JSONArray().put(notify));
				}
			}
			return payReply(OK, "支付成功", answer);
		} else if (cmd == 27) {
			PayAccount account = authAccount(request);
			if (account == null) {
				throw new Refusal(2020, "请先登录");
			}
			// PayPwd is decoded first, so each of the three modes below needs a well-formed
			// PayPwd. The mode is picked by which keys the body has.
			String payPwd = payPassword(body.optString("PayPwd", null));
			if (body.has("NoPwdLimit")) {
				// Setting NoPwdLimit needs the right password once one is set; with none set, any
				// well-formed PayPwd passes.
				if (account.payPassword != null && !account.payPassword.equals(payPwd)) {
					throw new Refusal(6000, "支付密码错误");
				}
				account.noPwdLimit = body.getInt("NoPwdLimit");
			} else if (body.has("OldPayPwd")) {
				if (account.payPassword == null || !account.payPassword.equals(payPassword(body.getString("OldPayPwd")))) {
					throw new Refusal(6000, "原支付密码错误");
				}
				account.payPassword = payPwd;
			} else {
				if (account.payPassword != null) {
					throw new Refusal(6000, "支付密码已设置");
				}
				account.payPassword = payPwd;
			}
			answer.put("AccountInfo", accountInfo(account));
			answer.put("RechrTypeList", payTypes(account, false));
			return payReply(OK, "设置成功", answer);
		} else if (cmd == 28) {
			Session session = sessions.get(body.optString("TransID"));
			if (session == null) {
				throw new Refusal(4101, "订单不存在");
			}
			// 28 only confirms that the session exists and its payer has a pay password; it
			// answers an empty body.
			if (session.account.payPassword == null) {
				throw new Refusal(6000, "请先设置支付密码");
			}
			return payReply(OK, "", null);
		}
		throw new Refusal(1001, "指令不存在");
	}

	/** The CP order: transdata signed with the app's private key, checked with its public key. */
	private JSONObject checkTransData(String transData) throws Exception {
		int sign = transData.indexOf("&sign=");
		int type = transData.indexOf("&signtype=");
		// Expects "transdata=<URL-encoded JSON>&sign=<URL-encoded Base64 signature>&signtype=RSA".
		// The offsets 10, 6 and 10 used below are the lengths of "transdata=", "&sign=" and
		// "&signtype=".
		if (!transData.startsWith("transdata=") || sign < 0 || type < sign) {
			throw new Refusal(1001, "订单数据有误");
		}
		String content = URLDecoder.decode(transData.substring(10, sign), "UTF-8");
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(cpKeys.getPublic());
		verifier.update(content.getBytes("UTF-8"));
		// The MIME decoder accepts line breaks inside the Base64 signature.
		byte[] signature = Base64.getMimeDecoder().decode(URLDecoder.decode(transData.substring(sign + 6, type), "UTF-8"));
		// signtype must be exactly RSA, and the signature must verify over the decoded JSON text.
		if (!"RSA".equals(transData.substring(type + 10)) || !verifier.verify(signature)) {
			throw new Refusal(1001, "订单签名验证失败");
		}
		JSONObject trans = new JSONObject(content);
		if (!appid.equals(trans.optString("appid"))) {
			throw new Refusal(1009, "应用不存在");
		}
		return trans;
	}

	/**
	 * The payer of a new session: the game's logged-in account (checked against the account
	 * server), else the holder of a valid token or voucher, else (game orders only) the order's
	 * appuserid.
	 */
	private PayAccount sessionAccount(JSONObject request, JSONObject body, JSONObject trans) throws Refusal, JSONException {
		JSONObject userJson = body.optJSONObject("User");
		if (userJson != null) {
			User user = findUser(userJson.optString("LoginName"));
			// The User block must name an account server user whose id equals UserID. The pay
			// account is keyed by user name and takes that id.
			if (user == null || !String.valueOf(user.id).equals(userJson.optString("UserID"))) {
				throw new Refusal(2020, "账号信息有误，请重新登录");
			}
			return payAccount(user.userName, String.valueOf(user.id));
		}
		PayAccount account = null;
		try {
			account = authAccount(request);
		} catch (Refusal ignored) {
			// a stale token: a game order goes on as its appuserid
		}
		if (account == null && trans == null) {
			throw new Refusal(2020, "请先登录");
		}
		// A game order without a login is paid as its appuserid, which gets a generated P-prefixed
		// id on first use.
		return account != null ? account : payAccount(trans.getString("appuserid"), "");
	}

	private PayAccount payAccount(String loginName, String userId) {
		PayAccount account = payAccounts.get(loginName);
		if (account == null) {
			account = new PayAccount();
			account.loginName = loginName;
			// An existing account keeps its first id even if a later call passes another.
			account.userId = userId.length() > 0 ? userId : "P" + randomDigits(8);
			payAccounts.put(loginName, account);
		}
		return account;
	}

	private PayAccount authAccount(JSONObject request) throws Refusal, JSONException {
		JSONObject auth = request.optJSONObject("Auth");
		if (auth == null) {
			return null;
		}
		PayAccount account;
		if (auth.has("Token")) {
			String token = auth.getString("Token");
			account = payTokens.get(token);
			// A token is refused when unknown, expired or issued to another UserID.
			if (account == null || payTokenExpiry.get(token) < System.currentTimeMillis()
					|| !account.userId.equals(auth.optString("UserID"))) {
				throw new Refusal(2020, "登录已失效，请重新登录");
			}
			return account;
		}
		// LoginType 2 logs in with a voucher sent as PassWord; the LoginName must match its
		// holder.
		if (auth.optInt("LoginType") == 2) {
			account = vouchers.get(auth.optString("PassWord"));
			if (account == null || !account.loginName.equals(auth.optString("LoginName"))) {
				throw new Refusal(2020, "登录已失效，请重新登录");
			}
			return account;
		}
		// Any other Auth form counts as not logged in.
		return null;
	}

	private JSONObject payUser(PayAccount account) throws JSONException {
		String token = randomCode(32);
		payTokens.put(token, account);
		payTokenExpiry.put(token, System.currentTimeMillis() + PAY_TOKEN_TTL * 1000);
		String voucher = randomCode(32);
		vouchers.put(voucher, account);
		JSONObject user = new JSONObject();
		user.put("Token", token);
		user.put("TExpire", PAY_TOKEN_TTL);
		user.put("LoginName", account.loginName);
		user.put("UserID", account.userId);
		user.put("Voucher", voucher);
		user.put("VoExpire", VOUCHER_TTL);
		return user;
	}

	private JSONObject accountInfo(PayAccount account) throws Exception {
		JSONObject info = new JSONObject();
		info.put("LoginName", account.loginName);
		info.put("AccountID", account.userId);
		JSONObject balance = new JSONObject();
		balance.put("ResrcType", 1);
		// The balance in fen as URL-encoded text, e.g. 1250 gives "1250".
		balance.put("ResrcInfo", URLEncoder.encode(String.valueOf(account.balance), "UTF-8"));
		info.put("ResrcList", new JSONArray().put(balance));
		info.put("NoPwdLimit", account.noPwdLimit);
		info.put("AStatus", 0);
		// "A" when no pay password is set, "S" once one is.
		info.put("Status", account.payPassword == null ? "A" : "S");
		return info;
	}

	/** Game orders may use every type; recharges every type but the balance itself. */
	private JSONArray payTypes(PayAccount account, boolean forOrder) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < PAY_TYPES.length; i++) {
			if (PAY_TYPES[i] == 5 && !forOrder) {
				continue;
			}
			JSONObject type = new JSONObject();
			type.put("PayType", PAY_TYPES[i]);
			type.put("PayTypeDesc", PAY_TYPE_NAMES[i]);
			// Discounts show only in an order's list; a recharge always shows 100.
			type.put("Discount", forOrder && discounts.containsKey(PAY_TYPES[i]) ? discounts.get(PAY_TYPES[i]) : 100);
			type.put("RechrRate", 0);
			type.put("IfSplit", 0);
			// Recharges run from 100 to 100000 fen (1 to 1000 yuan); orders send 0 for both
			// limits.
			type.put("Minpayfee", forOrder ? 0 : 100);
			type.put("Maxpayfee", forOrder ? 0 : 100000);
			// Only the balance type asks for the pay password, and only once one is set.
			type.put("IfCheckPwd", PAY_TYPES[i] == 5 && account.payPassword != null ? 1 : 0);
			list.put(type);
		}
		return list;
	}

	private JSONObject orderInfo(Session session) throws JSONException {
		JSONObject fee = new JSONObject();
		// E.g. waresid 3 gives FeeID "F3", and a missing waresname gives the default name ending
		// in 3.
		fee.put("FeeID", "F" + session.trans.optInt("waresid"));
		fee.put("FeeType", 0);
		fee.put("Price", session.price);
		fee.put("FeeTip", "");
		JSONObject info = new JSONObject();
		info.put("TransID", session.transId);
		info.put("CpName", CP_NAME);
		info.put("AppName", APP_NAME);
		info.put("WaresName", session.trans.optString("waresname", "商品" + session.trans.optInt("waresid")));
		info.put("FeeinfoList", fee);
		info.put("PaytypeList", payTypes(session.account, true));
		return info;
	}

	/**
	 * Balance payments are settled here; cards are taken for checking (6111, then queried); every
	 * other channel gets what its SDK needs and stays unpaid.
	 */
	private JSONObject placeOrder(JSONObject request, JSONObject body) throws Exception {
		Session session = null;
		// With a TransID this pays a game order as its session's payer; without one it is a
		// recharge by the logged-in payer.
		if (body.has("TransID")) {
			session = sessions.get(body.getString("TransID"));
			if (session == null) {
				throw new Refusal(4101, "订单不存在");
			}
		}
		PayAccount account = session != null ? session.account : authAccount(request);
		if (account == null) {
			throw new Refusal(2020, "请先登录");
		}
		int payType = body.getInt("PayType");
		int price = body.getInt("Price");
		boolean known = false;
		for (int type : PAY_TYPES) {
			known |= type == payType;
		}
		// Unknown types are refused, and so is paying a recharge from the balance itself.
		if (!known || (session == null && payType == 5)) {
			throw new Refusal(6010, "不支持的支付方式");
		}
		JSONObject answer = new JSONObject();
		JSONObject info = new JSONObject();
		// A session already paid answers 6110 with the paid order's id, so the client can query
		// that order instead of paying twice.
		if (session != null && session.paidOrder != null) {
			info.put("OrderID", session.paidOrder.orderId);
			answer.put("OrderInfo", info);
			return payReply(6110, "订单已支付", answer);
		}
		// E.g. a 600 fen game order with Discount 95 must be placed at 570; a recharge needs at
		// least 100 fen.
		if (session != null ? price != finalPrice(session.price, payType) : price < 100) {
			throw new Refusal(6000, "支付金额有误");
		}
		// Both values are in fen, e.g. a 570 fen order needs a balance of at least 570.
		if (payType == 5 && account.balance < price) {
			throw new Refusal(6903, "应用豆余额不足");
		}
		// Cards send CardNo and CardPwd as JSON text in PayInfo. Text that is not JSON throws
		// JSONException, which serve answers as RetCode 1001.
		JSONObject card = payType == 1 || payType == 2 ? new JSONObject(body.optString("PayInfo", "{}")) : null;
		if (card != null && (card.optString("CardNo").length() == 0 || card.optString("CardPwd").length() == 0)) {
			throw new Refusal(6701, "面值或卡密错误");
		}
		Order order = new Order();
		// Order ids are the current second plus six random digits.
		order.orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + randomDigits(6);
		order.session = session;
		order.account = account;
		order.payType = payType;
		order.price = price;
		order.time = System.currentTimeMillis();
		// Stored before any answer, so cmd 25 and markPaid can find it.
		orders.put(order.orderId, order);
		info.put("OrderID", order.orderId);
		answer.put("OrderInfo", info);
		// A balance payment settles at once; session is non-null here because type 5 was already
		// refused without one.
		if (payType == 5) {
			account.balance -= price;
			order.paid = true;
			session.paidOrder = order;
			answer.put("AccountInfo", accountInfo(account));
			return payReply(OK, "支付成功", answer);
		}
		if (card != null) {
			// Card orders stay unpaid until markPaid, so the client goes on to query them.
			return payReply(6111, "充值卡提交成功，正在处理", answer);
		}
		// 502 maps to channel 106 and 403 to 103; every other type uses its own number.
		int channel = payType == 502 ? 106 : payType == 403 ? 103 : payType;
		// E.g. 1000 fen gives "10.0".
		String yuan = String.valueOf(price / 100.0);
		String subject = session == null ? "充值" : orderInfo(session).getString("WaresName");
		// 401 gets a query string with the order id, subject and amount; 4 gets the bare order id;
		// every other channel gets a JSON url to this server's order page.
		String param = payType == 401 ? "out_trade_no=" + order.orderId + "&subject=" + subject + "&total_fee=" + yuan : payType == 4 ? order.orderId : new JSONObject().put("url", baseUrl() + "/payhub/page?OrderID=" + order.orderId).toString();
		info.put("PayParam", param);
		info.put("PayChannel", channel);
		// PayInfo is echoed back unchanged when the request carried one.
		if (body.has("PayInfo")) {
			answer.put("PayInfo", body.getString("PayInfo"));
		}
		return payReply(OK, "下单成功", answer);
	}

	/** The result a game checks with FenteNixOrderUtils.checkPayResult and the platform public key. */
	private String resultSign(Order order) throws Exception {
		JSONObject trans = order.session.trans;
		JSONObject result = new JSONObject();
		result.put("appid", appid);
		result.put("waresid", trans.optInt("waresid"));
		result.put("cporderid", trans.optString("cporderid"));
		result.put("appuserid", trans.optString("appuserid"));
		result.put("transid", order.orderId);
		result.put("currency", "RMB");
		result.put("money", order.price / 100.0);
		result.put("paytype", order.payType);
		result.put("result", 0);
		// transtime is when the order was placed, not when it was marked paid.
		result.put("transtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(order.time)));
		if (trans.has("cpprivateinfo")) {
			result.put("cpprivate", trans.getString("cpprivateinfo"));
		}
		String content = result.toString();
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(platformKeys.getPrivate());
		signer.update(content.getBytes("UTF-8"));
		String sign = Base64.getEncoder().encodeToString(signer.sign());
		// Same layout that checkTransData reads, but signed with the platform key instead of the
		// app's.
		return "transdata=" + URLEncoder.encode(content, "UTF-8") + "&sign=" + URLEncoder.encode(sign, "UTF-8") + "&signtype=RSA";
	}

	/** The pay password as AesKeyCryptor.encodePwd sends it: "!!0001" and RSA with the pwd key. */
	private String payPassword(String encoded) throws Exception {
		// The prefix is six characters, so the RSA ciphertext in Base64 starts at index 6.
		if (encoded == null || !encoded.startsWith("!!0001")) {
			throw new Refusal(6000, "支付密码格式有误");
		}
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, platformKeys.getPrivate());
		byte[] plain = rsa.doFinal(Base64.getDecoder().decode(encoded.substring(6)));
		// Stored and compared as the SHA-256 hex of the decrypted bytes, never as the plain
		// password.
		return hex(MessageDigest.getInstance("SHA-256").digest(plain));
	}

	/** The pages the wap channels and the cashier's links open. */
	void page(HttpExchange exchange) throws IOException {
		String text = "应用汇支付（测试用替身服务）";
		// page is a method of the server, so this takes the same lock as the handlers.
		synchronized (this) {
			Map<String, String> p = parseForm(exchange.getRequestURI().getRawQuery());
			Order order = orders.get(p.get("OrderID"));
			if (order != null) {
				// E.g. an unpaid 1000 fen order shows 10.0 yuan and the unpaid text; an unknown or
				// missing OrderID shows the default text.
				text = "订单 " + order.orderId + "：" + (order.price / 100.0) + " 元，" + (order.paid ? "已支付" : "未支付");
			}
		}
		byte[] bytes = ("<html><head><meta charset=\"utf-8\"></head><body><p>" + text + "</p></body></html>").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
