/* Part of the backend stand-in (see BackendServer): the single-bank app's card home (AppStoreBankActivity). */
package server;

/**
 * The cities (the app's hskCode ids) where cards marked "normal" are applied for inside the app
 * rather than on the bank's site come from data/apply-cities.json.
 */
final class AppBankHandlers {

	private AppBankHandlers() {
	}

	/** getQCardIndexUrl (header cityid): &lt;allnormal open="1"/&gt; when in-app applications are open in that city, else open="0". */
	static void cityIndex(Call call) {
		boolean open = call.state().doc("apply-cities").getJSONArray("inAppCities").contains(call.param("cityid"));
		call.xmlOk(new Call.Xml().tag("allnormal", "open", open ? "1" : "0"));
	}
}
