package com.ralbemex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings, kept in SharedPreferences, and the backend URLs.
 * <p/>
 * Every URL is the domain setting (default a loopback address, replaced by {@link #setDomain})
 * plus a fixed path, so the whole app talks to the one host that setting names. WebSocket URLs use
 * the same host with the ws scheme.
 * <p/>
 * Two files are used: "AppConfig" for login, user data, flags and caches, and "OpenCardInfo" for
 * the card application the user fills in step by step (keys oc_step1_*, oc_step2_*, oc_step3_*,
 * supplement_*, choose_user_* and the flow's progress), which {@link #clearOpenCardInfo} wipes.
 */
public class AppConfig {

	/** Dates as the server and the screens write them, e.g. "2016-05-20". */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/** Date and time as the server sends them, e.g. "2016-05-20 18:30:00". */
	public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** Used until {@link #setDomain} stores another host. */
	private static final String DEFAULT_DOMAIN = "http://127.0.0.1:8090";

	// main file
	private static final String KEY_DOMAIN = "domain";
	private static final String KEY_LOGIN = "login";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_APP_ID = "app_id";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_FT_TOKEN = "ft_token";
	private static final String KEY_THIRD_PARTY_LOGIN = "third_party_login";
	private static final String KEY_LATEST_LOGIN_USER = "latest_login_user";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_NICK_NAME = "nick_name";
	private static final String KEY_USER_AVATAR_URL = "user_avatar_url";
	private static final String KEY_USER_PHONE = "user_phone";
	private static final String KEY_USER_BANK = "user_bank";
	private static final String KEY_SEARCH_HISTORY = "search_history";
	private static final String KEY_BANK_FILTER_KEY = "bank_filter_key";
	private static final String KEY_NEW_FAVOR = "new_favor";
	private static final String KEY_NEW_USER_MSG = "new_user_msg";
	private static final String KEY_WX_ARTICLE_NEW_FAVOR = "wx_article_new_favor";
	private static final String KEY_FEEDBACK_CONTACT = "feedback_contact";
	private static final String KEY_BILL_SKIN_ID = "bill_skin_id";
	private static final String KEY_IMAGE_LOAD_ENABLED = "image_load_enabled";
	private static final String KEY_CHECK_UPDATE_TIME = "check_update_time";
	private static final String KEY_LOAD_IMG_VERSION = "load_img_version";
	private static final String KEY_LOAD_IMG_NAME = "load_img_name";
	private static final String KEY_LOAN_SD_DESC = "loan_sd_desc";
	private static final String KEY_LOAN_SD_RATE = "loan_sd_rate";
	private static final String KEY_LOAN_SD_RATE_LV2 = "loan_sd_rate_lv2";
	private static final String KEY_LOAN_GJJ_DESC = "loan_gjj_desc";
	private static final String KEY_LOAN_GJJ_RATE = "loan_gjj_rate";
	private static final String KEY_LOAN_GJJ_RATE_LV2 = "loan_gjj_rate_lv2";
	private static final String KEY_USERINFO_LOAN_OFFSET = "userinfo_loan_offset";
	private static final String KEY_USERINFO_LOAN_URL = "userinfo_loan_url";
	private static final String KEY_APP_BANK_MAIN = "app_bank_main";
	private static final String KEY_MQ_GROUP_ID = "mq_group_id";
	private static final String KEY_SERVICE_TEL = "service_tel";
	private static final String KEY_DKBK_CLOSED = "dkbk_closed";
	private static final String KEY_O2O_QUERY_URL = "o2o_query_url";
	private static final String KEY_CREDIT_INFO_USERNAME = "credit_info_username";
	private static final String KEY_CREDIT_INFO_PWD = "credit_info_pwd";
	private static final String KEY_CREDIT_INFO_RESET_MSG = "credit_info_reset_msg";
	private static final String KEY_CREDIT_INFO_STATUS = "credit_info_status";
	private static final String KEY_TAX_CITY = "tax_city";
	private static final String KEY_WUXIAN_RATE = "wuxian_rate";
	private static final String KEY_WUXIAN_RATE_VERSION = "wuxian_rate_version";
	private static final String KEY_WUXIAN_CITY = "wuxian_city";
	private static final String KEY_WUXIAN_CUSTOM_RATE = "wuxian_custom_rate";
	private static final String KEY_HOUSE_PERPAY_RATE = "house_perpay_rate";
	private static final String KEY_HOUSE_QUALIFICATION_DATA_VERSION = "house_qualification_data_version";
	private static final String KEY_DECORATION_INITED = "decoration_inited";
	private static final String KEY_DECORATION_LAST_SELECTED_BOOK_ID = "decoration_last_selected_book_id";
	private static final String KEY_DECORATION_LAST_SYNC_TIME = "decoration_last_sync_time";
	private static final String KEY_LATEST_MAIN_DATA = "latest_main_data";
	private static final String KEY_SUPPLEMENT_SERIALIZE_DATA = "supplement_serialize_data";
	private static final String KEY_OC_GUIDE_READED = "oc_guide_readed";

	// open-card file; the progress keys do not start with "oc_step", so the step maps leave them out
	private static final String KEY_HAVE_NEW_APPLY = "have_new_apply";
	private static final String KEY_OC_LAST_PAGE_ID = "progress_last_page_id";
	private static final String KEY_OC_STEP2_PAGE_NUMBER = "progress_step2_page_number";
	private static final String KEY_OC_STEP2_ONE_OVER = "progress_step2_one_over";
	private static final String KEY_OC_STEP2_THREE_OVER = "progress_step2_three_over";
	private static final String KEY_OC_STEP2_FOUR_OVER = "progress_step2_four_over";
	private static final String OC_STEP2_NAME = "oc_step2_name";
	private static final String OC_STEP2_ENGLISH_NAME = "oc_step2_englishName";
	private static final String OC_STEP2_EMAIL = "oc_step2_email";
	private static final String OC_STEP2_CARD_ID = "oc_step2_cardID";
	private static final String OC_STEP2_BANK_ID = "oc_step2_bankid";
	private static final String OC_STEP2_COMPANY = "oc_step2_company";
	private static final String OC_STEP2_COMPANY_ADDRESS = "oc_step2_company_address";
	private static final String OC_STEP2_COMPANY_DETAIL_ADDRESS = "oc_step2_companyDetailAddress";
	private static final String OC_STEP2_COMPANY_QUHAO = "oc_step2_company_quhao";
	private static final String OC_STEP2_COMPANY_TEL_NUM = "oc_step2_companyTelNum";
	private static final String OC_STEP2_ANNUAL_SALARY = "oc_step2_annualSalary";
	private static final String OC_STEP2_FAMILY_NAME = "oc_step2_familyName";
	/** The relation as shown; its numeric code is stored under "oc_step2_familyTies". */
	private static final String OC_STEP2_FAMILY_TIES_SHOWN = "oc_step2show_familyTies";
	private static final String OC_STEP2_FAMILY_PHONE_NUM = "oc_step2_familyPhoneNum";

	private static AppConfig instance;

	private final Context context;
	private final SharedPreferences prefs;
	private final SharedPreferences ocPrefs;

	private AppConfig(Context appContext) {
		context = appContext;
		prefs = appContext.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
		ocPrefs = appContext.getSharedPreferences("OpenCardInfo", Context.MODE_PRIVATE);
	}

	/**
	 * One instance over the application context. It is rebuilt only when that context changes,
	 * which happens when a test runner starts a fresh Application in the same process.
	 */
	public static synchronized AppConfig getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		if (instance == null || instance.context != appContext) {
			instance = new AppConfig(appContext);
		}
		return instance;
	}

	private static String get(SharedPreferences sp, String key) {
		return sp.getString(key, "");
	}

	/** Writes a String, Integer, Long or Boolean; a null String removes the key. */
	private static void put(SharedPreferences sp, String key, Object value) {
		SharedPreferences.Editor editor = sp.edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, value.toString());
		}
		editor.apply();
	}

	// ---------------------------------------------------------------- host

	/** The backend host, e.g. "http://127.0.0.1:8090", without a trailing slash. */
	public String getDomain() {
		String domain = get(prefs, KEY_DOMAIN);
		return TextUtils.isEmpty(domain) ? DEFAULT_DOMAIN : domain;
	}

	public void setDomain(String domain) {
		put(prefs, KEY_DOMAIN, domain);
	}

	private String url(String path) {
		return getDomain() + path;
	}

	/** Same host as {@link #url}, with http(s) turned into ws(s). */
	private String wsUrl(String path) {
		return getDomain().replaceFirst("^http", "ws") + path;
	}

	/** The channel the requests report as "source": the manifest meta-data SOURCE. */
	public String getSource() {
		return String.valueOf(Utility.getMetaDataInt(context, "SOURCE"));
	}

	// ---------------------------------------------------------------- login

	public boolean isLogin() {
		return prefs.getBoolean(KEY_LOGIN, false);
	}

	public void setLogin(boolean login) {
		put(prefs, KEY_LOGIN, login);
	}

	/**
	 * Stores the session the server handed out. The user counts as logged in while a token is
	 * stored; absent values remove the stored ones.
	 */
	public void saveAtlLogin(String accessToken, String appId, String userId) {
		put(prefs, KEY_ACCESS_TOKEN, accessToken);
		put(prefs, KEY_APP_ID, appId);
		put(prefs, KEY_USER_ID, userId);
		put(prefs, KEY_LOGIN, !TextUtils.isEmpty(accessToken));
	}

	public String getAtlToken() {
		return get(prefs, KEY_ACCESS_TOKEN);
	}

	public String getAtlAppId() {
		return get(prefs, KEY_APP_ID);
	}

	public void setFtToken(String ftToken) {
		put(prefs, KEY_FT_TOKEN, ftToken);
	}

	/** Logs out locally: drops the session and the cached profile. */
	public void clearLoginInfo() {
		prefs.edit()
				.remove(KEY_LOGIN)
				.remove(KEY_ACCESS_TOKEN)
				.remove(KEY_APP_ID)
				.remove(KEY_USER_ID)
				.remove(KEY_FT_TOKEN)
				.remove(KEY_THIRD_PARTY_LOGIN)
				.remove(KEY_USER_NAME)
				.remove(KEY_NICK_NAME)
				.remove(KEY_USER_AVATAR_URL)
				.remove(KEY_USER_PHONE)
				.apply();
	}

	/** True when the session came from a WeChat (third-party) login. */
	public boolean isThirdPartyLogin() {
		return prefs.getBoolean(KEY_THIRD_PARTY_LOGIN, false);
	}

	public void setWechatLogin(boolean wechatLogin) {
		put(prefs, KEY_THIRD_PARTY_LOGIN, wechatLogin);
	}

	/** The account name last typed on the login screen. */
	public String getLatestLoginUser() {
		return get(prefs, KEY_LATEST_LOGIN_USER);
	}

	public void setLatestLoginUser(String user) {
		put(prefs, KEY_LATEST_LOGIN_USER, user);
	}

	// ---------------------------------------------------------------- user data

	public String getUserName() {
		return get(prefs, KEY_USER_NAME);
	}

	public void setUserName(String userName) {
		put(prefs, KEY_USER_NAME, userName);
	}

	public String getNickName() {
		return get(prefs, KEY_NICK_NAME);
	}

	public void setNickName(String nickName) {
		put(prefs, KEY_NICK_NAME, nickName);
	}

	public String getUserAvatarUrl() {
		return get(prefs, KEY_USER_AVATAR_URL);
	}

	public void setUserAvatarUrl(String avatarUrl) {
		put(prefs, KEY_USER_AVATAR_URL, avatarUrl);
	}

	public String getUserPhone() {
		return get(prefs, KEY_USER_PHONE);
	}

	public void setUserPhone(String phone) {
		put(prefs, KEY_USER_PHONE, phone);
	}

	/** The banks the user follows, as "#"-joined ids such as "3#12#40"; "" for none. */
	public String getAtlUserBank() {
		return get(prefs, KEY_USER_BANK);
	}

	public void setAtlUserBank(String bankIds) {
		put(prefs, KEY_USER_BANK, bankIds);
	}

	/** Search keywords, each followed by "|", oldest first, e.g. "a|b|". */
	public String getAtlUserSearchHistory() {
		return get(prefs, KEY_SEARCH_HISTORY);
	}

	public void setSearchHistory(String history) {
		put(prefs, KEY_SEARCH_HISTORY, history);
	}

	public void appendSearchHistory(String keyword) {
		put(prefs, KEY_SEARCH_HISTORY, getAtlUserSearchHistory() + keyword + "|");
	}

	public void setBankFilterKey(String key) {
		put(prefs, KEY_BANK_FILTER_KEY, key);
	}

	/** A favourite was added since the favourites screen was last opened. */
	public boolean isNewFavor() {
		return prefs.getBoolean(KEY_NEW_FAVOR, false);
	}

	public void setNewFavor(boolean newFavor) {
		put(prefs, KEY_NEW_FAVOR, newFavor);
	}

	public boolean isNewUserMsg() {
		return prefs.getBoolean(KEY_NEW_USER_MSG, false);
	}

	public void setNewUserMsg(boolean newMsg) {
		put(prefs, KEY_NEW_USER_MSG, newMsg);
	}

	public boolean isWxArticleNewFavor() {
		return prefs.getBoolean(KEY_WX_ARTICLE_NEW_FAVOR, false);
	}

	public void setWxArticleNewFavor(boolean newFavor) {
		put(prefs, KEY_WX_ARTICLE_NEW_FAVOR, newFavor);
	}

	public String getFeedbackContact() {
		return get(prefs, KEY_FEEDBACK_CONTACT);
	}

	public void setFeedbackContact(String contact) {
		put(prefs, KEY_FEEDBACK_CONTACT, contact);
	}

	/** The bill cover skin, 1 to 6; 5 is the default skin. */
	public int getBillSkinId() {
		return prefs.getInt(KEY_BILL_SKIN_ID, 5);
	}

	public void setBillSkinId(int skinId) {
		put(prefs, KEY_BILL_SKIN_ID, skinId);
	}

	/** Whether images may load over a mobile network too (Wi-Fi always loads). On by default. */
	public boolean isImageLoadEnabled() {
		return prefs.getBoolean(KEY_IMAGE_LOAD_ENABLED, true);
	}

	public void setImageLoadEnabled(boolean enabled) {
		put(prefs, KEY_IMAGE_LOAD_ENABLED, enabled);
	}

	/** The day of the last version check, in the app's date text; "" before the first. */
	public String getCheckUpdateTime() {
		return get(prefs, KEY_CHECK_UPDATE_TIME);
	}

	public void setCheckUpdateTime(String day) {
		put(prefs, KEY_CHECK_UPDATE_TIME, day);
	}

	// ---------------------------------------------------------------- start-up configuration

	public int getLoadImgVersion() {
		return prefs.getInt(KEY_LOAD_IMG_VERSION, 0);
	}

	public void setLoadImgVersion(int version) {
		put(prefs, KEY_LOAD_IMG_VERSION, version);
	}

	/** Path of the downloaded splash image. */
	public String getLoadImgName() {
		return get(prefs, KEY_LOAD_IMG_NAME);
	}

	public void setLoadImgName(String path) {
		put(prefs, KEY_LOAD_IMG_NAME, path);
	}

	public String getLoanSdDesc() {
		return get(prefs, KEY_LOAN_SD_DESC);
	}

	public void setLoanSdDesc(String desc) {
		put(prefs, KEY_LOAN_SD_DESC, desc);
	}

	/** Commercial-loan annual rate in percent, e.g. "4.9"; "" when none was sent. */
	public String getLoanSdRate() {
		return get(prefs, KEY_LOAN_SD_RATE);
	}

	public void setLoanSdRate(String rate) {
		put(prefs, KEY_LOAN_SD_RATE, rate);
	}

	/** Commercial-loan rate for terms of five years or less. */
	public String getLoanSdRateLv2() {
		return get(prefs, KEY_LOAN_SD_RATE_LV2);
	}

	public String getLoanGjjDesc() {
		return get(prefs, KEY_LOAN_GJJ_DESC);
	}

	public void setLoanGjjDesc(String desc) {
		put(prefs, KEY_LOAN_GJJ_DESC, desc);
	}

	/** Housing-fund loan annual rate in percent. */
	public String getLoanGjjRate() {
		return get(prefs, KEY_LOAN_GJJ_RATE);
	}

	public void setLoanGjjRate(String rate) {
		put(prefs, KEY_LOAN_GJJ_RATE, rate);
	}

	/** Housing-fund loan rate for terms of five years or less. */
	public String getLoanGjjRateLv2() {
		return get(prefs, KEY_LOAN_GJJ_RATE_LV2);
	}

	/** The loan-progress switch from start-up ("true" shows the entry). */
	public String getUserinfoLoanOffset() {
		return get(prefs, KEY_USERINFO_LOAN_OFFSET);
	}

	public void setUserinfoLoanOffset(String offset) {
		put(prefs, KEY_USERINFO_LOAN_OFFSET, offset);
	}

	/** The page the loan-progress entry opens. */
	public String getUserinfoLoanUrl() {
		return get(prefs, KEY_USERINFO_LOAN_URL);
	}

	public void setUserinfoLoanUrl(String url) {
		put(prefs, KEY_USERINFO_LOAN_URL, url);
	}

	/** Whether a single-bank build shows the full main screen instead of the bank's page. */
	public boolean isAppBankMain() {
		return prefs.getBoolean(KEY_APP_BANK_MAIN, false);
	}

	public void setAppBankMain(boolean bankMain) {
		put(prefs, KEY_APP_BANK_MAIN, bankMain);
	}

	/** The customer-service chat group. */
	public String getMqGroupId() {
		return get(prefs, KEY_MQ_GROUP_ID);
	}

	public void setMqGroupId(String groupId) {
		put(prefs, KEY_MQ_GROUP_ID, groupId);
	}

	/** The service phone from start-up; "" when none was sent. */
	public String getServiceTel() {
		return get(prefs, KEY_SERVICE_TEL);
	}

	public void setServiceTel(String tel) {
		put(prefs, KEY_SERVICE_TEL, tel);
	}

	/** Whether the loan and card tabs are switched off. */
	public boolean isDkbkClosed() {
		return prefs.getBoolean(KEY_DKBK_CLOSED, false);
	}

	public void setDkbkClosed(boolean closed) {
		put(prefs, KEY_DKBK_CLOSED, closed);
	}

	/** The reservation-query page the server named; "" until one was sent. */
	public String getO2oQueryUrl() {
		return get(prefs, KEY_O2O_QUERY_URL);
	}

	public void setO2oQueryUrl(String url) {
		put(prefs, KEY_O2O_QUERY_URL, url);
	}

	// ---------------------------------------------------------------- credit report account

	/** The saved credit-report account under the keys "username" and "pwd". */
	public Map<String, String> getCreditInfo() {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("username", get(prefs, KEY_CREDIT_INFO_USERNAME));
		info.put("pwd", get(prefs, KEY_CREDIT_INFO_PWD));
		return info;
	}

	/** Drops the note kept while a password reset is pending. */
	public void clearCreditInfoResetMsg() {
		put(prefs, KEY_CREDIT_INFO_RESET_MSG, null);
	}

	/** Where the credit-report flow stands: 0 new, 301 applied, 310 login, 400 and up has a report. */
	public int getCreditInfoStatus() {
		return prefs.getInt(KEY_CREDIT_INFO_STATUS, 0);
	}

	public void setCreditInfoStatus(int status) {
		put(prefs, KEY_CREDIT_INFO_STATUS, status);
	}

	// ---------------------------------------------------------------- plain keyed values

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void setString(String key, String value) {
		put(prefs, key, value);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		put(prefs, key, value);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		put(prefs, key, value);
	}

	// ---------------------------------------------------------------- tool caches

	/** The tax calculator's city; the first of its cities by default. */
	public String getTaxCity() {
		return prefs.getString(KEY_TAX_CITY, "北京");
	}

	public void setTaxCity(String city) {
		put(prefs, KEY_TAX_CITY, city);
	}

	/** Social-insurance rates of all cities as the server sent them (JSON); "" before the first. */
	public String getWuxianRate() {
		return get(prefs, KEY_WUXIAN_RATE);
	}

	public void setWuxianRate(String rates) {
		put(prefs, KEY_WUXIAN_RATE, rates);
	}

	public String getWuxianRateVersion() {
		return get(prefs, KEY_WUXIAN_RATE_VERSION);
	}

	public void setWuxianRateVersion(String version) {
		put(prefs, KEY_WUXIAN_RATE_VERSION, version);
	}

	/** The social-insurance calculator's city; the first of its cities by default, as the tax city. */
	public String getWuxianCity() {
		return prefs.getString(KEY_WUXIAN_CITY, "北京");
	}

	public void setWuxianCity(String city) {
		put(prefs, KEY_WUXIAN_CITY, city);
	}

	/** The user's own rates for the "自定义" city. */
	public String getWuxianCustomRate() {
		return get(prefs, KEY_WUXIAN_CUSTOM_RATE);
	}

	public void setWuxianCustomRate(String rates) {
		put(prefs, KEY_WUXIAN_CUSTOM_RATE, rates);
	}

	/** Mortgage rate history as the server sent it (JSON); "" before the first. */
	public String getHousePerpayRate() {
		return get(prefs, KEY_HOUSE_PERPAY_RATE);
	}

	public void setHousePerpayRate(String rates) {
		put(prefs, KEY_HOUSE_PERPAY_RATE, rates);
	}

	public int getHouseQualificationDataVersion() {
		return prefs.getInt(KEY_HOUSE_QUALIFICATION_DATA_VERSION, 0);
	}

	public void setHouseQualificationDataVersion(int version) {
		put(prefs, KEY_HOUSE_QUALIFICATION_DATA_VERSION, version);
	}

	/** Whether the decoration tally book holds its first book and categories. */
	public boolean isDecorationInited() {
		return prefs.getBoolean(KEY_DECORATION_INITED, false);
	}

	public void setDecorationInited(boolean inited) {
		put(prefs, KEY_DECORATION_INITED, inited);
	}

	public long getDecorationLastSelectedBookId() {
		return prefs.getLong(KEY_DECORATION_LAST_SELECTED_BOOK_ID, 0L);
	}

	public void setDecorationLastSelectedBookId(long bookId) {
		put(prefs, KEY_DECORATION_LAST_SELECTED_BOOK_ID, bookId);
	}

	/** Time of the last tally-book sync in milliseconds; 0 before the first. */
	public long getDecorationLastSyncTime() {
		return prefs.getLong(KEY_DECORATION_LAST_SYNC_TIME, 0L);
	}

	public void setDecorationLastSyncTime(long time) {
		put(prefs, KEY_DECORATION_LAST_SYNC_TIME, time);
	}

	/** The home page's last reply (JSON), shown before a new one arrives. */
	public String getLatestMainData() {
		return get(prefs, KEY_LATEST_MAIN_DATA);
	}

	public void setLatestMainData(String json) {
		put(prefs, KEY_LATEST_MAIN_DATA, json);
	}

	// ---------------------------------------------------------------- card application

	public String getOpenCardValue(String key, String defValue) {
		return ocPrefs.getString(key, defValue);
	}

	public void setOpenCardValue(String key, String value) {
		put(ocPrefs, key, value);
	}

	/** A yes/no flag of the application store, e.g. "have_new_apply". */
	public boolean getOpenCardFlag(String key) {
		return ocPrefs.getBoolean(key, false);
	}

	/** Marks that an application was made whose state the user has not looked at yet. */
	public void setHaveNewApply(boolean haveNew) {
		put(ocPrefs, KEY_HAVE_NEW_APPLY, haveNew);
	}

	/** The stored text values whose keys start with the prefix, keys kept whole. */
	private HashMap<String, String> valuesWithPrefix(String prefix) {
		HashMap<String, String> values = new HashMap<String, String>();
		for (Map.Entry<String, ?> entry : ocPrefs.getAll().entrySet()) {
			if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
				values.put(entry.getKey(), (String) entry.getValue());
			}
		}
		return values;
	}

	/** The filter answers (keys "oc_step1_*"); a fresh map the caller may change. */
	public HashMap<String, String> getOcStep1Info() {
		return valuesWithPrefix("oc_step1_");
	}

	/** The applicant's data (keys "oc_step2_*"); a fresh map the caller may change. */
	public HashMap<String, String> getOcStep2Info() {
		return valuesWithPrefix("oc_step2_");
	}

	/** Keys "oc_step3_*"; a fresh map the caller may change. */
	public HashMap<String, String> getOcStep3Info() {
		return valuesWithPrefix("oc_step3_");
	}

	/** The bank-specific extra fields (keys "supplement_*"). */
	public Map<String, String> getSupplementInfo() {
		return valuesWithPrefix("supplement_");
	}

	/** Forgets everything entered for card applications and where the flow stood. */
	public void clearOpenCardInfo() {
		ocPrefs.edit().clear().apply();
	}

	/** The supplement field list as Utility.serializeToString wrote it; "" when none is cached. */
	public String getSupplementSerializeData() {
		return get(prefs, KEY_SUPPLEMENT_SERIALIZE_DATA);
	}

	public void setSupplementSerializeData(String data) {
		put(prefs, KEY_SUPPLEMENT_SERIALIZE_DATA, data);
	}

	/** The furthest filter page reached (1000 to 1090; 1900 once filtering is done); 0 before. */
	public int getOcLastPageId() {
		return ocPrefs.getInt(KEY_OC_LAST_PAGE_ID, 0);
	}

	public void setOcLastPageId(int pageId) {
		put(ocPrefs, KEY_OC_LAST_PAGE_ID, pageId);
	}

	/** The application page last completed (2001 to 2004); -1 before the first. */
	public int getOcStep2PageNumber() {
		return ocPrefs.getInt(KEY_OC_STEP2_PAGE_NUMBER, -1);
	}

	public void setOcStep2PageNumber(int page) {
		put(ocPrefs, KEY_OC_STEP2_PAGE_NUMBER, page);
	}

	public void setOcStep2OneOver(boolean over) {
		put(ocPrefs, KEY_OC_STEP2_ONE_OVER, over);
	}

	public void setOcStep2ThreeOver(boolean over) {
		put(ocPrefs, KEY_OC_STEP2_THREE_OVER, over);
	}

	public void setOcStep2FourOver(boolean over) {
		put(ocPrefs, KEY_OC_STEP2_FOUR_OVER, over);
	}

	/** Whether the card-application guide was shown. */
	public boolean isOcGuideReaded() {
		return prefs.getBoolean(KEY_OC_GUIDE_READED, false);
	}

	public void setOcGuideReaded(boolean readed) {
		put(prefs, KEY_OC_GUIDE_READED, readed);
	}

	public String getOcStep2Name() {
		return get(ocPrefs, OC_STEP2_NAME);
	}

	public void setOcStep2Name(String name) {
		put(ocPrefs, OC_STEP2_NAME, name);
	}

	public String getOcStep2EnglishName() {
		return get(ocPrefs, OC_STEP2_ENGLISH_NAME);
	}

	public void setOcStep2EnglishName(String name) {
		put(ocPrefs, OC_STEP2_ENGLISH_NAME, name);
	}

	public String getOcStep2Email() {
		return get(ocPrefs, OC_STEP2_EMAIL);
	}

	public void setOcStep2Email(String email) {
		put(ocPrefs, OC_STEP2_EMAIL, email);
	}

	/** The ID-card number. */
	public String getOcStep2CardId() {
		return get(ocPrefs, OC_STEP2_CARD_ID);
	}

	public void setOcStep2CardId(String idCard) {
		put(ocPrefs, OC_STEP2_CARD_ID, idCard);
	}

	/** The bank of the card being applied for; "-1" when none was chosen. */
	public String getOcStep2BankId() {
		return ocPrefs.getString(OC_STEP2_BANK_ID, "-1");
	}

	public String getOcStep2Company() {
		return get(ocPrefs, OC_STEP2_COMPANY);
	}

	public void setOcStep2Company(String company) {
		put(ocPrefs, OC_STEP2_COMPANY, company);
	}

	/** The company's city as shown, e.g. "广东-广州"; its id path is kept under "oc_step2_companyAddress". */
	public String getOcStep2CompanyAddress() {
		return get(ocPrefs, OC_STEP2_COMPANY_ADDRESS);
	}

	public void setOcStep2CompanyAddress(String address) {
		put(ocPrefs, OC_STEP2_COMPANY_ADDRESS, address);
	}

	public String getOcStep2CompanyDetailAddress() {
		return get(ocPrefs, OC_STEP2_COMPANY_DETAIL_ADDRESS);
	}

	public void setOcStep2CompanyDetailAddress(String address) {
		put(ocPrefs, OC_STEP2_COMPANY_DETAIL_ADDRESS, address);
	}

	/** The company phone's area code. */
	public void setOcStep2CompanyQuhao(String areaCode) {
		put(ocPrefs, OC_STEP2_COMPANY_QUHAO, areaCode);
	}

	/** The company phone as "area-number", e.g. "010-12345678". */
	public String getOcStep2CompanyTelNum() {
		return get(ocPrefs, OC_STEP2_COMPANY_TEL_NUM);
	}

	public void setOcStep2CompanyTelNum(String tel) {
		put(ocPrefs, OC_STEP2_COMPANY_TEL_NUM, tel);
	}

	public String getOcStep2AnnualSalary() {
		return get(ocPrefs, OC_STEP2_ANNUAL_SALARY);
	}

	public void setOcStep2AnnualSalary(String salary) {
		put(ocPrefs, OC_STEP2_ANNUAL_SALARY, salary);
	}

	/** The relative's name. */
	public String getOcStep2FamilyName() {
		return get(ocPrefs, OC_STEP2_FAMILY_NAME);
	}

	public void setOcStep2FamilyName(String name) {
		put(ocPrefs, OC_STEP2_FAMILY_NAME, name);
	}

	/** The relation to the relative as shown, e.g. "配偶". */
	public String getOcStep2FamilyTies() {
		return get(ocPrefs, OC_STEP2_FAMILY_TIES_SHOWN);
	}

	public void setOcStep2FamilyTies(String ties) {
		put(ocPrefs, OC_STEP2_FAMILY_TIES_SHOWN, ties);
	}

	public String getOcStep2FamilyPhoneNum() {
		return get(ocPrefs, OC_STEP2_FAMILY_PHONE_NUM);
	}

	public void setOcStep2FamilyPhoneNum(String phone) {
		put(ocPrefs, OC_STEP2_FAMILY_PHONE_NUM, phone);
	}

	// ================================================================ backend URLs
	// Each is the domain plus a fixed path; the backend stand-in serves these paths.

	// ---- App start-up and general ----
	public String getAppStartUrl() { return url("/app/start"); }
	public String getQueryVersionUrl() { return url("/app/version"); }
	public String getLeanCloudUserBindUrl() { return url("/app/push-bind"); }
	public String getReadBankConfigUrl() { return url("/app/bank-config"); }
	public String getNounExplainUrl() { return url("/app/noun-explain"); }
	public String getServiceUrl() { return url("/app/service-terms"); }
	public String getQualitySpreadUrl() { return url("/app/recommended-apps"); }
	public String getListBannerUrl() { return url("/app/banners"); }

	// ---- Home pages ----
	public String getNewHomePageUrl() { return url("/home/index"); }
	public String getYouyuHomepageUrl() { return url("/home/youyu"); }

	// ---- Account ----
	public String getLoginUrl() { return url("/user/login"); }
	public String getRegisterUrl() { return url("/user/register"); }
	public String getRegisterChkUrl() { return url("/user/register-sms"); }
	public String getResetPwdNotLoginUrl() { return url("/user/reset-password"); }
	public String getModifyUserInfoUrl() { return url("/user/modify"); }
	public String getChgNickNameUrl() { return url("/user/nickname"); }
	public String getQueryUserAccountUrl() { return url("/user/account"); }
	public String getMessageListUrl() { return url("/user/messages"); }
	public String getDataMergeUrl() { return url("/user/data-merge"); }
	public String getBankFocusUrl() { return url("/user/bank-focus"); }
	public String getCollectInfoUrl() { return url("/user/collects"); }
	public String getExpiredCollectUrl() { return url("/user/collects-expired"); }

	// ---- WebSockets (same host, ws scheme) ----
	public String getValidMessageCountWsUrl() { return wsUrl("/ws/message-count"); }
	public String getBankBillWsUrl() { return wsUrl("/ws/bank-bill"); }
	public String getMailBillWsUrl() { return wsUrl("/ws/mail-bill"); }
	public String getBankBillTeWsUrl() { return wsUrl("/ws/bank-bill-limit"); }

	// ---- Bills and repayment ----
	public String getBillManageIndexUrl() { return url("/bill/index"); }
	public String getQueryBillStreamUrl() { return url("/bill/stream"); }
	public String getBillConsumeInfoUrl() { return url("/bill/consume-info"); }
	public String getQueryConsumeTypeUrl() { return url("/bill/consume-types"); }
	public String getUpdateBillInfoUrl() { return url("/bill/update"); }
	public String getDeleteBillUrl() { return url("/bill/delete"); }
	public String getChangeRepaymentStatusUrl() { return url("/bill/repayment-status"); }
	public String getNewRepayOrderUrl() { return url("/bill/repay-order"); }

	// ---- Card application ----
	public String getCardApplyIndexUrl() { return url("/apply/index"); }
	public String getApplyCreditCardsUrl() { return url("/apply/cards"); }
	public String getApplyCreditFieldUrl() { return url("/apply/fields"); }
	public String getFilterConditionUrl() { return url("/apply/filter-conditions"); }
	public String getCardDetailUrl() { return url("/apply/card-detail"); }
	public String getCardApplyCountsUrl() { return url("/apply/card-counts"); }
	public String getQueryTopCardsUrl() { return url("/apply/top-cards"); }
	public String getQCardIndexUrl() { return url("/apply/city-index"); }
	public String getApplyTempDataUrl() { return url("/apply/temp-data"); }
	public String getApplyCreditAreaUrl() { return url("/apply/areas"); }
	public String getApplyCreditAgreementUrl() { return url("/apply/agreement"); }
	public String getApplyBankMessageUrl() { return url("/apply/bank-sms"); }
	public String getApplyBankMessageAltUrl() { return url("/apply/bank-sms-alt"); }
	public String getApplyCheckSmsUrl() { return url("/apply/check-sms"); }
	public String getApplyBankVerifyCodeUrl() { return url("/apply/bank-verify-code"); }
	public String getApplyCreditCardUrl() { return url("/apply/submit"); }
	public String getApplyCreditQueryUrl() { return url("/apply/query"); }
	public String getApplyCreditPhoneYzmUrl() { return url("/apply/query-sms"); }
	public String getApplyCreditImgYzmUrl() { return url("/apply/query-img-code"); }
	public String getCardProgressUrl() { return url("/apply/progress-links"); }
	public String getProgressQueryUrl() { return url("/apply/progress-query"); }

	// ---- Offline (O2O) application ----
	public String getQueryO2OBankUrl() { return url("/o2o/banks"); }
	public String getQueryBizUrl() { return url("/o2o/business-circles"); }
	public String getSaveO2OUrl() { return url("/o2o/save"); }

	// ---- Bank services ----
	public String getActivationUrl() { return url("/bank/activation"); }
	public String getBankPointUrl() { return url("/bank/branches"); }
	public String getBankServiceIndexUrl() { return url("/bank/service-index"); }
	public String getQBankFlagUrl() { return url("/bank/flags"); }
	public String getSpecialPreferentialUrl() { return url("/bank/special-offers"); }
	public String getBankTempQuotaUrl() { return url("/bank/temp-quota"); }
	public String getTempQuotaInfoUrl() { return url("/bank/temp-quota-info"); }
	public String getLinesPromotionUrl() { return url("/bank/limit-promotion"); }

	// ---- Credit-limit raising ----
	public String getRaiseQuotaIndexUrl() { return url("/quota/index"); }
	public String getRaiseQuotaDetailUrl() { return url("/quota/detail"); }
	public String getRaiseQuotaReportUrl() { return url("/quota/report"); }

	// ---- Merchant offers ----
	public String getAreaUrl() { return url("/sale/areas"); }
	public String getEnjoyCheapUrl() { return url("/sale/enjoy"); }
	public String getVoucherUrl() { return url("/sale/vouchers"); }
	public String getQuickEnterUrl() { return url("/sale/quick-enter"); }
	public String getContactsUrl() { return url("/sale/contacts"); }
	public String getTopicInfoUrl() { return url("/sale/topic"); }
	public String getShopListUrl() { return url("/sale/shops"); }
	public String getShopDetailUrl() { return url("/sale/shop-detail"); }
	public String getStoreListUrl() { return url("/sale/stores"); }
	public String getDoPraiseUrl() { return url("/sale/praise"); }
	public String getSubmitWrongUrl() { return url("/sale/report-wrong"); }
	public String getSubmitCheapUrl() { return url("/sale/submit-offer"); }
	public String getCheapCollectAddUrl() { return url("/sale/collect-add"); }
	public String getCheapCollectDelUrl() { return url("/sale/collect-delete"); }
	public String getSupermarketListUrl() { return url("/sale/supermarkets"); }
	public String getCheapListUrl() { return url("/sale/supermarket-posters"); }

	// ---- Coupons ----
	public String getCouponListUrl() { return url("/coupon/list"); }
	public String getCouponQueryUrl() { return url("/coupon/query"); }
	public String getMyCouponUrl() { return url("/coupon/mine"); }

	// ---- Search ----
	public String getTotalSearchUrl() { return url("/search/all"); }
	public String getTotalSearchByTypeUrl() { return url("/search/by-type"); }

	// ---- Points ----
	public String getPointsLifeUrl() { return url("/points/life"); }
	public String getJfBanksUrl() { return url("/points/banks"); }
	public String getJfCommsUrl() { return url("/points/goods"); }
	public String getJfDetailUrl() { return url("/points/detail"); }

	// ---- Articles and news ----
	public String getArticleActionUrl() { return url("/article/action"); }
	public String getWechatMsgListUrl() { return url("/wechat/list"); }
	public String getWechatMsgActionUrl() { return url("/wechat/action"); }
	public String getCollWechatMsgListUrl() { return url("/wechat/collected"); }
	public String getQThemesAndContanctsUrl() { return url("/strategy/themes"); }
	public String getQStrategyUrl() { return url("/strategy/list"); }
	public String getQueryYouyuNewsUrl() { return url("/news/list"); }
	public String getNewsCollectUrl() { return url("/news/collect"); }
	public String getQueryNewsCollectUrl() { return url("/news/collected"); }

	// ---- Tools and calculators ----
	public String getToolArticleUrl() { return url("/tool/articles"); }
	public String getCalculateUrl() { return url("/tool/calculate"); }
	public String getConfigInfosUrl() { return url("/tool/house-qualification"); }
	public String getFinProListUrl() { return url("/tool/fin-products"); }
	public String getEditFinProUrl() { return url("/tool/fin-product-vote"); }
	public String getMergerDecorationUrl() { return url("/tool/decoration-sync"); }

	// ---- Credit score ----
	public String getCreditLifeUrl() { return url("/credit/life"); }
	public String getCreditPrivilegeUrl() { return url("/credit/privileges"); }
	public String getCreditScoreIndexUrl() { return url("/credit/score"); }
	public String getHistoryCreditScoresUrl() { return url("/credit/score-history"); }

	// ---- Credit report (PBOC) ----
	public String getZxLoginUrl() { return url("/zx/login"); }
	public String getZxAutologonUrl() { return url("/zx/autologon"); }
	public String getZxLoginOutUrl() { return url("/zx/logout"); }
	public String getQueryUserStatusUrl() { return url("/zx/user-status"); }
	public String getUpdateUserStatusUrl() { return url("/zx/update-user-status"); }
	public String getQueryCreditReferenceUrl() { return url("/zx/reports"); }
	public String getZxQuestionsUrl() { return url("/zx/questions"); }
	public String getZxApplyReportUrl() { return url("/zx/apply-report"); }
	public String getZxSpeedApplyReportUrl() { return url("/zx/speed-apply-report"); }
	public String getZxViewReportUrl() { return url("/zx/view-report"); }
	public String getZxSendAgainUrl() { return url("/zx/send-again"); }
	public String getZxCheckSendAgainStatusUrl() { return url("/zx/send-again-status"); }
	public String getZxApplyResetPwdUrl() { return url("/zx/apply-reset-password"); }
	public String getZxGoToResetPwdUrl() { return url("/zx/reset-password"); }
	public String getZxResetQuestionsUrl() { return url("/zx/reset-questions"); }
	public String getZxGetResetActivateCodeUrl() { return url("/zx/reset-activate-code"); }
	public String getZxRegisterUrl() { return url("/zx/register"); }
	public String getZxRegisterSmsUrl() { return url("/zx/register-sms"); }
	public String getZxRegisterSupplyUrl() { return url("/zx/register-supply"); }
	public String getZxAuthCodeUrl() { return url("/zx/img-code"); }

	// ---- Degree check (CHSI) ----
	public String getChsiLoginUrl() { return url("/chsi/login"); }
	public String getChsiImgCodeUrl() { return url("/chsi/img-code"); }
	public String getChsiPwdImgCodeUrl() { return url("/chsi/pwd-img-code"); }
	public String getRegisterMessageCodeUrl() { return url("/chsi/register-sms"); }
	public String getLoadChsiDegreesUrl() { return url("/chsi/degrees"); }
	public String getUpdateChsiDegreesUrl() { return url("/chsi/update-degrees"); }
	public String getFindPasswordStep1Url() { return url("/chsi/find-password-1"); }
	public String getFindPasswordStep2Url() { return url("/chsi/find-password-2"); }
	public String getFindPasswordStep3Url() { return url("/chsi/find-password-3"); }
}
