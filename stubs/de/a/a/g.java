/* Stand-in for the WebSocket client library the app uses under the obfuscated name "de.a.a.g":
 * the exception connect throws when it cannot start (a url that is not ws:// or wss://, or a
 * connection that is already open). */
package de.a.a;

public class g extends Exception {

	public g(String message) {
		super(message);
	}
}
