/* Part of the backend stand-in (see BackendServer): the degree check (学信网) through the app's proxy (DegreeMainActivity, DegreeInfoActivity). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

/**
 * CHSI accounts are rows of table chsiaccounts {username, name, idNumber, phone, password}; the
 * degrees on record are rows of data/chsidegrees.json {idNumber, degree, detail "key|value,..."}.
 * A signed-in app user who logs in to CHSI gets users.chsi (the account) and users.chsiDegrees (the
 * degrees as fetched then; an update fetches them again). The site asks for an image code after a
 * failed login and for every update: the code pending for a user is kept in table chsicaptcha
 * {uid, captcha} and is used up by any check. Code "2" replies carry desc and a new image code in
 * data.base64img.
 */
final class DegreeHandlers {

	private DegreeHandlers() {
	}

	/**
	 * getChsiLoginUrl: username, password (encoded), with code when the image code was asked for.
	 * "1" once both match an account (the degrees are fetched then); else "2".
	 */
	static void login(Call call) throws IOException {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		JSONObject pending = call.state().find("chsicaptcha", "uid", user.getString("uid"));
		if (pending != null && !call.has("code")) {
			refuse(call, user, "请输入验证码");
			return;
		}
		if (pending != null && !captchaMatches(call, pending)) {
			refuse(call, user, "验证码输入错误");
			return;
		}
		JSONObject account = call.state().find("chsiaccounts", "username", State.decodeCredential(call.param("username")));
		if (account == null || !account.getString("password").equals(State.decodeCredential(call.param("password")))) {
			refuse(call, user, "用户名或密码错误");
			return;
		}
		user.put("chsi", account.getString("username"));
		user.put("chsiDegrees", degreesOf(call.state(), account));
		call.jsonReply("1", "登录成功", null);
	}

	/** getChsiImgCodeUrl (header imgCodeType): data = {base64img} of a new code for the user. */
	static void imageCode(Call call) throws IOException {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		call.jsonOk(newCaptcha(call.state(), user));
	}

	/** getLoadChsiDegreesUrl: data = [{degree, detail}] as last fetched; "0" before a CHSI login. */
	static void degrees(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		if (!user.containsKey("chsiDegrees")) {
			call.jsonFail("0", "请先登录学信网");
		} else {
			call.jsonOk(user.getJSONArray("chsiDegrees"));
		}
	}

	/**
	 * getUpdateChsiDegreesUrl as DegreeInfoActivity sends it (no type): fetches the degrees again,
	 * once the image code (asked for first) matches; "0" before a CHSI login.
	 */
	static void update(Call call) throws IOException {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		JSONObject account = call.state().find("chsiaccounts", "username", user.getString("chsi"));
		JSONObject pending = call.state().find("chsicaptcha", "uid", user.getString("uid"));
		if (account == null) {
			call.jsonFail("0", "学信网登录已失效，请重新登录");
		} else if (!call.has("code") || pending == null) {
			refuse(call, user, "请输入验证码");
		} else if (!captchaMatches(call, pending)) {
			refuse(call, user, "验证码输入错误");
		} else {
			user.put("chsiDegrees", degreesOf(call.state(), account));
			call.jsonReply("1", "更新成功", null);
		}
	}

	/** getRegisterMessageCodeUrl: mphone (encoded). An SMS code goes to a phone no account uses. */
	static void registerSms(Call call) {
		String phone = State.decodeCredential(call.param("mphone"));
		if (!phone.matches("1\\d{10}")) {
			call.jsonFail("0", "手机号格式不正确");
		} else if (call.state().find("chsiaccounts", "phone", phone) != null) {
			call.jsonFail("0", "该手机号已注册学信网");
		} else {
			call.state().sendSmsCode(phone, "chsi-register");
			call.jsonReply("1", "验证码已发送", null);
		}
	}

	/**
	 * getRegisterUrl as FragmentDegreeRegister sends it (xm, sfzh, mphone, password, confirmpassword
	 * encoded; vcode the SMS code): a new account named by the phone; "3" (registered, log in now).
	 */
	static void register(Call call) {
		String name = State.decodeCredential(call.param("xm"));
		String idNumber = State.decodeCredential(call.param("sfzh")).toUpperCase();
		String phone = State.decodeCredential(call.param("mphone"));
		String password = State.decodeCredential(call.param("password"));
		if (!call.state().checkSmsCode(phone, "chsi-register", call.param("vcode"))) {
			call.jsonFail("0", "短信验证码错误");
		} else if (!password.equals(State.decodeCredential(call.param("confirmpassword")))) {
			call.jsonFail("0", "两次输入的密码不一致");
		} else if (call.state().find("chsiaccounts", "idNumber", idNumber) != null) {
			call.jsonFail("0", "该身份证号已注册学信网");
		} else {
			JSONObject account = new JSONObject(true);
			account.put("username", phone);
			account.put("name", name);
			account.put("idNumber", idNumber);
			account.put("phone", phone);
			account.put("password", password);
			call.state().table("chsiaccounts").add(account);
			call.jsonReply("3", "注册成功", null);
		}
	}

	private static JSONArray degreesOf(State state, JSONObject account) {
		JSONArray degrees = new JSONArray();
		for (JSONObject row : state.findAll("chsidegrees", "idNumber", account.getString("idNumber"))) {
			JSONObject degree = new JSONObject(true);
			degree.put("degree", row.getString("degree"));
			degree.put("detail", row.getString("detail"));
			degrees.add(degree);
		}
		return degrees;
	}

	private static boolean captchaMatches(Call call, JSONObject pending) {
		call.state().table("chsicaptcha").remove(pending);
		return pending.getString("captcha").equalsIgnoreCase(call.param("code").trim());
	}

	private static void refuse(Call call, JSONObject user, String desc) throws IOException {
		call.jsonReply("2", desc, newCaptcha(call.state(), user));
	}

	/** {base64img}: a new 4-digit code for the user, drawn as a PNG. */
	private static JSONObject newCaptcha(State state, JSONObject user) throws IOException {
		JSONObject data = new JSONObject();
		data.put("base64img", ZxHandlers.newCaptcha(state, user, "chsicaptcha"));
		return data;
	}
}
