package com.ralbemex.data;

/**
 * An article or offer post: id, title, summary, picture, the page it opens and its view count,
 * read from the XML attributes contactId, title, content, picUrl, accessUrl and views (or the
 * search reply's keys).
 */
public class PublishInfo {
	private String id;
	private String title;
	private String content;
	private String picUrl;
	private String destUrl;
	private String viewcount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getDestUrl() {
		return destUrl;
	}

	public void setDestUrl(String destUrl) {
		this.destUrl = destUrl;
	}

	public String getViewcount() {
		return viewcount;
	}

	public void setViewcount(String viewcount) {
		this.viewcount = viewcount;
	}
}
