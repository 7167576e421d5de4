/* Part of the backend stand-in (see BackendServer): importing card bills: the supported banks and mailboxes, keyword help, the service terms. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The banks whose online banking the import reaches, with the account types of their login form,
 * come from data/bank-config.json, as do the mailbox codes (RalbemexMap's support-email map) and
 * the nouns that have a help page.
 */
final class BankImportHandlers {

	private BankImportHandlers() {
	}

	/**
	 * getReadBankConfigUrl (BankDataManager.loadSupportBanks): data = {bankList, supportedEmailCodes}
	 * with each bank as SupportBankData reads it (bankId, bankName, hotline, supportEbank,
	 * supportEmail, accountType [accountTypeName, passwordHint, pwdType "1" = six digits,
	 * attribute1, attribute2]).
	 */
	static void bankConfig(Call call) {
		JSONObject config = call.state().doc("bank-config");
		JSONObject data = new JSONObject(true);
		data.put("bankList", config.getJSONArray("banks"));
		data.put("supportedEmailCodes", config.getString("supportedEmailCodes"));
		call.jsonOk(data);
	}

	/**
	 * getNounExplainUrl (headers keyword "a|b|...", the form's hints, and bankId): data = the nouns
	 * that occur in any of those hints, as {keyword, url} with the url of this server's help page.
	 */
	static void nounExplain(Call call) {
		String[] hints = call.param("keyword").split("\\|");
		JSONArray found = new JSONArray();
		for (Object o : call.state().doc("bank-config").getJSONArray("nouns")) {
			JSONObject noun = (JSONObject) o;
			for (String hint : hints) {
				if (hint.contains(noun.getString("keyword"))) {
					JSONObject explain = new JSONObject(true);
					explain.put("keyword", noun.getString("keyword"));
					explain.put("url", call.baseUrl() + "/app/service-terms?page=" + noun.getString("page")
							+ (call.param("bankId").isEmpty() ? "" : "&bankId=" + call.param("bankId")));
					found.add(explain);
					break;
				}
			}
		}
		call.jsonOk(found);
	}

	/**
	 * getServiceUrl (WebActivity): the service terms of the bill import as an HTML page; with page=
	 * (a noun's help page, see nounExplain) the help text of that noun, for bankId's bank when given.
	 */
	static void serviceTerms(Call call) {
		String page = call.param("page");
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>");
		if (page.isEmpty()) {
			html.append("服务协议</title></head><body><h3>账单导入服务协议</h3>")
					.append("<p>1. 您授权本应用使用您提供的网银或邮箱账户信息，仅用于读取信用卡账单。</p>")
					.append("<p>2. 账户密码经加密传输，本应用不保存您的密码明文。</p>")
					.append("<p>3. 您可随时删除已导入的账单。</p>");
		} else {
			String bank = "";
			for (Object o : call.state().doc("bank-config").getJSONArray("banks")) {
				if (call.param("bankId").equals(((JSONObject) o).getString("bankId"))) {
					bank = ((JSONObject) o).getString("bankName");
				}
			}
			String keyword = page;
			for (Object o : call.state().doc("bank-config").getJSONArray("nouns")) {
				if (page.equals(((JSONObject) o).getString("page"))) {
					keyword = ((JSONObject) o).getString("keyword");
				}
			}
			html.append(keyword).append("</title></head><body><h3>").append(bank).append("什么是").append(keyword).append("？</h3>")
					.append("<p>").append(keyword).append("可在").append(bank.isEmpty() ? "发卡机构" : bank)
					.append("的网上银行、手机银行或客服热线设置和找回。</p>");
		}
		call.text("text/html; charset=utf-8", html.append("</body></html>").toString());
	}
}
