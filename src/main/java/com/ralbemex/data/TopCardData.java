package com.ralbemex.data;

/**
 * One entry of the hot-card ranking, parsed by Gson from a bare JSON array: its rank ("1" is the
 * top), rank title, card id, name and picture, and up to two reasons.
 */
public class TopCardData {
	private String rank;
	private String rankTitle;
	private String cardId;
	private String cardName;
	private String picUrl;
	private String reason1;
	private String rerason2;

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getRankTitle() {
		return rankTitle;
	}

	public void setRankTitle(String rankTitle) {
		this.rankTitle = rankTitle;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getReason1() {
		return reason1;
	}

	public void setReason1(String reason1) {
		this.reason1 = reason1;
	}

	public String getRerason2() {
		return rerason2;
	}

	public void setRerason2(String rerason2) {
		this.rerason2 = rerason2;
	}
}
