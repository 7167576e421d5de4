package com.ralbemex.data;

import android.graphics.drawable.Drawable;

/**
 * One row of a card's holder information: label, value, whether the value is an amount, and the
 * row icon.
 */
public class CardDetailBillInfoDeta {
	private String name;
	private String value;
	private boolean isAmount;
	private Drawable img;

	public CardDetailBillInfoDeta(String name, String value, boolean isAmount, Drawable img) {
		this.name = name;
		this.value = value;
		this.isAmount = isAmount;
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean isAmount() {
		return isAmount;
	}

	public Drawable getImg() {
		return img;
	}
}
