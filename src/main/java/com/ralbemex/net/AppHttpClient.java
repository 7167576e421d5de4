package com.ralbemex.net;

import android.content.Context;

import com.ralbemex.util.Utility;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * The app's HttpClient: a DefaultHttpClient that names the app and its version in the User-Agent,
 * e.g. "com.ralbemex.credit/2.3.0". Utility.createHttpClient sets the timeouts.
 */
public class AppHttpClient extends DefaultHttpClient {

    public AppHttpClient(Context context) {
        super();
        HttpProtocolParams.setUserAgent(getParams(),
                context.getPackageName() + "/" + Utility.getVersionName(context));
    }
}
