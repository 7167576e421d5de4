/*
 * Uploads an optional local file as a multipart form together with a stored token and app id, then
 * reads an XML reply and passes its result to the handler. buildEntity assembles the body and
 * keeps its content-type header in contentHeader, and addHeaders copies that header onto the
 * outgoing request, so buildEntity has to run before addHeaders. parseStream stops at the first
 * Resp element and turns its code and desc attributes into a single handler message.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import com.ralbemex.util.AppConfig;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FileUploadRequest extends XmlRequest {

    /**
     * Path of the file sent as the upfile part; null sends only the accessToken and appId fields.
     */
    String filePath;
    private Header contentHeader;

    public FileUploadRequest(Context c, Handler handler, String requestTag, String filePath) {
        super(c, handler, requestTag);
        this.filePath = filePath;
    }

    @Override
    protected HttpEntity buildEntity() throws UnsupportedEncodingException {

        MultipartEntity entity = new MultipartEntity();

        if (filePath != null) {
            File f = new File(filePath);
            FileBody fb = new FileBody(f);
            entity.addPart("upfile", fb);
        }

        // Both values are read from AppConfig each time the entity is built, not when the request
        // is constructed.
        String appId = AppConfig.getInstance(getContext()).getAtlAppId();
        String token = AppConfig.getInstance(getContext()).getAtlToken();

        // The UTF-8 charset is set explicitly on each text part.
        FormBodyPart accessTokenPart = new FormBodyPart("accessToken", new StringBody(token, Charset.forName("UTF-8")));
        FormBodyPart appIdPart = new FormBodyPart("appId", new StringBody(appId, Charset.forName("UTF-8")));
        entity.addPart(accessTokenPart);
        entity.addPart(appIdPart);

        // The multipart content type carries the boundary this entity writes between parts, so the
        // header sent by addHeaders matches the body.
        contentHeader = entity.getContentType();
        return entity;
    }

    @Override
    protected void addHeaders(HttpUriRequest request) {
        request.addHeader(contentHeader);
    }

    @Override
    protected void parseStream(InputStream content) throws XmlPullParserException, IOException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlParser = factory.newPullParser();
        xmlParser.setInput(content, "UTF-8");

        int type = xmlParser.getEventType();

        // Events before the first Resp start tag are skipped; if no Resp element appears, the loop
        // reaches END_DOCUMENT and no message is sent.
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_TAG:
                    if ("Resp".equals(xmlParser.getName())) {
                        String code = xmlParser.getAttributeValue(null, "code");
                        String desc = xmlParser.getAttributeValue(null, "desc");

                        // Only a code of exactly "1" selects 1048581; any other value, including a
                        // missing attribute (null), selects 1048589, and desc is attached in both
                        // cases.
                        if ("1".equals(code)) {
                            Message msg = getHandler().obtainMessage();
                            msg.what = 1048581;
                            msg.obj = desc;
                            msg.sendToTarget();
                        } else {
                            Message msg = getHandler().obtainMessage();
                            msg.what = 1048589;
                            msg.obj = desc;
                            msg.sendToTarget();
                        }
                        // Returning here leaves the rest of the stream unread.
                        return;
                    }
                    break;
            }

            type = xmlParser.next();
        }
    }
}
