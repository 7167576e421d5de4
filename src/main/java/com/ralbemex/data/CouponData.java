/*
 * Describes one coupon by id, picture url, title, date, price, collected count, expiry string and
 * a selected flag, and it can be passed as either a Parcelable or a Serializable. Parceling writes
 * the seven strings and then the flag as one byte. CREATOR reads them back in that order into an
 * object from the implicit no-argument constructor, so a new field must take the same slot in
 * both.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CouponData implements Parcelable, Serializable {
	// 是否选中
	private boolean isMove;
	/**
	 * 唯一ID
	 */
	private String mCouponId;
	/**
	 * 卡券图标
	 */
	private String mPicUrl;
	/**
	 * 卡券题目
	 */
	private String mTitle;
	/**
	 * 卡券有效日期
	 */
	private String mDate;
	/**
	 * 卡券价格
	 */
	private String mPrice;
	/**
	 * 卡券收藏人数
	 */
	private String mCollected;
	/**
	 * 卡券是否过期
	 */
	private String isExpire;

	public static final Creator<CouponData> CREATOR = new Creator<CouponData>() {
		@Override
		public CouponData createFromParcel(Parcel in) {
			CouponData data = new CouponData();
			data.mCouponId = in.readString();
			data.mPicUrl = in.readString();
			data.mTitle = in.readString();
			data.mDate = in.readString();
			data.mPrice = in.readString();
			data.mCollected = in.readString();
			data.isExpire = in.readString();
			// Any nonzero byte reads as true, and writeToParcel only ever writes 1 or 0.
			data.isMove = in.readByte() != 0;
			return data;
		}

		@Override
		public CouponData[] newArray(int size) {
			return new CouponData[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mCouponId);
		dest.writeString(mPicUrl);
		dest.writeString(mTitle);
		dest.writeString(mDate);
		dest.writeString(mPrice);
		dest.writeString(mCollected);
		dest.writeString(isExpire);
		dest.writeByte((byte) (isMove ? 1 : 0));
	}

	public void setCouponId(String couponId) {
		this.mCouponId = couponId;
	}

	public String getCouponId() {
		return mCouponId;
	}

	public void setPicUrl(String picUrl) {
		this.mPicUrl = picUrl;
	}

	public String getPicUrl() {
		return mPicUrl;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setDate(String date) {
		this.mDate = date;
	}

	public String getDate() {
		return mDate;
	}

	public void setPrice(String price) {
		this.mPrice = price;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setCollected(String collected) {
		this.mCollected = collected;
	}

	public String getCollected() {
		return mCollected;
	}

	/**
	 * Expiry is kept as a string rather than a boolean, so callers must check its text to decide
	 * whether the coupon has expired.
	 */
	public String getIsExpire() {
		return isExpire;
	}

	public void setIsExpire(String isExpire) {
		this.isExpire = isExpire;
	}

	public boolean getIsMove() {
		return isMove;
	}

	public void setIsMove(boolean isMove) {
		this.isMove = isMove;
	}

}
