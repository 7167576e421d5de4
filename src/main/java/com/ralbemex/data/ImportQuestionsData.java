package com.ralbemex.data;

/**
 * One import FAQ entry, parsed by fastjson from the "data" array: a title and the page it opens.
 */
public class ImportQuestionsData {
	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
