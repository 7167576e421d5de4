/*
 * Shows keyword search results for one of three kinds, chosen by the SEARCH_TYPE intent extra:
 * credit cards (101), discount offers (102) or guide articles (103). handleIntent fills the input
 * from the intent and calls resetSearch, which empties the chosen adapter and calls searchRemote.
 * searchRemote builds a parameter map with the keyword, city, page and location and hands it to
 * one of three request methods. Each request callback parses a JSON page and posts it as a message
 * to the handler, which stores the page number and total pages and appends rows through
 * updateList, or ends the load through endEmptyLoad. A separate cloud-search listener path fills
 * the discount adapter from cloud items.
 */
package com.ralbemex.credit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.amap.api.services.cloud.CloudItem;
import com.amap.api.services.cloud.CloudItemDetail;
import com.amap.api.services.cloud.CloudResult;
import com.amap.api.services.cloud.CloudSearch;
import com.amap.api.services.core.LatLonPoint;
import com.ralbemex.adapter.ArticleListAdapter;
import com.ralbemex.adapter.ExclusiveCardAdapter;
import com.ralbemex.adapter.PoiResultAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.data.POIResultData;
import com.ralbemex.data.PublishInfo;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.LoadMoreListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves as the click listener for its own views and as the CloudSearch listener, so onClick and
 * onCloudSearched are called back on this instance.
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener,
        CloudSearch.OnCloudSearchListener {

    private EditText searchInput;
    private View noDataView;
    private LoadMoreListView listView;
    /**
     * Holds the keyword last taken from the intent or the search button; requests read the trimmed
     * input text instead of this field.
     */
    private String keyword;

    /**
     * onCreate creates only the adapter that matches searchType and leaves the other two null;
     * resetSearch and updateList pick the adapter with the same searchType test.
     */
    private PoiResultAdapter discountAdapter;
    private ArticleListAdapter guideAdapter;
    private ExclusiveCardAdapter exclusiveCardAdapter;

    /**
     * These lists hold the rows of the latest page for each kind. The handler replaces each
     * reference with the list carried by a message before updateList appends it.
     */
    private List<PublishInfo> publishList;
    private List<OpenCardDetailData> cardList;
    private ArrayList<POIResultData> poiResults;

    /**
     * Cloud search client; its results arrive in onCloudSearched.
     */
    private CloudSearch cloudSearch;// 周边搜索对象
    /**
     * onCloudSearched accepts a result only when the result's query equals this one.
     */
    private CloudSearch.Query cloudQuery;// 周边搜索查询条件

    /**
     * currentPage is the last page number the server reported, and pageCount is the total page
     * count; both are 0 after a reset. The next request asks for currentPage + 1, and load-more
     * stops once currentPage reaches pageCount.
     */
    private int pageCount = 0;
    private int currentPage = 0;
    private CloudSearch.Sortingrules sortingRules = new CloudSearch.Sortingrules(1);

    //搜索优惠的，还是搜索办卡的，还是搜索卡神攻略的
    private int searchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_searchresult);
        poiResults = new ArrayList<POIResultData>();
        publishList = new ArrayList<PublishInfo>();
        cardList = new ArrayList<OpenCardDetailData>();

        //优惠部分
        cloudSearch = new CloudSearch(this);//初始化云图搜索
        cloudSearch.setOnCloudSearchListener(this);//注册监听

        // initViews runs before the type branch because that branch sets the adapter on listView
        // and the hint on searchInput.
        initViews();
        // The value defaults to 0 when the extra is missing. Any value other than 101 or 103 takes
        // the discount branch, but resetSearch and searchRemote act only on 101, 102 and 103.
        searchType = getIntent().getIntExtra("SEARCH_TYPE", 0);
        if (101 == searchType) {
            exclusiveCardAdapter = new ExclusiveCardAdapter(SearchResultActivity.this);
            // For cards, the saved supplement list is deserialized from AppConfig into the static
            // field of OpenCardExclusiveListActivity. The adapter receives that field as its bank
            // list when it is not empty.
            OpenCardExclusiveListActivity.applySupplementList = (ArrayList<ApplyOcStepTwoData>) Utility.deserializeList(SearchResultActivity.this, AppConfig.getInstance(SearchResultActivity.this).getSupplementSerializeData());
            if (Utility.isNonEmpty((List) OpenCardExclusiveListActivity.applySupplementList)) {
                exclusiveCardAdapter.setBankList(OpenCardExclusiveListActivity.applySupplementList);
            }
            // Seeds the card adapter with the still-empty cardList.
            exclusiveCardAdapter.resetItems(cardList);
            listView.setAdapter(exclusiveCardAdapter);
            searchInput.setHint("搜索办卡");
        } else if (103 == searchType) {
            guideAdapter = new ArticleListAdapter(SearchResultActivity.this);
            listView.setAdapter(guideAdapter);
            searchInput.setHint("搜索卡神攻略");
        } else {
            discountAdapter = new PoiResultAdapter(SearchResultActivity.this);
            listView.setAdapter(discountAdapter);
            searchInput.setHint("搜索优惠");
        }
        // handleIntent comes last because resetSearch reads searchType and the adapter built
        // above.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running activity reruns the same keyword setup and search.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (null != intent) {
            // keyword is null when the extra is missing. setText then leaves the input empty, and
            // the selection step is skipped.
            keyword = intent.getStringExtra("SEARCH_KEY_WORD");
            if (null != searchInput) {
                searchInput.setText(keyword);
                if (null != keyword) {
                    // Puts the cursor after the last character of the keyword.
                    searchInput.setSelection(keyword.length());
                }
                // With no keyword, the keyboard is shown after a 500 ms delay on a Timer thread.
                // Cancelling inside run ends the timer after that single run.
                if (TextUtils.isEmpty(keyword)) {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager = (InputMethodManager) searchInput
                                    .getContext().getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(searchInput, 0);
                            timer.cancel();
                        }
                    }, 500);
                }
                // Runs even when the keyword is empty, so a request goes out with an empty query.
                resetSearch();
            }
        }
    }

    /**
     * 重置搜索
     */
    private void resetSearch() {
        // Zeroing both counters makes the next request ask for page 1. It also lets endEmptyLoad
        // show the no-data view if that page comes back empty.
        pageCount = 0;
        currentPage = 0;
        if (102 == searchType) {
            poiResults.clear();
            // Highlighting uses the trimmed input text, which is the same text searchRemote sends
            // as the query.
            discountAdapter.setHighlight(true, searchInput.getEditableText().toString().trim());
            discountAdapter.setItems(poiResults);
            discountAdapter.notifyDataSetChanged();
        } else if (101 == searchType) {
            cardList.clear();
            exclusiveCardAdapter.setHighlight(true, searchInput.getEditableText().toString().trim());
            exclusiveCardAdapter.resetItems(cardList);
            exclusiveCardAdapter.notifyDataSetChanged();
        } else if (103 == searchType) {
            publishList.clear();
            guideAdapter.setHighlight(true, searchInput.getEditableText().toString().trim());
            guideAdapter.replaceItems(publishList);
        }
        searchRemote();
    }

    /**
     * Builds and sends one page request. The search centre is the device location when the GPS
     * city matches and a stored position string otherwise. The call returns at once, and results
     * come back through the handler.
     */
    public void searchRemote() {
        GpsConfig.getInstance(SearchResultActivity.this).getCityName();
        // The same city code fills both icityid and hskcityid.
        String cityCode = GpsConfig.getInstance(SearchResultActivity.this).getCityCode();
        LatLonPoint startPoint = null;
        if (GpsConfig.getInstance(SearchResultActivity.this).isGpsCityMatched()) {
            // Uses the latest device location that MainActivity holds as the search centre.
            startPoint = new LatLonPoint(MainActivity.location.getLatitude(), MainActivity.location.getLongitude());
            if (null == startPoint) {
                return;
            }
        } else {
            // The stored position is read as "lat,lng" and split at the first comma, so
            // "30.5,114.3" gives latitude 30.5 and longitude 114.3. A string with no comma makes
            // indexOf return -1, and substring then throws.
            String position = GpsConfig.getInstance(SearchResultActivity.this).getPosition();
            startPoint = new LatLonPoint(Double.valueOf(position.substring(0, position.indexOf(","))), Double.valueOf(position.substring(position.indexOf(",") + 1, position.length())));
        }
        String url = AppConfig.getInstance(SearchResultActivity.this).getTotalSearchByTypeUrl();
        // The common parameters start the map. The search fields are added to it, and the map is
        // sent as the request headers.
        HashMap<String, String> header = CommonParams.buildCommonParams(SearchResultActivity.this);
        header.put("query", searchInput.getEditableText().toString().trim());
        header.put("icityid", cityCode);
        header.put("hskcityid", cityCode);
        // pn is one past the last loaded page: 0 after a reset gives "1", and 2 after page 2 gives
        // "3". ps fixes each page at 10 rows.
        header.put("pn", "" + (currentPage + 1));
        header.put("ps", "10");
        header.put("clat", "" + startPoint.getLatitude());
        header.put("clng", "" + startPoint.getLongitude());
        // searchtype "1", "2" and "3" correspond to 101, 102 and 103. Any other searchType sends
        // no request.
        switch (searchType) {
            case 101:
                header.put("searchtype", "1");
                requestCards(url, header);
                break;
            case 102:
                header.put("searchtype", "2");
                requestDiscounts(url, header);
                break;
            case 103:
                header.put("searchtype", "3");
                requestArticles(url, header);
                break;
        }
    }

    /**
     * Sends the card search and turns the reply into OpenCardDetailData rows, posted as message 35
     * with arg1 holding the page number and arg2 the total pages. Errors and failures post 1048576
     * with their message text.
     */
    public void requestCards(String url, HashMap<String, String> header) {
        ResultCallback<JSONObject> callback = new ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, Exception e) {
                // Message.obtain takes a message from the pool. The error goes to the handler,
                // which updates the views.
                Message message = Message.obtain();
                message.what = 1048576;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                Utility.ignoreResult("SearchResultActivity", "卡片" + response.toString());

                // This local list shadows the field of the same name; the handler later swaps it
                // into the field.
                List<OpenCardDetailData> cardList = new ArrayList<OpenCardDetailData>();

                // These stay -1 when parsing fails before pn and tp are read. The list is then
                // empty, so handleMessage never copies the -1 into currentPage or pageCount.
                int pageNumber = -1;
                int pageCount = -1;
                JSONArray bankArray;
                try {
                    JSONObject data = response.getJSONObject("data");
                    bankArray = data.getJSONArray("contents");
                    int currentNumber = Utility.getJsonInt(data, "pn");//当前页码
                    Utility.getJsonInt(data, "ps");//每页记录数
                    Utility.getJsonInt(data, "rc");//总记录数
                    int totalPages = Utility.getJsonInt(data, "tp");//总页数
                    pageNumber = currentNumber;
                    pageCount = totalPages;
                    // Builds one row per entry of contents. An empty array sends an empty list,
                    // which the handler treats as a load with no rows.
                    for (int i = 0; i < bankArray.length(); i++) {
                        OpenCardDetailData rowData = new OpenCardDetailData();
                        JSONObject object = (JSONObject) bankArray.get(i);
                        List<String> cardTagList = new ArrayList<String>();
                        rowData.setCcardimg(Utility.getJsonString(object, "ccardimg"));
                        rowData.setCcardname(Utility.getJsonString(object, "ccardname"));
                        rowData.setTitle(Utility.getJsonString(object, "ccardgain"));
                        // The applicant count is parsed only when the string is all digits.
                        // Anything else, such as "1.2k", gives 0.
                        if (Utility.isAllDigits(Utility.getJsonString(object, "iapplicationnum"))) {
                            rowData.setApplyNum(Long.parseLong(Utility.getJsonString(object, "iapplicationnum")));
                        } else {
                            rowData.setApplyNum(0L);
                        }
                        rowData.setIcardid(Utility.getJsonString(object, "icardid"));
                        rowData.setOpencardUrl(Utility.getJsonString(object, "cardaddr"));
                        String cardTag = Utility.getJsonString(object, "ctag");
                        if (!TextUtils.isEmpty(cardTag)) {
                            // Full-width commas and enumeration commas become ASCII commas before
                            // the split, so "a，b、c" gives the tags a, b and c.
                            cardTag = cardTag.replaceAll("，", ",").replaceAll("、", ",");
                            String[] tagArray = cardTag.split(",");
                            if (null != tagArray && tagArray.length > 0) {
                                cardTagList.addAll(Arrays.asList(tagArray));
                            }
                        }
                        String privilege = Utility.getJsonString(object, "cprivilege");
                        if (!TextUtils.isEmpty(privilege) && !"".equals(privilege)) {
                            // The pipe is escaped because split takes a regex, so "a|b" gives two
                            // privileges. An empty string leaves the privilege list unset.
                            String[] privilegeArray = privilege.split("\\|");
                            if (privilegeArray.length > 0) {
                                rowData.setCardPrivilegeList(Arrays.asList(privilegeArray));
                            }
                        }
                        rowData.setCardLevel(Utility.getJsonString(object, "ccardlevelname"));
                        rowData.setCardCurrency(Utility.getJsonString(object, "ccurrency"));
                        rowData.setCardAnnualFee(Utility.getJsonString(object, "cyearfee"));
                        rowData.setBankId(Utility.getJsonString(object, "ibankid"));
                        rowData.setIsNormal(Utility.getJsonString(object, "isnormal"));
                        // A card is marked hot only when ilable is exactly "1".
                        rowData.setIsHot("1".equals(Utility.getJsonString(object, "ilable")));
                        rowData.setCardTagList(cardTagList);
                        cardList.add(rowData);
                    }// END: for
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // obtainMessage binds the message to this handler, and sendMessage queues it for
                // handleMessage.
                Message message = handler.obtainMessage();
                message.what = 35;
                message.obj = cardList;
                message.arg1 = pageNumber;
                message.arg2 = pageCount;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(String errMsg) {
                Message message = Message.obtain();
                message.what = 1048576;
                message.obj = errMsg;
                handler.sendMessage(message);
            }
        };
        new BaseRequest.Builder().setUrl(url).setHeaders(header).execute(callback);
    }

    /**
     * Follows the same flow as requestCards for guide articles and posts message 37. Each
     * PublishInfo row carries an id, title, content, picture URL and target URL.
     */
    public void requestArticles(String url, HashMap<String, String> header) {
        ResultCallback<JSONObject> callback = new ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, Exception e) {
                Message message = Message.obtain();
                message.what = 1048576;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                Utility.ignoreResult("SearchResultActivity", "文章" + response.toString());

                List<PublishInfo> publishList = new ArrayList<PublishInfo>();

                // As with cards, these stay -1 only when parsing fails before pn and tp are read.
                int pageNumber = -1;
                int pageCount = -1;
                JSONArray publishArray;
                try {
                    JSONObject data = response.getJSONObject("data");
                    publishArray = data.getJSONArray("contents");
                    int currentNumber = Utility.getJsonInt(data, "pn");//当前页码
                    Utility.getJsonInt(data, "ps");//每页记录数
                    Utility.getJsonInt(data, "rc");//总记录数
                    int totalPages = Utility.getJsonInt(data, "tp");//总页数
                    pageNumber = currentNumber;
                    pageCount = totalPages;
                    for (int i = 0; i < publishArray.length(); i++) {
                        PublishInfo rowData = new PublishInfo();
                        JSONObject object = (JSONObject) publishArray.get(i);
                        rowData.setId(Utility.getJsonString(object, "contactid"));
                        rowData.setTitle(Utility.getJsonString(object, "title"));
                        rowData.setContent(Utility.getJsonString(object, "content"));
                        rowData.setPicUrl(Utility.getJsonString(object, "picurl"));
                        rowData.setDestUrl(Utility.getJsonString(object, "accessurl"));
                        publishList.add(rowData);
                    }// END: for
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message message = handler.obtainMessage();
                message.what = 37;
                message.obj = publishList;
                message.arg1 = pageNumber;
                message.arg2 = pageCount;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(String errMsg) {
                Message message = Message.obtain();
                message.what = 1048576;
                message.obj = errMsg;
                handler.sendMessage(message);
            }
        };
        new BaseRequest.Builder().setUrl(url).setHeaders(header).execute(callback);
    }

    /**
     * Follows the same flow as requestCards for discount offers and posts message 1048581 with
     * POIResultData rows.
     */
    public void requestDiscounts(String url, HashMap<String, String> header) {
        ResultCallback<JSONObject> callback = new ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, Exception e) {
                Message message = Message.obtain();
                message.what = 1048576;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                Utility.ignoreResult("SearchResultActivity", "优惠" + response.toString());

                List<POIResultData> discountList = new ArrayList<POIResultData>();

                int pageNumber = -1;
                int pageCount = -1;
                JSONArray discountArray;
                try {
                    JSONObject data = response.getJSONObject("data");
                    discountArray = data.getJSONArray("contents");
                    int currentNumber = Utility.getJsonInt(data, "pn");//当前页码
                    Utility.getJsonInt(data, "ps");//每页记录数
                    Utility.getJsonInt(data, "rc");//总记录数
                    int totalPages = Utility.getJsonInt(data, "tp");//总页数
                    pageNumber = currentNumber;
                    pageCount = totalPages;
                    for (int i = 0; i < discountArray.length(); i++) {
                        POIResultData rowData = new POIResultData();
                        JSONObject object = (JSONObject) discountArray.get(i);
                        rowData.setId(Utility.getJsonString(object, "ibussinessid"));
                        // A coordinate that is not a number is caught here, and the rest of the
                        // row is still filled. A bad clng also skips clat, because both sit in one
                        // try.
                        try {
                            rowData.setLongitude(Double.valueOf(Utility.getJsonString(object, "clng")));
                            rowData.setLatitude(Double.valueOf(Utility.getJsonString(object, "clat")));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        rowData.setName(Utility.getJsonString(object, "cstorename"));
                        rowData.setAddress(Utility.getJsonString(object, "caddress"));
                        rowData.setDistance(Utility.getJsonString(object, "distance"));
                        // saleContent is stored as the title, and saleTitle is stored as the bank
                        // list text.
                        rowData.setTitle(Utility.getJsonString(object, "saleContent"));
                        rowData.setLogo(Utility.getJsonString(object, "clogo"));
                        rowData.setBankList(Utility.getJsonString(object, "saleTitle"));
                        rowData.setStoreId(Utility.getJsonString(object, "istoreid"));
                        rowData.setSaleType(Utility.getJsonString(object, "saleType"));
                        rowData.setSaleLevel(Utility.getJsonString(object, "saleLevel"));
                        rowData.setBusinessName(Utility.getJsonString(object, "cname"));
                        discountList.add(rowData);
                    }// END: for
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message message = handler.obtainMessage();
                message.what = 1048581;
                message.obj = discountList;
                message.arg1 = pageNumber;
                message.arg2 = pageCount;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(String errMsg) {
                Message message = Message.obtain();
                message.what = 1048576;
                message.obj = errMsg;
                handler.sendMessage(message);
            }
        };
        new BaseRequest.Builder().setUrl(url).setHeaders(header).execute(callback);
    }


    /**
     * Ends the list's loading state and appends the current page list of the active kind to its
     * adapter.
     */
    public void updateList() {
        listView.onLoadComplete();
        if (101 == searchType) {
            exclusiveCardAdapter.appendItems(cardList);
            exclusiveCardAdapter.notifyDataSetChanged();
        } else if (102 == searchType) {
            discountAdapter.appendItems(poiResults);
            discountAdapter.notifyDataSetChanged();
        } else if (103 == searchType) {
            guideAdapter.appendItems(publishList);
            guideAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The handler is created in a field initializer, so it uses the main thread's looper. The
     * request callbacks therefore reach the views only through handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1048581 carries discounts, 35 cards, 37 articles. 1048576 is any error or failure
            // from the three requests; it ends loading and shows the no-data view on page 1.
            switch (msg.what) {
                default:
                    break;
                case 1048581:
                    poiResults.clear();
                    // The field is replaced by the page list from the message, so updateList
                    // appends only this page's rows. The clear before it empties the previous
                    // page's list object.
                    poiResults = (ArrayList<POIResultData>) msg.obj;
                    // An empty page leaves currentPage and pageCount unchanged, so load-more keeps
                    // its previous limit.
                    if (null != poiResults && poiResults.size() > 0) {
                        // For example, pn 2 and tp 5 give currentPage 2 and pageCount 5, so the
                        // next load-more asks for page 3.
                        currentPage = msg.arg1;
                        pageCount = msg.arg2;
                        updateList();
                    } else {
                        endEmptyLoad();
                    }
                    break;
                case 1048576:
                    endEmptyLoad();
                    break;
                case 35:
                    cardList.clear();
                    cardList = (ArrayList<OpenCardDetailData>) msg.obj;
                    if (null != cardList && cardList.size() > 0) {
                        currentPage = msg.arg1;
                        pageCount = msg.arg2;
                        updateList();
                    } else {
                        endEmptyLoad();
                    }
                    break;
                case 37:
                    publishList.clear();
                    publishList = (ArrayList<PublishInfo>) msg.obj;
                    if (null != publishList && publishList.size() > 0) {
                        currentPage = msg.arg1;
                        pageCount = msg.arg2;
                        updateList();
                    } else {
                        endEmptyLoad();
                    }
                    break;
            }
        }
    };

    /**
     * Ends a load that brought no rows; only an empty first page shows the no-data view.
     */
    private void endEmptyLoad() {
        listView.onLoadComplete();
        // currentPage stays 0 after a reset until a non-empty page arrives, because the handler
        // writes it only for non-empty lists.
        if (0 == currentPage) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the views and wires their listeners; it must run after setContentView.
     */
    private void initViews() {

        searchInput = (EditText) findViewById(R.id.search_result_input);
        noDataView = findViewById(R.id.search_result_nodata);
        // Tapping the no-data view retries the search through onClick.
        noDataView.setOnClickListener(this);
        listView = (LoadMoreListView) findViewById(R.id.search_result_list);
        listView.setLoadMoreListen(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more sends a request only while pages remain. With currentPage 3 and
                // pageCount 3 nothing is sent. After a reset both are 0, so nothing is sent before
                // the first page arrives.
                if (currentPage < pageCount) {
                    searchRemote();
                }
            }
        });

        findViewById(R.id.search_result_close).setOnClickListener(this);
        findViewById(R.id.search_result_clear).setOnClickListener(this);
        findViewById(R.id.search_pop_search).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Only the upload cases use this intent, which carries the new-task flag.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (view.getId()) {
            case R.id.search_result_input:
                openSearch(keyword);
                break;
            case R.id.search_result_close:
                finish();
                break;
            case R.id.search_pop_search:
                // The trimmed input becomes the new keyword. A blank value shows a toast and
                // starts no search.
                keyword = searchInput.getText().toString().trim();
                if ("".equals(keyword)) {
                    Toast.makeText(SearchResultActivity.this, "请输入关键字！", Toast.LENGTH_SHORT).show();
                    break;
                }
                // 隐藏软键盘
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                // resetSearch clears the adapter and sends page 1, and the no-data view is then
                // hidden until a load comes back empty.
                resetSearch();
                noDataView.setVisibility(View.GONE);
                break;
            case R.id.search_result_clear:
                // Clearing the input empties the text and the keyword but does not clear the list
                // or search again.
                searchInput.setText("");
                keyword = "";
                break;
            // A retry from the no-data view resets the counters and clears the adapter through
            // resetSearch. An empty trimmed input only shows a toast.
            case R.id.search_result_nodata:
                pageCount = 0;
                currentPage = 0;
                if ("".equals(searchInput.getEditableText().toString().trim())) {
                    Toast.makeText(SearchResultActivity.this, "请输入关键字！", Toast.LENGTH_SHORT).show();
                    break;
                }
                resetSearch();
                noDataView.setVisibility(View.GONE);
                break;
            case R.id.upload_favorable_list_footer:
            case R.id.upfavorable_nodata:
                // Opens UpFavorableActivity in a new task.
                intent.setClass(SearchResultActivity.this, UpFavorableActivity.class);
                startActivity(intent);
                break;
        }// END: switch-case
    }

    /**
     * 打开搜索界面的搜索
     */
    private void openSearch(String keyword) {
        // Hands the keyword to SearchActivity and closes this screen, so the back stack does not
        // keep both.
        Intent intent = new Intent(this, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("SEARCH_KEY_WORD", keyword);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCloudItemDetailSearched(CloudItemDetail item, int rCode) {

    }

    @Override
    public void onCloudSearched(CloudResult result, int rCode) {
        // Ends the loading state first, so every outcome stops the load-more indicator.
        listView.onLoadComplete();
        if (rCode == 0)
        // 搜索成功
        {
            if (result != null && result.getQuery() != null) {
                // A result for a different query is ignored, with no change to the list or the
                // no-data view.
                if (result.getQuery().equals(cloudQuery)) {// 是否是同一条
                    ArrayList<CloudItem> cloudItems = result.getClouds();
                    poiResults.clear();
                    if (cloudItems != null && cloudItems.size() > 0) {
                        noDataView.setVisibility(View.GONE);
                        // On this path the page counter advances by one per accepted result rather
                        // than taking pn from a reply, and pageCount comes from the cloud result.
                        currentPage++;
                        pageCount = result.getPageCount();
                        for (CloudItem cloudItem : cloudItems) {
                            POIResultData rowData = new POIResultData();
                            rowData.setId(cloudItem.getID());
                            rowData.setLongitude(cloudItem.getLatLonPoint().getLongitude());
                            rowData.setLatitude(cloudItem.getLatLonPoint().getLatitude());
                            rowData.setName(cloudItem.getTitle());
                            rowData.setAddress(cloudItem.getSnippet());
                            rowData.setDistance(cloudItem.getDistance() + "");
                            HashMap<String, String> customMap = cloudItem.getCustomfield();
                            // Custom fields are matched by key, and unknown keys are ignored.
                            // value + "" turns a null value into the text "null".
                            Iterator<Map.Entry<String, String>> iterator = customMap.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, String> entry = iterator.next();
                                Object key = entry.getKey();
                                Object value = entry.getValue();
                                if ("ctel".equals(key)) {
                                    rowData.setTelphone(value + "");
                                } else if ("ctitle".equals(key)) {
                                    rowData.setTitle(value + "");
                                } else if ("ccontent".equals(key)) {
                                    rowData.setContent(value + "");
                                } else if ("icategoryid".equals(key)) {
                                    rowData.setCategoryId(value + "");
                                } else if ("ipcategoryid".equals(key)) {
                                    rowData.setPCategoryId(value + "");
                                } else if ("cbusiness_logo".equals(key)) {
                                    rowData.setLogo(value + "");
                                } else if ("cbank".equals(key)) {
                                    rowData.setBankList(value + "");
                                } else if ("store_id".equals(key)) {
                                    rowData.setStoreId(value + "");
                                } else if ("ipointtype".equals(key)) {
                                    rowData.setPointType(value + "");
                                } else if ("icount".equals(key)) {
                                    rowData.setShopCount(value + "");
                                } else if ("cptype".equals(key)) {
                                    rowData.setSaleType(value + "");
                                } else if ("salelevel".equals(key)) {
                                    rowData.setSaleLevel(value + "");
                                }
                            }
                            poiResults.add(rowData);
                        }
                        // Appends the page to the discount adapter. This path uses discountAdapter
                        // whatever the searchType is.
                        discountAdapter.appendItems(poiResults);
                        discountAdapter.notifyDataSetChanged();
                    } else {// 当没有搜索到结果的时候会进入这里
                        // The no-data view appears only when the adapter holds no rows, so an
                        // empty later page keeps earlier rows visible.
                        if (discountAdapter.isEmpty()) {
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                // A result or query that is null is handled like an empty page.
                if (discountAdapter.isEmpty()) {
                    noDataView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A non-zero rCode is a failed search and is handled the same way.
            if (discountAdapter.isEmpty()) {
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }


}
