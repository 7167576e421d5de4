/*
 * Describes one spending category of a book: ids, a name, a drawable resource id, a record count,
 * a percent and a total, with lists of sub-categories, item records and summaries. It is
 * Parcelable. The parcel carries the scalar fields and the sub-category list, but the record and
 * summary lists are not written and come back null on the receiving side. simpleClone copies only
 * the scalar fields.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DecorationCategoryData implements Parcelable {
	private long bookId;
	private int categoryId;
	private String name;
	private int logoDrawableId;
	private int recordNum;
	private float percent;
	private float total;
	private List<DecorationSubCategoryData> subCategoryData;
	private List<DecorationItemRecordData> recordDataList;
	private List<DecorationSummaryData> summaryDataList;

	public DecorationCategoryData(){}

	/**
	 * Leaves bookId, recordNum, percent and total at 0 and every list null.
	 */
	public DecorationCategoryData(int categoryId, String name, int logoDrawableId) {
		this.categoryId = categoryId;
		this.name = name;
		this.logoDrawableId = logoDrawableId;
	}

	public DecorationCategoryData(int categoryId, String name, int logoDrawableId, int recordNum, float percent, float total) {
		this.categoryId = categoryId;
		this.name = name;
		this.logoDrawableId = logoDrawableId;
		this.recordNum = recordNum;
		this.percent = percent;
		this.total = total;
	}

	/**
	 * Reads in the same order that writeToParcel writes, with categoryId as an int before bookId
	 * as a long; swapping either side misaligns every later value.
	 */
	protected DecorationCategoryData(Parcel in) {
		categoryId = in.readInt();
		bookId = in.readLong();
		name = in.readString();
		logoDrawableId = in.readInt();
		recordNum = in.readInt();
		percent = in.readFloat();
		total = in.readFloat();
		// A fresh ArrayList is always assigned, so subCategoryData is not null after unparceling;
		// each element is rebuilt through DecorationSubCategoryData.CREATOR.
		List<DecorationSubCategoryData> tmpList = new ArrayList<>();
		in.readTypedList(tmpList, DecorationSubCategoryData.CREATOR);
		subCategoryData = tmpList;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public long getBookId() {
		return bookId;
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLogoDrawableId() {
		return logoDrawableId;
	}

	public void setLogoDrawableId(int logoDrawableId) {
		this.logoDrawableId = logoDrawableId;
	}

	public int getRecordNum() {
		return recordNum;
	}

	public void setRecordNum(int recordNum) {
		this.recordNum = recordNum;
	}

	public float getPercent() {
		return percent;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	public float getTotal() {
		return total;
	}

	public void setTotal(float total) {
		this.total = total;
	}

	public List<DecorationSubCategoryData> getSubCategoryData() {
		return subCategoryData;
	}

	public void setSubCategoryData(List<DecorationSubCategoryData> subCategoryData) {
		this.subCategoryData = subCategoryData;
	}

	public List<DecorationItemRecordData> getRecordDataList() {
		return recordDataList;
	}

	public void setRecordDataList(List<DecorationItemRecordData> recordDataList) {
		this.recordDataList = recordDataList;
	}

	public List<DecorationSummaryData> getSummaryDataList() {
		return summaryDataList;
	}

	public void setSummaryDataList(List<DecorationSummaryData> summaryDataList) {
		this.summaryDataList = summaryDataList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(categoryId);
		parcel.writeLong(bookId);
		parcel.writeString(name);
		parcel.writeInt(logoDrawableId);
		parcel.writeInt(recordNum);
		parcel.writeFloat(percent);
		parcel.writeFloat(total);
		// Each sub-category is written through its own writeToParcel, so
		// DecorationSubCategoryData's CREATOR must mirror that write for the read above to line
		// up.
		parcel.writeTypedList(subCategoryData);
	}

	public static final Creator<DecorationCategoryData> CREATOR = new Creator<DecorationCategoryData>() {
		@Override
		public DecorationCategoryData createFromParcel(Parcel in) {
			return new DecorationCategoryData(in);
		}

		@Override
		public DecorationCategoryData[] newArray(int size) {
			return new DecorationCategoryData[size];
		}
	};

	/**
	 * The copy gets the scalar fields and bookId, while all three lists stay null in it, so the
	 * copy shares no list objects with the source.
	 */
	public DecorationCategoryData simpleClone(){
		DecorationCategoryData cloneData = new DecorationCategoryData(getCategoryId(), getName(), logoDrawableId, getRecordNum(), getPercent(), getTotal());
		cloneData.setBookId(getBookId());
		return cloneData;
	}

}
