package com.ralbemex.data;

/**
 * A chosen business circle: the address type it was picked for and its name.
 */
public class BusinesCircleData {
	private int type;
	private String cityName;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
