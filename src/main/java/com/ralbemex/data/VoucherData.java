/*
 * One bean serves both entry shapes, so which fields mean anything depends on type. Setters store
 * values unchecked, and any field not filled for that shape stays null.
 */
package com.ralbemex.data;

/**
 * A voucher-page entry, read from XML: a shop offer in the voucher list (type "2": shop name,
 * slogan, picture, bank, likes, distance) or a topic (title, subtitle, picture, views, intro).
 */
public class VoucherData {
	private String id; // 门店或专题 id
	/**
	 * Held as a string such as "2", so comparisons must use equals; == on strings compares
	 * references.
	 */
	private String type;
	private String title;
	private String subTitle;
	private String image;
	private String intro;
	private String lookNum; // 浏览数
	private String shopName;
	private String raiseNum; // 点赞数
	private String bankId;
	/**
	 * Stored as the text received, with no unit or number conversion here. Parse it before sorting
	 * or comparing distances, since string order puts "10" before "9".
	 */
	private String distance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getLookNum() {
		return lookNum;
	}

	public void setLookNum(String lookNum) {
		this.lookNum = lookNum;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getRaiseNum() {
		return raiseNum;
	}

	public void setRaiseNum(String raiseNum) {
		this.raiseNum = raiseNum;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
