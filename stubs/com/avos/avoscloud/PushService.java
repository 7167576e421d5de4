/* Stand-in for the LeanCloud SDK's PushService: no push connection is made and no push arrives,
 * so the default activity for pushes is not needed. */
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public final class PushService {

	private PushService() {
	}

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> activity) {
	}
}
