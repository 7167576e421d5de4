/* Part of the backend stand-in (see BackendServer): resetting the credit-centre password (CreditInfoForgetPwdActivity, CreditInfoResetPwdActivity, CreditInfoAuthenticationActivity with requestCode 300). */
package server;

import com.alibaba.fastjson.JSONObject;

/**
 * Works on the credit-centre accounts of ZxHandlers (data/zxaccounts.json) and its image codes
 * (table zxcaptcha {uid, captcha}, used up by any check). The reset under way is users.zxReset
 * {loginname, password (the new one, once the SMS code was right)}; the account's password changes
 * only when the identity questions are answered right, and the result goes out by SMS.
 */
final class ZxResetHandlers {

	private ZxResetHandlers() {
	}

	/**
	 * getZxGoToResetPwdUrl: loginname, username, idCardNo (encoded), code (the image code).
	 * {"code":"1","phone": the account's phone, masked}; "0" with desc otherwise. 9001 without a
	 * sign-in.
	 */
	static void resetPassword(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		boolean captchaRight = ZxHandlers.takeCaptcha(call, user);
		JSONObject account = call.state().find("zxaccounts", "loginname", State.decodeCredential(call.param("loginname")));
		if (!captchaRight) {
			call.jsonFail("0", "验证码输入错误");
		} else if (account == null || !account.getString("name").equals(State.decodeCredential(call.param("username")))
				|| !account.getString("idcard").equalsIgnoreCase(State.decodeCredential(call.param("idCardNo")))) {
			call.jsonFail("0", "登录名、姓名或身份证号不正确");
		} else {
			JSONObject reset = new JSONObject(true);
			reset.put("loginname", account.getString("loginname"));
			user.put("zxReset", reset);
			call.jsonReply("1", "", "phone", State.maskPhone(account.getString("phone")));
		}
	}

	/** getZxGetResetActivateCodeUrl: sends the SMS code (purpose "zx-reset") to the account's phone; "0" before resetPassword. */
	static void activateCode(Call call) {
		JSONObject account = account(call);
		if (account != null) {
			call.state().sendSmsCode(account.getString("phone"), "zx-reset");
			call.jsonReply("1", "验证码已发送", null);
		}
	}

	/**
	 * getZxResetQuestionsUrl: password, confirmpassword (encoded), code (the SMS code). Keeps the
	 * new password and answers {"code":"1","questions": [{quesnum, value, options [{num, value}]}]}
	 * of the account; "0" with desc for a wrong code or passwords that differ.
	 */
	static void resetQuestions(Call call) {
		JSONObject account = account(call);
		if (account == null) {
			return;
		}
		String password = State.decodeCredential(call.param("password"));
		if (!call.state().checkSmsCode(account.getString("phone"), "zx-reset", call.param("code").trim())) {
			call.jsonFail("0", "短信验证码错误");
		} else if (!password.equals(State.decodeCredential(call.param("confirmpassword")))) {
			call.jsonFail("0", "两次输入的密码不一致");
		} else {
			call.user().getJSONObject("zxReset").put("password", password);
			ZxHandlers.sendQuestions(call, account);
		}
	}

	/**
	 * getZxApplyResetPwdUrl: options = the answers "2o1o3". The account takes the new password when
	 * every answer is right; either way the result goes out by SMS and the reply is "1".
	 */
	static void applyResetPassword(Call call) {
		JSONObject account = account(call);
		if (account == null) {
			return;
		}
		JSONObject reset = call.user().getJSONObject("zxReset");
		boolean passed = reset.containsKey("password") && ZxHandlers.answersRight(call, account);
		if (passed) {
			account.put("password", reset.getString("password"));
		}
		call.user().remove("zxReset");
		System.out.println("[sms to " + account.getString("phone") + "] " + (passed ? "您的征信账号密码已重置" : "您的身份验证未通过，密码未重置"));
		call.jsonReply("1", "密码重置申请已提交，结果将以短信通知", null);
	}

	/** The account of the reset under way; replies 9001 or "0" itself when there is none. */
	private static JSONObject account(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return null;
		}
		JSONObject reset = user.getJSONObject("zxReset");
		JSONObject account = reset == null ? null : call.state().find("zxaccounts", "loginname", reset.getString("loginname"));
		if (account == null) {
			call.jsonFail("0", "请先验证身份信息");
		}
		return account;
	}
}
