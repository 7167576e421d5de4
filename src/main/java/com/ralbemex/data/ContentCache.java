package com.ralbemex.data;

/**
 * A cached response: its key, one header (name and value) and the body.
 */
public class ContentCache {
	private final String key;
	private final String headerName;
	private final String headerValue;
	private final String content;

	public ContentCache(String key, String headerName, String headerValue, String content) {
		this.key = key;
		this.headerName = headerName;
		this.headerValue = headerValue;
		this.content = content;
	}

	public String getKey() {
		return key;
	}

	public String getHeaderName() {
		return headerName;
	}

	public String getHeaderValue() {
		return headerValue;
	}

	public String getContent() {
		return content;
	}
}
