/* Part of the backend stand-in (see BackendServer): opening a credit-centre account (FragmentCIRegisterFirst, FragmentCIRegisterSecond). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.regex.Pattern;

/**
 * Adds rows to the credit-centre accounts of ZxHandlers (data/zxaccounts.json). The first step
 * (name and ID number, with the image code of table zxcaptcha) is kept as users.zxRegister {name,
 * idcard}; the second opens the account and signs the user in to it (users.zxAccount, zxToken,
 * zxStatus 10). A new account has no credit history to ask about, so its identity check is the
 * SMS code of ZxHandlers.questions / speedApplyReport.
 */
final class ZxRegisterHandlers {
	/** The credit centre's password rule: 6 to 20 letters and digits, at least one of each. */
	private static final Pattern PASSWORD = Pattern.compile("^(?=.*[0-9])(?=.*[a-zA-Z])[0-9a-zA-Z]{6,20}$");

	private ZxRegisterHandlers() {
	}

	/**
	 * getZxRegisterUrl: realname, idcard (encoded), code (the image code). "1" when the ID number
	 * has no account yet; "0" with desc otherwise. 9001 without a sign-in.
	 */
	static void register(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		boolean captchaRight = ZxHandlers.takeCaptcha(call, user);
		String idcard = State.decodeCredential(call.param("idcard")).trim();
		if (!captchaRight) {
			call.jsonFail("0", "验证码输入错误");
		} else if (accountOf(call.state(), idcard) != null) {
			call.jsonFail("0", "该身份证号已注册征信账号，请直接登录");
		} else {
			JSONObject register = new JSONObject(true);
			register.put("name", State.decodeCredential(call.param("realname")).trim());
			register.put("idcard", idcard);
			user.put("zxRegister", register);
			call.jsonReply("1", "", null);
		}
	}

	/** getZxRegisterSmsUrl: mobiletel. Sends the SMS code (purpose "zx-register"). */
	static void sms(Call call) {
		if (call.signedInUser() == null) {
			return;
		}
		if (!call.param("mobiletel").matches("1\\d{10}")) {
			call.jsonFail("0", "手机号码格式不正确");
		} else {
			call.state().sendSmsCode(call.param("mobiletel"), "zx-register");
			call.jsonReply("1", "验证码已发送", null);
		}
	}

	/**
	 * getZxRegisterSupplyUrl: realname, idcard, loginname, password, confirmpassword (encoded),
	 * mobiletel, code (the SMS code). "1" when the account was opened; "0" with desc otherwise.
	 */
	static void supply(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		JSONObject register = user.getJSONObject("zxRegister");
		String loginname = State.decodeCredential(call.param("loginname")).trim();
		String password = State.decodeCredential(call.param("password"));
		String phone = call.param("mobiletel");
		if (register == null || !register.getString("name").equals(State.decodeCredential(call.param("realname")).trim())
				|| !register.getString("idcard").equals(State.decodeCredential(call.param("idcard")).trim())) {
			call.jsonFail("0", "请先填写姓名和身份证号");
		} else if (!call.state().checkSmsCode(phone, "zx-register", call.param("code").trim())) {
			call.jsonFail("0", "短信验证码错误");
		} else if (loginname.isEmpty() || call.state().find("zxaccounts", "loginname", loginname) != null) {
			call.jsonFail("0", "该登录名已被使用");
		} else if (!PASSWORD.matcher(password).matches()) {
			call.jsonFail("0", "密码须为6-20位字母和数字的组合");
		} else if (!password.equals(State.decodeCredential(call.param("confirmpassword")))) {
			call.jsonFail("0", "确认密码与密码不一致");
		} else {
			JSONObject account = new JSONObject(true);
			account.put("loginname", loginname);
			account.put("password", password);
			account.put("name", register.getString("name"));
			account.put("idcard", register.getString("idcard"));
			account.put("phone", phone);
			account.put("marital", "");
			account.put("questions", new JSONArray());
			account.put("report", new JSONObject());
			call.state().table("zxaccounts").add(account);
			user.remove("zxRegister");
			user.remove("zxApplication");
			user.put("zxAccount", loginname);
			user.put("zxStatus", "10");
			user.put("zxToken", State.md5(loginname + System.nanoTime()));
			call.jsonReply("1", "注册成功", null);
		}
	}

	private static JSONObject accountOf(State state, String idcard) {
		for (int i = 0; i < state.table("zxaccounts").size(); i++) {
			JSONObject account = state.table("zxaccounts").getJSONObject(i);
			if (account.getString("idcard").equalsIgnoreCase(idcard)) {
				return account;
			}
		}
		return null;
	}
}
