/* Stand-in for xUtils' HttpException: why a request failed (an HTTP status that is not a
 * success, or an I/O error). */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
