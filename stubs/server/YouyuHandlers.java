/* Part of the backend stand-in (see BackendServer): the "Youyu" channel (APPMGR 10001) home. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class YouyuHandlers {

	private YouyuHandlers() {
	}

	/**
	 * getYouyuHomepageUrl (FragmentYouyuMain.loadData): data = {banner, hotLoan, hotCard}, read
	 * with Gson into BeanYouyuMainData. The banners and loans are the home page's current ones
	 * (data/home.json), the hot card the card product with the most applications.
	 */
	static void home(Call call) {
		JSONObject home = call.state().doc("home");
		String today = State.today();
		JSONArray banners = HomeHandlers.current(call, home.getJSONArray("banners"), today);
		for (Object banner : banners) {
			((JSONObject) banner).put("type", "BANNER");
		}
		JSONObject data = new JSONObject(true);
		data.put("banner", banners);
		data.put("hotLoan", HomeHandlers.current(call, home.getJSONArray("loan"), today));
		data.put("hotCard", HomeHandlers.topCard(call));
		call.jsonOk(data);
	}
}
