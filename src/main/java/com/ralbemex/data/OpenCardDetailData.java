/*
 * Holds one applicable card as a plain Serializable bean, filled through setters and read through
 * getters, and can hold other cards of the same type as recommendations. Scalar facts are mostly
 * Strings, the applicant count is a long and the hot and collect marks are booleans. Collections
 * are stored and returned as given, never copied, so a caller that edits a returned list or map
 * changes this card. Unset objects stay null, the long 0 and the booleans false.
 */
package com.ralbemex.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A credit card that can be applied for: its id, name, picture, gain line (title), bank, number
 * of applicants, apply URL, level, annual fee, currency and tags, plus the detail page's extras
 * (info entries in display order, services, privileges, points rules, guide, recommended cards,
 * collect state). Serializable because screens pass it as the "OpenCardDetailData" extra.
 */
public class OpenCardDetailData implements Serializable {
	private String icardid;
	private String ccardname;
	private String ccardimg;
	private String title;
	private String bankId;
	/**
	 * A long, so applicant counts past the int range still fit; a card built without a count reads
	 * 0.
	 */
	private long applyNum;
	private String opencardUrl;
	private String cardLevel;
	private String cardAnnualFee;
	private String cardCurrency;
	/**
	 * "1" for a card applied for through the bank's normal page rather than in the app.
	 */
	private String isNormal;
	private boolean isHot;
	private String openGuidTitle;
	private String openGuidUrl;
	private String creditSaleNum; // 优惠数
	private String poinsLifeNum; // 积分商品数
	/**
	 * Holds whatever was last set; a deserialized copy, such as the one rebuilt from an extra,
	 * keeps the value it had when written and does not see later setHaveCollect calls on the
	 * sender's object.
	 */
	private boolean haveCollect;
	/**
	 * Declared only as a Map, so the order its entries come back in is that of the implementation
	 * the caller supplies; a LinkedHashMap keeps insertion order, a HashMap does not.
	 */
	private Map<String, String> cardInfoMap;
	/**
	 * The three String lists are kept in the order given and may be null when never set.
	 */
	private List<String> cardServerList;
	private List<String> cardPrivilegeList;
	private List<String> cardPointsRuleList;
	private List<String> cardTagList;
	/**
	 * Elements are of this same class, so serializing a card also writes every recommended card
	 * with all its lists and maps; each collection placed here must itself be serializable, or
	 * writing the extra throws NotSerializableException.
	 */
	private List<OpenCardDetailData> recCardList;

	public String getIcardid() {
		return icardid;
	}

	public void setIcardid(String icardid) {
		this.icardid = icardid;
	}

	public String getCcardname() {
		return ccardname;
	}

	public void setCcardname(String ccardname) {
		this.ccardname = ccardname;
	}

	public String getCcardimg() {
		return ccardimg;
	}

	public void setCcardimg(String ccardimg) {
		this.ccardimg = ccardimg;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public long getApplyNum() {
		return applyNum;
	}

	public void setApplyNum(long applyNum) {
		this.applyNum = applyNum;
	}

	public String getOpencardUrl() {
		return opencardUrl;
	}

	public void setOpencardUrl(String opencardUrl) {
		this.opencardUrl = opencardUrl;
	}

	public String getCardLevel() {
		return cardLevel;
	}

	public void setCardLevel(String cardLevel) {
		this.cardLevel = cardLevel;
	}

	public String getCardAnnualFee() {
		return cardAnnualFee;
	}

	public void setCardAnnualFee(String cardAnnualFee) {
		this.cardAnnualFee = cardAnnualFee;
	}

	public String getCardCurrency() {
		return cardCurrency;
	}

	public void setCardCurrency(String cardCurrency) {
		this.cardCurrency = cardCurrency;
	}

	public String getIsNormal() {
		return isNormal;
	}

	public void setIsNormal(String isNormal) {
		this.isNormal = isNormal;
	}

	public boolean getIsHot() {
		return isHot;
	}

	public void setIsHot(boolean isHot) {
		this.isHot = isHot;
	}

	public String getOpenGuidTitle() {
		return openGuidTitle;
	}

	public void setOpenGuidTitle(String openGuidTitle) {
		this.openGuidTitle = openGuidTitle;
	}

	public String getOpenGuidUrl() {
		return openGuidUrl;
	}

	public void setOpenGuidUrl(String openGuidUrl) {
		this.openGuidUrl = openGuidUrl;
	}

	public String getCreditSaleNum() {
		return creditSaleNum;
	}

	public void setCreditSaleNum(String creditSaleNum) {
		this.creditSaleNum = creditSaleNum;
	}

	public String getPoinsLifeNum() {
		return poinsLifeNum;
	}

	public void setPoinsLifeNum(String poinsLifeNum) {
		this.poinsLifeNum = poinsLifeNum;
	}

	public boolean getHaveCollect() {
		return haveCollect;
	}

	public void setHaveCollect(boolean haveCollect) {
		this.haveCollect = haveCollect;
	}

	public Map<String, String> getCardInfoMap() {
		return cardInfoMap;
	}

	public void setCardInfoMap(Map<String, String> cardInfoMap) {
		this.cardInfoMap = cardInfoMap;
	}

	public List<String> getCardServerList() {
		return cardServerList;
	}

	public void setCardServerList(List<String> cardServerList) {
		this.cardServerList = cardServerList;
	}

	public List<String> getCardPrivilegeList() {
		return cardPrivilegeList;
	}

	public void setCardPrivilegeList(List<String> cardPrivilegeList) {
		this.cardPrivilegeList = cardPrivilegeList;
	}

	public List<String> getCardPointsRuleList() {
		return cardPointsRuleList;
	}

	public void setCardPointsRuleList(List<String> cardPointsRuleList) {
		this.cardPointsRuleList = cardPointsRuleList;
	}

	public List<String> getCardTagList() {
		return cardTagList;
	}

	public void setCardTagList(List<String> cardTagList) {
		this.cardTagList = cardTagList;
	}

	public List<OpenCardDetailData> getRecCardList() {
		return recCardList;
	}

	public void setRecCardList(List<OpenCardDetailData> recCardList) {
		this.recCardList = recCardList;
	}
}
