/* Part of the backend stand-in (see BackendServer): a card's usage report and the limit-raise submission (CardUseAnalysisActivity, CardLimitProcessActivtiy). */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Works on the user's imported cards (table cards, see BillHandlers) and the increase rules of
 * QuotaHandlers. The report covers the last six statements whose due date (GRACE_DAYS after the
 * statement) has passed: a statement's bill is what was spent in its period, repaid what came in
 * (negative trades) until its due date. It is paid on time when at least a tenth (the minimum
 * payment) came in, or there was nothing to pay.
 */
final class LimitRaiseHandlers {

	private LimitRaiseHandlers() {
	}

	/**
	 * getRaiseQuotaReportUrl (header billId): data = CardUseAnalysisData: overdueRepaymentNumber,
	 * repaymentRateNumber (months repaid below 50%), averageUseRate, cardUseReport [{month,
	 * isOnTimeRepayment "1"/"0", repaymentRate, useRate}] oldest first; rates are fractions.
	 */
	static void report(Call call) {
		JSONObject card = BillHandlers.ownCard(call);
		if (card == null) {
			return;
		}
		Date today = BillHandlers.parse(State.today());
		Date end = BillHandlers.statementDate(today, card.getIntValue("billDay"));
		if (BillHandlers.addDays(end, BillHandlers.GRACE_DAYS).after(today)) {
			end = BillHandlers.addMonths(end, -1);
		}
		double limit = card.getDoubleValue("limit");
		JSONArray months = new JSONArray();
		int overdue = 0;
		int lowRate = 0;
		double useSum = 0;
		for (int i = 5; i >= 0; i--) {
			Date statement = BillHandlers.addMonths(end, -i);
			double bill = 0;
			for (JSONObject trade : BillHandlers.trades(card, BillHandlers.addMonths(statement, -1), statement)) {
				bill += Math.max(0, trade.getDoubleValue("money"));
			}
			double repaid = 0;
			for (JSONObject trade : BillHandlers.trades(card, statement, BillHandlers.addDays(statement, BillHandlers.GRACE_DAYS))) {
				repaid += Math.max(0, -trade.getDoubleValue("money"));
			}
			double rate = bill <= 0 ? 1 : Math.min(1, repaid / bill);
			boolean onTime = bill <= 0 || repaid >= bill / 10;
			double use = limit <= 0 ? 0 : bill / limit;
			overdue += onTime ? 0 : 1;
			lowRate += rate < 0.5 ? 1 : 0;
			useSum += use;
			Calendar c = Calendar.getInstance();
			c.setTime(statement);
			JSONObject month = new JSONObject(true);
			month.put("month", String.valueOf(c.get(Calendar.MONTH) + 1));
			month.put("isOnTimeRepayment", onTime ? "1" : "0");
			month.put("repaymentRate", fraction(rate));
			month.put("useRate", fraction(use));
			months.add(month);
		}
		JSONObject data = new JSONObject(true);
		data.put("overdueRepaymentNumber", String.valueOf(overdue));
		data.put("repaymentRateNumber", String.valueOf(lowRate));
		data.put("averageUseRate", fraction(useSum / 6));
		data.put("cardUseReport", months);
		call.jsonOk(data);
	}

	/**
	 * getBankBillTeWsUrl (?appId&accessToken; UpLimitSocketManager): "sys" code 1 on connect (0
	 * when not signed in); "extracode" answered with flag 0 (no picture code); "task" (billId,
	 * type "2" fixed / "3" temporary, uptomoney) answered with code 1 and the card's new limit
	 * stored, or code 0 and the bank's reason: a fixed raise needs a card QuotaHandlers rates "3"
	 * and at most its estimate; a temporary one at most 130% of the limit, in thousands.
	 */
	static void submit(WebSocket ws) {
		JSONObject user = ws.user();
		if (user == null) {
			ws.send(BillHandlers.message("sys", "0", "用户未登录").toJSONString());
			return;
		}
		ws.send(BillHandlers.message("sys", "1", "连接成功").toJSONString());
		String text;
		while ((text = ws.read()) != null) {
			JSONObject request = JSON.parseObject(text);
			String method = request.getString("method");
			if ("extracode".equals(method)) {
				// parsed back, so the members come in the parser's (hash) order, as this reply always had them
				JSONObject reply = JSON.parseObject(BillHandlers.message("extracode", "1", "").toJSONString());
				reply.put("flag", "0");
				ws.send(reply.toJSONString());
			} else if ("task".equals(method)) {
				JSONObject reply;
				synchronized (ws.state()) {
					reply = raise(ws.state(), user, request);
				}
				ws.send(reply.toJSONString());
			}
		}
	}

	/** The task reply for one request; a granted raise is stored on the card. */
	private static JSONObject raise(State state, JSONObject user, JSONObject request) {
		JSONObject card = BillHandlers.userCard(state, user, request.getString("billId"));
		if (card == null) {
			return BillHandlers.message("task", "0", "未找到该卡");
		}
		int amount;
		try {
			amount = (int) Double.parseDouble(request.getString("uptomoney"));
		} catch (RuntimeException e) {
			return BillHandlers.message("task", "0", "申请额度有误");
		}
		int limit = card.getIntValue("limit");
		boolean fixed = "2".equals(request.getString("type"));
		JSONObject view = BillHandlers.view(state, card);
		if (fixed) {
			String type = QuotaHandlers.type(card, view);
			if ("0".equals(type)) {
				return BillHandlers.message("task", "0", "账单已过期，请先更新账单");
			} else if ("1".equals(type)) {
				return BillHandlers.message("task", "0", "邮箱导入的卡片请登录网银申请");
			} else if ("4".equals(type)) {
				return BillHandlers.message("task", "0", "额度使用率过高，银行暂不受理");
			} else if ("2".equals(type)) {
				return BillHandlers.message("task", "0", "用卡次数过少，银行暂不受理");
			}
		}
		int most = fixed ? QuotaHandlers.upTo(card, view) : QuotaHandlers.thousands(limit * 1.3);
		if (amount <= limit || amount > most) {
			return BillHandlers.message("task", "0", "银行可批额度为¥" + most);
		}
		if (fixed) {
			card.put("limit", amount);
			return BillHandlers.message("task", "1", "固定额度已调整为¥" + amount);
		}
		card.put("tempLimit", amount);
		return BillHandlers.message("task", "1", "临时额度已调整为¥" + amount + "，有效期30天");
	}

	private static String fraction(double value) {
		return String.format(Locale.US, "%.3f", value);
	}
}
