package com.ralbemex.data;

import java.io.Serializable;

/**
 * One option of a card-application filter page: its id and name, whether it is the page's
 * default choice, whether it is chosen now, whether choosing it earns a star (an answer that
 * helps the application), and whether it excludes every other option (such as "暂无").
 */
public class IntelligentFilterItemData implements Serializable, Cloneable {
	private int itemId;
	private String itemName;
	private boolean defaultSelected;
	private boolean isSelected;
	private boolean star;
	private boolean exclusive;

	public IntelligentFilterItemData(int itemId, String itemName) {
		this(itemId, itemName, false);
	}

	public IntelligentFilterItemData(int itemId, String itemName, boolean defaultSelected) {
		this(itemId, itemName, defaultSelected, false, false);
	}

	public IntelligentFilterItemData(int itemId, String itemName, boolean defaultSelected,
			boolean isSelected, boolean star) {
		this(itemId, itemName, defaultSelected, isSelected, star, false);
	}

	public IntelligentFilterItemData(int itemId, String itemName, boolean defaultSelected,
			boolean isSelected, boolean star, boolean exclusive) {
		this.itemId = itemId;
		this.itemName = itemName;
		this.defaultSelected = defaultSelected;
		this.isSelected = isSelected;
		this.star = star;
		this.exclusive = exclusive;
	}

	public int getItemId() {
		return itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public boolean isDefaultSelected() {
		return defaultSelected;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isStar() {
		return star;
	}

	public boolean isExclusive() {
		return exclusive;
	}

	/**
	 * A field-by-field copy, so a changed selection on the copy leaves this item alone.
	 */
	@Override
	public IntelligentFilterItemData clone() {
		try {
			return (IntelligentFilterItemData) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
