/*
 * Shows one news type as a paged pull-to-refresh list; the type comes from the NEWS_TYPE_KEY
 * argument and defaults to "hot". A refresh requests page 1, and load-more requests the page after
 * the last reply's pn while pn is below tp. Each JSON reply is parsed with Gson into newsData,
 * which drives both paging and the adapter. A failure on page 1 swaps the list for a tap-to-retry
 * empty view, while a failure on a later page only ends load-more. Collect-status lists posted on
 * EventBus are merged into the shown items by news id.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralbemex.adapter.YYNewsAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BeanYYNews;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 资讯列表
 */
public class FragmentYYNews extends Fragment implements View.OnClickListener {

    private XListView listView;
    private View noDataView;

    private YYNewsAdapter adapter;
    /**
     * Holds the last parsed reply, even one whose list was empty. onLoadMore reads its pn and tp
     * to choose the next page.
     */
    private BeanYYNews newsData;
    private TextView noDataHint;
    private String newsType = "hot";  // 新闻类型，默认 hot

    /**
     * Passes the type through the arguments bundle so that it survives fragment recreation;
     * onCreate reads it back.
     */
    public static FragmentYYNews newInstance(String newsType) {
        FragmentYYNews f = new FragmentYYNews();
        Bundle args = new Bundle();
        args.putString("NEWS_TYPE_KEY", newsType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here but released in onDetach, so collect-status events keep arriving across
        // view recreation while the fragment stays attached.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            // A missing or empty argument falls back to "hot". With no arguments bundle at all,
            // the field keeps its initial value.
            newsType = getArguments().getString("NEWS_TYPE_KEY");
            if (TextUtils.isEmpty(newsType)) {
                newsType = "hot";
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Under EventBus's naming convention, this method receives posted lists on the main thread;
     * each posted item carries a news id with its new collect flag.
     */
    public void onEventMainThread(List<BeanYYNews.NewsListBean> collectStus) {
        // 更新新闻的收藏状态
        updateCollectStatus(collectStus);
    }

    /**
     * For each posted item, the first shown item with the same id gets the posted collect flag,
     * and ids not on screen are skipped. For example, posting [{id 7, collected}] while items 3, 7
     * and 9 are shown changes only item 7, then a single notifyDataSetChanged redraws the list.
     * Nothing happens before the adapter has items.
     */
    private void updateCollectStatus(List<BeanYYNews.NewsListBean> collectStus) {
        if (adapter != null && adapter.getItems() != null) {
            if (collectStus == null) {
                return;
            }
            // 更新是否收藏的字段
            List<BeanYYNews.NewsListBean> olds = adapter.getItems();
            for (BeanYYNews.NewsListBean collect : collectStus) {
                for (BeanYYNews.NewsListBean old : olds) {
                    if (collect.getNewsId().equals(old.getNewsId())) {
                        old.setIsCollect(collect.getIsCollect());
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_yynews, container, false);
        initViews(root);

        // 列表适配器
        adapter = new YYNewsAdapter(getContext());
        listView.setAdapter(adapter);
        listView.startRefresh();
        return root;
    }

    private void initViews(View root) {
        listView = (XListView) root.findViewById(R.id.yynews_listview);
        listView.setFooterLoadMoreEnabled(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // 刷新
                loadNews("1");
            }

            @Override
            public void onLoadMore() {
                // 加载更多
                if (newsData == null) {
                    // Before any reply has been parsed there is no page to continue from, so
                    // load-more simply stops.
                    listView.stopLoadMore();
                    return;
                }

                // If pn or tp cannot be parsed, both become 0, which counts as the last page. For
                // example, pn "2" with tp "5" loads page 3, while pn "5" with tp "5" shows no more
                // data.
                int currentPage = 0;
                int totalPageCount = 0;
                String current = newsData.getPn();
                String total = newsData.getTp();
                try {
                    currentPage = Integer.valueOf(current);
                    totalPageCount = Integer.valueOf(total);
                } catch (Exception e) {
                    currentPage = 0;
                    totalPageCount = 0;
                }
                if (currentPage < totalPageCount) {
                    loadNews(String.valueOf(currentPage + 1));
                } else {
                    listView.showNoMoreData();
                }
            }
        });
        noDataView = root.findViewById(R.id.yynews_nodata);
        noDataView.setOnClickListener(this);
        noDataHint = (TextView) root.findViewById(R.id.nodata_hint);
    }

    /**
     * pn is a page number string, "1" for a refresh. When offline, the refresh stops, and the
     * empty view replaces the list with the network error for any pn. Otherwise the empty view is
     * hidden first, and pn and newsType are added to the common parameters sent as headers.
     */
    private void loadNews(final String pn) {
        if (!Utility.isNetworkAvailable(getContext())) {
            listView.stopRefresh();
            showToast(getResources().getString(R.string.net_error));
            showEmptyState(true, getString(R.string.net_error));
            return;
        }
        showEmptyState(false, "");
        String url = AppConfig.getInstance(getContext()).getQueryYouyuNewsUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(getContext());
        params.put("pn", pn);
        params.put("newsType", newsType);
        new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // 取消刷新和加载更多的状态
                listView.stopRefresh();
                showToast("出了点问题");
                showLoadFailed(pn);
            }

            @Override
            public void onSuccess(String response) throws XmlPullParserException, IOException {
                listView.stopRefresh();
                // 先判断是否为空
                if (TextUtils.isEmpty(response)) {
                    showToast("暂无数据");
                    showLoadFailed(pn);
                } else {
                    try {
                        Gson gson = new Gson();
                        // newsData is replaced before the list is checked, so even an empty page
                        // updates the pn and tp that onLoadMore uses.
                        newsData = gson.fromJson(response, BeanYYNews.class);
                        List<BeanYYNews.NewsListBean> newsList = newsData.getNewsList();
                        // 显示的时候，先判断
                        if (newsList == null || newsList.isEmpty()) {
                            showLoadFailed(pn);
                            return;
                        }
                        int currentPage = 0;
                        int totalPageCount = 0;
                        try {
                            String current = newsData.getPn();
                            String total = newsData.getTp();
                            currentPage = Integer.valueOf(current);
                            totalPageCount = Integer.valueOf(total);
                        } catch (Exception e) {
                            currentPage = 0;
                            totalPageCount = 0;
                        }
                        // Branches on the page the server reports. Page 1 replaces the items. A
                        // page below tp is appended and ends load-more. The last page, or
                        // unparsable numbers read as 0, is appended and shows no more data. For
                        // example, pn 3 with tp 3 appends and then shows no more data.
                        if (1 == currentPage) {
                            // 第一页重新设置数据源
                            adapter.resetItems(newsData.getNewsList());
                        } else if (currentPage < totalPageCount) {
                            adapter.appendItems(newsData.getNewsList());
                            listView.stopLoadMore();
                        } else {
                            adapter.appendItems(newsData.getNewsList());
                            listView.showNoMoreData();
                        }
                        // 刷新数据
                        adapter.notifyDataSetChanged();

                    } catch (Exception ex) {
                        // Any exception while parsing or applying the reply, including invalid
                        // JSON, is reported as a parse error and handled the same way as an empty
                        // page.
                        showToast("数据解析错误");
                        showLoadFailed(pn);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                listView.stopRefresh();
                showToast(msg);
                showLoadFailed(pn);
            }
        });
    }

    /**
     * Shows either the list or the empty view, never both; the hint text is updated only when the
     * empty view is shown.
     */
    private void showEmptyState(boolean show, String error) {
        if (show) {
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            noDataHint.setText(error);
        } else {
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * A failure on page 1 shows the retry view; a failure on a later page only ends load-more, so
     * the items already loaded stay. The isAdded check keeps getString from running after the
     * fragment has left its activity.
     */
    private void showLoadFailed(String pn) {
        if (!isAdded()) {
            return;
        }
        if ("1".equals(pn)) {
            showEmptyState(true, getString(R.string.no_data_retry));
        } else {
            listView.stopLoadMore();
        }
    }

    /**
     * Toasts are dropped once the fragment is no longer added, since network callbacks can arrive
     * after it leaves.
     */
    private void showToast(String msg) {
        if (isAdded()) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yynews_nodata:
                // 点击刷新。
                listView.stopRefresh();
                listView.startRefresh();
                break;
            default:
                break;
        }
    }
}
