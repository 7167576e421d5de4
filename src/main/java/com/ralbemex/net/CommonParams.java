package com.ralbemex.net;

import android.content.Context;
import android.text.TextUtils;

import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

import java.util.HashMap;
import java.util.UUID;

/**
 * The parameters every BaseRequest call carries (as headers), naming the app and the user to the
 * server. They match what XmlRequest sends in its form body, plus the channel.
 */
public class CommonParams {

    /**
     * A new map on each call, so callers may add their own entries:
     * <ul>
     * <li>appVersion: the version code</li>
     * <li>source: the app's source id from AppConfig</li>
     * <li>appmgr: the channel, the manifest meta-data APPMGR</li>
     * <li>appId, accessToken: the login, only when there is one</li>
     * <li>mtype "1" and iclient "0": the client kind (Android app)</li>
     * <li>uuid: a fresh random id for this request</li>
     * </ul>
     */
    public static HashMap<String, String> buildCommonParams(Context context) {
        AppConfig config = AppConfig.getInstance(context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appVersion", String.valueOf(Utility.getVersionCode(context)));
        params.put("source", config.getSource());
        params.put("appmgr", String.valueOf(Utility.getMetaDataIntOrDefault(context, "APPMGR", 0)));
        String appId = config.getAtlAppId();
        String accessToken = config.getAtlToken();
        if (!TextUtils.isEmpty(appId)) {
            params.put("appId", appId);
        }
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("accessToken", accessToken);
        }
        params.put("mtype", "1");
        params.put("iclient", "0");
        params.put("uuid", UUID.randomUUID().toString());
        return params;
    }
}
