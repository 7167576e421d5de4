/* Part of the backend stand-in (see BackendServer): the credit-score privileges (CreditPrivilegeActivity). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

/**
 * The user's credit score (信用宝) is 500 plus 50 for each imported card (table cards), counting at
 * most four; the score scale runs from 350 to 950. A privilege of data/privileges.json is unlocked
 * from its minScore on.
 */
final class PrivilegeHandlers {

	private PrivilegeHandlers() {
	}

	/** The signed-in user's credit score. */
	static int score(State state, JSONObject user) {
		return 500 + 50 * Math.min(4, state.findAll("cards", "uid", user.getString("uid")).size());
	}

	/**
	 * getCreditPrivilegeUrl: data = {creditScores, topRate (the share of the scale below the score,
	 * as a fraction), privilegeCount, privilegeDetail [{title, imageUrl, actionType, param01,
	 * param02}]}, the unlocked privileges. Not signed in: 9001.
	 */
	static void list(Call call) {
		JSONObject user = call.user();
		if (user == null) {
			call.jsonFail("9001", "用户未登录");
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
