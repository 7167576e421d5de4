/* Part of the backend stand-in (see BackendServer): the home tab of the card app. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class HomeHandlers {

	private HomeHandlers() {
	}

	/**
	 * getNewHomePageUrl (FragmentMain.fetchHomeData): data = {banners, quicks, hotnews, boutique,
	 * rank, welfare, loan}, from data/home.json. Banners and welfare deals outside their dates are
	 * left out; a signed-in user's banks' deals come first; rank is the card product with the
	 * most applications (data/cardproducts.json counts plus the applications table).
	 */
	static void home(Call call) {
		JSONObject home = call.state().doc("home");
		String today = State.today();
		JSONObject data = new JSONObject(true);
		data.put("banners", current(call, home.getJSONArray("banners"), today));
		data.put("quicks", current(call, home.getJSONArray("quicks"), today));
		data.put("hotnews", current(call, home.getJSONArray("hotnews"), today));
		data.put("boutique", current(call, home.getJSONArray("boutique"), today));
		data.put("rank", topCard(call));
		data.put("welfare", welfare(call, current(call, home.getJSONArray("welfare"), today)));
		data.put("loan", current(call, home.getJSONArray("loan"), today));
		call.jsonOk(data);
	}

	/** Copies of the items whose startDate/endDate (when given) take in today, with this server's paths made absolute. */
	static JSONArray current(Call call, JSONArray items, String today) {
		JSONArray result = new JSONArray();
		for (Object o : items) {
			JSONObject item = (JSONObject) o;
			String start = item.getString("startDate");
			String end = item.getString("endDate");
			if ((start == null || start.compareTo(today) <= 0) && (end == null || end.compareTo(today) >= 0)) {
				result.add(absolute(call, item));
			}
		}
		return result;
	}

	/** A copy of an item whose values starting with "/" (this server's files) become full URLs. */
	static JSONObject absolute(Call call, JSONObject item) {
		JSONObject copy = new JSONObject(true);
		for (String key : item.keySet()) {
			Object value = item.get(key);
			copy.put(key, value instanceof String && ((String) value).startsWith("/") ? call.baseUrl() + value : value);
		}
		return copy;
	}

	/** The user's banks' deals first, the rest after, each group in file order. */
	private static JSONArray welfare(Call call, JSONArray deals) {
		JSONObject user = call.user();
		JSONArray banks = user == null ? null : user.getJSONArray("banks");
		if (banks == null || banks.isEmpty()) {
			return deals;
		}
		JSONArray mine = new JSONArray();
		List<Object> others = new ArrayList<Object>();
		for (Object deal : deals) {
			if (banks.contains(((JSONObject) deal).getString("bankId"))) {
				mine.add(deal);
			} else {
				others.add(deal);
			}
		}
		mine.addAll(others);
		return mine;
	}

	/** The card product with the highest seed count plus applications in state, as FragmentMain reads "rank". */
	static JSONObject topCard(Call call) {
		JSONObject top = null;
		int best = -1;
		for (JSONObject card : call.state().rows("cardproducts")) {
			int count = ApplyCardHandlers.applications(call, card);
			if (count > best) {
				best = count;
				top = card;
			}
		}
		JSONObject rank = new JSONObject(true);
		if (top == null) {
			return rank;
		}
		rank.put("rank", "1");
		rank.put("actionType", "8");
		rank.put("cardId", top.getString("cardId"));
		rank.put("cardName", top.getString("cardName"));
		rank.put("param01", top.getString("cardId"));
		rank.put("param02", "0");
		rank.put("picUrl", absolute(call, top).getString("picUrl"));
		rank.put("rankTitle", top.getString("rankTitle"));
		rank.put("reason1", top.getString("reason1"));
		rank.put("reason2", top.getString("reason2"));
		rank.put("title", top.getString("reason1"));
		rank.put("subTitle", top.getString("reason2"));
		rank.put("applyCount", String.valueOf(best));
		return rank;
	}
}
