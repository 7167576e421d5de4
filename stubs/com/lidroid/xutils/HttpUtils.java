/* Stand-in for xUtils' HttpUtils: hands each request on to okhttp 2.7.5 (GET with the params in
 * the query, POST as a form) and tells the callback on the main thread. Answers to GET requests
 * are kept for the configured cache time; POST answers are never cached. */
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
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 15 * 1000;
	private static final long DEFAULT_CACHE_EXPIRY = 60 * 1000;

	private static final OkHttpClient baseClient = new OkHttpClient();
	/** url -> {answer, time it was stored}, shared by all instances as in xUtils. */
	private static final Map<String, Object[]> getCache = new HashMap<String, Object[]>();

	private final Handler main = new Handler(Looper.getMainLooper());
	private int connectTimeout;
	private int soTimeout;
	private long cacheExpiry = DEFAULT_CACHE_EXPIRY;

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

	/** How long (ms) answers to GET requests are served from the cache. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		cacheExpiry = expiry;
		return this;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callback) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onStart();
			}
		});
		Request.Builder builder = new Request.Builder();
		final String cacheKey;
		if (method == HttpRequest.HttpMethod.GET) {
			HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
			if (params != null) {
				for (String[] pair : params.getBodyParams()) {
					urlBuilder.addQueryParameter(pair[0], pair[1]);
				}
			}
			HttpUrl fullUrl = urlBuilder.build();
			cacheKey = fullUrl.toString();
			String cached = cachedAnswer(cacheKey);
			if (cached != null) {
				deliverSuccess(callback, cached);
				return;
			}
			builder.url(fullUrl).get();
		} else {
			cacheKey = null;
			FormEncodingBuilder form = new FormEncodingBuilder();
			if (params != null) {
				for (String[] pair : params.getBodyParams()) {
					form.add(pair[0], pair[1]);
				}
			}
			builder.url(url).post(form.build());
		}

		OkHttpClient client = baseClient.clone();
		client.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
		client.setReadTimeout(soTimeout, TimeUnit.MILLISECONDS);
		client.newCall(builder.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				deliverFailure(callback, new HttpException(e), e.getMessage());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				String body = response.body().string();
				if (response.isSuccessful()) {
					if (cacheKey != null) {
						synchronized (getCache) {
							getCache.put(cacheKey, new Object[] { body, System.currentTimeMillis() });
						}
					}
					deliverSuccess(callback, body);
				} else {
					deliverFailure(callback, new HttpException(response.code() + " " + response.message()),
							response.message());
				}
			}
		});
	}

	private String cachedAnswer(String key) {
		synchronized (getCache) {
			Object[] entry = getCache.get(key);
			if (entry != null && System.currentTimeMillis() - (Long) entry[1] < cacheExpiry) {
				return (String) entry[0];
			}
			return null;
		}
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
