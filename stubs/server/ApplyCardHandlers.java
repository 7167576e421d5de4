/* Part of the backend stand-in (see BackendServer): the card catalogue, card detail and collects. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Cards come from table cardproducts (data/cardproducts.json), banks from cardbanks. A card row:
 * cardId, cardName, bankId, picUrl, rankTitle, applyCount, level, currency, yearFee, themes (theme
 * ids "a,b"), hot/normal ("1"/"0"), tags ("a,b"), privileges/services/points ("a|b"), applyUrl,
 * desc ("key:value|..."), cheap, commodity, guideTitle, guideUrl.
 */
final class ApplyCardHandlers {

	/** The card themes of the filter screens (OcIntelligentFilterActivity page 1000). */
	static final String[][] THEMES = {{"11", "秒批卡"}, {"6", "高额卡"}, {"12", "新手卡"}, {"13", "热申卡"},
			{"3", "商旅卡"}, {"4", "车主卡"}, {"2", "购物卡"}, {"8", "女人卡"}};
	static final String[] LEVELS = {"普卡", "金卡", "白金卡"};

	private ApplyCardHandlers() {
	}

	/**
	 * getFilterConditionUrl (BankListRequest; form field cityid): the banks that have cards, led by
	 * the "全部银行" entry (id ""), then the themes and the card levels.
	 */
	static void filterConditions(Call call) {
		Call.Xml xml = new Call.Xml().tag("bank", "id", "", "name", "全部银行", "desc", "");
		for (JSONObject bank : call.state().rows("cardbanks")) {
			if (call.state().find("cardproducts", "bankId", bank.getString("id")) != null) {
				xml.tag("bank", "id", bank.getString("id"), "name", bank.getString("name"), "desc", bank.getString("desc"));
			}
		}
		for (String[] theme : THEMES) {
			xml.tag("theme", "id", theme[0], "name", theme[1], "desc", "");
		}
		for (int i = 0; i < LEVELS.length; i++) {
			xml.tag("level", "id", String.valueOf(i + 1), "name", LEVELS[i], "desc", "");
		}
		call.xmlOk(xml);
	}

	/**
	 * getApplyCreditCardsUrl: headers data (JSON: bankid, theme "a,b", icityid and the step-1
	 * answers), pn (1-based), ps, ltype (0 all cards, 1 recommended, 2 other cards), ishot ("1"
	 * only hot cards, "0" only the others) and exibankid (bank ids "a,b" whose cards are left out;
	 * "0" = none held, "-1" = others). Cards by applications, most first. data = {pn, tp,
	 * cardstotal, score, score_tag, cards[...], specialPreferential (page 1 of one bank: its
	 * offer as JSON text)}. A bankid that is not a bank of the catalogue is code "0".
	 */
	static void cards(Call call) {
		JSONObject query = parse(call.param("data"));
		String bankId = query.getString("bankid") == null ? "" : query.getString("bankid");
		JSONObject bank = call.state().find("cardbanks", "id", bankId);
		if (!bankId.isEmpty() && bank == null) {
			call.jsonFail("0", "银行不存在");
			return;
		}
		Set<String> themes = ids(query.getString("theme"));
		Set<String> excluded = ids(call.param("exibankid"));
		String hot = call.param("ishot");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject card : byApplications(call)) {
			if ((bankId.isEmpty() || bankId.equals(card.getString("bankId")))
					&& (themes.isEmpty() || !Collections.disjoint(themes, ids(card.getString("themes"))))
					&& !excluded.contains(card.getString("bankId"))
					&& (hot.isEmpty() || hot.equals(card.getString("hot")))) {
				found.add(card);
			}
		}
		int ps = Math.max(1, toInt(call.param("ps"), 10));
		int pn = Math.max(1, toInt(call.param("pn"), 1));
		JSONArray cards = new JSONArray();
		for (int i = (pn - 1) * ps; i < Math.min(found.size(), pn * ps); i++) {
			cards.add(listRow(call, found.get(i)));
		}
		// the strength rating grows with the banks the applicant already holds a card of
		Set<String> held = new HashSet<String>(excluded);
		held.remove("0");
		held.remove("-1");
		JSONObject data = new JSONObject(true);
		data.put("pn", String.valueOf(pn));
		data.put("tp", String.valueOf((found.size() + ps - 1) / ps));
		data.put("cardstotal", String.valueOf(found.size()));
		data.put("score", String.valueOf(Math.min(99, 60 + 8 * held.size())));
		data.put("score_tag", held.isEmpty() ? "首次申卡" : "已持有" + held.size() + "家银行信用卡");
		data.put("cards", cards);
		if (pn == 1 && bank != null && bank.getJSONObject("offer") != null) {
			data.put("specialPreferential", HomeHandlers.absolute(call, bank.getJSONObject("offer")).toJSONString());
		}
		call.jsonOk(data);
	}

	/**
	 * getCardDetailUrl: header cardid (and exibankid). XML &lt;CardInfo .../&gt; with isave "1" when
	 * the signed-in user collects the card, then up to three &lt;Recommend .../&gt; cards that share
	 * a theme or the bank, outside the held banks. An unknown card is code "0".
	 */
	static void cardDetail(Call call) {
		JSONObject card = call.state().find("cardproducts", "cardId", call.param("cardid"));
		if (card == null) {
			call.xmlFail("0", "卡片不存在");
			return;
		}
		JSONObject user = call.user();
		boolean saved = user != null && collected(call.state(), user.getString("uid"), card.getString("cardId"), "2");
		Call.Xml xml = new Call.Xml().tag("CardInfo", "icardid", card.getString("cardId"), "ccardname", card.getString("cardName"),
				"ccardimg", call.baseUrl() + card.getString("picUrl"), "ccardgain", card.getString("rankTitle"),
				"iapplicationnum", String.valueOf(applications(call, card)), "ibankid", card.getString("bankId"),
				"applyUrl", card.getString("applyUrl"), "ccardlevelname", card.getString("level"),
				"guidtitle", card.getString("guideTitle"), "guidurl", card.getString("guideUrl"),
				"isnormal", card.getString("normal"), "cheap", card.getString("cheap"), "commodity", card.getString("commodity"),
				"isave", saved ? "1" : "0", "carddesc", card.getString("desc"), "ccardservice", card.getString("services"),
				"cprivilege", card.getString("privileges"), "integral", card.getString("points"), "carduse", card.getString("tags"));
		Set<String> excluded = ids(call.param("exibankid"));
		Set<String> themes = ids(card.getString("themes"));
		int count = 0;
		for (JSONObject other : byApplications(call)) {
			if (count < 3 && other != card && !excluded.contains(other.getString("bankId"))
					&& (other.getString("bankId").equals(card.getString("bankId")) || !Collections.disjoint(themes, ids(other.getString("themes"))))) {
				xml.tag("Recommend", "CardId", other.getString("cardId"), "CardTitle", other.getString("cardName"),
						"CardPic", call.baseUrl() + other.getString("picUrl"), "CardDesc", other.getString("rankTitle"),
						"ibankid", other.getString("bankId"), "ccardlevelname", other.getString("level"),
						"cyearfee", other.getString("yearFee"), "ccurrency", other.getString("currency"),
						"cardaddr", other.getString("applyUrl"), "isnormal", other.getString("normal"),
						"CardNums", String.valueOf(applications(call, other)), "Privilege", other.getString("privileges"),
						"CardTags", other.getString("tags"));
				count++;
			}
		}
		call.xmlOk(xml);
	}

	/** getCardApplyCountsUrl (AccountSyncTask, field cardid): one more application click on the card. */
	static void cardCounts(Call call) {
		JSONObject card = call.state().find("cardproducts", "cardId", call.param("cardid"));
		if (card == null) {
			call.xmlFail("0", "卡片不存在");
			return;
		}
		JSONObject row = new JSONObject(true);
		row.put("cardId", card.getString("cardId"));
		row.put("time", State.now());
		call.state().insert("applications", row);
		call.xmlOk(new Call.Xml());
	}

	/**
	 * getCheapCollectAddUrl (AccountSyncTask): storeId + collectType (0 store, 1 coupon, 2 card) for
	 * the signed-in user, in table collects {uid, storeId, collectType, time}; a store also joins the
	 * user's "stores". Not signed in: 9001.
	 */
	static void collectAdd(Call call) {
		JSONObject user = call.signedInUserXml();
		if (user == null) {
			return;
		}
		if (call.param("storeId").isEmpty()) {
			call.xmlFail("0", "收藏对象为空");
			return;
		}
		if (collect(call, user) == null) {
			JSONObject row = new JSONObject(true);
			row.put("uid", user.getString("uid"));
			row.put("storeId", call.param("storeId"));
			row.put("collectType", call.param("collectType"));
			row.put("time", State.now());
			call.state().insert("collects", row);
		}
		favouriteStore(call, user, call.param("storeId"), true);
		call.xmlOk(new Call.Xml());
	}

	/**
	 * getCheapCollectDelUrl: removes the user's collects of storeId + collectType. storeId may name
	 * several, "a,b," (the favourites screen deletes a selection at once); none held is code "0".
	 */
	static void collectDelete(Call call) {
		JSONObject user = call.signedInUserXml();
		if (user == null) {
			return;
		}
		int removed = 0;
		for (String id : ids(call.param("storeId"))) {
			for (JSONObject row : call.state().findAll("collects", "uid", user.getString("uid"))) {
				if (id.equals(row.getString("storeId")) && call.param("collectType").equals(row.getString("collectType"))) {
					call.state().table("collects").remove(row);
					removed++;
				}
			}
			if ("0".equals(call.param("collectType")) && user.getJSONArray("stores") != null && user.getJSONArray("stores").contains(id)) {
				removed++;
			}
			favouriteStore(call, user, id, false);
		}
		if (removed == 0) {
			call.xmlFail("0", "未收藏");
			return;
		}
		call.xmlOk(new Call.Xml());
	}

	/** A store (collectType "0") is also one of the user's favourite stores, which data-merge lists. */
	private static void favouriteStore(Call call, JSONObject user, String storeId, boolean add) {
		if ("0".equals(call.param("collectType"))) {
			JSONArray stores = user.getJSONArray("stores");
			if (stores == null) {
				stores = new JSONArray();
				user.put("stores", stores);
			}
			stores.remove(storeId);
			if (add) {
				stores.add(storeId);
			}
		}
	}

	private static JSONObject collect(Call call, JSONObject user) {
		for (JSONObject row : call.state().findAll("collects", "uid", user.getString("uid"))) {
			if (call.param("storeId").equals(row.getString("storeId"))
					&& call.param("collectType").equals(row.getString("collectType"))) {
				return row;
			}
		}
		return null;
	}

	/** True when the user uid collects storeId (a store, coupon or card id) as collectType type. */
	static boolean collected(State state, String uid, String storeId, String type) {
		for (JSONObject row : state.findAll("collects", "uid", uid)) {
			if (type.equals(row.getString("collectType")) && storeId.equals(row.getString("storeId"))) {
				return true;
			}
		}
		return false;
	}

	/** The card as the list parsers (OpenCardList, OpenCardExclusiveList, OtherCard ...) read it. */
	static JSONObject listRow(Call call, JSONObject card) {
		JSONObject row = new JSONObject(true);
		row.put("icardid", card.getString("cardId"));
		row.put("ccardname", card.getString("cardName"));
		row.put("ccardimg", call.baseUrl() + card.getString("picUrl"));
		row.put("ccardgain", card.getString("rankTitle"));
		row.put("iapplicationnum", String.valueOf(applications(call, card)));
		row.put("cardaddr", card.getString("applyUrl"));
		row.put("ctag", card.getString("tags"));
		row.put("cprivilege", card.getString("privileges"));
		row.put("ccardlevelname", card.getString("level"));
		row.put("ccurrency", card.getString("currency"));
		row.put("cyearfee", card.getString("yearFee"));
		row.put("ibankid", card.getString("bankId"));
		row.put("isnormal", card.getString("normal"));
		row.put("ilable", card.getString("hot"));
		return row;
	}

	/** The seed count plus the applications made on this server. */
	static int applications(Call call, JSONObject card) {
		return card.getIntValue("applyCount") + call.state().findAll("applications", "cardId", card.getString("cardId")).size();
	}

	/** Every card, most applications first. */
	static List<JSONObject> byApplications(final Call call) {
		List<JSONObject> cards = call.state().rows("cardproducts");
		Collections.sort(cards, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return applications(call, b) - applications(call, a);
			}
		});
		return cards;
	}

	/** The ids of a comma list, without blanks. */
	static Set<String> ids(String list) {
		Set<String> ids = new HashSet<String>();
		if (list != null) {
			for (String id : Arrays.asList(list.split(","))) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}

	static JSONObject parse(String json) {
		try {
			JSONObject object = JSONObject.parseObject(json);
			return object == null ? new JSONObject() : object;
		} catch (RuntimeException e) {
			return new JSONObject();
		}
	}

	/** The whole number in value (blanks around it ignored), or fallback when there is none (or no value). */
	static int toInt(String value, int fallback) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
