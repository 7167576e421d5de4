/* Part of the backend stand-in (see BackendServer): data of the calculator tools (五险一金 rates, ...). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

final class CalculatorHandlers {

	private CalculatorHandlers() {
	}

	/**
	 * getCalculateUrl (FragmentWuXian, FragmentHousePrepay; xUtils form POST): func "getversion"
	 * answers data {wxyj: the version of data/cityrates.json}; func "wxyj" answers data = its city
	 * rates [{cityName, id, rate{yanglaoPerson, ..., gongJiJinMax}}]; func "fangdai" answers data =
	 * the loan rate history of data/houserates.json {BuzzRate: {"1": {"15年10月基准利率": "4.9"}, ...},
	 * CounRate: {...}}. Another func is code 0.
	 */
	static void calculate(Call call) {
		JSONObject rates = call.state().doc("cityrates");
		if ("getversion".equals(call.param("func"))) {
			JSONObject data = new JSONObject(true);
			data.put("wxyj", rates.getIntValue("version"));
			call.jsonOk(data);
		} else if ("wxyj".equals(call.param("func"))) {
			call.jsonOk(rates.getJSONArray("cities"));
		} else if ("fangdai".equals(call.param("func"))) {
			call.jsonOk(call.state().doc("houserates"));
		} else {
			call.jsonFail("0", "未知的计算类型");
		}
	}

	/**
	 * getFinProListUrl (FragmentP2PCompare): data = the products of data/finproducts.json as a bare
	 * array of FinancialProductBean (pid, pName, pPriority, yearRate, ...), in file order, with
	 * dayProfit the yield of 10,000 yuan for one day at yearRate (yearRate% / 365 * 10000).
	 */
	static void finProducts(Call call) {
		JSONArray data = new JSONArray();
		for (JSONObject product : call.state().rows("finproducts")) {
			JSONObject row = HomeHandlers.absolute(call, product);
			row.put("dayProfit", String.format(Locale.US, "%.4f", Double.parseDouble(product.getString("yearRate")) * 100 / 365));
			data.add(row);
		}
		call.jsonOk(data);
	}

	/**
	 * getEditFinProUrl (P2PVoteAdapter): headers pid and profitNum, convenienceNum, inTimeNum,
	 * safeNum ("1" for each merit the user voted for); each voted count of the product goes up by
	 * one, so getFinProListUrl lists the new counts.
	 */
	static void finProductVote(Call call) {
		JSONObject product = call.state().find("finproducts", "pid", call.param("pid"));
		if (product == null) {
			call.jsonFail("0", "产品不存在");
			return;
		}
		for (String key : new String[] {"profitNum", "convenienceNum", "inTimeNum", "safeNum"}) {
			if ("1".equals(call.param(key))) {
				product.put(key, product.getIntValue(key) + 1);
			}
		}
		call.jsonOk(null);
	}

	/**
	 * getConfigInfosUrl (FragmentHouseQualification): data = {dataversion, detail}. detail holds
	 * every city of data/housequalif.json only when the header dataversion is older than the
	 * file's (else it is empty): {city, nativepolicy, notnativepolicy, newpolicyurl,
	 * choosePathData}. The decision tree is built from each city's limits: question 1 (户籍), then
	 * for non-natives the social-insurance years when the city asks for them, then the homes
	 * already owned; each end node says how many more homes may be bought (housesNumber) with its
	 * conclusion "title|text" and down-payment note. Paths are "city-1-answer-2-answer...", as
	 * HosueQualifQuestionActivity extends them.
	 */
	static void houseQualification(Call call) {
		JSONObject file = call.state().doc("housequalif");
		int version = file.getIntValue("dataversion");
		JSONArray detail = new JSONArray();
		if (ApplyCardHandlers.toInt(call.param("dataversion"), 0) < version) {
			for (Object o : file.getJSONArray("cities")) {
				detail.add(qualificationCity((JSONObject) o));
			}
		}
		JSONObject data = new JSONObject(true);
		data.put("dataversion", version);
		data.put("detail", detail);
		call.jsonOk(data);
	}

	private static JSONObject qualificationCity(JSONObject c) {
		String city = c.getString("city");
		int years = c.getIntValue("years");
		JSONObject row = new JSONObject(true);
		row.put("city", city);
		row.put("nativepolicy", city + "户籍家庭限购" + c.getIntValue("native") + "套住房。");
		row.put("notnativepolicy", "非" + city + "户籍家庭限购" + c.getIntValue("notNative") + "套住房"
				+ (years > 0 ? "，购房前需在本市连续缴纳社保或个税满" + years + "年。" : "。"));
		row.put("newpolicyurl", c.getString("url"));
		JSONArray paths = new JSONArray();
		paths.add(node(city, "1-您的户籍是？#本市户籍-户口在本市|非本市户籍-户口不在本市"));
		ownedHomes(paths, c, city + "-1-0", "2", c.getIntValue("native"), "本市");
		if (years > 0) {
			paths.add(node(city + "-1-1", "2-您在本市是否已连续缴纳社保或个税满" + years + "年？#已满" + years + "年-已满|不满" + years + "年-不满"));
			ownedHomes(paths, c, city + "-1-1-2-0", "3", c.getIntValue("notNative"), "非本市");
			paths.add(end(city + "-1-1-2-1", 0, "很遗憾，暂不具备购房资格|非本市户籍需连续缴纳社保或个税满" + years + "年才能购房", ""));
		} else {
			ownedHomes(paths, c, city + "-1-1", "2", c.getIntValue("notNative"), "非本市");
		}
		row.put("choosePathData", paths);
		return row;
	}

	/** The question "homes already owned" at path (options 0 .. limit) and its end nodes. */
	private static void ownedHomes(JSONArray paths, JSONObject c, String path, String questionId, int limit, String who) {
		StringBuilder question = new StringBuilder(questionId + "-您家庭在本市已有几套住房？#没有住房-0套");
		for (int k = 1; k <= limit; k++) {
			question.append(k < limit ? "|已有" + k + "套-" + k + "套" : "|已有" + k + "套及以上-" + k + "套及以上");
		}
		paths.add(node(path, question.toString()));
		for (int k = 0; k <= limit; k++) {
			int left = limit - k;
			String note = k == 0 ? "首套房商业贷款首付不低于" + c.getIntValue("firstDown") + "%；首套房公积金贷款首付不低于20%"
					: "二套房商业贷款首付不低于" + c.getIntValue("secondDown") + "%；二套房公积金贷款首付不低于60%";
			paths.add(left > 0
					? end(path + "-" + questionId + "-" + k, left, "恭喜您，具备购房资格|您还可以在" + c.getString("city") + "购买" + left + "套住房", note)
					: end(path + "-" + questionId + "-" + k, 0, "很遗憾，暂不具备购房资格|" + who + "户籍家庭最多可购买" + limit + "套住房，您已达到上限", ""));
		}
	}

	private static JSONObject node(String path, String nextTitle) {
		JSONObject node = new JSONObject(true);
		node.put("choosepath", path);
		node.put("nextIitle", nextTitle);
		node.put("isOver", false);
		node.put("housesNumber", 0);
		node.put("conclusion", "");
		node.put("note", "");
		return node;
	}

	private static JSONObject end(String path, int houses, String conclusion, String note) {
		JSONObject node = new JSONObject(true);
		node.put("choosepath", path);
		node.put("nextIitle", "");
		node.put("isOver", true);
		node.put("housesNumber", houses);
		node.put("conclusion", conclusion);
		node.put("note", note);
		return node;
	}
}
