package com.ralbemex.data;

import java.io.Serializable;

/**
 * A bank of the card-application home page grid: id, name and icon URL. An empty id marks the
 * "all banks" cell.
 */
public class CommBankData implements Serializable {
	private String bankId;
	private String bankName;
	private String bankIcon;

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

	public String getBankIcon() {
		return bankIcon;
	}

	public void setBankIcon(String bankIcon) {
		this.bankIcon = bankIcon;
	}
}
