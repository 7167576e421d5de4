/* Part of the backend stand-in (see BackendServer): its data, kept in memory for the life of the
 * server and seeded from the JSON files under server/data/ on the class path. */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Tables are JSON arrays of JSON objects: table("users") holds the rows of data/users.json,
 * loaded on first use (an empty table when there is no file) and changed in place by the
 * handlers. doc("home") is the same for a file holding one JSON object. Uploaded files live in
 * {@link #files}. Lock the State while touching it outside an HTTP handler (HTTP handlers
 * already run holding its lock).
 */
public final class State {

	private static final SecureRandom RANDOM = new SecureRandom();

	private final Map<String, JSONArray> tables = new HashMap<String, JSONArray>();
	private final Map<String, JSONObject> docs = new HashMap<String, JSONObject>();
	/** Uploaded files by id (e.g. avatars), served by /files/upload?id=. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	State() {
	}

	// ---------------------------------------------------------------- tables

	/** The rows of data/&lt;name&gt;.json; an empty table when there is no such file. */
	public JSONArray table(String name) {
		JSONArray table = tables.get(name);
		if (table == null) {
			Object data = load(name);
			table = data instanceof JSONArray ? (JSONArray) data : new JSONArray();
			tables.put(name, table);
		}
		return table;
	}

	/** The object in data/&lt;name&gt;.json; an empty object when there is no such file. */
	public JSONObject doc(String name) {
		JSONObject doc = docs.get(name);
		if (doc == null) {
			Object data = load(name);
			doc = data instanceof JSONObject ? (JSONObject) data : new JSONObject(true);
			docs.put(name, doc);
		}
		return doc;
	}

	/** The first row whose key equals value, or null. */
	public JSONObject find(String table, String key, String value) {
		for (JSONObject row : rows(table)) {
			if (value != null && value.equals(row.getString(key))) {
				return row;
			}
		}
		return null;
	}

	/** Every row whose key equals value, in table order. */
	public List<JSONObject> findAll(String table, String key, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows(table)) {
			if (value != null && value.equals(row.getString(key))) {
				found.add(row);
			}
		}
		return found;
	}

	/** Every row of a table as objects. */
	public List<JSONObject> rows(String table) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object row : table(table)) {
			rows.add((JSONObject) row);
		}
		return rows;
	}

	/** Adds a row; one without "id" gets the next free numeric id. Returns the row. */
	public JSONObject insert(String table, JSONObject row) {
		if (!row.containsKey("id")) {
			int max = 0;
			for (JSONObject other : rows(table)) {
				try {
					max = Math.max(max, Integer.parseInt(other.getString("id")));
				} catch (NumberFormatException e) {
					// not a numeric id
				}
			}
			row.put("id", String.valueOf(max + 1));
		}
		table(table).add(row);
		return row;
	}

	// ---------------------------------------------------------------- users and sessions

	/** The user whose login name (the phone number) is uid, or null. */
	public JSONObject user(String uid) {
		return find("users", "uid", uid);
	}

	/** The user whose current session is appId + accessToken, or null. */
	public JSONObject userBySession(String appId, String accessToken) {
		if (accessToken == null || accessToken.isEmpty()) {
			return null;
		}
		JSONObject user = find("users", "accessToken", accessToken);
		return user != null && appId != null && appId.equals(user.getString("appId")) ? user : null;
	}

	/** Starts a new session for the user (an earlier one ends) and returns its accessToken. */
	public String signIn(JSONObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		user.put("accessToken", token);
		user.put("lastLogin", now());
		return token;
	}

	public void signOut(JSONObject user) {
		user.remove("accessToken");
	}

	/** Creates a user (id, appId) with the phone as login name; the password is kept as given. */
	public JSONObject addUser(String uid, String password) {
		JSONObject user = new JSONObject(true);
		user.put("uid", uid);
		user.put("password", password);
		user.put("nickName", uid.length() == 11 ? uid.substring(0, 3) + "****" + uid.substring(7) : uid);
		user.put("registerTime", now());
		user.put("banks", new JSONArray());
		user.put("stores", new JSONArray());
		insert("users", user);
		user.put("appId", "app" + user.getString("id"));
		return user;
	}

	// ---------------------------------------------------------------- SMS codes

	/**
	 * "Sends" an SMS code to a phone for a purpose (register, resetPwd, ...): no SMS goes out; the
	 * code is data/config.json's smsCode when set, else random, and is printed and kept for
	 * {@link #checkSmsCode}.
	 */
	public String sendSmsCode(String phone, String purpose) {
		String code = doc("config").getString("smsCode");
		if (code == null || code.isEmpty()) {
			code = String.valueOf(100000 + RANDOM.nextInt(900000));
		}
		JSONObject sms = find("smscodes", "key", purpose + ":" + phone);
		if (sms == null) {
			sms = new JSONObject();
			sms.put("key", purpose + ":" + phone);
			table("smscodes").add(sms);
		}
		sms.put("code", code);
		sms.put("time", System.currentTimeMillis());
		System.out.println("backend stand-in: SMS code for " + phone + " (" + purpose + "): " + code);
		return code;
	}

	/** True when code is the one last sent to phone for purpose, within 10 minutes; it is then used up. */
	public boolean checkSmsCode(String phone, String purpose, String code) {
		JSONObject sms = find("smscodes", "key", purpose + ":" + phone);
		if (sms == null || !sms.getString("code").equals(code)
				|| System.currentTimeMillis() - sms.getLongValue("time") > 10 * 60 * 1000L) {
			return false;
		}
		table("smscodes").remove(sms);
		return true;
	}

	// ---------------------------------------------------------------- helpers

	/** Lowercase hex MD5 of the UTF-8 bytes, as the app's Utility.md5Hex gives it. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(BackendServer.UTF8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reverses the app's CredentialEncoder stand-in (Base64 of UTF-8); a value that is not Base64 comes back as it is. */
	public static String decodeCredential(String value) {
		try {
			return new String(Base64.getDecoder().decode(value.trim()), BackendServer.UTF8);
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	/** The phone number with its middle four digits hidden: "138****5678". */
	public static String maskPhone(String phone) {
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** "yyyy-MM-dd HH:mm:ss", as the app reads dates and times. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** "yyyy-MM-dd". */
	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static Object load(String name) {
		InputStream in = State.class.getResourceAsStream("/server/data/" + name + ".json");
		if (in == null) {
			return null;
		}
		try {
			try {
				return JSON.parse(new String(Call.readAll(in), BackendServer.UTF8), Feature.OrderedField);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read server/data/" + name + ".json", e);
		}
	}
}
