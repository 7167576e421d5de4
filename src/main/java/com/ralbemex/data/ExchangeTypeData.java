package com.ralbemex.data;

import java.io.Serializable;

/**
 * One way to pay for a points-shop item, as the text shown for it.
 */
public class ExchangeTypeData implements Serializable {
	private String exchangetype;

	public String getExchangetype() {
		return exchangetype;
	}

	public void setExchangetype(String exchangetype) {
		this.exchangetype = exchangetype;
	}
}
