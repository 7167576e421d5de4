/* Part of the backend stand-in (see BackendServer): the hot-card ranking. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
		List<JSONObject> cards = ApplyCardHandlers.byApplications(call);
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
}
