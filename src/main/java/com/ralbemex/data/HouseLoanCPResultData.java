package com.ralbemex.data;

/**
 * One row of the house-loan comparison: a title with the equal-instalment (debx) and
 * equal-principal (debj) figures, the unit they are shown in and an extra note for the debj side.
 */
public class HouseLoanCPResultData {
	private String title;
	private String debxValue; // 等额本息
	private String debjValue; // 等额本金
	private String payUnit; // 元 / 万元
	private String otherValue; // 附加说明，如每月递减

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDebxValue() {
		return debxValue;
	}

	public void setDebxValue(String debxValue) {
		this.debxValue = debxValue;
	}

	public String getDebjValue() {
		return debjValue;
	}

	public void setDebjValue(String debjValue) {
		this.debjValue = debjValue;
	}

	public String getPayUnit() {
		return payUnit;
	}

	public void setPayUnit(String payUnit) {
		this.payUnit = payUnit;
	}

	public String getOtherValue() {
		return otherValue;
	}

	public void setOtherValue(String otherValue) {
		this.otherValue = otherValue;
	}
}
