/* Stand-in for the Umeng feedback SDK's FeedbackFragment: a support Fragment whose handler runs
 * on the main thread; the app only borrows that handler to obtain Messages. */
package com.umeng.fb.fragment;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

public class FeedbackFragment extends Fragment {

	private static Handler handler;

	/** The main-thread handler the feedback screen posts its updates through. */
	public static synchronized Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}
}
