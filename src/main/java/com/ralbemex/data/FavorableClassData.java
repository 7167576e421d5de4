package com.ralbemex.data;

/**
 * An entry of the offers home page menu: icon resource and name.
 */
public class FavorableClassData {
	private int imgResId;
	private String name;

	public int getImgResId() {
		return imgResId;
	}

	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
