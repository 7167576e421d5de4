/* Part of the backend stand-in (see BackendServer): importing card bills (online banking and mailboxes, over WebSocket) and the bill screens. */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The banks' and mailboxes' side lives in data/ebank.json: online-banking accounts (bankId, the
 * logins that reach them, password, optional attribute1 the form asks for, sms when the bank sends
 * a code, imgcode when it asks for a picture code before the login) and mailboxes (address,
 * password, optional separatePassword), each with the cards whose bills they hold (card4num,
 * limit, cash, billDay, points, trades with day offsets from today).
 * An import copies those cards into table cards for the user: uid, billid, bankid, card4num,
 * importtype ("0" bank, "1" mail), mailtype, account, password, holder, limit, cash, billDay,
 * points, trades (dated), repayment ("1" marked repaid), updated. The bill screens compute the
 * statement figures from the trades and today's date.
 */
final class BillHandlers {

	/** The transaction categories of the statements, as BillStatementAdapter2 styles them. */
	static final String[][] TYPES = {{"餐饮", "2"}, {"交通", "3"}, {"加油", "3"}, {"网购", "4"}, {"娱乐", "5"},
			{"还款", "8"}, {"超市", "23"}, {"购物", "25"}, {"旅游", "1"}};
	/** Days from the statement date to the due date. */
	static final int GRACE_DAYS = 20;
	/** Pause between the steps of an import, as a bank's site takes time to answer. */
	static final long STEP_MILLIS = 400;

	private BillHandlers() {
	}

	// ------------------------------------------------------------------------------- import

	/** getBankBillWsUrl (BillUpdateManager, ?appId&accessToken): an online-banking import or update. */
	static void bankBill(WebSocket ws) throws IOException {
		importSession(ws, false);
	}

	/** getMailBillWsUrl: a mailbox import or update. */
	static void mailBill(WebSocket ws) throws IOException {
		importSession(ws, true);
	}

	/**
	 * The exchange BillUpdateManager expects: "sys" code 1 on connect; for a bank, "extracode"
	 * answered with flag 0 (no picture code), or flag 1 and a new picture code (imgcode, URL-encoded
	 * Base64 of a PNG, kept in table ebankcaptcha {uid, captcha}) when the bank asks for one; a
	 * "task" (the login) answered with task code 5 when its bankRand is not that code, else 1, or 2
	 * when the bank sends an SMS code ("sendmsg", then "checkmsg" with the code in bankRand); then
	 * "result" 1 (logged in), 2 (reading the bills) and 4 (done, the cards stored), or 5 for a
	 * wrong account or password and 3 for any other refusal.
	 */
	private static void importSession(WebSocket ws, boolean mail) throws IOException {
		JSONObject user = ws.user();
		if (user == null) {
			ws.send(message("sys", "0", "用户未登录").toJSONString());
			return;
		}
		ws.send(message("sys", "1", "连接成功").toJSONString());
		Login pending = null;
		String text;
		while ((text = ws.read()) != null) {
			JSONObject request = JSON.parseObject(text);
			String method = request.getString("method");
			if ("extracode".equals(method)) {
				JSONObject reply = message("extracode", "1", "");
				synchronized (ws.state()) {
					reply.put("flag", asksImageCode(ws.state(), request.getString("bankId")) ? "1" : "0");
					if ("1".equals(reply.getString("flag"))) {
						reply.put("imgcode", URLEncoder.encode(ZxHandlers.newCaptcha(ws.state(), user, "ebankcaptcha"), "UTF-8"));
					}
				}
				ws.send(reply.toJSONString());
			} else if ("task".equals(method)) {
				boolean codeOk;
				synchronized (ws.state()) {
					codeOk = imageCodeMatches(ws.state(), user, request);
				}
				if (!codeOk) {
					ws.send(message("task", "5", "图片验证码错误").toJSONString());
					continue;
				}
				ws.send(message("task", "1", "正在登录").toJSONString());
				Login login;
				synchronized (ws.state()) {
					login = mail ? mailLogin(ws.state(), user, request) : bankLogin(ws.state(), user, request);
				}
				pause();
				if (login.errorCode != null) {
					ws.send(message("result", login.errorCode, login.error).toJSONString());
				} else if (login.account.getBooleanValue("sms")) {
					pending = login;
					ws.send(message("task", "2", "请输入银行发送的短信验证码").toJSONString());
				} else {
					finish(ws, user, login);
				}
			} else if ("sendmsg".equals(method)) {
				if (pending == null) {
					ws.send(message("sendmsg", "0", "请先登录").toJSONString());
				} else {
					synchronized (ws.state()) {
						ws.state().sendSmsCode(user.getString("uid"), "ebank" + pending.bankId);
					}
					ws.send(message("sendmsg", "1", "验证码已发送至您在银行预留的手机").toJSONString());
				}
			} else if ("checkmsg".equals(method)) {
				boolean ok;
				synchronized (ws.state()) {
					ok = pending != null && ws.state().checkSmsCode(user.getString("uid"), "ebank" + pending.bankId, request.getString("bankRand"));
				}
				if (ok) {
					ws.send(message("checkmsg", "1", "").toJSONString());
					Login login = pending;
					pending = null;
					finish(ws, user, login);
				} else {
					ws.send(message("checkmsg", "0", "验证码错误").toJSONString());
				}
			}
		}
	}

	/** Whether an account of this bank (null for a mailbox) asks for a picture code. */
	private static boolean asksImageCode(State state, String bankId) {
		for (Object o : state.doc("ebank").getJSONArray("accounts")) {
			JSONObject account = (JSONObject) o;
			if (account.getString("bankId").equals(bankId) && account.getBooleanValue("imgcode")) {
				return true;
			}
		}
		return false;
	}

	/** Uses up the user's picture code; true when the bank asks for none or bankRand is that code. */
	private static boolean imageCodeMatches(State state, JSONObject user, JSONObject request) {
		if (!asksImageCode(state, request.getString("bankId"))) {
			return true;
		}
		JSONObject pending = state.find("ebankcaptcha", "uid", user.getString("uid"));
		state.table("ebankcaptcha").remove(pending);
		return pending != null && pending.getString("captcha").equals(request.getString("bankRand"));
	}

	/** A login attempt: the bank's or mailbox's account, or the refusal. */
	private static final class Login {
		JSONObject account;
		String bankId;
		String login;
		String password;
		boolean mail;
		String mailType;
		String separate;
		String errorCode;
		String error;

		Login fail(String code, String desc) {
			errorCode = code;
			error = desc;
			return this;
		}
	}

	private static Login bankLogin(State state, JSONObject user, JSONObject request) {
		Login login = new Login();
		login.bankId = request.getString("bankId");
		login.login = decode(request.getString("idCardNo")).replaceAll("\\s", "");
		login.password = decode(request.getString("bankPwd"));
		if ("1".equals(request.getString("type"))) {
			// an update: the card's stored login, with a password typed again if one came
			JSONObject card = userCard(state, user, login.bankId, request.getString("card4Num"));
			if (card == null) {
				return login.fail("3", "未找到要更新的卡片");
			}
			login.login = card.getString("account");
			if (login.password.isEmpty()) {
				login.password = card.getString("password");
			}
		}
		for (Object o : state.doc("ebank").getJSONArray("accounts")) {
			JSONObject account = (JSONObject) o;
			if (login.bankId.equals(account.getString("bankId")) && account.getJSONArray("logins").contains(login.login)) {
				login.account = account;
			}
		}
		if (login.account == null || !login.account.getString("password").equals(login.password)) {
			return login.fail("5", "用户名或密码错误");
		}
		String attribute = login.account.getString("attribute1");
		if (attribute != null && !attribute.equals(request.getString("idCard6Num")) && !"1".equals(request.getString("type"))) {
			return login.fail("3", "预留信息验证失败");
		}
		return login;
	}

	private static Login mailLogin(State state, JSONObject user, JSONObject request) {
		Login login = new Login();
		login.mail = true;
		String separate = decode(request.getString("confirmpassword"));
		if ("5".equals(request.getString("type"))) {
			JSONObject card = userCard(state, user, request.getString("billId"));
			if (card == null) {
				return login.fail("3", "未找到要更新的卡片");
			}
			login.login = card.getString("account");
			login.password = card.getString("password");
			login.mailType = card.getString("mailtype");
			separate = card.getString("separatePassword");
		} else {
			login.login = decode(request.getString("mailAddress"));
			login.password = decode(request.getString("mailPwd"));
			login.mailType = request.getString("mailType");
		}
		for (Object o : state.doc("ebank").getJSONArray("mailboxes")) {
			JSONObject box = (JSONObject) o;
			if (box.getString("address").equalsIgnoreCase(login.login)) {
				login.account = box;
			}
		}
		if (login.account == null || !login.account.getString("password").equals(login.password)) {
			return login.fail("5", "邮箱账号或密码错误");
		}
		String wanted = login.account.getString("separatePassword");
		if (wanted != null && !wanted.equals(separate)) {
			return login.fail("5", "邮箱独立密码错误");
		}
		login.separate = separate;
		return login;
	}

	/** Logs in, reads the bills, stores the cards, each step a message. */
	private static void finish(WebSocket ws, JSONObject user, Login login) {
		ws.send(message("result", "1", login.mail ? "邮箱登录成功" : "网银登录成功").toJSONString());
		pause();
		ws.send(message("result", "2", "正在解析账单...").toJSONString());
		pause();
		int count;
		synchronized (ws.state()) {
			count = store(ws.state(), user, login);
		}
		ws.send(message("result", "4", "账单导入成功，共" + count + "张信用卡").toJSONString());
	}

	/** Copies the account's cards to the user's cards (same bank and last four digits: updated). */
	private static int store(State state, JSONObject user, Login login) {
		JSONArray cards = login.account.getJSONArray("cards");
		for (Object o : cards) {
			JSONObject source = (JSONObject) o;
			String bankId = login.mail ? source.getString("bankId") : login.bankId;
			JSONObject card = userCard(state, user, bankId, source.getString("card4num"));
			boolean fresh = card == null;
			if (fresh) {
				card = new JSONObject(true);
				card.put("uid", user.getString("uid"));
				card.put("repayment", "0");
			}
			card.put("bankid", bankId);
			card.put("card4num", source.getString("card4num"));
			card.put("importtype", login.mail ? "1" : "0");
			card.put("mailtype", login.mail ? login.mailType : "");
			card.put("account", login.login);
			card.put("password", login.password);
			card.put("separatePassword", login.separate);
			card.put("holder", login.account.getString("holder"));
			card.put("limit", source.getIntValue("limit"));
			card.put("cash", source.getIntValue("cash"));
			card.put("billDay", source.getIntValue("billDay"));
			card.put("points", source.getIntValue("points"));
			JSONArray trades = new JSONArray();
			for (Object t : source.getJSONArray("trades")) {
				JSONObject trade = ((JSONObject) t).clone();
				trade.put("date", format(addDays(new Date(), trade.getIntValue("day")), "yyyy-MM-dd"));
				trade.remove("day");
				trades.add(trade);
			}
			card.put("trades", trades);
			if (!State.today().equals(card.getString("updated")) && !fresh) {
				// a new statement may have come out since: the repaid mark belongs to the old one
				Date lastStatement = statementDate(parse(State.today()), card.getIntValue("billDay"));
				if (card.getString("updated") == null || parse(card.getString("updated")).before(lastStatement)) {
					card.put("repayment", "0");
				}
			}
			card.put("updated", State.today());
			if (fresh) {
				state.insert("cards", card);
				card.put("billid", card.getString("id"));
			}
		}
		return cards.size();
	}

	// ------------------------------------------------------------------------------- bills

	/**
	 * getBillManageIndexUrl (header billId optional): data = the signed-in user's cards as CardData
	 * reads them (all, or the one with billId), with the statement figures of today. Not signed
	 * in: 9001.
	 */
	static void index(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		JSONArray result = new JSONArray();
		for (JSONObject card : call.state().findAll("cards", "uid", user.getString("uid"))) {
			if (call.param("billId").isEmpty() || call.param("billId").equals(card.getString("billid"))) {
				result.add(view(call.state(), card));
			}
		}
		call.jsonOk(result);
	}

	/**
	 * getQueryBillStreamUrl (header billId): data = the card's bills as NewBillData reads them,
	 * newest first: the open period since the last statement (status "3") and the last three
	 * statements (status "1"), each with its trades (imoney, cdesc, icosttype, ctradedate).
	 */
	static void stream(Call call) {
		JSONObject card = ownCard(call);
		if (card == null) {
			return;
		}
		Date today = parse(State.today());
		Date end = statementDate(today, card.getIntValue("billDay"));
		JSONArray bills = new JSONArray();
		bills.add(period(card, end, today, "本期未出", "3"));
		for (int i = 0; i < 3; i++) {
			Date start = addMonths(end, -1);
			bills.add(period(card, start, end, format(end, "yyyy年MM月"), "1"));
			end = start;
		}
		call.jsonOk(bills);
	}

	/** getBillConsumeInfoUrl (header billId): each statement month as MonthData, its spending by category as Item rows. */
	static void consumeInfo(Call call) {
		JSONObject card = ownCard(call);
		if (card == null) {
			return;
		}
		Call.Xml xml = new Call.Xml();
		Date end = statementDate(parse(State.today()), card.getIntValue("billDay"));
		for (int i = 0; i < 3; i++) {
			Date start = addMonths(end, -1);
			Map<String, Double> byType = new LinkedHashMap<String, Double>();
			double total = 0;
			for (JSONObject trade : trades(card, start, end)) {
				String type = typeId(trade.getString("type"));
				byType.put(type, (byType.containsKey(type) ? byType.get(type) : 0) + trade.getDoubleValue("money"));
				total += trade.getDoubleValue("money") > 0 ? trade.getDoubleValue("money") : 0;
			}
			xml.open("MonthData", "month", format(end, "yyyy-MM"), "totalBill", money(total), "billDay", format(end, "yyyy-MM/dd"));
			for (Map.Entry<String, Double> type : byType.entrySet()) {
				xml.tag("Item", "typeId", type.getKey(), "typeName", typeName(type.getKey()), "typeBill", money(Math.abs(type.getValue())));
			}
			xml.close("MonthData");
			end = start;
		}
		call.xmlOk(xml);
	}

	/** getChangeRepaymentStatusUrl (headers billId, repaymentStatus "1" repaid / "0"): marks the user's card. */
	static void repaymentStatus(Call call) {
		JSONObject user = call.signedInUserXml();
		if (user == null) {
			return;
		}
		JSONObject card = userCard(call.state(), user, call.param("billId"));
		if (card == null) {
			call.xmlFail("0", "卡片不存在");
			return;
		}
		card.put("repayment", "1".equals(call.param("repaymentStatus")) ? "1" : "0");
		call.xmlOk(new Call.Xml());
	}

	/**
	 * getNewRepayOrderUrl (headers billId, type): type "2" (信用卡代还) answers with the repayment
	 * partner's order page for the card's amount due (data = the URL); type "1" (WeChat Pay) with
	 * the order's fields (amount, bank_alias, card_name, card_tail, channel_id, partner_id,
	 * showwxpaytitle, time_stamp, sign). No payment is made here: the order stays unpaid.
	 */
	static void repayOrder(Call call) {
		JSONObject card = ownCard(call);
		if (card == null) {
			return;
		}
		JSONObject view = view(call.state(), card);
		if ("1".equals(call.param("type"))) {
			JSONObject order = new JSONObject(true);
			String amount = call.param("repayAmount").isEmpty() ? view.getString("shouldpayment") : call.param("repayAmount");
			order.put("amount", amount);
			order.put("bank_alias", view.getString("bankname"));
			order.put("card_name", card.getString("holder"));
			order.put("card_tail", card.getString("card4num"));
			order.put("channel_id", "1");
			order.put("partner_id", "creditapp");
			order.put("showwxpaytitle", "1");
			order.put("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
			order.put("sign", State.md5(card.getString("billid") + amount + order.getString("time_stamp")));
			call.jsonOk(order);
		} else {
			call.jsonOk("http://www.repaypartner.example/order?billId=" + card.getString("billid")
					+ "&bank=" + card.getString("bankid") + "&card=" + card.getString("card4num")
					+ "&amount=" + view.getString("shouldpayment") + "&status=unpaid");
		}
	}

	/** The signed-in user's card named by header billId; replies 9001 or "0" itself when there is none. */
	static JSONObject ownCard(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return null;
		}
		JSONObject card = userCard(call.state(), user, call.param("billId"));
		if (card == null) {
			call.jsonFail("0", "卡片不存在");
		}
		return card;
	}

	/** The user's card whose billid is billId; null when there is none or it is another user's. */
	static JSONObject userCard(State state, JSONObject user, String billId) {
		JSONObject card = state.find("cards", "billid", billId);
		return card == null || !user.getString("uid").equals(card.getString("uid")) ? null : card;
	}

	/** The user's card of that bank with those last four digits (the last one when there are several), or null. */
	private static JSONObject userCard(State state, JSONObject user, String bankId, String card4num) {
		JSONObject card = null;
		for (JSONObject row : state.findAll("cards", "uid", user.getString("uid"))) {
			if (bankId.equals(row.getString("bankid")) && card4num != null && card4num.equals(row.getString("card4num"))) {
				card = row;
			}
		}
		return card;
	}

	/**
	 * The card as CardData reads it. The last statement closed on the latest billDay up to today;
	 * shouldpayment is its net total, due GRACE_DAYS later; unsettledbill what was spent since;
	 * availablebalance the limit less both (less only the latter once repaid).
	 */
	static JSONObject view(State state, JSONObject card) {
		Date today = parse(State.today());
		int billDay = card.getIntValue("billDay");
		Date statement = statementDate(today, billDay);
		Date next = addMonths(statement, 1);
		Date due = addDays(statement, GRACE_DAYS);
		double due0 = Math.max(0, sum(trades(card, addMonths(statement, -1), statement)));
		double unsettled = sum(trades(card, statement, today));
		boolean repaid = "1".equals(card.getString("repayment"));
		double limit = card.getDoubleValue("limit");
		JSONObject bank = state.find("cardbanks", "id", card.getString("bankid"));
		JSONObject view = new JSONObject(true);
		view.put("billid", card.getString("billid"));
		view.put("bankid", card.getString("bankid"));
		view.put("bankname", bank == null ? "" : bank.getString("name"));
		view.put("card4num", card.getString("card4num"));
		view.put("realname", card.getString("holder"));
		view.put("importtype", card.getString("importtype"));
		view.put("mailtype", card.getString("mailtype"));
		view.put("balance", money(limit));
		view.put("availablebalance", money(limit - unsettled - (repaid ? 0 : due0)));
		view.put("shouldpayment", money(due0));
		view.put("minshouldpayment", money(due0 / 10));
		view.put("unsettledbill", money(unsettled));
		view.put("repayment", card.getString("repayment"));
		view.put("billdate", format(statement, "MM.dd"));
		view.put("billdays", String.valueOf(today.equals(statement) ? 0 : days(today, next)));
		view.put("paymentdate", format(due, "MM.dd"));
		view.put("paymentdays", String.valueOf(days(today, due)));
		view.put("freedays", String.valueOf(days(today, addDays(next, GRACE_DAYS))));
		view.put("integration", card.getString("points"));
		view.put("cash", card.getString("cash"));
		int since = days(parse(card.getString("updated")), today);
		view.put("fromlastupdate", since == 0 ? "今天更新" : since + "天前更新");
		view.put("updateflag", parse(card.getString("updated")).before(statement) ? "1" : "0");
		view.put("supportebank", "0".equals(card.getString("importtype")) ? "1" : "0");
		return view;
	}

	private static JSONObject period(JSONObject card, Date start, Date end, String month, String status) {
		JSONArray rows = new JSONArray();
		List<JSONObject> trades = trades(card, start, end);
		for (int i = trades.size() - 1; i >= 0; i--) {
			JSONObject trade = trades.get(i);
			JSONObject row = new JSONObject(true);
			row.put("imoney", money(trade.getDoubleValue("money")));
			row.put("cdesc", trade.getString("desc"));
			row.put("icosttype", trade.getString("type"));
			row.put("ctradedate", trade.getString("date").substring(5));
			rows.add(row);
		}
		JSONObject bill = new JSONObject(true);
		bill.put("month", month);
		bill.put("startDate", format(addDays(start, 1), "MM.dd"));
		bill.put("endDate", format(end, "MM.dd"));
		bill.put("status", status);
		bill.put("money", money(sum(trades)));
		bill.put("bills", rows);
		return bill;
	}

	/** The card's trades dated after start, up to and including end, oldest first. */
	static List<JSONObject> trades(JSONObject card, Date start, Date end) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object o : card.getJSONArray("trades")) {
			Date date = parse(((JSONObject) o).getString("date"));
			if (date.after(start) && !date.after(end)) {
				found.add((JSONObject) o);
			}
		}
		return found;
	}

	private static double sum(List<JSONObject> trades) {
		double total = 0;
		for (JSONObject trade : trades) {
			total += trade.getDoubleValue("money");
		}
		return total;
	}

	static String typeId(String name) {
		for (String[] type : TYPES) {
			if (type[0].equals(name)) {
				return type[1];
			}
		}
		return "1";
	}

	static String typeName(String id) {
		for (String[] type : TYPES) {
			if (type[1].equals(id)) {
				return type[0];
			}
		}
		return "其他";
	}

	/** The latest date on or before day whose day of month is billDay (or the month's last day). */
	static Date statementDate(Date day, int billDay) {
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		Calendar s = (Calendar) c.clone();
		s.set(Calendar.DAY_OF_MONTH, Math.min(billDay, s.getActualMaximum(Calendar.DAY_OF_MONTH)));
		if (s.after(c)) {
			s.set(Calendar.DAY_OF_MONTH, 1);
			s.add(Calendar.MONTH, -1);
			s.set(Calendar.DAY_OF_MONTH, Math.min(billDay, s.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
		return s.getTime();
	}

	static Date addMonths(Date date, int months) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.MONTH, months);
		return c.getTime();
	}

	/** The day days after date (before, when negative), at midnight. */
	static Date addDays(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return parse(format(c.getTime(), "yyyy-MM-dd"));
	}

	private static int days(Date from, Date to) {
		return (int) Math.round((to.getTime() - from.getTime()) / 86400000.0);
	}

	static Date parse(String day) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(day);
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(day, e);
		}
	}

	static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	static String money(double value) {
		return String.format("%.2f", value);
	}

	private static String decode(String value) {
		return value == null ? "" : State.decodeCredential(value);
	}

	/** A WebSocket message {method, code, desc}, as BillUpdateManager and UpLimitSocketManager read them. */
	static JSONObject message(String method, String code, String desc) {
		JSONObject message = new JSONObject(true);
		message.put("method", method);
		message.put("code", code);
		message.put("desc", desc);
		return message;
	}

	private static void pause() {
		try {
			Thread.sleep(STEP_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
