/* Part of the backend stand-in (see BackendServer): the card-application tabs (FragmentApplyCard, FragmentApplyCardSimple). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class ApplyTabHandlers {

	/** Banks shown on the tab; the app adds its "全部银行" cell after them. */
	static final int BANK_CELLS = 7;

	private ApplyTabHandlers() {
	}

	/**
	 * getCardApplyIndexUrl (header ibankids "a,b": the user's banks): data = {operation, bankList,
	 * subjectCards} as ApplyCardIndexData reads them. bankList: the user's banks that issue cards
	 * first, then the other issuing banks of table cardbanks, BANK_CELLS at most. subjectCards: the
	 * themes of data/apply-index.json, each telling how many cards it has and its most applied-for
	 * card; a tap opens the theme's card list (actionType 10).
	 */
	static void index(Call call) {
		JSONObject doc = call.state().doc("apply-index");
		JSONObject data = new JSONObject(true);
		data.put("operation", HomeHandlers.absolute(call, doc.getJSONObject("operation")));

		List<String> ids = new ArrayList<String>();
		for (String id : call.param("ibankids").split(",")) {
			if (!id.trim().isEmpty() && call.state().find("cardbanks", "id", id.trim()) != null) {
				ids.add(id.trim());
			}
		}
		for (JSONObject bank : call.state().rows("cardbanks")) {
			if (!ids.contains(bank.getString("id"))) {
				ids.add(bank.getString("id"));
			}
		}
		JSONArray banks = new JSONArray();
		for (String id : ids) {
			if (banks.size() < BANK_CELLS && call.state().find("cardproducts", "bankId", id) != null) {
				JSONObject bank = new JSONObject(true);
				bank.put("bankId", id);
				bank.put("bankName", call.state().find("cardbanks", "id", id).getString("name"));
				bank.put("bankIcon", call.baseUrl() + "/files/image?name=bank" + id + "&w=96&h=96");
				banks.add(bank);
			}
		}
		data.put("bankList", banks);

		JSONArray subjects = new JSONArray();
		List<JSONObject> cards = ApplyCardHandlers.byApplications(call);
		for (Object o : doc.getJSONArray("subjects")) {
			JSONObject subject = (JSONObject) o;
			String themeId = subject.getString("themeId");
			int count = 0;
			JSONObject top = null;
			for (JSONObject card : cards) {
				if (("," + card.getString("themes") + ",").contains("," + themeId + ",")) {
					count++;
					top = top == null ? card : top;
				}
			}
			JSONObject item = new JSONObject(true);
			item.put("title", subject.getString("title"));
			item.put("subTitle", count == 0 ? "" : count + "张卡可选，最热：" + top.getString("cardName"));
			item.put("picUrl", call.baseUrl() + subject.getString("picUrl"));
			item.put("actionType", "10");
			item.put("param01", themeId);
			item.put("param02", subject.getString("title"));
			subjects.add(item);
		}
		data.put("subjectCards", subjects);
		call.jsonOk(data);
	}
}
