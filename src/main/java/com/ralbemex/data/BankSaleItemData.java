package com.ralbemex.data;

/**
 * One offer line of a search result: the bank's short name, its logo resource id (-1 when the
 * bank has none) and the offer text.
 */
public class BankSaleItemData {
	private String bankName;
	private int bkLogo;
	private String saleContent;

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public int getBkLogo() {
		return bkLogo;
	}

	public void setBKLogo(int bkLogo) {
		this.bkLogo = bkLogo;
	}

	public String getSaleContent() {
		return saleContent;
	}

	public void setSaleContent(String saleContent) {
		this.saleContent = saleContent;
	}
}
