/*
 * Holds five counters from a credit report plus two display lists. One is a detail list whose
 * three entries get titles from string resources at construction. The other is a summary list that
 * getRecordDataList rebuilds from the counters on every call. The counters start at 0 and are set
 * one by one through the setters, so the summary shows whatever values were set before it is
 * requested.
 */
package com.ralbemex.data;

import android.content.Context;
import android.content.res.Resources;

import com.ralbemex.chazhengxin.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreditRecord implements Serializable {
	private int accountNum;
	private int closeNum;
	private int assuranceNum;
	private int overdueNum;
	private int seriousOverdueNum;
	private List<RecordDetail> recordDetailList;
	private List<CommonRecordData> recordDataList;

	/**
	 * Only the resources are read from the context, and the context itself is not stored; each of
	 * the three details gets a title and nothing else.
	 */
	public CreditRecord(Context context){
		Resources res = context.getResources();
		recordDetailList = new ArrayList<>();
		RecordDetail creditDetail1 = new RecordDetail();
		creditDetail1.setDetailTitle(res.getString(R.string.detail_credit_1));
		RecordDetail creditDetail2 = new RecordDetail();
		creditDetail2.setDetailTitle(res.getString(R.string.detail_credit_2));
		RecordDetail creditDetail3 = new RecordDetail();
		creditDetail3.setDetailTitle(res.getString(R.string.detail_credit_3));
		recordDetailList.add(creditDetail1);
		recordDetailList.add(creditDetail2);
		recordDetailList.add(creditDetail3);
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
	 * A new five-entry list is built on each call in a fixed order, so a list passed to
	 * setRecordDataList is replaced the next time this runs. The last two entries pass true as the
	 * third argument; for example, overdueNum 2 gives a fourth entry with value 2 and true.
	 */
	public List<CommonRecordData> getRecordDataList() {
		recordDataList = new ArrayList<>();
		recordDataList.add(new CommonRecordData("账户数",accountNum,false));
		recordDataList.add(new CommonRecordData("未销户",closeNum,false));
		recordDataList.add(new CommonRecordData("担保数",assuranceNum,false));
		recordDataList.add(new CommonRecordData("逾期数",overdueNum,true));
		recordDataList.add(new CommonRecordData("严重逾期",seriousOverdueNum,true));
		return recordDataList;
	}

	public void setRecordDataList(List<CommonRecordData> recordDataList) {
		this.recordDataList = recordDataList;
	}
}
