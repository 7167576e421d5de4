package com.ralbemex.data;

/**
 * A city of the city picker: name and pinyin (for the index), the AMap city code and ad code, the
 * app's own city code (hskCode) and the centre as latitude and longitude strings.
 */
public class City {
	private String name;
	private String pinyin;
	private String cityCode;
	private String adCode;
	private String hskCode;
	private String lat;
	private String lng;

	public City() {
	}

	public City(String name, String pinyin, String cityCode, String adCode, String hskCode, String lat, String lng) {
		this.name = name;
		this.pinyin = pinyin;
		this.cityCode = cityCode;
		this.adCode = adCode;
		this.hskCode = hskCode;
		this.lat = lat;
		this.lng = lng;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public String getHskCode() {
		return hskCode;
	}

	public void setHskCode(String hskCode) {
		this.hskCode = hskCode;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}
}
