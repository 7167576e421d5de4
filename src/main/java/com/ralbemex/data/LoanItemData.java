/*
 * Holds one loan product as a plain bean: fastjson fills it through the setters and screens read
 * it back through the getters. Every field, including the fee rate and applicant count, is a
 * String, so any sorting or arithmetic needs parsing first.
 */
package com.ralbemex.data;

import java.io.Serializable;

/**
 * One loan product of the credit life page, parsed by fastjson from the "Loans" array.
 */
public class LoanItemData implements Serializable {
	private String loanName;
	private String loanDesc;
	private String monthlyFee; // 月费率
	private String applyNum; // 申请人数
	private String picUrl;
	/**
	 * loanUrl and picUrl are kept as given; nothing here checks that they are well-formed.
	 */
	private String loanUrl;

	public String getLoanName() {
		return loanName;
	}

	public void setLoanName(String loanName) {
		this.loanName = loanName;
	}

	public String getLoanDesc() {
		return loanDesc;
	}

	public void setLoanDesc(String loanDesc) {
		this.loanDesc = loanDesc;
	}

	public String getMonthlyFee() {
		return monthlyFee;
	}

	public void setMonthlyFee(String monthlyFee) {
		this.monthlyFee = monthlyFee;
	}

	public String getApplyNum() {
		return applyNum;
	}

	public void setApplyNum(String applyNum) {
		this.applyNum = applyNum;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getLoanUrl() {
		return loanUrl;
	}

	public void setLoanUrl(String loanUrl) {
		this.loanUrl = loanUrl;
	}
}
