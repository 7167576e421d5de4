/*
 * Carries one bank's card activation guide: bank icon, name and id strings plus a nested
 * CardActivationDetailData object. It has plain getters and setters and no defaults, so every
 * field starts null until set.
 */
package com.ralbemex.data;

import java.io.Serializable;

/**
 * 信用卡激活指南bean类
 */
public class CardActivationData implements Serializable {
	private String cbankicon;
	private String cbankname;
	private String ibankid;
	private CardActivationDetailData cactivation;

	public String getCbankicon() {
		return cbankicon;
	}

	public void setCbankicon(String cbankicon) {
		this.cbankicon = cbankicon;
	}

	public String getCbankname() {
		return cbankname;
	}

	public void setCbankname(String cbankname) {
		this.cbankname = cbankname;
	}

	public String getIbankid() {
		return ibankid;
	}

	public void setIbankid(String ibankid) {
		this.ibankid = ibankid;
	}

	public CardActivationDetailData getCactivation() {
		return cactivation;
	}

	public void setCactivation(CardActivationDetailData cactivation) {
		this.cactivation = cactivation;
	}

}
