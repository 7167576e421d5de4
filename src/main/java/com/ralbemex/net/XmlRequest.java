/*
 * Base for POST requests with XML responses, built on HttpRequest2. It supplies the form body,
 * reads the first element of the response and hands the parser to parseBody, which subclasses
 * override. The body is the default parameters added at construction followed by the non-empty
 * extra parameters. A Resp root with an error code becomes a handler message with code 1048576,
 * and some numeric codes and one desc value also post code 10000. For the coupon URLs, login
 * attributes from Resp are saved to AppConfig. Network failures and HTTP error codes reach the
 * handler through onRequestFailed and onErrorCode.
 */
package com.ralbemex.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlRequest extends HttpRequest2 {

    private SharedPreferences sharedPrefs;
    protected AppConfig accountPrefs;
    /**
     * Copied from the caller in the second constructor, so later changes to the caller's map do
     * not reach the request.
     */
    private HashMap<String, String> extraParams = new HashMap<String, String>();
    /**
     * Filled once by addDefaultParams. buildEntity appends the extra parameters to this same list
     * rather than to a copy.
     */
    ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
    /**
     * When false, buildEntity sends only the extra parameters.
     */
    private boolean useBaseParams = true;

    public XmlRequest(Context ctx, Handler handler, String requestName) {
        super(ctx, handler, "POST", requestName);
        accountPrefs = AppConfig.getInstance(ctx);
        sharedPrefs = ctx.getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
        // This runs in the constructor, so the token and appId are the ones in AppConfig when the
        // request is created, not when it is sent.
        addDefaultParams();
    }

    public XmlRequest(Context ctx, Handler handler, String requestName, HashMap<String, String> extraParams) {
        this(ctx, handler, requestName);
        // putAll throws NullPointerException for a null map.
        this.extraParams.clear();
        this.extraParams.putAll(extraParams);
    }

    private void addDefaultParams() {
        String appVersion = String.valueOf(Utility.getVersionCode(getContext()));
        String source = accountPrefs.getSource();
        String accessToken = accountPrefs.getAtlToken();
        String appId = accountPrefs.getAtlAppId();
        // A fresh random UUID is made for each request object.
        String uuid = UUID.randomUUID().toString();
        requestParams.add(new BasicNameValuePair("appVersion", appVersion));
        requestParams.add(new BasicNameValuePair("source", source));
        // accessToken and appId are left out when empty; the other five fields are always added.
        if (!TextUtils.isEmpty(accessToken)) {
            requestParams.add(new BasicNameValuePair("accessToken", accessToken));
        }
        if (!TextUtils.isEmpty(appId)) {
            requestParams.add(new BasicNameValuePair("appId", appId));
        }
        requestParams.add(new BasicNameValuePair("mtype", "1"));
        requestParams.add(new BasicNameValuePair("uuid", uuid));
        requestParams.add(new BasicNameValuePair("iclient", "0"));
    }

    public ArrayList<NameValuePair> getRequestParams() {
        return requestParams;
    }

    @Override
    protected void onRequestFailed(String msg, Exception exception) {
        // A canceled request posts nothing.
        if (isCanceled()) {
            return;
        }
        Message msgObj = Message.obtain();
        // Only a msg equal to the exact text ConnectTimeoutException gets the timeout string. Any
        // other msg, for example SocketException, gets the generic text followed by
        // ,errMsg:SocketException.
        if (!TextUtils.isEmpty(msg) && "ConnectTimeoutException".equals(msg)) {
            msgObj.obj = getContext().getString(R.string.access_time_out);
        } else {
            msgObj.obj = getContext().getString(R.string.friendly_error_toast)
                    + ",errMsg:" + msg;
        }
        msgObj.what = 1048576;
        getHandler().sendMessage(msgObj);
    }

    @Override
    protected void onErrorCode(int code) {
        if (isCanceled()) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 1048576;
        // For example, code 500 gives the generic text followed by ,errorcode:500.
        msg.obj = getContext().getString(R.string.friendly_error_toast)
                + ",errorcode:" + code;
        getHandler().sendMessage(msg);
    }

    @Override
    protected HttpEntity buildEntity() throws UnsupportedEncodingException {
        List<NameValuePair> params;
        if (useBaseParams) {
            params = getRequestParams();
        } else {
            params = new ArrayList<NameValuePair>();
        }
        // add specific params
        if (!extraParams.isEmpty()) {
            Iterator<Map.Entry<String, String>> iterator = extraParams
                    .entrySet().iterator();
            Map.Entry<String, String> entry = null;
            String key;
            String value;
            while (iterator.hasNext()) {
                entry = iterator.next();
                key = entry.getKey();
                value = entry.getValue();
                // Null or empty values are skipped, so leaving a value empty drops that field from
                // the body.
                if (!TextUtils.isEmpty(value)) {
                    params.add(new BasicNameValuePair(key, value));
                }
            }
        }

        // This is null only when useBaseParams is false and every extra value is empty, because
        // the default list is never empty.
        return params.size() > 0 ? new UrlEncodedFormEntity(params,
                HTTP.UTF_8) : null;
    }

    public void setUseBaseParams(boolean useBaseParams) {
        this.useBaseParams = useBaseParams;
    }

    @Override
    protected void parseStream(InputStream stream)
            throws XmlPullParserException, IOException {
        XmlPullParserFactory pf = XmlPullParserFactory.newInstance();
        XmlPullParser parser = pf.newPullParser();
        parser.setInput(stream, HTTP.UTF_8);
        int eventType = parser.getEventType();
        String nodeName = null;
        String resultCode;
        String resultMsg;
        Message msg;
        // Only the first start tag is handled, since the branch below ends in return and leaves
        // later elements to parseBody.
        while (XmlPullParser.END_DOCUMENT != eventType) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    nodeName = parser.getName();
                    if (nodeName.equals("Resp")) {
                        resultCode = parser.getAttributeValue(null, "code");
                        resultMsg = parser.getAttributeValue(null, "desc");
                        // An error is posted only when the code is non-empty, not 1, and
                        // checkResultCode returns -1. For example, code 500 is numeric and not
                        // listed, so checkResultCode returns 0 and parsing goes on. Code 9003, or
                        // a non-numeric code such as E1, returns -1 and posts resultMsg.
                        if (!TextUtils.isEmpty(resultCode)
                                && !"1"
                                .equals(resultCode)
                                && -1 == checkResultCode(resultCode, resultMsg)) {
                            msg = Message.obtain();
                            msg.what = 1048576;
                            msg.obj = resultMsg;
                            // arg1 carries the numeric code; for a non-numeric code it keeps the 0
                            // that Message.obtain starts with.
                            boolean isIntegerCode = Pattern
                                    .matches("[-][0-9]*", resultCode)
                                    || Pattern.matches("[0-9]*", resultCode);
                            if (isIntegerCode) {
                                msg.arg1 = Integer.parseInt(resultCode);
                            }
                            getHandler().sendMessage(msg);
                            return;
                        }
                        // Login fields are saved when the request name is non-empty and equals the
                        // coupon query URL, or when it equals the my-coupon URL, because && groups
                        // before ||.
                        if (!TextUtils.isEmpty(getRequestName()) && getRequestName().equals(accountPrefs.getCouponQueryUrl())
                                || getRequestName().equals(accountPrefs.getMyCouponUrl())) {
                            // Attributes missing from Resp come through as null and are passed on
                            // that way.
                            String accessToken = parser.getAttributeValue(null, "accessToken");
                            String appId = parser.getAttributeValue(null, "appId");
                            String userId = parser.getAttributeValue(null, "cuserid");
                            String ftToken = parser.getAttributeValue(null, "ftToken");
                            AppConfig.getInstance(getContext()).saveAtlLogin(accessToken, appId, userId);
                            AppConfig.getInstance(getContext()).setFtToken(ftToken);
                        }

                        // Both results lead to the same parseBody call; the check runs here only
                        // when it was not run above, and still posts the login message when desc
                        // matches.
                        if ((!TextUtils.isEmpty(resultCode) && !"1".equals(resultCode))
                                || checkResultCode(resultCode, resultMsg) == 0) {
                            parseBody(parser, resultCode, resultMsg);
                        } else {
                            parseBody(parser, resultCode, resultMsg);
                        }
                    } else if ("xml".equals(nodeName)){
                        // Null code and desc mark a document without a Resp element, which
                        // FontaListRequest and QuickEnterRequest treat as success.
                        parseBody(parser, null, null);
                    } else {
                        parseBody(parser, null, null);
                    }
                    return;
            }
            eventType = parser.next();
        }

    }

    /**
     * This is a hook for subclasses, called with the parser on the first start tag; it does
     * nothing here.
     */
    protected void parseBody(XmlPullParser parser, String code, String desc) throws XmlPullParserException, IOException {

    }

    /**
     * Returns 0 for a numeric code that needs no user error handling, -1 otherwise.
     */
    private int checkResultCode(String code, String msg) {
        // A numeric code is an optional leading minus followed by digits; an empty code never
        // counts as numeric.
        boolean isIntegerCode = !TextUtils.isEmpty(code)
                && (Pattern.matches("[-][0-9]*", code) || Pattern.matches("[0-9]*", code));
        Message message;
        // Regardless of the code, a desc equal to this fixed text posts message 10000 with the
        // login-again string.
        if (!TextUtils.isEmpty(msg) && msg.equals("\u7528\u6237\u672a\u767b\u5f55")) {
            message = Message.obtain();
            message.what = 10000;
            message.obj = getContext().getString(R.string.login_again);
            getHandler().sendMessage(message);
        }
        if (isIntegerCode) {
            // Codes 9001 to 9007 and 9009 post message 10000 with desc, or with the generic text
            // when desc is empty, and then reach return -1. Any other number returns 0, and
            // non-numeric codes skip the switch and also return -1.
            switch (Integer.valueOf(code)) {
                case 9001:
                case 9002:
                case 9003:
                case 9004:
                case 9005:
                case 9006:
                case 9007:
                case 9009:
                    message = Message.obtain();
                    message.what = 10000;
                    if (!TextUtils.isEmpty(msg)) {
                        message.obj = msg;
                    } else {
                        message.obj = getContext().getString(R.string.friendly_error_toast);
                    }
                    getHandler().sendMessage(message);
                    break;
                default:
                    return 0;
            }
        }
        return -1;
    }

    @Override
    protected String getRequestName() {
        return requestName;
    }
}
