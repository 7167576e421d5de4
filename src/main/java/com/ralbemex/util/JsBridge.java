/*
 * Gives JavaScript in a WebView access to the app through @JavascriptInterface methods. Page-open
 * calls go to Utility.openPageByType, refresh calls post events on EventBus, and the getters read
 * login and app settings from AppConfig, location codes from GpsConfig, and device details from
 * Utility. Other calls start the login or city-picker screens. Every value returned is a String,
 * and yes/no flags come back as "1" or "0".
 */
package com.ralbemex.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.avos.avoscloud.AVInstallation;
import com.ralbemex.credit.LoginActivity;
import com.ralbemex.data.CreditXybData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.gps.ui.CityPickerActivity;

import de.greenrobot.event.EventBus;

public class JsBridge {

	/**
	 * Used for config lookups and to start activities; launches set FLAG_ACTIVITY_NEW_TASK so they
	 * also work when this is not an Activity context.
	 */
	private Context context;
	
	public JsBridge(Context c) {
		context = c;
	}
	
	@JavascriptInterface
	public void callAndroid(String comData, String value1, String value2,
			String value3) {
		// The event type is fixed to "H5"; callAndroidWithEnvent lets the page choose it.
		Utility.openPageByType(context, "H5", comData, value1, value2, value3);
	}

	@JavascriptInterface
	public void callAndroidWithEnvent(String eventType, String comData,
			String value1, String value2, String value3) {
		Utility.openPageByType(context, eventType, comData, value1, value2, value3);
	}

	@JavascriptInterface
	public void jsCallRefreshOfGongJiJin() {
		// Both refresh calls post a newly made CreditXybData, so a subscriber cannot tell which
		// one fired.
		EventBus.getDefault().post(new CreditXybData());
	}

	@JavascriptInterface
	public void jsCallRefreshOfSheBao() {
		EventBus.getDefault().post(new CreditXybData());
	}

	@JavascriptInterface
	public void jsSetToken(String appToken, String bankName) {
		// Stores the token only when none is saved yet, so later calls with a different token
		// change nothing. After saving, it broadcasts the user-info refresh action; the third
		// saved value is "".
		if (TextUtils.isEmpty(AppConfig.getInstance(context).getAtlToken())) {
			AppConfig.getInstance(context).saveAtlLogin(bankName, appToken, "");
			Intent innerIntent = new Intent(
					"com.ralbemex.bc.action.BC_REFRESH_USERINFO");
			context.sendBroadcast(innerIntent);
		}
	}

	@JavascriptInterface
	public String jsGetToken() {
		return AppConfig.getInstance(context).getAtlToken();
	}

	@JavascriptInterface
	public String jsGetAppID() {
		return AppConfig.getInstance(context).getAtlAppId();
	}

	@JavascriptInterface
	public String jsGetHskID() {
		// Backed by GpsConfig.getCityCode, while jsGetCityCode below is backed by getGdcode; pages
		// must use the names as mapped here.
		return GpsConfig.getInstance(context).getCityCode();
	}

	@JavascriptInterface
	public String jsGetCityCode() {
		return GpsConfig.getInstance(context).getGdcode();
	}

	@JavascriptInterface
	public String jsGetAdCode() {
		return GpsConfig.getInstance(context).getAdcode();
	}

	@JavascriptInterface
	public String jsGetGPS() {
		return GpsConfig.getInstance(context).getGpsCity();
	}

	@JavascriptInterface
	public String jsGetCityName() {
		return GpsConfig.getInstance(context).getCityName();
	}

	@JavascriptInterface
	public String jsGetSource() {
		return AppConfig.getInstance(context).getSource();
	}

	@JavascriptInterface
	public String jsGetFocusBank() {
		return AppConfig.getInstance(context).getAtlUserBank();
	}

	@JavascriptInterface
	public String jsGetPackageName() {
		String pkgName = "";
		// With a null context the page gets "" instead of a package name.
		if (context != null) {
			pkgName = context.getPackageName() + "";
		}
		return pkgName;
	}

	@JavascriptInterface
	public String jsCheckAppLogin() {
		return AppConfig.getInstance(context).isLogin() ? "1" : "0";
	}

	@JavascriptInterface
	public void jsCallLogin() {
		Intent loginIntent = new Intent(context, LoginActivity.class);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(loginIntent);
	}

	@JavascriptInterface
	public void jsCallPickCity() {
		Intent toIntent = new Intent(context, CityPickerActivity.class);
		toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(toIntent);
	}

	@JavascriptInterface
	public String jsGetSysType() {
		return "android";
	}

	@JavascriptInterface
	public String jsGetSysVersion() {
		return Utility.getOsVersion();
	}

	@JavascriptInterface
	public String jsGetImei() {
		return Utility.getImei(context);
	}

	@JavascriptInterface
	public String jsGetManufacturer() {
		return Utility.getDeviceManufacturer();
	}

	@JavascriptInterface
	public String jsGetPhoneName() {
		return Utility.getDeviceModel();
	}

	@JavascriptInterface
	public String jsGetTelephonyCode() {
		return Utility.getSimOperator2(context);
	}

	@JavascriptInterface
	public String jsGetTelephonyName() {
		return Utility.getSimOperatorName2(context);
	}

	@JavascriptInterface
	public String jsGetRootFlag() {
		return Utility.isDeviceRooted() ? "1" : "0";
	}

	@JavascriptInterface
	public String jsGetEmulateFlag() {
		return Utility.isEmulator(context).booleanValue() ? "1" : "0";
	}

	@JavascriptInterface
	public String jsGetContactsCount() {
		// Any exception leaves the default "0"; otherwise the count is the size of the contact
		// list as text.
		String count = "0";
		try {
			count = "" + Utility.getPhoneContacts(context).size();
		} catch (Exception e) {
		}
		return count;
	}

	@JavascriptInterface
	public String jsGetMacAddr() {
		// Falls back to "0" on an exception, whereas jsGetInstallId falls back to "".
		String mac = "0";
		try {
			mac = Utility.getWifiMacAddress(context);
		} catch (Exception e) {
		}
		return mac;
	}

	@JavascriptInterface
	public String jsGetVersionName() {
		return Utility.getVersionName(context);
	}

	@JavascriptInterface
	public String jsGetInstallId() {
		String installId = "";
		try {
			installId = AVInstallation.getCurrentInstallation()
					.getInstallationId();
		} catch (Exception ex) {
		}
		return installId;
	}
}
