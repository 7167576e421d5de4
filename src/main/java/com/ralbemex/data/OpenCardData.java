package com.ralbemex.data;

/**
 * A bank's card-application progress page, read from the XML row attributes ibankid, cbankname,
 * cprogressaddr and cbankicon.
 */
public class OpenCardData {
	private String mBankId;
	private String mBankName;
	private String mLinkUrl;
	private String bankIcon;

	public String getmBankId() {
		return mBankId;
	}

	public void setmBankId(String mBankId) {
		this.mBankId = mBankId;
	}

	public String getmBankName() {
		return mBankName;
	}

	public void setmBankName(String mBankName) {
		this.mBankName = mBankName;
	}

	public String getmLinkUrl() {
		return mLinkUrl;
	}

	public void setmLinkUrl(String mLinkUrl) {
		this.mLinkUrl = mLinkUrl;
	}

	public String getBankIcon() {
		return bankIcon;
	}

	public void setBankIcon(String bankIcon) {
		this.bankIcon = bankIcon;
	}
}
