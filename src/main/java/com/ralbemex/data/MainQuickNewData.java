package com.ralbemex.data;

import java.io.Serializable;

/**
 * An entry of the home-style pages (banner, quick entry, news, welfare, loan, ...), parsed by
 * fastjson or by hand from objects with the same keys. A click opens it through
 * Utility.openPageByType with actionType, title, param01 and param02; type says which section it
 * belongs to.
 */
public class MainQuickNewData implements Serializable {
	private String type;
	private String actionType;
	private String title;
	private String subTitle;
	private String picUrl;
	private String param01;
	private String param02;
	private String param03;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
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

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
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

	public String getParam03() {
		return param03;
	}

	public void setParam03(String param03) {
		this.param03 = param03;
	}
}
