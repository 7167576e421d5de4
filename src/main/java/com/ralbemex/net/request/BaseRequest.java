/*
 * Template for one HTTP call. Subclasses supply buildBody and buildRequest. execute runs
 * prepareRequest, which builds the body, lets wrapBody replace it and then builds the Request, and
 * then hands the request and callback to the shared HttpHelper. The tag given at construction is
 * what cancel uses. The nested Builder collects url and headers, then creates and starts an
 * HttpRequestImpl in one call.
 */
package com.ralbemex.net.request;

import com.ralbemex.net.HttpHelper;
import com.ralbemex.net.callback.ResultCallback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.util.Map;

public abstract class BaseRequest {

    protected HttpHelper helper;
    protected OkHttpClient client;
    protected Request request;

    protected RequestBody body;
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;

    protected BaseRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers) {
        helper = HttpHelper.getInstance();
        client = helper.getClient();
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
    }

    protected abstract Request buildRequest();

    protected abstract RequestBody buildBody();

    /**
     * The body field already holds the wrapped body when buildRequest runs, because the two body
     * steps come first.
     */
    protected void prepareRequest(final ResultCallback callback) {
        body = buildBody();
        body = wrapBody(body, callback);
        request = buildRequest();
    }

    public void execute(final ResultCallback callback) {
        prepareRequest(callback);
        helper.execute(request, callback);
    }

    /**
     * Default hook that returns the body unchanged; the callback is passed so an override can
     * report through it.
     */
    protected RequestBody wrapBody(RequestBody body, final ResultCallback callback) {
        return body;
    }

    protected void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (builder == null) {
            throw new IllegalArgumentException("builder can not be empty!");
        }

        Headers.Builder headerBuilder = new Headers.Builder();
        // A null or empty map returns without touching builder, so any headers it already has
        // stay.
        if (headers == null || headers.isEmpty()) return;

        for (String key : headers.keySet()) {
            headerBuilder.add(key, headers.get(key));
        }
        // builder.headers replaces all headers already on the builder with this set.
        builder.headers(headerBuilder.build());
    }

    public void cancel() {
        // Without a tag there is nothing to cancel by, so no call is made.
        if (tag != null) {
            helper.cancelTag(tag);
        }
    }

    public static class Builder {
        private String url;
        private Object tag;
        private Map<String, String> params;
        private Map<String, String> headers;
        private int requestCode = -1;
        private MediaType mediaType;
        private String content;
        private File file;
        private byte[] bytes;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        /**
         * Sends immediately and returns the request so the caller can cancel it later. tag,
         * params, mediaType, content, bytes and file have no setters here and stay null.
         */
        public BaseRequest execute(ResultCallback callback) {
            BaseRequest request = new HttpRequestImpl(url, tag, headers, params, mediaType, content, bytes, file);
            request.execute(callback);
            return request;
        }
    }

}
