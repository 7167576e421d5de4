/*
 * Describes one quick tool entry: a title, a subtitle, a local picture resource id, a picture
 * string, and a target. Title, picture and target start as "", the subtitle starts as null, and
 * the local picture id starts at -1.
 */
package com.ralbemex.data;

/**
 * 
 * 工具快捷项实体类
 * 
 */
public class ToolQuickItemData {

	private String mTitle = "";
	private String mSubTitle;
	/**
	 * Stays -1 until setLocalPic is called. Any other value is taken as given, with no check.
	 */
	private int mLocalPic = -1;
	private String mPic = "";
	private String mTarget = "";

	public ToolQuickItemData() {

	}

	public void setTitle(String value) {
		mTitle = value;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setSubTitle(String value) {
		mSubTitle = value;
	}

	public String getSubTitle() {
		return mSubTitle;
	}

	public void setPic(String value) {
		mPic = value;
	}

	public String getPic() {
		return mPic;
	}

	public void setTarget(String value) {
		mTarget = value;
	}

	public String getTarget() {
		return mTarget;
	}

	public void setLocalPic(int value) {
		mLocalPic = value;
	}

	public int getLocalPic() {
		return mLocalPic;
	}
}
