package com.ralbemex.data;

import java.util.List;

/**
 * The decoration spending records of one month, grouped by day. Months count from 1.
 */
public class DecorationMonthData {
	private int year;
	private int month;
	private List<DecorationDayData> dayDatas;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public List<DecorationDayData> getDayDatas() {
		return dayDatas;
	}

	public void setDayDatas(List<DecorationDayData> dayDatas) {
		this.dayDatas = dayDatas;
	}
}
