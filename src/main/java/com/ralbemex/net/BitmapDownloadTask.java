/*
 * Posts the form fields given at construction to a URL on a background thread and turns the
 * response body into a Bitmap on the UI thread. doInBackground hands off to requestBitmap, which
 * returns the raw bytes and records the HTTP status. onPostExecute passes the bytes to
 * handleResult, which chooses a callback outcome from the bytes, the status and the decode result.
 * The callback must be set with setCallback before execute, because onPreExecute calls onStart on
 * it.
 */
package com.ralbemex.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class BitmapDownloadTask extends AsyncTask<String, Integer, byte[]> {

    private Context context;
    private Handler handler;
    /**
     * Form fields for the POST body. requestBitmap builds the body from this map and ignores the
     * varargs passed to execute.
     */
    HashMap<String, String> params;
    String url;
    public interface BitmapDownloadCallback {
        void onStart();
        void onSuccess(Bitmap bitmap);
        void onFailure();
        void onEmpty();
    }
    private BitmapDownloadCallback callback;
    /**
     * HTTP status of the response. It is written on the worker thread and read in handleResult,
     * and stays 0 when no response was received.
     */
    private int statusCode;

    public BitmapDownloadTask(Context ctx, Handler handler, HashMap<String, String> params, String url) {
        context = ctx;
        this.handler = handler;
        this.params = params;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callback.onStart();
    }

    @Override
    protected byte[] doInBackground(String... params) {
        return requestBitmap(params);
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        handleResult(bytes);
    }

    protected byte[] requestBitmap(String... params) {
        ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        Iterator<Map.Entry<String, String>> iter = this.params.entrySet().iterator();
        Map.Entry<String, String> entry;
        while (iter.hasNext()) {
            entry = iter.next();
            // String.valueOf turns a null value into the text null, so a key mapped to null is
            // sent as key=null.
            nvps.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
        }
        // A new client is made for each call, and its connection manager is shut down in the
        // finally block whether or not the request succeeds.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        byte[] result = null;
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            // Returning before execute leaves statusCode at 0, so handleResult reports onFailure.
            return result;
        }
        httpPost.setEntity(entity);
        try {
            HttpResponse response = httpClient.execute(httpPost);
            statusCode = response.getStatusLine().getStatusCode();
            result = EntityUtils.toByteArray(response.getEntity());
        } catch (ClientProtocolException e) {
            // a failed request yields a null result
        } catch (IOException e) {
            // a failed request yields a null result
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    protected void handleResult(byte[] result) {
        super.onPostExecute(result);
        // A null body is split by status. A status of 200 or 304 means the server answered without
        // content and gives onEmpty. Any other status, including 0 when no response came, gives
        // onFailure.
        if (result == null){
            if (callback != null) {
                if (statusCode == 200 || statusCode == 304){
                    callback.onEmpty();
                } else {
                    callback.onFailure();
                }
            }
        } else {
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                // BitmapFactory returns null for bytes it cannot decode, and that case is reported
                // as onEmpty rather than onFailure.
                if (bitmap != null){
                    callback.onSuccess(bitmap);
                } else {
                    if (callback != null) {
                        callback.onEmpty();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCallback(BitmapDownloadCallback callback) {
        this.callback = callback;
    }
}
