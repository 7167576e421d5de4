/* Part of the backend stand-in (see BackendServer): the recommended apps (精品推荐). */
package server;

import com.alibaba.fastjson.JSONObject;

final class AppRecommendHandlers {

	private AppRecommendHandlers() {
	}

	/**
	 * getQualitySpreadUrl (GoodAppActivity): the apps of data/recommendedapps.json except the one
	 * asking (its common param appmgr), as &lt;AppItem appname appdesc applogo appurl/&gt;.
	 */
	static void recommendedApps(Call call) {
		Call.Xml xml = new Call.Xml();
		for (JSONObject app : call.state().rows("recommendedapps")) {
			if (!app.getString("appmgr").equals(call.param("appmgr"))) {
				JSONObject row = HomeHandlers.absolute(call, app);
				xml.tag("AppItem", "appname", row.getString("appname"), "appdesc", row.getString("appdesc"),
						"applogo", row.getString("applogo"), "appurl", row.getString("appurl"));
			}
		}
		call.xmlOk(xml);
	}
}
