package com.ralbemex.data;

/**
 * A degree from the education record, parsed by fastjson from the keys degree and detail. detail
 * holds "key|value" pairs separated by commas.
 */
public class DegreeData {
	private String degree;
	private String detail;

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
