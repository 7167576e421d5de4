/*
 * Callback interface that delivers one boolean result to its caller.
 */
package com.ralbemex.ui;

public interface BoolCallback {
	public void onResult(boolean result);
}
