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
			// renovation tally book sync (FragmentDecorationTallyBook)
			{"/tool/decoration-sync", "DecorationHandlers.sync"},
			// home tab (FragmentMain)
			{"/home/index", "HomeHandlers.home"},
			// Youyu channel home (FragmentYouyuMain)
			{"/home/youyu", "YouyuHandlers.home"},
			// Youyu channel news feed (FragmentYYNews)
			{"/news/list", "NewsHandlers.list"},
			// collecting news (YYNewsDetailActivity, YYNewsCollectActivity)
			{"/news/collect", "NewsCollectHandlers.collect"},
			{"/news/collected", "NewsCollectHandlers.collected"},
			// single-tool apps' discover tab and article lists (FragmentToolFind, ToolArticleActivity)
			{"/tool/articles", "ToolHandlers.articles"},
			{"/app/banners", "ToolHandlers.banners"},
			// bill-import questions (ImportResultActivity, ImportFAQListActivity via BankDataManager.importQuestions)
			{"/chsi/update-degrees", "ImportFaqHandlers.questions"},
			{"/app/import-faq", "ImportFaqHandlers.page"},
			// a card's spending by category (NewFragmentBillStatement)
			{"/bill/consume-types", "BillStatementHandlers.consumeTypes"},
			// a bank's services (NewBankServerHallFragment, OcActivationWays/WayDetail, IncreaseLimitBankList)
			{"/bank/flags", "BankServiceHandlers.flags"},
			{"/bank/activation", "BankServiceHandlers.activation"},
			{"/bank/temp-quota", "BankServiceHandlers.tempQuota"},
			{"/bank/temp-quota-notice", "BankServiceHandlers.tempQuotaNotice"},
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
			// credit report (FragmentCIEntry, FragmentCIMain's steps, FragmentCIReport)
			{"/zx/user-status", "ZxHandlers.userStatus"},
			{"/zx/img-code", "ZxHandlers.imageCode"},
			{"/zx/login", "ZxHandlers.login"},
			{"/zx/autologon", "ZxHandlers.autologon"},
			{"/zx/questions", "ZxHandlers.questions"},
			{"/zx/apply-report", "ZxHandlers.applyReport"},
			{"/zx/view-report", "ZxHandlers.viewReport"},
			{"/zx/send-again-status", "ZxHandlers.sendAgainStatus"},
			{"/zx/send-again", "ZxHandlers.sendAgain"},
			{"/zx/update-user-status", "ZxHandlers.updateUserStatus"},
			{"/zx/reports", "ZxHandlers.report"},
			{"/zx/speed-apply-report", "ZxHandlers.speedApplyReport"},
			{"/zx/register", "ZxRegisterHandlers.register"},
			{"/zx/register-sms", "ZxRegisterHandlers.sms"},
			{"/zx/register-supply", "ZxRegisterHandlers.supply"},
			{"/ws/message-count", "UserHandlers.messageCount"},
			{"/user/messages", "InboxHandlers.list"},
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
			// application status query and the banks' progress pages (QueryApplyStateActivity, ProgressQueryActivity)
			{"/apply/query-img-code", "ApplyQueryHandlers.imageCode"},
			{"/apply/query-sms", "ApplyQueryHandlers.sms"},
			{"/apply/query", "ApplyQueryHandlers.query"},
			{"/apply/progress-query", "ApplyQueryHandlers.progressLinks"},
			{"/apply/progress-links", "ApplyQueryHandlers.progressLinks"},
			// merchant offers (SaleMainFragment, ShopDetailActivity, OtherShopActivity, ShopCorrectActivity)
			{"/sale/enjoy", "MerchantHandlers.enjoy"},
			{"/sale/shop-detail", "MerchantHandlers.shopDetail"},
			{"/sale/stores", "MerchantHandlers.stores"},
			{"/sale/praise", "MerchantHandlers.praise"},
			{"/sale/report-wrong", "MerchantHandlers.reportWrong"},
			// coupons (CouponShopActivity, CouponListActivity)
			{"/sale/shops", "MerchantHandlers.couponShops"},
			{"/coupon/list", "MerchantHandlers.couponList"},
			// supermarket flyers (SupermarketListActivity, SuperMarketPhotoViewActivity)
			{"/sale/supermarkets", "MerchantHandlers.supermarkets"},
			{"/sale/supermarket-posters", "MerchantHandlers.supermarketPosters"},
			// user-contributed offers (UpFavorableActivity, YouhuiActivity)
			{"/sale/submit-offer", "MerchantHandlers.submitOffer"},
			{"/sale/contacts", "MerchantHandlers.contacts"},
			// unified search (SearchActivity, SearchResultActivity)
			{"/search/all", "SearchHandlers.all"},
			{"/search/by-type", "SearchHandlers.byType"},
			// points overview (PointsLifeActivity)
			{"/points/life", "PointsLifeHandlers.life"},
			// credit-limit increase (UpCardLimitFragment, UpCardLimitDetaillActivity, ResultOfLimitActivity)
			{"/quota/index", "QuotaHandlers.index"},
			{"/quota/detail", "QuotaHandlers.detail"},
			{"/bank/temp-quota-info", "QuotaHandlers.tempQuotaInfo"},
			{"/bank/limit-promotion", "QuotaHandlers.promotion"},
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
			// hot-card ranking (HotCardsActivity)
			{"/apply/top-cards", "CardRankHandlers.topCards"},
			// card-use strategy articles (GongLueMainActivity, GonglueFragment)
			{"/strategy/themes", "StrategyHandlers.themes"},
			{"/strategy/list", "StrategyHandlers.list"},
			// followed banks and favourites (MyCreditActivity, MyFavourateActivity)
			{"/user/bank-focus", "FavouriteHandlers.bankFocus"},
			{"/user/collects", "FavouriteHandlers.collects"},
			{"/user/collects-expired", "FavouriteHandlers.expiredCollects"},
			// voucher / offer hub (FragmentVoucher, QuickEnterRequest)
			{"/sale/quick-enter", "VoucherHandlers.quickEnter"},
			{"/sale/vouchers", "VoucherHandlers.vouchers"},
			// calculator tools' data (FragmentWuXian, FragmentP2PCompare, FragmentHouseQualification)
			{"/tool/calculate", "CalculatorHandlers.calculate"},
			{"/tool/fin-products", "CalculatorHandlers.finProducts"},
			{"/tool/fin-product-vote", "CalculatorHandlers.finProductVote"},
			{"/tool/house-qualification", "CalculatorHandlers.houseQualification"},
			// recommended apps (GoodAppActivity)
			{"/app/recommended-apps", "AppRecommendHandlers.recommendedApps"},
			// special-offer news (FavorableInfoListActivity, NewBankServerHallFragment)
			{"/bank/special-offers", "OfferHandlers.specialOffers"},
			// card offers near me (CreditSaleActivity)
			{"/sale/areas", "SaleHandlers.areas"},
			// bill import: supported banks and mailboxes, keyword help, terms (BankDataManager, EbankImport, EmailImport)
			{"/app/bank-config", "BankImportHandlers.bankConfig"},
			{"/app/noun-explain", "BankImportHandlers.nounExplain"},
			{"/app/service-terms", "BankImportHandlers.serviceTerms"},
			// imported cards and their bills (ImportingCreditCardActivity, BillUpdateManager, FragmentCard, FragmentBill, FragmentBillStatement)
			{"/ws/bank-bill", "BillHandlers.bankBill"},
			{"/ws/mail-bill", "BillHandlers.mailBill"},
			{"/bill/index", "BillHandlers.index"},
			{"/bill/stream", "BillHandlers.stream"},
			{"/bill/consume-info", "BillHandlers.consumeInfo"},
			{"/bill/repayment-status", "BillHandlers.repaymentStatus"},
			{"/bill/repay-order", "BillHandlers.repayOrder"},
			// CHSI password recovery (StudentInfoForgetPwd, StudentInfoForgetPwdSecond, StudentInfoResetCode, AuthCodeDialog2)
			{"/chsi/pwd-img-code", "ChsiPasswordHandlers.imageCode"},
			// degree check (DegreeMainActivity, DegreeInfoActivity; the update comes through ImportFaqHandlers.questions)
			{"/chsi/login", "DegreeHandlers.login"},
			{"/chsi/img-code", "DegreeHandlers.imageCode"},
			{"/chsi/register-sms", "DegreeHandlers.registerSms"},
			{"/chsi/degrees", "DegreeHandlers.degrees"},
			{"/chsi/find-password-1", "ChsiPasswordHandlers.step1"},
			{"/chsi/find-password-2", "ChsiPasswordHandlers.step2"},
			{"/chsi/find-password-3", "ChsiPasswordHandlers.step3"},
			// WeChat articles: the feed, like/collect and the collected list (WeChatArticleListActivity, ArticleDetailActivity, CollectArticleListActivity)
			{"/article/action", "ArticleHandlers.action"},
			{"/wechat/action", "ArticleHandlers.action"},
			{"/wechat/collected", "ArticleHandlers.collected"},
			{"/wechat/list", "ArticleHandlers.list"},
			// a card's settings: edit, delete (CardDetailBillInfoActivity)
			{"/bill/update", "CardInfoHandlers.update"},
			{"/bill/delete", "CardInfoHandlers.delete"},
			// a card's usage report and the limit-raise submission (CardUseAnalysisActivity, CardLimitProcessActivtiy)
			{"/quota/report", "LimitRaiseHandlers.report"},
			{"/ws/bank-bill-limit", "LimitRaiseHandlers.submit"},
			// the single-bank app's card home: in-app applications by city (AppStoreBankActivity)
			{"/apply/city-index", "AppBankHandlers.cityIndex"},
			// the in-app card application: draft, agreement, SMS code, submit (ApplyDataBase/VerificationCommit)
			{"/apply/temp-data", "ApplyFlowHandlers.tempData"},
			{"/apply/agreement", "ApplyFlowHandlers.agreement"},
			{"/apply/bank-sms", "ApplyFlowHandlers.bankSms"},
			{"/apply/check-sms", "ApplyFlowHandlers.bankSms"},
			{"/apply/submit", "ApplyFlowHandlers.submit"},
			// credit-centre password reset (CreditInfoForgetPwd, CreditInfoResetPwd, CreditInfoAuthentication 300)
			{"/zx/reset-password", "ZxResetHandlers.resetPassword"},
			{"/zx/reset-activate-code", "ZxResetHandlers.activateCode"},
			{"/zx/reset-questions", "ZxResetHandlers.resetQuestions"},
			{"/zx/apply-reset-password", "ZxResetHandlers.applyResetPassword"},
			// credit-score privileges (CreditPrivilegeActivity)
			{"/credit/privileges", "PrivilegeHandlers.list"},
			// credit-score dashboard and its history (FragmentCIXyb, CreditScoresHistoryActivity)
			{"/credit/score", "CreditScoreHandlers.index"},
			{"/credit/score-history", "CreditScoreHandlers.history"},
	};

	private Routes() {
	}
}
