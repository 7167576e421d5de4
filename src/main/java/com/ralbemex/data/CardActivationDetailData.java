package com.ralbemex.data;

import java.io.Serializable;
import java.util.List;

/**
 * How a bank's card is activated, parsed by fastjson from a bank's "cactivation" JSON: phone
 * number, SMS text and number, web page, online-banking steps and a note. Empty fields mean the
 * bank does not offer that way.
 */
public class CardActivationDetailData implements Serializable {
	private String phone;
	private String smscontent;
	private String smsphone;
	private String web;
	private List<BankActionType> ebank;
	private String note;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSmscontent() {
		return smscontent;
	}

	public void setSmscontent(String smscontent) {
		this.smscontent = smscontent;
	}

	public String getSmsphone() {
		return smsphone;
	}

	public void setSmsphone(String smsphone) {
		this.smsphone = smsphone;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public List<BankActionType> getEbank() {
		return ebank;
	}

	public void setEbank(List<BankActionType> ebank) {
		this.ebank = ebank;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * One online-banking way: a title and its steps, separated by "|".
	 */
	public static class BankActionType implements Serializable {
		private String title;
		private String content;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
