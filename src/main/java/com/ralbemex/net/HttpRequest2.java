package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ralbemex.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A request that runs on its own thread: start() sends it once through the app's HttpClient, a
 * status 200 reply goes to parseStream, and everything else to onErrorCode or onRequestFailed.
 * Subclasses report to the handler; requestName is the URL.
 */
public abstract class HttpRequest2 extends Thread {

    private static final String TAG = "HttpRequest2";

    private Context context;
    private Handler handler;
    private String method;
    protected String requestName;
    private boolean showResult = true;

    public HttpRequest2(Context ctx, Handler handler, String method, String requestName) {
        this.context = ctx;
        this.handler = handler;
        this.method = method;
        this.requestName = requestName;
    }

    @Override
    public void run() {
        try {
            HttpUriRequest request;
            if ("GET".equalsIgnoreCase(method)) {
                request = new HttpGet(getRequestName());
            } else {
                HttpPost post = new HttpPost(getRequestName());
                HttpEntity entity = buildEntity();
                if (entity != null) {
                    post.setEntity(entity);
                }
                request = post;
            }
            addHeaders(request);
            HttpResponse response = Utility.createHttpClient(context).execute(request);
            int status = response.getStatusLine().getStatusCode();
            if (isCanceled()) {
                return;
            }
            if (status != 200) {
                onErrorCode(status);
                return;
            }
            byte[] body = EntityUtils.toByteArray(response.getEntity());
            if (showResult) {
                Log.d(TAG, getRequestName() + " -> " + new String(body, "UTF-8"));
            }
            parseStream(new ByteArrayInputStream(body));
        } catch (Exception e) {
            // The simple class name, e.g. "ConnectTimeoutException", is what subclasses compare.
            onRequestFailed(e.getClass().getSimpleName(), e);
        }
    }

    /**
     * The form or multipart body of a POST; null sends none.
     */
    protected abstract HttpEntity buildEntity() throws UnsupportedEncodingException;

    /**
     * Hook for headers the body needs, such as a multipart Content-Type with its boundary.
     */
    protected void addHeaders(HttpUriRequest request) {
    }

    protected abstract void parseStream(InputStream stream) throws XmlPullParserException, IOException;

    /**
     * The request could not be sent or its reply not read; msg is the exception's simple name.
     */
    protected abstract void onRequestFailed(String msg, Exception exception);

    /**
     * The server answered with an HTTP status other than 200.
     */
    protected abstract void onErrorCode(int code);

    protected String getRequestName() {
        return requestName;
    }

    /** Running from start() until run() has returned. */
    public boolean isRunning() {
        return isAlive();
    }

    /**
     * An interrupted request counts as canceled: its reply is dropped.
     */
    public boolean isCanceled() {
        return isInterrupted();
    }

    /**
     * Whether the reply text is written to the log (on by default).
     */
    public void setShowResult(boolean showResult) {
        this.showResult = showResult;
    }

    public Context getContext() {
        return context;
    }

    public Handler getHandler() {
        return handler;
    }
}
