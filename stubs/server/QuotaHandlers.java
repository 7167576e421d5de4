/* Part of the backend stand-in (see BackendServer): the credit-limit increase screens (UpCardLimitFragment, UpCardLimitDetaillActivity, ResultOfLimitActivity). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Works on the signed-in user's imported cards (table cards, see BillHandlers) with the figures of
 * BillHandlers.view. A card's use is (limit - available) / limit. Its increase type: "0" its bill
 * is out of date (update first), "1" imported from a mailbox (online banking needed), "4" used
 * above 90% (the use is described), "2" fewer than three trades (ask the bank), otherwise "3" with
 * an estimate: up 50% of the limit when more than 30% is used, else 20%, in whole thousands. The
 * banks' channels (SMS "0", phone "1", WeChat "2", online banking "3") come from data/quota.json.
 */
final class QuotaHandlers {

	private QuotaHandlers() {
	}

	/**
	 * getRaiseQuotaIndexUrl: data = {userPoints (the credit score), comment, creditLevel {level,
	 * levelName}, updateTime, cardInfos [{bankId, card4num, billId, cardSumMoney,
	 * cardSurplusMoney, cardUptoMoney, cardupType, useTypeDesc}]}. Not signed in: 9001.
	 */
	static void index(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		List<JSONObject> cards = call.state().findAll("cards", "uid", user.getString("uid"));
		JSONArray infos = new JSONArray();
		int scores = 0;
		for (JSONObject card : cards) {
			JSONObject view = BillHandlers.view(call.state(), card);
			JSONObject info = new JSONObject(true);
			info.put("bankId", card.getString("bankid"));
			info.put("card4num", card.getString("card4num"));
			info.put("billId", card.getString("billid"));
			info.put("cardSumMoney", view.getString("balance"));
			info.put("cardSurplusMoney", view.getString("availablebalance"));
			info.put("cardUptoMoney", String.valueOf(upTo(card, view)));
			info.put("cardupType", type(card, view));
			info.put("useTypeDesc", "额度已使用" + Math.round(use(view) * 100) + "%");
			infos.add(info);
			scores += score(card, view);
		}
		int score = cards.isEmpty() ? 0 : scores / cards.size();
		JSONObject quota = call.state().doc("quota");
		JSONObject level = new JSONObject(true);
		level.put("level", quota.getString("levels"));
		level.put("levelName", quota.getString("levelNames"));
		JSONObject data = new JSONObject(true);
		data.put("userPoints", score);
		data.put("comment", score >= 80 ? "用卡习惯良好，提额机会大" : score >= 70 ? "多用卡、按时还款可提升评分" : "建议先按时还款，降低额度使用率");
		data.put("creditLevel", level);
		data.put("updateTime", State.today());
		data.put("cardInfos", infos);
		call.jsonOk(data);
	}

	/**
	 * getRaiseQuotaDetailUrl: headers billId, bankId. data = the card's LimitDetailData: bankId,
	 * card4Num, cardupType, validityDate, isFixedMoneyPromoting, isZeroMoneyPromoting, applyTypes,
	 * cardInfos {cardCurrentMoney, cardSurplusMoney, cardUptoMoney, cardTemporary,
	 * cardCurrentFixedMoney, cardCurrentTempMoney} and diagnoseReport {reportType, rePorttitle,
	 * reportContent}. Not signed in: 9001; not the user's card: code "0".
	 */
	static void detail(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		JSONObject card = BillHandlers.userCard(call.state(), user, call.param("billId"));
		if (card == null) {
			call.jsonFail("0", "未找到该卡");
			return;
		}
		JSONObject view = BillHandlers.view(call.state(), card);
		double use = use(view);
		int limit = card.getIntValue("limit");
		JSONObject infos = new JSONObject(true);
		infos.put("bankId", card.getString("bankid"));
		infos.put("card4num", card.getString("card4num"));
		infos.put("cardCurrentMoney", String.valueOf(limit));
		infos.put("cardSurplusMoney", view.getString("availablebalance"));
		infos.put("cardUptoMoney", String.valueOf(upTo(card, view)));
		infos.put("cardTemporary", String.valueOf(thousands(limit * 1.3)));
		infos.put("cardCurrentFixedMoney", String.valueOf(limit));
		infos.put("cardCurrentTempMoney", String.valueOf(limit));
		JSONObject report = new JSONObject(true);
		if (use > 0.9) {
			report.put("reportType", "1");
			report.put("rePorttitle", "额度使用率过高");
			report.put("reportContent", "当前额度已使用" + Math.round(use * 100) + "%，建议先还款再申请提额");
		} else if (card.getJSONArray("trades").size() < 3) {
			report.put("reportType", "2");
			report.put("rePorttitle", "用卡频率偏低");
			report.put("reportContent", "近期消费笔数较少，多刷卡有助于提额");
		} else {
			report.put("reportType", "5");
			report.put("rePorttitle", "最近半年信用卡使用优秀");
			report.put("reportContent", "各项用卡指标良好，可以申请提额");
		}
		JSONObject data = new JSONObject(true);
		data.put("bankId", card.getString("bankid"));
		data.put("card4Num", card.getString("card4num"));
		data.put("cardupType", type(card, view));
		data.put("validityDate", use > 0.3 ? "30-59天" : "60-89天");
		data.put("isFixedMoneyPromoting", "1"); // "0" would mean an increase in progress
		data.put("isZeroMoneyPromoting", "1");
		data.put("applyTypes", applyTypes(call, card.getString("bankid")));
		data.put("cardInfos", infos);
		data.put("diagnoseReport", report);
		call.jsonOk(data);
	}

	/** getTempQuotaInfoUrl (ResultOfLimitActivity): header bankId; data = {applyTypes} of that bank. */
	static void tempQuotaInfo(Call call) {
		JSONObject data = new JSONObject(true);
		data.put("applyTypes", applyTypes(call, call.param("bankId")));
		call.jsonOk(data);
	}

	/**
	 * getLinesPromotionUrl (ResultOfLimitActivity): header bankId; data = one banner leading to
	 * that bank's cards (actionType 9), when the catalogue has any.
	 */
	static void promotion(Call call) {
		JSONArray data = new JSONArray();
		JSONObject bank = call.state().find("cardbanks", "id", call.param("bankId"));
		if (bank != null) {
			JSONObject banner = new JSONObject(true);
			banner.put("type", "1");
			banner.put("actionType", "9");
			banner.put("title", bank.getString("name") + "信用卡");
			banner.put("picUrl", call.baseUrl() + "/files/image?name=promotion" + bank.getString("id") + "&w=640&h=160");
			banner.put("param01", bank.getString("id"));
			banner.put("param02", "");
			data.add(banner);
		}
		call.jsonOk(data);
	}

	private static JSONArray applyTypes(Call call, String bankId) {
		JSONObject types = call.state().doc("quota").getJSONObject("applyTypes");
		JSONArray list = types.getJSONArray(bankId);
		JSONArray result = new JSONArray();
		for (Object o : list == null ? types.getJSONArray("default") : list) {
			JSONObject type = ((JSONObject) o).clone();
			type.put("bankId", bankId);
			result.add(type);
		}
		return result;
	}

	private static double use(JSONObject view) {
		double limit = view.getDoubleValue("balance");
		return limit <= 0 ? 0 : Math.max(0, Math.min(1, (limit - view.getDoubleValue("availablebalance")) / limit));
	}

	static String type(JSONObject card, JSONObject view) {
		if ("1".equals(view.getString("updateflag"))) {
			return "0";
		}
		if ("1".equals(card.getString("importtype"))) {
			return "1";
		}
		if (use(view) > 0.9) {
			return "4";
		}
		return card.getJSONArray("trades").size() < 3 ? "2" : "3";
	}

	static int upTo(JSONObject card, JSONObject view) {
		return thousands(card.getIntValue("limit") * (use(view) > 0.3 ? 1.5 : 1.2));
	}

	private static int score(JSONObject card, JSONObject view) {
		double use = use(view);
		return 60 + Math.min(30, card.getJSONArray("trades").size() * 3) + (use >= 0.3 && use <= 0.8 ? 9 : 0);
	}

	static int thousands(double money) {
		return (int) (Math.floor(money / 1000) * 1000);
	}
}
