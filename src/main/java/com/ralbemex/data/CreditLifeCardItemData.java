package com.ralbemex.data;

import java.io.Serializable;

/**
 * A hot card of the credit-life page, parsed by fastjson from the keys cardId and picUrl.
 */
public class CreditLifeCardItemData implements Serializable {
	private String cardId;
	private String picUrl;

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
