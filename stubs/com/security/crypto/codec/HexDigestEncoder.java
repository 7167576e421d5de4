/* Stand-in for the digest helper of the encoder library: the MD5 digest of the data as
 * lowercase hex (Utility.md5Hex upper-cases it where asked). Hands on to java.security. */
package com.security.crypto.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HexDigestEncoder {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private HexDigestEncoder() {
	}

	/** MD5 of data, as 32 lowercase hex digits. */
	public static String digestHex(byte[] data) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] digest = md5.digest(data);
		char[] out = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[digest[i] & 0x0f];
		}
		return new String(out);
	}
}
