/* Part of the backend stand-in (see BackendServer): the credit-score dashboard (信用宝: FragmentCIXyb, CreditScoresHistoryActivity). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * The score is PrivilegeHandlers.score once the user has given something to score (a card, the
 * credit report or the degrees), and 0 (暂无数据) before; the tasks that raise it are the credit
 * report (zx), the card bills (xyk, up to four cards) and the degree (xl). Each score the user is
 * shown is kept by month in table scorehistory {uid, month, score}, the month being "yyyy-MM".
 */
final class CreditScoreHandlers {

	static final String LEVELS = "350,550,600,650,700,950";
	static final String LEVEL_NAMES = "较差,中等,良好,优秀,极好";
	/** The web pages that fetch the housing fund and social insurance records. */
	static final String GJJ_URL = "http://gjj.example/query/?source=13011&from=hsk";
	static final String SB_URL = "http://gjj.example/query/?shebao=true&source=13011&from=hsk";

	private CreditScoreHandlers() {
	}

	/**
	 * getCreditScoreIndexUrl: data = CreditXybData {creditScores, creditComment, creditLevel {level,
	 * levelName}, privilegeCount (privileges unlocked, as PrivilegeHandlers.list), zxStatus (the
	 * user's report status, "0" before any), zxSubtitle, getXyk / xykSubtitle (imported cards),
	 * getGjj, gjjUrl, getSb, sbUrl, getXl / xlSubtitle (degrees fetched), updateDate}. 9001 without a
	 * sign-in.
	 */
	static void index(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		int score = keep(call.state(), user);
		int cards = call.state().findAll("cards", "uid", user.getString("uid")).size();
		int privileges = 0;
		for (Object o : call.state().table("privileges")) {
			privileges += score >= ((JSONObject) o).getIntValue("minScore") ? 1 : 0;
		}
		JSONObject level = new JSONObject(true);
		level.put("level", LEVELS);
		level.put("levelName", LEVEL_NAMES);
		JSONObject data = new JSONObject(true);
		data.put("creditScores", String.valueOf(score));
		data.put("creditComment", score == 0 ? "暂无数据" : "信用" + levelName(score));
		data.put("creditLevel", level);
		data.put("privilegeCount", String.valueOf(privileges));
		data.put("zxStatus", ZxHandlers.status(user));
		data.put("getXyk", cards > 0);
		if (cards > 0) {
			data.put("xykSubtitle", "已导入" + cards + "张信用卡");
		}
		data.put("getGjj", false);
		data.put("gjjUrl", GJJ_URL);
		data.put("getSb", false);
		data.put("sbUrl", SB_URL);
		data.put("getXl", degreesFetched(user));
		if (degreesFetched(user)) {
			data.put("xlSubtitle", "已获取学籍信息");
		}
		data.put("updateDate", State.today());
		call.jsonOk(data);
	}

	/**
	 * getHistoryCreditScoresUrl (header forceCaculate "1" counts the score again first): data =
	 * {score, rate (the share of all users with a lower score, a fraction), historyDate (the months
	 * kept, "M,M"), historyScore ("s,s"), tasks [{tName, tScore (the points it adds), tType, complete}] still open}.
	 * 9001 without a sign-in.
	 */
	static void history(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		int score = "1".equals(call.param("forceCaculate")) ? keep(call.state(), user) : score(call.state(), user);
		int lower = 0;
		for (Object o : call.state().table("users")) {
			lower += score(call.state(), (JSONObject) o) < score ? 1 : 0;
		}
		StringBuilder months = new StringBuilder();
		StringBuilder scores = new StringBuilder();
		for (JSONObject row : call.state().findAll("scorehistory", "uid", user.getString("uid"))) {
			months.append(months.length() == 0 ? "" : ",").append(Integer.parseInt(row.getString("month").substring(5)));
			scores.append(scores.length() == 0 ? "" : ",").append(row.getString("score"));
		}
		JSONArray tasks = new JSONArray();
		if (!PrivilegeHandlers.reportFetched(user)) {
			tasks.add(task("获取央行征信报告", PrivilegeHandlers.REPORT_POINTS, "0"));
		}
		if (call.state().findAll("cards", "uid", user.getString("uid")).size() < 4) {
			tasks.add(task("导入信用卡账单", PrivilegeHandlers.CARD_POINTS, "1"));
		}
		if (!degreesFetched(user)) {
			tasks.add(task("获取学历学籍", PrivilegeHandlers.DEGREE_POINTS, "4"));
		}
		JSONObject data = new JSONObject(true);
		data.put("score", String.valueOf(score));
		data.put("rate", String.format(Locale.US, "%.2f", lower / (double) call.state().table("users").size()));
		data.put("historyDate", months.toString());
		data.put("historyScore", scores.toString());
		data.put("tasks", tasks);
		call.jsonOk(data);
	}

	/** The user's score: 0 while there is nothing to score. */
	private static int score(State state, JSONObject user) {
		boolean scored = !state.findAll("cards", "uid", user.getString("uid")).isEmpty()
				|| PrivilegeHandlers.reportFetched(user) || degreesFetched(user);
		return scored ? PrivilegeHandlers.score(state, user) : 0;
	}

	/** Counts the user's score and keeps it as this month's. */
	private static int keep(State state, JSONObject user) {
		int score = score(state, user);
		String month = State.today().substring(0, 7);
		List<JSONObject> rows = state.findAll("scorehistory", "uid", user.getString("uid"));
		JSONObject row = rows.isEmpty() ? null : rows.get(rows.size() - 1);
		if (row == null || !month.equals(row.getString("month"))) {
			row = new JSONObject(true);
			row.put("uid", user.getString("uid"));
			row.put("month", month);
			state.insert("scorehistory", row);
		}
		row.put("score", String.valueOf(score));
		return score;
	}

	private static JSONObject task(String name, int points, String type) {
		JSONObject task = new JSONObject(true);
		task.put("tName", name);
		task.put("tScore", String.valueOf(points));
		task.put("tType", type);
		task.put("complete", false);
		return task;
	}

	static boolean degreesFetched(JSONObject user) {
		return user.containsKey("chsiDegrees");
	}

	private static String levelName(int score) {
		String[] levels = LEVELS.split(",");
		String[] names = LEVEL_NAMES.split(",");
		for (int i = 0; i < names.length; i++) {
			if (score <= Integer.parseInt(levels[i + 1])) {
				return names[i];
			}
		}
		return names[names.length - 1];
	}
}
