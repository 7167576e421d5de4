/* Stand-in for the Umeng SDK's MobclickAgent: records the page sessions it is told about in
 * memory (and in the log); nothing is uploaded. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/** What the app reported, oldest first, e.g. "resume:MainActivity". */
	static final List<String> records = new ArrayList<String>();

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
		record("resume:" + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("pause:" + context.getClass().getSimpleName());
	}

	private static synchronized void record(String entry) {
		records.add(entry);
		Log.d(TAG, entry);
	}
}
