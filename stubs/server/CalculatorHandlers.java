/* Part of the backend stand-in (see BackendServer): data of the calculator tools (五险一金 rates, ...). */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

final class CalculatorHandlers {

	private CalculatorHandlers() {
	}

	/**
	 * getCalculateUrl (FragmentWuXian, xUtils form POST): func "getversion" answers data
	 * {wxyj: the version of data/cityrates.json}; func "wxyj" answers data = its city rates
	 * [{cityName, id, rate{yanglaoPerson, ..., gongJiJinMax}}]. Another func is code 0.
	 */
	static void calculate(Call call) {
		JSONObject rates = call.state().doc("cityrates");
		if ("getversion".equals(call.param("func"))) {
			JSONObject data = new JSONObject(true);
			data.put("wxyj", rates.getIntValue("version"));
			call.jsonOk(data);
		} else if ("wxyj".equals(call.param("func"))) {
			call.jsonOk(rates.getJSONArray("cities"));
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
}
