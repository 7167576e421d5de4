package com.ralbemex.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One page of the card-application filter: its title and subtitle, the submit button text, a tip,
 * the chosen item ids (comma separated, e.g. "11,6"), how many columns the options take, whether
 * several options may be chosen, the options, the property name the answer is stored under, the
 * page id, and whether the page may be submitted with nothing chosen.
 */
public class IntelligentFilterData implements Serializable {
	private String title;
	private String subTitle;
	private String btnText;
	private String tip;
	private String selecteds;
	private int columNum;
	private boolean multiSelect;
	private List<IntelligentFilterItemData> itemDataList;
	private String propertyName;
	private int pageId;
	private boolean allowEmpty;

	public IntelligentFilterData() {
	}

	public IntelligentFilterData(String title, String subTitle, String btnText, String tip,
			String selecteds, int columNum, boolean multiSelect, IntelligentFilterItemData[] items,
			String propertyName, int pageId) {
		this(title, subTitle, btnText, tip, selecteds, columNum, multiSelect, items, propertyName,
				pageId, false);
	}

	public IntelligentFilterData(String title, String subTitle, String btnText, String tip,
			String selecteds, int columNum, boolean multiSelect, IntelligentFilterItemData[] items,
			String propertyName, int pageId, boolean allowEmpty) {
		this.title = title;
		this.subTitle = subTitle;
		this.btnText = btnText;
		this.tip = tip;
		this.selecteds = selecteds;
		this.columNum = columNum;
		this.multiSelect = multiSelect;
		this.itemDataList = items == null ? new ArrayList<IntelligentFilterItemData>()
				: new ArrayList<IntelligentFilterItemData>(Arrays.asList(items));
		this.propertyName = propertyName;
		this.pageId = pageId;
		this.allowEmpty = allowEmpty;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getBtnText() {
		return btnText;
	}

	public void setBtnText(String btnText) {
		this.btnText = btnText;
	}

	public String getTip() {
		return tip;
	}

	public String getSelecteds() {
		return selecteds;
	}

	public void setSelecteds(String selecteds) {
		this.selecteds = selecteds;
	}

	public int getColumNum() {
		return columNum;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public List<IntelligentFilterItemData> getItemDataList() {
		return itemDataList;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public int getPageId() {
		return pageId;
	}

	public boolean isAllowEmpty() {
		return allowEmpty;
	}
}
