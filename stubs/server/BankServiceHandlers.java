/* Part of the backend stand-in (see BackendServer): a bank's services: the service hall's functions, card activation, temporary limit increase. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class BankServiceHandlers {

	private BankServiceHandlers() {
	}

	/**
	 * getQBankFlagUrl (NewBankServerHallFragment, header bankid): data = the bank's functions as
	 * flags 1/0, from what this server holds for it: bk its cards in the catalogue (cardproducts),
	 * lste temporary increase (data/quota.json has the bank's channels), jd application progress
	 * (the bank is in the catalogue, see ApplyQueryHandlers.progressLinks), kpjh activation
	 * (data/activation.json), yhfu a hotline (bank-config), wd branches (branches), jf a points
	 * mall (points), yh special offers (offers); jsq (instalments) and znj (late fee) are
	 * calculators in the app and always 1.
	 */
	static void flags(Call call) {
		String bankId = call.param("bankid");
		State state = call.state();
		JSONObject data = new JSONObject(true);
		data.put("bk", flag(state.find("cardproducts", "bankId", bankId) != null));
		data.put("lste", flag(state.doc("quota").getJSONObject("applyTypes").containsKey(bankId)));
		data.put("jd", flag(state.find("cardbanks", "id", bankId) != null));
		data.put("kpjh", flag(state.find("activation", "bankId", bankId) != null));
		boolean hotline = false;
		for (Object o : state.doc("bank-config").getJSONArray("banks")) {
			JSONObject bank = (JSONObject) o;
			hotline |= bankId.equals(bank.getString("bankId")) && bank.getString("hotline") != null;
		}
		data.put("yhfu", flag(hotline));
		data.put("wd", flag(state.find("branches", "bankId", bankId) != null));
		data.put("jsq", 1);
		data.put("znj", 1);
		boolean points = false;
		for (Object o : state.doc("points").getJSONArray("banks")) {
			points |= bankId.equals(((JSONObject) o).getString("id"));
		}
		data.put("jf", flag(points));
		data.put("yh", flag(state.find("offers", "ibankid", bankId) != null));
		call.jsonOk(data);
	}

	private static int flag(boolean on) {
		return on ? 1 : 0;
	}

	/**
	 * getActivationUrl (OcActivationWaysActivity without bankId, OcActivationWayDetailActivity
	 * with it): &lt;row ibankid cbankname cbankicon cactivation/&gt; for each bank of
	 * data/activation.json, or only bankId's; cactivation is the JSON of CardActivationDetailData
	 * (phone, smscontent, smsphone, web, ebank [{title, content}], note).
	 */
	static void activation(Call call) {
		String bankId = call.param("bankId");
		Call.Xml xml = new Call.Xml();
		for (JSONObject row : call.state().rows("activation")) {
			if (bankId.isEmpty() || bankId.equals(row.getString("bankId"))) {
				JSONObject bank = call.state().find("cardbanks", "id", row.getString("bankId"));
				JSONObject detail = row.clone();
				detail.remove("bankId");
				xml.tag("row", "ibankid", row.getString("bankId"), "cbankname", bank == null ? "" : bank.getString("name"),
						"cbankicon", call.baseUrl() + "/files/image?name=bank" + row.getString("bankId") + "&w=64&h=64",
						"cactivation", detail.toJSONString());
			}
		}
		call.xmlOk(xml);
	}

	/**
	 * getBankTempQuotaUrl (IncreaseLimitBankListActivity): data = {articleUrl, myBankList,
	 * otherBankList} of IncreaseLimitData (bankId, bankName): the catalogue's banks (cardbanks),
	 * the signed-in user's banks in myBankList, the others after. articleUrl is the notice page.
	 */
	static void tempQuota(Call call) {
		JSONObject user = call.user();
		JSONArray banks = user == null ? null : user.getJSONArray("banks");
		JSONArray mine = new JSONArray();
		JSONArray others = new JSONArray();
		for (JSONObject bank : call.state().rows("cardbanks")) {
			JSONObject item = new JSONObject(true);
			item.put("bankId", bank.getString("id"));
			item.put("bankName", bank.getString("name"));
			(banks != null && banks.contains(bank.getString("id")) ? mine : others).add(item);
		}
		JSONObject data = new JSONObject(true);
		data.put("articleUrl", call.baseUrl() + "/bank/temp-quota-notice");
		data.put("myBankList", mine);
		data.put("otherBankList", others);
		call.jsonOk(data);
	}

	/** The notice the temporary-increase list links to ("使用须知"). */
	static void tempQuotaNotice(Call call) {
		call.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>临时调额使用须知</title></head><body>"
				+ "<h3>临时调额使用须知</h3><p>1. 临时额度到期后自动恢复为原固定额度，超出部分需在到期前还清。</p>"
				+ "<p>2. 临时额度通常不能分期，也不能取现。</p><p>3. 审批结果以银行短信通知为准。</p></body></html>");
	}
}
