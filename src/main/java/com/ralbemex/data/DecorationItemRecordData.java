/*
 * Describes one spending entry within a book: record, book, category and sub-category ids, the
 * sub-category name, an amount, an update time, a remark, a day number, a delete marker and four
 * spare strings. It is Parcelable and, unlike the book and category types, writes every one of its
 * fields, so a parceled copy arrives complete. Its only constructors are an empty one and the
 * Parcel one, so values are filled in through setters.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DecorationItemRecordData implements Parcelable {
	private long recordId;
	private long bookId;
	private int categoryId;
	/**
	 * subCategoryId is a long while categoryId is an int, so they go through writeLong and
	 * writeInt respectively and cannot trade places in the parcel order.
	 */
	private long subCategoryId;
	private String subCategoryName;
	private float expenditure;
	private long updateTime;
	private String remark;
	private int day;
	private int isDelete;
	private String exparam01;
	private String exparam02;
	private String exparam03;
	private String exparam04;

	public DecorationItemRecordData(){}

	/**
	 * Reads in writeToParcel's order, which differs from the declaration order: updateTime comes
	 * before expenditure, and isDelete before day. A new field must be added at the same position
	 * in both methods, or every later value is read from the wrong slot.
	 */
	protected DecorationItemRecordData(Parcel in) {
		recordId = in.readLong();
		bookId = in.readLong();
		categoryId = in.readInt();
		subCategoryId = in.readLong();
		subCategoryName = in.readString();
		updateTime = in.readLong();
		expenditure = in.readFloat();
		remark = in.readString();
		isDelete = in.readInt();
		day = in.readInt();
		exparam01 = in.readString();
		exparam02 = in.readString();
		exparam03 = in.readString();
		exparam04 = in.readString();
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public long getBookId() {
		return bookId;
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public long getSubCategoryId() {
		return subCategoryId;
	}

	public void setSubCategoryId(long subCategoryId) {
		this.subCategoryId = subCategoryId;
	}

	public float getExpenditure() {
		return expenditure;
	}

	public void setExpenditure(float expenditure) {
		this.expenditure = expenditure;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getExparam01() {
		return exparam01;
	}

	public void setExparam01(String exparam01) {
		this.exparam01 = exparam01;
	}

	public String getExparam02() {
		return exparam02;
	}

	public void setExparam02(String exparam02) {
		this.exparam02 = exparam02;
	}

	public String getExparam03() {
		return exparam03;
	}

	public void setExparam03(String exparam03) {
		this.exparam03 = exparam03;
	}

	public String getExparam04() {
		return exparam04;
	}

	public void setExparam04(String exparam04) {
		this.exparam04 = exparam04;
	}

	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getSubCategoryName() {
		return subCategoryName;
	}

	public void setSubCategoryName(String subCategoryName) {
		this.subCategoryName = subCategoryName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeLong(recordId);
		parcel.writeLong(bookId);
		parcel.writeInt(categoryId);
		parcel.writeLong(subCategoryId);
		parcel.writeString(subCategoryName);
		parcel.writeLong(updateTime);
		parcel.writeFloat(expenditure);
		parcel.writeString(remark);
		parcel.writeInt(isDelete);
		parcel.writeInt(day);
		parcel.writeString(exparam01);
		parcel.writeString(exparam02);
		parcel.writeString(exparam03);
		parcel.writeString(exparam04);
	}

	/**
	 * Android looks up this static field to rebuild entries from a Parcel; it hands the Parcel to
	 * the protected constructor, and newArray only allocates an array of nulls of the requested
	 * size.
	 */
	public static final Creator<DecorationItemRecordData> CREATOR = new Creator<DecorationItemRecordData>() {
		@Override
		public DecorationItemRecordData createFromParcel(Parcel in) {
			return new DecorationItemRecordData(in);
		}

		@Override
		public DecorationItemRecordData[] newArray(int size) {
			return new DecorationItemRecordData[size];
		}
	};
}
