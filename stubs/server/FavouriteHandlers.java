/* Part of the backend stand-in (see BackendServer): a user's followed banks and favourites. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FavouriteHandlers {

	private FavouriteHandlers() {
	}

	/**
	 * getBankFocusUrl (MyCreditActivity, form POST): bankId "a#b" replaces the signed-in user's
	 * followed banks (users.banks; "" follows none). XML Resp only; 9001 without a sign-in.
	 */
	static void bankFocus(Call call) {
		JSONObject user = call.signedInUserXml();
		if (user == null) {
			return;
		}
		JSONArray banks = new JSONArray();
		for (String id : call.param("bankId").split("#")) {
			if (!id.isEmpty()) {
				banks.add(id);
			}
		}
		user.put("banks", banks);
		call.xmlOk(new Call.Xml());
	}

	/**
	 * getCollectInfoUrl (MyFavourateActivity): the signed-in user's favourites. Stores (users.stores,
	 * rows of data/stores.json) as &lt;row istoreid cname clogo ccheaptype cheaptitle bankids
	 * iexpire/&gt;; collected coupons (collects rows of collectType "1", storeId = a couponId of
	 * data/merchants.json) grouped by coupon shop as &lt;coupon cname clogo/&gt; followed by its
	 * &lt;cheap icheapid ctitle cimgurl cenddate cdiscount iexpire/&gt;. iexpire "1" once an end
	 * date has passed. 9001 without a sign-in.
	 */
	static void collects(Call call) {
		JSONObject user = call.signedInUserXml();
		if (user == null) {
			return;
		}
		String today = State.today();
		Call.Xml xml = new Call.Xml();
		JSONArray stores = user.getJSONArray("stores");
		for (Object storeId : stores == null ? new JSONArray() : stores) {
			JSONObject store = call.state().find("stores", "storeId", String.valueOf(storeId));
			if (store != null) {
				store = HomeHandlers.absolute(call, store);
				xml.tag("row", "istoreid", store.getString("storeId"), "cname", store.getString("name"),
						"clogo", store.getString("logo"), "ccheaptype", store.getString("cheapType"),
						"cheaptitle", store.getString("cheap"), "bankids", store.getString("bankIds"),
						"iexpire", expired(store.getString("endDate"), today) ? "1" : "0");
			}
		}
		Map<String, List<JSONObject>> byShop = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject coupon : collectedCoupons(call, user)) {
			if (!byShop.containsKey(coupon.getString("shopId"))) {
				byShop.put(coupon.getString("shopId"), new ArrayList<JSONObject>());
			}
			byShop.get(coupon.getString("shopId")).add(HomeHandlers.absolute(call, coupon));
		}
		for (Map.Entry<String, List<JSONObject>> group : byShop.entrySet()) {
			JSONObject shop = HomeHandlers.absolute(call, merchantsRow(call, "couponShops", "shopId", group.getKey()));
			xml.tag("coupon", "cname", shop.getString("name"), "clogo", shop.getString("logo"));
			for (JSONObject coupon : group.getValue()) {
				xml.tag("cheap", "icheapid", coupon.getString("couponId"), "ctitle", coupon.getString("title"),
						"cimgurl", coupon.getString("pic"), "cenddate", coupon.getString("endDate"),
						"cdiscount", coupon.getString("discount"),
						"iexpire", expired(coupon.getString("endDate"), today) ? "1" : "0");
			}
		}
		call.xmlOk(xml);
	}

	/**
	 * getExpiredCollectUrl (MyFavourateActivity's shake, AccountSyncTask: appId, accessToken):
	 * drops the signed-in user's favourites whose end date has passed (stores and coupon collects).
	 * XML Resp only; 9001 without a sign-in.
	 */
	static void expiredCollects(Call call) {
		JSONObject user = call.signedInUserXml();
		if (user == null) {
			return;
		}
		String today = State.today();
		JSONArray stores = user.getJSONArray("stores");
		for (Iterator<Object> it = stores == null ? new JSONArray().iterator() : stores.iterator(); it.hasNext(); ) {
			JSONObject store = call.state().find("stores", "storeId", String.valueOf(it.next()));
			if (store != null && expired(store.getString("endDate"), today)) {
				it.remove();
			}
		}
		for (JSONObject row : call.state().findAll("collects", "uid", user.getString("uid"))) {
			JSONObject coupon = "1".equals(row.getString("collectType"))
					? merchantsRow(call, "coupons", "couponId", row.getString("storeId")) : null;
			if (coupon != null && expired(coupon.getString("endDate"), today)) {
				call.state().table("collects").remove(row);
			}
		}
		call.xmlOk(new Call.Xml());
	}

	/** The coupons of data/merchants.json the user collected (collects rows of collectType "1"), in collect order. */
	private static List<JSONObject> collectedCoupons(Call call, JSONObject user) {
		List<JSONObject> coupons = new ArrayList<JSONObject>();
		for (JSONObject row : call.state().findAll("collects", "uid", user.getString("uid"))) {
			JSONObject coupon = "1".equals(row.getString("collectType"))
					? merchantsRow(call, "coupons", "couponId", row.getString("storeId")) : null;
			if (coupon != null) {
				coupons.add(coupon);
			}
		}
		return coupons;
	}

	private static boolean expired(String endDate, String today) {
		return endDate != null && endDate.compareTo(today) < 0;
	}

	/** The row of an array of data/merchants.json whose key has the value, or null. */
	private static JSONObject merchantsRow(Call call, String array, String key, String value) {
		for (Object o : call.state().doc("merchants").getJSONArray(array)) {
			if (value.equals(((JSONObject) o).getString(key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}
}
