/*
 * Shows a paged list of credit cards that can be narrowed by bank or fixed by a theme passed in
 * the launching intent. Without a theme name, onCreate first fetches the city's filter lists; the
 * handler stores them and onFilterOptionsLoaded builds the bank filter popup and starts a list
 * refresh. Refreshes reach onRefresh, which resets paging and calls loadNextPage, and scrolling to
 * the bottom loads further pages through the same path. requestCardPage parses each server page
 * and posts rating, card and error messages to messageHandler8, whose handleCardPage either
 * replaces or appends adapter items. The paging fields pageIndex, totalPageCount, refreshing and
 * isLoading, together with bankId, are shared between the network callbacks, the scroll listener
 * and the handler.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.adapter.ExclusiveCardAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardStrengthRatingData;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.data.FavorableInfoData;
import com.ralbemex.data.FilterItemData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.MainQuickData;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.ApplyCardRequestThread;
import com.ralbemex.net.BankListRequest;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.filter.FilterViewSingle;
import com.ralbemex.filter.FilterViewSingleOpenCardBank;
import com.ralbemex.ui.ProductListDialog;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles clicks for the header, the bank button, the guide view, the empty and error views and
 * the favorable image, and receives the list's pull-to-refresh callbacks.
 */
public class OpenCardListActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {
    private XListView listView;
    private View noDataView, netErrorView, loadMoreFooter;
    /**
     * Set in loadNextPage and cleared by every message reaching messageHandler8, even ones with no
     * case, so the scroll listener does not start a second page request while one is pending.
     */
    private boolean isLoading = false;
    private List<OpenCardDetailData> cardList;
    private ExclusiveCardAdapter cardAdapter;
    private AnimationDrawable loadingAnimation;
    /**
     * Set by onRefresh so handleCardPage replaces the adapter contents instead of appending;
     * cleared once a page is shown or the empty or error view is chosen.
     */
    private boolean refreshing = false;
    /**
     * pageIndex counts pages already received, so a request asks for pageIndex + 1; totalPageCount
     * comes from the server's "tp". For example, after the first page pageIndex is 1 and, with tp
     * = 3, scrolling to the end requests page 2.
     */
    private int totalPageCount = 0, pageIndex = 0, totalItemCount, lastVisibleItem;
    private ArrayList<View> extraViews = new ArrayList<View>();

    private TextView selectBankButton, guideTitle;
    private ImageView favorableImage;
    private View headerLine;
    private RelativeLayout maskLayout;
    private PopupWindow filterPopup;
    private View guideView, favorableArticleHeader, favorableHeaderLayout;
    private TextView noDataHint;
    private BankListRequest cityBankRequest;
    private ProgressDialog progressDialog;
    private FilterViewSingleOpenCardBank bankFilterView;
    private ProductListDialog helpDialog;
    /**
     * bankId, themeId and themeName come from intent extras; an empty bankId goes out as an empty
     * "bankid" in the request JSON, which is what setupBankFilter leaves when no bank matches.
     */
    private String bankId = "", themeId = "", themeName = "", reserved = "";
    private MainQuickData selectedTheme;
    private DisplayImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opencard_list);
        AVAnalytics.onEvent(this, "进入卡片选择页面");
        cardList = new ArrayList<OpenCardDetailData>();
        // These extras may be absent, leaving the fields null; TextUtils.isEmpty treats null and
        // empty alike in the checks below.
        bankId = getIntent().getStringExtra("bankId");
        themeId = getIntent().getStringExtra("themeId");
        themeName = getIntent().getStringExtra("themeName");
        initViews();
        // Without a theme the filter lists must load first, and their handler case starts the
        // refresh; in theme mode the list refreshes straight away and the bank filter is never
        // built.
        if (TextUtils.isEmpty(themeName)) {
            requestCityBanks();
        } else {
            listView.stopRefresh();
            listView.startRefresh();
        }
        // Used only by showFavorable: one placeholder for loading, failure and empty URI, cached
        // in memory and on disk, decoded as RGB_565 to use two bytes per pixel.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_defaul_rect_big)
                .showImageOnFail(R.drawable.loading_defaul_rect_big)
                .showImageForEmptyUri(R.drawable.loading_defaul_rect_big).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Sends an empty parameter map to the field URL on an ApplyCardRequestThread; results come
     * back as messages on messageHandler8.
     */
    private void requestOpenCardInfo() {
        String url = AppConfig.getInstance(this).getApplyCreditFieldUrl();
        HashMap<String, String> params = new HashMap<String, String>();
        ApplyCardRequestThread requestThread = new ApplyCardRequestThread(this, messageHandler8, url, params);
        requestThread.start();
    }

    /**
     * Ignores msg and reloads the serialized supplement list into OpenCardExclusiveListActivity's
     * static field, passing it to the adapter only when it holds items.
     */
    private void applyExclusiveCards(Message msg) {
        OpenCardExclusiveListActivity.applySupplementList = (ArrayList<ApplyOcStepTwoData>) Utility
                .deserializeList(this, AppConfig.getInstance(this).getSupplementSerializeData());
        if (Utility.isNonEmpty(OpenCardExclusiveListActivity.applySupplementList)) {
            cardAdapter.setBankList(OpenCardExclusiveListActivity.applySupplementList);
        }
    }

    public void initViews() {
        findViewById(R.id.header_back).setOnClickListener(this);
        ImageView helpBtn = (ImageView) findViewById(R.id.header_right_img);
        helpBtn.setImageResource(R.drawable.ic_questions);
        helpBtn.setOnClickListener(this);
        helpBtn.setVisibility(View.VISIBLE);
        headerLine = findViewById(R.id.header_line);

        listView = (XListView) findViewById(R.id.opencard_list);
        noDataView = findViewById(R.id.opencardlist_nodata);
        noDataHint = (TextView) noDataView.findViewById(R.id.nodata_hint);
        noDataHint.setText("没有查询到卡片信息");
        netErrorView = findViewById(R.id.opencardlist_neterror);

        selectBankButton = (TextView) findViewById(R.id.select_bank_btn);
        selectBankButton.setOnClickListener(this);
        guideView = findViewById(R.id.opencard_guid);
        guideView.setOnClickListener(this);
        guideTitle = (TextView) findViewById(R.id.guid_title);

        // In theme mode the button shows the theme name, loses its icon and its click listener, so
        // the filter popup, whose mask layout is only built in onFilterOptionsLoaded, can never be
        // opened.
        if (!TextUtils.isEmpty(themeName)) {
            selectBankButton.setText(themeName);
            selectBankButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            selectBankButton.setOnClickListener(null);
        }

        // Inflated against listView without attaching so it gets list layout params; it is added
        // before setAdapter and stays hidden until a first page supplies favorable data.
        favorableHeaderLayout = LayoutInflater.from(this).inflate(R.layout.favorable_infolist_item_as_header, listView, false);
        favorableArticleHeader = favorableHeaderLayout.findViewById(R.id.article_header);
        favorableImage = (ImageView) favorableHeaderLayout.findViewById(R.id.article_img);
        favorableImage.setOnClickListener(this);
        listView.addHeaderView(favorableHeaderLayout);
        favorableArticleHeader.setVisibility(View.GONE);
        findViewById(R.id.upfavorable_nodata).setVisibility(View.GONE);

        cardAdapter = new ExclusiveCardAdapter(this);
        cardAdapter.setRelativeList(1);
        listView.setAdapter(cardAdapter);
        listView.setXListViewListener(this);
        noDataView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when the adapter has items, scrolling has stopped and the last
                // visible position equals the total count, header and footer included. For example
                // first = 5, visible = 7 and total = 12 gives 12 == 12, so the next page loads if
                // pageIndex is below totalPageCount.
                if (!cardAdapter.isEmpty() && totalItemCount == lastVisibleItem
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (isLoading == false) {
                        if (pageIndex < totalPageCount) {
                            loadNextPage();
                            loadMoreFooter.setVisibility(View.VISIBLE);
                            loadingAnimation.start();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stores the scroll position for onScrollStateChanged, which receives no counts of
                // its own.
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                OpenCardListActivity.this.totalItemCount = totalItemCount;
            }
        });

        loadMoreFooter = LayoutInflater.from(this).inflate(R.layout.loadmore_list_footer, null);
        ImageView imgView = (ImageView) loadMoreFooter.findViewById(R.id.img_loading);
        // The cast needs the img_loading view's drawable to be an animation list; the animation
        // runs while a further page is loading.
        loadingAnimation = (AnimationDrawable) imgView.getDrawable();
        listView.addFooterView(loadMoreFooter);
        loadMoreFooter.setVisibility(View.GONE);
        helpDialog = new ProductListDialog(this);
        // The help dialog behind the question-mark button shows the fixed explanatory items from
        // buildThemeItems.
        helpDialog.setItems(buildThemeItems());
    }

    /**
     * Runs from the handler once bankList is filled: builds the bank filter, wraps it in a
     * full-screen translucent mask used as the popup content, then starts the list refresh.
     */
    private void onFilterOptionsLoaded() {
        bankFilterView = new FilterViewSingleOpenCardBank(this);
        setupBankFilter();
        maskLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        maskLayout.addView(bankFilterView, maskParams);
        maskLayout.setBackgroundColor(getResources().getColor(R.color.half_transparent));
        // Tapping the mask outside the filter closes the popup, which in turn triggers its dismiss
        // listener.
        maskLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                filterPopup.dismiss();
            }
        });

        // selectedBankIndex is only set when setupBankFilter matched the incoming bankId, in which
        // case the button title is switched to that bank.
        if (selectedBankIndex > -1) {
            bankId = bankList.get(selectedBankIndex).getTarget();
            setBankFilterTitle(getBankName(bankId));
            onFilterHidden();
        }
        listView.startRefresh();

        // Reuses the static supplement list when it is already filled and otherwise requests it
        // from the server.
        if (Utility.isNonEmpty(OpenCardExclusiveListActivity.applySupplementList)) {
            cardAdapter.setBankList(OpenCardExclusiveListActivity.applySupplementList);
        } else {
            requestOpenCardInfo();
        }
    }

    /**
     * Linear search of the filter items by key; when nothing matches, a fixed all-banks label is
     * returned. It needs bankFilterView to have been built.
     */
    public String getBankName(String id) {
        List<FilterItemData> list = bankFilterView.getAdapter().getItems();
        for (FilterItemData data : list) {
            if (data.getKey().equals(id)) {
                return data.getTitle();
            }
        }
        return "全部银行";
    }

    /**
     * Turns each bank entry into a filter item keyed by its target and records the index of the
     * last entry whose target equals bankId; without a match bankId becomes "" so the request asks
     * for all banks.
     */
    public void setupBankFilter() {
        ArrayList<FilterItemData> bankItems = new ArrayList<FilterItemData>();
        if (bankList != null) {
            for (int i = 0; i < bankList.size(); i++) {
                FilterItemData data = new FilterItemData();
                data.setTitle(bankList.get(i).getTitle());
                data.setSubTitle(bankList.get(i).getSubTitle());
                data.setKey(bankList.get(i).getTarget());
                bankItems.add(data);
                if (bankList.get(i).getTarget().equals(bankId)) {
                    selectedBankIndex = i;
                }
            }
            bankFilterView.setData(bankItems);
            if (selectedBankIndex > -1) {
                bankFilterView.setSelected(selectedBankIndex);
            } else {
                bankId = "";
            }
            // Picking a bank stores its key, updates the button title, reloads from the first page
            // and closes the popup.
            bankFilterView.setOnSingleFilterItemClick(new FilterViewSingle.OnSingleItemClickListener() {
                @Override
                public void onItemClick(String title, String key) {
                    bankId = key;
                    setBankFilterTitle(title);
                    listView.startRefresh();
                    dismissFilterPopup();
                }
            });
        }
    }

    /**
     * Shows the list again and hides both fallback views, so a retry from the empty or error
     * screen restores the list before the request returns.
     */
    public void loadNextPage() {
        isLoading = true;
        listView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        requestCardPage();
    }

    /**
     * Builds the common parameters plus a JSON "data" string, the 1-based page number "pn", page
     * size 10 and "ltype" 0, and passes them to the request builder as headers.
     */
    private void requestCardPage() {
        String url = AppConfig.getInstance(this).getApplyCreditCardsUrl();
        HashMap<String, String> requestMap = CommonParams.buildCommonParams(this);
        requestMap.put("data", buildRequestParams());
        requestMap.put("pn", (pageIndex + 1) + "");
        requestMap.put("ps", "10");
        requestMap.put("ltype", "0");

        new BaseRequest.Builder().setUrl(url).setHeaders(requestMap).execute(new ResultCallback<JSONObject>() {
            // Transport errors and server failures below post the same message code, which the
            // handler routes to showEmptyOrError.
            @Override
            public void onError(Request request, Exception e) {
                Message message = Message.obtain();
                message.what = 1048576;
                message.obj = e.getMessage();
                messageHandler8.sendMessage(message);
            }

            @Override
            public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                try {
                    JSONObject dataObj = response.getJSONObject("data");
                    ApplyCardStrengthRatingData ratingData = new ApplyCardStrengthRatingData();
                    ratingData.setExclusiveCardNums(Utility.getJsonInt(dataObj, "cardstotal") + "");
                    ratingData.setStrengthTags(Utility.getJsonString(dataObj, "score_tag"));
                    try {
                        // The score is rounded up, so 3.2 gives a rating of 4; a missing or
                        // non-numeric score only skips the rating.
                        ratingData.setRating((int) Math.ceil(dataObj.getDouble("score")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int sumPageNum = Utility.getJsonInt(dataObj, "tp");
                    Message message = Message.obtain();
                    message.what = 1048612;
                    message.obj = ratingData;
                    messageHandler8.sendMessage(message);

                    List<OpenCardDetailData> creditCards = new ArrayList<OpenCardDetailData>();
                    JSONArray creditCardsArray = dataObj.getJSONArray("cards");
                    for (int i = 0; i < creditCardsArray.length(); i++) {
                        JSONObject jsonObject = creditCardsArray.getJSONObject(i);
                        OpenCardDetailData creditCardsDetailList = new OpenCardDetailData();
                        List<String> cardTagList = new ArrayList<String>();
                        creditCardsDetailList.setCcardimg(Utility.getJsonString(jsonObject, "ccardimg"));
                        creditCardsDetailList.setCcardname(Utility.getJsonString(jsonObject, "ccardname"));
                        creditCardsDetailList.setTitle(Utility.getJsonString(jsonObject, "ccardgain"));
                        // The apply count is parsed only when the string is all digits, otherwise
                        // it is 0.
                        if (Utility.isAllDigits(Utility.getJsonString(jsonObject, "iapplicationnum"))) {
                            creditCardsDetailList.setApplyNum(Long.parseLong(Utility.getJsonString(jsonObject, "iapplicationnum")));
                        } else {
                            creditCardsDetailList.setApplyNum(0);
                        }
                        creditCardsDetailList.setIcardid(Utility.getJsonString(jsonObject, "icardid"));
                        creditCardsDetailList.setOpencardUrl(Utility.getJsonString(jsonObject, "cardaddr"));
                        String tagsString = Utility.getJsonString(jsonObject, "ctag");
                        if (!TextUtils.isEmpty(tagsString)) {
                            // Full-width commas and enumeration commas are normalized to ASCII
                            // commas before splitting, so "A，B、C" yields the tags A, B and C.
                            tagsString = tagsString.replaceAll("，", ",");
                            tagsString = tagsString.replaceAll("、", ",");
                            String[] tagsArray = tagsString.split(",");
                            if (tagsArray != null && tagsArray.length > 0) {
                                cardTagList.addAll(Arrays.asList(tagsArray));
                            }
                        }
                        String privilegeList = Utility.getJsonString(jsonObject, "cprivilege");
                        if (!TextUtils.isEmpty(privilegeList) && !"".equals(privilegeList)) {
                            // split takes a regular expression, so the pipe is escaped; "a|b"
                            // gives two privilege entries.
                            String[] itemArray = privilegeList.split("\\|");
                            if (itemArray.length > 0) {
                                creditCardsDetailList.setCardPrivilegeList(Arrays.asList(itemArray));
                            }
                        }
                        creditCardsDetailList.setCardLevel(Utility.getJsonString(jsonObject, "ccardlevelname"));
                        creditCardsDetailList.setCardCurrency(Utility.getJsonString(jsonObject, "ccurrency"));
                        creditCardsDetailList.setCardAnnualFee(Utility.getJsonString(jsonObject, "cyearfee"));
                        creditCardsDetailList.setBankId(Utility.getJsonString(jsonObject, "ibankid"));
                        creditCardsDetailList.setIsNormal(Utility.getJsonString(jsonObject, "isnormal"));
                        // A card is marked hot only when "ilable" is exactly "1".
                        creditCardsDetailList.setIsHot(("1".equals(Utility.getJsonString(jsonObject, "ilable")) ? true : false));
                        creditCardsDetailList.setCardTagList(cardTagList);
                        creditCards.add(creditCardsDetailList);
                    }

                    // The favorable header is refreshed only from a response whose "pn" is "1";
                    // fastjson maps the "specialPreferential" JSON onto FavorableInfoData, and an
                    // absent value hides the header.
                    if ("1".equals(Utility.getJsonString(dataObj, "pn"))) {
                        String xpStr = Utility.getJsonString(dataObj, "specialPreferential");
                        FavorableInfoData xpInfo = null;
                        if (!TextUtils.isEmpty(xpStr)) {
                            xpInfo = JSON.parseObject(xpStr, FavorableInfoData.class);
                        }
                        showFavorable(xpInfo);
                    }

                    Message cardsMessage = Message.obtain();
                    cardsMessage.what = 1048581;
                    cardsMessage.arg1 = sumPageNum;
                    cardsMessage.obj = creditCards;
                    messageHandler8.sendMessage(cardsMessage);
                    // Incremented after the cards message is posted; handleCardPage treats
                    // pageIndex == 1 as the first page, so it expects this increment to have
                    // happened before the message is handled. On a JSONException the index is left
                    // unchanged and the same page is requested next time.
                    pageIndex++;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message errorMessage = Message.obtain();
                    errorMessage.what = 1048576;
                    errorMessage.obj = e.getMessage();
                    messageHandler8.sendMessage(errorMessage);
                }
            }

            @Override
            public void onFailure(String string) {
                Message message = Message.obtain();
                message.what = 1048576;
                message.obj = string;
                messageHandler8.sendMessage(message);
            }
        });

    }

    private void showFavorable(FavorableInfoData infoData) {
        if (infoData == null) {
            favorableArticleHeader.setVisibility(View.GONE);
        } else {
            favorableArticleHeader.setVisibility(View.VISIBLE);
            Utility.displayImage2(favorableImage, infoData.getCpicurl(), R.drawable.loading_defaul_rect_big, imageOptions);
        }
    }

    /**
     * Reads the stored step-one answers, forces "oc_step1_exibankid" to "", and strips everything
     * up to and including "oc_step1_" from each key, so "oc_step1_income" becomes "income".
     */
    private String buildRequestParams() {
        com.alibaba.fastjson.JSONObject jsonParams = new com.alibaba.fastjson.JSONObject();
        HashMap<String, String> paramsMap = AppConfig.getInstance(this).getOcStep1Info();
        paramsMap.put("oc_step1_exibankid", "");
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            jsonParams.put(entry.getKey().substring(entry.getKey().indexOf("oc_step1_") + "oc_step1_".length()),
                    entry.getValue());
        }
        // City, selected bank and, when present, the theme id under "theme" are added after the
        // stored answers, so these values override any same-named stored keys.
        jsonParams.put("icityid", GpsConfig.getInstance(this).getCityCode());
        jsonParams.put("bankid", bankId);
        if (!TextUtils.isEmpty(themeId)) {
            String key = "oc_step1_theme";
            jsonParams.put(key.substring(key.indexOf("oc_step1_") + "oc_step1_".length()), themeId);
        }
        return jsonParams.toJSONString();
    }

    /**
     * Shows a loading dialog, which the handler dismisses on any message, and requests the filter
     * lists for the current city; the handler's 1201 case takes the resulting map.
     */
    private void requestCityBanks() {
        String cityCode = GpsConfig.getInstance(this).getCityCode();
        progressDialog = Utility.createDefaultLoadingDialog(this);
        String url = AppConfig.getInstance(this).getFilterConditionUrl();
        HashMap<String, String> paramsNick = new HashMap<String, String>();
        paramsNick.put("cityid", cityCode);
        cityBankRequest = new BankListRequest(this, messageHandler8, url, paramsNick);
        cityBankRequest.start();
    }

    /**
     * cardList is replaced by just this page. An empty first page shows the fallback view; the
     * first page or a refresh resets the adapter, and later pages append, so page 2 with
     * refreshing false is added below page 1.
     */
    public void handleCardPage(Message msg) {
        listView.stopRefresh();
        loadingAnimation.stop();
        loadMoreFooter.setVisibility(View.GONE);
        cardList = (List<OpenCardDetailData>) msg.obj;
        totalPageCount = msg.arg1;
        if (cardList.size() <= 0 && pageIndex == 1) {
            showEmptyOrError();
        } else {
            if (pageIndex == 1 || refreshing) {
                cardAdapter.resetItems(cardList);
            } else {
                cardAdapter.appendItems(cardList);
            }
            cardAdapter.notifyDataSetChanged();
            refreshing = false;
        }
    }

    /**
     * The list is hidden only when the last page handled was empty, so a failed load-more keeps
     * the cards already shown. With a network connection the no-data view appears, otherwise the
     * network error view.
     */
    private void showEmptyOrError() {
        listView.stopRefresh();
        loadingAnimation.stop();
        loadMoreFooter.setVisibility(View.GONE);
        if (cardList.isEmpty()) {
            listView.setVisibility(View.GONE);
            if (Utility.isNetworkAvailable(this)) {
                netErrorView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                netErrorView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }
        }
        refreshing = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Created up front for the guide case; the favorable-image case builds its own intent.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.opencardlist_nodata:
            case R.id.opencardlist_neterror:
                // Retrying reloads the filter lists, whose handler rebuilds the filter and
                // restarts the refresh.
                requestCityBanks();
                break;
            case R.id.header_back:
                finish();
                break;
            case R.id.select_bank_btn:
                toggleFilterPopup(maskLayout);
                onFilterHidden();
                break;
            case R.id.opencard_guid:
                // selectedTheme is set by the handler's 1048608 case, which also makes the guide
                // view visible.
                intent.setClass(this, WebActivity.class);
                intent.putExtra("WEBPAGE_TITLE", selectedTheme.getTitle());
                intent.putExtra("WEBPAGE_URL", selectedTheme.getTarget());
                intent.putExtra("SHARE_LOG_URL", selectedTheme.getPicUrl());
                intent.putExtra(Utility.SHARE_TYPE_KEY, Utility.SHARE_TYPE_FIRST);
                startActivity(intent);
                break;
            case R.id.header_right_img:
                helpDialog.toggleDialog();
                break;
            case R.id.article_img:
                intent = new Intent(this, FavorableInfoListActivity.class);
                // Passes the current bank so the favorable list opens for the same bank.
                intent.putExtra("bankId", bankId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the non-focusable popup once; if hidden it shows the given layout below the header
     * line, if showing other content it swaps it in and reshows, and if showing this layout it
     * closes.
     */
    private void toggleFilterPopup(View layout) {
        if (filterPopup == null) {
            filterPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    false);
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onFilterHidden();
                }
            });
        }
        if (!filterPopup.isShowing()) {
            if (filterPopup.getContentView() != layout) {
                filterPopup.setContentView(layout);
            }
            filterPopup.showAsDropDown(headerLine, 0, 0);
        } else if (filterPopup.getContentView() != layout) {
            filterPopup.dismiss();
            filterPopup.setContentView(layout);
            filterPopup.showAsDropDown(headerLine, 0, 0);
        } else {
            filterPopup.dismiss();
        }
    }

    public void setBankFilterTitle(String title) {
        // The button shows the bank name followed by a fixed credit-card suffix.
        selectBankButton.setText(title + "信用卡");
        onFilterHidden();
    }

    /**
     * Returns true only when an open popup was actually dismissed; skips dismissal while the
     * activity is finishing.
     */
    public boolean dismissFilterPopup() {
        if (filterPopup != null && filterPopup.isShowing() && !isFinishing()) {
            filterPopup.dismiss();
            return true;
        }
        return false;
    }

    public void onFilterHidden() {
    }

    /**
     * Five fixed entries explaining card types, levels, brands and currencies, shown in this order
     * by the help dialog.
     */
    private List<MainQuickData> buildThemeItems() {
        List<MainQuickData> themeData = new ArrayList<MainQuickData>();
        MainQuickData data1 = new MainQuickData();
        data1.setTitle("标准卡：");
        data1.setSubTitle("能够满足大多数人需求，通过率高、批卡快、年费低，免年费条件更低特点");
        MainQuickData data2 = new MainQuickData();
        data2.setTitle("联名卡：");
        data2.setSubTitle("通常是银行和企业联合发行。功能和一般信用卡一样，不同是比一般信用卡多了企业所赋予的额外功能。像广发携程信用卡、中信淘宝联名信用卡");
        MainQuickData data3 = new MainQuickData();
        data3.setTitle("白金卡、金卡、普通卡：");
        data3.setSubTitle("主要是在申请资格上有限制，信用额度、年费、会员权益上有差别(部分银行差别不大)。金卡一般可享较多会员权益。白金卡比金卡更为高端，通常针对经常出国旅游的高端人士推出：全球机场贵宾室礼遇、高额交通保险、全球紧急支援服务（GCAS）、24小时全球专属白金专线服务、免费使用机场贵宾室、高尔夫球会员卡优惠等服务功能。");
        MainQuickData data4 = new MainQuickData();
        data4.setTitle("VISA，MasterCard，美国运通，JCB：");
        data4.setSubTitle("是信用卡品牌（组织），VISA卡，MasterCard只是品牌不同，使用范围一样。JCB卡是日本发行的品牌，主要以高级消费场所为主，对象多为商务旅游人士");
        MainQuickData data5 = new MainQuickData();
        data5.setTitle("单双币卡：");
        data5.setSubTitle(
                "中国用的信用卡，必须有银联（UnionPay）标志，如果只有银联标志的信用卡，只是人民币信用卡，除了不能用外币，功能上没有区别。双币信用卡上除了有银联的标志，还有VISA，或者MasterCard或者美国运通（AmericanExpress），JCB的标志。");

        themeData.add(data1);
        themeData.add(data2);
        themeData.add(data3);
        themeData.add(data4);
        themeData.add(data5);
        return themeData;
    }

    /**
     * Replaced wholesale from the handler's map; only bankList is read in this class.
     */
    List<MainQuickData> bankList = new ArrayList<MainQuickData>(), themeList = new ArrayList<MainQuickData>(),
            levelList = new ArrayList<MainQuickData>();
    /**
     * -1 means no bank matched the incoming bankId.
     */
    int selectedBankIndex = -1, selectedLevelIndex = -1;

    /**
     * Constructed without a Looper, so it runs on the thread that creates the activity. Every
     * message first clears isLoading and dismisses any loading dialog before dispatching on
     * msg.what.
     */
    private Handler messageHandler8 = new Handler() {
        public void handleMessage(Message msg) {
            isLoading = false;
            if (progressDialog != null)
                progressDialog.dismiss();

            switch (msg.what) {
                case 1048581:
                    handleCardPage(msg);
                    break;
                case 1048608:
                    selectedTheme = (MainQuickData) msg.obj;
                    if (guideView != null) {
                        guideView.setVisibility(View.VISIBLE);
                        // The guide title combines the bank name looked up from bankId with the
                        // theme title.
                        guideTitle.setText("【" + RalbemexMap.getBankNameById(bankId) + "】" + selectedTheme.getTitle());
                    } else {
                        guideView.setVisibility(View.GONE);
                    }
                    break;
                case 1201:
                    // A null map leaves the previous lists in place, yet the filter is still
                    // rebuilt and the refresh still starts.
                    HashMap<String, List<MainQuickData>> listMap = (HashMap<String, List<MainQuickData>>) msg.obj;
                    if (listMap != null) {
                        bankList = listMap.get("bankList");
                        themeList = listMap.get("themeList");
                        levelList = listMap.get("levelList");
                    }
                    onFilterOptionsLoaded();
                    break;
                case 1048609:
                    guideView.setVisibility(View.GONE);
                    break;
                case 1048582:
                    applyExclusiveCards(msg);
                    break;
                case 1048576:
                    showEmptyOrError();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("bankId", "bankId==");
        // For request code 101 the bank id is reread from the activity's own launching intent, not
        // from the result data, and the button title is updated; this needs bankFilterView to
        // exist for getBankName.
        if (requestCode == 101) {
            Log.i("bankId", requestCode + "==" + resultCode);
            bankId = getIntent().getStringExtra("bankId");
            setBankFilterTitle(getBankName(bankId));
            onFilterHidden();
        }
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        pageIndex = 0;
        loadNextPage();
    }

    @Override
    public void onLoadMore() {
    }
}
