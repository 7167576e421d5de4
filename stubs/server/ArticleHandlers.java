/* Part of the backend stand-in (see BackendServer): the banks' WeChat articles, their likes and collects. */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Articles come from table wxarticles (data/wxarticles.json: id, bankId, title, picUrl, url,
 * collectNum, praiseNum, top "1" for the feed's header article); a user's collects and likes are
 * rows {uid, imsgid} of tables articlecollects and articlepraises.
 */
final class ArticleHandlers {

	private ArticleHandlers() {
	}

	/**
	 * getArticleActionUrl (ArticleDetailActivity) and getWechatMsgActionUrl (CollectArticleList,
	 * WeChatArticleList), both through AccountSyncTask: form imsgid, type (1 like, 2 collect) and
	 * active (1 do, 0 undo), signed in. Adds or removes the user's row and moves the article's
	 * count when the state changes.
	 */
	static void action(Call call) {
		JSONObject user = call.signedInUserXml();
		if (user == null) {
			return;
		}
		JSONObject article = call.state().find("wxarticles", "id", call.param("imsgid"));
		String table = "1".equals(call.param("type")) ? "articlepraises" : "2".equals(call.param("type")) ? "articlecollects" : null;
		if (article == null || table == null) {
			call.xmlFail("0", "文章不存在");
			return;
		}
		String countKey = "articlepraises".equals(table) ? "praiseNum" : "collectNum";
		JSONObject mark = mark(call, table, user, article);
		if ("1".equals(call.param("active")) && mark == null) {
			JSONObject row = new JSONObject(true);
			row.put("uid", user.getString("uid"));
			row.put("imsgid", article.getString("id"));
			call.state().insert(table, row);
			article.put(countKey, article.getIntValue(countKey) + 1);
		} else if ("0".equals(call.param("active")) && mark != null) {
			call.state().table(table).remove(mark);
			article.put(countKey, Math.max(0, article.getIntValue(countKey) - 1));
		}
		call.xml("1", "操作成功", new Call.Xml());
	}

	/**
	 * getCollWechatMsgListUrl (CollectArticleListActivity; headers pn, ps, signed in): the user's
	 * collected articles, latest first, as &lt;count pn tp/&gt; and &lt;row ibankid imsgid cpicurl
	 * ctitle curl icollectnum ipraisenum icollect ipraise/&gt;. Like the article feed, page 1 starts
	 * with the header article (top "1"), which the app takes out of the list.
	 */
	static void collected(Call call) {
		JSONObject user = call.signedInUserXml();
		if (user == null) {
			return;
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject collect : call.state().findAll("articlecollects", "uid", user.getString("uid"))) {
			JSONObject article = call.state().find("wxarticles", "id", collect.getString("imsgid"));
			if (article != null) {
				found.add(article);
			}
		}
		Collections.reverse(found);
		int ps = Math.max(1, toInt(call.param("ps"), 10));
		int pn = Math.max(1, toInt(call.param("pn"), 1));
		int pages = (int) ((found.size() + (long) ps - 1) / ps);
		Call.Xml xml = new Call.Xml().tag("count", "pn", String.valueOf(pn), "tp", String.valueOf(pages));
		JSONObject top = call.state().find("wxarticles", "top", "1");
		if (pn == 1 && top != null) {
			row(call, xml, user, top);
		}
		for (long i = (pn - 1L) * ps; i < Math.min(found.size(), (long) pn * ps); i++) {
			row(call, xml, user, found.get((int) i));
		}
		call.xmlOk(xml);
	}

	/**
	 * getWechatMsgListUrl (WeChatArticleListActivity; headers ibankids "a,b" or "" for all banks,
	 * order "1" latest or "2" most liked, pn, ps; signed in or not): the banks' articles as
	 * &lt;count pn tp/&gt; and rows like the collected list's. The header article (top "1") leads
	 * when its bank is asked for, then the rest in order; page 1's first row is the app's header.
	 */
	static void list(Call call) {
		JSONObject user = call.user();
		List<String> banks = call.param("ibankids").isEmpty() ? null : Arrays.asList(call.param("ibankids").split(","));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject article : call.state().rows("wxarticles")) {
			if (banks == null || banks.contains(article.getString("bankId"))) {
				found.add(article);
			}
		}
		final boolean popular = "2".equals(call.param("order"));
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				if ("1".equals(a.getString("top")) != "1".equals(b.getString("top"))) {
					return "1".equals(a.getString("top")) ? -1 : 1;
				}
				return popular ? b.getIntValue("praiseNum") - a.getIntValue("praiseNum")
						: b.getIntValue("id") - a.getIntValue("id");
			}
		});
		int ps = Math.max(1, toInt(call.param("ps"), 10));
		int pn = Math.max(1, toInt(call.param("pn"), 1));
		int pages = (int) ((found.size() + (long) ps - 1) / ps);
		Call.Xml xml = new Call.Xml().tag("count", "pn", String.valueOf(pn), "tp", String.valueOf(pages));
		for (long i = (pn - 1L) * ps; i < Math.min(found.size(), (long) pn * ps); i++) {
			row(call, xml, user, found.get((int) i));
		}
		call.xmlOk(xml);
	}

	private static void row(Call call, Call.Xml xml, JSONObject user, JSONObject article) {
		xml.tag("row", "ibankid", article.getString("bankId"), "imsgid", article.getString("id"),
				"cpicurl", call.baseUrl() + article.getString("picUrl"), "ctitle", article.getString("title"),
				"curl", article.getString("url"), "icollectnum", article.getString("collectNum"),
				"ipraisenum", article.getString("praiseNum"),
				"icollect", mark(call, "articlecollects", user, article) == null ? "0" : "1",
				"ipraise", mark(call, "articlepraises", user, article) == null ? "0" : "1");
	}

	/** The user's row for the article in table, or null (always null when signed out). */
	private static JSONObject mark(Call call, String table, JSONObject user, JSONObject article) {
		if (user == null) {
			return null;
		}
		for (JSONObject row : call.state().findAll(table, "uid", user.getString("uid"))) {
			if (article.getString("id").equals(row.getString("imsgid"))) {
				return row;
			}
		}
		return null;
	}

	private static int toInt(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
