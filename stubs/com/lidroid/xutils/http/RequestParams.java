/* Stand-in for xUtils' RequestParams: the name/value pairs sent with a request, in the order
 * they were added. */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> bodyParams = new ArrayList<String[]>();

	/** Adds a form field; a null value is sent as an empty string. */
	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value == null ? "" : value });
	}

	/** The fields as {name, value} pairs, for HttpUtils. */
	public List<String[]> getBodyParams() {
		return bodyParams;
	}
}
