/* Part of the backend stand-in (see BackendServer): CHSI (学信网) password recovery, as the app's proxy does it. */
package server;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * Accounts are rows of table chsiaccounts {username, name, idNumber, phone, password}. The app
 * sends no session of its own, so the recovery in progress (table chsirecovery: client, captcha,
 * username, verified) is kept per client, the login's appId ("" when signed out). Replies follow
 * the screens: code "1" goes on, code "2" is a refusal with desc and a fresh image code in
 * data.base64img (the screens show nothing for other codes).
 */
final class ChsiPasswordHandlers {
	private static final SecureRandom RANDOM = new SecureRandom();

	private ChsiPasswordHandlers() {
	}

	/** getChsiPwdImgCodeUrl (header imgCodeType): data = {base64img} of a new 4-digit code. */
	static void imageCode(Call call) throws IOException {
		call.jsonOk(newCaptcha(call));
	}

	/** getFindPasswordStep1Url: username (encoded), code = the image code. desc = the account's masked phone. */
	static void step1(Call call) throws IOException {
		JSONObject recovery = recovery(call);
		JSONObject account = call.state().find("chsiaccounts", "username", State.decodeCredential(call.param("username")));
		if (!captchaMatches(call, recovery)) {
			refuse(call, "验证码输入错误");
		} else if (account == null) {
			refuse(call, "该用户名不存在");
		} else {
			recovery.put("username", account.getString("username"));
			recovery.put("verified", false);
			call.jsonReply("1", State.maskPhone(account.getString("phone")), null);
		}
	}

	/**
	 * getFindPasswordStep2Url: xm, sfzh, mphone (encoded), code = the image code (imgCodeType "5"
	 * when step 3 asks again). Name, ID number and phone must be the account's; then an SMS code
	 * goes to the phone.
	 */
	static void step2(Call call) throws IOException {
		JSONObject recovery = recovery(call);
		JSONObject account = call.state().find("chsiaccounts", "username", recovery.getString("username"));
		if (!captchaMatches(call, recovery)) {
			refuse(call, "验证码输入错误");
		} else if (account == null) {
			refuse(call, "请先填写用户名");
		} else if (!account.getString("name").equals(State.decodeCredential(call.param("xm")))
				|| !account.getString("idNumber").equalsIgnoreCase(State.decodeCredential(call.param("sfzh")))
				|| !account.getString("phone").equals(State.decodeCredential(call.param("mphone")))) {
			refuse(call, "姓名、身份证号或手机号与注册信息不一致");
		} else {
			recovery.put("verified", true);
			call.state().sendSmsCode(account.getString("phone"), "chsi-reset");
			call.jsonReply("1", "短信验证码已发送", null);
		}
	}

	/** getFindPasswordStep3Url: vcode = the SMS code, password and confirmPwd (encoded): the new password. */
	static void step3(Call call) {
		JSONObject recovery = recovery(call);
		JSONObject account = call.state().find("chsiaccounts", "username", recovery.getString("username"));
		String password = State.decodeCredential(call.param("password"));
		if (account == null || !recovery.getBooleanValue("verified")) {
			call.jsonReply("2", "请先验证身份信息", null);
		} else if (!password.equals(State.decodeCredential(call.param("confirmPwd")))) {
			call.jsonReply("2", "两次输入的密码不一致", null);
		} else if (password.length() < 6 || password.length() > 30) {
			call.jsonReply("2", "密码为6到30个字符", null);
		} else if (!call.state().checkSmsCode(account.getString("phone"), "chsi-reset", call.param("vcode"))) {
			call.jsonReply("2", "短信验证码错误", null);
		} else {
			account.put("password", password);
			call.state().table("chsirecovery").remove(recovery);
			call.jsonReply("1", "密码设置成功", null);
		}
	}

	private static JSONObject recovery(Call call) {
		JSONObject row = call.state().find("chsirecovery", "client", call.param("appId"));
		if (row == null) {
			row = new JSONObject();
			row.put("client", call.param("appId"));
			call.state().table("chsirecovery").add(row);
		}
		return row;
	}

	/** The image code is used up by any check, right or wrong. */
	private static boolean captchaMatches(Call call, JSONObject recovery) {
		String expected = recovery.getString("captcha");
		recovery.remove("captcha");
		return expected != null && expected.equalsIgnoreCase(call.param("code").trim());
	}

	private static void refuse(Call call, String desc) throws IOException {
		call.jsonReply("2", desc, newCaptcha(call));
	}

	/** A new code for the client, drawn as a PNG (seven-segment digits, as the application query draws them). */
	private static JSONObject newCaptcha(Call call) throws IOException {
		String code = String.valueOf(1000 + RANDOM.nextInt(9000));
		recovery(call).put("captcha", code);
		JSONObject data = new JSONObject();
		data.put("base64img", ApplyQueryHandlers.base64Png(code));
		return data;
	}
}
