/*
 * Reports only the code of a Resp element. It replaces XmlRequest.parseStream, so checkResultCode,
 * the saving of login attributes and parseBody never run for this request. The first Resp start
 * tag anywhere in the document sends desc to the handler, under successWhat when code is 1 and
 * under failureWhat otherwise. A document with no Resp sends nothing.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResponseCodeRequest extends XmlRequest {

    /**
     * These are defaults that setSuccessWhat and setFailureWhat can replace. Set them before the
     * response is parsed.
     */
    private int successWhat = 1048581;
    private int failureWhat = 1048589;

    public ResponseCodeRequest(Context ctx, Handler handler, String requestName, HashMap<String, String> extraParams) {
        super(ctx, handler, requestName, extraParams);
    }
    @Override
    protected void parseStream(InputStream stream) throws XmlPullParserException, IOException {

        XmlPullParserFactory pf = XmlPullParserFactory.newInstance();
        XmlPullParser parser = pf.newPullParser();
        parser.setInput(stream, "UTF-8");
        int eventType = parser.getEventType();
        while (XmlPullParser.END_DOCUMENT != eventType) {
            if (eventType != XmlPullParser.START_TAG || !"Resp".equals(parser.getName())) {
                eventType = parser.next();
                continue;
            }
            String code = parser.getAttributeValue(null, "code");
            String desc = parser.getAttributeValue(null, "desc");
            // A missing code attribute comes back as null and counts as failure.
            if ("1".equals(code)) {
                Message msg = getHandler().obtainMessage();
                msg.what = successWhat;
                msg.obj = desc;
                msg.sendToTarget();
            } else {
                Message msg = getHandler().obtainMessage();
                msg.what = failureWhat;
                msg.obj = desc;
                msg.sendToTarget();
            }
            // only the first Resp element is handled
            break;
        }
    }

    public void setSuccessWhat(int succesWhat) {
        this.successWhat = succesWhat;
    }

    public void setFailureWhat(int failureWhat) {
        this.failureWhat = failureWhat;
    }
}
