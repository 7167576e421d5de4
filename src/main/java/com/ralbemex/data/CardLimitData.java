/*
 * Models a credit limit result: a comment, a nested credit level, an update time, an integer point
 * total and a list of per-card entries. The nested CreditLevelBean and CardInfosBean are plain
 * holders whose accessors pair with private fields. Each of the three classes prints every field
 * through toString. The money amounts in CardInfosBean are strings, so any arithmetic needs the
 * caller to parse them first.
 */
package com.ralbemex.data;

import java.util.List;

public class CardLimitData {

	private String comment;
	private CreditLevelBean creditLevel;
	private String updateTime;
	private int userPoints;
	/**
	 * Stays null until setCardInfos runs, and toString then prints the word null rather than an
	 * empty list.
	 */
	private List<CardInfosBean> cardInfos;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public CreditLevelBean getCreditLevel() {
		return creditLevel;
	}

	public void setCreditLevel(CreditLevelBean creditLevel) {
		this.creditLevel = creditLevel;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getUserPoints() {
		return userPoints;
	}

	public void setUserPoints(int userPoints) {
		this.userPoints = userPoints;
	}

	public List<CardInfosBean> getCardInfos() {
		return cardInfos;
	}

	public void setCardInfos(List<CardInfosBean> cardInfos) {
		this.cardInfos = cardInfos;
	}

	@Override
	public String toString() {
		// The concatenation calls toString on creditLevel and on each list entry, so the nested
		// beans' own formats appear inside this string.
		return "CardLimitData{" + "comment='" + comment + '\'' + ", creditLevel=" + creditLevel
				+ ", updateTime='" + updateTime + '\'' + ", userPoints=" + userPoints
				+ ", cardInfos=" + cardInfos + '}';
	}

	public static class CreditLevelBean {

		private String level;
		private String levelName;

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getLevelName() {
			return levelName;
		}

		public void setLevelName(String levelName) {
			this.levelName = levelName;
		}

		@Override
		public String toString() {
			// Both fields are wrapped in quotes, so an unset level prints as level='null'.
			return "CreditLevelBean{" + "level='" + level + '\'' + ", levelName='" + levelName
					+ '\'' + '}';
		}
	}

	/**
	 * One card's entry holds identifier strings, three money strings, type strings, an update
	 * state with its description, and an animation flag.
	 */
	public static class CardInfosBean {

		private String bankId;
		private String card4num;
		private String billId;
		private String cardSumMoney;
		private String cardSurplusMoney;
		private String cardUptoMoney;
		private String cardupType;

		public String getUseTypeDesc() {
			return useTypeDesc;
		}

		public void setUseTypeDesc(String useTypeDesc) {
			this.useTypeDesc = useTypeDesc;
		}

		private String useTypeDesc;
		/**
		 * Starts at -1 rather than 0, so a bean whose state was never set can be told apart from
		 * one explicitly set to 0.
		 */
		private int updateState = -1;
		private String updateStateDesc;
		/**
		 * Starts true, so a new bean reports isAnimation true until setAnimation(false) is called.
		 */
		private boolean isAnimation = true;

		public String getCard4num() {
			return card4num;
		}

		public void setCard4num(String card4num) {
			this.card4num = card4num;
		}

		public String getBillId() {
			return billId;
		}

		public void setBillId(String billId) {
			this.billId = billId;
		}

		public String getCardSumMoney() {
			return cardSumMoney;
		}

		public void setCardSumMoney(String cardSumMoney) {
			this.cardSumMoney = cardSumMoney;
		}

		public String getCardSurplusMoney() {
			return cardSurplusMoney;
		}

		public void setCardSurplusMoney(String cardSurplusMoney) {
			this.cardSurplusMoney = cardSurplusMoney;
		}

		public String getCardUptoMoney() {
			return cardUptoMoney;
		}

		public void setCardUptoMoney(String cardUptoMoney) {
			this.cardUptoMoney = cardUptoMoney;
		}

		public String getCardupType() {
			return cardupType;
		}

		public void setCardupType(String cardupType) {
			this.cardupType = cardupType;
		}

		public String getBankId() {
			return bankId;
		}

		public void setBankId(String bankId) {
			this.bankId = bankId;
		}

		public String getUpdateStateDesc() {
			return updateStateDesc;
		}

		public void setUpdateStateDesc(String updateStateDesc) {
			this.updateStateDesc = updateStateDesc;
		}

		public int getUpdateState() {
			return updateState;
		}

		public void setUpdateState(int updateState) {
			this.updateState = updateState;
		}

		public boolean isAnimation() {
			return isAnimation;
		}

		public void setAnimation(boolean animation) {
			isAnimation = animation;
		}

		@Override
		public String toString() {
			// Quoted string fields print as 'null' when unset, updateState prints -1 by default
			// and isAnimation prints true. useTypeDesc comes last even though it is declared
			// before updateState.
			return "CardInfosBean{" + "bankId='" + bankId + '\'' + ", card4num='" + card4num
					+ '\'' + ", billId='" + billId + '\'' + ", cardSumMoney='" + cardSumMoney + '\''
					+ ", cardSurplusMoney='" + cardSurplusMoney + '\'' + ", cardUptoMoney='"
					+ cardUptoMoney + '\'' + ", cardupType='" + cardupType + '\''
					+ ", updateState=" + updateState +
					", updateStateDesc='" + updateStateDesc + '\'' + ", isAnimation="
					+ isAnimation + ", useTypeDesc='" + useTypeDesc + '\'' + '}';
		}
	}
}
