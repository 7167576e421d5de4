package com.ralbemex.data;

/**
 * A quick entry of the voucher page, read from XML and cached in the voucher quick-entry table:
 * type ("0" topic, "1" and "2" link entries), title, subtitle, picture and target (a topic id or
 * URL).
 */
public class QuickEnterData {
	private String type;
	private String title;
	private String subTitle;
	private String picUrl;
	private String target;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
