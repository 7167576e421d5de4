/*
 * Requests login credentials with the given parameters and stores them when the reply reports
 * success. The first Resp element decides the outcome: code "1" saves appId, accessToken and
 * cuserid through saveAtlLogin and ftToken through setFtToken, then sends empty message 1. Any
 * other code sends 1002 with the server's desc. The request-failure and error-code hooks also send
 * 1002, each with its own fixed text, so the handler sees the same what value on all three failure
 * paths.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import com.ralbemex.util.AppConfig;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TokenRequest extends XmlRequest {

    public TokenRequest(Context c, Handler handler, String requestTag, HashMap<String, String> params) {
        super(c, handler, requestTag, params);
    }

    @Override
    protected void onRequestFailed(String requestTag, Exception e) {
        Message msg = getHandler().obtainMessage();
        msg.what = 1002;
        msg.obj = "请求异常";
        msg.sendToTarget();
    }

    @Override
    protected void onErrorCode(int code) {
        Message msg = getHandler().obtainMessage();
        msg.what = 1002;
        msg.obj = "请求失败";
        msg.sendToTarget();
    }


    @Override
    protected void parseStream(InputStream content) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlParser = factory.newPullParser();
        xmlParser.setInput(content, "UTF-8");

        int type = xmlParser.getEventType();

        // Start tags other than Resp are passed over; without a Resp element no message is sent at
        // all.
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_TAG:
                    if ("Resp".equals(xmlParser.getName())) {
                        String code = xmlParser.getAttributeValue(null, "code");
                        if ("1".equals(code)) {
                            String appId = xmlParser.getAttributeValue(null, "appId");
                            String token = xmlParser.getAttributeValue(null, "accessToken");
                            String ftToken = xmlParser.getAttributeValue(null, "ftToken");
                            String cuserid = xmlParser.getAttributeValue(null, "cuserid");

                            // Attributes missing from Resp come back from getAttributeValue as
                            // null and are stored as null.
                            AppConfig.getInstance(getContext()).saveAtlLogin(token, appId, cuserid);
                            AppConfig.getInstance(getContext()).setFtToken(ftToken);

                            // Both saves run before this message is queued.
                            getHandler().sendEmptyMessage(1);
                        } else {
                            String desc = xmlParser.getAttributeValue(null, "desc");
                            Message msg = getHandler().obtainMessage();
                            msg.what = 1002;
                            msg.obj = desc;
                            msg.sendToTarget();
                        }
                        // Stops at the first Resp element, so later elements are not read.
                        return;
                    }
                    break;
            }

            type = xmlParser.next();
        }
    }
}
