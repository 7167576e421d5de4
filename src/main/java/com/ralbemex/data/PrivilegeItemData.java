package com.ralbemex.data;

/**
 * One privilege, parsed by fastjson: its image and title, and the page it opens through
 * Utility.openPageByType (actionType, param01, param02).
 */
public class PrivilegeItemData {
	private String title;
	private String imageUrl;
	private String actionType;
	private String param01;
	private String param02;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getParam01() {
		return param01;
	}

	public void setParam01(String param01) {
		this.param01 = param01;
	}

	public String getParam02() {
		return param02;
	}

	public void setParam02(String param02) {
		this.param02 = param02;
	}
}
