package com.ralbemex.data;

import android.content.Context;
import android.content.res.Resources;

import com.ralbemex.chazhengxin.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 贷款记录: summary counts of a credit report's loans, plus two titled detail rows that the
 * constructor creates (overdue accounts first, then accounts never overdue).
 */
public class LoanRecord implements Serializable {
	private int accountNum;
	private int closeNum;
	private int assuranceNum;
	private int overdueNum;
	private int seriousOverdueNum;
	private List<RecordDetail> recordDetailList;
	private List<CommonRecordData> recordDataList;

	/**
	 * The Context is only used to read the two detail titles; it is not kept.
	 */
	public LoanRecord(Context context) {
		Resources res = context.getResources();
		recordDetailList = new ArrayList<RecordDetail>();
		RecordDetail loanDetail1 = new RecordDetail();
		loanDetail1.setDetailTitle(res.getString(R.string.detail_loan_1));
		RecordDetail loanDetail2 = new RecordDetail();
		loanDetail2.setDetailTitle(res.getString(R.string.detail_loan_2));
		recordDetailList.add(loanDetail1);
		recordDetailList.add(loanDetail2);
	}

	public int getAccountNum() {
		return accountNum;
	}

	public void setAccountNum(int accountNum) {
		this.accountNum = accountNum;
	}

	public int getCloseNum() {
		return closeNum;
	}

	public void setCloseNum(int closeNum) {
		this.closeNum = closeNum;
	}

	public int getAssuranceNum() {
		return assuranceNum;
	}

	public void setAssuranceNum(int assuranceNum) {
		this.assuranceNum = assuranceNum;
	}

	public int getOverdueNum() {
		return overdueNum;
	}

	public void setOverdueNum(int overdueNum) {
		this.overdueNum = overdueNum;
	}

	public int getSeriousOverdueNum() {
		return seriousOverdueNum;
	}

	public void setSeriousOverdueNum(int seriousOverdueNum) {
		this.seriousOverdueNum = seriousOverdueNum;
	}

	public List<RecordDetail> getRecordDetailList() {
		return recordDetailList;
	}

	public void setRecordDetailList(List<RecordDetail> recordDetailList) {
		this.recordDetailList = recordDetailList;
	}

	/**
	 * Rebuilt from the five counts on every call, like the other record beans. Only the two
	 * overdue rows are marked.
	 */
	public List<CommonRecordData> getRecordDataList() {
		recordDataList = new ArrayList<CommonRecordData>();
		recordDataList.add(new CommonRecordData("账户数", accountNum, false));
		recordDataList.add(new CommonRecordData("未结清", closeNum, false));
		recordDataList.add(new CommonRecordData("担保数", assuranceNum, false));
		recordDataList.add(new CommonRecordData("逾期数", overdueNum, true));
		recordDataList.add(new CommonRecordData("严重逾期", seriousOverdueNum, true));
		return recordDataList;
	}

	public void setRecordDataList(List<CommonRecordData> recordDataList) {
		this.recordDataList = recordDataList;
	}
}
