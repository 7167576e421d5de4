/* Part of the backend stand-in (see BackendServer): the renovation tally book's sync (FragmentDecorationTallyBook). */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class DecorationHandlers {

	/** The three kinds of rows a tally book holds, with the key that identifies each row. */
	private static final String[][] KINDS = {{"book", "bookId"}, {"subCategory", "subCategoryId"}, {"record", "recordId"}};

	private DecorationHandlers() {
	}

	/**
	 * getMergerDecorationUrl: header "data" = {book: [...], subCategory: [...], record: [...]} of the
	 * rows changed on the phone since its last sync (absent on the first sync). Each row is merged
	 * into the signed-in user's rows (table "decorations": uid, kind, id, row) by its id, the newer
	 * updateTime winning; data = all of the user's rows in the same shape, soft-deleted ones
	 * included. 9001 without a sign-in.
	 */
	static void sync(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		String uid = user.getString("uid");
		JSONObject sent = call.param("data").isEmpty() ? new JSONObject() : JSON.parseObject(call.param("data"));
		JSONObject data = new JSONObject(true);
		for (String[] kind : KINDS) {
			JSONArray rows = sent.getJSONArray(kind[0]);
			for (int i = 0; rows != null && i < rows.size(); i++) {
				merge(call.state(), uid, kind[0], rows.getJSONObject(i).getString(kind[1]), rows.getJSONObject(i));
			}
			JSONArray all = new JSONArray();
			for (JSONObject stored : call.state().findAll("decorations", "uid", uid)) {
				if (kind[0].equals(stored.getString("kind"))) {
					all.add(stored.getJSONObject("row"));
				}
			}
			data.put(kind[0], all);
		}
		call.jsonOk(data);
	}

	private static void merge(State state, String uid, String kind, String id, JSONObject row) {
		for (JSONObject stored : state.findAll("decorations", "uid", uid)) {
			if (kind.equals(stored.getString("kind")) && id.equals(stored.getString("id"))) {
				if (row.getLongValue("updateTime") > stored.getJSONObject("row").getLongValue("updateTime")) {
					stored.put("row", row);
				}
				return;
			}
		}
		JSONObject stored = new JSONObject(true);
		stored.put("uid", uid);
		stored.put("kind", kind);
		stored.put("id", id);
		stored.put("row", row);
		state.insert("decorations", stored);
	}
}
