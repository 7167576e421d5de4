/*
 * Gives the app a random UUID kept in a file named INSTALLATION in its private files directory.
 * The first call creates the file if it is absent, reads it back and caches the text in a static
 * field; because the method is synchronized, two threads cannot both create it. A failure becomes
 * a RuntimeException and leaves the cache null, so the next call tries again.
 */
package com.ralbemex.installation;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {

	private static String cachedId = null;

	public synchronized static String getInstallationId(Context context) {
		if (cachedId == null) {
			File installation = new File(context.getFilesDir(), "INSTALLATION");
			try {
				if (!installation.exists())
					writeIdFile(installation);
				cachedId = readIdFile(installation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return cachedId;
	}

	private static String readIdFile(File id) throws IOException {
		RandomAccessFile f = new RandomAccessFile(id, "r");
		try {
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			return new String(bytes);
		} finally {
			f.close();
		}
	}

	private static void writeIdFile(File id) throws IOException {
		FileOutputStream out = new FileOutputStream(id);
		try {
			String idStr = UUID.randomUUID().toString();
			out.write(idStr.getBytes());
			out.close();
		} catch (IOException e) {
			try {
				out.close();
			} catch (IOException ignored) {
			}
			// Deleting a partly written file stops a later call from reading a truncated id as if
			// it were whole.
			id.delete();
			throw e;
		}
	}
}
