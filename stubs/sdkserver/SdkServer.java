/*
 * Stand-in for the SDK's server, which can't be had here: HTTP on 127.0.0.1, on a port chosen at
 * start. It answers what the SDK asks (app_info, the openapi groups, the login pages, the picture
 * posts, the mobileconfig first-login message), builds each answer from the request, signs every
 * JSON answer the way RunupUserKey.CheckClientKey checks it, and refuses a request whose
 * app_secret doesn't match its parameters. The login pages answer with the URL that the page
 * would navigate to.
 */
package sdkserver;

import com.milelix.tools.FParame;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkServer {
	static final String URL_KEY = "16503251";

	static class User {
		String uid;
		String accessToken;
		String loginToken;
		String recoverCode;
		TreeSet<String> played = new TreeSet<String>();
	}

	private final String cooperKey;
	private final String callPrefix;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> issuedOrders = new HashMap<String, String>();
	private HttpServer http;
	private String base;
	/** The game's servers; server i has sid i+1. */
	public List<String> serverNames = new ArrayList<String>(List.of("Dawn", "Dusk"));
	/** Seconds that this server's clock runs ahead of the machine's. */
	public long clockOffset;
	/** Each role created: "uid sid user_id role_name". */
	public final List<String> roles = Collections.synchronizedList(new ArrayList<String>());
	/** Each signed openapi call: "group/api". */
	public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	/** Refuses every receipt at Recharge/Checkgg, as for a purchase that Google Play doesn't know. */
	public boolean refuseReceipts;
	/** Text printed before each JSON answer, as a server's notice would be. */
	public String notice = "";

	/** cooperKey: the app's milelix_cooper_key; callPrefix: the app's FParame.sdkCall. */
	public SdkServer(String cooperKey, String callPrefix) {
		this.cooperKey = cooperKey;
		this.callPrefix = callPrefix;
	}

	public String start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String answer;
				try {
					answer = answer(exchange);
				} catch (Exception e) {
					answer = signed(error("server error " + e));
				}
				if (answer.startsWith("{")) {
					answer = notice + answer;
				}
				byte[] body = answer.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		return base;
	}

	public void stop() {
		http.stop(0);
	}

	/** Points the SDK's URL fields at this server. */
	public void pointSdkHere() {
		FParame.AppinfoURL = base + "/public/app_info?mode=ext&";
		FParame.APIURL = base + "/openapi/index.php";
		FParame.loginUrlString = base + "/login/index.php";
		FParame.FacebookLoginURLCat = base + "/cooper/facebook.php";
		FParame.BasicUrl = base + "/sdk/user";
		FParame.serviecURL = base + "/service";
		FParame.NoteURL = base + "/notice";
		FParame.RunsPayURL = base + "/points/pay";
		FParame.UploadUrl = base + "/webapp/app_pic_post.php";
		FParame.ReUploadUrl = base + "/webapp/app_reply_pic_post.php";
		FParame.MobileConfigURL = base + "/mobileconfig/";
	}

	/** An order number as Recharge/Orderno issues it. */
	public synchronized String issueOrder(String uid) {
		String orderno = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())
				+ (100000 + random.nextInt(900000));
		issuedOrders.put(orderno, uid);
		return orderno;
	}

	private synchronized String answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		if (path.endsWith("/public/app_info")) {
			if (q.get("cooper") == null || q.get("app_id") == null) {
				return error("cooper and app_id are needed").toString();
			}
			JSONObject config = new JSONObject();
			config.put("login", base + "/login/index.php");
			config.put("recharge", base + "/points/pay");
			config.put("stime", String.valueOf(now()));
			return new JSONObject().put("mobile_config", config).put("app_sign", "game" + q.get("app_id")).toString();
		}
		if (path.startsWith("/mobileconfig/") && path.endsWith(".html")) {
			String appId = path.substring("/mobileconfig/".length(), path.length() - ".html".length());
			return "Game " + appId + " on mobile data: updates may use your data plan.";
		}
		if (path.endsWith("_pic_post.php")) {
			return upload(exchange, path.endsWith("app_reply_pic_post.php"));
		}
		if (!path.endsWith("/openapi/index.php") && !path.endsWith("/login/index.php") && !path.endsWith("/cooper/facebook.php")) {
			return "<html><head><title>" + path + "</title></head><body></body></html>";
		}
		Map<String, String> unsigned = new LinkedHashMap<String, String>(q);
		String given = unsigned.remove("app_secret");
		if (given == null || !given.equals(sign(unsigned))) {
			return signed(error("app_secret error"));
		}
		if (path.endsWith("/login/index.php") || path.endsWith("/cooper/facebook.php")) {
			return callPrefix + "login" + login(q, path.endsWith("/cooper/facebook.php"));
		}
		calls.add(q.get("group") + "/" + q.get("api"));
		User user = null;
		for (User each : users.values()) {
			if (each.accessToken.equals(q.get("access_token"))) {
				user = each;
			}
		}
		if (user == null) {
			return signed(error("access_token error"));
		}
		return signed(api(q.get("group") + "/" + q.get("api"), q, user));
	}

	private String login(Map<String, String> q, boolean facebook) throws Exception {
		String key;
		if (facebook) {
			key = "facebook " + q.get("fb_uid");
		} else if ("tokenLogin".equals(q.get("method"))) {
			key = null;
			for (Map.Entry<String, User> each : users.entrySet()) {
				if (each.getValue().loginToken.equals(q.get("login_token"))) {
					key = each.getKey();
				}
			}
			if (key == null) {
				return signed(error("login_token error"));
			}
		} else {
			key = "device " + q.get("uuid");
		}
		User user = users.get(key);
		if (user == null) {
			user = new User();
			user.uid = String.valueOf(1000 + users.size());
			user.loginToken = token();
			user.recoverCode = code(7);
			users.put(key, user);
		}
		user.accessToken = token();
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("access_token", user.accessToken);
		data.put("login_token", user.loginToken);
		data.put("uid", user.uid);
		data.put("time", String.valueOf(now()));
		data.put("mode", q.get("mode"));
		data.put("recover_code", user.recoverCode);
		return signed(data);
	}

	private Map<String, Object> api(String api, Map<String, String> q, User user) throws Exception {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if (api.equals("game/server")) {
			JSONObject list = new JSONObject();
			for (int i = 0; i < serverNames.size(); i++) {
				list.put(String.valueOf(i), new JSONObject().put("sid", String.valueOf(i + 1)).put("name", serverNames.get(i)));
			}
			data.put("server_list", list);
			if (!user.played.isEmpty()) {
				data.put("userver", new JSONArray(user.played));
			}
		} else if (api.equals("game/active")) {
			String sid = q.containsKey("server_index") ? q.get("server_index") : q.get("sid");
			if (sid == null) {
				return error("sid error");
			}
			if (!sid.equals("0")) {
				user.played.add(sid);
			}
			String time = String.valueOf(now());
			String account = "ga" + user.uid;
			data.put("game_account", account);
			data.put("game_check_key", md5(account + sid + time + cooperKey));
			data.put("time", time);
			data.put("sid", sid);
			data.put("app_id", q.get("app_id"));
			data.put("cooper_id", q.get("cooper_id"));
		} else if (api.equals("game/role")) {
			String name = q.get("role_name") == null ? null : URLDecoder.decode(q.get("role_name"), "UTF-8");
			roles.add(user.uid + " " + q.get("sid") + " " + q.get("user_id") + " " + name);
			data.put("status", "1");
		} else if (api.equals("game/recover")) {
			user.recoverCode = code(7);
			data.put("recover_code", user.recoverCode);
		} else if (api.equals("Recharge/Orderno")) {
			data.put("orderno", issueOrder(user.uid));
		} else if (api.equals("Recharge/Checkgg")) {
			JSONObject receipt = new JSONObject(URLDecoder.decode(q.get("usertoken"), "UTF-8"));
			String orderno = receipt.optString("developerPayload");
			if (refuseReceipts || !issuedOrders.containsKey(orderno) || !receipt.optString("productId").equals(q.get("productid"))) {
				return error("receipt error");
			}
			// 10101: this order was checked before
			data.put("status", issuedOrders.put(orderno, "checked").equals("checked") ? "10101" : "1");
		} else {
			return error("no api " + api);
		}
		return data;
	}

	private String upload(HttpExchange exchange, boolean reply) throws IOException {
		String body = new String(read(exchange.getRequestBody()), "ISO-8859-1");
		List<String> fields = new ArrayList<String>(List.of("attach[]", "sessionid", "basic_id", "sign"));
		if (reply) {
			fields.add("reply_id");
		}
		for (String field : fields) {
			if (!body.contains("name=\"" + field + "\"")) {
				return new JSONObject(Map.of("status", "0", "msg", "no " + field)).toString();
			}
		}
		return new JSONObject(Map.of("status", "1")).toString();
	}

	private long now() {
		return System.currentTimeMillis() / 1000 + clockOffset;
	}

	private Map<String, Object> error(String message) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("error", message);
		return data;
	}

	/** The answer's JSON with its app_secret. */
	private String signed(Map<String, Object> data) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> each : data.entrySet()) {
			fields.put(each.getKey(), String.valueOf(each.getValue()));
		}
		JSONObject json = new JSONObject(data);
		try {
			json.put("app_secret", sign(fields));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	/**
	 * The keyed digest of the fields: their URL-encoded pairs in reverse order of key, with
	 * app_secret set to the cooper key, lists as "Array", no method and no empty values.
	 */
	String sign(Map<String, String> fields) throws UnsupportedEncodingException {
		TreeMap<String, String> sorted = new TreeMap<String, String>(Collections.reverseOrder());
		for (Map.Entry<String, String> each : fields.entrySet()) {
			String value = each.getValue();
			String blank = value == null ? "" : value.replaceAll("\\s*|\t|\r|\n", "").trim();
			if (blank.isEmpty() || blank.equals("null") || blank.equals("Error") || each.getKey().equals("method")) {
				continue;
			}
			if (List.of("server_list", "notify", "userver").contains(each.getKey())) {
				value = "Array";
			}
			sorted.put(encode(each.getKey()), encode(value));
		}
		sorted.put("app_secret", cooperKey);
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> each : sorted.entrySet()) {
			text.append(text.length() == 0 ? "" : "%26").append(each.getKey()).append("%3D").append(each.getValue());
		}
		return md5(URL_KEY + text.toString().replace("~", "%7E")).toUpperCase();
	}

	private static String encode(String text) throws UnsupportedEncodingException {
		return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A");
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return q;
	}

	private String token() {
		return md5(Long.toString(random.nextLong())) + md5(Long.toString(random.nextLong())).substring(0, 8);
	}

	private String code(int length) {
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder code = new StringBuilder();
		while (code.length() < length) {
			code.append(letters.charAt(random.nextInt(letters.length())));
		}
		return code.toString();
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
