/* Stand-in for the WebSocket client library the app uses under the obfuscated name "de.a.a.f":
 * the connection's event handler. The app overrides what it needs; all calls come on the main
 * thread. */
package de.a.a;

public class f {

	/** Closed by this side (e.b()). */
	public static final int CLOSE_NORMAL = 1;
	/** The connection could not be opened. */
	public static final int CLOSE_CANNOT_CONNECT = 2;
	/** An open connection broke, or the server closed it. */
	public static final int CLOSE_CONNECTION_LOST = 3;

	/** The connection is open. */
	public void a() {
	}

	/** A text message arrived. */
	public void a(String text) {
	}

	/** The connection is closed (one of the CLOSE_ codes), or could not be opened. */
	public void a(int code, String reason) {
	}
}
