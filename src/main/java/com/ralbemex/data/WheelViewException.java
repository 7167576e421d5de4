/*
 * An unchecked exception whose four constructors forward to the matching RuntimeException
 * constructors, so callers don't have to declare it.
 */
package com.ralbemex.data;

public class WheelViewException extends RuntimeException{
	public WheelViewException() {
		super();
	}

	public WheelViewException(String detailMessage) {
		super(detailMessage);
	}
	
	public WheelViewException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public WheelViewException(Throwable throwable) {
		super(throwable);
	}
}
