package com.ralbemex.data;

import java.io.Serializable;

/**
 * One count of a credit report section (e.g. "逾期数" 2). warning marks counts that are bad news
 * when above zero, such as overdue or court records.
 */
public class CommonRecordData implements Serializable {
	private String title;
	private int num;
	private boolean warning;

	public CommonRecordData(String title, int num, boolean warning) {
		this.title = title;
		this.num = num;
		this.warning = warning;
	}

	public String getTitle() {
		return title;
	}

	public int getNum() {
		return num;
	}

	public boolean isWarning() {
		return warning;
	}
}
