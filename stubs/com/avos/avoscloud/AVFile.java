/* Stand-in for the LeanCloud SDK's AVFile: a file kept on this device; its url is the file's
 * file:// uri and its data is read from disk. */
package com.avos.avoscloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class AVFile {

	private final File file;

	public AVFile(File file) {
		this.file = file;
	}

	public String getUrl() {
		return Uri.fromFile(file).toString();
	}

	/** Reads the file on a worker thread and hands the bytes (or the error) over on the main thread. */
	public void getDataInBackground(final GetDataCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] data = null;
				AVException error = null;
				try {
					data = Files.readAllBytes(file.toPath());
				} catch (IOException e) {
					error = new AVException(0, e.toString());
				}
				final byte[] result = data;
				final AVException failure = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						callback.done(result, failure);
					}
				});
			}
		}).start();
	}
}
