/* Part of the backend stand-in (see BackendServer): a card's spending by category (NewFragmentBillStatement). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BillStatementHandlers {

	/** Closed statements listed under "last", before the latest one. */
	static final int PAST_MONTHS = 3;

	private BillStatementHandlers() {
	}

	/**
	 * getQueryConsumeTypeUrl (headers billId, isNewVersion): data = {headerTime, header, list} for
	 * the signed-in user's card (see BillHandlers for the cards and their trades). header is the
	 * latest statement's spending by category (consumeType, consumeTypeId, money), the pie;
	 * headerTime its period. list holds "unsettled" (spent since that statement), "current" (that
	 * statement) and "last" (the PAST_MONTHS before it), each {month, money, repayStatus, bills}
	 * with bills by category. Repayments are no spending and are left out. repayStatus "1" (paid
	 * on time) for past statements and for the latest one once the card is marked repaid, else "0".
	 */
	static void consumeTypes(Call call) {
		JSONObject card = BillHandlers.ownCard(call);
		if (card == null) {
			return;
		}
		Date today = BillHandlers.parse(State.today());
		Date statement = BillHandlers.statementDate(today, card.getIntValue("billDay"));
		Date previous = BillHandlers.addMonths(statement, -1);
		JSONArray header = byType(BillHandlers.trades(card, previous, statement));
		JSONObject list = new JSONObject(true);
		list.put("unsettled", period(card, statement, today, "本期未出", "0"));
		list.put("current", period(card, previous, statement, BillHandlers.format(statement, "yyyy年MM月"),
				"1".equals(card.getString("repayment")) ? "1" : "0"));
		JSONArray last = new JSONArray();
		Date end = previous;
		for (int i = 0; i < PAST_MONTHS; i++) {
			Date start = BillHandlers.addMonths(end, -1);
			last.add(period(card, start, end, BillHandlers.format(end, "yyyy年MM月"), "1"));
			end = start;
		}
		list.put("last", last);
		JSONObject data = new JSONObject(true);
		data.put("headerTime", BillHandlers.format(previous, "yyyy.MM.dd") + "-" + BillHandlers.format(statement, "yyyy.MM.dd"));
		data.put("header", header);
		data.put("list", list);
		call.jsonOk(data);
	}

	/** One period: its spending total and its spending by category. */
	private static JSONObject period(JSONObject card, Date start, Date end, String month, String repayStatus) {
		JSONArray bills = byType(BillHandlers.trades(card, start, end));
		double total = 0;
		for (Object bill : bills) {
			total += ((JSONObject) bill).getDoubleValue("money");
		}
		JSONObject period = new JSONObject(true);
		period.put("month", month);
		period.put("money", BillHandlers.money(total));
		period.put("repayStatus", repayStatus);
		period.put("bills", bills);
		return period;
	}

	/** The spending (positive amounts) of the trades summed by category, in order of first use. */
	private static JSONArray byType(List<JSONObject> trades) {
		Map<String, Double> sums = new LinkedHashMap<String, Double>();
		for (JSONObject trade : trades) {
			double money = trade.getDoubleValue("money");
			if (money > 0) {
				String type = BillHandlers.typeId(trade.getString("type"));
				sums.put(type, (sums.containsKey(type) ? sums.get(type) : 0) + money);
			}
		}
		JSONArray result = new JSONArray();
		for (Map.Entry<String, Double> sum : sums.entrySet()) {
			JSONObject item = new JSONObject(true);
			item.put("consumeTypeId", sum.getKey());
			item.put("consumeType", BillHandlers.typeName(sum.getKey()));
			item.put("money", BillHandlers.money(sum.getValue()));
			result.add(item);
		}
		return result;
	}
}
