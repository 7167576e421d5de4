/* Part of the backend stand-in (see BackendServer): the questions and answers about importing card bills. */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class ImportFaqHandlers {

	private ImportFaqHandlers() {
	}

	/**
	 * getUpdateChsiDegreesUrl as BankDataManager.importQuestions calls it (params type, bankId,
	 * code): data = [{title, url}] of data/importfaq.json, the rows of that type (1 bank list, 2
	 * one bank, 3 mailbox, 4 an import error) for every bank or bankId's, and for type 4 those of
	 * the error code or of none. The url is the answer's page on this server. The same URL also
	 * takes DegreeInfoActivity's degree update, which sends no type: DegreeHandlers.update answers it.
	 */
	static void questions(Call call) throws java.io.IOException {
		if (!call.has("type")) {
			DegreeHandlers.update(call);
			return;
		}
		String type = call.param("type");
		String bankId = call.param("bankId");
		String code = call.param("code");
		JSONArray data = new JSONArray();
		for (JSONObject row : call.state().findAll("importfaq", "type", type)) {
			String rowBank = row.getString("bankId");
			String rowCode = row.getString("code");
			if ((rowBank.isEmpty() || rowBank.equals(bankId)) && (!"4".equals(type) || rowCode.isEmpty() || rowCode.equals(code))) {
				JSONObject item = new JSONObject(true);
				item.put("title", row.getString("title"));
				item.put("url", call.baseUrl() + "/app/import-faq?id=" + row.getString("id"));
				data.add(item);
			}
		}
		call.jsonOk(data);
	}

	/** The answer page of one question (param id), as WebActivity shows it. */
	static void page(Call call) {
		JSONObject row = call.state().find("importfaq", "id", call.param("id"));
		if (row == null) {
			call.notFound();
			return;
		}
		call.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + row.getString("title")
				+ "</title></head><body><h3>" + row.getString("title") + "</h3><p>" + row.getString("answer") + "</p></body></html>");
	}
}
