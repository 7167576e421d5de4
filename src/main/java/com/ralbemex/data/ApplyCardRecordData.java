/*
 * Holds one stored card application as a plain bean, with getters and setters that copy values in
 * and out without any check. Every field is a String that may be null, except haveQuered, which is
 * an Integer.
 */
package com.ralbemex.data;

/**
 * One entry of the local "my applications" table. applytype tells where the application was made
 * ("0" in the app, "1" on a bank page, "2" an appointment), applyStatus its state as the bank
 * reports it. haveQuered is 1 once the state has been queried, and stays null before that.
 */
public class ApplyCardRecordData {
	private String applyId;
	private String applyDate;
	private String applyStatus;
	private String applyStatusDesc;
	private String applytype;
	private String applyphonenum;
	private String cardId;
	private String cardTitle;
	private String cardImageUrl;
	private String bankId;
	private String name;
	private String idcardid;
	/**
	 * Read through getParamType and written through setmParamType; both methods use this one
	 * field.
	 */
	private String mParamType;
	private String netqureyurl;
	/**
	 * 领卡网点 and its phone number.
	 */
	private String lkwd;
	private String wddh;
	/**
	 * An Integer rather than an int, so a record that was never queried can hold null instead of
	 * 0.
	 */
	private Integer haveQuered;

	public String getApplyId() {
		return applyId;
	}

	public void setApplyId(String applyId) {
		this.applyId = applyId;
	}

	public String getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(String applyDate) {
		this.applyDate = applyDate;
	}

	public String getApplyStatus() {
		return applyStatus;
	}

	public void setApplyStatus(String applyStatus) {
		this.applyStatus = applyStatus;
	}

	public String getApplyStatusDesc() {
		return applyStatusDesc;
	}

	public void setApplyStatusDesc(String applyStatusDesc) {
		this.applyStatusDesc = applyStatusDesc;
	}

	public String getApplytype() {
		return applytype;
	}

	public void setApplytype(String applytype) {
		this.applytype = applytype;
	}

	public String getApplyphonenum() {
		return applyphonenum;
	}

	public void setApplyphonenum(String applyphonenum) {
		this.applyphonenum = applyphonenum;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardTitle() {
		return cardTitle;
	}

	public void setCardTitle(String cardTitle) {
		this.cardTitle = cardTitle;
	}

	public String getCardImageUrl() {
		return cardImageUrl;
	}

	public void setCardImageUrl(String cardImageUrl) {
		this.cardImageUrl = cardImageUrl;
	}

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdcardid() {
		return idcardid;
	}

	public void setIdcardid(String idcardid) {
		this.idcardid = idcardid;
	}

	public String getParamType() {
		return mParamType;
	}

	public void setmParamType(String mParamType) {
		this.mParamType = mParamType;
	}

	public String getNetqureyurl() {
		return netqureyurl;
	}

	public void setNetqureyurl(String netqureyurl) {
		this.netqureyurl = netqureyurl;
	}

	public String getLkwd() {
		return lkwd;
	}

	public void setLkwd(String lkwd) {
		this.lkwd = lkwd;
	}

	public String getWddh() {
		return wddh;
	}

	public void setWddh(String wddh) {
		this.wddh = wddh;
	}

	public Integer getHaveQuered() {
		return haveQuered;
	}

	public void setHaveQuered(Integer haveQuered) {
		this.haveQuered = haveQuered;
	}
}
