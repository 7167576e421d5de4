/*
 * A mutable bean whose setters store values unchecked; counts, flags and coordinates are all
 * strings, so readers parse them themselves. Serializing a shop writes its whole object graph:
 * each BankSaleData in bankList and every branch in otherShopList, with the branches' own lists in
 * turn.
 */
package com.ralbemex.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop's detail, read from the shop XML: the shop ("rows" attributes), the offers of each bank
 * ("row") and the other branches of the same business ("store"). Serializable because the
 * correction screen gets it as the "shopData" extra.
 */
public class ShopInfoData implements Serializable {
	private String shopId;
	private String name;
	private String pic; // 门店图片
	private String logo;
	private String address;
	private String phoneNum;
	private String bId; // 商户(品牌) id
	private String bCount; // 同一商户的门店数
	private String hasGood; // "1": 已点赞
	private String hasCollect; // "1": 已收藏
	/**
	 * Nothing here keeps goodNum in step with hasGood, or collectNum with hasCollect; code that
	 * toggles a like or a collect must update both fields itself.
	 */
	private String goodNum;
	private String collectNum;
	/**
	 * Latitude and longitude are held as text and stay null until set, so parse and check them
	 * before using them as coordinates.
	 */
	private String lat;
	private String lng;
	private String briefContent;
	/**
	 * Every element must itself be Serializable, or passing the shop as an extra fails with
	 * NotSerializableException.
	 */
	private ArrayList<BankSaleData> bankList;
	/**
	 * Elements are full ShopInfoData objects, so a branch may carry its own bankList and
	 * otherShopList, and serialization follows them recursively.
	 */
	private ArrayList<ShopInfoData> otherShopList; // 同一商户的其他门店

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getBId() {
		return bId;
	}

	public void setBId(String bId) {
		this.bId = bId;
	}

	public String getBCount() {
		return bCount;
	}

	public void setBCount(String bCount) {
		this.bCount = bCount;
	}

	public String getHasGood() {
		return hasGood;
	}

	public void setHasGood(String hasGood) {
		this.hasGood = hasGood;
	}

	public String getHasCollect() {
		return hasCollect;
	}

	public void setHasCollect(String hasCollect) {
		this.hasCollect = hasCollect;
	}

	public String getGoodNum() {
		return goodNum;
	}

	public void setGoodNum(String goodNum) {
		this.goodNum = goodNum;
	}

	public String getCollectNum() {
		return collectNum;
	}

	public void setCollectNum(String collectNum) {
		this.collectNum = collectNum;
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

	public String getBriefContent() {
		return briefContent;
	}

	public void setBriefContent(String briefContent) {
		this.briefContent = briefContent;
	}

	public ArrayList<BankSaleData> getBankList() {
		return bankList;
	}

	public void setBankList(ArrayList<BankSaleData> bankList) {
		this.bankList = bankList;
	}

	public ArrayList<ShopInfoData> getOtherShopList() {
		return otherShopList;
	}

	public void setOtherShopList(ArrayList<ShopInfoData> otherShopList) {
		this.otherShopList = otherShopList;
	}
}
