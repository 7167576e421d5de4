/*
 * Shows a paged list of cards fetched from the server, 10 per page, under an animated list header,
 * using an ExclusiveCardAdapter. onCreate registers on EventBus and takes themeId from the intent,
 * where a parcelable cardTheme overrides the int extra. It then loads supplement data and requests
 * page 1, either as a hot list (ishot=1) or a plain one, depending on the stored "enjoy_exclusive"
 * value and cardTheme. Network results are turned into handler messages: 1048581 carries a page,
 * 1048612 a rating and 1048576 an error, while 1048582 triggers loading of the supplement data.
 * currentPage, totalPages, hotFlag and cachedParams are shared state across these paths. When the
 * hot list is used up, a footer button switches to hotFlag "0", restarts from page 1 and stores
 * enjoy_exclusive=false.
 */
package com.ralbemex.credit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.adapter.ExclusiveCardAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardStrengthRatingData;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.data.CardThemeData;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.ApplyCardRequestThread;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.LoadMoreListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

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

public class OpenCardExclusiveListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = OpenCardExclusiveListActivity.class.getSimpleName();
    private LoadMoreListView listView;
    private View headerView;
    private View noDataView;
    private TextView noDataHint;
    private View netErrorView;
    private View footerView;
    private ExclusiveCardAdapter adapter;
    private List<OpenCardDetailData> cardList;
    private ApplyCardStrengthRatingData strengthRating;
    private ImageView frameImage;
    private AnimationDrawable monkeyAnimation;
    private int totalPages = 0;
    private int currentPage = 0;
    /**
     * Both lists are static, so they outlive this activity and are shared by every instance;
     * initViews reuses applySupplementList if a previous instance already set it.
     */
    public static ArrayList<ApplyOcStepTwoData> applySupplementList;
    public static ArrayList<String> propertyList;
    /**
     * 是否享受过独享
     */
    private String enjoyExclusive;
    /**
     * null means a plain list, "1" a hot list, and "0" the list requested after the footer's load
     * button; handleList chooses between reset, append and footer handling by this value.
     */
    private String hotFlag;
    private CardThemeData cardTheme;
    private String themeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opencard_exclusive_list);
        EventBus.getDefault().register(this);
        // themeId is set from the int extra only when it is positive, and cardTheme's id then
        // overrides it; with neither present it stays null and buildParams adds no theme field.
        int themeIdIn = getIntent().getIntExtra("themeId",0);
        if (themeIdIn > 0) {
            themeId = "" + themeIdIn;
        }
        cardTheme = getIntent().getParcelableExtra("cardTheme");
        if (cardTheme != null) {
            themeId = cardTheme.getThemeId();
        }
        enjoyExclusive = AppConfig.getInstance(this).getOpenCardValue("enjoy_exclusive", "");
        // initViews must run before requestConfig, because requestConfig calls adapter.setBankList
        // and the adapter is created in initViews.
        initViews();
        requestConfig();
        // A theme screen always requests the plain list; otherwise the hot list is tried first
        // unless the stored value is exactly "false".
        if ("false".equals(enjoyExclusive) || cardTheme != null) {
            requestList(null);
        } else {
            hotFlag = "1";
            requestList("1");
        }
    }

    private void requestConfig() {
        // Uses the locally serialized supplement list right away when one deserializes, then
        // starts ApplyCardRequestThread with this activity's handler and an empty parameter map.
        ArrayList<ApplyOcStepTwoData> temp = (ArrayList<ApplyOcStepTwoData>) Utility.deserializeList(this, AppConfig.getInstance(this).getSupplementSerializeData());
        if (temp != null) {
            // 有本地数据
            applySupplementList = temp;
            adapter.setBankList(applySupplementList);
        }
        Log.i("OpenCardExclus", "applySuppleData" + applySupplementList);
        String requestUrl = AppConfig.getInstance(this).getApplyCreditFieldUrl();
        HashMap<String, String> params = new HashMap<String, String>();
        ApplyCardRequestThread thread = new ApplyCardRequestThread(this, handler, requestUrl, params);
        thread.start();
    }

    private void initViews() {
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(getResources().getString(R.string.exclusive_list_title));
        if (cardTheme != null) {
            headerTitle.setText(cardTheme.getThemeName());
        }
        TextView headerRight = (TextView) findViewById(R.id.header_right);
        headerRight.setText(getResources().getString(R.string.exclusive_list_right));
        headerRight.setTextColor(getResources().getColor(R.color.apply_card_btn));
        headerRight.setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);
        listView = (LoadMoreListView) findViewById(R.id.exclusive_list);
        noDataView = findViewById(R.id.nodata);
        noDataHint = (TextView) noDataView.findViewById(R.id.nodata_hint);
        noDataHint.setText(getResources().getString(R.string.exclusive_list_nodata_tip));
        netErrorView = findViewById(R.id.neterror);
        noDataView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        headerView = LayoutInflater.from(this).inflate(R.layout.opencard_exclusive_list_header, null);
        frameImage = (ImageView) headerView.findViewById(R.id.frame_img);
        // Needs frameImage, which is looked up in the inflated header just above, before the
        // header is added to the list.
        startMonkeyAnimation();
        listView.addHeaderView(headerView);
        listView.setLoadMoreListen(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // requestList advances currentPage only after a successful page, so loading stops
                // once currentPage reaches the tp value the server returned. For example, with
                // totalPages 3, pages 2 and 3 are fetched after page 1, then nothing more is
                // requested.
                if (currentPage < totalPages) {
                    requestList(hotFlag);
                }
            }
        });
        adapter = new ExclusiveCardAdapter(this);
        adapter.setRelativeList(2);
        if (applySupplementList != null) {
            adapter.setBankList(applySupplementList);
        }
        listView.setAdapter(adapter);
        listView.onLoadComplete();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus on the main thread for each posted OpenCardDetailData. It restarts at
     * page 1, choosing hot or plain by enjoyExclusive as read in onCreate; unlike onCreate, it
     * does not check cardTheme.
     */
    public void onEventMainThread(OpenCardDetailData data) {
        currentPage = 0;
        if ("false".equals(enjoyExclusive)) {
            requestList(null);
        } else {
            hotFlag = "1";
            requestList("1");
        }
    }

    /**
     * Nine frames of 100 ms each, looping, so one cycle takes 900 ms.
     */
    private void startMonkeyAnimation() {
        monkeyAnimation = new AnimationDrawable();
        monkeyAnimation.addFrame(
                getResources().getDrawable(R.drawable.monkey1),
                100);
        monkeyAnimation.addFrame(
                getResources().getDrawable(R.drawable.monkey2),
                100);
        monkeyAnimation.addFrame(
                getResources().getDrawable(R.drawable.monkey3),
                100);
        monkeyAnimation.addFrame(
                getResources().getDrawable(R.drawable.monkey4),
                100);
        monkeyAnimation.addFrame(
                getResources().getDrawable(R.drawable.monkey5),
                100);
        monkeyAnimation.addFrame(
                getResources().getDrawable(R.drawable.monkey6),
                100);
        monkeyAnimation.addFrame(
                getResources().getDrawable(R.drawable.monkey7),
                100);
        monkeyAnimation.addFrame(
                getResources().getDrawable(R.drawable.monkey8),
                100);
        monkeyAnimation.addFrame(
                getResources().getDrawable(R.drawable.monkey9),
                100);
        monkeyAnimation.setOneShot(false);
        frameImage.setBackgroundDrawable(monkeyAnimation);
        monkeyAnimation.start();
    }

    /**
     * Page number pn is one-based, so currentPage 0 requests page 1. The "data" value is the
     * cached JSON from buildParams, so filter changes only take effect after buildParams(true).
     */
    private void requestList(String isHot) {
        String requestUrl = AppConfig.getInstance(
                OpenCardExclusiveListActivity.this)
                .getApplyCreditCardsUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(OpenCardExclusiveListActivity.this);
        headers.put("data", buildParams(false));
        headers.put("pn", "" + (currentPage + 1));
        headers.put("ps", "10");
        headers.put("ltype", "1");
        if (!TextUtils.isEmpty(isHot)) {
            headers.put("ishot", isHot);
        }
        String propertyValue = AppConfig.getInstance(OpenCardExclusiveListActivity.this).getOpenCardValue("oc_step1_exibankid", "");
        // Stripping the "oc_step1_" prefix sends the stored bank ids under the key "exibankid".
        String property = "oc_step1_exibankid".substring("oc_step1_exibankid"
                .indexOf("oc_step1_") + "oc_step1_".length());
        headers.put(property, propertyValue);//多个用逗号隔开
        new BaseRequest.
                Builder().
                setUrl(requestUrl).
                setHeaders(headers)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Message msg = Message.obtain();
                        msg.what = 1048576;
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(JSONObject json) throws XmlPullParserException, IOException {
                        try {
                            JSONObject jo = json.getJSONObject("data");
                            ApplyCardStrengthRatingData rating = new ApplyCardStrengthRatingData();
                            rating.setExclusiveCardNums("" + Utility.getJsonInt(jo, "cardstotal"));
                            rating.setStrengthTags(Utility.getJsonString(jo, "score_tag"));
                            try {
                                // The score is rounded up, so 3.2 gives a rating of 4. A missing
                                // or non-numeric score is caught here, so the rest of the page
                                // still parses with the rating left unset.
                                rating.setRating((int) Math.ceil(jo.getDouble("score")));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            int totalPage = Utility.getJsonInt(jo, "tp"); // 总页数
                            Message msg = Message.obtain();
                            // The rating message is sent before the list message.
                            msg.what = 1048612;
                            msg.obj = rating;
                            handler.sendMessage(msg);
                            List<OpenCardDetailData> list = new ArrayList<OpenCardDetailData>();
                            JSONArray ja = jo.getJSONArray("cards");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jsonObject1 = ja.getJSONObject(i);
                                OpenCardDetailData card = new OpenCardDetailData();
                                List<String> cardTagList = new ArrayList<String>();
                                card.setCcardimg(Utility.getJsonString(jsonObject1, "ccardimg"));
                                card.setCcardname(Utility.getJsonString(jsonObject1, "ccardname"));
                                card.setTitle(Utility.getJsonString(jsonObject1, "ccardgain"));
                                // Only an all-digit string is parsed; anything else, including an
                                // empty value, gives an apply count of 0.
                                if (Utility.isAllDigits(Utility.getJsonString(jsonObject1, "iapplicationnum"))) {
                                    card.setApplyNum(Long.parseLong(Utility.getJsonString(jsonObject1, "iapplicationnum")));
                                } else {
                                    card.setApplyNum(0L);
                                }
                                card.setIcardid(Utility.getJsonString(jsonObject1, "icardid"));
                                card.setOpencardUrl(Utility.getJsonString(jsonObject1, "cardaddr"));
                                String cardTags = Utility.getJsonString(jsonObject1, "ctag");
                                if (!TextUtils.isEmpty(cardTags)) {
                                    // Full-width commas and 、 are turned into ASCII commas before
                                    // splitting. For example, "免年费，积分、返现" gives three tags.
                                    cardTags = cardTags.replaceAll("，", ",").replaceAll("、", ",");
                                    String[] tagArray = cardTags.split(",");
                                    if (tagArray != null && tagArray.length > 0) {
                                        cardTagList.addAll(Arrays.asList(tagArray));
                                    }
                                }
                                // 卡片的权益
                                String cardPrivilege = Utility.getJsonString(jsonObject1, "cprivilege");
                                if (!TextUtils.isEmpty(cardPrivilege) && !"".equals(cardPrivilege)) {
                                    // The pipe is escaped because split takes a regular
                                    // expression; an unescaped "|" would split between every
                                    // character.
                                    String[] cardPrivilegeArray = cardPrivilege.split("\\|");
                                    if (cardPrivilegeArray.length > 0) {
                                        card.setCardPrivilegeList(Arrays.asList(cardPrivilegeArray));
                                    }
                                }

                                //卡片级别，等级名称
                                card.setCardLevel(
                                        Utility.getJsonString(jsonObject1, "ccardlevelname"));
                                //卡片币种
                                card.setCardCurrency(
                                        Utility.getJsonString(jsonObject1, "ccurrency"));
                                //卡片年费
                                card.setCardAnnualFee(
                                        Utility.getJsonString(jsonObject1, "cyearfee"));
                                //银行ID
                                card.setBankId(Utility.getJsonString(jsonObject1, "ibankid"));
                                //是否为普卡
                                card.setIsNormal(Utility.getJsonString(jsonObject1, "isnormal"));
                                //是否为热卡
                                card.setIsHot("1".equals(Utility.getJsonString(jsonObject1, "ilable")));

                                card.setCardTagList(cardTagList);
                                list.add(card);
                            }
                            msg = Message.obtain();
                            msg.what = 1048581;
                            msg.arg1 = totalPage;//总页数
                            msg.obj = list;
                            handler.sendMessage(msg);
                            // handleList treats currentPage == 1 as the first page, so it relies
                            // on this increment having happened. A JSONException thrown before
                            // this line leaves currentPage unchanged.
                            currentPage++;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message msg = Message.obtain();
                            msg.what = 1048576;
                            msg.obj = e.getMessage();
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(String errorCode) {
                        Message msg = Message.obtain();
                        msg.what = 1048576;
                        msg.obj = errorCode;
                        handler.sendMessage(msg);
                    }
                });
        // The loading footer is shown as soon as the request is queued; handleMessage calls
        // onLoadComplete on every message.
        listView.showFooter();
    }

    /**
     * Built once and reused for every page, and rebuilt only when buildParams is called with true
     * or the cache is empty.
     */
    private String cachedParams;

    private String buildParams(boolean isNeedRefresh) {
        if (TextUtils.isEmpty(cachedParams) || isNeedRefresh) {
            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            Map<String, String> map = AppConfig.getInstance(this).getOcStep1Info();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Each stored key loses everything up to and including "oc_step1_", so
                // "oc_step1_exibankid" becomes "exibankid". A key without the prefix gives indexOf
                // -1, so substring starts at 8 and drops its first eight characters.
                String property = entry.getKey().substring(entry.getKey()
                        .indexOf("oc_step1_") + "oc_step1_".length());
                String value = entry.getValue();
                jsonObject.put(property, value);
            }
            // The theme is sent as "theme" only when themeId is non-empty; the city code is always
            // added as "icityid".
            if (!TextUtils.isEmpty(themeId)) {
                String property = "oc_step1_theme".substring("oc_step1_theme"
                        .indexOf("oc_step1_") + "oc_step1_".length());
                jsonObject.put(property, themeId);
            }
            jsonObject.put("icityid", GpsConfig.getInstance(this).getCityCode());
            cachedParams = jsonObject.toJSONString();
        }
        return cachedParams;
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The load-more state is cleared for every message, including the rating message.
            if (listView != null) {
                listView.onLoadComplete();
            }
            switch (msg.what) {
                case 1048576:
                    showEmptyOrError();
                    break;
                case 1048581:
                    handleList(msg);
                    break;
                case 1048612:
                    strengthRating = (ApplyCardStrengthRatingData) msg.obj;
                    break;
                case 1048582:
                    loadApplySupplement(msg);
                    break;
            }
        }

        ;
    };

    /**
     * The serialized local copy wins. If it is absent, an existing static list is kept, and only
     * when both are missing is ApplyCardRequestThread.loadLocalData used. propertyList is rebuilt
     * each time as the distinct property names in first-seen order. The msg argument is not read.
     */
    private void loadApplySupplement(Message msg) {
        ArrayList<ApplyOcStepTwoData> temp = (ArrayList<ApplyOcStepTwoData>) Utility.deserializeList(
                this,
                AppConfig.getInstance(this).getSupplementSerializeData());
        if (temp != null) {
            applySupplementList = temp;
        }
        if (applySupplementList == null) {
            Log.i("applySuppleData", "读取本地的办卡补充信息");
            applySupplementList = ApplyCardRequestThread.loadLocalData(this);
        }
        propertyList = new ArrayList<String>();
        if (Utility.isNonEmpty(applySupplementList)) {
            adapter.setBankList(applySupplementList);
            for (ApplyOcStepTwoData bankData : applySupplementList) {
                for (ApplyOcStepTwoData.Property property : bankData.getPropertys()) {
                    if (!propertyList.contains(property.getProperty())) {
                        propertyList.add(property.getProperty());
                    }
                }
            }
        }

    }

    /**
     * currentPage has already been advanced, so 1 means the first page. An empty first page shows
     * the empty view, except in the "0" flow, where earlier hot cards stay on screen. Hot pages
     * reset or append, then call addFooter. Pages in the "0" flow always append, so after the load
     * button the plain cards follow the hot ones. Plain pages reset on page 1 and append
     * afterwards.
     */
    public void handleList(Message msg) {
        cardList = (List<OpenCardDetailData>) msg.obj;
        totalPages = msg.arg1;
        if (cardList.size() <= 0 && currentPage == 1) {
            if ("0".equals(hotFlag)) {
                addFooter();
            } else {
                showEmptyOrError();
            }
        } else {
            if (!TextUtils.isEmpty(hotFlag)) {
                if ("1".equals(hotFlag)) {
                    if (currentPage == 1) {
                        adapter.resetItems(cardList);
                    } else {
                        adapter.appendItems(cardList);
                    }
                    addFooter();
                } else {
                    adapter.appendItems(cardList);
                }
            } else {
                if (currentPage == 1) {
                    adapter.resetItems(cardList);
                } else {
                    adapter.appendItems(cardList);
                }
            }
            listView.setVisibility(View.VISIBLE);
            netErrorView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The load button footer is inflated once and reused. It is added only when the last page has
     * arrived; for example, with tp 2, page 1 skips it and page 2 adds it and removes the loading
     * footer.
     */
    private void addFooter() {
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(R.layout.oc_exclusive_footer, listView, false);
            footerView.findViewById(R.id.load_btn).setOnClickListener(this);
        }
        if (currentPage == totalPages) {
            listView.addFooterView(footerView);
            listView.removeFooter();
        }
    }

    /**
     * Does nothing while cards are held, so an error on a later page leaves the list visible.
     */
    private void showEmptyOrError() {
        if (!Utility.isNonEmpty(cardList)) {
            listView.setVisibility(View.GONE);
            if (Utility.isNetworkAvailable(this)) {
                netErrorView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                netErrorView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right:
                // Opens the filter screen for result 10004, passing the current themeId as the
                // initial selection.
                Intent intent = new Intent(
                        OpenCardExclusiveListActivity.this,
                        OcIntelligentFilterActivity.class);
                intent.putExtra("pageId",1000);
                intent.putExtra("startActivityForResult",true);
                intent.putExtra("initIds",themeId);
                startActivityForResult(intent, 10004);
                break;
            case R.id.nodata:
            case R.id.neterror:
                reload();
                break;
            case R.id.load_btn:
                // Switches to the "0" flow from page 1. It swaps the load button footer back for
                // the loading footer and stores enjoy_exclusive=false, so a later onCreate skips
                // the hot request.
                currentPage = 0;
                hotFlag = "0";
                requestList("0");
                listView.removeFooterView(footerView);
                listView.addFooter();
                listView.showFooter();
                AppConfig.getInstance(this).setOpenCardValue("enjoy_exclusive","false");
                break;
            case R.id.exclusive_list_header:
                startActivity(new Intent(OpenCardExclusiveListActivity.this,
                        ApplyCardInformationActivity.class));
                break;
            case R.id.refresh_btn:
                // The page counter goes back to 0 only once the last page was reached; otherwise
                // the next page is fetched into the cleared adapter.
                adapter.clearItems();
                if (currentPage >= totalPages) {
                    currentPage = 0;
                }
                requestList(null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the returned themeId holds exactly eight comma-separated ids, it is cleared, so
        // buildParams leaves out the theme field.
        if (requestCode == 10004 && resultCode == Activity.RESULT_OK) {
            themeId = data.getStringExtra("themeId");
            if (!TextUtils.isEmpty(themeId)){
                String[] array = themeId.split(",");
                if (array.length == 8) {
                    themeId = "";
                }
            }
            // The cache must be rebuilt before requestList, which only reads the cached string.
            buildParams(true);
            currentPage = 0;
            hotFlag = null;
            requestList(null);
        }
    }

    /**
     * Restarts the plain list at page 1; it is used by taps on the no-data and network-error
     * views.
     */
    private void reload() {
        currentPage = 0;
        hotFlag = null;
        requestList(null);
    }
}
