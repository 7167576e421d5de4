package com.ralbemex.data;

/**
 * Paging state of a list reply: current page (pn), page size (ps), total pages (tp) and total
 * records (tr).
 */
public class RecordCount {
	private int pn;
	/**
	 * 10 until a reply reports its own page size, so a first request that echoes ps asks for a
	 * usual page.
	 */
	private int ps = 10;
	private int tp;
	private int tr;

	public int getPn() {
		return pn;
	}

	public void setPn(int pn) {
		this.pn = pn;
	}

	public int getPs() {
		return ps;
	}

	public void setPs(int ps) {
		this.ps = ps;
	}

	public int getTp() {
		return tp;
	}

	public void setTp(int tp) {
		this.tp = tp;
	}

	public int getTr() {
		return tr;
	}

	public void setTr(int tr) {
		this.tr = tr;
	}
}
