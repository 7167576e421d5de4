package com.ralbemex.data;

import java.io.Serializable;

/**
 * One way to log in to a bank's online banking (e.g. card number or ID): its name, the password
 * hint and type, and up to two extra inputs, named by attribute1 and attribute2 (empty when not
 * needed).
 */
public class EbankAccountType implements Serializable {
	private String accountTypeName;
	private String passwordHint;
	private String pwdType;
	private String attribute1;
	private String attribute2;

	public String getAccountTypeName() {
		return accountTypeName;
	}

	public void setAccountTypeName(String accountTypeName) {
		this.accountTypeName = accountTypeName;
	}

	public String getPasswordHint() {
		return passwordHint;
	}

	public void setPasswordHint(String passwordHint) {
		this.passwordHint = passwordHint;
	}

	public String getPwdType() {
		return pwdType;
	}

	public void setPwdType(String pwdType) {
		this.pwdType = pwdType;
	}

	public String getAttribute1() {
		return attribute1;
	}

	public void setAttribute1(String attribute1) {
		this.attribute1 = attribute1;
	}

	public String getAttribute2() {
		return attribute2;
	}

	public void setAttribute2(String attribute2) {
		this.attribute2 = attribute2;
	}
}
