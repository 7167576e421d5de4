/*
 * Holds one bank's offer at a shop as plain strings plus a display flag, with a getter and setter
 * per field. Nothing is checked or derived, so each string getter returns null until its setter
 * runs.
 */
package com.ralbemex.data;

import java.io.Serializable;

/**
 * One bank's offer at a shop. It is kept in ShopInfoData, which travels as Serializable.
 * expandAll records whether the offer's text is shown in full.
 */
public class BankSaleData implements Serializable {
	private String bankName;
	private String bankShortName;
	private String title;
	private String activityTime;
	private String endTime;
	private String detail;
	private String saleType;
	private String openCardUrl;
	/**
	 * Starts false on every new instance, so an offer shows collapsed until a caller sets it. The
	 * field is not transient, so it is serialized with the object and keeps its value when the
	 * offer is passed on.
	 */
	private boolean expandAll;

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankShortName() {
		return bankShortName;
	}

	public void setBankShortName(String bankShortName) {
		this.bankShortName = bankShortName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getActivityTime() {
		return activityTime;
	}

	public void setActivityTime(String activityTime) {
		this.activityTime = activityTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getSaleType() {
		return saleType;
	}

	public void setSaleType(String saleType) {
		this.saleType = saleType;
	}

	public String getOpenCardUrl() {
		return openCardUrl;
	}

	public void setOpenCardUrl(String openCardUrl) {
		this.openCardUrl = openCardUrl;
	}

	public boolean isExpandAll() {
		return expandAll;
	}

	public void setExpandAll(boolean expandAll) {
		this.expandAll = expandAll;
	}
}
