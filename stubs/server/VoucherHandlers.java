/* Part of the backend stand-in (see BackendServer): the voucher / offer hub (FragmentVoucher). */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class VoucherHandlers {

	private VoucherHandlers() {
	}

	/**
	 * getQuickEnterUrl (QuickEnterRequest, form POST): the hub's header entries. &lt;TopicItem
	 * topicid title picurl/&gt; per topic and &lt;MarketItem title subtitle picurl targeturl/&gt;
	 * per offer page of data/quickenter.json, and the newest strategy article (data/strategies.json)
	 * as &lt;strategy title subtitle picurl targeturl/&gt;.
	 */
	static void quickEnter(Call call) {
		JSONObject entries = call.state().doc("quickenter");
		Call.Xml xml = new Call.Xml();
		for (Object o : entries.getJSONArray("topics")) {
			JSONObject topic = HomeHandlers.absolute(call, (JSONObject) o);
			xml.tag("TopicItem", "topicid", topic.getString("topicid"), "title", topic.getString("title"),
					"picurl", topic.getString("picurl"));
		}
		for (Object o : entries.getJSONArray("markets")) {
			JSONObject market = HomeHandlers.absolute(call, (JSONObject) o);
			xml.tag("MarketItem", "title", market.getString("title"), "subtitle", market.getString("subtitle"),
					"picurl", market.getString("picurl"), "targeturl", market.getString("targeturl"));
		}
		JSONObject newest = null;
		for (JSONObject article : call.state().rows("strategies")) {
			if (newest == null || article.getString("date").compareTo(newest.getString("date")) > 0) {
				newest = article;
			}
		}
		if (newest != null) {
			newest = HomeHandlers.absolute(call, newest);
			xml.tag("strategy", "title", newest.getString("title"), "subtitle", newest.getString("content"),
					"picurl", newest.getString("picUrl"), "targeturl", newest.getString("accessUrl"));
		}
		call.xmlOk(xml);
	}

	/**
	 * getVoucherUrl (FragmentVoucher): the offer stores of cityId (data/stores.json), nearest first
	 * when userLat/userLot are given (distance in metres, else ""), paged by pn and ps:
	 * &lt;pageinfo tp pn/&gt; and &lt;row istoreid cname cslogan cpicurl2 ipraisetimes bankid
	 * distance/&gt;. bankid is the first of the store's banks that the followed banks (bankid
	 * "a#b") hold, else the store's first bank.
	 */
	static void vouchers(Call call) {
		final double lat = BankHandlers.toDouble(call.param("userLat"));
		final double lng = BankHandlers.toDouble(call.param("userLot"));
		final boolean located = !Double.isNaN(lat) && !Double.isNaN(lng);
		List<JSONObject> found = new ArrayList<JSONObject>(call.state().findAll("stores", "city", MerchantHandlers.city(call, "cityId")));
		if (located) {
			Collections.sort(found, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(metres(a, lat, lng), metres(b, lat, lng));
				}
			});
		}
		List<String> followed = Arrays.asList(call.param("bankid").split("#"));
		int ps = Math.max(1, ApplyCardHandlers.toInt(call.param("ps"), 5));
		int pn = Math.max(1, ApplyCardHandlers.toInt(call.param("pn"), 1));
		Call.Xml xml = new Call.Xml().tag("pageinfo", "tp", String.valueOf((found.size() + ps - 1) / ps), "pn", String.valueOf(pn));
		for (int i = (pn - 1) * ps; i < Math.min(found.size(), pn * ps); i++) {
			JSONObject store = HomeHandlers.absolute(call, found.get(i));
			String[] banks = store.getString("bankIds").split(",");
			String bankId = banks[0];
			for (String bank : banks) {
				if (followed.contains(bank)) {
					bankId = bank;
					break;
				}
			}
			xml.tag("row", "istoreid", store.getString("storeId"), "cname", store.getString("name"),
					"cslogan", store.getString("cheap"), "cpicurl2", store.getString("logo"),
					"ipraisetimes", String.valueOf(call.state().findAll("praises", "storeId", store.getString("storeId")).size()),
					"bankid", bankId, "distance", located ? String.valueOf(Math.round(metres(store, lat, lng))) : "");
		}
		call.xmlOk(xml);
	}

	/** Metres between a store and a point, on a sphere of the earth's mean radius. */
	private static double metres(JSONObject store, double lat, double lng) {
		double la1 = Math.toRadians(store.getDoubleValue("lat"));
		double la2 = Math.toRadians(lat);
		double dLng = Math.toRadians(lng - store.getDoubleValue("lng"));
		double c = Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLng);
		return 6371000 * Math.acos(Math.min(1, c));
	}
}
