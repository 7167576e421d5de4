package com.ralbemex.data;

/**
 * One offer of a shop: its type key ("type_..." picks the icon) and title.
 */
public class FavorableActivityData {
	private String cptype;
	private String ctitle;

	public String getCptype() {
		return cptype;
	}

	public void setCptype(String cptype) {
		this.cptype = cptype;
	}

	public String getCtitle() {
		return ctitle;
	}

	public void setCtitle(String ctitle) {
		this.ctitle = ctitle;
	}
}
