package com.ralbemex.data;

/**
 * One entry of a wheel picker: the text it shows and, for the image wheels, an image resource id.
 */
public class WheelData {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
