/* Part of the backend stand-in (see BackendServer): the banks' special-offer news (FavorableInfoListActivity, NewBankServerHallFragment). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

final class OfferHandlers {

	private OfferHandlers() {
	}

	/**
	 * getSpecialPreferentialUrl (headers ibankids "a,b" or "" for all banks, pn from 1, ps): data =
	 * {tp, row}: the offers of data/offers.json of those banks, newest first, page pn of ps, as
	 * FavorableInfoData rows (ctitle, cpicurl, curl, ibankid, ipraisenum, ccontent); tp = the number
	 * of pages.
	 */
	static void specialOffers(Call call) {
		Set<String> banks = ApplyCardHandlers.ids(call.param("ibankids"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject offer : call.state().rows("offers")) {
			if (banks.isEmpty() || banks.contains(offer.getString("ibankid"))) {
				found.add(offer);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.getString("date").compareTo(a.getString("date"));
			}
		});
		int ps = Math.max(1, ApplyCardHandlers.toInt(call.param("ps"), 10));
		int pn = Math.max(1, ApplyCardHandlers.toInt(call.param("pn"), 1));
		JSONArray rows = new JSONArray();
		for (int i = (pn - 1) * ps; i < Math.min(found.size(), pn * ps); i++) {
			JSONObject offer = found.get(i);
			JSONObject row = new JSONObject(true);
			row.put("ctitle", offer.getString("ctitle"));
			row.put("cpicurl", call.baseUrl() + "/files/image?name=offer" + offer.getString("id") + "&w=640&h=200");
			row.put("curl", "http://www.cardapp.example/offers/" + offer.getString("id") + ".html");
			row.put("ibankid", offer.getString("ibankid"));
			row.put("ipraisenum", offer.getString("ipraisenum"));
			row.put("ccontent", offer.getString("ccontent"));
			rows.add(row);
		}
		JSONObject data = new JSONObject(true);
		data.put("tp", (found.size() + ps - 1) / ps);
		data.put("row", rows);
		call.jsonOk(data);
	}
}
