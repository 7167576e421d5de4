/* Stand-in for the LeanCloud SDK's FeedbackAgent: gives the app's one feedback thread (see
 * FeedbackThread). */
package com.avos.avoscloud.feedback;

import android.content.Context;

public class FeedbackAgent {

	private static FeedbackThread defaultThread;

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	public FeedbackThread getDefaultThread() {
		synchronized (FeedbackAgent.class) {
			if (defaultThread == null) {
				defaultThread = new FeedbackThread(context);
			}
			return defaultThread;
		}
	}
}
