/* Stand-in for the LeanCloud SDK's PushService: keeps the activity that pushes without their
 * own target should open; no push connection is made. */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public final class PushService {

	static Class<? extends Activity> defaultPushActivity;

	private PushService() {
	}

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> activity) {
		defaultPushActivity = activity;
	}
}
