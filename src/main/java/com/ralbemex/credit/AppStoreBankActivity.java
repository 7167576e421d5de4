/*
 * Shows a paged list of credit cards that the user can filter by bank and whose request is scoped
 * to the currently chosen city. At startup it fills in a default city if none is stored and
 * fetches city settings as XML. It fetches the bank list, and when that arrives on messageHandler2
 * it builds the bank filter popup and starts a list refresh. Each page is requested with the bank
 * id, city code and stored step-one answers, parsed into OpenCardDetailData, and posted back to
 * the handler, which resets or appends the adapter. A one-shot location fix can offer to switch
 * city, and the resulting broadcast refreshes the list.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.adapter.ExclusiveCardAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardStrengthRatingData;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.data.City;
import com.ralbemex.data.FilterItemData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.MainQuickData;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.database.CityDataManager;
import com.ralbemex.filter.FilterViewSingle;
import com.ralbemex.filter.FilterViewSingleOpenCardBank;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.gps.ui.CityPickerActivity;
import com.ralbemex.net.ApplyCardRequestThread;
import com.ralbemex.net.BankListRequest;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.AlertDialogHelper;
import com.ralbemex.ui.ProductListDialog;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the click listener for its header and placeholder views and as the XListView listener.
 * Paging state (currentPage, totalPages, isLoading, isRefreshing) is shared by the scroll
 * listener, the network callbacks and messageHandler2, which is the one place results are turned
 * into UI.
 */
public class AppStoreBankActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    /**
     * Set in loadNextPage and cleared by every message messageHandler2 handles, whatever its code;
     * while true, the scroll listener will not start another page.
     */
    private boolean isLoading = false;
    private boolean isRefreshing = false;
    /**
     * Page count reported by the server ("tp") with the last page, compared against currentPage to
     * decide whether scrolling to the bottom loads more.
     */
    private int totalPages = 0;
    /**
     * Number of pages already loaded: requestCardList asks for page currentPage + 1 and increments
     * it after a page parses, and onRefresh sets it back to 0.
     */
    private int currentPage = 0;
    /**
     * This and lastVisibleItem are written by onScroll and compared in onScrollStateChanged to
     * detect that the list end is on screen.
     */
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * Holds the most recent page only, not the whole list; showEmptyOrError checks it for
     * emptiness to decide whether to hide the list.
     */
    private List<OpenCardDetailData> cardList;
    private ProgressDialog progressDialog;
    private PopupWindow filterPopup;
    private ExclusiveCardAdapter cardAdapter;
    private XListView cardListView;
    private View loadMoreFooter;
    private View headerLine;
    private View noDataView;
    private TextView noDataHintView;
    private View netErrorView;
    private TextView bankSelectView;
    private RelativeLayout filterContainer;
    private ProductListDialog helpDialog;
    private BankListRequest bankListRequest;
    private FilterViewSingleOpenCardBank bankFilterView;
    /**
     * Bank filter value sent as "bankid"; an empty string stands for all banks and also drives the
     * button colour in updateBankSelectStyle.
     */
    private String bankId = "";
    private MainQuickData guideItem;
    private View guideView;
    private TextView guideTitleView;
    private TextView cityNameView;
    private AMapLocationClient locationClient;
    private CityDataManager cityDataManager;
    private AlertDialogHelper cityChangeDialog;

    /**
     * Replaced by the lists in the bank-list message; bankList feeds the filter, and its
     * index-aligned entries give selectedBankIndex its meaning.
     */
    List<MainQuickData> bankList = new ArrayList<MainQuickData>();
    List<MainQuickData> themeList = new ArrayList<MainQuickData>();
    List<MainQuickData> levelList = new ArrayList<MainQuickData>();
    /**
     * Index into bankList of the entry whose target equals bankId, or -1 when none matched.
     */
    int selectedBankIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opencard_list);
        AVAnalytics.onEvent(AppStoreBankActivity.this, "进入卡片选择页面");
        // Registered first so the BC_CHANGECITY broadcast sent from promptCityChange, or from
        // elsewhere, reaches refreshCityName while this activity lives; onDestroy unregisters it.
        IntentFilter cityFilteIntentFilter = new IntentFilter();
        cityFilteIntentFilter.addAction("com.ralbemex.BC_CHANGECITY");
        this.registerReceiver(cityChangeReceiver, cityFilteIntentFilter);

        cityDataManager=new CityDataManager(this);
        cityDataManager.init();

        // With no stored city code, a fixed default city "北京" and its codes and position are
        // stored, so every later request has a city id to send.
        if (TextUtils.isEmpty(GpsConfig.getInstance(this).getCityCode())) {
            GpsConfig.getInstance(this).setGdcode("010");
            GpsConfig.getInstance(this).setAdcode("110100");
            GpsConfig.getInstance(this).setCityCode("100");
            GpsConfig.getInstance(AppStoreBankActivity.this).setCityName("北京");
            GpsConfig.getInstance(AppStoreBankActivity.this).setPosition("39.904989,116.405285");
        }
        cardList = new ArrayList<OpenCardDetailData>();
        // May be null when the launcher passed no extra; setupFilterData then finds no matching
        // bank and sets it to "".
        bankId = getIntent().getStringExtra("BANK_ID");
        // The city, bank and location requests all complete asynchronously; initViews runs before
        // requestBankList so the views the handler touches already exist when the bank list comes
        // back.
        requestCityInfo(GpsConfig.getInstance(this).getCityCode());
        initViews();
        requestBankList();
        startLocation();
    }

    private void startLocation() {
        // One high-accuracy fix is requested; the client is stopped and destroyed in onDestroy.
        locationClient = new AMapLocationClient(this);
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setOnceLocation(true);
        locationClient.setLocationOption(mOption);
        locationClient.setLocationListener(new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation mapLocation) {
                // Only a fix with error code 0 is used; the GPS city, codes and "lat,lng" position
                // are stored in the GPS fields of GpsConfig, apart from the city the user has
                // selected.
                if (mapLocation != null
                        && mapLocation.getErrorCode() == 0) {
                    Double latitude = mapLocation.getLatitude();
                    Double longitude = mapLocation.getLongitude();
                    String cityAdCode = mapLocation.getAdCode();
                    GpsConfig.getInstance(AppStoreBankActivity.this).setGpsCityName(mapLocation.getCity());
                    GpsConfig.getInstance(AppStoreBankActivity.this).setGpsGdcode(mapLocation.getCityCode());
                    GpsConfig.getInstance(AppStoreBankActivity.this).setGpsAdcode(cityAdCode);
                    GpsConfig.getInstance(AppStoreBankActivity.this).setGpsCity(latitude + "," + longitude);
                    // When the detected city differs from the selected one, the user is offered a
                    // switch; either way BC_NEWLOCATION is broadcast for other listeners.
                    if (!GpsConfig.getInstance(AppStoreBankActivity.this)
                            .isGpsCityMatched()) {
                        promptCityChange(cityAdCode);
                    }
                    sendBroadcast(new Intent(
                            "com.ralbemex.BC_NEWLOCATION"));
                }
            }
        });

        locationClient.startLocation();
    }
    //请求特色卡
    private void requestExclusiveCards() {
        // Sends an empty parameter map; the thread reports through messageHandler2, whose 1048582
        // case calls loadExclusiveCards.
        String URL = AppConfig.getInstance(this).getApplyCreditFieldUrl();
        HashMap<String, String> para = new HashMap<>();

        ApplyCardRequestThread thread = new ApplyCardRequestThread(this, messageHandler2, URL, para);
        thread.start();
    }
    /**
     * The message is not read: the list is rebuilt by deserializing the supplement data stored in
     * AppConfig into the static list shared with OpenCardExclusiveListActivity, and is handed to
     * the adapter only if non-empty.
     */
    private void loadExclusiveCards(Message msg) {
        OpenCardExclusiveListActivity.applySupplementList = (ArrayList<ApplyOcStepTwoData>) Utility.deserializeList(this, AppConfig.getInstance(this).getSupplementSerializeData());
        if(Utility.isNonEmpty(OpenCardExclusiveListActivity.applySupplementList)){
            cardAdapter.setBankList(OpenCardExclusiveListActivity.applySupplementList);
        }
    }
    public void initViews() {
        cityNameView = (TextView) findViewById(R.id.applycard_citylocation);
        // The city label opens the city picker; its text is refreshed from GpsConfig when a city
        // change broadcast arrives.
        cityNameView.setVisibility(View.VISIBLE);
        cityNameView.setOnClickListener(this);
        cityNameView.setText(GpsConfig.getInstance(this).getCityName());
        View backView = findViewById(R.id.header_back);
        // The back view is hidden but still wired to finish(); leaving the screen goes through the
        // double-back handling in onKeyUp.
        backView.setVisibility(View.GONE);
        backView.setOnClickListener(this);
        ImageView helpView = (ImageView) findViewById(R.id.header_right_img);
        helpView.setImageResource(R.drawable.wh_grey);
        helpView.setOnClickListener(this);
        helpView.setVisibility(View.VISIBLE);
        headerLine = findViewById(R.id.header_line);
        cardListView = (XListView) findViewById(R.id.opencard_list);
        noDataView = findViewById(R.id.opencardlist_nodata);
        // The "no data" and network-error placeholders both retry by calling requestBankList when
        // tapped.
        noDataHintView = (TextView) noDataView.findViewById(R.id.nodata_hint);
        noDataHintView.setText("没有查询到卡片信息");
        netErrorView = findViewById(R.id.opencardlist_neterror);
        bankSelectView = (TextView) findViewById(R.id.select_bank_btn);
        guideView = findViewById(R.id.opencard_guid);
        guideView.setOnClickListener(this);
        guideTitleView = (TextView) findViewById(R.id.guid_title);
        findViewById(R.id.upfavorable_nodata).setVisibility(View.GONE);
        cardAdapter = new ExclusiveCardAdapter(this);
        // The adapter is also fed exclusive-card data through setBankList from setupFilterView and
        // loadExclusiveCards, apart from the paged card list.
        cardAdapter.setRelativeList(1);
        cardListView.setAdapter(cardAdapter);
        cardListView.setXListViewListener(this);
        noDataView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        cardListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when the adapter has items, the scroll has settled, nothing
                // is loading and pages remain; for example with firstVisibleItem 5 and
                // visibleItemCount 7, lastVisibleItem is 12, so a totalItemCount of 12 means the
                // bottom row is visible.
                if (!cardAdapter.isEmpty() && (totalItemCount == lastVisibleItem)
                        && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
                    if (!isLoading) {
                        if (currentPage < totalPages) {
                            loadNextPage();
                            loadMoreFooter.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The counts here come from the ListView itself, so its header and footer views
                // are included in totalItemCount.
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                AppStoreBankActivity.this.totalItemCount = totalItemCount;
            }
        });

        // Footer
        loadMoreFooter = LayoutInflater.from(this).inflate(R.layout.loadmore_list_footer, null);
        // Kept hidden until a further page is requested from the scroll listener; showCardList and
        // showEmptyOrError hide it again.
        cardListView.addFooterView(loadMoreFooter);
        loadMoreFooter.setVisibility(View.GONE);

        // The help dialog content is fixed text built once here and toggled by the header help
        // icon.
        helpDialog = new ProductListDialog(this);
        helpDialog.setItems(buildHelpItems());
    }

    /**
     * Runs each time a bank list message arrives, including after a retry from the placeholder
     * views, and rebuilds the filter view and its container.
     */
    private void setupFilterView() {

        bankFilterView = new FilterViewSingleOpenCardBank(this);

        setupFilterData();

        // The container fills the popup with a half-transparent backdrop around the filter, and a
        // tap on the backdrop dismisses the popup.
        filterContainer = new RelativeLayout(this);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        filterContainer.addView(bankFilterView, lps);
        filterContainer.setBackgroundColor(getResources().getColor(R.color.half_transparent));
        // The bank button gets its click listener here rather than in initViews, so it only opens
        // the popup once the bank list has loaded.
        bankSelectView.setOnClickListener(this);

        filterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //收起弹出菜单
                filterPopup.dismiss();
            }
        });

        // When the launch intent's bank id matched an entry, the button shows that bank's title
        // and the highlighted style before the first refresh.
        if (selectedBankIndex > -1) {
            bankId = bankList.get(selectedBankIndex).getTarget();
            onBankSelected(getBankTitle(bankId));
            updateBankSelectStyle();
        }
        // Asks the list view to begin a refresh; onRefresh, the listener callback, is what resets
        // paging and requests page one.
        cardListView.startRefresh();
        // Exclusive cards already held in the shared static list are reused; otherwise they are
        // requested and later loaded through the 1048582 message.
        if (Utility.isNonEmpty(OpenCardExclusiveListActivity.applySupplementList)) {
            cardAdapter.setBankList(OpenCardExclusiveListActivity.applySupplementList);
        } else {
            //请求特色卡
            requestExclusiveCards();
        }
    }

    /**
     * Linear search of the filter items by key; an id with no matching item, such as the empty
     * "all banks" id, falls back to the "全部银行" label.
     */
    public String getBankTitle(String id) {
        List<FilterItemData> banks = bankFilterView.getAdapter().getItems();
        for (FilterItemData item : banks) {
            if (item.getKey().equals(id)) {
                return item.getTitle();
            }
        }
        return "全部银行";
    }

    public void setupFilterData() {
        // Each bank entry becomes a filter item with its title, subtitle and target as the key, so
        // a filter click yields the target as the new bankId.
        ArrayList<FilterItemData> filterList = new ArrayList<FilterItemData>();

        if (bankList != null) {
            for (int i = 0; i < bankList.size(); i++) {
                FilterItemData filterData = new FilterItemData();
                filterData.setTitle(bankList.get(i).getTitle());
                filterData.setSubTitle(bankList.get(i).getSubTitle());
                filterData.setKey(bankList.get(i).getTarget());
                filterList.add(filterData);
                // With duplicate targets the last matching index wins.
                if (bankList.get(i).getTarget().equals(bankId)) {
                    selectedBankIndex = i;
                }
            }
            bankFilterView.setData(filterList);
            if (selectedBankIndex > -1) {
                bankFilterView.setSelected(selectedBankIndex);
            } else {
                // An unmatched or null bankId is normalised to "", so requests and styling treat
                // it as all banks.
                bankId = "";
            }
            bankFilterView.setOnSingleFilterItemClick(new FilterViewSingle.OnSingleItemClickListener() {
                @Override
                public void onItemClick(String title, String key) {
                    // Selecting a bank updates bankId before the refresh so the next request
                    // carries it, then closes the popup.
                    bankId = key;
                    onBankSelected(title);
                    cardListView.startRefresh();
                    dismissFilterPopup();
                }
            });
        }
    }

    public void loadNextPage() {
        // Any later message to messageHandler2 clears this flag, including error messages, so a
        // failed request does not block paging.
        isLoading = true;
        cardListView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        requestCardList();
    }

    private void requestCardList() {
        String URL = AppConfig.getInstance(this).getApplyCreditCardsUrl();
        // Paging and filter values travel in the same map as the common parameters, passed to the
        // request as headers.
        HashMap<String, String> headers = CommonParams.buildCommonParams(this);
        headers.put("data", buildCardRequestData());
        // Page numbers start at 1: after one loaded page currentPage is 1 and "pn" is "2"; "ps"
        // asks for 10 cards per page.
        headers.put("pn", (currentPage + 1) + "");
        headers.put("ps", "10");
        headers.put("ltype", "0");
        new BaseRequest.Builder().setUrl(URL).setHeaders(headers)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Transport errors, server failures and JSON errors all post 1048576,
                        // which the handler turns into showEmptyOrError; the message text itself
                        // is not shown.
                        Message msg = Message.obtain();
                        msg.what = 1048576;
                        msg.obj = e.getMessage();
                        messageHandler2.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                        try {
                            // A missing "data" object or "cards" array throws JSONException and is
                            // reported as an error message instead of a page.
                            JSONObject result = response.getJSONObject("data");
                            ApplyCardStrengthRatingData applyCardStrengthRatingData = new ApplyCardStrengthRatingData();
                            applyCardStrengthRatingData.setExclusiveCardNums(Utility.getJsonInt(result, "cardstotal") + "");
                            applyCardStrengthRatingData.setStrengthTags(Utility.getJsonString(result, "score_tag"));

                            try {
                                // The score is rounded up, so 72.3 becomes a rating of 73; a
                                // missing or non-numeric score is logged and leaves the rating
                                // unset without failing the page.
                                applyCardStrengthRatingData.setRating((int) Math.ceil(result.getDouble("score")));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            int totalPage = Utility.getJsonInt(result, "tp");
                            Message msg2 = Message.obtain();
                            // Posted before the card list; the handler's switch has no case for
                            // 1048612, so this message only clears isLoading and dismisses the
                            // progress dialog.
                            msg2.what = 1048612;
                            msg2.obj = applyCardStrengthRatingData;
                            messageHandler2.sendMessage(msg2);
                            List<OpenCardDetailData> cards = new ArrayList<OpenCardDetailData>();

                            JSONArray jsonArray = result.getJSONArray("cards");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject cardObject = jsonArray.getJSONObject(i);
                                OpenCardDetailData card = new OpenCardDetailData();
                                List<String> tags = new ArrayList<String>();
                                card.setCcardimg(Utility.getJsonString(cardObject, "ccardimg"));
                                card.setCcardname(Utility.getJsonString(cardObject, "ccardname"));
                                card.setTitle(Utility.getJsonString(cardObject, "ccardgain"));
                                // Application counts that are not all digits are stored as 0 so
                                // that Long.parseLong is only reached with digit strings.
                                if (Utility.isAllDigits(Utility.getJsonString(cardObject, "iapplicationnum"))) {
                                    card.setApplyNum(Long.parseLong(Utility.getJsonString(cardObject, "iapplicationnum")));
                                } else {
                                    card.setApplyNum(0L);
                                }
                                card.setIcardid(Utility.getJsonString(cardObject, "icardid"));
                                card.setOpencardUrl(Utility.getJsonString(cardObject, "cardaddr"));

                                String ctag = Utility.getJsonString(cardObject, "ctag");
                                if (!TextUtils.isEmpty(ctag)) {
                                    // Full-width commas and the enumeration comma are turned into
                                    // plain commas before splitting, so "免年费，积分、里程" yields three
                                    // tags.
                                    ctag = ctag.replaceAll("，", ",");
                                    ctag = ctag.replaceAll("、", ",");
                                    String[] tag = ctag.split(",");

                                    if (tag != null && tag.length > 0) {
                                        tags.addAll(Arrays.asList(tag));
                                    }
                                }
                                String cprivilege = Utility.getJsonString(cardObject, "cprivilege");
                                if (!TextUtils.isEmpty(cprivilege) && !"".equals(cprivilege)) {
                                    // Privileges are separated by a literal pipe, escaped because
                                    // split takes a regular expression.
                                    String[] cPrivilegeArray = cprivilege.split("\\|");
                                    if (cPrivilegeArray.length > 0) {
                                        card.setCardPrivilegeList(Arrays.asList(cPrivilegeArray));
                                    }
                                }
                                card.setCardLevel(Utility.getJsonString(cardObject, "ccardlevelname"));
                                card.setCardCurrency(Utility.getJsonString(cardObject, "ccurrency"));
                                card.setCardAnnualFee(Utility.getJsonString(cardObject, "cyearfee"));
                                card.setBankId(Utility.getJsonString(cardObject, "ibankid"));
                                card.setIsNormal(Utility.getJsonString(cardObject, "isnormal"));
                                // A card is marked hot only when "ilable" is exactly "1".
                                card.setIsHot("1".equals(Utility.getJsonString(cardObject, "ilable")));

                                card.setCardTagList(tags);
                                cards.add(card);
                            }
                            Message msg = Message.obtain();
                            msg.what = 1048581;
                            // The page's cards and the server's total page count travel together
                            // so showCardList can update totalPages.
                            msg.arg1 = totalPage;
                            msg.obj = cards;
                            messageHandler2.sendMessage(msg);
                            // Counted only after a page parsed successfully, so a failed request
                            // retries the same page number next time.
                            currentPage++;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message msg = Message.obtain();
                            msg.what = 1048576;
                            msg.obj = e.getMessage();
                            messageHandler2.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(String response) {
                        Message msg = Message.obtain();
                        msg.what = 1048576;
                        msg.obj = response;
                        messageHandler2.sendMessage(msg);
                    }
                });

    }

    /**
     * Builds the JSON "data" parameter from the stored step-one answers, with the city code and
     * current bankId added.
     */
    private String buildCardRequestData() {
        com.alibaba.fastjson.JSONObject bodyParam = new com.alibaba.fastjson.JSONObject();
        HashMap<String, String> step1Data = AppConfig.getInstance(this).getOcStep1Info();
        // The exclusive-bank answer is blanked before the copy, so the body always carries an
        // empty "exibankid".
        step1Data.put("oc_step1_exibankid", "");
        for (Map.Entry<String, String> entry : step1Data.entrySet()) {
            // Keys lose everything up to and including "oc_step1_", so "oc_step1_income" becomes
            // "income"; a key without the prefix has indexOf -1 and keeps its characters from
            // index 8 on.
            bodyParam.put(entry.getKey().substring(entry.getKey().indexOf("oc_step1_") + "oc_step1_".length()),
                    entry.getValue());
        }
        bodyParam.put("icityid", GpsConfig.getInstance(this).getCityCode());
        bodyParam.put("bankid", bankId);
        return bodyParam.toJSONString();
    }

    private void requestBankList() {
        String cityId = GpsConfig.getInstance(this).getCityCode();
        // The dialog is kept in a field so messageHandler2 can dismiss it on the next message it
        // handles.
        progressDialog = Utility.createDefaultLoadingDialog(AppStoreBankActivity.this);
        String URL = AppConfig.getInstance(this).getFilterConditionUrl();
        HashMap<String, String> para = new HashMap<>();
        para.put("cityid", cityId);

        // Bank, theme and level lists come back through messageHandler2 as the 1201 message.
        bankListRequest = new BankListRequest(this, messageHandler2, URL, para);
        bankListRequest.start();
    }

    /**
     * Created on the main thread, so messages from request threads and callbacks are handled on
     * the UI thread; every message first clears isLoading and dismisses the progress dialog before
     * its code is dispatched.
     */
    private Handler messageHandler2 = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            isLoading = false;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 1048576:
                    showEmptyOrError();
                    break;
                case 1048581:
                    showCardList(msg);
                    break;
                case 1201:
                    HashMap<String, List<MainQuickData>> dataMap = (HashMap<String, List<MainQuickData>>) msg.obj;
                    // A null map keeps the previous lists, and the filter view is still rebuilt
                    // from them.
                    if (dataMap != null) {
                        bankList = dataMap.get("bankList");
                        themeList = dataMap.get("themeList");
                        levelList = dataMap.get("levelList");
                    }
                    setupFilterView();
                    break;
                case 1048608:
                    guideItem = (MainQuickData) msg.obj;
                    if (guideView != null) {
                        guideView.setVisibility(View.VISIBLE);
                        // The guide line is shown as "【bank name】title", with the bank name looked
                        // up from the current bankId.
                        guideTitleView.setText("【" + RalbemexMap.getBankNameById(bankId) + "】" + guideItem.getTitle());
                    } else {
                        guideView.setVisibility(View.GONE);
                    }
                    break;
                case 1048609:
                    guideView.setVisibility(View.GONE);
                    break;
                case 1048582:
                    loadExclusiveCards(msg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Page one or a refresh replaces the adapter contents, later pages are appended; for example,
     * a refresh after reaching page 3 has set currentPage to 0 and isRefreshing, so the next
     * result resets the list.
     */
    public void showCardList(Message msg) {
        cardListView.stopRefresh();
        loadMoreFooter.setVisibility(View.GONE);
        cardList = (List<OpenCardDetailData>) msg.obj;
        totalPages = msg.arg1;
        // An empty first page is shown as the placeholder rather than an empty list.
        if (cardList.size() <= 0 && currentPage == 1) {
            showEmptyOrError();
        } else {
            if (currentPage == 1 || isRefreshing) {
                cardAdapter.resetItems(cardList);
            } else {
                cardAdapter.appendItems(cardList);
            }
            cardAdapter.notifyDataSetChanged();
            isRefreshing = false;
        }
    }

    /**
     * Placeholders replace the list only when the last received page was empty, so a failed later
     * page leaves the loaded cards on screen; network availability picks the "no data" or the
     * network-error view.
     */
    private void showEmptyOrError() {
        cardListView.stopRefresh();
        loadMoreFooter.setVisibility(View.GONE);
        if (cardList.isEmpty()) {
            cardListView.setVisibility(View.GONE);
            if(Utility.isNetworkAvailable(this)) {
                netErrorView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                netErrorView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }
        }
        isRefreshing = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.select_bank_btn:
                // Opens or toggles the bank filter popup and restyles the button for the new popup
                // state.
                showFilterPopup(filterContainer);
                updateBankSelectStyle();
                break;
            case R.id.opencard_guid:
                intent = new Intent();
                intent.setClass(AppStoreBankActivity.this, WebActivity.class);
                // Relies on guideItem having been set by a 1048608 message.
                intent.putExtra("WEBPAGE_TITLE", guideItem.getTitle());
                intent.putExtra("WEBPAGE_URL", guideItem.getTarget());
                startActivity(intent);
                break;
            case R.id.applycard_citylocation:
                Intent intent2 = new Intent();
                // The city picker is started in a new task; the city choice comes back here only
                // through the BC_CHANGECITY broadcast.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.setClass(this, CityPickerActivity.class);
                startActivity(intent2);
                break;
            case R.id.header_right_img:
                helpDialog.toggleDialog();
                break;
            case R.id.opencardlist_nodata:
            case R.id.opencardlist_neterror:
                // Retrying from either placeholder reloads the bank list, which rebuilds the
                // filter and starts a new list refresh.
                requestBankList();
                break;
            default:
                break;
        }
    }

    /**
     * The popup is created once and is not focusable; calls with the content already shown close
     * it, and calls with other content swap it in and show it again below headerLine.
     */
    private void showFilterPopup(View anchor) {
        if (filterPopup == null) {
            filterPopup = new PopupWindow(anchor, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, false);
            // Every dismissal, including a backdrop tap, restores the down arrow and colour of the
            // bank button.
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    updateBankSelectStyle();
                }
            });
        }
        if (!filterPopup.isShowing()) {
            if (filterPopup.getContentView() != anchor) {
                filterPopup.setContentView(anchor);
            }
            filterPopup.showAsDropDown(headerLine, 0, 0);// 显示在headerLine的下边，左对齐
        } else {
            if (filterPopup.getContentView() == anchor) {
                filterPopup.dismiss();
            } else {
                filterPopup.dismiss();
                filterPopup.setContentView(anchor);
                filterPopup.showAsDropDown(headerLine, 0, 0);
            }
        }
    }

    public void onBankSelected(String bankLabel) {
        bankSelectView.setText(bankLabel);
        updateBankSelectStyle();
    }

    /**
     * Returns true only when it actually closed a showing popup; nothing is done while the
     * activity is finishing.
     */
    public boolean dismissFilterPopup() {
        boolean needRefresh = false;
        if (filterPopup != null && filterPopup.isShowing() && !isFinishing()) {
            filterPopup.dismiss();
            needRefresh = true;
        }
        return needRefresh;
    }

    /**
     * The text is red when a bank is chosen and the default colour for all banks; while the filter
     * popup is open it is red with an up arrow regardless of selection.
     */
    public void updateBankSelectStyle() {
        if (bankId == null || TextUtils.isEmpty(bankId)) {
            bankSelectView.setTextColor(getResources().getColor(R.color.opencard_header_title_text_color)); //设置文字的颜色
        } else {
            bankSelectView.setTextColor(getResources().getColor(R.color.credit_red)); //设置文字的颜色
        }

        if (filterPopup != null && filterPopup.getContentView() == filterContainer && filterPopup.isShowing()) {
            Drawable arrowUpDrawable = getResources().getDrawable(R.drawable.menubar_up);
            bankSelectView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUpDrawable, null);
            bankSelectView.setTextColor(getResources().getColor(R.color.credit_red)); //设置文字的颜色
        } else {
            Drawable arrowDownDrawable = getResources().getDrawable(R.drawable.menubar_down);
            bankSelectView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDownDrawable, null);
        }

    }

    /**
     * Five fixed entries explaining card classes, levels, brands and single or dual currency cards
     * for the help dialog.
     */
    private List<MainQuickData> buildHelpItems() {
        List<MainQuickData> helpList = new ArrayList<MainQuickData>();
        MainQuickData item1 = new MainQuickData();
        item1.setTitle("标准卡：");
        item1.setSubTitle("能够满足大多数人需求，通过率高、批卡快、年费低，免年费条件更低特点");

        MainQuickData item2 = new MainQuickData();
        item2.setTitle("联名卡：");
        item2.setSubTitle("通常是银行和企业联合发行。功能和一般信用卡一样，不同是比一般信用卡多了企业所赋予的额外功能。像广发携程信用卡、中信淘宝联名信用卡");

        MainQuickData item3 = new MainQuickData();
        item3.setTitle("白金卡、金卡、普通卡：");
        item3.setSubTitle("主要是在申请资格上有限制，信用额度、年费、会员权益上有差别(部分银行差别不大)。金卡一般可享较多会员权益。白金卡比金卡更为高端，通常针对经常出国旅游的高端人士推出：全球机场贵宾室礼遇、高额交通保险、全球紧急支援服务（GCAS）、24小时全球专属白金专线服务、免费使用机场贵宾室、高尔夫球会员卡优惠等服务功能。");

        MainQuickData item4 = new MainQuickData();
        item4.setTitle("VISA，MasterCard，美国运通，JCB：");
        item4.setSubTitle("是信用卡品牌（组织），VISA卡，MasterCard只是品牌不同，使用范围一样。JCB卡是日本发行的品牌，主要以高级消费场所为主，对象多为商务旅游人士");

        MainQuickData item5 = new MainQuickData();
        item5.setTitle("单双币卡：");
        item5.setSubTitle("中国用的信用卡，必须有银联（UnionPay）标志，如果只有银联标志的信用卡，只是人民币信用卡，除了不能用外币，功能上没有区别。双币信用卡上除了有银联的标志，还有VISA，或者MasterCard或者美国运通（AmericanExpress），JCB的标志。");

        helpList.add(item1);
        helpList.add(item2);
        helpList.add(item3);
        helpList.add(item4);
        helpList.add(item5);
        return helpList;
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        currentPage = 0;
        loadNextPage();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 101 the bank id is read from the activity's own launch intent under
        // "bankId", and the button label and style are updated, without a new request.
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("bankId","bankId==");
        if (requestCode == 101) {
            Log.i("bankId",""+requestCode+"=="+resultCode);
            bankId = getIntent().getStringExtra("bankId");
            onBankSelected(getBankTitle(bankId));
            updateBankSelectStyle();

        }
    }

    private long backFirstTime = 0;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press, or one more than 2000 ms after the recorded press, records the time
            // and shows a toast; a second press within 2000 ms calls finishAllActivities. The
            // event is consumed either way.
            long backNow = System.currentTimeMillis();
            boolean backTwice = (backNow - backFirstTime) > 2000;
            if (backTwice) {
                backFirstTime = System.currentTimeMillis();
                showToast(getString(R.string.double_back_exit_toast));
            } else {
                finishAllActivities();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate and releases the location client created
        // in startLocation.
        super.onDestroy();
        if (cityChangeReceiver != null) {
            unregisterReceiver(cityChangeReceiver);
        }
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }
    /**
     * Offers to switch to the GPS city only when the ad code maps to a known city in the local
     * database; otherwise it returns silently.
     */
    private void promptCityChange(final String adCode){
        final String gpsCityName=GpsConfig.getInstance(this).getGpsCityName();
        final City city=cityDataManager.findCityByAdCode(adCode);
        if(city==null){
            return;
        }
        AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("检测到您当前定位城市为"+gpsCityName + ",是否切换?");
        builder.setPositiveButton("切换", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GpsConfig.getInstance(AppStoreBankActivity.this).setCityName(city.getName());
                GpsConfig.getInstance(AppStoreBankActivity.this).setGdcode(GpsConfig
                        .getInstance(AppStoreBankActivity.this)
                        .getGpsGdcode());
                GpsConfig.getInstance(AppStoreBankActivity.this).setAdcode(adCode);
                GpsConfig.getInstance(AppStoreBankActivity.this).setCityCode(city.getHskCode());
                GpsConfig.getInstance(AppStoreBankActivity.this).setPosition(
                        GpsConfig.getInstance(AppStoreBankActivity.this).getGpsCity());
                sendBroadcast(new Intent("com.ralbemex.BC_CHANGECITY"));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is created only on the first call and reused afterwards, so a builder made by
        // a later call is not used; it is shown only if it is not already visible.
        if (cityChangeDialog == null) {
            cityChangeDialog = builder.create();
            cityChangeDialog.setCanceledOnTouchOutside(true);
        }
        if (!cityChangeDialog.isShowing()) {
            cityChangeDialog.show();
        }
    }
    private BroadcastReceiver cityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only BC_CHANGECITY is handled; other actions are ignored.
            if (intent != null && "com.ralbemex.BC_CHANGECITY".equals(intent.getAction())) {
                refreshCityName();
            }
        }
    };
    private void refreshCityName() {
        // Refreshing makes the next page request carry the new city code, read from GpsConfig in
        // buildCardRequestData.
        cardListView.startRefresh();
        cityNameView.setText(GpsConfig.getInstance(this).getCityName());
    }
    private void requestCityInfo(String cityId) {
        String URL = AppConfig.getInstance(this).getQCardIndexUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(this);
        // Fetches an XML response for the selected city; failures post 1048576, with a timeout
        // message when the failure text is "ConnectTimeoutException".
        headers.put("cityid", cityId);
        new BaseRequest.Builder().setUrl(URL).setHeaders(headers)
                .execute(new ResultCallback<XmlHelperData>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Message msg = Message.obtain();
                        msg.what = 1048576;
                        msg.obj = getString(R.string.friendly_error_toast);
                        messageHandler2.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(XmlHelperData response) throws XmlPullParserException, IOException {
                        parseCityXml(response);
                    }

                    @Override
                    public void onFailure(String response) {
                        Message msg = Message.obtain();
                        if (!TextUtils.isEmpty(response)
                                && "ConnectTimeoutException".equals(response)) {
                            msg.obj = getString(R.string.access_time_out);
                        } else {
                            msg.obj = getString(R.string.friendly_error_toast);
                        }
                        msg.what = 1048576;
                        messageHandler2.sendMessage(msg);
                    }
                });

    }

    /**
     * Walks the pull-parser events until the end of the document, reading only the "Resp" and
     * "allnormal" start tags.
     */
    private void parseCityXml(XmlHelperData data) {
        XmlPullParser pullParser = data.getParser();
        try {
            int eventType = pullParser.getEventType();
            String eleName;
            while (XmlPullParser.END_DOCUMENT != eventType) {
                eleName = pullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (eleName.equals("Resp")) {
                            String code = pullParser.getAttributeValue(null, "code");
                            String desc = pullParser.getAttributeValue(null, "desc");
                            // A non-empty code other than "1" posts an error message with the
                            // description and stops parsing; a missing code lets parsing continue.
                            if (!TextUtils.isEmpty(code) && !"1".equals(code)) {
                                Message msg = Message.obtain();
                                msg.what = 1048576;
                                msg.obj = desc;
                                messageHandler2.sendMessage(msg);
                                return;
                            }
                        } else if ("allnormal".equals(eleName)) {
                            // The shared flag is false when "open" is "1" and true otherwise,
                            // including when the attribute is absent.
                            FragmentApplyCard.sEnabled = ("1".equals(pullParser.getAttributeValue(null, "open"))) ? false : true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                try {
                    eventType = pullParser.next();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        } catch (XmlPullParserException ex) {
            ex.printStackTrace();
        }
    }
}
