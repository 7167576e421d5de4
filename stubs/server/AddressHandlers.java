/* Part of the backend stand-in (see BackendServer): the area picker and the home-visit (O2O) card appointment. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Areas come from data/areas.json (province, city, district rows with icityid and the parent's
 * ipcityid); the banks that visit applicants, with the city ids they serve, and the business
 * circles of each district from data/o2o.json. Appointments go to table o2oapplications.
 */
final class AddressHandlers {

	private AddressHandlers() {
	}

	/**
	 * getApplyCreditAreaUrl (ProvinceShow/CityShow via xUtils form POST, the form pages via
	 * headers): icityid names the parent area; without it the provinces. data = the child areas
	 * [{icityid, ipcityid, cname, clevel, ccitycode, czipcode}], [] below a district.
	 */
	static void areas(Call call) {
		String parent = call.param("icityid");
		JSONArray data = new JSONArray();
		for (JSONObject area : call.state().rows("areas")) {
			if (parent.equals(area.getString("ipcityid"))) {
				data.add(area);
			}
		}
		call.jsonOk(data);
	}

	/** getQueryO2OBankUrl: header icityid; data = [{bankId, bankName, desc}] of the banks that visit in that city. */
	static void banks(Call call) {
		JSONArray data = new JSONArray();
		for (Object o : call.state().doc("o2o").getJSONArray("banks")) {
			JSONObject bank = (JSONObject) o;
			if (bank.getJSONArray("cities").contains(call.param("icityid"))) {
				JSONObject row = new JSONObject(true);
				row.put("bankId", bank.getString("bankId"));
				row.put("bankName", bank.getString("bankName"));
				row.put("desc", bank.getString("desc"));
				data.add(row);
			}
		}
		call.jsonOk(data);
	}

	/** Whether the bank visits applicants in the city (data/o2o.json). */
	static boolean visits(State state, String bankId, String cityId) {
		for (Object o : state.doc("o2o").getJSONArray("banks")) {
			JSONObject bank = (JSONObject) o;
			if (bankId.equals(bank.getString("bankId")) && bank.getJSONArray("cities").contains(cityId)) {
				return true;
			}
		}
		return false;
	}

	/** getQueryBizUrl: header idistrictid; data = [{bizId, bizName}] of that district. */
	static void businessCircles(Call call) {
		JSONArray data = new JSONArray();
		for (Object o : call.state().doc("o2o").getJSONArray("businessCircles")) {
			JSONObject biz = (JSONObject) o;
			if (call.param("idistrictid").equals(biz.getString("districtId"))) {
				JSONObject row = new JSONObject(true);
				row.put("bizId", biz.getString("bizId"));
				row.put("bizName", biz.getString("bizName"));
				data.add(row);
			}
		}
		call.jsonOk(data);
	}

	/**
	 * getSaveO2OUrl: headers cbankids "a,b", ipostaddr (1 company, 2 home), ibizid and data (the
	 * applicant's form values as JSON, CredentialEncoder-encoded). Every chosen bank must visit the
	 * business circle's city: otherwise code "0" naming the bank. Stored in o2oapplications.
	 */
	static void save(Call call) {
		JSONObject biz = null;
		for (Object o : call.state().doc("o2o").getJSONArray("businessCircles")) {
			if (call.param("ibizid").equals(((JSONObject) o).getString("bizId"))) {
				biz = (JSONObject) o;
			}
		}
		JSONObject form = ApplyCardHandlers.parse(call.credential("data"));
		if (biz == null || ApplyCardHandlers.ids(call.param("cbankids")).isEmpty() || form.isEmpty()) {
			call.jsonFail("0", "预约信息不完整");
			return;
		}
		JSONObject district = call.state().find("areas", "icityid", biz.getString("districtId"));
		String city = district == null ? "" : district.getString("ipcityid");
		for (String bankId : ApplyCardHandlers.ids(call.param("cbankids"))) {
			JSONObject bank = null;
			for (Object o : call.state().doc("o2o").getJSONArray("banks")) {
				if (bankId.equals(((JSONObject) o).getString("bankId"))) {
					bank = (JSONObject) o;
				}
			}
			if (bank == null || !bank.getJSONArray("cities").contains(city)) {
				call.jsonFail("0", (bank == null ? "银行" + bankId : bank.getString("bankName")) + "暂不支持" + biz.getString("bizName") + "上门办卡");
				return;
			}
		}
		JSONObject row = new JSONObject(true);
		row.put("bankIds", call.param("cbankids"));
		row.put("postAddr", call.param("ipostaddr"));
		row.put("bizId", biz.getString("bizId"));
		row.put("form", form);
		row.put("time", State.now());
		call.state().insert("o2oapplications", row);
		call.jsonReply("1", "预约成功", null);
	}
}
