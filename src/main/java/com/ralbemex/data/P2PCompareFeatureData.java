/*
 * Holds one row of a two-product comparison: a shared title and icon, then parallel fields
 * suffixed 01 and 02, one set per product. Only setters and getters exist; nothing links the two
 * sides, so a caller fills each side itself and an unset side stays null.
 */
package com.ralbemex.data;

/**
 * One feature row of the P2P product detail or comparison: the feature title and icon resource,
 * then each product's (01 and 02) value, subtitle and name.
 */
public class P2PCompareFeatureData {
	private String title;
	/**
	 * An int resource id set in code, unlike the text fields; it is 0 when never set.
	 */
	private int pic;
	private String ptitle01;
	private String ptitle02;
	private String pSubtitle01;
	private String pSubtitle02;
	private String pname01;
	private String pname02;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPic() {
		return pic;
	}

	public void setPic(int pic) {
		this.pic = pic;
	}

	public String getPtitle01() {
		return ptitle01;
	}

	public void setPtitle01(String ptitle01) {
		this.ptitle01 = ptitle01;
	}

	public String getPtitle02() {
		return ptitle02;
	}

	public void setPtitle02(String ptitle02) {
		this.ptitle02 = ptitle02;
	}

	public String getPSubtitle01() {
		return pSubtitle01;
	}

	public void setPSubtitle01(String pSubtitle01) {
		this.pSubtitle01 = pSubtitle01;
	}

	public String getPSubtitle02() {
		return pSubtitle02;
	}

	public void setPSubtitle02(String pSubtitle02) {
		this.pSubtitle02 = pSubtitle02;
	}

	public String getPname01() {
		return pname01;
	}

	public void setPname01(String pname01) {
		this.pname01 = pname01;
	}

	public String getPname02() {
		return pname02;
	}

	public void setPname02(String pname02) {
		this.pname02 = pname02;
	}
}
