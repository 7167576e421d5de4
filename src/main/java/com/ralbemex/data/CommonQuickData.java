package com.ralbemex.data;

/**
 * A quick-entry cell: title, subtitle, picture (a drawable resource id as a decimal string) and
 * the value the entry opens.
 */
public class CommonQuickData {
	private String title;
	private String subTitle;
	private String pic;
	private String value;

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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
