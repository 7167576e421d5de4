/* Stand-in for the LeanCloud SDK's AVOSCloud: initialize keeps the application context (the app
 * id and key are not needed); no cloud is reached. */
package com.avos.avoscloud;

import android.content.Context;

public final class AVOSCloud {

	/** Set by {@link #initialize}; the SDK's other stand-ins keep their local data through it. */
	public static Context applicationContext;

	private AVOSCloud() {
	}

	public static void initialize(Context context, String appId, String key) {
		applicationContext = context.getApplicationContext();
	}
}
