/* Part of the backend stand-in (see BackendServer): the hot-card ranking. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class CardRankHandlers {

	private CardRankHandlers() {
	}

	/**
	 * getQueryTopCardsUrl (HotCardsActivity): data = a bare array of at most 10 TopCardData rows
	 * (rank "1".."10", rankTitle, cardId, cardName, picUrl, reason1, rerason2 as the app spells it),
	 * the card products ordered by their seed count plus the applications in state.
	 */
	static void topCards(Call call) {
		final State state = call.state();
		List<JSONObject> cards = new ArrayList<JSONObject>(state.rows("cardproducts"));
		Collections.sort(cards, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return count(state, b) - count(state, a);
			}
		});
		JSONArray data = new JSONArray();
		for (int i = 0; i < cards.size() && i < 10; i++) {
			JSONObject card = cards.get(i);
			JSONObject row = new JSONObject(true);
			row.put("rank", String.valueOf(i + 1));
			row.put("rankTitle", card.getString("rankTitle"));
			row.put("cardId", card.getString("cardId"));
			row.put("cardName", card.getString("cardName"));
			row.put("picUrl", HomeHandlers.absolute(call, card).getString("picUrl"));
			row.put("reason1", card.getString("reason1"));
			row.put("rerason2", card.getString("reason2"));
			data.add(row);
		}
		call.jsonOk(data);
	}

	private static int count(State state, JSONObject card) {
		return card.getIntValue("applyCount") + state.findAll("applications", "cardId", card.getString("cardId")).size();
	}
}
