package com.ralbemex.data;

import java.util.ArrayList;

/**
 * One year of a repayment schedule: a title such as "第1年" and the rows of its months.
 */
public class HouseLoanDetailData {
	private String title;
	private ArrayList<HouseLoanItemDetailData> itemData;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<HouseLoanItemDetailData> getItemData() {
		return itemData;
	}

	public void setItemData(ArrayList<HouseLoanItemDetailData> itemData) {
		this.itemData = itemData;
	}

	/**
	 * One month of the schedule, already formatted for display. Callers create it through the
	 * year it belongs to (yearData.new HouseLoanItemDetailData()).
	 */
	public class HouseLoanItemDetailData {
		private String month; // 期数
		private String benjinMonth; // 月还本金
		private String lixiMonth; // 月还利息
		private String repayMonth; // 月供
		private String leftBenjin; // 剩余本金

		public String getMonth() {
			return month;
		}

		public void setMonth(String month) {
			this.month = month;
		}

		public String getBenjinMonth() {
			return benjinMonth;
		}

		public void setBenjinMonth(String benjinMonth) {
			this.benjinMonth = benjinMonth;
		}

		public String getLixiMonth() {
			return lixiMonth;
		}

		public void setLixiMonth(String lixiMonth) {
			this.lixiMonth = lixiMonth;
		}

		public String getRepayMonth() {
			return repayMonth;
		}

		public void setRepayMonth(String repayMonth) {
			this.repayMonth = repayMonth;
		}

		public String getLeftBenjin() {
			return leftBenjin;
		}

		public void setLeftBenjin(String leftBenjin) {
			this.leftBenjin = leftBenjin;
		}
	}
}
