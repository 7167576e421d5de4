/*
 * Holds one shop or map cluster point as a plain Serializable bean filled through setters from
 * several sources. Most values, including counts and distance, are Strings that callers parse;
 * only the coordinates are doubles and the expiry mark a boolean. Multi-bank fields keep their
 * joined text as given, so splitting is left to whoever reads them.
 */
package com.ralbemex.data;

import java.io.Serializable;

/**
 * A shop with a card offer (or, on the map, a point that groups shops), filled from AMap cloud
 * items, search replies or the favourites XML. Serializable because lists of them travel in
 * fragment arguments.
 */
public class POIResultData implements Serializable {
	/**
	 * id and storeId are separate fields; nothing here keeps them equal.
	 */
	private String id;
	private String name; // 商户名
	private String businessName; // 品牌名
	private String address;
	private String telphone;
	private String title; // 优惠内容，多家银行时以 @ 分隔
	private String content;
	private String categoryId;
	private String pCategoryId; // 一级分类，如 CHNFOOD
	private String logo;
	private String bankList; // 参与银行名，空格分隔
	private String storeId;
	private String pointType; // "1"/空: 商户，"2"、"3": 聚合点
	/**
	 * A String like the other counts, so arithmetic or sorting on it needs parsing first.
	 */
	private String shopCount;
	private String saleType;
	private String saleLevel;
	private String distance; // 米，定位不匹配时为空
	/**
	 * Both coordinates default to 0.0 when never set, since they are primitives rather than
	 * nullable objects.
	 */
	private double latitude;
	private double longitude;
	/**
	 * endTime is kept as text; nothing here compares it with the current time or sets isExpire
	 * from it.
	 */
	private String endTime;
	/**
	 * Read through isExpire and written through setIsExpire; defaults to false when never set.
	 */
	private boolean isExpire;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	/**
	 * Returns the joined text unchanged; a value such as "a@b" splits on @ into two offers, one
	 * per bank.
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getPCategoryId() {
		return pCategoryId;
	}

	public void setPCategoryId(String pCategoryId) {
		this.pCategoryId = pCategoryId;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	/**
	 * Returns the raw space-separated names; splitting "A B" on spaces gives two banks.
	 */
	public String getBankList() {
		return bankList;
	}

	public void setBankList(String bankList) {
		this.bankList = bankList;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getPointType() {
		return pointType;
	}

	public void setPointType(String pointType) {
		this.pointType = pointType;
	}

	public String getShopCount() {
		return shopCount;
	}

	public void setShopCount(String shopCount) {
		this.shopCount = shopCount;
	}

	public String getSaleType() {
		return saleType;
	}

	public void setSaleType(String saleType) {
		this.saleType = saleType;
	}

	public String getSaleLevel() {
		return saleLevel;
	}

	public void setSaleLevel(String saleLevel) {
		this.saleLevel = saleLevel;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public boolean isExpire() {
		return isExpire;
	}

	public void setIsExpire(boolean isExpire) {
		this.isExpire = isExpire;
	}
}
