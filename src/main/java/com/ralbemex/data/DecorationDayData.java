package com.ralbemex.data;

import java.util.List;

/**
 * The decoration spending records of one day of a month.
 */
public class DecorationDayData {
	private int day;
	private List<DecorationItemRecordData> recordDataList;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public List<DecorationItemRecordData> getRecordDataList() {
		return recordDataList;
	}

	public void setRecordDataList(List<DecorationItemRecordData> recordDataList) {
		this.recordDataList = recordDataList;
	}
}
