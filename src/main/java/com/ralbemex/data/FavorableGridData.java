/*
 * Holds one shop tile of the offers home page, with the shop's offers kept as a list of
 * FavorableActivityData. Each field is set by name and returned as stored, and any field missing
 * from the source stays null.
 */
package com.ralbemex.data;

import java.util.List;

/**
 * A shop tile of the offers home page: id, name, logo URL, slogan and its offers.
 */
public class FavorableGridData {
	private String shopid;
	private String shopname;
	private String shoplogo;
	private String shopslogan;
	private List<FavorableActivityData> activity;

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getShoplogo() {
		return shoplogo;
	}

	public void setShoplogo(String shoplogo) {
		this.shoplogo = shoplogo;
	}

	public String getShopslogan() {
		return shopslogan;
	}

	public void setShopslogan(String shopslogan) {
		this.shopslogan = shopslogan;
	}

	/**
	 * Returns the stored list itself, so a caller has to handle both null and an empty list.
	 */
	public List<FavorableActivityData> getActivity() {
		return activity;
	}

	public void setActivity(List<FavorableActivityData> activity) {
		this.activity = activity;
	}
}
