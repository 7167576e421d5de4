/* Stand-in for the Umeng SDK's MobclickAgent: writes the page sessions it is told about to the
 * log; nothing is kept or uploaded. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
		record("resume:" + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("pause:" + context.getClass().getSimpleName());
	}

	/** Logs one report, e.g. "resume:MainActivity". */
	private static void record(String entry) {
		Log.d(TAG, entry);
	}
}
