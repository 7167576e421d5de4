/* Stand-in for the LeanCloud SDK's AVException: an error with a code, handed to callbacks. */
package com.avos.avoscloud;

public class AVException extends Exception {

	private final int code;

	public AVException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
