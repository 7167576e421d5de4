/* Part of the backend stand-in (see BackendServer): the credit-life tab (FragmentCILife). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class CreditLifeHandlers {

	private CreditLifeHandlers() {
	}

	/**
	 * getCreditLifeUrl: data = {Banners, Boutique, cards, Loans} (the keys of CreditLifeData).
	 * Banners and boutique come from data/life.json, left out outside their dates; loans are ordered by
	 * applicants, most first; cards are the hot products of data/cardproducts.json, most applied for
	 * first (seed count plus the applications in state).
	 */
	static void life(Call call) {
		JSONObject life = call.state().doc("life");
		String today = State.today();
		JSONObject data = new JSONObject(true);
		data.put("Banners", HomeHandlers.current(call, life.getJSONArray("banners"), today));
		data.put("Boutique", HomeHandlers.current(call, life.getJSONArray("boutique"), today));
		data.put("cards", hotCards(call));
		List<JSONObject> loans = new ArrayList<JSONObject>();
		for (Object o : life.getJSONArray("loans")) {
			loans.add(HomeHandlers.absolute(call, (JSONObject) o));
		}
		Collections.sort(loans, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.getIntValue("applyNum") - a.getIntValue("applyNum");
			}
		});
		JSONArray loanArray = new JSONArray();
		for (JSONObject loan : loans) {
			loan.put("applyNum", loan.getString("applyNum") + "人申请");
			loanArray.add(loan);
		}
		data.put("Loans", loanArray);
		call.jsonOk(data);
	}

	private static JSONArray hotCards(Call call) {
		JSONArray cards = new JSONArray();
		for (JSONObject card : ApplyCardHandlers.byApplications(call)) {
			if ("1".equals(card.getString("hot"))) {
				JSONObject item = new JSONObject(true);
				item.put("cardId", card.getString("cardId"));
				item.put("picUrl", HomeHandlers.absolute(call, card).getString("picUrl"));
				cards.add(item);
			}
		}
		return cards;
	}
}
