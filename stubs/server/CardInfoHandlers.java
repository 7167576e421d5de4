/* Part of the backend stand-in (see BackendServer): a card's own settings (CardDetailBillInfoActivity). */
package server;

import com.alibaba.fastjson.JSONObject;

/**
 * Edits and deletes rows of the user's imported cards (table cards, see BillHandlers): holder,
 * card4num and cash are the fields CardData reads as realname, card4num and cash.
 */
final class CardInfoHandlers {

	private CardInfoHandlers() {
	}

	/**
	 * getUpdateBillInfoUrl (headers billId, username, card4Num, cashAmount): stores the three
	 * values on the user's card. Refused with code "0" when card4Num is not four digits or
	 * cashAmount not an amount (either may be empty). Not signed in: 9001.
	 */
	static void update(Call call) {
		String card4num = call.param("card4Num");
		String cash = call.param("cashAmount");
		if (!card4num.isEmpty() && !card4num.matches("\\d{4}")) {
			call.jsonFail("0", "卡号后四位应为4位数字");
			return;
		}
		if (!cash.isEmpty() && !cash.matches("\\d+(\\.\\d{1,2})?")) {
			call.jsonFail("0", "取现额度应为金额");
			return;
		}
		JSONObject card = BillHandlers.ownCard(call);
		if (card == null) {
			return;
		}
		card.put("holder", call.param("username"));
		card.put("card4num", card4num);
		card.put("cash", cash);
		call.jsonOk("");
	}

	/** getDeleteBillUrl (header billId): removes the user's card. XML; not signed in: 9001, not the user's card: "0". */
	static void delete(Call call) {
		JSONObject user = call.signedInUserXml();
		if (user == null) {
			return;
		}
		JSONObject card = BillHandlers.userCard(call.state(), user, call.param("billId"));
		if (card == null) {
			call.xmlFail("0", "卡片不存在");
			return;
		}
		call.state().table("cards").remove(card);
		call.xmlOk(new Call.Xml());
	}
}
