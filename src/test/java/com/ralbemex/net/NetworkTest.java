/*
 * Sends requests through BaseRequest.Builder with the common headers and checks which
 * ResultCallback methods fire and with what. Each test builds its callbacks from Recorder, which
 * appends one string per call to the shared events list, and the assertion compares the list's
 * toString with the expected sequence. The get helper settles the driver after each request so
 * that its callbacks are recorded before the next step. setUp gives every test its own driver, and
 * tearDown stops it.
 */
package com.ralbemex.net;

import static org.junit.Assert.assertEquals;

import com.ralbemex.AppDriver;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/** A request goes through BaseRequest and HttpHelper to the backend stand-in and back into a ResultCallback. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private AppDriver app;
    private AppConfig config;
    /**
     * JUnit makes a fresh instance for each test, so the list starts empty and holds only that
     * test's events, in the order they arrived.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Records every callback it gets, with what onSuccess was handed, as the screens' callbacks do. */
    private abstract class Recorder<T> extends ResultCallback<T> {
        @Override
        public void onError(Request request, Exception e) {
            events.add("error");
        }

        @Override
        public void onFailure(String code) {
            events.add("failure " + code);
        }

        @Override
        public void onEnd() {
            events.add("end");
        }
    }

    /**
     * Adds the common parameters as headers, starts the request, then settles the driver so this
     * request's callbacks have run before get returns; the tests read events right after calling
     * it.
     */
    private void get(String url, ResultCallback<?> callback) {
        HashMap<String, String> headers = CommonParams.buildCommonParams(RuntimeEnvironment.getApplication());
        new BaseRequest.Builder().setUrl(url).setHeaders(headers).execute(callback);
        app.settle();
    }

    @Test
    public void jsonReplyReachesOnSuccess() {
        get(config.getNewHomePageUrl(), new Recorder<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                events.add("success " + response.optString("code") + " " + response.optJSONObject("data").has("banners"));
            }
        });
        assertEquals("[success 1 true]", events.toString());
    }

    @Test
    public void xmlReplyReachesOnSuccessAsXmlHelperData() {
        get(config.getAppStartUrl(), new Recorder<XmlHelperData>() {
            @Override
            public void onSuccess(XmlHelperData data) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
                XmlPullParser parser = data.getParser();
                int tags = 0;
                // Counts start tags from the parser's current event to the end of the document;
                // more than one means the reply has elements under its root.
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    if (e == XmlPullParser.START_TAG) {
                        tags++;
                    }
                }
                events.add("success " + data.getCode() + " " + (tags > 1));
            }
        });
        assertEquals("[success 1 true]", events.toString());
    }

    @Test
    public void refusedAndExpiredRepliesAndFailedRequestsTakeTheirOwnCallbacks() {
        Recorder<XmlHelperData> xml = new Recorder<XmlHelperData>() {
            @Override
            public void onSuccess(XmlHelperData data) {
                events.add("success");
            }
        };
        // a refusal carries the server's desc; without a session the account query answers code
        // 9001, which means the login expired
        get(config.getLoginUrl(), xml);
        get(config.getQueryUserAccountUrl(), xml);
        // an unknown path answers HTTP 404, and a closed port answers nothing: both are errors
        get(config.getDomain() + "/no/such/path", xml);
        app.stop();
        get(config.getQueryUserAccountUrl(), xml);
        // Four requests give four entries: the login refusal gives failure and end, the
        // expired-session query records nothing through these methods, and the 404 and the closed
        // port give one error each.
        assertEquals("[failure 用户名或密码不能为空, end, error, error]", events.toString());
    }
}
