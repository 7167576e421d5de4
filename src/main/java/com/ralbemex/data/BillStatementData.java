/*
 * Groups one statement's month, total, bill day and import type, all strings that start empty,
 * with a list of item entries.
 */
package com.ralbemex.data;

import java.util.ArrayList;

public class BillStatementData {
	
	private String mMonth = "";
	private String mTotalMoney = "";
	private String mBillDay = "";
	private String mImporttype = "";
	/**
	 * Created once and never replaced. resetTypeList and addItemToTypeList change its contents in
	 * place, so a list obtained earlier from getTypeList stays current.
	 */
	private ArrayList<BillStatementItemData> mTypeList=new ArrayList<BillStatementItemData>();
	
	public BillStatementData(){
		
	}
	
	public String getMonth() {
		return mMonth;
	}
	
	public void setMonth(String month) {
		this.mMonth = month;
	}

	public String getTotalMoney() {
		return mTotalMoney;
	}
	
	public String getmBillDay() {
		return mBillDay;
	}

	public void setmBillDay(String mBillDay) {
		this.mBillDay = mBillDay;
	}

	public void setTotalMoney(String totalMoney) {
		this.mTotalMoney = totalMoney;
	}
	
	public String getmImporttype() {
		return mImporttype;
	}

	public void setmImporttype(String mImporttype) {
		this.mImporttype = mImporttype;
	}

	public ArrayList<BillStatementItemData> getTypeList() {
		return mTypeList;
	}
	
	public void resetTypeList(ArrayList<BillStatementItemData> lists) {
		// Passing the list returned by getTypeList empties it, because clear runs before addAll
		// copies from that same object.
		mTypeList.clear();
		mTypeList.addAll(lists);
	}
	
	public void addItemToTypeList(BillStatementItemData data){
		mTypeList.add(data);
	}

}
