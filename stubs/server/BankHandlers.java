/* Part of the backend stand-in (see BackendServer): bank branches and the bank service hall. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Branches come from table branches (data/branches.json: bankId, cityId (the app's city code,
 * e.g. 100 Beijing), name, addr, phone, lat, lng); the banks of the service hall from cardbanks.
 */
final class BankHandlers {

	private BankHandlers() {
	}

	/**
	 * getBankPointUrl (BankAddrListActivity; headers bankId, cityId, clat, clng, pn from 1, ps):
	 * the bank's branches in the city, nearest first, each with its distance in metres from
	 * clat/clng (left out when no position is given), a page at a time:
	 * &lt;count tp="pages" total=".."/&gt; and &lt;row cnetpointname caddr cphone clng clat distance/&gt;.
	 */
	static void branches(Call call) {
		final double lat = toDouble(call.param("clat"));
		final double lng = toDouble(call.param("clng"));
		final boolean located = !Double.isNaN(lat) && !Double.isNaN(lng);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : call.state().rows("branches")) {
			if (row.getString("bankId").equals(call.param("bankId")) && row.getString("cityId").equals(call.param("cityId"))) {
				found.add(row);
			}
		}
		if (located) {
			Collections.sort(found, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(metres(a, lat, lng), metres(b, lat, lng));
				}
			});
		}
		int ps = Math.max(1, toInt(call.param("ps"), 10));
		int pn = Math.max(1, toInt(call.param("pn"), 1));
		Call.Xml xml = new Call.Xml().tag("count", "tp", String.valueOf((found.size() + ps - 1) / ps),
				"total", String.valueOf(found.size()));
		for (int i = (pn - 1) * ps; i < Math.min(found.size(), pn * ps); i++) {
			JSONObject row = found.get(i);
			xml.tag("row", "cnetpointname", row.getString("name"), "caddr", row.getString("addr"),
					"cphone", row.getString("phone"), "clng", row.getString("lng"), "clat", row.getString("lat"),
					"distance", located ? String.valueOf(Math.round(metres(row, lat, lng))) : "");
		}
		call.xmlOk(xml);
	}

	/**
	 * getBankServiceIndexUrl (BankServerActivity): data = {collection: the signed-in user's banks
	 * (users.banks), other: the remaining banks}, each {ibankid, cbankname, cbankicon}. Without a
	 * sign-in every bank is in other.
	 */
	static void serviceIndex(Call call) {
		JSONObject user = call.user();
		JSONArray mine = user == null || user.getJSONArray("banks") == null ? new JSONArray() : user.getJSONArray("banks");
		JSONArray collection = new JSONArray();
		JSONArray other = new JSONArray();
		for (JSONObject bank : call.state().rows("cardbanks")) {
			JSONObject item = new JSONObject(true);
			item.put("ibankid", bank.getString("id"));
			item.put("cbankname", bank.getString("name"));
			item.put("cbankicon", call.baseUrl() + "/files/image?name=bank" + bank.getString("id") + "&w=80&h=80");
			(mine.contains(bank.getString("id")) ? collection : other).add(item);
		}
		JSONObject data = new JSONObject(true);
		data.put("collection", collection);
		data.put("other", other);
		call.jsonOk(data);
	}

	/** Great-circle distance in metres from the row's lat/lng to the point. */
	private static double metres(JSONObject row, double lat, double lng) {
		double p1 = Math.toRadians(lat);
		double p2 = Math.toRadians(row.getDoubleValue("lat"));
		double dp = p2 - p1;
		double dl = Math.toRadians(row.getDoubleValue("lng") - lng);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The number in s, or NaN when there is none. */
	static double toDouble(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private static int toInt(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
