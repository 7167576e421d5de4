/* Part of the backend stand-in (see BackendServer): the topic portals of the single-tool apps (APPMGR 31001-50000). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class ToolHandlers {

	private ToolHandlers() {
	}

	/** Whether a row of data/toolarticles.json belongs to the tool: its toolids list it, or are empty (every tool). */
	private static boolean forTool(JSONObject row, String toolId) {
		String toolIds = row.getString("toolids");
		return toolIds == null || toolIds.isEmpty() || Arrays.asList(toolIds.split(",")).contains(toolId);
	}

	/**
	 * getToolArticleUrl, params toolid (APPMGR - 30000) and typeid. Without typeid
	 * (FragmentToolFind, the "discover" tab): a TypeItem (typeid, typename, typelogo) for each
	 * article class of the tool, then an ArticleItem (articletitle, articlesubtitle, articlepic,
	 * artitleurl) for each featured article of those classes. With typeid (ToolArticleActivity):
	 * every article of that class.
	 */
	static void articles(Call call) {
		JSONObject doc = call.state().doc("toolarticles");
		String toolId = call.param("toolid");
		String typeId = call.param("typeid");
		Call.Xml xml = new Call.Xml();
		List<String> types = new ArrayList<String>();
		for (Object o : doc.getJSONArray("types")) {
			JSONObject type = HomeHandlers.absolute(call, (JSONObject) o);
			if (typeId.isEmpty() ? forTool(type, toolId) : typeId.equals(type.getString("typeid"))) {
				types.add(type.getString("typeid"));
				if (typeId.isEmpty()) {
					xml.tag("TypeItem", "typeid", type.getString("typeid"), "typename", type.getString("typename"),
							"typelogo", type.getString("typelogo"));
				}
			}
		}
		for (Object o : doc.getJSONArray("articles")) {
			JSONObject article = HomeHandlers.absolute(call, (JSONObject) o);
			if (types.contains(article.getString("typeid")) && (!typeId.isEmpty() || "1".equals(article.getString("featured")))) {
				xml.tag("ArticleItem", "articletitle", article.getString("articletitle"),
						"articlesubtitle", article.getString("articlesubtitle"), "articlepic", article.getString("articlepic"),
						"artitleurl", article.getString("artitleurl"));
			}
		}
		call.xmlOk(xml);
	}

	/** getListBannerUrl (FragmentToolFind), param toolid: data = the banners (MainQuickNewData fields) of that tool. */
	static void banners(Call call) {
		String toolId = call.param("toolid");
		JSONArray data = new JSONArray();
		for (Object o : call.state().doc("toolarticles").getJSONArray("banners")) {
			JSONObject banner = (JSONObject) o;
			if (forTool(banner, toolId)) {
				JSONObject copy = HomeHandlers.absolute(call, banner);
				copy.remove("toolids");
				data.add(copy);
			}
		}
		call.jsonOk(data);
	}
}
