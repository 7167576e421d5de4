package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One titled group of credit-report detail lines. The list starts empty, and the report parsers
 * add the lines of their group to it. Serializable as part of the record beans, Parcelable for
 * the detail screen's list extra.
 */
public class RecordDetail implements Serializable, Parcelable {
	private String detailTitle;
	private List<String> detailList = new ArrayList<String>();

	public RecordDetail() {
	}

	protected RecordDetail(Parcel in) {
		detailTitle = in.readString();
		detailList = in.createStringArrayList();
	}

	public static final Creator<RecordDetail> CREATOR = new Creator<RecordDetail>() {
		@Override
		public RecordDetail createFromParcel(Parcel in) {
			return new RecordDetail(in);
		}

		@Override
		public RecordDetail[] newArray(int size) {
			return new RecordDetail[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(detailTitle);
		dest.writeStringList(detailList);
	}

	public String getDetailTitle() {
		return detailTitle;
	}

	public void setDetailTitle(String detailTitle) {
		this.detailTitle = detailTitle;
	}

	public List<String> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<String> detailList) {
		this.detailList = detailList;
	}

	/**
	 * The number of detail lines, 0 when there is no list.
	 */
	public int getDetailCount() {
		return detailList == null ? 0 : detailList.size();
	}
}
