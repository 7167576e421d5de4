package com.ralbemex.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A general list entry: a title, subtitle, picture and target (a bank, theme or shop id, or a
 * URL), with a type, an extra text, an int value (e.g. an image resource) and, for coupon groups,
 * the group's coupons and whether the group is checked. Serializable because coupon groups travel
 * in fragment arguments.
 */
public class MainQuickData implements Serializable {
	private String title;
	private String subTitle;
	private String picUrl;
	private String target;
	private String type;
	private String extends1;
	private int mIntValue;
	private ArrayList<CouponData> mSubListData;
	private boolean isChecked;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExtends1() {
		return extends1;
	}

	public void setExtends1(String extends1) {
		this.extends1 = extends1;
	}

	public int getmIntValue() {
		return mIntValue;
	}

	public void setmIntValue(int mIntValue) {
		this.mIntValue = mIntValue;
	}

	public ArrayList<CouponData> getmSubListData() {
		return mSubListData;
	}

	public void setmSubListData(ArrayList<CouponData> mSubListData) {
		this.mSubListData = mSubListData;
	}

	public boolean getIsChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
