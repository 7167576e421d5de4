/* Part of the backend stand-in (see BackendServer): the app's own account (login, register,
 * password, nickname, avatar, profile, data merge) and the message-count WebSocket. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class UserHandlers {

	private UserHandlers() {
	}

	/**
	 * getLoginUrl (LoginActivity): uid, pwd = md5(password + passwordSalt), signMsg = upper-case
	 * md5 of "signType=..&merchantacctId=..&uid=..&pwd=..&key=" + signKey. Success puts the new
	 * session on Resp (accessToken, appId, cuserid).
	 */
	static void login(Call call) {
		JSONObject config = call.state().doc("config");
		String uid = call.param("uid");
		String pwd = call.param("pwd");
		String sign = State.md5("signType=" + call.param("signType") + "&merchantacctId=" + call.param("merchantacctId")
				+ "&uid=" + uid + "&pwd=" + pwd + "&key=" + config.getString("signKey")).toUpperCase();
		JSONObject user = call.state().user(uid);
		if (uid.isEmpty() || pwd.isEmpty()) {
			call.xmlFail("0", "用户名或密码不能为空");
		} else if (!sign.equals(call.param("signMsg"))
				|| !config.getString("merchantAcctId").equals(call.param("merchantacctId"))) {
			call.xmlFail("0", "签名校验失败");
		} else if (user == null) {
			call.xmlFail("0", "该用户不存在");
		} else if (!State.md5(user.getString("password") + config.getString("passwordSalt")).equals(pwd)) {
			call.xmlFail("0", "用户名或密码错误");
		} else {
			sendSession(call, user, "登录成功");
		}
	}

	/** getRegisterChkUrl (VerificationCodeActivity, PhoneNumberActivity): sends the register code to a phone not yet registered. */
	static void registerSms(Call call) {
		String phone = call.param("uid");
		if (!validKey(call, phone)) {
			call.xmlFail("0", "请求校验失败");
		} else if (!phone.matches("1\\d{10}")) {
			call.xmlFail("0", "手机号码格式不正确");
		} else if (call.state().user(phone) != null) {
			call.xmlFail("0", "该手机号已注册");
		} else {
			call.state().sendSmsCode(phone, "register");
			call.xml("1", "验证码已发送", new Call.Xml());
		}
	}

	/**
	 * getRegisterUrl (VerificationCodeActivity): uid, pwd (as typed), yzm = the code sent; signs the new user in.
	 * FragmentDegreeRegister sends its CHSI registration (sfzh, ...) to the same URL: DegreeHandlers.register answers it.
	 */
	static void register(Call call) {
		if (call.has("sfzh")) {
			DegreeHandlers.register(call);
			return;
		}
		String phone = call.param("uid");
		String password = call.param("pwd");
		if (call.state().user(phone) != null) {
			call.xmlFail("0", "该手机号已注册");
		} else if (password.length() < 6) {
			call.xmlFail("0", "密码长度至少为6位");
		} else if (!call.state().checkSmsCode(phone, "register", call.param("yzm"))) {
			call.xmlFail("0", "验证码错误或已过期");
		} else {
			JSONObject user = call.state().addUser(phone, password);
			user.put("userType", call.param("userType"));
			user.put("source", call.param("source"));
			sendSession(call, user, "注册成功");
		}
	}

	/**
	 * getResetPwdNotLoginUrl (form POST, ResponseCodeRequest): actionName "sendYzm" (mobileNo,
	 * timeStamp, key) sends a code to a registered phone; "reSetPwd" (mobileNo, yzm, newPwd)
	 * sets the new password.
	 */
	static void resetPassword(Call call) {
		String phone = call.param("mobileNo");
		JSONObject user = call.state().user(phone);
		String action = call.param("actionName");
		if (user == null) {
			call.xmlFail("0", "该手机号未注册");
		} else if ("sendYzm".equals(action)) {
			if (!validKey(call, phone)) {
				call.xmlFail("0", "请求校验失败");
			} else {
				call.state().sendSmsCode(phone, "resetPwd");
				call.xml("1", "验证码已发送", new Call.Xml());
			}
		} else if ("reSetPwd".equals(action)) {
			if (call.param("newPwd").length() < 6) {
				call.xmlFail("0", "密码长度至少为6位");
			} else if (!call.state().checkSmsCode(phone, "resetPwd", call.param("yzm"))) {
				call.xmlFail("0", "验证码错误或已过期");
			} else {
				user.put("password", call.param("newPwd"));
				call.state().signOut(user);
				call.xml("1", "密码重置成功", new Call.Xml());
			}
		} else {
			call.xmlFail("0", "未知操作");
		}
	}

	/** getModifyUserInfoUrl (ChangePasswordActivity, modifFlag "0"): oldPwd, newPwd as typed; the session ends on success. */
	static void modifyPassword(Call call) {
		JSONObject user = call.signedInUserXml();
		if (user == null) {
			return;
		}
		if (!"0".equals(call.param("modifFlag"))) {
			call.xmlFail("0", "不支持的修改类型");
		} else if (!user.getString("password").equals(call.param("oldPwd"))) {
			call.xmlFail("0", "原密码错误");
		} else if (call.param("newPwd").length() < 6) {
			call.xmlFail("0", "新密码长度至少为6位");
		} else {
			user.put("password", call.param("newPwd"));
			call.state().signOut(user);
			call.xml("1", "修改成功", new Call.Xml());
		}
	}

	/** getChgNickNameUrl (ChangeNickNameActivity): the new nickname comes as "uid". */
	static void nickname(Call call) {
		JSONObject user = call.signedInUserXml();
		if (user == null) {
			return;
		}
		String nickName = call.param("uid").trim();
		if (nickName.isEmpty()) {
			call.xmlFail("0", "昵称不能为空");
		} else {
			user.put("nickName", nickName);
			call.xml("1", "修改成功", new Call.Xml());
		}
	}

	/**
	 * getQueryUserAccountUrl (the user centres): &lt;info cusername cnickid cphone ctinyurl cards
	 * total/&gt;, the user's banks as &lt;banks&gt;&lt;row ibankid/&gt; and business circles as
	 * &lt;businessed&gt;&lt;row ibusinessid/&gt;. cards and total count the user's imported cards.
	 */
	static void account(Call call) {
		JSONObject user = call.signedInUserXml();
		if (user == null) {
			return;
		}
		String uid = user.getString("uid");
		String cards = String.valueOf(call.state().findAll("cards", "uid", uid).size());
		String avatar = user.getString("avatar");
		Call.Xml xml = new Call.Xml();
		xml.tag("info", "cusername", uid, "cnickid", user.getString("nickName"), "cphone", uid,
				"ctinyurl", avatar == null || !avatar.startsWith("/") ? avatar : call.baseUrl() + avatar,
				"cards", cards, "total", cards);
		xml.open("banks");
		for (String bankId : strings(user, "banks")) {
			xml.tag("row", "ibankid", bankId);
		}
		xml.close("banks").open("businessed");
		for (String businessId : strings(user, "businesses")) {
			xml.tag("row", "ibusinessid", businessId);
		}
		xml.close("businessed");
		call.xmlOk(xml);
	}

	/** ProfileActivity's "/user/uploadIcon.go": multipart "upfile" with accessToken and appId; becomes the user's avatar. */
	static void uploadAvatar(Call call) {
		JSONObject user = call.signedInUserXml();
		if (user == null) {
			return;
		}
		byte[] image = call.file("upfile");
		if (image == null || image.length == 0) {
			call.xmlFail("0", "没有收到图片");
		} else {
			String id = "avatar-" + user.getString("id") + "-" + System.currentTimeMillis();
			call.state().files.put(id, image);
			user.put("avatar", "/files/upload?id=" + id);
			call.xml("1", "上传成功", new Call.Xml());
		}
	}

	/**
	 * getDataMergeUrl (Utility.syncBankStores after login): the local banks (bankId "a#b") and
	 * favourite stores (storeId "a#b") join the user's; the answer lists all of them, banks as
	 * &lt;bank ibankid/&gt; and stores as &lt;row istoreid cstorename clogo bankid cheap cheaptype/&gt;.
	 */
	static void dataMerge(Call call) {
		JSONObject user = call.signedInUserXml();
		if (user == null) {
			return;
		}
		JSONArray banks = merge(user, "banks", call.param("bankId"));
		JSONArray stores = merge(user, "stores", call.param("storeId"));
		Call.Xml xml = new Call.Xml();
		for (Object bankId : banks) {
			xml.tag("bank", "ibankid", String.valueOf(bankId));
		}
		for (Object storeId : stores) {
			JSONObject store = call.state().find("stores", "storeId", String.valueOf(storeId));
			if (store != null) {
				store = HomeHandlers.absolute(call, store);
				xml.tag("row", "istoreid", store.getString("storeId"), "cstorename", store.getString("name"),
						"clogo", store.getString("logo"), "bankid", store.getString("bankIds"),
						"cheap", store.getString("cheap"), "cheaptype", store.getString("cheapType"));
			}
		}
		call.xmlOk(xml);
	}

	/**
	 * getZxLoginOutUrl (the user centres' status check, AccountSyncTask): with a valid session it
	 * ends the user's credit-report sign-in ("zxToken") and answers 1; without one, 9001.
	 */
	static void zxLogout(Call call) {
		JSONObject user = call.signedInUserXml();
		if (user != null) {
			user.remove("zxToken");
			call.xml("1", "", new Call.Xml());
		}
	}

	/**
	 * getValidMessageCountWsUrl (MainActivity, ?appId=&accessToken=): on open, and whenever
	 * {@link #pushMessageCount} runs for the user (reading the inbox), tells the user how many
	 * unread messages there are: {"type":"1","desc":..,"count":n} when there are any, type "0"
	 * otherwise.
	 */
	static void messageCount(WebSocket ws) {
		JSONObject user = ws.user();
		if (user == null) {
			ws.send(countMessage("0", Call.NOT_SIGNED_IN, 0));
			return;
		}
		ws.tag = user.getString("uid");
		pushMessageCount(ws.server(), ws.tag);
		while (ws.read() != null) {
			// the app sends nothing; the socket stays open until it closes
		}
	}

	/** Tells the user's open message-count sockets how many unread messages the user has now. */
	static void pushMessageCount(BackendServer server, String uid) {
		int unread = 0;
		synchronized (server.getState()) {
			for (JSONObject message : server.getState().findAll("messages", "uid", uid)) {
				if ("0".equals(message.getString("read"))) {
					unread++;
				}
			}
		}
		String text = unread > 0 ? countMessage("1", "您有" + unread + "条未读消息", unread) : countMessage("0", "没有新消息", 0);
		for (WebSocket ws : server.sessions("/ws/message-count")) {
			if (uid.equals(ws.tag)) {
				ws.send(text);
			}
		}
	}

	private static String countMessage(String type, String desc, int count) {
		JSONObject message = new JSONObject(true);
		message.put("type", type);
		message.put("desc", desc);
		message.put("count", count);
		return message.toJSONString();
	}

	/** Starts a session and answers with it on Resp, as login and register do. */
	private static void sendSession(Call call, JSONObject user, String desc) {
		String token = call.state().signIn(user);
		call.xml("1", desc, new Call.Xml(), "accessToken", token, "appId", user.getString("appId"),
				"cuserid", user.getString("id"));
	}

	/** key = md5(phone + timeStamp + salt) for one of config's smsKeySalts (the two SMS screens use different ones). */
	private static boolean validKey(Call call, String phone) {
		for (Object salt : call.state().doc("config").getJSONArray("smsKeySalts")) {
			if (State.md5(phone + call.param("timeStamp") + salt).equals(call.param("key"))) {
				return true;
			}
		}
		return false;
	}

	/** Adds the "#"-separated ids to the user's list of that name (no duplicates) and returns the list. */
	private static JSONArray merge(JSONObject user, String list, String ids) {
		JSONArray values = user.getJSONArray(list);
		if (values == null) {
			values = new JSONArray();
			user.put(list, values);
		}
		for (String id : ids.split("#")) {
			if (!id.trim().isEmpty() && !"null".equals(id) && !values.contains(id.trim())) {
				values.add(id.trim());
			}
		}
		return values;
	}

	private static String[] strings(JSONObject user, String list) {
		JSONArray values = user.getJSONArray(list);
		String[] result = new String[values == null ? 0 : values.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = values.getString(i);
		}
		return result;
	}
}
