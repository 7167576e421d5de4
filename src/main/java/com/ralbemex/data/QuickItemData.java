/*
 * Four strings, each stored unchecked by its setter and null until then; nothing is derived, so a
 * null target or pic is handed on as it is.
 */
package com.ralbemex.data;

/**
 * A recommended app: name, description, logo URL and download URL.
 */
public class QuickItemData {
	private String title;
	private String subTitle;
	private String pic;
	private String target;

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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
