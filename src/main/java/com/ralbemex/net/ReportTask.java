package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reports wrong shop information: the store id, the error type (0 no offer, 1 wrong offer, 2 wrong
 * phone, 3 wrong address, 4 closed, 5 corrected details) and, for type 5, the corrected fields
 * from params. Code "1" (or none) posts what 1048582, any other code 1048576 with the server's
 * desc.
 */
public class ReportTask extends XmlRequest {

    public ReportTask(Context ctx, Handler handler, String url, String storeId, int errorType,
                      Map<String, String> params) {
        super(ctx, handler, url, buildParams(storeId, errorType, params));
    }

    private static HashMap<String, String> buildParams(String storeId, int errorType, Map<String, String> params) {
        HashMap<String, String> all = new HashMap<String, String>();
        if (params != null) {
            all.putAll(params);
        }
        all.put("storeId", storeId);
        all.put("errorType", String.valueOf(errorType));
        return all;
    }

    @Override
    protected void parseBody(XmlPullParser parser, String code, String desc) throws XmlPullParserException, IOException {
        super.parseBody(parser, code, desc);
        Message msg = Message.obtain();
        msg.what = TextUtils.isEmpty(code) || "1".equals(code) ? 1048582 : 1048576;
        msg.obj = desc;
        getHandler().sendMessage(msg);
    }
}
