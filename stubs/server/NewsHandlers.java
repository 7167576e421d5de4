/* Part of the backend stand-in (see BackendServer): the finance news feed of the "Youyu" channel. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class NewsHandlers {

	/** News items per page. */
	static final int PAGE_SIZE = 10;

	private NewsHandlers() {
	}

	/**
	 * getQueryYouyuNewsUrl (FragmentYYNews.loadNews, params newsType and pn): data = {pn, tp,
	 * newsList}, read with Gson into BeanYYNews. The items of data/news.json whose newsType is the
	 * one asked for ("hot" when none), PAGE_SIZE a page; tp is the page count. isCollect is "1"
	 * for the items the signed-in user collected (table "newscollects": uid, newsId).
	 */
	static void list(Call call) {
		String type = call.param("newsType").isEmpty() ? "hot" : call.param("newsType");
		int page;
		try {
			page = Math.max(1, Integer.parseInt(call.param("pn")));
		} catch (NumberFormatException e) {
			page = 1;
		}
		List<JSONObject> items = call.state().findAll("news", "newsType", type);
		JSONObject user = call.user();
		List<String> collected = new ArrayList<String>();
		if (user != null) {
			for (JSONObject row : call.state().findAll("newscollects", "uid", user.getString("uid"))) {
				collected.add(row.getString("newsId"));
			}
		}
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
			JSONObject item = HomeHandlers.absolute(call, items.get(i));
			item.put("isCollect", collected.contains(item.getString("newsId")) ? "1" : "0");
			list.add(item);
		}
		JSONObject data = new JSONObject(true);
		data.put("pn", String.valueOf(page));
		data.put("tp", String.valueOf((items.size() + PAGE_SIZE - 1) / PAGE_SIZE));
		data.put("newsList", list);
		call.jsonOk(data);
	}
}
