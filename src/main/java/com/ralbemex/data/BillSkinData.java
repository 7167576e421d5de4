/*
 * Describes one selectable skin: an id, two resource ids, a name, a type string and a selected
 * flag, and the class is Serializable. Each constructor fills a different subset of fields and
 * leaves the rest at Java defaults. clone copies all six fields into a new object.
 */
package com.ralbemex.data;

import java.io.Serializable;

public class BillSkinData implements Serializable{
	private int skinId;
	private String type;
	private int resouceId;
    private int clipedResourceId;
	private boolean selected;
	private String skinName;
	
	public BillSkinData(){
		
	}
	
	/**
	 * Sets only the id and the selected flag, so both resource ids stay 0 and type and name stay
	 * null.
	 */
	public BillSkinData(int skinId, boolean selected)
	{
		this.skinId=skinId;
		this.selected=selected;
	}
	
	/**
	 * Sets the id, both resource ids and the name but leaves selected false and type null, which
	 * is why clone sets those two afterwards.
	 */
	public BillSkinData(int skinId, int resouceId, int clipedResourceId, String skinName)
	{
		this.skinId=skinId;
		this.resouceId=resouceId;
        this.clipedResourceId=clipedResourceId;
		this.skinName=skinName;
	}
	
	public int getSkinId() {
		return skinId;
	}
	public void setSkinId(int skinId) {
		this.skinId = skinId;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getSkinName() {
		return skinName;
	}

	public void setSkinName(String skinName) {
		this.skinName = skinName;
	}

	public int getResouceId() {
		return resouceId;
	}

	public void setResouceId(int resouceId) {
		this.resouceId = resouceId;
	}

	public int getClipedResourceId() {
		return clipedResourceId;
	}

	public void setClipedResourceId(int clipedResourceId) {
		this.clipedResourceId = clipedResourceId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Builds a fresh object through the four-argument constructor rather than super.clone(), then
	 * copies the type and selected fields.
	 */
	@Override
	protected BillSkinData clone() {
		BillSkinData bill=new BillSkinData(getSkinId(),getResouceId(),getClipedResourceId(),getSkinName());
		bill.setType(getType());
		bill.setSelected(isSelected());
		return bill;
	}
}
