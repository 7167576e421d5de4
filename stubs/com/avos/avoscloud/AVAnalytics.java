/* Stand-in for the LeanCloud SDK's AVAnalytics: writes the page sessions and events it is told
 * about to the log; nothing is kept or uploaded. */
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public final class AVAnalytics {

	private static final String TAG = "AVAnalytics";

	private AVAnalytics() {
	}

	/** There are no crash reports here, so nothing is switched. */
	public static void enableCrashReport(Context context, boolean enable) {
	}

	public static void onResume(Context context) {
		record("resume:" + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("pause:" + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		record("event:" + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		record("event:" + eventId + ":" + label);
	}

	/** Logs one report, e.g. "event:进入优惠券列表页" or "resume:MainActivity". */
	private static void record(String entry) {
		Log.d(TAG, entry);
	}
}
