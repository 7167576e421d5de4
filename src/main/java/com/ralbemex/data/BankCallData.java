package com.ralbemex.data;

import java.util.ArrayList;

/**
 * A bank's service numbers as read from assets/bank.json: bank id, name and the entries of its
 * "info" array. The entry list starts empty, so a bank that is not in the file shows no entries.
 */
public class BankCallData {
	private String bid;
	private String name;
	private ArrayList<BankInfo> infos = new ArrayList<BankInfo>();

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<BankInfo> getInfos() {
		return infos;
	}

	public void setInfos(ArrayList<BankInfo> infos) {
		this.infos = infos;
	}

	/**
	 * One service entry: a title and phone number; entries of type 1 also carry an SMS text
	 * (content) and a note (msg).
	 */
	public static class BankInfo {
		private int type;
		private String title;
		private String phonenum;
		private String content;
		private String msg;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getPhonenum() {
			return phonenum;
		}

		public void setPhonenum(String phonenum) {
			this.phonenum = phonenum;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}
}
