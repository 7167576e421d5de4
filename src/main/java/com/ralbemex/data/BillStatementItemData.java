package com.ralbemex.data;

/**
 * One spending type of a month's statement: its id, its name and the amount, as text.
 */
public class BillStatementItemData {
	private String typeId;
	private String typeName;
	private String money;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
