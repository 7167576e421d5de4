/*
 * Parses a list response into FontaData items, each carrying its own list of ExchangeTypeData, and
 * posts the list with an item count to the handler. XmlRequest.parseStream calls parseBody with
 * the parser on the first start tag. A null or "1" result code counts as success, so documents
 * whose root is not Resp also take this path. Any other code posts resultMsg under the shared
 * error message code instead.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralbemex.data.ExchangeTypeData;
import com.ralbemex.data.FontaData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FontaListRequest extends XmlRequest {

    public FontaListRequest(Context ctx, Handler handler, String requestName, HashMap<String, String> extraParams) {
        super(ctx, handler, requestName, extraParams);
    }


    @Override
    protected void parseBody(XmlPullParser parser, String resultCode, String resultMsg) throws XmlPullParserException, IOException {
        super.parseBody(parser, resultCode, resultMsg);
        if (TextUtils.isEmpty(resultCode) || "1".equals(resultCode)) {
            // Scanning starts at the parser's current event, which is the Resp or root start tag,
            // and runs to the end of the document; only start tags are inspected.
            int eventType = parser.getEventType();
            FontaData fontaData = null;
            List<FontaData> fontaDataList = new ArrayList<FontaData>();
            // This value reaches arg1 unchanged, as -1, when the response has no count element.
            int count = -1;
            List<ExchangeTypeData> exchangeTypeList = null;
            ExchangeTypeData exchangeTypeData = null;
            while (XmlPullParser.END_DOCUMENT != eventType) {
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        if ("fontaitem".equals(name)) {
                            fontaData = new FontaData();
                            fontaData.setFontaId(parser.getAttributeValue(null, "icommid"));
                            fontaData.setPicUrl(parser.getAttributeValue(null, "clistimg"));
                            fontaData.setExchangeUrl(parser.getAttributeValue(null, "cfetchurl"));
                            fontaData.setTitle(parser.getAttributeValue(null, "cname"));
                            fontaData.setContent(parser.getAttributeValue(null, "ctitle"));
                            fontaData.setBankId(parser.getAttributeValue(null, "ibankid"));
                            fontaData.setBankName(parser.getAttributeValue(null, "cbankname"));
                            fontaData.setOriginalPrice(parser.getAttributeValue(null, "coriginprice"));
                            try {
                                // Float.parseFloat throws on a missing or non-numeric attribute,
                                // and setRequired is then skipped for that item.
                                fontaData.setRequired(Float.parseFloat(parser.getAttributeValue(null, "required")));
                            } catch (Exception e) {
                                // a missing or malformed value is ignored
                            }
                            // Each fontaitem gets a fresh list, so later exchangetypeitem elements
                            // attach to the most recent fontaitem. An exchangetypeitem is expected
                            // only after a fontaitem, since this list is null until then.
                            exchangeTypeList = new ArrayList<ExchangeTypeData>();
                            fontaData.setExchangeTypeList(exchangeTypeList);
                            fontaDataList.add(fontaData);
                        } else if ("exchangetypeitem".equals(name)) {
                            exchangeTypeData = new ExchangeTypeData();
                            exchangeTypeData.setExchangetype(parser.getAttributeValue(null, "ccash"));
                            exchangeTypeList.add(exchangeTypeData);
                        } else if ("count".equals(name)) {
                            // tp must hold an integer. Integer.parseInt throws
                            // NumberFormatException otherwise, and that exception propagates out
                            // of parseBody.
                            count = Integer.parseInt(parser.getAttributeValue(null, "tp"));
                        }
                        break;
                    }
                }
                eventType = parser.next();
            }
            // The list is posted even when empty. For example, two fontaitem elements and a count
            // with tp=15 give arg1 15 and a two-element list.
            Message msg = Message.obtain();
            msg.what = 1048581;
            msg.arg1 = count;
            msg.obj = fontaDataList;
            getHandler().sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            msg.what = 1048576;
            msg.obj = resultMsg;
            getHandler().sendMessage(msg);
        }

    }
}
