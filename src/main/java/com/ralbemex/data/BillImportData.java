/*
 * Holds six string fields for an account import request and passes them between Android components
 * as a Parcelable. writeToParcel writes the fields in a fixed order. CREATOR reads them back in
 * that same order into an object made by the no-argument constructor, so any added field must take
 * the same slot in both places. The no-argument constructor starts every field as an empty string
 * rather than null.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BillImportData implements Parcelable{
	
	private String importAccount;
	private String importPwd;
	private String importEmailConfirmPwd;
	private String importAttribute1;
	private String importAttribute2;
	private String importAccountType;
	
	public BillImportData()
	{
		this.importAccount="";
		this.importPwd="";
		this.importEmailConfirmPwd="";
		this.importAttribute1="";
		this.importAttribute2="";
		this.importAccountType="";
	}
	
	/**
	 * Reads the six strings in the same order writeToParcel writes them. CREATOR does not call
	 * this; it builds its objects through the no-argument constructor and assigns the fields
	 * directly.
	 */
	protected BillImportData(Parcel in) {
		importAccount = in.readString();
		importPwd = in.readString();
		importEmailConfirmPwd = in.readString();
		importAttribute1 = in.readString();
		importAttribute2 = in.readString();
		importAccountType = in.readString();
	}
	
	/**
	 * readString hands values back in write order, so account, password, confirm password, the two
	 * attributes and account type must line up exactly with writeToParcel, or each field receives
	 * its neighbour's value.
	 */
	public static final Creator<BillImportData> CREATOR = new Creator<BillImportData>() {
		@Override
		public BillImportData createFromParcel(Parcel in) {
			BillImportData data = new BillImportData();
			data.importAccount = in.readString();
			data.importPwd = in.readString();
			data.importEmailConfirmPwd = in.readString();
			data.importAttribute1 = in.readString();
			data.importAttribute2 = in.readString();
			data.importAccountType = in.readString();
			return data;
		}
		
		@Override
		public BillImportData[] newArray(int size) {
			return new BillImportData[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor or other special object.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(importAccount);
		dest.writeString(importPwd);
		dest.writeString(importEmailConfirmPwd);
		dest.writeString(importAttribute1);
		dest.writeString(importAttribute2);
		dest.writeString(importAccountType);
	}
	
	public String getImportAccount() {
		return importAccount;
	}
	public void setImportAccount(String importAccount) {
		this.importAccount = importAccount;
	}
	public String getImportPwd() {
		return importPwd;
	}
	public void setImportPwd(String importPwd) {
		this.importPwd = importPwd;
	}
	public String getImportEmailConfirmPwd() {
		return importEmailConfirmPwd;
	}
	public void setImportEmailConfirmPwd(String importEmailConfirmPwd) {
		this.importEmailConfirmPwd = importEmailConfirmPwd;
	}
	public String getImportAttribute1() {
		return importAttribute1;
	}
	public void setImportAttribute1(String importAttribute1) {
		this.importAttribute1 = importAttribute1;
	}
	public String getImportAttribute2() {
		return importAttribute2;
	}
	public void setImportAttribute2(String importAttribute2) {
		this.importAttribute2 = importAttribute2;
	}
	public String getImportAccountType() {
		return importAccountType;
	}
	public void setImportAccountType(String importAccountType) {
		this.importAccountType = importAccountType;
	}
	
}
