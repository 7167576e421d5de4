/* Stand-in for the LeanCloud SDK's AVInstallation: the installation id is a random id made once
 * and kept in the app's preferences; saving keeps it there and reports success. Nothing is
 * registered with a push server. */
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class AVInstallation {

	private static final String PREFS = "avos_installation";
	private static final String KEY_ID = "installationId";

	private static AVInstallation current;

	private String installationId;

	private AVInstallation() {
	}

	public static synchronized AVInstallation getCurrentInstallation() {
		if (current == null) {
			current = new AVInstallation();
			SharedPreferences prefs = prefs();
			String id = prefs.getString(KEY_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(KEY_ID, id).commit();
			}
			current.installationId = id;
		}
		return current;
	}

	public String getInstallationId() {
		return installationId;
	}

	/** Stores the installation locally and tells the callback on the main thread. */
	public void saveInBackground(final SaveCallback callback) {
		prefs().edit().putString(KEY_ID, installationId).commit();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.done(null);
			}
		});
	}

	private static SharedPreferences prefs() {
		return AVOSCloud.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
