package com.ralbemex.data;

/**
 * Explanation of a keyword shown in the import forms, parsed by fastjson from the "data" array:
 * the keyword and the page that explains it.
 */
public class KeywordExpainData {
	private String keyword;
	private String url;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
