/* Part of the backend stand-in (see BackendServer): the card-use strategy articles (用卡攻略). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class StrategyHandlers {

	private StrategyHandlers() {
	}

	/**
	 * getQThemesAndContanctsUrl (GongLueMainActivity): data = [{type "1", contents: the hot
	 * articles}, {type "2", contents: the ten newest articles}], each content {contactid, title,
	 * content, picurl, accessurl}, from data/strategies.json.
	 */
	static void themes(Call call) {
		JSONArray hot = new JSONArray();
		JSONArray latest = new JSONArray();
		for (JSONObject row : newestFirst(call, null)) {
			if ("1".equals(row.getString("hot"))) {
				hot.add(themeItem(call, row));
			}
			if (latest.size() < 10) {
				latest.add(themeItem(call, row));
			}
		}
		JSONArray data = new JSONArray();
		data.add(group("1", hot));
		data.add(group("2", latest));
		call.jsonOk(data);
	}

	/**
	 * getQStrategyUrl (GonglueFragment): the articles of one category, newest first, paged by pn
	 * and ps: &lt;count tp rc pn ps/&gt; and &lt;nodes&gt;&lt;node contactId title content picUrl
	 * accessUrl views/&gt;...&lt;/nodes&gt;.
	 */
	static void list(Call call) {
		List<JSONObject> found = newestFirst(call, call.param("category"));
		int ps = Math.max(1, ApplyCardHandlers.toInt(call.param("ps"), 10));
		int pn = Math.max(1, ApplyCardHandlers.toInt(call.param("pn"), 1));
		Call.Xml xml = new Call.Xml().tag("count", "tp", String.valueOf((found.size() + ps - 1) / ps),
				"rc", String.valueOf(found.size()), "pn", String.valueOf(pn), "ps", String.valueOf(ps));
		xml.open("nodes");
		for (int i = (pn - 1) * ps; i < Math.min(found.size(), pn * ps); i++) {
			JSONObject row = HomeHandlers.absolute(call, found.get(i));
			xml.tag("node", "contactId", row.getString("contactId"), "title", row.getString("title"),
					"content", row.getString("content"), "picUrl", row.getString("picUrl"),
					"accessUrl", row.getString("accessUrl"), "views", row.getString("views"));
		}
		xml.close("nodes");
		call.xmlOk(xml);
	}

	/** The articles (of one category when given), newest date first. */
	private static List<JSONObject> newestFirst(Call call, String category) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : call.state().rows("strategies")) {
			if (category == null || category.equals(row.getString("category"))) {
				found.add(row);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.getString("date").compareTo(a.getString("date"));
			}
		});
		return found;
	}

	private static JSONObject themeItem(Call call, JSONObject row) {
		JSONObject item = new JSONObject(true);
		item.put("contactid", row.getString("contactId"));
		item.put("title", row.getString("title"));
		item.put("content", row.getString("content"));
		item.put("picurl", HomeHandlers.absolute(call, row).getString("picUrl"));
		item.put("accessurl", row.getString("accessUrl"));
		return item;
	}

	private static JSONObject group(String type, JSONArray contents) {
		JSONObject group = new JSONObject(true);
		group.put("type", type);
		group.put("contents", contents);
		return group;
	}
}
