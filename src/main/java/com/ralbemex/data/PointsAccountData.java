/*
 * Each setter stores its argument unchecked, so the strings stay null until set and points starts
 * at 0.
 */
package com.ralbemex.data;

/**
 * One card's points account (bankitem): its bank, card number and points.
 */
public class PointsAccountData {
	private String bankId;
	private String bankName;
	private String cardNum;
	/**
	 * As a float, points are exact only for whole numbers up to 16,777,216; larger balances are
	 * rounded when stored.
	 */
	private float points;

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public float getPoints() {
		return points;
	}

	public void setPoints(float points) {
		this.points = points;
	}
}
