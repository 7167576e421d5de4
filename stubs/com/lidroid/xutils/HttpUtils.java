/* Stand-in for xUtils' HttpUtils: hands each request on to okhttp 2.7.5 (a POST with the params
 * as a form; the app sends nothing else) and tells the callback on the main thread. Nothing is
 * cached. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 15 * 1000;

	private static final OkHttpClient baseClient = new OkHttpClient();

	private final Handler main = new Handler(Looper.getMainLooper());
	private int connectTimeout;
	private int soTimeout;

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	/** timeout (ms) applies to both connecting and reading. */
	public HttpUtils(int timeout) {
		connectTimeout = timeout;
		soTimeout = timeout;
	}

	/** Connect timeout in ms. */
	public HttpUtils configTimeout(int timeout) {
		connectTimeout = timeout;
		return this;
	}

	/** Read timeout in ms. */
	public HttpUtils configSoTimeout(int timeout) {
		soTimeout = timeout;
		return this;
	}

	/** xUtils' cache time for GET answers; POST answers are never cached, so it changes nothing. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	/** Sends a POST (the only method the app uses) with the params as a form. */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callback) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onStart();
			}
		});
		FormEncodingBuilder form = new FormEncodingBuilder();
		if (params != null) {
			for (String[] pair : params.getBodyParams()) {
				form.add(pair[0], pair[1]);
			}
		}
		Request request = new Request.Builder().url(url).post(form.build()).build();

		OkHttpClient client = baseClient.clone();
		client.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
		client.setReadTimeout(soTimeout, TimeUnit.MILLISECONDS);
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				deliverFailure(callback, new HttpException(e), e.getMessage());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String body = response.body().string();
				if (response.isSuccessful()) {
					deliverSuccess(callback, body);
				} else {
					deliverFailure(callback, new HttpException(response.code() + " " + response.message()),
							response.message());
				}
			}
		});
	}

	private void deliverSuccess(final RequestCallBack<String> callback, final String body) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(new ResponseInfo<String>(body));
			}
		});
	}

	private void deliverFailure(final RequestCallBack<String> callback, final HttpException error, final String msg) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(error, msg);
			}
		});
	}
}
