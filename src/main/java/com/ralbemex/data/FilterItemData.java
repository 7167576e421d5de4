package com.ralbemex.data;

/**
 * An entry of a filter menu: the key sent with the request, the title shown, an optional
 * subtitle and left icon resource, and whether the entry opens a second-level list.
 */
public class FilterItemData {
	private String key;
	private String title;
	private String subTitle;
	private int leftIcorn;
	private boolean isParent;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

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

	public int getLeftIcorn() {
		return leftIcorn;
	}

	public void setLeftIcorn(int leftIcorn) {
		this.leftIcorn = leftIcorn;
	}

	public boolean getIsParent() {
		return isParent;
	}

	public void setIsParent(boolean isParent) {
		this.isParent = isParent;
	}
}
