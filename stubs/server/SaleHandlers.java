/* Part of the backend stand-in (see BackendServer): the city areas of the merchant-offer screens. */
package server;

import com.alibaba.fastjson.JSONObject;

final class SaleHandlers {

	private SaleHandlers() {
	}

	/**
	 * getAreaUrl (CreditSaleActivity): header ipareaid, the city. Each area of table saleareas
	 * under it as &lt;parent iareaid careaname adcode clat clng/&gt;, followed by its own children
	 * as &lt;child iareaid ipareaid careaname adcode clat clng/&gt;.
	 */
	static void areas(Call call) {
		Call.Xml xml = new Call.Xml();
		for (JSONObject area : call.state().findAll("saleareas", "parentId", call.param("ipareaid"))) {
			xml.tag("parent", "iareaid", area.getString("id"), "careaname", area.getString("name"),
					"adcode", area.getString("adcode"), "clat", area.getString("lat"), "clng", area.getString("lng"));
			for (JSONObject child : call.state().findAll("saleareas", "parentId", area.getString("id"))) {
				xml.tag("child", "iareaid", child.getString("id"), "ipareaid", area.getString("id"),
						"careaname", child.getString("name"), "adcode", child.getString("adcode"),
						"clat", child.getString("lat"), "clng", child.getString("lng"));
			}
		}
		call.xmlOk(xml);
	}
}
