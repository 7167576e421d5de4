/* Stand-in for the Meiqia chat SDK's configuration entry, which the app names
 * "com.meiqia.meiqiasdk.f.g" (obfuscated). There is no chat service here, so initialising
 * reports failure to the callback, on the main thread. */
package com.meiqia.meiqiasdk.f;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.d.l;

public final class g {

	/** The code init reports when the chat service cannot be reached. */
	private static final int ERROR_SERVICE_UNAVAILABLE = 20001;

	private g() {
	}

	public static void a(Context context, String key, final l callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.a(ERROR_SERVICE_UNAVAILABLE, "chat service not available");
			}
		});
	}
}
