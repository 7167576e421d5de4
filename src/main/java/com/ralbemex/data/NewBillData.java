package com.ralbemex.data;

import java.util.List;

/**
 * One bill month of a card, parsed by Gson from the bill list: the month, its period, status ("3"
 * means issued), total amount and its transactions. importtype is not in the reply; the bill
 * screen copies it from the card.
 */
public class NewBillData {
	private String month;
	private String startDate;
	private String endDate;
	private String status;
	private String money;
	private String importtype;
	private List<BillsBean> bills;

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getImporttype() {
		return importtype;
	}

	public void setImporttype(String importtype) {
		this.importtype = importtype;
	}

	public List<BillsBean> getBills() {
		return bills;
	}

	public void setBills(List<BillsBean> bills) {
		this.bills = bills;
	}

	/**
	 * One transaction: amount (positive for income), description, cost type and trade date.
	 */
	public static class BillsBean {
		private String imoney;
		private String cdesc;
		private String icosttype;
		private String ctradedate;

		public String getImoney() {
			return imoney;
		}

		public void setImoney(String imoney) {
			this.imoney = imoney;
		}

		public String getCdesc() {
			return cdesc;
		}

		public void setCdesc(String cdesc) {
			this.cdesc = cdesc;
		}

		public String getIcosttype() {
			return icosttype;
		}

		public void setIcosttype(String icosttype) {
			this.icosttype = icosttype;
		}

		public String getCtradedate() {
			return ctradedate;
		}

		public void setCtradedate(String ctradedate) {
			this.ctradedate = ctradedate;
		}
	}
}
