/*
 * Pairs one bill title with a growing list of bill details and an import type. The constructor
 * gives every field an empty value, so the getters do not return null unless a setter is passed
 * null. Details are appended through addDetailItemToList or through the live list returned by
 * getBillDetailList.
 */
package com.ralbemex.data;

import java.util.ArrayList;

public class BillData {
	private BillTitleData mTitleData;
	private ArrayList<BillDetailData> mBillDetailList;
    private String importtype;

	public BillData() {
		mTitleData = new BillTitleData();
		mBillDetailList = new ArrayList<BillDetailData>();
        importtype ="";
	}
	
	public void setTitleData(BillTitleData titleData) {
		mTitleData = titleData;
	}

	public BillTitleData getTitleData() {
		return mTitleData;
	}
	
	public void addDetailItemToList(BillDetailData data) {
		mBillDetailList.add(data);
	}
	
	public ArrayList<BillDetailData> getBillDetailList() {
		return mBillDetailList;
	}

    public String getImporttype() {
        return importtype;
    }

    public void setImporttype(String importtype) {
        this.importtype = importtype;
    }

}
