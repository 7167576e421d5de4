/* Stand-in for the credential encoder library the app imports (under several package names in
 * the first commit, all pointed here). The original cipher is not available; values travel as
 * Base64 (standard alphabet, no line breaks) of their UTF-8 bytes, which the backend stand-in
 * decodes. */
package com.security.crypto.codec;

import android.util.Base64;

import java.nio.charset.Charset;

public final class CredentialEncoder {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private CredentialEncoder() {
	}

	/** Encodes a value for the backend: Base64 of its UTF-8 bytes. */
	public static String encode(String value) {
		return Base64.encodeToString(value.getBytes(UTF8), Base64.NO_WRAP);
	}

	/** Encodes a value the app keeps; {@link #decrypt(String)} gives it back. */
	public static String encrypt(String value) {
		return encode(value);
	}

	/** Reverses {@link #encrypt(String)}. */
	public static String decrypt(String value) {
		return new String(Base64.decode(value, Base64.NO_WRAP), UTF8);
	}
}
