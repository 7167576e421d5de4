/*
 * Lists points of interest near the user by running paged asynchronous AMap POI searches for a
 * category keyword, then filtering and distance-sorting each page before handing it to the list
 * adapter. onCreate fixes the search center and starts two independent loads: a server request
 * whose reply fills the category filter, and the first POI search with the default bank keyword.
 * Choosing a filter, scrolling to load more, and tapping the empty or no-network view all go back
 * through searchPois. onPoiSearched uses pageIndex to decide between replacing and appending rows.
 * pageIndex, selectedCategory and poiQuery are the shared state that ties each search request to
 * its callback.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ralbemex.adapter.AroundBankAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BankInfo;
import com.ralbemex.data.FilterItemData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.MainQuickData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.BankListRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.FilterListSelectorView;
import com.ralbemex.ui.LoadMoreListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AroundBanksActivity extends BaseActivity implements View.OnClickListener, PoiSearch.OnPoiSearchListener {

    private AroundBankAdapter adapter;
    private View noNetView, noDataView;
    private LoadMoreListView listView;
    private FilterListSelectorView filterView;
    /**
     * Sent as the AMap page number. onLoadMore increments it and onPoiSearched decrements it again
     * when a search fails, so the next load-more retries the same page.
     */
    private int pageIndex = 0;    //分页起始值，从0开始
    private ProgressDialog progressDialog;
    private List<MainQuickData> bankList;
    /**
     * Keyword of the current search. The bank default also turns on the bank-name filter in
     * onPoiSearched, while any other category keeps every POI returned.
     */
    private String selectedCategory = "银行";
    /**
     * Rebuilt from the server's bank list. onFilterSelected looks keys up here, so a selection has
     * no effect until that list has arrived.
     */
    private List<FilterItemData> filterItems = new ArrayList<FilterItemData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_around_bank);
        // Prefer the live location held by MainActivity. Otherwise use the stored position string,
        // which must be latitude and longitude separated by a comma: "30.5,114.3" gives latitude
        // 30.5 and longitude 114.3.
        if (MainActivity.location != null) {
            centerPoint.setLatitude(MainActivity.location.getLatitude());
            centerPoint.setLongitude(MainActivity.location.getLongitude());
        } else {
            String gps = GpsConfig.getInstance(this).getPosition();
            centerPoint.setLatitude(Double.valueOf(gps.substring(0, gps.indexOf(","))));
            centerPoint.setLongitude(Double.valueOf(gps.substring(gps.indexOf(",") + 1)));
        }
        // initViews creates the adapter and the list and filter views that both later callbacks
        // write to.
        initViews();
        loadBankList();
        searchPois(selectedCategory);
    }


    private void initViews() {
        filterView = (FilterListSelectorView) findViewById(R.id.filter_header_title);
        findViewById(R.id.header_back).setOnClickListener(this);
        noNetView = findViewById(R.id.view_no_net);
        noDataView = findViewById(R.id.view_no_data);
        noDataView.setOnClickListener(this);
        noNetView.setOnClickListener(this);

        listView = (LoadMoreListView) findViewById(R.id.more_list);
        // Maps the selected key back to its title; if that title differs from the current
        // category, the search restarts from page 0 with the list scrolled to the top. A key of
        // "-1" that matches no entry resets the category to the bank keyword instead.
        filterView.setOnFilterListener(new FilterListSelectorView.OnFilterListener() {
            @Override
            public void onFilterSelected(String key) {
                if (filterItems != null && filterItems.size() > 0) {
                    for (int i = 0; i < filterItems.size(); i++) {
                        FilterItemData itemData = filterItems.get(i);
                        if (itemData.getKey().equals(key)) {
                            if (!selectedCategory.equals(itemData.getTitle())) {
                                selectedCategory = itemData.getTitle();
                                listView.setSelection(0);
                                pageIndex = 0;
                                searchPois(selectedCategory);
                            }
                        } else {
                            if ("-1".equals(key)) {
                                selectedCategory = "银行";
                                listView.setSelection(0);
                                pageIndex = 0;
                                searchPois(selectedCategory);
                            }
                        }
                    }
                }
                filterView.setTextColor(getResources().getColor(R.color.white));
            }
        });
        // Stays unclickable until the bank list request succeeds and supplies entries.
        filterView.setClickable(false);

        adapter = new AroundBankAdapter(this);
        // Each load-more asks for the next page of the same keyword, and onPoiSearched appends it
        // because pageIndex is then above 0.
        listView.setLoadMoreListen(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                pageIndex++;
                searchPois(selectedCategory);
                listView.showFooter();
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // Dismissed first so that every outcome, success or error, closes the loading dialog.
        dismissLoadingDialog();
        // 1000 takes the result path; 27 and 32 get the network and key toasts, and any other code
        // is shown by its number.
        if (rCode == 1000) {
            if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                // poiQuery is replaced on every search, so results that belong to an earlier query
                // fail this check and are dropped.
                if (poiResult.getQuery().equals(poiQuery)) {// 是否是同一条
                    poiItems = poiResult.getPois();// 取得poiitem数据
                    Utility.ignoreResult("AroundBanksActivity", "==poiItems="+poiItems.size());
                    List<PoiItem> list = new ArrayList<PoiItem>();
                    if (poiItems != null && poiItems.size() > 0) {
                        // 对搜索到的Poi进行过滤，找出带Bank的
                        if ("银行".equals(selectedCategory)) {
                            // Keeps only POIs whose title contains a known bank name. A POI
                            // matching two names is added once for each name, and a POI matching
                            // none is left out.
                            Map<String, BankInfo> bankInfoList = RalbemexMap.getAllBankList();
                            for (Map.Entry<String, BankInfo> bankInfoEntry : bankInfoList.entrySet()) {
                                String bankName = bankInfoEntry.getValue().getName();      //正在统计的银行
                                for (int i = 0; i < poiItems.size(); i++) {  //高德地图返回的在位置附近的Bank
                                    if (poiItems.get(i).getTitle().contains(bankName)) {
                                        list.add(poiItems.get(i));
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < poiItems.size(); i++) {
                                list.add(poiItems.get(i));
                            }
                        }
                        // Sorts by ascending distance: for distances 350 and 120 the comparator
                        // returns 230, so the 120-meter item comes first.
                        Collections.sort(list, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareItems((PoiItem) o1, (PoiItem) o2);
                            }

                            public int compareItems(PoiItem item1, PoiItem item2) {
                                return item1.getDistance() - item2.getDistance();
                            }
                        });
                        // The first page replaces the list and chooses between the empty view and
                        // the list view; later pages are only appended, leaving the current view
                        // as it is.
                        if (pageIndex == 0) {
                            if (list.size() <= 0) {
                                showEmptyView();
                            } else {
                                showListView();
                            }
                            adapter.replaceItems(list);
                        } else {
                            adapter.addItems(list);
                        }
                        // Lets the list accept another load-more trigger.
                        listView.onLoadComplete();
                    } else {
                        showToast("没有更多数据");
                        listView.onLoadComplete();
                        if (pageIndex == 0) {
                            showEmptyView();
                        }
                    }
                }
            } else {
                showToast("没有更多数据");
                listView.onLoadComplete();
                if (pageIndex == 0) {
                    showEmptyView();
                }
            }
        } else if (rCode == 27) {
            // A network failure swaps in the no-network view only on the first page; on later
            // pages the rows already shown stay visible.
            showToast("error_network");
            if (pageIndex == 0) {
                showNoNetView();
            }
        } else if (rCode == 32) {
            showToast("error_key");
        } else {
            showToast("error_other:" + rCode);
        }
        // Any failure undoes the increment from onLoadMore, so pageIndex still points at the last
        // page that actually loaded.
        if (rCode != 1000) {
            listView.onLoadComplete();
            if (pageIndex > 0) {
                pageIndex--;
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    private List<PoiItem> poiItems;
    private PoiSearch poiSearch; //高德地图的POI搜索
    private PoiSearch.Query poiQuery;//PoiSearch的搜索参数
    /**
     * Only the initial value; onCreate overwrites both coordinates before the first search.
     */
    private LatLonPoint centerPoint = new LatLonPoint(39.908127, 116.375257);

    protected void searchPois(String keyWord) {
        showDefaultLoadingDialog();
        // Without a network it shows the no-network view and issues no query at all.
        if (!Utility.isNetworkAvailable(this)){
            showNoNetView();
            dismissLoadingDialog();
        }else{
            // Builds a query for 20 POIs on page pageIndex within 10000 meters of centerPoint; the
            // asynchronous result arrives in onPoiSearched.
            poiQuery = new PoiSearch.Query(keyWord, "", "");
            poiQuery.setPageSize(20);// 设置每页多少条数
            poiQuery.setPageNum(pageIndex);// 设置查询的页码
            if (centerPoint != null) {
                poiSearch = new PoiSearch(this, poiQuery);
                poiSearch.setOnPoiSearchListener(this);
                poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, 10000, true));
                // 设置搜索区域(点区域)
                poiSearch.searchPOIAsyn();// 异步搜索
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            // Both placeholder views act as retry buttons, reloading the filter list and
            // re-running the search for the current category.
            case R.id.view_no_net:
            case R.id.view_no_data:
                showDefaultLoadingDialog();
                loadBankList();
                searchPois(selectedCategory);
                break;
        }
    }

    /**
     * Requests the filter conditions for the stored city code; the reply arrives on
     * messageHandler5.
     */
    private void loadBankList() {
        String cityCode = GpsConfig.getInstance(this).getCityCode();
        progressDialog = Utility.createDefaultLoadingDialog(this);
        String loadUrl = AppConfig.getInstance(this).getFilterConditionUrl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cityid", cityCode);
        BankListRequest welcomRequest = new BankListRequest(this, messageHandler5,
                loadUrl, params);
        welcomRequest.start();
    }

    /**
     * Closes the dialog, then on 1201 turns each returned entry into a filter item (its target
     * becomes the key, its title the title) and enables the filter; on 1048576 the filter stays
     * disabled.
     */
    private Handler messageHandler5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 1201: {
                    filterView.setClickable(true);
                    HashMap<String, Object> response = (HashMap<String, Object>) msg.obj;
                    if (response != null) {
                        bankList = new ArrayList<MainQuickData>();
                        bankList = (List<MainQuickData>) response.get("bankList");
                        // Cleared before refilling so that a retry does not leave entries from an
                        // earlier reply.
                        filterItems.clear();
                        for (int i = 0; i < bankList.size(); i++) {
                            FilterItemData itemData = new FilterItemData();
                            itemData.setKey(bankList.get(i).getTarget());
                            itemData.setTitle(bankList.get(i).getTitle());
                            filterItems.add(itemData);
                        }
                        filterView.setFilterDataList(filterItems);
                    }
                }
                break;
                case 1048576: {
                    filterView.setClickable(false);
                }
                break;
            }
        }
    };

    /**
     * Each of the three show methods makes exactly one of the list, empty and no-network views
     * visible.
     */
    private void showEmptyView() {
        noDataView.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showNoNetView() {
        noDataView.setVisibility(View.GONE);
        noNetView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showListView() {
        noDataView.setVisibility(View.GONE);
        noNetView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

}
