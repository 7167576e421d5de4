/*
 * Shows a paged list of articles for one category, read from the "position" argument. A
 * pull-to-refresh or a tap on the empty or error view asks for page 1. Stopping a scroll at the
 * bottom calls tryLoadMore, which asks for the next page while the last reported page number is
 * below the total page count. The request callbacks and parseList never touch views; they post
 * numbered messages to handler, which updates the list, the empty and error views and the footer
 * spinner, and stores paging counts in recordCount. The loadingMore and atBottom flags are shared
 * by the scroll listener, loadData and the handler.
 */
package com.ralbemex.credit;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.adapter.ArticleListAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.PublishInfo;
import com.ralbemex.data.RecordCount;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GonglueFragment extends Fragment implements View.OnClickListener {

    private XListView listView;
    private View noDataView;
    private TextView noDataHint;
    private View netErrorView;
    private ArticleListAdapter adapter;
    /**
     * Category id sent as the "category" request parameter; stays 0 when the fragment has no
     * arguments.
     */
    private int position;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    /**
     * Set by onScroll when the last visible row is the last row of the list, which is the loading
     * footer.
     */
    private boolean atBottom = false;
    /**
     * True from the moment a next-page request is sent until the handler gets message 3 or 4;
     * while true, the scroll listener starts no further next-page request.
     */
    private boolean loadingMore = false;

    /**
     * Items shown by the adapter: a page-1 result replaces them and a later page is appended.
     */
    List<PublishInfo> publishInfos = new ArrayList<PublishInfo>();

    /**
     * Paging counts from the latest "count" element; until one arrives, the defaults of
     * RecordCount give the page size and the pn/tp pair checked by tryLoadMore.
     */
    RecordCount recordCount = new RecordCount();

    /**
     * Message codes: 1 is a page-1 list, 2 a page-1 failure, 3 a next-page list, 4 a next-page
     * failure and 5 new paging counts.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A response can arrive after the fragment is detached, when its views and activity
            // are no longer usable, so such messages are dropped.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
            case 1:
                listView.stopRefresh();
                @SuppressWarnings("unchecked")
                List<PublishInfo> infos = (List<PublishInfo>) msg.obj;
                // A null or empty page-1 result hides the list through showEmptyState;
                // publishInfos keeps its earlier items in that case.
                if (infos != null && infos.size() > 0) {
                    publishInfos.clear();
                    publishInfos.addAll(infos);
                    adapter.replaceItems(publishInfos);
                    listView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    netErrorView.setVisibility(View.GONE);
                } else {
                    showEmptyState();
                }

                break;
            case 2:
                listView.stopRefresh();
                showToast(R.string.load_fail);
                showEmptyState();
                break;
            case 3:
                // Clearing the flag and hiding the footer lets the next stop at the bottom request
                // another page.
                loadingMore = false;
                loadingImage.setVisibility(View.GONE);
                loadingAnimation.stop();
                @SuppressWarnings("unchecked")
                List<PublishInfo> infolist = (List<PublishInfo>) msg.obj;
                // A null next page adds nothing but still ends the loading state above.
                if (infolist != null) {
                    publishInfos.addAll(infolist);
                    adapter.replaceItems(publishInfos);
                }
                break;
            case 4:
                loadingMore = false;
                loadingAnimation.stop();
                loadingImage.setVisibility(View.GONE);
                break;
            case 5:
                // Counts come from every response, so after a page-1 refresh pn drops back to the
                // page the server reports.
                RecordCount count = (RecordCount) msg.obj;
                if (count != null) {
                    recordCount = count;
                }
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gonglue, container, false);

        listView = (XListView) view.findViewById(R.id.list);
        noDataView = view.findViewById(R.id.nodata);
        noDataHint = (TextView) noDataView.findViewById(R.id.nodata_hint);
        noDataHint.setText("还没有该类型的文章信息哦");
        netErrorView = view.findViewById(R.id.neterror);
        View hint = view.findViewById(R.id.upfavorable_nodata);
        hint.setVisibility(View.GONE);
        noDataView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);

        // onCreateView can run again with a new list view while the fields survive, so the footer
        // reference is reset to make addLoadingFooter add a fresh footer to this list.
        loadingImage = null;
        loadingMore = false;
        addLoadingFooter();

        adapter = new ArticleListAdapter(getActivity());
        listView.setAdapter(adapter);

        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always reloads from page 1.
                loadData(false);
            }

            @Override
            public void onLoadMore() {
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading more waits for the scroll to come to rest at the bottom, and not while a
                // next-page request is pending.
                if (atBottom && scrollState == SCROLL_STATE_IDLE && !loadingMore) {
                    tryLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount counts the footer row too, so this holds once the footer is the
                // last visible row.
                if (view.getLastVisiblePosition() == totalItemCount - 1) {
                    atBottom = true;
                } else {
                    atBottom = false;
                }

            }
        });

        listView.startRefresh();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so position is set before the first request is built.
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt("position");
        }
    }

    private void addLoadingFooter() {
        // The footer is inflated once per list view. Its animation stays hidden until a next-page
        // request shows it.
        if (loadingImage == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.loadmore_list_footer, null, false);
            listView.addFooterView(view);
            loadingImage = (ImageView) view.findViewById(R.id.img_loading);
            loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
            // The animation is started once here and stays running while hidden; loadData shows
            // the image and the handler hides it again.
            loadingAnimation.start();
            loadingImage.setVisibility(View.GONE);
        }
    }

    private void tryLoadMore() {
        // For example pn 2 and tp 3 request page 3, while pn 3 and tp 3 request nothing because
        // the last page is already shown.
        int pn = recordCount.getPn();
        int tp = recordCount.getTp();
        if (pn < tp) {
            loadData(true);
        }
    }

    private void loadData(boolean isLoad) {
        if (!isAdded()) {
            return;
        }
        // Without a network no request is sent; the refresh header is stopped and loadingMore is
        // left unchanged.
        if (!Utility.isNetworkAvailable(getActivity())) {
            showToast(R.string.network_not_connected);
            listView.stopRefresh();
            return;
        }
        // All parameters, paging included, are passed to the request through setHeaders.
        HashMap<String, String> parmas = CommonParams.buildCommonParams(getActivity());
        parmas.put("type", "0");
        parmas.put("category", "" + position);
        parmas.put("ps", "" + recordCount.getPs());
        if (isLoad) {
            int pn = recordCount.getPn();
            // The next page is the last reported one plus one: a reported pn of 2 sends "3".
            parmas.put("pn", String.valueOf(pn + 1));
        } else {
            parmas.put("pn", "1");
        }
        String url = AppConfig.getInstance(this.getActivity()).getQStrategyUrl();
        // The page number is captured so every callback can tell a page-1 request (codes 1 and 2)
        // from a next-page request (codes 3 and 4).
        final String pageNo = parmas.get("pn");
        new BaseRequest.Builder().setUrl(url).setHeaders(parmas).execute(new ResultCallback<XmlHelperData>() {
            @Override
            public void onError(Request request, Exception e) {
                Message msgError = handler.obtainMessage();
                if ("1".equals(pageNo)) {
                    msgError.what = 2;
                } else {
                    msgError.what = 4;
                }
                msgError.obj = "请求失败";
                msgError.sendToTarget();
            }

            @Override
            public void onSuccess(XmlHelperData response) throws XmlPullParserException, IOException {
                parseList(response, pageNo);
            }

            @Override
            public void onFailure(String error) {
                Message msgError = handler.obtainMessage();
                if ("1".equals(pageNo)) {
                    msgError.what = 2;
                } else {
                    msgError.what = 4;
                }
                msgError.obj = "请求异常";
                msgError.sendToTarget();
            }
        });
        // The footer spinner is shown only for next-page requests; a page-1 request uses the
        // list's own refresh header.
        if (isLoad) {
            loadingMore = true;
            loadingImage.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        }
    }

    private void parseList(XmlHelperData response, String pageIndex) {
        // Walks the pull-parser events once, posting a message for the response status, the paging
        // counts and the finished item list as each is met.
        XmlPullParser parser = response.getParser();
        try {
            int eventType = parser.getEventType();
            List<PublishInfo> infos = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String elementName = parser.getName();
                    if ("Resp".equals(elementName)) {
                        String code = parser.getAttributeValue(null, "code");
                        String desc = parser.getAttributeValue(null, "desc");
                        // Any code other than "1" posts a failure carrying the response's desc
                        // text and stops parsing, so no list message follows.
                        if (!"1".equals(code)) {
                            Message msgErrorTip = handler.obtainMessage();
                            if ("1".equals(pageIndex)) {
                                msgErrorTip.what = 2;
                            } else {
                                msgErrorTip.what = 4;
                            }
                            msgErrorTip.obj = desc;
                            msgErrorTip.sendToTarget();
                            return;
                        }
                    } else if ("count".equals(elementName)) {
                        String tp = parser.getAttributeValue(null, "tp");// 总页数
                        String rc = parser.getAttributeValue(null, "rc");// 总记录数
                        String pn = parser.getAttributeValue(null, "pn");// 当前页数
                        String ps = parser.getAttributeValue(null, "ps");// 每页记录数
                        // Counts are posted as their own message and applied to recordCount apart
                        // from the item list.
                        RecordCount count = new RecordCount();
                        count.setPn(Integer.valueOf(pn));
                        count.setPs(Integer.valueOf(ps));
                        count.setTp(Integer.valueOf(tp));
                        count.setTr(Integer.valueOf(rc));
                        Message messageCount = handler.obtainMessage();
                        messageCount.what = 5;
                        messageCount.obj = count;
                        messageCount.sendToTarget();
                    } else if ("node".equals(elementName)) {
                        String id = parser.getAttributeValue(null, "contactId");
                        String title = parser.getAttributeValue(null, "title");
                        String content = parser.getAttributeValue(null, "content");
                        String picUrl = parser.getAttributeValue(null, "picUrl");
                        String destUrl = parser.getAttributeValue(null, "accessUrl");
                        String viewcount = parser.getAttributeValue(null, "views");

                        PublishInfo info = new PublishInfo();
                        info.setId(id);
                        info.setTitle(title);
                        info.setContent(content);
                        info.setPicUrl(picUrl);
                        info.setDestUrl(destUrl);
                        info.setViewcount(viewcount);
                        infos.add(info);
                    } else if ("nodes".equals(elementName)) {
                        // A new list is started for each "nodes" element.
                        infos = new ArrayList<PublishInfo>();
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    String endTagName = parser.getName();
                    // The closing "nodes" tag posts the collected list: code 1 for page "1", code
                    // 3 for any other page.
                    if ("nodes".equals(endTagName)) {
                        Message msg = handler.obtainMessage();
                        if ("1".equals(pageIndex)) {
                            msg.what = 1;
                        } else {
                            msg.what = 3;
                        }
                        msg.obj = infos;
                        msg.sendToTarget();
                    }
                }
                try {
                    // A read error while advancing posts the failure code for this page and stops
                    // parsing.
                    eventType = parser.next();
                } catch (IOException e) {
                    e.printStackTrace();
                    postFailure(pageIndex);
                    return;
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            postFailure(pageIndex);
        }

    }

    /**
     * Posts code 2 for page "1" and code 4 otherwise, with no object attached.
     */
    private void postFailure(String pageIndex) {
        Message msgError = handler.obtainMessage();
        msgError.what = "1".equals(pageIndex) ? 2 : 4;
        msgError.sendToTarget();
    }

    private void showEmptyState() {
        listView.setVisibility(View.GONE);
        // The current connectivity decides the view: with a network the no-data view is shown,
        // without one the network-error view.
        if (Utility.isNetworkAvailable(getActivity())) {
            netErrorView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            netErrorView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }

    private void showToast(int stringId) {
        Toast.makeText(getActivity(), stringId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        // Tapping either the no-data or the network-error view retries from page 1.
        switch (view.getId()) {
        case R.id.nodata:
        case R.id.neterror:
            loadData(false);
            break;
        }
    }
}
