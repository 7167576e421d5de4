/*
 * Holds the query counts for organizations and individuals, along with two detail entries whose
 * titles come from string resources. The constructor needs a Context to build those entries.
 * getRecordDataList turns the two counts into display rows, so set the counts before calling it.
 */
package com.ralbemex.data;

import android.content.Context;
import android.content.res.Resources;

import com.ralbemex.chazhengxin.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 查询记录
 * 
 */
public class QueryRecord implements Serializable {

	private int organizationNum;
	private int personalNum;
	private List<RecordDetail> recordDetailList;
	private List<CommonRecordData> recordDataList;

	/**
	 * Builds the detail list with exactly two RecordDetail entries, in this order: detail_query_1
	 * first, then detail_query_2. Only the titles are set here.
	 */
	public QueryRecord(Context context) {
		Resources r = context.getResources();
		recordDetailList = new ArrayList<RecordDetail>();

		RecordDetail detail = new RecordDetail();
		detail.setDetailTitle(r.getString(R.string.detail_query_1));

		RecordDetail detail2 = new RecordDetail();
		detail2.setDetailTitle(r.getString(R.string.detail_query_2));

		recordDetailList.add(detail);
		recordDetailList.add(detail2);
	}

	public int getOrganizationNum() {
		return organizationNum;
	}

	public void setOrganizationNum(int organization) {
		this.organizationNum = organization;
	}

	public int getPersonalNum() {
		return personalNum;
	}

	public void setPersonalNum(int personal) {
		this.personalNum = personal;
	}

	public List<RecordDetail> getRecordDetailList() {
		return recordDetailList;
	}

	public void setRecordDetailList(List<RecordDetail> recordDetailList) {
		this.recordDetailList = recordDetailList;
	}

	public List<CommonRecordData> getRecordDataList() {
		// The list is rebuilt on every call from the current counts. Organization comes first and
		// personal second, both with a false third argument. A list stored earlier through
		// setRecordDataList is replaced by this call.
		recordDataList = new ArrayList<CommonRecordData>();
		recordDataList.add(new CommonRecordData("机构查询", organizationNum, false));
		recordDataList.add(new CommonRecordData("个人查询", personalNum, false));
		return recordDataList;
	}

	public void setRecordDataList(List<CommonRecordData> recordDataList) {
		this.recordDataList = recordDataList;
	}

}
