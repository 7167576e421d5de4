/* Stand-in for xUtils' RequestCallBack: told on the main thread when a request starts and how it
 * ended. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** The request is about to be sent. */
	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** msg is the reason: the HTTP status line's text, or the I/O error's message. */
	public abstract void onFailure(HttpException error, String msg);
}
