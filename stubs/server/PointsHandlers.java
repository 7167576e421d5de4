/* Part of the backend stand-in (see BackendServer): the points mall (FontaListActivity, FontaDetailActivity, FragmentFonta). */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The mall's banks, categories and goods come from data/points.json. A goods row: id, bankId,
 * cateId, name, title, points (the ways to pay, "a|b"), price (the market price, optional).
 */
final class PointsHandlers {

	private PointsHandlers() {
	}

	/** getJfBanksUrl: each bank as bankitem (ibankid, cbankname) followed by its classificationitem rows (icateid, ccategory). */
	static void banks(Call call) {
		Call.Xml xml = new Call.Xml();
		for (Object o : call.state().doc("points").getJSONArray("banks")) {
			JSONObject bank = (JSONObject) o;
			xml.tag("bankitem", "ibankid", bank.getString("id"), "cbankname", bank.getString("name"));
			for (Object c : bank.getJSONArray("categories")) {
				JSONObject category = (JSONObject) c;
				xml.tag("classificationitem", "icateid", category.getString("id"), "ccategory", category.getString("name"));
			}
		}
		call.xmlOk(xml);
	}

	/**
	 * getJfCommsUrl (FontaListRequest; ibankid, ccategory, pn from 1, ps): the goods of that bank and
	 * category ("" for all), page pn of ps, as fontaitem rows with their exchangetypeitem children,
	 * and count tp = the number of pages.
	 */
	static void goods(Call call) {
		String bankId = call.param("ibankid");
		String category = call.param("ccategory");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object o : call.state().doc("points").getJSONArray("goods")) {
			JSONObject item = (JSONObject) o;
			if ((bankId.isEmpty() || bankId.equals(item.getString("bankId")))
					&& (category.isEmpty() || category.equals(item.getString("cateId")))) {
				found.add(item);
			}
		}
		int pn = Math.max(1, parseInt(call.param("pn"), 1));
		int ps = Math.max(1, parseInt(call.param("ps"), 10));
		Call.Xml xml = new Call.Xml().tag("count", "tp", String.valueOf((found.size() + ps - 1) / ps));
		for (int i = (pn - 1) * ps; i < Math.min(found.size(), pn * ps); i++) {
			JSONObject item = found.get(i);
			xml.open("fontaitem", "icommid", item.getString("id"), "cname", item.getString("name"),
					"ctitle", item.getString("title"), "clistimg", image(call, item, 240),
					"cfetchurl", fetchUrl(item), "ibankid", item.getString("bankId"),
					"cbankname", bankName(call, item.getString("bankId")),
					"coriginprice", item.containsKey("price") ? item.getString("price") : "");
			for (String way : item.getString("points").split("\\|")) {
				xml.tag("exchangetypeitem", "ccash", way);
			}
			xml.close("fontaitem");
		}
		call.xmlOk(xml);
	}

	/**
	 * getJfDetailUrl (header icommid): fontadetail with the exchange link, ways to pay (points),
	 * exchange channels, description lines and the detail picture, then one detailpic per banner
	 * picture. An unknown id is code "0".
	 */
	static void detail(Call call) {
		JSONObject item = null;
		for (Object o : call.state().doc("points").getJSONArray("goods")) {
			if (call.param("icommid").equals(((JSONObject) o).getString("id"))) {
				item = (JSONObject) o;
			}
		}
		if (item == null) {
			call.xmlFail("0", "该商品已下架");
			return;
		}
		String bank = bankName(call, item.getString("bankId"));
		StringBuilder desc = new StringBuilder("商品名称：" + item.getString("name") + "|商品说明：" + item.getString("title"));
		if (item.containsKey("price")) {
			desc.append("|市场参考价：").append(item.getString("price"));
		}
		desc.append("|兑换后不支持退换");
		Call.Xml xml = new Call.Xml().tag("fontadetail", "icommid", item.getString("id"),
				"cname", item.getString("name"), "ctitle", item.getString("title"), "bankname", bank,
				"cfetchurl", fetchUrl(item), "points", item.getString("points"), "money", item.containsKey("price") ? item.getString("price") : "",
				"exchangetype", bank + "积分商城在线兑换|" + bank + "客服热线兑换",
				"commoditydesc", desc.toString(), "commoditypic", image(call, item, 720) + "&h=1200");
		for (int i = 1; i <= 3; i++) {
			xml.tag("detailpic", "src", call.baseUrl() + "/files/image?name=goods" + item.getString("id") + "-" + i + "&w=720&h=720");
		}
		call.xmlOk(xml);
	}

	/** The goods' picture, size pixels square. */
	static String image(Call call, JSONObject item, int size) {
		return call.baseUrl() + "/files/image?name=goods" + item.getString("id") + "&w=" + size + "&h=" + size;
	}

	/** The goods' page in its bank's points mall. */
	static String fetchUrl(JSONObject item) {
		return "https://jf.bank" + item.getString("bankId") + ".example/goods/" + item.getString("id");
	}

	private static String bankName(Call call, String bankId) {
		for (Object o : call.state().doc("points").getJSONArray("banks")) {
			if (bankId.equals(((JSONObject) o).getString("id"))) {
				return ((JSONObject) o).getString("name");
			}
		}
		return "";
	}

	/** The leading digits of s (e.g. "36000积分" gives 36000), or fallback when there are none. */
	static int parseInt(String s, int fallback) {
		int end = 0;
		while (s != null && end < s.length() && Character.isDigit(s.charAt(end))) {
			end++;
		}
		return end == 0 ? fallback : Integer.parseInt(s.substring(0, end));
	}
}
