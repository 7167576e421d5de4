/* Stand-in for the LeanCloud SDK's AVAnalytics: records the page sessions and events it is told
 * about in memory (and in the log); nothing is uploaded. */
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class AVAnalytics {

	private static final String TAG = "AVAnalytics";

	/** What the app reported, oldest first, e.g. "event:进入优惠券列表页" or "resume:MainActivity". */
	static final List<String> records = new ArrayList<String>();

	static boolean crashReportEnabled;

	private AVAnalytics() {
	}

	public static void enableCrashReport(Context context, boolean enable) {
		crashReportEnabled = enable;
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

	private static synchronized void record(String entry) {
		records.add(entry);
		Log.d(TAG, entry);
	}
}
