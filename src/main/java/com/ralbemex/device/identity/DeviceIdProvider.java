package com.ralbemex.device.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id for this install: the system's ANDROID_ID, or, where the system gives none, a random
 * id made on first use and kept in the app's preferences.
 */
public class DeviceIdProvider {

	private static final String PREFS = "DeviceId";
	private static final String KEY_ID = "device_id";

	public static synchronized String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		id = prefs.getString(KEY_ID, "");
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_ID, id).apply();
		}
		return id;
	}
}
