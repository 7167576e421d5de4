package com.ralbemex.data;

import android.graphics.Bitmap;

/**
 * A captcha the credit-report login asks for: the code sent back with the answer and the image.
 */
public class AuthCodeData {
	private String code;
	private Bitmap bitmap;

	public AuthCodeData(String code, Bitmap bitmap) {
		this.code = code;
		this.bitmap = bitmap;
	}

	public String getCode() {
		return code;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
