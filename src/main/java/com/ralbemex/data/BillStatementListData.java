package com.ralbemex.data;

import java.util.ArrayList;

/**
 * One group of the bill statement list: type 0 the unsettled bill, 1 the current month, 2 the past
 * months. Each group holds months, and each month its spending by type.
 */
public class BillStatementListData {
	private int type;
	private ArrayList<MonthBillData> monthBillDatas;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<MonthBillData> getMonthBillDatas() {
		return monthBillDatas;
	}

	public void setMonthBillDatas(ArrayList<MonthBillData> monthBillDatas) {
		this.monthBillDatas = monthBillDatas;
	}

	/**
	 * One month: its label, total, repayment status and the amounts by spending type.
	 */
	public static class MonthBillData {
		private String month;
		private String money;
		private String repayStatus;
		private ArrayList<BillData> billDatas;

		public String getMonth() {
			return month;
		}

		public void setMonth(String month) {
			this.month = month;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public String getRepayStatus() {
			return repayStatus;
		}

		public void setRepayStatus(String repayStatus) {
			this.repayStatus = repayStatus;
		}

		public ArrayList<BillData> getBillDatas() {
			return billDatas;
		}

		public void setBillDatas(ArrayList<BillData> billDatas) {
			this.billDatas = billDatas;
		}
	}

	/**
	 * The amount spent on one consumption type.
	 */
	public static class BillData {
		private String consumeTypeId;
		private String cosumeType;
		private String money;

		public String getConsumeTypeId() {
			return consumeTypeId;
		}

		public void setConsumeTypeId(String consumeTypeId) {
			this.consumeTypeId = consumeTypeId;
		}

		public String getCosumeType() {
			return cosumeType;
		}

		public void setCosumeType(String cosumeType) {
			this.cosumeType = cosumeType;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}
	}
}
