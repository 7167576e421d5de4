/*
 * Carries one credit-report account to the report page. Every field is set through its setter and
 * read back unchanged, with no checks and no derived values. Fields left unset stay null, or 0 for
 * the ints, so a 0 in state, reportNum or badPointsNum may simply mean the value was never set.
 * The four section objects are held by reference and are written into the serialized form together
 * with the account.
 */
package com.ralbemex.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A credit-report account: login name, report number and date, the person's data and the four
 * record sections of the report. state 500 means a newer report has been requested and is not
 * ready yet. Sent to the report page as Serializable.
 */
public class CreditInfoAccountData implements Serializable {
	private String account;
	private String reportId;
	private int reportNum;
	private Date lastUpdateTime;
	private int state;
	/**
	 * A plain count set from outside, not worked out from the four sections, so changing a section
	 * does not update it.
	 */
	private int badPointsNum;
	private String name;
	private String maritalStatus;
	private String idCardNum;
	private String idCardType;
	/**
	 * Java serialization writes this field and the three section fields below along with the
	 * account. Each section type must therefore implement Serializable, or writing the account
	 * throws NotSerializableException.
	 */
	private CreditRecord creditRecord;
	private LoanRecord loanRecord;
	private CommonalityRecord commonalityRecord;
	private QueryRecord queryRecord;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public int getReportNum() {
		return reportNum;
	}

	public void setReportNum(int reportNum) {
		this.reportNum = reportNum;
	}

	/**
	 * Returns the stored Date object itself, not a copy, so a caller that changes it also changes
	 * this account.
	 */
	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getBadPointsNum() {
		return badPointsNum;
	}

	public void setBadPointsNum(int badPointsNum) {
		this.badPointsNum = badPointsNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getIdCardNum() {
		return idCardNum;
	}

	public void setIdCardNum(String idCardNum) {
		this.idCardNum = idCardNum;
	}

	public String getIdCardType() {
		return idCardType;
	}

	public void setIdCardType(String idCardType) {
		this.idCardType = idCardType;
	}

	public CreditRecord getCreditRecord() {
		return creditRecord;
	}

	public void setCreditRecord(CreditRecord creditRecord) {
		this.creditRecord = creditRecord;
	}

	public LoanRecord getLoanRecord() {
		return loanRecord;
	}

	public void setLoanRecord(LoanRecord loanRecord) {
		this.loanRecord = loanRecord;
	}

	public CommonalityRecord getCommonalityRecord() {
		return commonalityRecord;
	}

	public void setCommonalityRecord(CommonalityRecord commonalityRecord) {
		this.commonalityRecord = commonalityRecord;
	}

	public QueryRecord getQueryRecord() {
		return queryRecord;
	}

	public void setQueryRecord(QueryRecord queryRecord) {
		this.queryRecord = queryRecord;
	}
}
