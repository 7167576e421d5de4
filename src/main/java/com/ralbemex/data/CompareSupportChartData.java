package com.ralbemex.data;

/**
 * One bar pair of the P2P vote chart: the title, the votes of the first and second product and
 * the unit shown after them.
 */
public class CompareSupportChartData {
	private String title;
	private String value1;
	private String value2;
	private String uintDesc;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getUintDesc() {
		return uintDesc;
	}

	public void setUintDesc(String uintDesc) {
		this.uintDesc = uintDesc;
	}
}
