/* Stand-in for xUtils' HttpRequest: only its method names are used by the app (it names POST). */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		POST
	}
}
