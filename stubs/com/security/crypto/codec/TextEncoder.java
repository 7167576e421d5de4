/* Stand-in for the text encoder of the encoder library (Utility.getEncodedDeviceId): Base64
 * (standard alphabet, no line breaks) of the given bytes, returned as text in the named
 * charset. */
package com.security.crypto.codec;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class TextEncoder {

	private TextEncoder() {
	}

	/** Base64 of data, read back as a string in charsetName. */
	public static String encode(byte[] data, String charsetName) throws UnsupportedEncodingException {
		return new String(Base64.encode(data, Base64.NO_WRAP), charsetName);
	}
}
