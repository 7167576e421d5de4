/* Stand-in for the WebSocket client library the app uses under the obfuscated name "de.a.a.i":
 * the connection options. */
package de.a.a;

public class i {

	/** Socket receive timeout in ms; 0 waits for ever. */
	int receiveTimeout;

	/** Sets the socket receive timeout (ms): with nothing received for that long the connection is lost. */
	public void a(int timeoutMs) {
		receiveTimeout = timeoutMs;
	}
}
