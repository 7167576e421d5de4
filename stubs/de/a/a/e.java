/* Stand-in for the WebSocket client library the app uses under the obfuscated name "de.a.a.e":
 * one WebSocket connection, handed on to okhttp-ws 2.7.5. Events reach the handler on the main
 * thread; text is sent from a writer thread, in order. */
package de.a.a;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.ws.WebSocket;
import com.squareup.okhttp.ws.WebSocketCall;
import com.squareup.okhttp.ws.WebSocketListener;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

public class e {

	private static final OkHttpClient baseClient = new OkHttpClient();

	private final Handler main = new Handler(Looper.getMainLooper());
	private ExecutorService writer;
	private f handler;
	private WebSocketCall call;
	private volatile WebSocket socket;
	private volatile boolean connected;
	/** Set once the handler has been told of the close, so it hears it only once. */
	private volatile boolean closed;

	/** Opens a connection to url (ws:// or wss://); events go to handler. */
	public void a(String url, final f handler, i options) throws g {
		if (connected || (call != null && !closed)) {
			throw new g("already connected");
		}
		String httpUrl;
		if (url.regionMatches(true, 0, "ws://", 0, 5)) {
			httpUrl = "http://" + url.substring(5);
		} else if (url.regionMatches(true, 0, "wss://", 0, 6)) {
			httpUrl = "https://" + url.substring(6);
		} else {
			throw new g("unsupported scheme: " + url);
		}
		Request request;
		try {
			request = new Request.Builder().url(httpUrl).build();
		} catch (IllegalArgumentException ex) {
			throw new g("invalid url: " + url);
		}
		this.handler = handler;
		closed = false;
		writer = Executors.newSingleThreadExecutor();
		OkHttpClient client = baseClient.clone();
		client.setReadTimeout(options != null ? options.receiveTimeout : 0, TimeUnit.MILLISECONDS);
		call = WebSocketCall.create(client, request);
		call.enqueue(new WebSocketListener() {
			@Override
			public void onOpen(WebSocket webSocket, Response response) {
				socket = webSocket;
				connected = true;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (!closed) {
							handler.a();
						}
					}
				});
			}

			@Override
			public void onFailure(IOException ex, Response response) {
				boolean wasOpen = connected;
				connected = false;
				deliverClose(wasOpen ? f.CLOSE_CONNECTION_LOST : f.CLOSE_CANNOT_CONNECT, String.valueOf(ex.getMessage()));
			}

			@Override
			public void onMessage(ResponseBody message) throws IOException {
				if (WebSocket.TEXT.equals(message.contentType())) {
					final String text = message.string();
					main.post(new Runnable() {
						@Override
						public void run() {
							if (!closed) {
								handler.a(text);
							}
						}
					});
				} else {
					message.close();
				}
			}

			@Override
			public void onPong(Buffer payload) {
			}

			@Override
			public void onClose(int code, String reason) {
				connected = false;
				deliverClose(f.CLOSE_CONNECTION_LOST, reason);
			}
		});
	}

	/** True while the connection is open. */
	public boolean a() {
		return connected;
	}

	/** Sends a text message; ignored when the connection is not open. */
	public void a(final String text) {
		final WebSocket ws = socket;
		if (!connected || ws == null) {
			return;
		}
		writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					ws.sendMessage(RequestBody.create(WebSocket.TEXT, text));
				} catch (IOException ex) {
					connected = false;
					deliverClose(f.CLOSE_CONNECTION_LOST, String.valueOf(ex.getMessage()));
				}
			}
		});
	}

	/** Closes the connection; the handler hears CLOSE_NORMAL. */
	public void b() {
		final WebSocket ws = socket;
		boolean wasOpen = connected;
		connected = false;
		if (ws != null && wasOpen) {
			writer.execute(new Runnable() {
				@Override
				public void run() {
					try {
						ws.close(1000, "");
					} catch (IOException ex) {
						// already gone
					} catch (IllegalStateException ex) {
						// already closed
					}
				}
			});
		} else if (call != null) {
			call.cancel();
		}
		deliverClose(f.CLOSE_NORMAL, "");
	}

	private void deliverClose(final int code, final String reason) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!closed && handler != null) {
					closed = true;
					writer.shutdown();
					handler.a(code, reason);
				}
			}
		});
	}
}
