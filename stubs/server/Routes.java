/* Part of the backend stand-in (see BackendServer): the route table. */
package server;

/**
 * Every path the stand-in serves, with its handler as "Class.method" in this package: a static
 * method taking a {@link Call} (HTTP) or a {@link WebSocket} (ws:// paths). Paths are those of
 * AppConfig's URL getters (see /tmp/w/url-paths.txt). Adding a route is one line here; each area
 * keeps its handlers in its own file.
 */
final class Routes {

	static final String[][] ROUTES = {
			// start-up (IntroActivity, MainActivity)
			{"/app/start", "StartHandlers.startConfig"},
			{"/app/version", "StartHandlers.version"},
			{"/credit/appStart.go", "StartHandlers.appStart"},
			{"/app/push-bind", "StartHandlers.pushBind"},
			{"/apply/fields", "StartHandlers.applyFields"},
			{"/files/image", "StartHandlers.image"},
			{"/files/upload", "StartHandlers.upload"},
			// home tab (FragmentMain)
			{"/home/index", "HomeHandlers.home"},
			// account (LoginActivity, VerificationCodeActivity, PhoneNumberActivity, ProfileActivity, user centres)
			{"/user/login", "UserHandlers.login"},
			{"/user/register-sms", "UserHandlers.registerSms"},
			{"/user/register", "UserHandlers.register"},
			{"/user/reset-password", "UserHandlers.resetPassword"},
			{"/user/modify", "UserHandlers.modifyPassword"},
			{"/user/nickname", "UserHandlers.nickname"},
			{"/user/account", "UserHandlers.account"},
			{"/user/uploadIcon.go", "UserHandlers.uploadAvatar"},
			{"/user/data-merge", "UserHandlers.dataMerge"},
			{"/zx/logout", "UserHandlers.zxLogout"},
			{"/ws/message-count", "UserHandlers.messageCount"},
			// card catalogue, detail and collects (OcStart, OpenCardExclusiveList, OpenCardList, OtherCard, OpenCardDetail, ShopDetail, coupons)
			{"/apply/filter-conditions", "ApplyCardHandlers.filterConditions"},
			{"/apply/cards", "ApplyCardHandlers.cards"},
			{"/apply/card-detail", "ApplyCardHandlers.cardDetail"},
			{"/apply/card-counts", "ApplyCardHandlers.cardCounts"},
			{"/sale/collect-add", "ApplyCardHandlers.collectAdd"},
			{"/sale/collect-delete", "ApplyCardHandlers.collectDelete"},
			// area picker and home-visit appointment (ProvinceShow/CityShow, UnlineChooesBank, UnlineChooseAddress)
			{"/apply/areas", "AddressHandlers.areas"},
			{"/o2o/banks", "AddressHandlers.banks"},
			{"/o2o/business-circles", "AddressHandlers.businessCircles"},
			{"/o2o/save", "AddressHandlers.save"},
			// credit-life tab (FragmentCILife)
			{"/credit/life", "CreditLifeHandlers.life"},
			// card-application tabs (FragmentApplyCard, FragmentApplyCardSimple)
			{"/apply/index", "ApplyTabHandlers.index"},
			// points mall (FontaListActivity, FontaDetailActivity, FragmentFonta)
			{"/points/banks", "PointsHandlers.banks"},
			{"/points/goods", "PointsHandlers.goods"},
			{"/points/detail", "PointsHandlers.detail"},
			// bank branches and service hall (BankAddrListActivity, BankServerActivity)
			{"/bank/branches", "BankHandlers.branches"},
			{"/bank/service-index", "BankHandlers.serviceIndex"},
	};

	private Routes() {
	}
}
