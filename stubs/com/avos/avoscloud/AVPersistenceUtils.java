/* Stand-in for the LeanCloud SDK's AVPersistenceUtils: closes a stream, ignoring null and
 * errors on close. */
package com.avos.avoscloud;

import java.io.Closeable;
import java.io.IOException;

public final class AVPersistenceUtils {

	private AVPersistenceUtils() {
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// nothing to do
		}
	}
}
