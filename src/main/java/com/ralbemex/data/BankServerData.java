package com.ralbemex.data;

/**
 * A bank in the service hall lists, parsed by fastjson from the keys ibankid, cbankname and
 * cbankicon.
 */
public class BankServerData {
	private String ibankid;
	private String cbankname;
	private String cbankicon;

	public String getIbankid() {
		return ibankid;
	}

	public void setIbankid(String ibankid) {
		this.ibankid = ibankid;
	}

	public String getCbankname() {
		return cbankname;
	}

	public void setCbankname(String cbankname) {
		this.cbankname = cbankname;
	}

	public String getCbankicon() {
		return cbankicon;
	}

	public void setCbankicon(String cbankicon) {
		this.cbankicon = cbankicon;
	}
}
