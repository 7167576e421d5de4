/*
 * Describes one supported bank: its id and name, login-type entries, account types, a customer
 * hotline, and two support flags. It is Serializable so it can be passed as a whole.
 */
package com.ralbemex.data;

import java.io.Serializable;
import java.util.List;

public class SupportBankData implements Serializable{
	private String bankId;
	private String bankName;
	private List<EbankLoginType> loginTypeList;
	/**
	 * Both support flags default to true and stay true until a setter changes them. Because they
	 * are Boolean objects rather than primitives, they can also hold null.
	 */
	private Boolean supportEmail = true;
	private Boolean supportEbank = true;
	private String hotline;// 客服热线
	private List<EbankAccountType> accountType;

	public SupportBankData() {

	}

	/**
	 * Sets only the id, name and login-type list. The hotline and accountType stay null, and both
	 * support flags keep their true defaults.
	 */
	public SupportBankData(String id, String name,
			List<EbankLoginType> loginTypeList) {

		this.bankId = id;
		this.bankName = name;
		this.loginTypeList = loginTypeList;

	}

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

	public List<EbankLoginType> getLoginTypeList() {
		return loginTypeList;
	}

	public void setLoginTypeList(List<EbankLoginType> loginTypeList) {
		this.loginTypeList = loginTypeList;
	}

	public Boolean getSupportEmail() {
		return supportEmail;
	}

	public void setSupportEmail(Boolean supportEmail) {
		this.supportEmail = supportEmail;
	}

	public Boolean getSupportEbank() {
		return supportEbank;
	}

	public void setSupportEbank(Boolean supportEbank) {
		this.supportEbank = supportEbank;
	}

	public String getHotline() {
		return hotline;
	}

	public void setHotline(String hotline) {
		this.hotline = hotline;
	}

	public List<EbankAccountType> getAccountType() {
		return accountType;
	}

	public void setAccountType(List<EbankAccountType> accountType) {
		this.accountType = accountType;
	}

	/**
	 * One entry of a bank's "loginTypeList". The app reads nothing from it (the import form is
	 * driven by accountType), so it holds no fields; fastjson skips the entry's keys.
	 */
	public static class EbankLoginType implements Serializable {
	}

}
