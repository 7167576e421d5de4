/*
 * Fetches quick-entry items, stores them locally through VoucherQuickEnterDao, then signals the
 * handler instead of sending the data. The request body carries only XmlRequest's default
 * parameters. On a success code, parseBody empties types 0, 1 and 2 in the store. It then inserts
 * one QuickEnterData row per TopicItem, MarketItem or strategy element, so the store mirrors the
 * latest response. Any other code posts the server's message under the shared error code.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralbemex.data.QuickEnterData;
import com.ralbemex.database.VoucherQuickEnterDao;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QuickEnterRequest extends XmlRequest{

    /**
     * Shared DAO instance for this context; all three item types are cleared and written through
     * it.
     */
    private VoucherQuickEnterDao store;

    public QuickEnterRequest(Context ctx, Handler handler, String requestName) {
        super(ctx, handler, requestName);
        store = VoucherQuickEnterDao.getInstance(ctx);
    }

    @Override
    protected HttpEntity buildEntity()
            throws UnsupportedEncodingException {
        // This is the same list XmlRequest filled in addDefaultParams, and extra params and
        // useBaseParams are not consulted here. The list always holds at least appVersion, source,
        // mtype, uuid and iclient.
        ArrayList<NameValuePair> params = getRequestParams();
        return new UrlEncodedFormEntity(params,
                HTTP.UTF_8);
    }

    @Override
    protected void parseBody(XmlPullParser parser, String code, String msg) throws XmlPullParserException, IOException {
        super.parseBody(parser, code, msg);
        // A null code means the first tag was not Resp, which XmlRequest passes on as success.
        if (TextUtils.isEmpty(code) || "1".equals(code)) {
            // Old rows of all three types are removed before any insert, so a response with no
            // items leaves the store with none of them.
            store.deleteByType("0");
            store.deleteByType("1");
            store.deleteByType("2");
            // Parsing continues from the tag where XmlRequest stopped and runs to the end of the
            // document.
            int eventType = parser.getEventType();
            QuickEnterData quickEnterData = null;
            while (XmlPullParser.END_DOCUMENT != eventType) {
                String nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        // TopicItem targets a topicid and has no subtitle; the other two kinds
                        // target a URL.
                        if ("TopicItem".equals(nodeName)) {
                            quickEnterData = new QuickEnterData();
                            quickEnterData.setTitle(parser.getAttributeValue(null, "title"));
                            quickEnterData.setPicUrl(parser.getAttributeValue(null, "picurl"));
                            quickEnterData.setTarget(parser.getAttributeValue(null, "topicid"));
                            // These type strings match the ones cleared above: 0 for TopicItem, 1
                            // for MarketItem, 2 for strategy.
                            quickEnterData.setType("0");
                            store.insert(quickEnterData);
                        } else if ("MarketItem".equals(nodeName)) {
                            quickEnterData = new QuickEnterData();
                            quickEnterData.setTitle(parser.getAttributeValue(null, "title"));
                            quickEnterData.setSubTitle(parser.getAttributeValue(null, "subtitle"));
                            quickEnterData.setPicUrl(parser.getAttributeValue(null, "picurl"));
                            quickEnterData.setTarget(parser.getAttributeValue(null, "targeturl"));
                            quickEnterData.setType("1");
                            store.insert(quickEnterData);
                        } else if ("strategy".equals(nodeName)) {
                            quickEnterData = new QuickEnterData();
                            quickEnterData.setTitle(parser.getAttributeValue(null, "title"));
                            quickEnterData.setSubTitle(parser.getAttributeValue(null, "subtitle"));
                            quickEnterData.setPicUrl(parser.getAttributeValue(null, "picurl"));
                            quickEnterData.setTarget(parser.getAttributeValue(null, "targeturl"));
                            quickEnterData.setType("2");
                            store.insert(quickEnterData);
                        }
                        break;
                    }
                }
                eventType = parser.next();
            }
            // Only a signal is sent, so receivers have to read the items back from the store.
            getHandler().sendEmptyMessage(1048593);
        } else {
            Message msgObj = Message.obtain();
            msgObj.what = 1048576;
            msgObj.obj = msg;
            getHandler().sendMessage(msgObj);
        }
    }
}
