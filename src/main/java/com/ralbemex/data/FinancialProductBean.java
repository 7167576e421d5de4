package com.ralbemex.data;

/**
 * A P2P finance product, parsed by Gson (field names are the JSON keys). Rates, profits and the
 * feature texts are strings; historyDate and historyProfit are the chart series as the run chart
 * takes them. pPriority orders products (lower first); the four *Num fields are vote counts.
 */
public class FinancialProductBean {
	private String pid;
	private String pName;
	private String pLogo;
	private int pPriority;
	private String yearRate;
	private String dayProfit;
	private String pMinValue;
	private String pCachNum;
	private String pCachTime;
	private String pBindFund;
	private String pBackground;
	private String pAnalysis;
	private String startPerson;
	private String historyDate;
	private String historyProfit;
	private int profitNum;
	private int convenienceNum;
	private int inTimeNum;
	private int safeNum;

	public String getPid() {
		return pid;
	}

	public String getPName() {
		return pName;
	}

	public String getPLogo() {
		return pLogo;
	}

	public int getPPriority() {
		return pPriority;
	}

	public String getYearRate() {
		return yearRate;
	}

	public String getDayProfit() {
		return dayProfit;
	}

	public String getPMinValue() {
		return pMinValue;
	}

	public String getPCachNum() {
		return pCachNum;
	}

	public String getPCachTime() {
		return pCachTime;
	}

	public String getPBindFund() {
		return pBindFund;
	}

	public String getPBackground() {
		return pBackground;
	}

	public String getPAnalysis() {
		return pAnalysis;
	}

	public String getStartPerson() {
		return startPerson;
	}

	public String getHistoryDate() {
		return historyDate;
	}

	public String getHistoryProfit() {
		return historyProfit;
	}

	public int getProfitNum() {
		return profitNum;
	}

	public void setProfitNum(int profitNum) {
		this.profitNum = profitNum;
	}

	public int getConvenienceNum() {
		return convenienceNum;
	}

	public void setConvenienceNum(int convenienceNum) {
		this.convenienceNum = convenienceNum;
	}

	public int getInTimeNum() {
		return inTimeNum;
	}

	public void setInTimeNum(int inTimeNum) {
		this.inTimeNum = inTimeNum;
	}

	public int getSafeNum() {
		return safeNum;
	}

	public void setSafeNum(int safeNum) {
		this.safeNum = safeNum;
	}
}
