package com.ralbemex.data;

import java.io.Serializable;

/**
 * A subject (themed) card block of the apply-card index, parsed by fastjson from "subjectCards":
 * its title, subtitle and picture, and the page it opens through Utility.openPageByType
 * (actionType, param01, param02), like the index's other entries.
 */
public class SubjectCardData implements Serializable {
	private String title;
	private String subTitle;
	private String picUrl;
	private String actionType;
	private String param01;
	private String param02;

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
