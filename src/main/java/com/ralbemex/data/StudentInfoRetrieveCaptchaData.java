package com.ralbemex.data;

import java.io.Serializable;

/**
 * What the student-info password reset has collected so far (real name, ID number, phone), passed
 * on to the reset-code screen as a Serializable extra.
 */
public class StudentInfoRetrieveCaptchaData implements Serializable {
	private String name;
	private String idNumber;
	private String phoneNumber;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
