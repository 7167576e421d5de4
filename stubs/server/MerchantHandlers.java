/* Part of the backend stand-in (see BackendServer): merchant offers (the offers tab, store detail, branches, praise, error reports). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * data/merchants.json holds the bank names ("banks": id -> [name, short name]), the businesses
 * (brands: businessId, name, logo, pic, slogan, category cate/entertainment/trade, offers per bank)
 * and, for the coupon and supermarket screens, couponShops and supermarkets. The branches are the
 * rows of table stores (storeId, businessId, name, address, tel, lat, lng, city). Cities, there and
 * in the supermarkets' cities, are the app's city codes (e.g. 100 Beijing, 101 Shanghai). Praises go
 * to table praises {uid, storeId}, error reports to storereports.
 */
final class MerchantHandlers {

	private MerchantHandlers() {
	}

	/**
	 * getEnjoyCheapUrl (SaleMainFragment): header ibankids "a,b" (the banks the user follows, ""
	 * for none). data = {cate, entertainment, trade, saleShop, market}: the businesses of each
	 * category with an offer of those banks (all when none), their activity = those offers
	 * {cptype, ctitle}; saleShop = the coupon shops, market = the supermarkets.
	 */
	static void enjoy(Call call) {
		Set<String> banks = ApplyCardHandlers.ids(call.param("ibankids"));
		JSONObject data = new JSONObject(true);
		for (String category : new String[] {"cate", "entertainment", "trade"}) {
			JSONArray grid = new JSONArray();
			for (JSONObject business : businesses(call)) {
				JSONArray activity = new JSONArray();
				for (Object o : business.getJSONArray("offers")) {
					JSONObject offer = (JSONObject) o;
					if (banks.isEmpty() || banks.contains(offer.getString("bankId"))) {
						JSONObject item = new JSONObject(true);
						item.put("cptype", offer.getString("cptype"));
						item.put("ctitle", offer.getString("ctitle"));
						activity.add(item);
					}
				}
				if (category.equals(business.getString("category")) && !activity.isEmpty()) {
					JSONObject cell = tile(call, business.getString("businessId"), business.getString("name"),
							business.getString("logo"), business.getString("slogan"));
					cell.put("activity", activity);
					grid.add(cell);
				}
			}
			data.put(category, grid);
		}
		JSONArray saleShop = new JSONArray();
		for (JSONObject shop : list(call, "couponShops")) {
			saleShop.add(tile(call, shop.getString("shopId"), shop.getString("name"), shop.getString("logo"), shop.getString("slogan")));
		}
		data.put("saleShop", saleShop);
		JSONArray market = new JSONArray();
		for (JSONObject shop : list(call, "supermarkets")) {
			market.add(tile(call, shop.getString("marketId"), shop.getString("name"), shop.getString("logo"), shop.getString("slogan")));
		}
		data.put("market", market);
		call.jsonOk(data);
	}

	private static JSONObject tile(Call call, String id, String name, String logo, String slogan) {
		JSONObject cell = new JSONObject(true);
		cell.put("shopid", id);
		cell.put("shopname", name);
		cell.put("shoplogo", call.baseUrl() + logo);
		cell.put("shopslogan", slogan);
		return cell;
	}

	/**
	 * getShopDetailUrl: headers istoreid, or ibusinessid (then the business's branch in icityid,
	 * the nearest to clat/clng when given). XML: &lt;rows .../&gt; the branch with the signed-in
	 * user's praise (ipraise) and collect (isave) marks, one &lt;row .../&gt; per bank offer, one
	 * &lt;store .../&gt; per other branch in the city. An unknown store is code "0".
	 */
	static void shopDetail(Call call) {
		JSONObject store = call.state().find("stores", "storeId", call.param("istoreid"));
		if (store == null && !call.param("ibusinessid").isEmpty()) {
			double best = Double.MAX_VALUE;
			for (JSONObject branch : call.state().findAll("stores", "businessId", call.param("ibusinessid"))) {
				double distance = call.has("clat") ? distance(branch, call.param("clat"), call.param("clng")) : 0;
				if (city(call, "icityid").equals(branch.getString("city")) && distance < best) {
					best = distance;
					store = branch;
				}
			}
		}
		JSONObject business = store == null ? null : business(call, store.getString("businessId"));
		if (business == null) {
			call.xmlFail("0", "商户不存在");
			return;
		}
		String storeId = store.getString("storeId");
		JSONObject user = call.user();
		boolean praised = false;
		boolean saved = false;
		if (user != null) {
			for (JSONObject praise : call.state().findAll("praises", "storeId", storeId)) {
				praised |= user.getString("uid").equals(praise.getString("uid"));
			}
			saved = ApplyCardHandlers.collected(call.state(), user.getString("uid"), storeId, "0");
		}
		List<JSONObject> branches = call.state().findAll("stores", "businessId", business.getString("businessId"));
		Call.Xml xml = new Call.Xml().tag("rows", "istoreid", storeId, "cstorename", store.getString("name"),
				"cpicurl1", call.baseUrl() + business.getString("pic"), "caddress", store.getString("address"),
				"ibussinessid", business.getString("businessId"), "ctel", store.getString("tel"),
				"count", String.valueOf(branches.size()), "ipraise", praised ? "1" : "0", "isave", saved ? "1" : "0",
				"ipraisetimes", String.valueOf(call.state().findAll("praises", "storeId", storeId).size()),
				"isavetimes", String.valueOf(savedCount(call, storeId)), "clat", store.getString("lat"),
				"clng", store.getString("lng"), "clogo", call.baseUrl() + store.getString("logo"),
				"ctitle", store.getString("cheap"));
		JSONObject names = call.state().doc("merchants").getJSONObject("banks");
		for (Object o : business.getJSONArray("offers")) {
			JSONObject offer = (JSONObject) o;
			JSONArray name = names.getJSONArray(offer.getString("bankId"));
			xml.tag("row", "cbankname", name == null ? "" : name.getString(0), "ishortname", name == null ? "" : name.getString(1),
					"ctitle", offer.getString("ctitle"), "activitytime", offer.getString("activitytime"),
					"endtime", offer.getString("endtime"), "ccontent", offer.getString("ccontent"),
					"cptype", offer.getString("cptype"), "cardaddr", "");
		}
		for (JSONObject branch : branches) {
			if (branch != store && branch.getString("city").equals(store.getString("city"))) {
				xml.tag("store", "cstorename", branch.getString("name"), "caddress", branch.getString("address"),
						"ctel", branch.getString("tel"), "clat", branch.getString("lat"), "clng", branch.getString("lng"));
			}
		}
		call.xmlOk(xml);
	}

	/** getStoreListUrl (OtherShopActivity): headers ibusinessid, icityid, pn, ps. &lt;count tp pn/&gt; and the branches in that city as &lt;row .../&gt;. */
	static void stores(Call call) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject branch : call.state().findAll("stores", "businessId", call.param("ibusinessid"))) {
			if (city(call, "icityid").equals(branch.getString("city"))) {
				found.add(branch);
			}
		}
		int ps = Math.max(1, ApplyCardHandlers.toInt(call.param("ps"), 15));
		int pn = Math.max(1, ApplyCardHandlers.toInt(call.param("pn"), 1));
		Call.Xml xml = new Call.Xml().tag("count", "tp", String.valueOf((found.size() + ps - 1) / ps), "pn", String.valueOf(pn));
		for (int i = (pn - 1) * ps; i < Math.min(found.size(), pn * ps); i++) {
			JSONObject branch = found.get(i);
			xml.tag("row", "istoreid", branch.getString("storeId"), "cstorename", branch.getString("name"),
					"caddress", branch.getString("address"), "ctel", branch.getString("tel"),
					"clat", branch.getString("lat"), "clng", branch.getString("lng"));
		}
		call.xmlOk(xml);
	}

	/** getDoPraiseUrl (AccountSyncTask: storeId, appId, accessToken): one praise per user and store. */
	static void praise(Call call) {
		JSONObject user = call.signedInUserXml();
		if (user == null) {
			return;
		}
		if (call.state().find("stores", "storeId", call.param("storeId")) == null) {
			call.xmlFail("0", "商户不存在");
			return;
		}
		for (JSONObject praise : call.state().findAll("praises", "storeId", call.param("storeId"))) {
			if (user.getString("uid").equals(praise.getString("uid"))) {
				call.xmlFail("0", "您已经点过赞了");
				return;
			}
		}
		JSONObject row = new JSONObject(true);
		row.put("uid", user.getString("uid"));
		row.put("storeId", call.param("storeId"));
		call.state().insert("praises", row);
		call.xmlOk(new Call.Xml());
	}

	/**
	 * getSubmitWrongUrl (ReportTask; ShopCorrectActivity): storeId, errorType 0-5; type 5 (corrected
	 * details) needs name or address. Stored in storereports.
	 */
	static void reportWrong(Call call) {
		int type = ApplyCardHandlers.toInt(call.param("errorType"), -1);
		if (call.state().find("stores", "storeId", call.param("storeId")) == null || type < 0 || type > 5
				|| (type == 5 && call.param("name").isEmpty() && call.param("address").isEmpty())) {
			call.xmlFail("0", "纠错信息不完整");
			return;
		}
		JSONObject row = new JSONObject(true);
		for (String key : new String[] {"storeId", "errorType", "name", "address", "bankId", "title", "detail", "phone", "activityTime"}) {
			row.put(key, call.param(key));
		}
		row.put("time", State.now());
		call.state().insert("storereports", row);
		call.xmlOk(new Call.Xml());
	}

	/** getShopListUrl (CouponShopActivity): &lt;row imarketid cname clogolist num/&gt; per coupon shop, num = its coupons still valid. */
	static void couponShops(Call call) {
		Call.Xml xml = new Call.Xml();
		for (JSONObject shop : list(call, "couponShops")) {
			xml.tag("row", "imarketid", shop.getString("shopId"), "cname", shop.getString("name"),
					"clogolist", call.baseUrl() + shop.getString("logo"), "num", String.valueOf(coupons(call, shop.getString("shopId")).size()));
		}
		call.xmlOk(xml);
	}

	/**
	 * getCouponListUrl (CouponListActivity): header imarketid. The shop's coupons still valid,
	 * as &lt;row icheapid ctitle cimgurl cenddate cdiscount collectflag/&gt;, collectflag "1" for
	 * those the signed-in user collected (collectType 1).
	 */
	static void couponList(Call call) {
		JSONObject user = call.user();
		Call.Xml xml = new Call.Xml();
		for (JSONObject coupon : coupons(call, call.param("imarketid"))) {
			boolean collected = user != null && ApplyCardHandlers.collected(call.state(), user.getString("uid"), coupon.getString("couponId"), "1");
			xml.tag("row", "icheapid", coupon.getString("couponId"), "ctitle", coupon.getString("title"),
					"cimgurl", call.baseUrl() + coupon.getString("pic"), "cenddate", coupon.getString("endDate"),
					"cdiscount", coupon.getString("discount"), "collectflag", collected ? "1" : "0");
		}
		call.xmlOk(xml);
	}

	/** The shop's coupons whose end date is today or later. */
	private static List<JSONObject> coupons(Call call, String shopId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject coupon : list(call, "coupons")) {
			if (coupon.getString("shopId").equals(shopId) && coupon.getString("endDate").compareTo(State.today()) >= 0) {
				found.add(coupon);
			}
		}
		return found;
	}

	/**
	 * getSupermarketListUrl (SupermarketListActivity): header icityid ("" for every city). The
	 * supermarkets of the city with a current flyer, as &lt;MarketItem imarketid cname clogolist
	 * ctitle cstartdate cendtdate/&gt; of the first current flyer.
	 */
	static void supermarkets(Call call) {
		Call.Xml xml = new Call.Xml();
		for (JSONObject market : list(call, "supermarkets")) {
			List<JSONObject> posters = currentPosters(market);
			if ((call.param("icityid").isEmpty() || market.getJSONArray("cities").contains(call.param("icityid"))) && !posters.isEmpty()) {
				xml.tag("MarketItem", "imarketid", market.getString("marketId"), "cname", market.getString("name"),
						"clogolist", call.baseUrl() + market.getString("logo"), "ctitle", posters.get(0).getString("title"),
						"cstartdate", posters.get(0).getString("start"), "cendtdate", posters.get(0).getString("end"));
			}
		}
		call.xmlOk(xml);
	}

	/**
	 * getCheapListUrl (SuperMarketPhotoViewActivity): header imarketid. &lt;MarketItem clogolist/&gt;,
	 * then each current flyer as &lt;Cheap icheapid cstartdate cendtdate&gt; holding its pages
	 * &lt;img icheapid imgid cimgurl/&gt;. An unknown supermarket is code "0".
	 */
	static void supermarketPosters(Call call) {
		JSONObject market = null;
		for (JSONObject candidate : list(call, "supermarkets")) {
			if (candidate.getString("marketId").equals(call.param("imarketid"))) {
				market = candidate;
			}
		}
		if (market == null) {
			call.xmlFail("0", "超市不存在");
			return;
		}
		Call.Xml xml = new Call.Xml().tag("MarketItem", "imarketid", market.getString("marketId"),
				"clogolist", call.baseUrl() + market.getString("logo"));
		for (JSONObject poster : currentPosters(market)) {
			String id = poster.getString("posterId");
			xml.open("Cheap", "icheapid", id, "cstartdate", poster.getString("start"), "cendtdate", poster.getString("end"));
			for (int page = 1; page <= poster.getIntValue("images"); page++) {
				xml.tag("img", "icheapid", id, "imgid", id + "-" + page,
						"cimgurl", call.baseUrl() + "/files/image?name=poster" + id + "-" + page + "&w=480&h=720");
			}
			xml.close("Cheap");
		}
		call.xmlOk(xml);
	}

	/** The flyers that have not ended, in file order. */
	private static List<JSONObject> currentPosters(JSONObject market) {
		List<JSONObject> posters = new ArrayList<JSONObject>();
		String now = State.now();
		for (Object o : market.getJSONArray("posters")) {
			if (((JSONObject) o).getString("end").compareTo(now) >= 0) {
				posters.add((JSONObject) o);
			}
		}
		return posters;
	}

	/**
	 * getSubmitCheapUrl (UpFavorableActivity, multipart): name, address, bankId, title, cityId and
	 * the photo "pic". A shop name or a photo is required. The offer is published at once in table
	 * useroffers (the "优惠市集" list), its photo kept in the uploaded files.
	 */
	static void submitOffer(Call call) {
		byte[] pic = call.file("pic");
		if (call.param("name").trim().isEmpty() && pic == null) {
			call.xmlFail("0", "请填写商户名称或添加图片");
			return;
		}
		JSONObject offer = new JSONObject(true);
		String title = call.param("name");
		if (!call.param("title").isEmpty()) {
			title = title.isEmpty() ? call.param("title") : title + "：" + call.param("title");
		}
		offer.put("title", title);
		offer.put("content", call.param("address"));
		offer.put("bankId", call.param("bankId"));
		offer.put("cityId", call.param("cityId"));
		if (pic != null) {
			String fileId = "offer" + (call.state().files.size() + 1);
			call.state().files.put(fileId, pic);
			offer.put("pic", "/files/upload?id=" + fileId);
		}
		offer.put("views", "0");
		offer.put("time", State.now());
		offer.put("contactId", String.valueOf(7000 + call.state().rows("useroffers").size() + 1));
		call.state().insert("useroffers", offer);
		call.xmlOk(new Call.Xml());
	}

	/**
	 * getContactsUrl with type 2 (YouhuiActivity): the published offers of table useroffers, newest
	 * first, page pn of ps: &lt;count tp rc pn ps/&gt; and &lt;nodes&gt;&lt;node contactId title
	 * content picUrl accessUrl views/&gt;...&lt;/nodes&gt;. Other types have no list here: code "0".
	 */
	static void contacts(Call call) {
		if (!"2".equals(call.param("type"))) {
			call.xmlFail("0", "不支持的类型");
			return;
		}
		List<JSONObject> offers = call.state().rows("useroffers");
		java.util.Collections.sort(offers, new java.util.Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.getString("time").compareTo(a.getString("time"));
			}
		});
		int ps = Math.max(1, ApplyCardHandlers.toInt(call.param("ps"), 6));
		int pn = Math.max(1, ApplyCardHandlers.toInt(call.param("pn"), 1));
		Call.Xml xml = new Call.Xml().tag("count", "tp", String.valueOf((offers.size() + ps - 1) / ps), "rc", String.valueOf(offers.size()),
				"pn", String.valueOf(pn), "ps", String.valueOf(ps)).open("nodes");
		for (int i = (pn - 1) * ps; i < Math.min(offers.size(), pn * ps); i++) {
			JSONObject offer = offers.get(i);
			xml.tag("node", "contactId", offer.getString("contactId"), "title", offer.getString("title"),
					"content", offer.getString("content"), "picUrl", offer.getString("pic") == null ? "" : call.baseUrl() + offer.getString("pic"),
					"accessUrl", "http://www.cardapp.example/market/" + offer.getString("contactId") + ".html", "views", offer.getString("views"));
		}
		call.xmlOk(xml.close("nodes"));
	}

	/**
	 * The city a request names: the app's city code. With no city stored, ShopDetailActivity,
	 * OtherShopActivity and FragmentVoucher send "010", AMap's code of the Beijing (100) that
	 * LocationHelper seeds.
	 */
	static String city(Call call, String name) {
		return "010".equals(call.param(name)) ? "100" : call.param(name);
	}

	static List<JSONObject> businesses(Call call) {
		return list(call, "businesses");
	}

	static JSONObject business(Call call, String businessId) {
		for (JSONObject business : businesses(call)) {
			if (business.getString("businessId").equals(businessId)) {
				return business;
			}
		}
		return null;
	}

	/** The objects of an array of data/merchants.json (empty when absent). */
	static List<JSONObject> list(Call call, String name) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray array = call.state().doc("merchants").getJSONArray(name);
		if (array != null) {
			for (Object o : array) {
				rows.add((JSONObject) o);
			}
		}
		return rows;
	}

	private static int savedCount(Call call, String storeId) {
		int count = 0;
		for (JSONObject collect : call.state().findAll("collects", "storeId", storeId)) {
			count += "0".equals(collect.getString("collectType")) ? 1 : 0;
		}
		return count;
	}

	/** A plain degree distance, enough to order branches. */
	private static double distance(JSONObject branch, String lat, String lng) {
		try {
			double dLat = Double.parseDouble(branch.getString("lat")) - Double.parseDouble(lat);
			double dLng = Double.parseDouble(branch.getString("lng")) - Double.parseDouble(lng);
			return dLat * dLat + dLng * dLng;
		} catch (RuntimeException e) {
			return Double.MAX_VALUE;
		}
	}
}
