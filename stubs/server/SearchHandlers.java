/* Part of the backend stand-in (see BackendServer): the unified search (SearchActivity, SearchResultActivity). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Searches the card catalogue (type 1: name, level, tags, privileges, points, bank name), the merchant
 * branches of the city (type 2: branch, business and offer texts, the offers' bank names; nearest to
 * clat/clng first) and the published offers of table useroffers (type 3: title and text) for the
 * "query" keyword.
 */
final class SearchHandlers {
	/** Entries per group on the overview. */
	private static final int OVERVIEW = 3;

	private SearchHandlers() {
	}

	/** getTotalSearchUrl: data = [{type "1"/"2"/"3", isMore "1" when the group has more, contents}]. */
	static void all(Call call) {
		JSONArray data = new JSONArray();
		for (int type = 1; type <= 3; type++) {
			List<JSONObject> found = find(call, type);
			JSONObject group = new JSONObject(true);
			group.put("type", String.valueOf(type));
			group.put("isMore", found.size() > OVERVIEW ? "1" : "0");
			group.put("contents", new JSONArray(new ArrayList<Object>(found.subList(0, Math.min(OVERVIEW, found.size())))));
			data.add(group);
		}
		call.jsonOk(data);
	}

	/** getTotalSearchByTypeUrl: searchtype 1-3, pn, ps. data = {pn, ps, rc, tp, contents}. */
	static void byType(Call call) {
		int type = ApplyCardHandlers.toInt(call.param("searchtype"), 0);
		if (type < 1 || type > 3) {
			call.jsonFail("0", "搜索类型错误");
			return;
		}
		List<JSONObject> found = find(call, type);
		int ps = Math.max(1, ApplyCardHandlers.toInt(call.param("ps"), 10));
		int pn = Math.max(1, ApplyCardHandlers.toInt(call.param("pn"), 1));
		JSONObject data = new JSONObject(true);
		data.put("pn", String.valueOf(pn));
		data.put("ps", String.valueOf(ps));
		data.put("rc", String.valueOf(found.size()));
		data.put("tp", String.valueOf((found.size() + ps - 1) / ps));
		data.put("contents", new JSONArray(new ArrayList<Object>(found.subList(Math.min((pn - 1) * ps, found.size()), Math.min(pn * ps, found.size())))));
		call.jsonOk(data);
	}

	private static List<JSONObject> find(Call call, int type) {
		String query = call.param("query").trim();
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (query.isEmpty()) {
			return found;
		}
		if (type == 1) {
			for (JSONObject card : ApplyCardHandlers.byApplications(call)) {
				JSONObject bank = call.state().find("cardbanks", "id", card.getString("bankId"));
				if (contains(query, card.getString("cardName"), card.getString("level"), card.getString("tags"), card.getString("privileges"),
						card.getString("points"), bank == null ? null : bank.getString("name"))) {
					found.add(ApplyCardHandlers.listRow(call, card));
				}
			}
		} else if (type == 2) {
			for (JSONObject store : call.state().rows("stores")) {
				JSONObject business = MerchantHandlers.business(call, store.getString("businessId"));
				if (business == null || (!call.param("icityid").isEmpty() && !call.param("icityid").equals(store.getString("city")))) {
					continue;
				}
				StringBuilder offers = new StringBuilder();
				StringBuilder banks = new StringBuilder();
				StringBuilder types = new StringBuilder();
				StringBuilder bankNames = new StringBuilder();
				JSONObject names = call.state().doc("merchants").getJSONObject("banks");
				for (Object o : business.getJSONArray("offers")) {
					JSONObject offer = (JSONObject) o;
					JSONArray bank = names.getJSONArray(offer.getString("bankId"));
					offers.append(offers.length() == 0 ? "" : "；").append(offer.getString("ctitle"));
					banks.append(banks.length() == 0 ? "" : " ").append(bank == null ? "" : bank.getString(1));
					bankNames.append(bank == null ? "" : bank.getString(0)).append(' ');
					types.append(types.length() == 0 ? "" : "_").append(offer.getString("cptype"));
				}
				if (contains(query, store.getString("name"), business.getString("name"), offers.toString(), bankNames.toString())) {
					JSONObject row = new JSONObject(true);
					row.put("istoreid", store.getString("storeId"));
					row.put("ibussinessid", business.getString("businessId"));
					row.put("cname", business.getString("name"));
					row.put("cstorename", store.getString("name"));
					row.put("caddress", store.getString("address"));
					row.put("clat", store.getString("lat"));
					row.put("clng", store.getString("lng"));
					row.put("distance", String.valueOf(meters(store, call.param("clat"), call.param("clng"))));
					row.put("saleContent", offers.toString());
					row.put("saleTitle", banks.toString());
					row.put("saleType", types.toString());
					row.put("saleLevel", "1");
					row.put("clogo", call.baseUrl() + store.getString("logo"));
					found.add(row);
				}
			}
			Collections.sort(found, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(a.getLongValue("distance"), b.getLongValue("distance"));
				}
			});
		} else {
			for (JSONObject offer : call.state().rows("useroffers")) {
				if (contains(query, offer.getString("title"), offer.getString("content"))) {
					JSONObject row = new JSONObject(true);
					row.put("contactid", offer.getString("contactId"));
					row.put("title", offer.getString("title"));
					row.put("content", offer.getString("content"));
					row.put("picurl", offer.getString("pic") == null ? "" : call.baseUrl() + offer.getString("pic"));
					row.put("accessurl", "http://www.cardapp.example/market/" + offer.getString("contactId") + ".html");
					found.add(row);
				}
			}
		}
		return found;
	}

	private static boolean contains(String query, String... texts) {
		for (String text : texts) {
			if (text != null && text.contains(query)) {
				return true;
			}
		}
		return false;
	}

	/** Metres between the branch and the point (an equirectangular estimate); 0 without a point. */
	private static long meters(JSONObject store, String lat, String lng) {
		try {
			double lat1 = Math.toRadians(Double.parseDouble(store.getString("lat")));
			double lat2 = Math.toRadians(Double.parseDouble(lat));
			double dLng = Math.toRadians(Double.parseDouble(store.getString("lng")) - Double.parseDouble(lng));
			double x = dLng * Math.cos((lat1 + lat2) / 2);
			return Math.round(Math.sqrt(x * x + (lat2 - lat1) * (lat2 - lat1)) * 6371000);
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
