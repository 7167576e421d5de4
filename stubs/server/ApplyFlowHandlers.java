/* Part of the backend stand-in (see BackendServer): the in-app card application (ApplyDataBase/Verification/Commit screens). */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;

/**
 * The app sends the applicant's data as "data": a CredentialEncoder value of a JSON object whose
 * keys are the open-card store's without their oc_step prefixes (name, cardID = the ID number,
 * cardid = the card applied for, bankid, userPhoneNum, ...). A submitted application becomes a row
 * of table applications (see ApplyQueryHandlers) with uid (the signed-in user, if any) and cardId.
 */
final class ApplyFlowHandlers {

	private ApplyFlowHandlers() {
	}

	private static JSONObject data(Call call) {
		JSONObject data = JSON.parseObject(State.decodeCredential(call.param("data")));
		return data == null ? new JSONObject() : data;
	}

	/** getApplyTempDataUrl (header data): keeps the draft, one per ID number, in table applydrafts. */
	static void tempData(Call call) {
		JSONObject data = data(call);
		JSONObject draft = call.state().find("applydrafts", "cardID", data.getString("cardID"));
		if (draft == null) {
			call.state().insert("applydrafts", data);
		} else {
			draft.putAll(data);
		}
		call.jsonOk("");
	}

	/** getApplyCreditAgreementUrl (header ibankid): data = [{agreementName, agreementURL}], the bank's card agreement. */
	static void agreement(Call call) {
		JSONArray list = new JSONArray();
		JSONObject bank = call.state().find("cardbanks", "id", call.param("ibankid"));
		if (bank != null) {
			JSONObject item = new JSONObject(true);
			item.put("agreementName", bank.getString("name") + "信用卡领用合约");
			item.put("agreementURL", "https://cc.bank" + bank.getString("id") + ".example/agreement");
			list.add(item);
		}
		call.jsonOk(list);
	}

	/**
	 * getApplyBankMessageUrl / getApplyCheckSmsUrl (form: ibankid, data): sends the SMS code
	 * (purpose "apply") to the data's userPhoneNum; code "0" for a number that is not a mobile.
	 */
	static void bankSms(Call call) {
		String phone = data(call).getString("userPhoneNum");
		if (phone == null || !phone.matches("1\\d{10}")) {
			call.jsonFail("0", "手机号码格式不正确");
			return;
		}
		call.state().sendSmsCode(phone, "apply");
		call.jsonReply("1", "验证码已发送", "");
	}

	/**
	 * getApplyCreditCardUrl (form: phoneauthcode, ibankid, icityid, data). A wrong SMS code: "-1"
	 * (the app shows the desc and stays). o2o: whether the bank visits applicants in icityid
	 * (data/o2o.json, as the O2O bank list serves it). Refused with "0" (data {o2o}) when the
	 * applicant is under 18 by the ID number or the same ID number has applied for this card
	 * before. Otherwise the application is stored in review ("0") with the query type (authType)
	 * of its bank (cardbanks queryType) and data = {o2o, apply: the record the app keeps, whose
	 * iparamtype is that type}; desc lines are separated by ';'.
	 */
	static void submit(Call call) {
		JSONObject data = data(call);
		String phone = data.getString("userPhoneNum");
		if (!call.state().checkSmsCode(phone == null ? "" : phone, "apply", call.param("phoneauthcode"))) {
			call.jsonReply("-1", "短信验证码错误，请重新输入", "");
			return;
		}
		String idCard = data.getString("cardID") == null ? "" : data.getString("cardID").toUpperCase();
		String cardId = data.getString("cardid");
		boolean o2o = AddressHandlers.visits(call.state(), call.param("ibankid"), call.param("icityid"));
		JSONObject refused = new JSONObject();
		refused.put("o2o", o2o);
		if (age(idCard) < 18) {
			call.jsonReply("0", "申请人需年满18周岁;请核对身份证号码", refused);
			return;
		}
		for (JSONObject order : call.state().findAll("applications", "idCard", idCard)) {
			if (cardId != null && cardId.equals(order.getString("cardId"))) {
				call.jsonReply("0", "您已申请过该卡片，请勿重复申请;可在办卡进度中查看申请结果", refused);
				return;
			}
		}
		JSONObject card = call.state().find("cardproducts", "cardId", cardId);
		JSONObject bank = call.state().find("cardbanks", "id", call.param("ibankid"));
		JSONObject user = call.user();
		JSONObject order = new JSONObject(true);
		order.put("bankId", call.param("ibankid"));
		order.put("cardId", cardId);
		order.put("name", data.getString("name"));
		order.put("idCard", idCard);
		order.put("phone", phone);
		order.put("authType", bank == null ? "3" : bank.getString("queryType"));
		order.put("status", "0");
		order.put("reason", "");
		order.put("uid", user == null ? null : user.getString("uid"));
		order.put("date", State.today());
		call.state().insert("applications", order);
		order.put("orderId", "A" + order.getString("id"));
		JSONObject apply = new JSONObject(true);
		apply.put("capplydate", State.today());
		apply.put("ccardimg", card == null ? "" : call.baseUrl() + card.getString("picUrl"));
		apply.put("ccardname", card == null ? "" : card.getString("cardName"));
		apply.put("cidcard", idCard);
		apply.put("cname", order.getString("name"));
		apply.put("cphone", phone);
		apply.put("cresults", "审核中");
		apply.put("iapplyid", order.getString("orderId"));
		apply.put("ibankid", order.getString("bankId"));
		apply.put("icreditid", cardId);
		apply.put("iparamtype", order.getString("authType"));
		apply.put("istatus", "0");
		JSONObject reply = new JSONObject(true);
		reply.put("o2o", o2o);
		reply.put("apply", apply);
		call.jsonReply("1", "申请已提交;银行将在3个工作日内审核，结果以短信通知", reply);
	}

	/** Full years since the birth date of an 18-digit ID number (a 15-digit one: 19yy); -1 when there is none. */
	static int age(String idCard) {
		String birth;
		if (idCard.matches("\\d{17}[0-9X]")) {
			birth = idCard.substring(6, 14);
		} else if (idCard.matches("\\d{15}")) {
			birth = "19" + idCard.substring(6, 12);
		} else {
			return -1;
		}
		Calendar today = Calendar.getInstance();
		int years = today.get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4));
		int monthDay = (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);
		return monthDay < Integer.parseInt(birth.substring(4)) ? years - 1 : years;
	}
}
