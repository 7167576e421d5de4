/* Stand-in for the Meiqia chat SDK's manager, which the app names "com.meiqia.core.a_2"
 * (obfuscated). There is no chat service here: no conversation exists, so there are never
 * unread messages. */
package com.meiqia.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.c.f;
import com.meiqia.core.d.j;

import java.util.ArrayList;

public final class a_2 {

	private static a_2 instance;

	private final Handler main = new Handler(Looper.getMainLooper());

	private a_2() {
	}

	/** The manager for this app. */
	public static synchronized a_2 a(Context context) {
		if (instance == null) {
			instance = new a_2();
		}
		return instance;
	}

	/** Asks for the chat service connection; there is none to open, so nothing is done. */
	public void d() {
	}

	/** Reports the unread messages to the listener on the main thread: always none. */
	public void a(final j listener) {
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.a(new ArrayList<f>());
			}
		});
	}
}
