/*
 * Uploads a picture and a map of string fields as one multipart form and reports the server's code
 * through the handler. The constructor reads picturePath from that same map, so the path is also
 * sent as an ordinary text part by the loop in buildEntity. buildEntity keeps the entity's content
 * type for addHeaders. parseBody lets the superclass handle the reply first and then maps code to
 * a message.
 */
package com.ralbemex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PictureUploadRequest extends XmlRequest {

    private Map<String, String> params;

    private String picturePath;
    private Header contentHeader;


    public PictureUploadRequest(Context c, Handler handler,
                                String requestTag, Map<String, String> params) {
        super(c, handler, requestTag);
        this.params = params;
        // params is dereferenced here, so the constructor needs a non-null map.
        this.picturePath = params.get("picturePath");
    }

    @Override
    protected HttpEntity buildEntity()
            throws UnsupportedEncodingException {

        MultipartEntity entity = new MultipartEntity();

        // An empty path, or a path whose file does not exist, leaves out the pic part without
        // raising an error.
        if (picturePath != null
                && !"".equals(picturePath)) {
            File f = new File(picturePath);
            if (f.exists()) {
                entity.addPart("pic", new FileBody(f));
            }
        }

        if (params != null && !params.isEmpty()) {
            // Each entry becomes a UTF-8 text part named by its key, in the map's iteration order.
            for (Map.Entry<String, String> e : params.entrySet()) {
                entity.addPart(e.getKey(), new StringBody(e.getValue(),
                        Charset.forName("UTF-8")));
            }
        }

        contentHeader = entity.getContentType();
        return entity;
    }

    @Override
    protected void addHeaders(HttpUriRequest request) {
        request.addHeader(contentHeader);
    }

    @Override
    protected void parseBody(XmlPullParser xmlParser, String code,
                             String desc) throws XmlPullParserException, IOException {
        super.parseBody(xmlParser, code, desc);
        // 处理desc、msg
        if (!TextUtils.isEmpty(code)) {
            Message msg = Message.obtain();
            if ("1".equals(code)) {
                msg.what = 1048581;
            } else {
                msg.what = 1048576;
            }
            msg.obj = desc;
            getHandler().sendMessage(msg);
        }
    }

}
