/*
 * Carries a card and its latest bill between components through Parcel, and is the object Gson
 * fills by field name from bill replies. The Parcel constructor and writeToParcel must mirror each
 * other exactly, because a Parcel holds values without keys: reading one field out of place shifts
 * every later field. Any added field needs a write and a matching read at the same position, with
 * the same type.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An imported credit card with its latest bill. The stored fields are all strings and are also the
 * JSON keys the bill replies use (Gson maps them by name). errorPwd, updateState and updateDesc
 * are the state of a running bill update; updateState -10 means no update is running.
 * Parcelled in field order: the stored strings, then errorPwd, updateState, updateDesc.
 */
public class CardData implements Parcelable {
	private String billid; // 账单id
	private String availablebalance; // 可用余额
	private String balance;
	private String bankid; // 银行id
	private String bankname; // 银行名
	private String billdate; // 每月账单日
	private String billdays; // 账期
	private String card4num; // 信用卡后4位
	private String fromlastupdate;
	private String importtype; // 导入类型
	private String mailtype;
	private String paymentdate; // 还款日
	private String paymentdays; // 还款天数
	private String principal;
	private String repayment;
	private String shouldpayment; // 应还金额
	private String unsettledbill; // 未出账单
	private String updateflag; // 更新状态
	private String supportebank;
	private String minshouldpayment; // 最低还款额
	private String freedays; // 免息期
	private String integration; // 积分
	private String realname; // 持卡人
	private String cash; // 取现额度
	/**
	 * Defaults to false and changes only through setErrorPwd; it crosses a Parcel as a single
	 * byte.
	 */
	private boolean errorPwd;
	/**
	 * Because the class has a no-argument constructor, Gson builds instances through it, so this
	 * -10 initializer holds unless a reply carries an updateState key.
	 */
	private int updateState = -10;
	private String updateDesc;

	/**
	 * Leaves every string null, errorPwd false and updateState at -10. Values then arrive through
	 * the setters or are filled by Gson by field name.
	 */
	public CardData() {
	}

	/**
	 * Called from CREATOR to rebuild a card from data written by writeToParcel, and each read must
	 * match the write at the same position. For example, the 24 strings come first, then the
	 * errorPwd byte, so updateState is the 26th value read and updateDesc the 27th.
	 */
	protected CardData(Parcel in) {
		billid = in.readString();
		availablebalance = in.readString();
		balance = in.readString();
		bankid = in.readString();
		bankname = in.readString();
		billdate = in.readString();
		billdays = in.readString();
		card4num = in.readString();
		fromlastupdate = in.readString();
		importtype = in.readString();
		mailtype = in.readString();
		paymentdate = in.readString();
		paymentdays = in.readString();
		principal = in.readString();
		repayment = in.readString();
		shouldpayment = in.readString();
		unsettledbill = in.readString();
		updateflag = in.readString();
		supportebank = in.readString();
		minshouldpayment = in.readString();
		freedays = in.readString();
		integration = in.readString();
		realname = in.readString();
		cash = in.readString();
		// Parcel carries the flag as a byte rather than a boolean. writeToParcel writes 1 for true
		// and 0 for false, and any nonzero byte reads back as true.
		errorPwd = in.readByte() != 0;
		updateState = in.readInt();
		updateDesc = in.readString();
	}

	/**
	 * Android looks up this public static CREATOR field to turn parcelled data back into a
	 * CardData. newArray returns a typed array of the requested size with null slots.
	 */
	public static final Creator<CardData> CREATOR = new Creator<CardData>() {
		@Override
		public CardData createFromParcel(Parcel in) {
			return new CardData(in);
		}

		@Override
		public CardData[] newArray(int size) {
			return new CardData[size];
		}
	};

	/**
	 * Returns 0 because no field is a file descriptor, which is the only special content this
	 * value reports.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(billid);
		dest.writeString(availablebalance);
		dest.writeString(balance);
		dest.writeString(bankid);
		dest.writeString(bankname);
		dest.writeString(billdate);
		dest.writeString(billdays);
		dest.writeString(card4num);
		dest.writeString(fromlastupdate);
		dest.writeString(importtype);
		dest.writeString(mailtype);
		dest.writeString(paymentdate);
		dest.writeString(paymentdays);
		dest.writeString(principal);
		dest.writeString(repayment);
		dest.writeString(shouldpayment);
		dest.writeString(unsettledbill);
		dest.writeString(updateflag);
		dest.writeString(supportebank);
		dest.writeString(minshouldpayment);
		dest.writeString(freedays);
		dest.writeString(integration);
		dest.writeString(realname);
		dest.writeString(cash);
		// Written as a byte, 1 or 0, to match the readByte in the Parcel constructor.
		dest.writeByte((byte) (errorPwd ? 1 : 0));
		// Written as an int, so -10 survives the trip and a rebuilt card still shows that no
		// update is running.
		dest.writeInt(updateState);
		dest.writeString(updateDesc);
	}

	public String getBillid() {
		return billid;
	}

	public void setBillid(String billid) {
		this.billid = billid;
	}

	public String getAvailablebalance() {
		return availablebalance;
	}

	public void setAvailablebalance(String availablebalance) {
		this.availablebalance = availablebalance;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getBankid() {
		return bankid;
	}

	public void setBankid(String bankid) {
		this.bankid = bankid;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getBilldate() {
		return billdate;
	}

	public void setBilldate(String billdate) {
		this.billdate = billdate;
	}

	public String getBilldays() {
		return billdays;
	}

	public void setBilldays(String billdays) {
		this.billdays = billdays;
	}

	public String getCard4num() {
		return card4num;
	}

	public void setCard4num(String card4num) {
		this.card4num = card4num;
	}

	public String getFromlastupdate() {
		return fromlastupdate;
	}

	public void setFromlastupdate(String fromlastupdate) {
		this.fromlastupdate = fromlastupdate;
	}

	public String getImporttype() {
		return importtype;
	}

	public void setImporttype(String importtype) {
		this.importtype = importtype;
	}

	public String getMailtype() {
		return mailtype;
	}

	public void setMailtype(String mailtype) {
		this.mailtype = mailtype;
	}

	public String getPaymentdate() {
		return paymentdate;
	}

	public void setPaymentdate(String paymentdate) {
		this.paymentdate = paymentdate;
	}

	public String getPaymentdays() {
		return paymentdays;
	}

	public void setPaymentdays(String paymentdays) {
		this.paymentdays = paymentdays;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getRepayment() {
		return repayment;
	}

	public void setRepayment(String repayment) {
		this.repayment = repayment;
	}

	public String getShouldpayment() {
		return shouldpayment;
	}

	public void setShouldpayment(String shouldpayment) {
		this.shouldpayment = shouldpayment;
	}

	public String getUnsettledbill() {
		return unsettledbill;
	}

	public void setUnsettledbill(String unsettledbill) {
		this.unsettledbill = unsettledbill;
	}

	public String getUpdateflag() {
		return updateflag;
	}

	public void setUpdateflag(String updateflag) {
		this.updateflag = updateflag;
	}

	public String getSupportebank() {
		return supportebank;
	}

	public void setSupportebank(String supportebank) {
		this.supportebank = supportebank;
	}

	public String getMinshouldpayment() {
		return minshouldpayment;
	}

	public void setMinshouldpayment(String minshouldpayment) {
		this.minshouldpayment = minshouldpayment;
	}

	public String getFreedays() {
		return freedays;
	}

	public void setFreedays(String freedays) {
		this.freedays = freedays;
	}

	public String getIntegration() {
		return integration;
	}

	public void setIntegration(String integration) {
		this.integration = integration;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getCash() {
		return cash;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	public boolean isErrorPwd() {
		return errorPwd;
	}

	public void setErrorPwd(boolean errorPwd) {
		this.errorPwd = errorPwd;
	}

	public int getUpdateState() {
		return updateState;
	}

	/**
	 * Setting -10 returns the card to the no-update-running state. No other value is checked or
	 * limited here.
	 */
	public void setUpdateState(int updateState) {
		this.updateState = updateState;
	}

	public String getUpdateDesc() {
		return updateDesc;
	}

	/**
	 * Only stored: nothing in this class ties this text to updateState, so callers must keep the
	 * two in step.
	 */
	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}
}
