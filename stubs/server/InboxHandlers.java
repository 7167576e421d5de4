/* Part of the backend stand-in (see BackendServer): the user's message inbox. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class InboxHandlers {

	private InboxHandlers() {
	}

	/**
	 * getMessageListUrl (UserMsgActivity): data = the signed-in user's messages, newest first, as
	 * UserMsg reads them (ctitle, cdesc1 = the text, caddTime, itype and ctarget when the message
	 * has them); no data when there are none (the app's empty case). Reading the inbox marks every
	 * message read, and the unread count is pushed again.
	 */
	static void list(Call call) {
		JSONObject user = call.signedInUser();
		if (user == null) {
			return;
		}
		List<JSONObject> messages = call.state().findAll("messages", "uid", user.getString("uid"));
		Collections.sort(messages, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.getString("time").compareTo(a.getString("time"));
			}
		});
		JSONArray result = new JSONArray();
		for (JSONObject message : messages) {
			JSONObject row = new JSONObject(true);
			row.put("ctitle", message.getString("title"));
			row.put("cdesc1", message.getString("content"));
			row.put("caddTime", message.getString("time"));
			row.put("itype", message.getString("itype"));
			row.put("ctarget", message.getString("ctarget"));
			result.add(row);
			message.put("read", "1");
		}
		call.jsonOk(result.isEmpty() ? null : result);
		UserHandlers.pushMessageCount(call.server(), user.getString("uid"));
	}
}
