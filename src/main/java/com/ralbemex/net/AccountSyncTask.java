package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Sends one account action (collect, like, log-out check, ...) with the caller's params and
 * reports only its outcome: what 9001 when the reply's Resp code is "1" (or absent, as in a
 * reply without Resp), what 9002 with the server's desc in obj otherwise. XmlRequest reports
 * transport errors (1048576) and an expired login (10000) itself.
 */
public class AccountSyncTask extends XmlRequest {

    public AccountSyncTask(Context ctx, Handler handler, String url, HashMap<String, String> params) {
        super(ctx, handler, url, params);
    }

    @Override
    protected void parseBody(XmlPullParser parser, String code, String desc) throws XmlPullParserException, IOException {
        super.parseBody(parser, code, desc);
        if (isCanceled()) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = TextUtils.isEmpty(code) || "1".equals(code) ? 9001 : 9002;
        msg.obj = desc;
        getHandler().sendMessage(msg);
    }
}
