package com.ralbemex.net;

import android.content.Context;

import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.squareup.okhttp.Request;

/**
 * Calls a path of the app's server (AppConfig.getDomain() + path, e.g. "/credit/appStart.go")
 * with the common params and hands the reply's "data" text, or the reason it failed, to an
 * ApiCallback on the main thread.
 */
public class ApiClient {

    public interface ApiCallback {
        void onSuccess(String data);

        void onFailure(String error);
    }

    public static void request(Context context, String path, final ApiCallback callback) {
        String url = AppConfig.getInstance(context).getDomain() + path;
        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(CommonParams.buildCommonParams(context))
                .execute(new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        callback.onFailure(String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onSuccess(String data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailure(String error) {
                        callback.onFailure(error);
                    }
                });
    }
}
