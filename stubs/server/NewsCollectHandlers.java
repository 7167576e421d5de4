/* Part of the backend stand-in (see BackendServer): collecting news of the "Youyu" channel. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

final class NewsCollectHandlers {

	private NewsCollectHandlers() {
	}

	/**
	 * getNewsCollectUrl (YYNewsDetailActivity, YYNewsCollectActivity): with func=add the news
	 * newsId joins the signed-in user's table "newscollects" rows (uid, newsId); without func the
	 * comma-separated newsId list leaves it. Not signed in: 9001.
	 */
	static void collect(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		String uid = user.getString("uid");
		if ("add".equals(call.param("func"))) {
			String newsId = call.param("newsId");
			if (call.state().find("news", "newsId", newsId) == null) {
				call.jsonFail("0", "资讯不存在");
				return;
			}
			if (!isCollected(call, uid, newsId)) {
				JSONObject row = new JSONObject(true);
				row.put("uid", uid);
				row.put("newsId", newsId);
				call.state().insert("newscollects", row);
			}
			call.jsonReply("1", "收藏成功", "");
		} else {
			List<String> ids = Arrays.asList(call.param("newsId").split(","));
			Iterator<Object> rows = call.state().table("newscollects").iterator();
			while (rows.hasNext()) {
				JSONObject row = (JSONObject) rows.next();
				if (uid.equals(row.getString("uid")) && ids.contains(row.getString("newsId"))) {
					rows.remove();
				}
			}
			call.jsonReply("1", "取消成功", "");
		}
	}

	/**
	 * getQueryNewsCollectUrl (YYNewsCollectActivity, param pn): data = {pn, tp, newsList} like
	 * /news/list, the signed-in user's collected news, newest first, NewsHandlers.PAGE_SIZE a page.
	 */
	static void collected(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		List<JSONObject> rows = call.state().findAll("newscollects", "uid", user.getString("uid"));
		int page;
		try {
			page = Math.max(1, Integer.parseInt(call.param("pn")));
		} catch (NumberFormatException e) {
			page = 1;
		}
		int size = NewsHandlers.PAGE_SIZE;
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
			JSONObject news = call.state().find("news", "newsId", rows.get(rows.size() - 1 - i).getString("newsId"));
			JSONObject item = HomeHandlers.absolute(call, news);
			item.put("isCollect", "1");
			list.add(item);
		}
		JSONObject data = new JSONObject(true);
		data.put("pn", String.valueOf(page));
		data.put("tp", String.valueOf((rows.size() + size - 1) / size));
		data.put("newsList", list);
		call.jsonOk(data);
	}

	private static boolean isCollected(Call call, String uid, String newsId) {
		for (JSONObject row : call.state().findAll("newscollects", "uid", uid)) {
			if (newsId.equals(row.getString("newsId"))) {
				return true;
			}
		}
		return false;
	}
}
