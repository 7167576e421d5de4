/* Part of the backend stand-in (see BackendServer): the points overview (PointsLifeActivity). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

final class PointsLifeHandlers {
	/** Goods on the overview. */
	private static final int GOODS = 5;

	private PointsLifeHandlers() {
	}

	/**
	 * getPointsLifeUrl: header ibankid, the banks the user follows joined by "#". &lt;myaccount
	 * totalpoints/&gt; and one &lt;bankitem bankid bankname cardnum points/&gt; per imported card
	 * of the signed-in user (table cards); then the cheapest goods of the points mall
	 * (data/points.json) of the followed banks (of all banks when none), as &lt;fontaitem&gt; with
	 * their ways to pay as &lt;exchangetypeitem ccash/&gt;.
	 */
	static void life(Call call) {
		JSONObject user = call.user();
		List<JSONObject> cards = user == null ? new ArrayList<JSONObject>() : call.state().findAll("cards", "uid", user.getString("uid"));
		int total = 0;
		for (JSONObject card : cards) {
			total += card.getIntValue("points");
		}
		Call.Xml xml = new Call.Xml().tag("myaccount", "totalpoints", String.valueOf(total));
		JSONObject names = call.state().doc("merchants").getJSONObject("banks");
		for (JSONObject card : cards) {
			JSONArray name = names.getJSONArray(card.getString("bankid"));
			xml.tag("bankitem", "bankid", card.getString("bankid"), "bankname", name == null ? "" : name.getString(0),
					"cardnum", "(" + card.getString("card4num") + ")", "points", String.valueOf(card.getIntValue("points")));
		}
		Set<String> banks = ApplyCardHandlers.ids(call.param("ibankid").replace('#', ','));
		List<JSONObject> goods = new ArrayList<JSONObject>();
		for (Object o : call.state().doc("points").getJSONArray("goods")) {
			JSONObject item = (JSONObject) o;
			if (banks.isEmpty() || banks.contains(item.getString("bankId"))) {
				goods.add(item);
			}
		}
		Collections.sort(goods, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return required(a) - required(b);
			}
		});
		for (JSONObject item : goods.subList(0, Math.min(GOODS, goods.size()))) {
			JSONArray name = names.getJSONArray(item.getString("bankId"));
			xml.open("fontaitem", "icommid", item.getString("id"), "cname", item.getString("name"), "ctitle", item.getString("title"),
					"clistimg", PointsHandlers.image(call, item, 240), "cfetchurl", PointsHandlers.fetchUrl(item),
					"ibankid", item.getString("bankId"), "cbankname", name == null ? "" : name.getString(0),
					"coriginprice", item.containsKey("price") ? item.getString("price") : "", "required", String.valueOf(required(item)));
			for (String way : item.getString("points").split("\\|")) {
				xml.tag("exchangetypeitem", "ccash", way);
			}
			xml.close("fontaitem");
		}
		call.xmlOk(xml);
	}

	/** The points of the first way to pay ("36000积分|..." gives 36000). */
	private static int required(JSONObject item) {
		return PointsHandlers.parseInt(item.getString("points"), 0);
	}
}
