package com.ralbemex.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.callback.ResultCallback;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Sends BaseRequest's okhttp requests on one shared client and hands the reply to the
 * ResultCallback on the main thread, converted to the callback's type: String, org.json
 * JSONObject or XmlHelperData.
 * <p>
 * Order of the callbacks: onBefore on the calling thread before the request goes out; when the
 * reply (or the error) is back, onStart on the main thread, then exactly one of onSuccess,
 * onFailure (the server refused: its desc, else its code), onEnd (the login is no longer valid)
 * or onError (no usable reply). JSONObject callbacks read the code themselves (several of them
 * act on codes such as "0" or "2"), so every JSON reply but an expired login reaches onSuccess. An XML reply that carries accessToken and appId on its Resp
 * element also reaches onInfo(accessToken, appId) before onSuccess.
 * <p>
 * Envelopes: JSON {"code":"1","desc":"..","data":..}, XML &lt;Resp code=".." desc=".."&gt;..&lt;/Resp&gt;.
 * Code "1", or no code at all, is success. String callbacks get the JSON "data" member as text
 * (the whole body when the reply is not such an envelope); JSONObject callbacks get the whole
 * object.
 */
public class HttpHelper {

    /** Desc the server gives with a code when the login behind the token is gone. */
    private static final String DESC_NOT_LOGGED_IN = "\u7528\u6237\u672a\u767b\u5f55";

    private static HttpHelper instance;

    private final OkHttpClient client;
    private final Handler mainHandler;

    private HttpHelper() {
        client = new OkHttpClient();
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized HttpHelper getInstance() {
        if (instance == null) {
            instance = new HttpHelper();
        }
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void execute(final Request request, final ResultCallback callback) {
        final ResultCallback cb = callback != null ? callback : ResultCallback.EMPTY;
        cb.onBefore(request);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                deliverError(request, e, cb);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        response.body().close();
                        throw new IOException("HTTP " + response.code() + " for " + request.urlString());
                    }
                    String body = response.body().string();
                    deliverBody(request, body, cb);
                } catch (Exception e) {
                    deliverError(request, e, cb);
                }
            }
        });
    }

    /**
     * Cancels every queued or running call made with this tag.
     */
    public void cancelTag(Object tag) {
        client.cancel(tag);
    }

    /**
     * Reads the envelope on the network thread and posts the matching callbacks.
     */
    private void deliverBody(final Request request, String body, final ResultCallback cb) throws Exception {
        final String code;
        final String desc;
        final Object result;
        String token = null;
        String appId = null;
        if (cb.resultType == XmlHelperData.class) {
            XmlHelperData data = new XmlHelperData(body);
            code = data.getCode();
            desc = data.getDesc();
            token = data.getAccessToken();
            appId = data.getAppId();
            result = data;
        } else if (cb.resultType == JSONObject.class) {
            JSONObject json = new JSONObject(body);
            code = json.has("code") ? json.optString("code") : null;
            desc = json.optString("desc", null);
            result = json;
        } else {
            String text = body;
            String jsonCode = null;
            String jsonDesc = null;
            String trimmed = body.trim();
            if (trimmed.startsWith("{")) {
                JSONObject json = new JSONObject(trimmed);
                if (json.has("code")) {
                    jsonCode = json.optString("code");
                    jsonDesc = json.optString("desc", null);
                    // A JSON string member is handed over as its text, an object or array as
                    // its JSON, a missing or null one as "".
                    text = json.isNull("data") ? "" : json.get("data").toString();
                }
            }
            code = jsonCode;
            desc = jsonDesc;
            result = text;
        }
        final String infoToken = token;
        final String infoAppId = appId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onStart();
                if (isLoginExpired(code, desc)) {
                    cb.onEnd();
                } else if (!TextUtils.isEmpty(code) && !"1".equals(code) && !(result instanceof JSONObject)) {
                    cb.onFailure(TextUtils.isEmpty(desc) ? code : desc);
                } else {
                    if (!TextUtils.isEmpty(infoToken)) {
                        cb.onInfo(infoToken, infoAppId);
                    }
                    try {
                        cb.onSuccess(result);
                    } catch (Exception e) {
                        cb.onError(request, e);
                    }
                }
            }
        });
    }

    private void deliverError(final Request request, final Exception e, final ResultCallback cb) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onStart();
                cb.onError(request, e);
            }
        });
    }

    /**
     * Codes 9001 to 9007 and 9009, or the desc "用户未登录", mean the token is no longer valid;
     * XmlRequest reads them the same way.
     */
    private static boolean isLoginExpired(String code, String desc) {
        if (DESC_NOT_LOGGED_IN.equals(desc)) {
            return true;
        }
        if (code == null) {
            return false;
        }
        switch (code) {
            case "9001":
            case "9002":
            case "9003":
            case "9004":
            case "9005":
            case "9006":
            case "9007":
            case "9009":
                return true;
            default:
                return false;
        }
    }
}
