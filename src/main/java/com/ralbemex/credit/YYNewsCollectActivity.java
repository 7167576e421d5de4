/*
 * Shows the user's collected news as a paged list loaded from the server, with an edit mode for
 * selecting and deleting entries. loadNews requests a page number and either replaces or appends
 * the adapter items, depending on the page the response reports. The XListView listener calls it
 * for refresh and load-more, using the last parsed newsBean to pick the next page. The header's
 * right button text doubles as the edit-mode flag, and toggleEditMode, loadNews and the delete
 * flow all read or change it. Collect changes arrive as EventBus lists and are merged by
 * showNewsList, and deletions made here are posted back the same way.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralbemex.adapter.YYNewsCollectAdapter;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 我的收藏界面
 */
public class YYNewsCollectActivity extends BaseActivity implements View.OnClickListener {

    private XListView collectList;
    private YYNewsCollectAdapter adapter;
    private View noDataView;
    private TextView noDataHint;
    private View netErrorView;
    private View contentView;
    /**
     * Last parsed page response; onLoadMore reads its pn and tp to choose the next page, and it is
     * null until a response has been parsed.
     */
    private BeanYYNews newsBean;
    /**
     * Its text, 编辑 or 取消, is what the code checks to tell whether edit mode is on.
     */
    private TextView headerRightButton;
    private View editFootBar;
    private TextView deleteButton;
    private TextView selectAllButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yynews_collect);
        // Subscribes to the List events handled by onEventMainThread; onDestroy unregisters, so
        // the two calls must stay paired.
        EventBus.getDefault().register(this);
        initViews();
        // initViews has already set the header text to 编辑, so the edit-mode guard in loadNews lets
        // this first page-1 request through.
        loadNews("1");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化组件
     */
    public void initViews() {
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText("我的收藏");
        headerRightButton = (TextView) findViewById(R.id.header_right);
        headerRightButton.setText("编辑");
        headerRightButton.setOnClickListener(this);
        editFootBar = findViewById(R.id.edit_foot);
        deleteButton = (TextView) findViewById(R.id.delete_btn);
        selectAllButton = (TextView) findViewById(R.id.select_all);
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        collectList = (XListView) findViewById(R.id.collect_list);
        collectList.setFooterLoadMoreEnabled(true);
        collectList.setPullLoadEnable(true);
        collectList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadNews("1");
            }

            @Override
            public void onLoadMore() {
                // No page has been parsed yet, so there is nothing to page from and load-more just
                // stops.
                if (newsBean == null) {
                    collectList.stopLoadMore();
                } else {
                    int pn;
                    int totalPage = 0;
                    // Any parse failure ends paging: a pn failure leaves totalPage at 0, and a tp
                    // failure resets pn to 0, so 0 < 0 fails. With pn 2 and tp 5, the next request
                    // asks for page 3.
                    try {
                        pn = Integer.valueOf(newsBean.getPn());
                        totalPage = Integer.valueOf(newsBean.getTp());
                    } catch (Exception e) {
                        pn = 0;
                    }
                    if (pn < totalPage) {
                        pn++;
                        loadNews("" + pn);
                    } else {
                        collectList.showNoMoreData();
                    }
                }
            }
        });
        adapter = new YYNewsCollectAdapter(this);
        collectList.setAdapter(adapter);
        // Each check or uncheck in the adapter recounts the selection so the delete label stays
        // current, for example 删除(2).
        adapter.setSelectionListener(new YYNewsCollectAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                int count = countSelected(adapter.getItems());
                updateDeleteCount(count);
            }
        });
        noDataView = findViewById(R.id.nodata);
        noDataHint = (TextView) noDataView.findViewById(R.id.nodata_hint);
        netErrorView = findViewById(R.id.neterror);
        contentView = findViewById(R.id.content);
        // Tapping either empty-state view asks the list to refresh, which is the user's way to
        // retry.
        noDataView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);
    }

    /**
     * EventBus,在详情页收藏反馈到列表界面
     */
    public void onEventMainThread(List<BeanYYNews.NewsListBean> newsList) {
        showNewsList(newsList);
    }

    /**
     * 更新删除项的个数
     */
    private void updateDeleteCount(int count) {
        deleteButton.setText("删除(" + count + ")");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right:
                toggleEditMode();
                break;
            case R.id.nodata:
            case R.id.neterror:
                collectList.startRefresh();
                break;
            case R.id.select_all:
                toggleSelectAll();
                // toggleSelectAll runs first so the count reflects the new state: with 3 of 5
                // selected, all become selected and the label reads 删除(5).
                int count = countSelected(adapter.getItems());
                updateDeleteCount(count);
                break;
            case R.id.delete_btn:
                deleteSelectedNews();
                break;
        }
    }

    /**
     * 合并收藏变化：新收藏的插到列表头部，取消收藏的从列表移除
     */
    private void showNewsList(List<BeanYYNews.NewsListBean> newsList) {
        // Items marked 1 are inserted at index 0 one at a time, so a batch [a, b] ends up with b
        // ahead of a. These inserts change the adapter's own list before the filter pass runs.
        if (adapter != null && adapter.getItems() != null && newsList != null) {
            List<BeanYYNews.NewsListBean> list = adapter.getItems();
            List<BeanYYNews.NewsListBean> temps = new ArrayList<>();
            for (BeanYYNews.NewsListBean item : newsList) {
                if ("1".equals(item.getIsCollect())) {
                    list.add(0, item);
                } else {
                    temps.add(item);
                }
            }
            // Keeps every entry whose newsId matches none of the items not marked 1: a list [x, y]
            // with temps [y] becomes [x], and that copy replaces the adapter items.
            boolean isHas = false;
            List<BeanYYNews.NewsListBean> tempAds2 = new ArrayList<>();
            for (BeanYYNews.NewsListBean item : list) {
                isHas = false;
                for (BeanYYNews.NewsListBean item2 : temps) {
                    if (item.getNewsId().equals(item2.getNewsId())) {
                        isHas = true;
                        break;
                    }
                }
                if (!isHas) {
                    tempAds2.add(item);
                }
            }
            list = tempAds2;
            adapter.resetItems(list);
            adapter.notifyDataSetChanged();
            // With nothing left, the empty state shows and the edit bar and header button are
            // hidden.
            if (list.size() < 1) {
                showState(true, "这里什么都没有");
                editFootBar.setVisibility(View.GONE);
                headerRightButton.setVisibility(View.GONE);
            } else {
                showState(false, "");
                headerRightButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 切换编辑,取消
     */
    private void toggleEditMode() {
        // Does nothing with an empty list. Entering edit mode turns off pull loading, and loadNews
        // also refuses to run in this mode. Leaving clears the selection before the editable flags
        // drop, so no selection carries into the next edit session.
        if (adapter != null && adapter.getItems() != null && adapter.getItems().size() >= 1) {
            if ("编辑".equals((String) headerRightButton.getText())) {
                editFootBar.setVisibility(View.VISIBLE);
                setEditMode(adapter.getItems(), true);
                headerRightButton.setText("取消");
                collectList.setPullLoadEnable(false);
            } else {
                editFootBar.setVisibility(View.GONE);
                clearSelection();
                setEditMode(adapter.getItems(), false);
                headerRightButton.setText("编辑");
                collectList.setPullLoadEnable(true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void setEditMode(List<BeanYYNews.NewsListBean> items, boolean isEdit) {
        for (BeanYYNews.NewsListBean item : items) {
            item.setEditable(isEdit);
        }
    }

    /**
     * 统计选中的项
     */
    private int countSelected(List<BeanYYNews.NewsListBean> items) {
        // Besides counting, this resets the select-all label to 全选 whenever not every item is
        // selected. It never sets 取消全选; only toggleSelectAll does. With an empty list, 0 < 0 fails
        // and the label is left as it is.
        int i = 0;
        for (BeanYYNews.NewsListBean item : items) {
            if (item.isSelected()) {
                i++;
            }
        }
        if (i < items.size()) {
            selectAllButton.setText("全选");
        }
        return i;
    }

    /**
     * 切换全选
     */
    private void toggleSelectAll() {
        if (adapter != null && adapter.getItems() != null) {
            int count = countSelected(adapter.getItems());
            boolean selected = true;
            // If every item is selected, all are deselected; otherwise all are selected. An empty
            // list counts as fully selected (0 == 0), so nothing changes and the label reads 全选.
            if (count == adapter.getItems().size()) {
                selected = false;
            }
            for (BeanYYNews.NewsListBean item : adapter.getItems()) {
                item.setSelected(selected);
            }
            if (selected) {
                selectAllButton.setText("取消全选");
            } else {
                selectAllButton.setText("全选");
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 清除选中项
     */
    private void clearSelection() {
        if (adapter != null && adapter.getItems() != null) {
            for (BeanYYNews.NewsListBean item : adapter.getItems()) {
                item.setSelected(false);
            }
            updateDeleteCount(0);
            selectAllButton.setText("全选");
        }
    }

    /**
     * 获取选中项的资讯ID，以逗号分隔
     */
    private String getSelectedIds() {
        // Appends each selected id with a comma, then cuts the last character: ids a and b give
        // "a,b," and then "a,b". With no selection it returns the empty string, which
        // deleteSelectedNews treats as nothing to delete.
        String ids = "";
        if (adapter != null && adapter.getItems() != null) {
            StringBuilder builder = new StringBuilder();
            for (BeanYYNews.NewsListBean item : adapter.getItems()) {
                if (item.isSelected()) {
                    builder.append(item.getNewsId() + ",");
                }
            }
            ids = builder.toString();
            if (!TextUtils.isEmpty(ids)) {
                ids = ids.substring(0, ids.length() - 1);
            }
        }
        return ids;
    }

    /**
     * 删除资讯之后，列表界面仅保留没有删除的项
     */
    private void removeUncheckedNews() {
        // Keeps the unselected items with their editable flag turned off, and gathers the selected
        // ones marked 0. The posted list also comes back to this activity's onEventMainThread,
        // where showNewsList finds no item marked 1 and only filters out ids this list no longer
        // holds.
        if (adapter != null && adapter.getItems() != null) {
            List<BeanYYNews.NewsListBean> items = new ArrayList<>();
            List<BeanYYNews.NewsListBean> result = new ArrayList<>();
            for (BeanYYNews.NewsListBean item : adapter.getItems()) {
                if (!item.isSelected()) {
                    item.setEditable(false);
                    items.add(item);
                } else {
                    item.setIsCollect("0");
                    result.add(item);
                }
            }
            adapter.resetItems(items);
            adapter.notifyDataSetChanged();
            EventBus.getDefault().post(result);
            if (items.size() < 1) {
                showState(true, "这里什么都没有");
                editFootBar.setVisibility(View.GONE);
                headerRightButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取新闻资讯
     */
    private void loadNews(String page) {
        // In edit mode, judged by the header text, no request is made, so a refresh cannot replace
        // rows while the user is selecting; the refresh indicator is stopped so it does not keep
        // spinning.
        if ("取消".equals(headerRightButton.getText())) {
            collectList.stopRefresh();
            return;
        }
        // Hides any empty or error view before the request, so a retry shows the list area again.
        showState(false, "");
        String loadUrl = AppConfig.getInstance(this).getQueryNewsCollectUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(this);
        // The page number travels as pn in the map passed to setHeaders, together with the common
        // parameters.
        params.put("pn", page);
        new BaseRequest.Builder()
                .setUrl(loadUrl)
                .setHeaders(params)
                .execute(new ResultCallback<JSONObject>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        showToast("出了点问题" + e.getMessage());
                        showState(true, "这里什么都没有");
                    }

                    @Override
                    public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                        if (response == null) {
                            showState(true, "这里什么都没有");
                            return;
                        }
                        // A missing data field or any parse error in this block falls through to
                        // the catch, which shows the empty state.
                        try {
                            String json = Utility.getJsonString(response, "data");
                            newsBean = JSON.parseObject(json, BeanYYNews.class);
                            List<BeanYYNews.NewsListBean> newsList = newsBean.getNewsList();
                            // An empty first page shows the no-data view; an empty later page
                            // only ends paging.
                            if (newsList == null || newsList.isEmpty()) {
                                if ("1".equals(page)) {
                                    showState(true, "这里什么都没有");
                                } else {
                                    collectList.showNoMoreData();
                                }
                            } else {

                                // The page the server reports, not the requested one, decides
                                // whether rows are appended or replaced: pn above 1 appends, while
                                // 1 or an unparsable value replaces. A parse failure also leaves
                                // totalPage at 0, which ends paging. With pn 1 and tp 3, the rows
                                // replace the list and load-more stays open.
                                int pn = 0;
                                int totalPage;
                                try {
                                    int currentPage = Integer.valueOf(newsBean.getPn());
                                    totalPage = Integer.valueOf(newsBean.getTp());
                                    pn = currentPage;
                                } catch (Exception e) {
                                    totalPage = 0;
                                }

                                if (pn > 1) {
                                    adapter.appendItems(newsBean.getNewsList());
                                } else {
                                    adapter.resetItems(newsBean.getNewsList());
                                }
                                if (Utility.isNonEmpty(newsBean.getNewsList())) {
                                    headerRightButton.setVisibility(View.VISIBLE);
                                } else {
                                    headerRightButton.setVisibility(View.GONE);
                                }
                                adapter.notifyDataSetChanged();
                                if (pn < totalPage) {
                                    collectList.stopLoadMore();
                                } else {
                                    collectList.showNoMoreData();
                                }
                            }
                        } catch (Exception e) {
                            showToast("数据解析错误");
                            showState(true, "这里什么都没有");
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        showToast(errMsg);
                        showState(true, errMsg);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Stops the pull-to-refresh indicator as soon as the request starts, not
                        // when it ends.
                        collectList.stopRefresh();
                    }
                });
    }

    /**
     * 删除选中的资讯
     */
    private void deleteSelectedNews() {
        String ids = getSelectedIds();
        // With nothing selected, no request is sent.
        if (TextUtils.isEmpty(ids)) {
            showToast("请选中要删除的资讯");
            return;
        }
        String loadUrl = AppConfig.getInstance(this).getNewsCollectUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(this);
        // Sends the comma-joined ids, such as a,b, under newsId, without the func entry that the
        // details page adds when collecting.
        params.put("newsId", ids);
        new BaseRequest.Builder()
                .setUrl(loadUrl)
                .setHeaders(params)
                .execute(new ResultCallback<JSONObject>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        showToast("删除失败");
                    }

                    @Override
                    public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                        // Any code other than 1 leaves the list and the selection untouched, with
                        // no message.
                        String code = Utility.getJsonString(response, "code");
                        if ("1".equals(code)) {
                            // Leaving edit mode at the start cleared the selection: mark the
                            // deleted ids again, so that they leave the list.
                            List<String> deleted = Arrays.asList(ids.split(","));
                            for (BeanYYNews.NewsListBean item : adapter.getItems()) {
                                item.setSelected(deleted.contains(item.getNewsId()));
                            }
                            removeUncheckedNews();
                            showToast("删除成功");
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        showToast(errMsg);
                    }

                    @Override
                    public void onStart() {
                        // Called while edit mode is on, this toggle leaves it, hiding the edit bar
                        // and clearing the selection before the response arrives.
                        super.onStart();
                        toggleEditMode();
                    }
                });
    }

    /**
     * 显示空数据和网络错误状态
     */
    private void showState(boolean isNoData, String hint) {
        // isNoData hides the content; the network check then picks the error view or the no-data
        // view, so the hint shows only when the network is up. onFailure passes the server message
        // as that hint.
        if (isNoData) {
            contentView.setVisibility(View.GONE);
            if (Utility.isNetworkAvailable(this)) {
                netErrorView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                noDataHint.setText(hint);
            } else {
                netErrorView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }
        } else {
            contentView.setVisibility(View.VISIBLE);
            netErrorView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }
    }
}
