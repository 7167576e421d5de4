package com.ralbemex.data;

/**
 * One row of a section on the "my application data" screen. pageId names the page that edits the
 * field (negative ids cannot be edited from the list), index the field's position on that page.
 * value keeps the stored value, showValue the text shown.
 */
public class ApplyCardInfoItemData {
	private int pageId;
	private int index;
	private String title;
	private String propertyName;
	private String value;
	private String showValue;
	/**
	 * Rows show their edit mark unless a caller turns it off.
	 */
	private boolean showEdit = true;
	private boolean editable;

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getShowValue() {
		return showValue;
	}

	public void setShowValue(String showValue) {
		this.showValue = showValue;
	}

	public boolean isShowEdit() {
		return showEdit;
	}

	public void setShowEdit(boolean showEdit) {
		this.showEdit = showEdit;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
