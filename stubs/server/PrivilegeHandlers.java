/* Part of the backend stand-in (see BackendServer): the credit-score privileges (CreditPrivilegeActivity). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

/**
 * The user's credit score (信用宝) is 500 plus 50 for each imported card (table cards), counting at
 * most four, plus 60 once the credit report is fetched (users.zxStatus 50 and above) and 40 once
 * the degrees are (users.chsiDegrees); the score scale runs from 350 to 950. A privilege of
 * data/privileges.json is unlocked from its minScore on.
 */
final class PrivilegeHandlers {

	private PrivilegeHandlers() {
	}

	static final int CARD_POINTS = 50;
	static final int REPORT_POINTS = 60;
	static final int DEGREE_POINTS = 40;

	/** The signed-in user's credit score. */
	static int score(State state, JSONObject user) {
		return 500 + CARD_POINTS * Math.min(4, state.findAll("cards", "uid", user.getString("uid")).size())
				+ (reportFetched(user) ? REPORT_POINTS : 0) + (CreditScoreHandlers.degreesFetched(user) ? DEGREE_POINTS : 0);
	}

	/** The user's credit report has been fetched (a report status of 50, ACHIEVE_REPORT, or later). */
	static boolean reportFetched(JSONObject user) {
		return user.getIntValue("zxStatus") >= 50;
	}

	/**
	 * getCreditPrivilegeUrl: data = {creditScores, topRate (the share of the scale below the score,
	 * as a fraction), privilegeCount, privilegeDetail [{title, imageUrl, actionType, param01,
	 * param02}]}, the unlocked privileges. Not signed in: 9001.
	 */
	static void list(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		int score = score(call.state(), user);
		JSONArray unlocked = new JSONArray();
		for (Object o : call.state().table("privileges")) {
			JSONObject privilege = (JSONObject) o;
			if (score >= privilege.getIntValue("minScore")) {
				JSONObject item = HomeHandlers.absolute(call, privilege);
				item.remove("minScore");
				unlocked.add(item);
			}
		}
		JSONObject data = new JSONObject(true);
		data.put("creditScores", String.valueOf(score));
		data.put("topRate", String.format(Locale.US, "%.3f", (score - 350) / 600.0));
		data.put("privilegeCount", String.valueOf(unlocked.size()));
		data.put("privilegeDetail", unlocked);
		call.jsonOk(data);
	}
}
