package com.ralbemex.data;

/**
 * A bank that takes offline (branch) applications, parsed by Gson from "data": its id, name and
 * a short description.
 */
public class UnlineBankData {
	private String bankId;
	private String bankName;
	private String desc;

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
