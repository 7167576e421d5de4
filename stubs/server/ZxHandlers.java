/* Part of the backend stand-in (see BackendServer): the credit report (央行征信) through the app's proxy (FragmentCIEntry, FragmentCIMain and its steps, FragmentCIReport). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * Credit-centre accounts are rows of data/zxaccounts.json {loginname, password, name, idcard,
 * phone, marital, questions [{value, options, answer (1-based)}], report {counts, details}}. A
 * signed-in app user who logs in gets users.zxAccount (kept, so later visits log in by themselves)
 * and users.zxToken (the session, ended by /zx/logout), and users.zxStatus follows the report's
 * progress as CreditInfoMainActivity.ReportStatus codes: 0 no account, 10 none applied for, 20
 * applied for (the identity check's answer goes out by SMS: the report code when the answers were
 * right; users.zxApplication {passed, reportCode}), 50 report fetched. The image code of the login
 * form is kept per user in table zxcaptcha {uid, captcha} and is used up by any check.
 */
final class ZxHandlers {
	private static final SecureRandom RANDOM = new SecureRandom();

	private ZxHandlers() {
	}

	/** getQueryUserStatusUrl: {"code":"1","status": the user's status}. 9001 without a sign-in. */
	static void userStatus(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		call.jsonReply("1", "", "status", status(user));
	}

	/** getZxAuthCodeUrl (header action): {"code":"1","base64img": a new image code}. */
	static void imageCode(Call call) throws IOException {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		call.jsonReply("1", "", "base64img", newCaptcha(call.state(), user, "zxcaptcha"));
	}

	/**
	 * getZxLoginUrl: loginname, password (encoded), code (the image code). "1" logged in with no
	 * report yet, "2" logged in with a report; "0" with desc otherwise.
	 */
	static void login(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		boolean captchaRight = takeCaptcha(call, user);
		JSONObject account = call.state().find("zxaccounts", "loginname", State.decodeCredential(call.param("loginname")));
		if (!captchaRight) {
			call.jsonFail("0", "验证码输入错误");
		} else if (account == null || !account.getString("password").equals(State.decodeCredential(call.param("password")))) {
			call.jsonFail("0", "登录名或密码错误");
		} else {
			if (!account.getString("loginname").equals(user.getString("zxAccount"))) {
				user.put("zxAccount", account.getString("loginname"));
				user.put("zxStatus", "10");
				user.remove("zxApplication");
			}
			user.put("zxToken", State.md5(account.getString("loginname") + RANDOM.nextLong()));
			call.jsonReply(PrivilegeHandlers.reportFetched(user) ? "2" : "1", "登录成功", null);
		}
	}

	/** getZxAutologonUrl: logs the kept account in again: "1"; "0" when there is none. */
	static void autologon(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		if (account(call, user) == null) {
			call.jsonFail("0", "请登录征信账号");
		} else {
			user.put("zxToken", State.md5(user.getString("zxAccount") + RANDOM.nextLong()));
			call.jsonReply("1", "", null);
		}
	}

	/**
	 * getZxQuestionsUrl (iskeep "1" to apply although a report exists): {"code":"1","questions":
	 * [{quesnum, value, options [{num, value}]}]} of the account; "2" when a report exists and
	 * iskeep is not "1"; {"code":"3","phone": masked} when the account has no history to ask about
	 * (a new one): an SMS code (purpose "zx-identity") goes to its phone instead.
	 */
	static void questions(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		JSONObject account = account(call, user);
		if (account == null || !user.containsKey("zxToken")) {
			call.jsonFail("0", "请先登录征信账号");
		} else if (PrivilegeHandlers.reportFetched(user) && !"1".equals(call.param("iskeep"))) {
			call.jsonFail("2", "您的个人信用信息产品已存在");
		} else if (account.getJSONArray("questions").isEmpty()) {
			String phone = account.getString("phone");
			call.state().sendSmsCode(phone, "zx-identity");
			call.jsonReply("3", "验证码已发送", "phone", State.maskPhone(phone));
		} else {
			sendQuestions(call, account);
		}
	}

	/**
	 * getZxApplyReportUrl: options = the answers "2o1o3". The application is taken (status 20) and
	 * the check's result goes out by SMS: the report code when every answer is right.
	 */
	static void applyReport(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		JSONObject account = account(call, user);
		if (account == null || !user.containsKey("zxToken")) {
			call.jsonFail("0", "请先登录征信账号");
			return;
		}
		takeApplication(call, user, account, answersRight(call, account));
	}

	/**
	 * getZxSpeedApplyReportUrl (FragmentCIAuthenticationCode): code = the SMS code the questions
	 * step sent. When it is right the application is taken as in applyReport, and passes; "0"
	 * otherwise.
	 */
	static void speedApplyReport(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		JSONObject account = account(call, user);
		if (account == null || !user.containsKey("zxToken")) {
			call.jsonFail("0", "请先登录征信账号");
		} else if (!call.state().checkSmsCode(account.getString("phone"), "zx-identity", call.param("code").trim())) {
			call.jsonFail("0", "短信验证码错误");
		} else {
			takeApplication(call, user, account, true);
		}
	}

	/** Takes the application (status 20) and sends the check's result: the report code when it passed. */
	private static void takeApplication(Call call, JSONObject user, JSONObject account, boolean passed) {
		JSONObject application = new JSONObject(true);
		application.put("passed", passed);
		application.put("reportCode", passed ? Integer.toString(100000 + RANDOM.nextInt(900000), 36).toUpperCase() : "");
		user.put("zxApplication", application);
		user.put("zxStatus", "20");
		sendResult(account, application);
		call.jsonReply("1", "申请已提交，验证结果将于24小时内以短信发送至您的手机", null);
	}

	/** getZxViewReportUrl: code = the report code of the SMS. "1" and the report is fetched (status 50); "0" otherwise. */
	static void viewReport(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		JSONObject application = user.getJSONObject("zxApplication");
		if (application == null || !application.getBooleanValue("passed")
				|| !application.getString("reportCode").equalsIgnoreCase(call.param("code").trim())) {
			call.jsonFail("0", "身份验证码错误");
		} else {
			user.put("zxStatus", "50");
			user.put("zxReportDate", State.now());
			user.remove("zxApplication");
			call.jsonReply("1", "", null);
		}
	}

	/** getZxCheckSendAgainStatusUrl: "1" while an application waits for its code, so it may be sent again. */
	static void sendAgainStatus(Call call) {
		JSONObject user = call.signedInUser();
		if (user != null) {
			call.jsonReply(user.containsKey("zxApplication") ? "1" : "0", "", null);
		}
	}

	/** getZxSendAgainUrl: sends the check's result again. */
	static void sendAgain(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		JSONObject account = account(call, user);
		if (account == null || !user.containsKey("zxApplication")) {
			call.jsonFail("0", "没有待验证的申请");
		} else {
			sendResult(account, user.getJSONObject("zxApplication"));
			call.jsonReply("1", "身份验证码已重新发送，请注意查收短信", null);
		}
	}

	/** getUpdateUserStatusUrl: readStatus = the status to go back to (to apply again). */
	static void updateUserStatus(Call call) {
		JSONObject user = call.signedInUser();
		if (user != null) {
			user.put("zxStatus", call.param("readStatus"));
			user.remove("zxApplication");
			call.jsonReply("1", "", null);
		}
	}

	/**
	 * getQueryCreditReferenceUrl (FragmentCIReport): {"code":"1","report":{cloginname, creportno,
	 * creportdate, itotaldefault (overdue accounts), crealname, cmarstatus, cidcard, cidtype,
	 * icreditcc/cu/co/cso/cg, iloanc/u/o/so/g, iot, icj, ice, iap, ita, ipi, imi, details}}; "0"
	 * before a report is fetched.
	 */
	static void report(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		JSONObject account = account(call, user);
		if (account == null || !PrivilegeHandlers.reportFetched(user)) {
			call.jsonFail("0", "暂无征信报告");
			return;
		}
		JSONObject counts = account.getJSONObject("report");
		JSONObject report = new JSONObject(true);
		report.put("cloginname", account.getString("loginname"));
		report.put("creportno", "2016" + account.getString("idcard").substring(12));
		report.put("creportdate", user.getString("zxReportDate"));
		report.put("itotaldefault", String.valueOf(counts.getIntValue("creditCardsOverdue") + counts.getIntValue("loansOverdue")));
		report.put("crealname", account.getString("name"));
		report.put("cmarstatus", account.getString("marital"));
		report.put("cidcard", account.getString("idcard"));
		report.put("cidtype", "身份证");
		String[][] fields = {{"icreditcc", "creditCards"}, {"icreditcu", "creditCardsClosed"}, {"icreditco", "creditCardsOverdue"},
				{"icreditcso", "creditCardsSerious"}, {"icreditcg", "guarantees"}, {"iloanc", "loans"}, {"iloanu", "loansClosed"},
				{"iloano", "loansOverdue"}, {"iloanso", "loansSerious"}, {"iloang", "loanGuarantees"}, {"iot", "taxes"},
				{"icj", "judgements"}, {"ice", "enforcements"}, {"iap", "penalties"}, {"ita", "telecom"},
				{"ipi", "personalQueries"}, {"imi", "institutionQueries"}};
		for (String[] field : fields) {
			report.put(field[0], String.valueOf(counts.getIntValue(field[1])));
		}
		report.put("details", counts.getJSONArray("details"));
		call.jsonReply("1", "", "report", report);
	}

	static String status(JSONObject user) {
		return user.containsKey("zxStatus") ? user.getString("zxStatus") : "0";
	}

	private static JSONObject account(Call call, JSONObject user) {
		return call.state().find("zxaccounts", "loginname", user.getString("zxAccount"));
	}

	/** The SMS with the check's result (no SMS leaves the stand-in: it is printed). */
	private static void sendResult(JSONObject account, JSONObject application) {
		System.out.println("[sms to " + account.getString("phone") + "] " + (application.getBooleanValue("passed")
				? "您的个人信用报告身份验证码为" + application.getString("reportCode") : "您的身份验证未通过"));
	}

	/**
	 * A new 4-digit image code for the user, kept in table (rows {uid, captcha}: zxcaptcha, or
	 * chsicaptcha for DegreeHandlers) and returned drawn as a PNG, in Base64.
	 */
	static String newCaptcha(State state, JSONObject user, String table) throws IOException {
		String code = String.valueOf(1000 + RANDOM.nextInt(9000));
		JSONObject pending = state.find(table, "uid", user.getString("uid"));
		if (pending == null) {
			pending = new JSONObject();
			pending.put("uid", user.getString("uid"));
			state.table(table).add(pending);
		}
		pending.put("captcha", code);
		return ApplyQueryHandlers.base64Png(code);
	}

	/** Uses up the user's image code of table zxcaptcha (right or wrong); true when it was there and param code matches it. */
	static boolean takeCaptcha(Call call, JSONObject user) {
		JSONObject pending = call.state().find("zxcaptcha", "uid", user.getString("uid"));
		if (pending != null) {
			call.state().table("zxcaptcha").remove(pending);
		}
		return pending != null && pending.getString("captcha").equals(call.param("code").trim());
	}

	/** True when param options ("2o1o3": the chosen option of each question) answers every one of the account's questions right. */
	static boolean answersRight(Call call, JSONObject account) {
		String[] answers = call.param("options").split("o");
		JSONArray questions = account.getJSONArray("questions");
		boolean passed = answers.length == questions.size();
		for (int i = 0; passed && i < answers.length; i++) {
			passed = answers[i].equals(questions.getJSONObject(i).getString("answer"));
		}
		return passed;
	}

	/** Replies "1" with the account's security questions and their numbered options. */
	static void sendQuestions(Call call, JSONObject account) {
		JSONArray questions = new JSONArray();
		JSONArray rows = account.getJSONArray("questions");
		for (int i = 0; i < rows.size(); i++) {
			JSONObject question = new JSONObject(true);
			question.put("quesnum", i + 1);
			question.put("value", rows.getJSONObject(i).getString("value"));
			JSONArray options = new JSONArray();
			JSONArray texts = rows.getJSONObject(i).getJSONArray("options");
			for (int j = 0; j < texts.size(); j++) {
				JSONObject option = new JSONObject(true);
				option.put("num", j + 1);
				option.put("value", texts.getString(j));
				options.add(option);
			}
			question.put("options", options);
			questions.add(question);
		}
		call.jsonReply("1", "", "questions", questions);
	}
}
