/*
 * Fetches an image by POSTing form fields to a URL in the background and reports the outcome
 * through an ImageLoadCallback supplied at construction. requestImage returns the body bytes or
 * null. handleResult decodes them into a Bitmap, shows it in imageView when one is set, and picks
 * onSuccess, onEmpty or onFailure. If decoding or a callback throws, the bytes are read again as
 * an XML Resp document whose code decides between onEmpty and onFailure. Unlike
 * BitmapDownloadTask, a null body means onFailure whatever the status.
 */
package com.ralbemex.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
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
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ImageLoadTask extends AsyncTask<String, Integer, byte[]> {

    private boolean enabled = false;
    private Context context;
    String url;
    private HashMap<String, String> params;
    private ImageLoadCallback callback;
    private int statusCode;
    private ImageView imageView;

    @Override
    protected void onPostExecute(byte[] bytes) {
        handleResult(bytes);
    }

    @Override
    protected byte[] doInBackground(String... params) {
        return requestImage(params);
    }

    public interface ImageLoadCallback {
        void onStart();
        void onSuccess(Bitmap bitmap);
        void onFailure();
        void onEmpty();
    }

    public ImageLoadTask(Context ctx, String url, HashMap<String, String> params, ImageLoadCallback callback) {
        context = ctx;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The callback comes from the constructor and is called here before any work starts.
        callback.onStart();
    }

    protected byte[] requestImage(String... params) {
        byte[] result = null;
        // A null or empty URL skips the request entirely; handleResult then sees null and calls
        // onFailure.
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        Iterator<Map.Entry<String, String>> iter = this.params.entrySet().iterator();
        Map.Entry<String, String> entry = null;
        while (iter.hasNext()) {
            entry = iter.next();
            // Unlike BitmapDownloadTask, values are added as they are, without String.valueOf.
            nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        // Each call uses its own client, and its connection manager is shut down in the finally
        // block.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            return result;
        }
        httpPost.setEntity(entity);
        try {
            HttpResponse response = httpClient.execute(httpPost);
            statusCode = response.getStatusLine().getStatusCode();
            // A ClientProtocolException or IOException from here on leaves result null.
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
        if (result == null){
            if (callback != null) {
                callback.onFailure();
            }
        } else {
            try {
                // decodeByteArray returns null for data that is not an image. That case yields
                // onEmpty, not the XML fallback below.
                Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                // The bitmap, even a null one, is set on imageView whenever that field is
                // assigned.
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
                if (callback != null) {
                    if (bitmap != null) {
                        callback.onSuccess(bitmap);
                    } else {
                        callback.onEmpty();
                    }
                }
            } catch (Exception e) {
                // the body may be an XML response instead of an image
                ByteArrayInputStream bais = new ByteArrayInputStream(result);
                // Any exception from decoding, from setImageBitmap or from the callbacks lands
                // here, and the same bytes are then parsed as UTF-8 XML.
                try {
                    XmlPullParserFactory pf = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = pf.newPullParser();
                    parser.setInput(bais, "UTF-8");
                    // nextTag throws when the body does not begin with a tag, and the catch blocks
                    // below turn that into onFailure.
                    int eventType = parser.nextTag();
                    // Only a first element named Resp produces a callback; a first tag with any
                    // other name ends here with none. Code 1 gives onEmpty, and any other or
                    // missing code gives onFailure.
                    if (eventType == XmlPullParser.START_TAG && parser.getName().equals("Resp")) {
                        String code = parser.getAttributeValue(null, "code");
                        parser.getAttributeValue(null, "desc");
                        if (!TextUtils.isEmpty(code) && "1".equals(code)) {
                            if (callback != null) {
                                callback.onEmpty();
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }
                } catch (XmlPullParserException e1) {
                    callback.onFailure();
                } catch (IOException e1) {
                    callback.onFailure();
                }
            }
        }
    }
}
