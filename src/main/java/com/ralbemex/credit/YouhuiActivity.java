/*
 * Shows a paged list of published items fetched from the server, with pull-to-refresh for the
 * first page and scroll-to-bottom loading for later pages. loadPage sends a request whose page
 * number comes from recordCount. Its callbacks hand the XML to parseResponse, or report through
 * sendError. Both post numbered messages to handler, which updates the list, adapter, footer,
 * empty view, loading flag and recordCount. Message code 5, built from the count tag, sets
 * recordCount. The scroll listener and the handler both read it to decide whether another page
 * exists and whether a result replaces or extends the list.
 */
package com.ralbemex.credit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ralbemex.adapter.PublishInfoAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.PublishInfo;
import com.ralbemex.data.RecordCount;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves as its own click listener for the back button and as the XListView listener whose refresh
 * callback reloads page one.
 */
public class YouhuiActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    /**
     * Target of setRefreshTime, startRefresh and stopRefresh; it is hidden in favour of emptyView
     * when page one has no items.
     */
    private XListView listView;

    /**
     * Its contents are replaced by setItems on a first page and extended by addItems on later
     * pages.
     */
    private PublishInfoAdapter adapter;

    // ListView可见item的末尾位置
    private int lastVisibleItem;
    // ListView所有item的总数
    private int totalItemCount;

    /**
     * Paging state from the last count tag, null until one arrives. Its page number pn against
     * total pages tp decides whether the scroll listener may ask for more and which page loadPage
     * requests next.
     */
    private RecordCount recordCount;

    /**
     * Made visible, with the list hidden, when a first page returns no items.
     */
    private View emptyView;

    /**
     * Activity-private preferences that hold the last refresh time text.
     */
    private SharedPreferences prefs;

    /**
     * Formats the moment a first page arrives, in the default locale; the result is stored under
     * refreshTimeKey.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Read in onCreate so the list shows the previous refresh time before any request completes,
     * and rewritten after every first-page result.
     */
    final String refreshTimeKey = "daily_detail_update";

    /**
     * Load-more footer, kept hidden except while a later page is being fetched.
     */
    private View footerView;

    private TextView titleView;//标题栏


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youhui);
        prefs = this.getPreferences(Context.MODE_PRIVATE);
        listView = (XListView) findViewById(R.id.youhui_list);
        titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText("优惠市集");
        emptyView = findViewById(R.id.youhui_nodata);
        findViewById(R.id.header_back).setOnClickListener(this);
        //初始化加载更多
        footerView = LayoutInflater.from(this).inflate(R.layout.loadmore_list_footer, null);
        // Added before setAdapter below, since older ListView versions only accept footers then.
        // It is then hidden at once, so the list keeps it but shows nothing until needed.
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动停止在列表底部时加载更多
                if (lastVisibleItem == totalItemCount
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Skips while a request is already in flight.
                    if (!loading) {
                        // A later page is only requested while the last known page pn is below the
                        // total tp. With pn 2 and tp 3, page 3 is requested; with pn 3 and tp 3,
                        // nothing is.
                        if ((recordCount == null)
                                || recordCount.getPn() < recordCount.getTp()) {
                            loadPage(true);
                            footerView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Stores the position just past the last visible row so onScrollStateChanged can
                // compare it with the total once scrolling stops.
                YouhuiActivity.this.lastVisibleItem = firstVisibleItem + visibleItemCount;
                YouhuiActivity.this.totalItemCount = totalItemCount;

            }
        });
        listView.setXListViewListener(this);
        adapter = new PublishInfoAdapter(this);
        listView.setAdapter(adapter);
        // Shows the saved refresh time, or an empty string when none has been stored.
        listView.setRefreshTime(prefs.getString(refreshTimeKey, ""));
        // The first page then comes through onRefresh, the listener callback, which calls
        // loadPage(false).
        listView.startRefresh();
    }

    /**
     * Starts true so that scroll-triggered loads wait for the first page. It is set false when a
     * page of items or an error is delivered.
     */
    private boolean loading = true;

    /**
     * Requests one page of six items. A refresh asks for page 1, and load-more asks for
     * recordCount's page plus one. With no count received yet, it returns without sending
     * anything. Paging values travel as request headers alongside the common parameters.
     */
    private void loadPage(boolean loadmore) {
        String url = AppConfig.getInstance(this).getContactsUrl();
        String pn = "1";
        if (loadmore) {
            if (recordCount == null) {
                return;
            }
            // For example, a recordCount pn of 2 gives pn "3".
            pn = (recordCount.getPn() + 1) + "";
        }
        HashMap<String, String> headers = CommonParams.buildCommonParams(this);
        headers.put("pn", pn);
        headers.put("ps", "6");
        headers.put("type", "2");
        // Set before sending so the scroll listener cannot start an overlapping request; the
        // handler clears it on a list result or an error.
        loading = true;
        // Captured as a final string so each callback reports against the page it asked for, which
        // picks between the first-page and later-page message codes.
        final String requestedPage = headers.get("pn");
        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(headers)
                .execute(new ResultCallback<XmlHelperData>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        sendError(requestedPage, "请求失败");
                    }

                    @Override
                    public void onSuccess(XmlHelperData response) throws XmlPullParserException, IOException {
                        parseResponse(response, requestedPage);
                    }

                    @Override
                    public void onFailure(String response) {
                        sendError(requestedPage, "请求异常");
                    }
                });
    }

    /**
     * Walks the XML pull events once. A Resp tag whose code is not "1" ends parsing with its desc
     * as the error, and a count tag posts paging data as message 5. Each node tag becomes a
     * PublishInfo added to the list opened by the nodes start tag. The nodes end tag posts that
     * list as message 1 for page "1", or 3 otherwise.
     */
    private void parseResponse(XmlHelperData response, String requestedPage) {
        XmlPullParser parser = response.getParser();
        try {
            int type = parser.getEventType();
            ArrayList<PublishInfo> results = null;
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    if (type == XmlPullParser.END_TAG) {
                        if ("nodes".equals(parser.getName())) {
                            Message message = handler.obtainMessage();
                            if ("1".equals(requestedPage)) {
                                message.what = 1;
                            } else {
                                message.what = 3;
                            }
                            message.obj = results;
                            message.sendToTarget();
                        }
                    }
                } else {
                    String tagName = parser.getName();
                    if ("Resp".equals(tagName)) {
                        String succ = parser.getAttributeValue(null, "code");
                        String desc = parser.getAttributeValue(null, "desc");
                        // Any code other than "1", including a missing attribute, counts as an
                        // error, and returning stops the walk so no list message follows.
                        if (!"1".equals(succ)) {
                            sendError(requestedPage, desc);
                            return;
                        }
                    } else if ("count".equals(tagName)) {
                        String tp = parser.getAttributeValue(null,
                                "tp");
                        String rc = parser.getAttributeValue(null,
                                "rc");
                        String pn = parser.getAttributeValue(null,
                                "pn");
                        String ps = parser.getAttributeValue(null,
                                "ps");
                        // The server's pn, ps and tp map directly, while rc goes into the tr
                        // field.
                        RecordCount count = new RecordCount();
                        count.setPn(Integer.valueOf(pn));
                        count.setPs(Integer.valueOf(ps));
                        count.setTp(Integer.valueOf(tp));
                        count.setTr(Integer.valueOf(rc));
                        // When the count tag comes before the nodes end tag, this message is
                        // queued first, so the handler has the new page number when it decides
                        // whether to replace or append.
                        Message message = handler.obtainMessage();
                        message.what = 5;
                        message.obj = count;
                        message.sendToTarget();
                    } else if ("node".equals(tagName)) {
                        String contactId = parser.getAttributeValue(null, "contactId");
                        String title = parser.getAttributeValue(null, "title");
                        String content = parser.getAttributeValue(null, "content");
                        String picUrl = parser.getAttributeValue(null, "picUrl");
                        String accessUrl = parser.getAttributeValue(null, "accessUrl");
                        String viewcount = parser.getAttributeValue(null, "views");
                        PublishInfo info = new PublishInfo();
                        info.setId(contactId);
                        info.setTitle(title);
                        info.setContent(content);
                        info.setPicUrl(picUrl);
                        info.setDestUrl(accessUrl);
                        info.setViewcount(viewcount);
                        results.add(info);
                    } else if ("nodes".equals(tagName)) {
                        // A fresh list per nodes element, which the node tags append to.
                        results = new ArrayList<PublishInfo>();
                    }
                }
                // A failure while advancing ends parsing with an error reported for the same page.
                try {
                    type = parser.next();
                } catch (IOException e) {
                    e.printStackTrace();
                    sendError(requestedPage, "请求异常");
                    return;
                }

            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            sendError(requestedPage, "请求异常");
        }

    }

    /**
     * Posts an error for the page asked for: code 2 for the first page, 4 for a later one.
     */
    private void sendError(String requestedPage, String reason) {
        Message message = handler.obtainMessage();
        if ("1".equals(requestedPage)) {
            message.what = 2;
        } else {
            message.what = 4;
        }
        message.obj = reason;
        message.sendToTarget();
    }

    /**
     * Created while the activity is being constructed, so it binds to that thread's looper, and
     * messages posted from the request callbacks are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                case 3:
                    loading = false;
                    listView.stopRefresh();
                    @SuppressWarnings("unchecked")
                    ArrayList<PublishInfo> result = (ArrayList<PublishInfo>) msg.obj;
                    // The choice between replacing and appending follows recordCount's page
                    // number, not whether the code was 1 or 3: pn 1 or no count yet replaces, and
                    // any later page appends.
                    if (recordCount ==null||recordCount.getPn() == 1) {
                        // commit writes synchronously, and the refresh time only changes for first
                        // pages.
                        prefs.edit()
                                .putString(refreshTimeKey,
                                        dateFormat.format(new Date())).commit();
                        listView.setRefreshTime(prefs.getString(refreshTimeKey, ""));
                        if (result == null || result.size() < 1) {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            // Leaves the switch, skipping notifyDataSetChanged and the footer
                            // check below.
                            break;
                        } else {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            adapter.setItems(result);
                        }
                    } else {
                        // Passes the current count, for example 6 after one page, as the position
                        // where the new rows begin.
                        adapter.setAnimation(true, adapter.getCount());
                        adapter.addItems(result);
                    }
                    adapter.notifyDataSetChanged();
                    // Hides the footer once the last page is reached, for example pn 3 of tp 3;
                    // below that it stays visible until the next result or an error.
                    if (recordCount == null || recordCount.getPn() == recordCount.getTp()) {
                        footerView.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                case 4:
                // Code 1048576 gets the same toast and reset as codes 2 and 4.
                case 1048576:
                    showToast("出问题啦:" + msg.obj);
                    loading = false;
                    footerView.setVisibility(View.GONE);
                    listView.stopRefresh();
                    break;
                case 5:
                    // Stores the paging state used by later list messages, and stops the refresh
                    // indicator even if no list follows.
                    recordCount = (RecordCount) msg.obj;
                    listView.stopRefresh();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the header back button is registered, and it closes the activity.
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Always asks for page 1, whose result replaces the adapter contents.
        loadPage(false);
    }

    /**
     * Further pages come from the scroll listener set in onCreate, which calls loadPage(true).
     */
    @Override
    public void onLoadMore() {

    }
}
