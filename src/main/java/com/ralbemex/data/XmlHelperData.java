package com.ralbemex.data;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * An XML reply of the backend: &lt;Resp code=".." desc=".."&gt; with the payload inside. The code
 * and desc (and the login attributes accessToken and appId) are read from the first Resp
 * element, and both stay null when the reply has none. getParser returns a parser over the whole
 * reply, still at START_DOCUMENT, so the screens walk it from the top, Resp included.
 */
public class XmlHelperData {

    private final String xml;
    private XmlPullParser parser;
    private String code;
    private String desc;
    private String accessToken;
    private String appId;

    public XmlHelperData(String xml) throws XmlPullParserException, IOException {
        this.xml = xml;
        readResp();
        parser = newParser();
    }

    private XmlPullParser newParser() throws XmlPullParserException {
        XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
        p.setInput(new StringReader(xml));
        return p;
    }

    private void readResp() throws XmlPullParserException, IOException {
        XmlPullParser p = newParser();
        int eventType = p.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && "Resp".equals(p.getName())) {
                code = p.getAttributeValue(null, "code");
                desc = p.getAttributeValue(null, "desc");
                accessToken = p.getAttributeValue(null, "accessToken");
                appId = p.getAttributeValue(null, "appId");
                return;
            }
            eventType = p.next();
        }
    }

    public XmlPullParser getParser() {
        return parser;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAppId() {
        return appId;
    }
}
