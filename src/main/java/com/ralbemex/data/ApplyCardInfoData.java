package com.ralbemex.data;

import java.util.ArrayList;

/**
 * One section of the "my application data" screen: a title, the section code (base 1, work 2,
 * contacts 3, replenish 4, detail 5) and its rows. The row list starts empty and is filled in
 * place through getItemList().
 */
public class ApplyCardInfoData {
	private String title;
	private int partId;
	private ArrayList<ApplyCardInfoItemData> itemList = new ArrayList<ApplyCardInfoItemData>();

	public ApplyCardInfoData(String title, int partId) {
		this.title = title;
		this.partId = partId;
	}

	public String getTitle() {
		return title;
	}

	public int getPartId() {
		return partId;
	}

	/**
	 * Returns the internal list itself, so adding or clearing through it changes this section.
	 */
	public ArrayList<ApplyCardInfoItemData> getItemList() {
		return itemList;
	}
}
