/*
 * Describes one decoration budget book: id, name, color, budget, update time, a delete marker and
 * two spare strings, plus two UI flags and its category list. It moves between Android components
 * as a Parcelable, and the Parcel constructor reads fields in exactly the order writeToParcel
 * writes them. Only those eight persisted fields travel through the parcel, so the two flags come
 * back false and the category list comes back null.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DecorationBookData implements Parcelable {
	private long bookId;
	private String bookName;
	private String bookColor;
	private long updateTime;
	private float budget;
	private boolean isSelected;
	private boolean isChecked;
	private List<DecorationCategoryData> categoryDataList;
	private int isDelete;
	private String exparam01;
	private String exparam02;

	public DecorationBookData(){}

	/**
	 * Sets only the color; the id, budget and update time stay 0 and the name stays null.
	 */
	public DecorationBookData(String bookColor){
		this.bookColor = bookColor;
	}

	/**
	 * The two four-argument constructors set different fields. This one sets budget and leaves
	 * updateTime at 0, while the next sets updateTime and leaves budget at 0. Their parameter
	 * orders also differ, so check which one a call resolves to.
	 */
	public DecorationBookData(long bookId, String bookName, String bookColor, float budget) {
		this.bookId = bookId;
		this.bookName = bookName;
		this.bookColor = bookColor;
		this.budget = budget;
	}

	public DecorationBookData(String bookName, String bookColor, long bookId, long updateTime) {
		this.bookName = bookName;
		this.bookColor = bookColor;
		this.bookId = bookId;
		this.updateTime = updateTime;
	}

	/**
	 * Must stay in step with writeToParcel: adding, dropping or reordering a read on one side only
	 * makes every later value come from the wrong slot.
	 */
	protected DecorationBookData(Parcel in) {
		bookId = in.readLong();
		bookName = in.readString();
		bookColor = in.readString();
		updateTime = in.readLong();
		budget = in.readFloat();
		isDelete = in.readInt();
		exparam01 = in.readString();
		exparam02 = in.readString();
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public long getBookId() {
		return bookId;
	}

	public void setBookId(long bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookColor() {
		return bookColor;
	}

	public void setBookColor(String bookColor) {
		this.bookColor = bookColor;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public float getBudget() {
		return budget;
	}

	public void setBudget(float budget) {
		this.budget = budget;
	}

	public List<DecorationCategoryData> getCategoryDataList() {
		return categoryDataList;
	}

	public void setCategoryDataList(List<DecorationCategoryData> categoryDataList) {
		this.categoryDataList = categoryDataList;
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

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	/**
	 * Android looks up this static field to rebuild instances from a Parcel; it hands the Parcel
	 * to the protected constructor.
	 */
	public static final Creator<DecorationBookData> CREATOR = new Creator<DecorationBookData>() {
		@Override
		public DecorationBookData createFromParcel(Parcel in) {
			return new DecorationBookData(in);
		}

		@Override
		public DecorationBookData[] newArray(int size) {
			return new DecorationBookData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeLong(bookId);
		parcel.writeString(bookName);
		parcel.writeString(bookColor);
		parcel.writeLong(updateTime);
		parcel.writeFloat(budget);
		parcel.writeInt(isDelete);
		parcel.writeString(exparam01);
		parcel.writeString(exparam02);
	}

	/**
	 * Copies the id, name, color and budget into a new instance; updateTime, isDelete, the spare
	 * strings, both flags and the category list keep their defaults in the copy.
	 */
	public DecorationBookData simpleClone(){
		return new DecorationBookData(getBookId(), getBookName(), getBookColor(), getBudget());
	}
}
