package com.ralbemex.data;

/**
 * Parsed by fastjson in two shapes: a bank entry of the raise-limit bank lists (bankId,
 * bankName) and an apply type of a bank's raise-limit page (type "0" SMS, "1" phone, "2" WeChat,
 * "3" online bank, with its message, phone number and online-bank URL).
 */
public class IncreaseLimitData {
	private String bankId;
	private String bankName;
	private String type;
	private String message;
	private String phoneNum;
	private String iBankUrl;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getIBankUrl() {
		return iBankUrl;
	}

	public void setIBankUrl(String iBankUrl) {
		this.iBankUrl = iBankUrl;
	}
}
