package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralbemex.data.MainQuickData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads the card filter options of a city (params: cityid): the banks, card themes and card
 * levels, from &lt;bank&gt;, &lt;theme&gt; and &lt;level&gt; elements with id, name and desc
 * attributes. Each becomes a MainQuickData with target = id, title = name, subTitle = desc. They
 * reach the handler as what 1201 with a HashMap holding the lists under "bankList", "themeList"
 * and "levelList"; a code other than "1" posts 1048576 with the server's desc.
 */
public class BankListRequest extends XmlRequest {

    public BankListRequest(Context ctx, Handler handler, String url, HashMap<String, String> params) {
        super(ctx, handler, url, params);
    }

    @Override
    protected void parseBody(XmlPullParser parser, String code, String desc) throws XmlPullParserException, IOException {
        super.parseBody(parser, code, desc);
        if (!TextUtils.isEmpty(code) && !"1".equals(code)) {
            Message msg = Message.obtain();
            msg.what = 1048576;
            msg.obj = desc;
            getHandler().sendMessage(msg);
            return;
        }
        List<MainQuickData> bankList = new ArrayList<MainQuickData>();
        List<MainQuickData> themeList = new ArrayList<MainQuickData>();
        List<MainQuickData> levelList = new ArrayList<MainQuickData>();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                List<MainQuickData> target = null;
                if ("bank".equals(name)) {
                    target = bankList;
                } else if ("theme".equals(name)) {
                    target = themeList;
                } else if ("level".equals(name)) {
                    target = levelList;
                }
                if (target != null) {
                    MainQuickData item = new MainQuickData();
                    item.setTarget(parser.getAttributeValue(null, "id"));
                    item.setTitle(parser.getAttributeValue(null, "name"));
                    item.setSubTitle(parser.getAttributeValue(null, "desc"));
                    target.add(item);
                }
            }
            eventType = parser.next();
        }
        HashMap<String, List<MainQuickData>> result = new HashMap<String, List<MainQuickData>>();
        result.put("bankList", bankList);
        result.put("themeList", themeList);
        result.put("levelList", levelList);
        Message msg = Message.obtain();
        msg.what = 1201;
        msg.obj = result;
        getHandler().sendMessage(msg);
    }
}
