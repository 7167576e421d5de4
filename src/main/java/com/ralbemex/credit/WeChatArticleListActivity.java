/*
 * Shows a paged list of articles fetched as XML, filtered by bank and sorted by an order key, with
 * the first row of page one lifted out into a header view above the list. A refresh resets
 * pageNumber and calls loadNextPage, and scrolling to the bottom while idle asks for the next
 * page. requestArticleList parses each response in its callback and posts the result to handler,
 * which routes it to handleArticleList or showEmptyOrError. Like and collect taps go through
 * requestArticleAction, which stores the pending action in fields and runs an AccountSyncTask. On
 * success the handler posts an ArticleEventData on EventBus, and onEventMainThread applies such
 * events to articleList and headerArticle.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.adapter.ArticleAdapter3;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ArticleData;
import com.ralbemex.data.ArticleEventData;
import com.ralbemex.data.FilterItemData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.MainQuickData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.filter.FilterTabView;
import com.ralbemex.filter.FilterViewMulti;
import com.ralbemex.filter.FilterViewSingle;
import com.ralbemex.filter.FilterViewSingleOpenCard;
import com.ralbemex.filter.OnFilterSelectedListener;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.AccountSyncTask;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * onClick serves the header, sort and empty-state views. Of the XListViewListener callbacks, only
 * onRefresh does work, because later pages are requested from the scroll listener set in
 * initViews.
 */
public class WeChatArticleListActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    private XListView listView;
    private ArticleAdapter3 adapter;
    private View headerView;
    private ImageView headerImage;
    private TextView headerTitle;
    private TextView bankNameView,goodNumView,collectNumView;
    private View loadMoreFooter;
    private View noDataView, netErrorView;
    private TextView noDataHint;
    private ProgressDialog progressDialog;
    /**
     * Set true by loadNextPage and cleared by handler when a list result or list error arrives, so
     * the scroll listener cannot start a second page request while one is pending.
     */
    private boolean isLoading = false;
    /**
     * True from onRefresh until handleArticleList or showEmptyOrError finishes, which makes
     * handleArticleList replace the rows instead of appending to them.
     */
    private boolean isRefreshing=false;
    /**
     * pageNumber counts pages received and is incremented in onSuccess, and each request asks for
     * pageNumber + 1. totalPages comes from the count tag; for example, after page 1 of 3, 1 < 3
     * lets the scroll listener load page 2.
     */
    private int totalPages = 0, pageNumber = 0;
    /**
     * selectedRegionIndex stays 0, so the first filter group is selected; selectedBankIndex is set
     * by initBankFilter to the position in bankNames whose id matches the incoming bankId.
     */
    private int selectedRegionIndex = 0, selectedBankIndex = 0;
    private FilterTabView filterTabView;
    private ArrayList<View> filterViews = new ArrayList<>();
    private FilterViewMulti multiFilterView;
    private FilterViewSingleOpenCard singleFilterView;

    /**
     * Starts from the intent, may be null, and is later replaced by the key chosen in the bank
     * filter; requestArticleList sends null or empty as an empty string.
     */
    private String bankId = "";
    /**
     * One of orderValues; onCreate defaults it to "1" when the intent carries no themeId.
     */
    private String order = "";
    private DisplayImageOptions imageOptions;
    /**
     * Mirrors the adapter's rows, excluding the header article, so that EventBus events can be
     * matched by index or id. It is cleared on page one or on a refresh and then refilled with the
     * same list given to the adapter.
     */
    private List<ArticleData> articleList;
    ArticleData headerArticle;

    List<MainQuickData> quickList = new ArrayList<>();
    /**
     * selectedOrderIndex is the index in orderValues that equals order, and stays -1 if none
     * matches.
     */
    int type = -1,selectedOrderIndex=-1;

    private TextView headerRight;

    /**
     * Allows only one like or collect request at a time; while it is alive, further taps just show
     * a toast.
     */
    private AccountSyncTask requestThread;
    /**
     * Recorded by requestArticleAction before the task starts and read back by handler when the
     * 9001 or 9002 result arrives, because the handler builds its event and toast from these
     * fields.
     */
    int pendingState = -1, pendingType = -1, pendingPosition = -1;; String pendingArticleId;; String actionLabel = "";
    /**
     * Written by onScroll; when the two are equal, the last adapter row, including the footer, is
     * on screen.
     */
    private int totalItemCount,lastVisibleEnd;

    /**
     * Index 0 is a generic entry that initBankFilter gives an empty key; every other name is
     * turned into an id through RalbemexMap.getBankIdByName.
     */
    public static final String[] bankNames = {"银行", "招商银行", "建设银行", "工商银行", "中国银行", "农业银行", "浦发银行",
            "兴业银行", "中信银行", "民生银行", "广发银行","交通银行","华夏银行","上海银行","光大银行","北京银行",
            "平安银行","包商银行","花旗银行","重庆银行","渣打银行","广州银行","天津银行","邮政储蓄"};

    /**
     * Paired by index with orderValues, so the title at index i selects the value at index i.
     */
    public static final String[] orderTitles={"最新爆料","人气爆料"};
    public static final String[] orderValues={"1","2"};

    /**
     * Sort buttons: each sets order, swaps the selected text colour between the two, and restarts
     * the refresh.
     */
    private TextView timeFirst,popularFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_article_list);
        // Registration must be matched by the unregister in onDestroy; without it, events posted
        // after the activity is gone would still be delivered to it.
        EventBus.getDefault().register(this);
        // Used for the header image, with a placeholder for loading, failure and empty URI, and
        // caching in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_default_square_mid)
                .showImageOnFail(R.drawable.loading_default_square_mid).showImageForEmptyUri(R.drawable.loading_default_square_mid)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        articleList=new ArrayList<>();
        bankId = getIntent().getStringExtra("bankId");
        String or = getIntent().getStringExtra("themeId");
        if(or==null){
            or="1";
        }
        order=or;
        // initViews must run first, because initFilters ends with listView.startRefresh and the
        // list, adapter and footer need to exist by then.
        initViews();
        initFilters();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted ArticleEventData, including the ones
     * this activity's own handler posts after a successful like or collect.
     */
    public void onEventMainThread(ArticleEventData eventData) {
        // Changes below, such as setPos, act on the object returned by clone, not on the posted
        // instance that other subscribers receive.
        eventData = eventData.clone();
        // events from the detail page carry no list position, so look it up by id
        if (eventData.getSource() == 102) {
            eventData.setPos(indexOfArticle(eventData.getArticleId()));
        }
        // For source 102 a position of -1 means the id is not in the list; header taps also pass
        // -1, so only the header branch below can run. For example, pos 3 updates
        // articleList.get(3) and pushes the list back into the adapter.
        if (eventData.getPos() > -1 && Utility.isNonEmpty(articleList)) {
            applyEventToArticle(eventData, articleList.get(eventData.getPos()));
            adapter.replaceItems(articleList);
        }
        // The header is matched by id rather than by position, so it updates even when the event
        // came with pos -1.
        if (headerArticle != null && eventData.getArticleId().equals(headerArticle.getId())) {
            applyEventToArticle(eventData, headerArticle);
            bindHeader(headerArticle);
        }
    }

    /**
     * A non-null Boolean in the event means that action changed, and the matching count moves by
     * one in the direction of the new state; for example, collectNum 5 with havecollect true
     * becomes 6, and with false becomes 4. A collect change also redraws the top-right icon from
     * the new-favor flag, which handler sets after a successful collect.
     */
    private void applyEventToArticle(ArticleEventData eventData, ArticleData data) {
        if (eventData.isHavecollect() != null) {
            data.setHaveCollected(eventData.isHavecollect());
            if (eventData.isHavecollect()) {
                data.setCollectNum(data.getCollectNum() + 1);
            } else {
                data.setCollectNum(data.getCollectNum() - 1);
            }

            if (AppConfig.getInstance(this).isWxArticleNewFavor()) {
                headerRight.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.sc_grey_kong_new), null, null);
            } else {
                headerRight.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.sc_grey_kong_big), null, null);
            }
        }
        if (eventData.isHavegood() != null) {
            data.setHaveGooded(eventData.isHavegood());
            if (eventData.isHavegood()) {
                data.setGoodNum(data.getGoodNum() + 1);
            } else {
                data.setGoodNum(data.getGoodNum() - 1);
            }
        }
    }

    /**
     * Linear search by id that returns the first matching index, or -1 when the list is empty or
     * holds no such id.
     */
    private int indexOfArticle(String articleId) {
        if (Utility.isNonEmpty(articleList)) {
            for (int i = 0; i < articleList.size(); i++) {
                if (articleId.equals(articleList.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void initViews() {
        findViewById(R.id.header_back).setOnClickListener(this);
        headerRight = (TextView) findViewById(R.id.header_right);
        headerRight.setVisibility(View.VISIBLE);
        headerRight.setOnClickListener(this);
        if (AppConfig.getInstance(this).isWxArticleNewFavor()) {
            headerRight.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.sc_grey_kong_new), null, null);
        } else {
            headerRight.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.sc_grey_kong_big), null, null);
        }

        listView = (XListView) findViewById(R.id.wx_article_list);
        noDataView = findViewById(R.id.opencardlist_nodata);
        noDataHint = (TextView) noDataView.findViewById(R.id.nodata_hint);
        noDataHint.setText("没有查询到文章信息");
        netErrorView = findViewById(R.id.opencardlist_neterror);
        filterTabView = (FilterTabView) findViewById(R.id.opencardlist_filtertab);
        findViewById(R.id.upfavorable_nodata).setVisibility(View.GONE);

        timeFirst= (TextView) findViewById(R.id.time_first);
        popularFirst= (TextView) findViewById(R.id.popular_first);
        timeFirst.setOnClickListener(this);
        popularFirst.setOnClickListener(this);

        // The header view is inflated without a parent, added to the list, and then kept hidden
        // until handleArticleList receives a header article for page one.
        headerView = LayoutInflater.from(this).inflate(R.layout.wechat_article_list_header, null);
        headerImage = (ImageView) headerView.findViewById(R.id.wechat_article_img);
        headerTitle = (TextView) headerView.findViewById(R.id.wechat_article_title);
        bankNameView= (TextView) headerView.findViewById(R.id.bank_name);
        goodNumView= (TextView) headerView.findViewById(R.id.good_num);
        collectNumView= (TextView) headerView.findViewById(R.id.collect_num);

        goodNumView.setOnClickListener(this);
        collectNumView.setOnClickListener(this);

        headerView.findViewById(R.id.wechat_article_item).setOnClickListener(this);
        listView.addHeaderView(headerView);
        headerView.setVisibility(View.GONE);
        adapter = new ArticleAdapter3(this);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        // Adapter taps pass type 1 for like and 2 for collect, the same codes that
        // requestArticleAction sends and that handler checks in pendingType.
        adapter.setListener(new ArticleAdapter3.OnArticleActionListener() {
            @Override
            public void onGoodClick(int pos, ArticleData model, int newState) {
                requestArticleAction(pos, newState, model.getId(), 1);
            }

            @Override
            public void onCollectClick(int pos, ArticleData model, int newState) {
                requestArticleAction(pos, newState, model.getId(), 2);
            }
        });
        noDataView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);

        // A next page is requested only if the list is not empty, the last row is visible,
        // scrolling has stopped, no load is running and pages remain. The footer is then shown
        // until handleArticleList or showEmptyOrError hides it.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!adapter.isEmpty() && totalItemCount == lastVisibleEnd) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading && pageNumber < totalPages) {
                        loadNextPage();
                        loadMoreFooter.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with the first visible row at 5 and 8 visible rows, lastVisibleEnd
                // is 13; a total of 13 means the bottom has been reached.
                lastVisibleEnd = firstVisibleItem + visibleItemCount;
                WeChatArticleListActivity.this.totalItemCount = totalItemCount;
            }
        });
        // Added as a footer and hidden at once; it is only shown by the scroll listener while a
        // later page loads.
        loadMoreFooter = LayoutInflater.from(this).inflate(R.layout.loadmore_list_footer, null);
        listView.addFooterView(loadMoreFooter);
        loadMoreFooter.setVisibility(View.GONE);
    }

    /**
     * Only the bank filter view is put into filterViews, matching the single tab title.
     * singleFilterView is still filled by initOrderFilter, so its selection and click listener
     * reflect order.
     */
    private void initFilters() {
        multiFilterView = new FilterViewMulti(this);
        initBankFilter();
        filterViews.add(multiFilterView);

        singleFilterView = new FilterViewSingleOpenCard(this);
        initOrderFilter();
        ArrayList<String> titles = new ArrayList<String>();
        titles.add("全部银行");
        filterTabView.setData(titles, filterViews);
        filterTabView.setTitleTextSize(17);

		// Starts the first load once the filters are set up, so the first request already uses
		// bankId and order.
		listView.startRefresh();
    }

    /**
     * Builds one item per order title and marks selectedOrderIndex where the value equals order;
     * for example, order "2" selects index 1. A click stores the item's key in order and refreshes
     * from page one.
     */
    public void initOrderFilter(){
        ArrayList<FilterItemData> singleItems = new ArrayList<FilterItemData>();
        for(int i=0;i<orderTitles.length;i++){
            FilterItemData item = new FilterItemData();
            item.setTitle(orderTitles[i]);
            item.setKey(orderValues[i]);
            singleItems.add(item);
            if(orderValues[i].equals(order)){
                selectedOrderIndex=i;
            }
        }
        singleFilterView.setData(singleItems);
        if(selectedOrderIndex>-1){
            singleFilterView.setSelected(selectedOrderIndex);
        }
        singleFilterView.setOnSingleFilterItemClick(new FilterViewSingle.OnSingleItemClickListener() {
            @Override
            public void onItemClick(String title,String key) {
                order=key;
                listView.startRefresh();
                filterTabView.selectItem(title);
            }
        });
    }

    /**
     * myBank gets a leading entry and one name per saved bank id only when the saved string is
     * non-empty, and always ends with the edit entry. For example, "a#b" gives four entries, so
     * the group title shows 4 - 2 = 2. An empty string gives only the edit entry, and max(1 - 2,
     * 0) shows 0.
     */
    private void initBankFilter() {
        ArrayList<String> myBank = new ArrayList<String>();
        String myBankStr = AppConfig.getInstance(this).getAtlUserBank();
        if (!TextUtils.isEmpty(myBankStr)) {
            myBank.add("我的银行");
        }
        if (!TextUtils.isEmpty(myBankStr)) {
            String[] arr = myBankStr.split("#");
            for (int i = 0; i < arr.length; i++) {
                myBank.add(RalbemexMap.getBankInfoById(arr[i]).getName());
            }
        }
        myBank.add("编辑关注");
        String[] firstArr = {"全部银行", "我的银行(" + Math.max(myBank.size() - 2, 0) + ")"};
        ArrayList<FilterItemData> firstNodes = new ArrayList<FilterItemData>();
        for (int i = 0; i < firstArr.length; i++) {
            FilterItemData node = new FilterItemData();
            node.setTitle(firstArr[i]);
            node.setKey("");
            node.setIsParent(true);
            firstNodes.add(node);
        }
        ArrayList<ArrayList<FilterItemData>> secondNodes = new ArrayList<ArrayList<FilterItemData>>();
        ArrayList<FilterItemData> allBanks = new ArrayList<FilterItemData>();
        // All-banks group: index 0 gets an empty key and the others get ids from RalbemexMap.
        // selectedBankIndex follows the name whose id equals the incoming bankId and stays 0
        // otherwise.
        for (int i = 0; i < bankNames.length; i++) {
            FilterItemData node1 = new FilterItemData();
            node1.setTitle(bankNames[i]);
            if (i == 0) {
                node1.setKey("");
            } else {
                node1.setKey(RalbemexMap.getBankIdByName(bankNames[i]));
            }
            node1.setIsParent(false);
            allBanks.add(node1);
            if (RalbemexMap.getBankIdByName(bankNames[i]).equals(bankId)) {
                selectedBankIndex = i;
            }
        }
        secondNodes.add(allBanks);
        ArrayList<FilterItemData> myBanks = new ArrayList<FilterItemData>();
        // With no saved banks, the group holds only the edit item. Otherwise its first item
        // carries every saved id joined by commas (for example, "a#b" becomes "a,b"), the last
        // item is the edit item, and the items between carry single ids.
        if (1 == myBank.size()) {
            FilterItemData item = new FilterItemData();
            item.setKey("EDITBANK_KEY");
            item.setTitle(myBank.get(0));
            item.setIsParent(false);
            myBanks.add(item);
        } else {
            for (int i = 0; i < myBank.size(); i++) {
                FilterItemData item = new FilterItemData();
                item.setTitle(myBank.get(i));
                if (i == 0) {
                    item.setKey(myBankStr.replaceAll("#", ","));
                } else if (myBank.size() - 1 == i) {
                    item.setKey("EDITBANK_KEY");
                } else {
                    item.setKey(RalbemexMap.getBankIdByName(myBank.get(i)));
                }
                item.setIsParent(false);
                myBanks.add(item);
            }
        }
        secondNodes.add(myBanks);
        multiFilterView.setData(firstNodes, secondNodes);
        multiFilterView.selectPosition(selectedRegionIndex, selectedBankIndex);
        multiFilterView.setFilterViewListener(new OnFilterSelectedListener() {

            // The chosen key is used directly as bankId, so choosing the first "my banks" item
            // sends the comma-joined id list as ibankids.
            @Override
            public void onFilterSelected(String title, String parentKey, String key) {
                bankId = key;
                listView.startRefresh();
                filterTabView.selectItem(title);
            }
        });
    }

    /**
     * isLoading is set before the request so that a second idle scroll at the bottom does not send
     * a duplicate request.
     */
    public void loadNextPage() {
        isLoading = true;
        requestArticleList();
    }

    /**
     * pos is the adapter row, or -1 for the header; newState 1 applies the action and 0 removes
     * it; type 1 is like and 2 is collect. The pending fields are set before start because handler
     * reads them when the task reports back.
     */
    private void requestArticleAction(final int pos, int newState, String id, final int type) {
        if (requestThread != null && requestThread.isAlive()) {
            showToast("正在请求...");
        } else {
            pendingState = newState;
            pendingType = type;
            this.pendingPosition = pos;
            pendingArticleId = id;
            // For example, newState 0 with type 2 yields the cancel prefix followed by the collect
            // word, which is then used in the result toasts.
            actionLabel = (newState == 0 ? "取消" : "") + (type == 1 ? "点赞" : "收藏");
            String url = AppConfig.getInstance(this).getWechatMsgActionUrl();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("active", "" + newState);
            map.put("imsgid", id);
            map.put("type", "" + type);
            map.put("appId", AppConfig.getInstance(this).getAtlAppId());
            map.put("accessToken", AppConfig.getInstance(this).getAtlToken());
            requestThread = new AccountSyncTask(this, handler, url, map);
            requestThread.start();
        }
    }

    /**
     * The query travels as request headers: the city code, the bank filter, the order, pn =
     * pageNumber + 1 and a page size of 10. After onRefresh, pageNumber is 0, so pn is 1.
     */
    private void requestArticleList() {
        String icitys = GpsConfig.getInstance(this).getCityCode();
        String url = AppConfig.getInstance(this).getWechatMsgListUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(this);
        headers.put("icityids", icitys);
        headers.put("ibankids", TextUtils.isEmpty(bankId) ? "" : bankId);
        headers.put("order", order);
        headers.put("pn", "" + (pageNumber + 1));
        headers.put("ps", 10 + "");
        new BaseRequest.Builder().setUrl(url).setHeaders(headers).execute(new ResultCallback<XmlHelperData>() {

            // onError and onFailure both post code 1048576 with the message text, and handler
            // answers it with showEmptyOrError.
            @Override
            public void onError(Request request, Exception e) {
                Message msg = Message.obtain();
                msg.what = 1048576;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(XmlHelperData xmlHelperData) throws XmlPullParserException, IOException {
                XmlPullParser xpp = xmlHelperData.getParser();
                int totalPage = -1, pageIndex = -1, eventType = xpp.getEventType();
                Map<String, Object> result = new HashMap<String, Object>();
                List<ArticleData> resultList = new ArrayList<ArticleData>();
                ArticleData header = null;
                while (XmlPullParser.END_DOCUMENT != eventType) {
                    String tag = xpp.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if ("row".equals(tag)) {
                                ArticleData model = new ArticleData();
                                model.setBankId(xpp.getAttributeValue(null, "ibankid"));
                                model.setId(xpp.getAttributeValue(null, "imsgid"));
                                model.setPicUrl(xpp.getAttributeValue(null, "cpicurl"));
                                model.setTitle(xpp.getAttributeValue(null, "ctitle"));
                                model.setArticleUrl(xpp.getAttributeValue(null, "curl"));
                                model.setCollectNum(Integer.parseInt(xpp.getAttributeValue(null, "icollectnum")));
                                model.setGoodNum(Integer.parseInt(xpp.getAttributeValue(null, "ipraisenum")));
                                // The flags are true only when the attribute is exactly "1"; a
                                // missing attribute reads as false.
                                model.setHaveCollected("1".equals(xpp.getAttributeValue(null, "icollect")));
                                model.setHaveGooded("1".equals(xpp.getAttributeValue(null, "ipraise")));
                                resultList.add(model);
                            } else if ("count".equals(tag)) {
                                totalPage = Integer.parseInt(xpp.getAttributeValue(null, "tp"));
                                pageIndex = Integer.parseInt(xpp.getAttributeValue(null, "pn"));
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                        default:
                            break;
                    }
                    eventType = xpp.next();
                }

                // on the first page the first row is shown as the header article
                if (Utility.isNonEmpty(resultList) && pageIndex == 1) {
                    header = resultList.get(0);
                    resultList.remove(0);
                }
                result.put("header", header);
                result.put("articleList", resultList);
                Message msg = Message.obtain();
                // arg1 carries the total page count, which is -1 if the response had no count tag.
                msg.arg1 = totalPage;
                msg.obj = result;
                msg.what = 1048581;
                handler.sendMessage(msg);
                // handleArticleList compares pageNumber with 1 to tell the first page from later
                // ones.
                pageNumber++;
            }

            @Override
            public void onFailure(String s) {
                Message msg = Message.obtain();
                msg.what = 1048576;
                msg.obj = s;
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * Runs on the main thread through handler. A page-one header is bound with its image and
     * title. A result with rows, or any page after the first, updates the list; an empty first
     * page falls through to showEmptyOrError.
     */
    public void handleArticleList(Message msg) {
        listView.stopRefresh();
        loadMoreFooter.setVisibility(View.GONE);
        Map<String, Object> result = (Map<String, Object>) msg.obj;
        List<ArticleData> list = (List<ArticleData>) result.get("articleList");
        ArticleData header = (ArticleData) result.get("header");
        if (pageNumber == 1 && header != null) {
            headerArticle = header;
            Utility.displayImageChecked(this, headerImage, headerArticle.getPicUrl(), R.drawable.loading_defaul_rect_big, imageOptions);
            headerTitle.setText(headerArticle.getTitle());
            bindHeader(headerArticle);
            headerView.setVisibility(View.VISIBLE);
        }
        totalPages = msg.arg1;
        if (list.size() > 0 || pageNumber != 1) {
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            // Later pages outside a refresh are appended; page one or a refresh clears articleList
            // and resets the adapter. In both cases articleList then gains the same rows, so
            // indexes match. For example, with a 10-row first page, 9 rows stay after the header
            // is removed, and a second page of 10 makes 19.
            if(pageNumber!=1&&!isRefreshing) {
                adapter.appendItems(list);
            }else{
                articleList.clear();
                adapter.resetItems(list);
            }
            articleList.addAll(list);
            adapter.notifyDataSetChanged();
            isRefreshing=false;
        } else {
            showEmptyOrError();
        }
    }

    /**
     * Sets the bank name, the counts and the like and collect icons from the article, and does
     * nothing for null. The image and title are set only in handleArticleList, so event updates do
     * not reload the image.
     */
    private void bindHeader(ArticleData data){
        if(data!=null){
            bankNameView.setText(RalbemexMap.getFullBankNameById(data.getBankId()));
            goodNumView.setText(""+data.getGoodNum());
            collectNumView.setText(""+data.getCollectNum());
            if(data.getHaveGooded()){
                goodNumView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dz_done),null,null,null);
            }else{
                goodNumView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dz),null,null,null);
            }
            if(data.getHaveCollected()){
                collectNumView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sc_red_kong),null,null,null);
            }else{
                collectNumView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sc_grey_kong),null,null,null);
            }
        }
    }

    /**
     * Rows already shown stay visible when articleList is not empty, for example when a later page
     * fails. Otherwise connectivity decides between the no-data view and the network-error view.
     */
    private void showEmptyOrError() {
        listView.stopRefresh();
        loadMoreFooter.setVisibility(View.GONE);
        if (articleList.isEmpty()) {
            listView.setVisibility(View.GONE);
            if (Utility.isNetworkAvailable(this)) {
                netErrorView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                netErrorView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }
        }
        isRefreshing=false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Both empty-state views retry with a full refresh.
        switch (v.getId()) {
            case R.id.opencardlist_nodata:
            case R.id.opencardlist_neterror:
                listView.startRefresh();
                break;
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right:
                // Opening the collection list also clears the new-favor flag and resets the icon,
                // so the top-right marker disappears once it has been seen.
                Utility.startActivityIfLoggedIn(this, CollectArticleListActivity.class, new Intent());
                AppConfig.getInstance(this).setWxArticleNewFavor(false);
                headerRight.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.sc_grey_kong_big), null, null);
                break;
            case R.id.good_num:
                // The like or collect request is sent only when this call returns true. The new
                // state is the opposite of the header's current flag, and pos -1 leaves the list
                // rows alone.
                if (Utility.startActivityIfLoggedIn(this, null, new Intent())) {
                    requestArticleAction(-1, headerArticle.getHaveGooded() ? 0 : 1, headerArticle.getId(), 1);
                }
                break;
            case R.id.collect_num:
                if (Utility.startActivityIfLoggedIn(this, null, new Intent())) {
                    requestArticleAction(-1, headerArticle.getHaveCollected() ? 0 : 1, headerArticle.getId(), 2);
                }
                break;
            case R.id.time_first:
                order="1";
                timeFirst.setTextColor(getResources().getColor(R.color.wx_article_filter_selected_tc));
                popularFirst.setTextColor(getResources().getColor(R.color.wx_article_filter_tc));
                listView.startRefresh();
                break;
            case R.id.popular_first:
                order="2";
                timeFirst.setTextColor(getResources().getColor(R.color.wx_article_filter_tc));
                popularFirst.setTextColor(getResources().getColor(R.color.wx_article_filter_selected_tc));
                listView.startRefresh();
                break;
            // Opens the detail page for the header article, passing an event object with position
            // -1.
            case R.id.wechat_article_item:
                Intent intent = new Intent();
                intent.setClass(this, ArticleDetailActivity.class);
                intent.putExtra("article", headerArticle);
                intent.putExtra("eventData", new ArticleEventData(-1, -1));
                intent.putExtra("WEBPAGE_TITLE", headerArticle.getTitle());
                intent.putExtra("WEBPAGE_URL", headerArticle.getArticleUrl());
                startActivity(intent);
                break;
        }
    }

    /**
     * Resetting pageNumber to 0 makes the next request ask for page 1, and isRefreshing makes its
     * result replace the current rows.
     */
    @Override
    public void onRefresh() {
        isRefreshing=true;
        pageNumber = 0;
        loadNextPage();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Created during construction on the main thread, so messages from the request callbacks and
     * from AccountSyncTask are handled on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Cleared only for list results, not for like and collect results.
            if (msg.what == 1048576 || msg.what == 1048581) {
                isLoading = false;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 1048576:
                    showEmptyOrError();
                    break;
                case 1048581:
                    handleArticleList(msg);
                    break;
                // Builds an event with source 101 and the stored position and id, and sets only
                // the flag that matches pendingType. For example, type 1 with state 0 sets
                // havegood false, so onEventMainThread lowers that article's like count by one. A
                // successful collect also sets the new-favor flag.
                case 9001:
                    showToast(actionLabel + "成功");
                    ArticleEventData eventData = new ArticleEventData(pendingPosition, 101);
                    eventData.setArticleId(pendingArticleId);
                    if (pendingType == 2) {
                        if (1 == pendingState) {
                            eventData.setHavecollect(true);
                            AppConfig.getInstance(WeChatArticleListActivity.this).setWxArticleNewFavor(true);
                        } else if (pendingState == 0) {
                            eventData.setHavecollect(false);
                        }
                    } else if (pendingType == 1) {
                        if (1 == pendingState) {
                            eventData.setHavegood(true);
                        } else if (pendingState == 0) {
                            eventData.setHavegood(false);
                        }
                    }
                    EventBus.getDefault().post(eventData);
                    break;
                // On failure only a toast is shown, and the article's state is not changed.
                case 9002:
                    showToast(actionLabel + "失败");
                    break;
            }
        }
    };

}
