/*
 * Builds a bank's service-hall screen from three requests: a set of flags that picks which
 * shortcut tiles appear in a grid, a short strip of deals in a horizontal list, and a list of
 * recommended cards below them. A fourth request fetches application-progress links and hands the
 * one for this bank to the grid's adapter. Every network callback posts a Message to
 * messageHandler, which updates the lists and section visibility according to msg.what. A refresh
 * clears favorableLoaded, cardsLoaded and functionsLoaded and starts the three section loads, and
 * the pull-to-refresh spinner stops only after the handler has seen a result for all three. The
 * fragment expects its bank id in its arguments, put there by newInstance, before onCreate runs.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralbemex.adapter.ExclusiveCardAdapter;
import com.ralbemex.adapter.FavorableInfoAdapter;
import com.ralbemex.adapter.QuickEntryAdapter2;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardStrengthRatingData;
import com.ralbemex.data.ArticleData;
import com.ralbemex.data.BankServerFuncData;
import com.ralbemex.data.FavorableInfoData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.OpenCardData;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.HorizontalListView;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;
import com.umeng.fb.fragment.FeedbackFragment;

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
 * Also acts as the click listener for the header's "more" link and the network-error view, both
 * dispatched by view id in onClick.
 */
public class NewBankServerHallFragment extends Fragment implements View.OnClickListener {

    /**
     * Bank id read from the arguments; it is sent with the flag, deal and card requests and is
     * used to build the title and to pick this bank's progress link.
     */
    private String bankId;

    /**
     * Each flag is set by the handler when its section's result arrives (1001; 1002 or 1048576;
     * 1003) and cleared by onRefresh; the spinner stops once all three are true.
     */
    private boolean favorableLoaded, cardsLoaded, functionsLoaded;

    /**
     * Same object handed to QuickEntryAdapter2 in initViews, which is why case 1003 refills it in
     * place instead of replacing it.
     */
    private ArrayList<ArticleData> functionList = new ArrayList<ArticleData>();

    /**
     * Replaced wholesale by case 1001, which sets it to null when a deal request posts no list;
     * the item click listener reads positions from it.
     */
    private ArrayList<FavorableInfoData> favorableList = new ArrayList<FavorableInfoData>();

    private List<OpenCardDetailData> openCardList = new ArrayList<OpenCardDetailData>();

    private XListView listView;
    private View cardTitleView;
    /**
     * Header sections that are hidden when their list arrives empty: hotLayout for cards,
     * favorableLayout for deals.
     */
    private View hotLayout, favorableLayout;

    private InnerGridView functionGridView;
    private QuickEntryAdapter2 functionAdapter;

    private HorizontalListView horizontalList;
    private FavorableInfoAdapter favorableAdapter;

    private ExclusiveCardAdapter cardAdapter;

    /**
     * The only creation path that fills the arguments. onCreate reads KEY_BANKID from them without
     * a null check, so a fragment built another way fails there. Keeping the id in the arguments
     * rather than only in a field lets the framework restore it when it recreates the fragment.
     */
    public static NewBankServerHallFragment newInstance(String bankId) {
        NewBankServerHallFragment hallFragment = new NewBankServerHallFragment();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_BANKID", bankId);
        hallFragment.setArguments(bundle);
        return hallFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bankId = getArguments().getString("KEY_BANKID");
        // Both loads start before any view exists. Progress links are fetched only here, so a
        // pull-to-refresh never reloads them, while the function config is fetched again by
        // onRefresh.
        loadFunctionConfig();
        loadProgressLinks();
    }

    private void loadFunctionConfig() {
        // Without a network the request is skipped. listView is still null when this runs from
        // onCreate, so the spinner is only stopped once the views exist.
        if (!Utility.isNetworkAvailable(getActivity())) {
            if (listView != null) {
                listView.stopRefresh();
            }
            return;
        }
        String url = AppConfig.getInstance(getActivity()).getQBankFlagUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());
        // The common parameters plus bankid are passed to the builder through setHeaders.
        params.put("bankid", bankId);

        new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                try {
                    BankServerFuncData data = new BankServerFuncData();
                    // A missing "data" object throws JSONException and takes the catch path, which
                    // reports an empty list. Each flag is read as an int, and buildFunctionList
                    // treats only the value 1 as on.
                    JSONObject jsonObject = response.getJSONObject("data");
                    data.setBk(Utility.getJsonInt(jsonObject, "bk"));
                    data.setJd(Utility.getJsonInt(jsonObject, "jd"));
                    data.setJf(Utility.getJsonInt(jsonObject, "jf"));
                    data.setJsq(Utility.getJsonInt(jsonObject, "jsq"));
                    data.setKpjh(Utility.getJsonInt(jsonObject, "kpjh"));
                    data.setLste(Utility.getJsonInt(jsonObject, "lste"));
                    data.setTx(Utility.getJsonInt(jsonObject, "tx"));
                    data.setYh(Utility.getJsonInt(jsonObject, "yh"));
                    data.setYhfu(Utility.getJsonInt(jsonObject, "yhfu"));
                    data.setZd(Utility.getJsonInt(jsonObject, "zd"));
                    data.setZnj(Utility.getJsonInt(jsonObject, "znj"));
                    data.setWd(Utility.getJsonInt(jsonObject, "wd"));
                    data.setTw(Utility.getJsonInt(jsonObject, "tw"));
                    buildFunctionList(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionGridView.setVisibility(View.GONE);
                    messageHandler.obtainMessage(1003, new ArrayList<ArticleData>()).sendToTarget();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                Utility.ignoreResult("NewBankServerHallFragment", "菜单功能失败");
                // Each failure path hides the grid and reports an empty function list, so the
                // section counts as done and cannot hold the spinner open.
                functionGridView.setVisibility(View.GONE);
                messageHandler.obtainMessage(1003, new ArrayList<ArticleData>()).sendToTarget();
            }

            @Override
            public void onFailure(String errorMsg) {
                Utility.ignoreResult("NewBankServerHallFragment", "菜单功能异常");
                functionGridView.setVisibility(View.GONE);
                messageHandler.obtainMessage(1003, new ArrayList<ArticleData>()).sendToTarget();
            }
        });
    }

    // 设置菜单功能
    private void buildFunctionList(BankServerFuncData data) {
        // Builds all ten tiles with fixed ids 0 to 9, then keeps only those whose flag equals 1,
        // in this order. For example, bk=1, jd=1 and yh=1 with every other flag 0 gives 办卡 (id 0),
        // 办卡进度 (id 2) and 优惠 (id 9), in that order. With no flag set to 1 the list is empty, and
        // case 1003 hides the grid.
        ArticleData card = new ArticleData();
        card.setTitle("办卡");
        card.setId("0");
        card.setPic(getResources().getDrawable(R.drawable.bank_ser_card));
        ArticleData up = new ArticleData();
        up.setTitle("提额");
        up.setId("1");
        up.setPic(getResources().getDrawable(R.drawable.bank_ser_up));
        ArticleData pro = new ArticleData();
        pro.setTitle("办卡进度");
        pro.setId("2");
        pro.setPic(getResources().getDrawable(R.drawable.bank_ser_pro));
        ArticleData act = new ArticleData();
        act.setTitle("激活");
        act.setId("3");
        act.setPic(getResources().getDrawable(R.drawable.bank_ser_act));
        ArticleData onli = new ArticleData();
        onli.setTitle("联系客服");
        onli.setId("4");
        onli.setPic(getResources().getDrawable(R.drawable.bank_ser_onli));
        ArticleData net = new ArticleData();
        net.setTitle("网点");
        net.setId("5");
        net.setPic(getResources().getDrawable(R.drawable.bank_ser_net));
        ArticleData fenqi = new ArticleData();
        fenqi.setTitle("算分期");
        fenqi.setId("6");
        fenqi.setPic(getResources().getDrawable(R.drawable.bank_ser_fenqi));
        ArticleData zhenna = new ArticleData();
        zhenna.setTitle("算滞纳金");
        zhenna.setId("7");
        zhenna.setPic(getResources().getDrawable(R.drawable.bank_ser_zhina));
        ArticleData jifen = new ArticleData();
        jifen.setTitle("查积分");
        jifen.setId("8");
        jifen.setPic(getResources().getDrawable(R.drawable.bank_ser_jifen));
        ArticleData youhui = new ArticleData();
        youhui.setTitle("优惠");
        youhui.setId("9");
        youhui.setPic(getResources().getDrawable(R.drawable.bank_ser_youhui));
        ArrayList<ArticleData> fucList = new ArrayList<ArticleData>();
        if (data.getBk() == 1) { // 办卡
            fucList.add(card);
        }
        if (data.getLste() == 1) { // 提额
            fucList.add(up);
        }
        if (data.getJd() == 1) {// 办卡进度
            fucList.add(pro);
        }
        if (data.getKpjh() == 1) {// 激活
            fucList.add(act);
        }
        if (data.getYhfu() == 1) {// 联系客服
            fucList.add(onli);
        }
        if (data.getWd() == 1) { // 网点
            fucList.add(net);
        }
        if (data.getJsq() == 1) {// 算分期
            fucList.add(fenqi);
        }
        if (data.getZnj() == 1) { // 滞纳金
            fucList.add(zhenna);
        }
        if (data.getJf() == 1) { // 查积分
            fucList.add(jifen);
        }
        if (data.getYh() == 1) { // 优惠
            fucList.add(youhui);
        }
        // Posted through the handler like the failure paths, so the list update and the
        // functionsLoaded flag are handled in one place.
        Message msg = Message.obtain();
        msg.what = 1003;
        msg.obj = fucList;
        messageHandler.sendMessage(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters in the XML are not resolved
        // against container.
        View view = inflater.inflate(R.layout.fragment_bankserver_hall, null);
        initViews(view);
        return view;
    }

    // 初始化View
    private void initViews(View view) {
        // The back arrow finishes the host activity rather than removing only this fragment.
        view.findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        TextView title = (TextView) view.findViewById(R.id.header_title);
        title.setText(RalbemexMap.getBankNameById(bankId) + "服务大厅");

        // The grid, the deal strip and the section titles live in one header view added to the
        // card list, so the whole screen scrolls as one list.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_bankserver_gragment, null);
        headerView.findViewById(R.id.tv_tehui_more).setOnClickListener(this);
        cardTitleView = headerView.findViewById(R.id.tv_title_card);
        favorableLayout = headerView.findViewById(R.id.ll_tehui);
        hotLayout = headerView.findViewById(R.id.ll_hot);

       functionGridView = (InnerGridView) headerView.findViewById(R.id.bank_hall_function_gridView);
        functionAdapter = new QuickEntryAdapter2(getActivity(), functionList, bankId);
        functionGridView.setAdapter(functionAdapter);

        horizontalList = (HorizontalListView) headerView.findViewById(R.id.bank_hall_hor_list);
        favorableAdapter = new FavorableInfoAdapter(getActivity(), favorableList);
        horizontalList.setAdapter(favorableAdapter);
        // When the deal strip reports a horizontal drag, the outer list is told not to intercept
        // touches, so the strip keeps the gesture. Otherwise interception is allowed again so
        // vertical scrolling works.
        horizontalList.setOnHorizonScrollListener(new HorizontalListView.OnHorizonScrollListener() {

            @Override
            public void onHorizonScroll(boolean horizontal) {
                if (horizontal) {
                    listView.requestDisallowInterceptTouchEvent(true);
                } else {
                    listView.requestDisallowInterceptTouchEvent(false);
                }
            }
        });
        // Opens the tapped deal in WebActivity with its title, page URL, picture URL for sharing
        // and content, marked as share type SHARE_TYPE_THIRD.
        horizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("WEBPAGE_TITLE", favorableList.get(position).getCtitle());
                intent.putExtra("WEBPAGE_URL", favorableList.get(position).getCurl());
                intent.putExtra("SHARE_LOG_URL", favorableList.get(position).getCpicurl());
                intent.putExtra(Utility.SHARE_TYPE_KEY, Utility.SHARE_TYPE_THIRD);
                intent.putExtra("SHARE_CONTENT", favorableList.get(position).getCcontent());
                startActivity(intent);

            }
        });
        listView = (XListView) view.findViewById(R.id.bank_hall_list);
        cardAdapter = new ExclusiveCardAdapter(getActivity());
        listView.addHeaderView(headerView);
        listView.setAdapter(cardAdapter);

        // Without a network, a refresh hides the list and stops the spinner. Otherwise all three
        // completion flags are cleared before the loads start, so a true value left from an
        // earlier round cannot stop the spinner early.
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                if (!Utility.isNetworkAvailable(getActivity())) {
                    listView.setVisibility(View.GONE);
                    listView.stopRefresh();
                } else {
                    listView.setVisibility(View.VISIBLE);
                    favorableLoaded = false;
                    cardsLoaded = false;
                    functionsLoaded = false;
                    loadFavorableInfo();
                    loadOpenCardDetails();
                    loadFunctionConfig();
                }
            }

            @Override
            public void onLoadMore() {
            }
        });

        // Starts the refresh spinner as soon as the view is built; the net_error view restarts it
        // from onClick.
        listView.startRefresh();
        view.findViewById(R.id.net_error).setOnClickListener(this);
    }

    // 获取办卡进度链接列表
    private void loadProgressLinks() {
        // Same early return as the other loaders; no message is posted, so the spinner has to be
        // stopped here directly.
        if (!Utility.isNetworkAvailable(getActivity())) {
            if (listView != null) {
                listView.stopRefresh();
            }
            return;
        }
        String url = AppConfig.getInstance(getActivity()).getCardProgressUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());
        new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<XmlHelperData>() {
            @Override
            public void onSuccess(XmlHelperData helperData) throws XmlPullParserException, IOException {
                XmlPullParser parser = helperData.getParser();
                // An empty or "1" code counts as success. Any other code posts the server's
                // description under 1048576, which the switch below shows as a failed card list.
                if (TextUtils.isEmpty(helperData.getCode()) || "1".equals(helperData.getCode())) {
                    // Walks the pull events to the end of the document and makes one OpenCardData
                    // from the ibankid, cbankname and cprogressaddr attributes of each row start
                    // tag. Other tags are skipped, and a missing attribute gives a null field.
                    int eventType = parser.getEventType();
                    ArrayList<OpenCardData> upList = new ArrayList<OpenCardData>();
                    while (XmlPullParser.END_DOCUMENT != eventType) {
                        String name = parser.getName();
                        if (eventType == XmlPullParser.START_TAG) {
                            if ("row".equals(name)) {
                                OpenCardData data = new OpenCardData();
                                data.setmBankId(parser.getAttributeValue(null, "ibankid"));
                                data.setmBankName(parser.getAttributeValue(null, "cbankname"));
                                data.setmLinkUrl(parser.getAttributeValue(null, "cprogressaddr"));
                                upList.add(data);
                            }
                        }
                        eventType = parser.next();
                    }
                    // Message.obtain with another handler sets that handler as the target, but
                    // sendMessage on messageHandler retargets the message, so case 1048581 below
                    // handles it.
                    Message msg = Message.obtain(FeedbackFragment.getHandler());
                    msg.obj = upList;
                    msg.what = 1048581;
                    messageHandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = helperData.getDesc();
                    msg.what = 1048576;
                    messageHandler.sendMessage(msg);
                }
            }

            // Nothing is posted on failure; progress links take no part in the three completion
            // flags.
            @Override
            public void onFailure(String errorMsg) {
            }

            @Override
            public void onError(Request request, Exception e) {
                Utility.ignoreResult("NewBankServerHallFragment", "办卡进度链接失败");
            }
        });
    }

    // 获取特惠快讯
    private void loadFavorableInfo() {
        // A skipped request never sets favorableLoaded, so the spinner is stopped here instead of
        // by the handler.
        if (!Utility.isNetworkAvailable(getActivity())) {
            if (listView != null) {
                listView.stopRefresh();
            }
            return;
        }
        // Requests pn "1" and ps "5" for this bank through ibankids; the full list is reached from
        // tv_tehui_more.
        HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());
        params.put("pn", "1");
        params.put("ps", "5");
        params.put("ibankids", bankId);
        String url = AppConfig.getInstance(getActivity()).getSpecialPreferentialUrl();
        new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<JSONObject>() {

            @Override
            public void onError(Request request, Exception e) {
                // Every failure path posts 1001 with no object. That marks favorableLoaded but
                // leaves the adapter and the layout as they were.
                messageHandler.sendEmptyMessage(1001);
            }

            @Override
            public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                JSONObject dataJson = null;
                try {
                    dataJson = response.getJSONObject("data");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // When "data" or its rows are missing, 1001 is posted with no list, so only the
                // flag changes.
                if (dataJson == null) {
                    messageHandler.sendEmptyMessage(1001);
                } else {
                    try {
                        // The row field is read as a string and parsed by fastjson into
                        // FavorableInfoData items; a missing row throws JSONException and takes
                        // the empty-message path.
                        List<FavorableInfoData> favorableInfoList = JSON.parseArray(dataJson.getString("row"), FavorableInfoData.class);
                        Utility.ignoreResult("NewBankServerHallFragment","特惠快讯=="+favorableInfoList.toString());
                        Message msg = Message.obtain(FeedbackFragment.getHandler());
                        msg.obj = favorableInfoList;
                        msg.what = 1001;
                        messageHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(1001);
                    }

                }
            }

            @Override
            public void onFailure(String errorMsg) {
                messageHandler.sendEmptyMessage(1001);
            }
        });
    }

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment, and the results of every network callback are applied there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Looks for the row whose ibankid equals bankId and passes its URL to the grid
                // adapter. If several rows match, the last one wins; if none match, the adapter
                // keeps its previous URL.
                case 1048581: // 获取办卡进度链接成功，更新对应选项的链接
                    @SuppressWarnings("unchecked")
                    ArrayList<OpenCardData> list = (ArrayList<OpenCardData>) msg.obj;
                    bankList = list;
                    for (int i = 0; i < bankList.size(); i++) {
                        String bankIdTemp = bankList.get(i).getmBankId();
                        if (!TextUtils.isEmpty(bankIdTemp) && bankIdTemp.equals(bankId)) {
                            linkUrl = bankList.get(i).getmLinkUrl();
                            functionAdapter.setUrl(linkUrl);

                        }
                    }

                    break;
                case 1001: // 属于哪家银行的特惠快讯
                    // Set even when msg.obj is null, so a failed deal request still counts toward
                    // stopping the spinner. For example, an error posts 1001 with a null obj:
                    // favorableList becomes null, and the adapter and layout are left untouched.
                    favorableLoaded = true;
                    favorableList = (ArrayList<FavorableInfoData>) msg.obj;
                    if (favorableList != null) {
                        favorableAdapter.setItems(favorableList);
                        favorableAdapter.notifyDataSetChanged();
                        if (favorableList.size() == 0) {
                            favorableLayout.setVisibility(View.GONE);
                        } else {
                            favorableLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 1002:
                    // Both this case and 1048576 set cardsLoaded, so either success or failure of
                    // the card request completes that section.
                    cardsLoaded = true;
                    openCardList = (List<OpenCardDetailData>) msg.obj;
                    if (openCardList != null) {
                        cardAdapter.resetItems(openCardList);
                        cardAdapter.notifyDataSetChanged();
                        if (openCardList.size() == 0) {
                            hotLayout.setVisibility(View.GONE);
                        } else {
                            hotLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 1003:
                    functionsLoaded = true;
                    // Refilled in place because functionList is the object given to
                    // QuickEntryAdapter2. An empty list hides the grid, and the adapter is set
                    // again before it is notified.
                    List<ArticleData> flagList = (List<ArticleData>) msg.obj;
                    functionList.clear();
                    functionList.addAll(flagList);
                    if (functionList.size() <= 0) {
                        functionGridView.setVisibility(View.GONE);
                        Utility.ignoreResult("NewBankServerHallFragment", "gone_function");

                    } else {
                        functionGridView.setVisibility(View.VISIBLE);
                        Utility.ignoreResult("NewBankServerHallFragment", "vise_function");

                    }
                    if (functionGridView != null && functionAdapter != null) {
                        functionGridView.setAdapter(functionAdapter);
                        functionAdapter.notifyDataSetChanged();
                    }
                    break;
                // Shows the server's or the exception's message as a short toast, and the card
                // list keeps what it showed before. The progress-link request also posts here on a
                // non-success code, which sets cardsLoaded as well.
                case 1048576: // 获取推荐办卡列表失败
                    cardsLoaded = true;
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // Runs after every message, so the spinner stops on whichever section result arrives
            // last. Progress-link messages reach this check too but set no flag.
            if (favorableLoaded && cardsLoaded && functionsLoaded) {
                listView.stopRefresh();
            }
        }
    };

    /**
     * The last progress-link rows received and the URL picked from them for this bank; both are
     * written only in case 1048581.
     */
    private ArrayList<OpenCardData> bankList;
    private String linkUrl;

    @Override
    public void onClick(View v) {
        // net_error makes the list visible again and restarts the refresh; tv_tehui_more opens the
        // full deal list for this bank id.
        switch (v.getId()) {
            case R.id.net_error:
                listView.setVisibility(View.VISIBLE);
                listView.startRefresh();
                break;
            case R.id.tv_tehui_more:
                Intent intent = new Intent();
                intent.setClass(getActivity(), FavorableInfoListActivity.class);
                intent.putExtra("bankId", bankId);
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

    // 获取推荐办卡列表
    private void loadOpenCardDetails() {
        // A skipped request never sets cardsLoaded, so the spinner is stopped here directly.
        if (!Utility.isNetworkAvailable(getActivity())) {
            if (listView != null) {
                listView.stopRefresh();
            }
            return;
        }

        String url = AppConfig.getInstance(getActivity()).getApplyCreditCardsUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());
        // data carries the JSON built by buildRequestParams, alongside pn "1", ps "50" and ltype
        // "0".
        params.put("data", buildRequestParams());
        params.put("pn", "1");
        params.put("ps", "50");
        params.put("ltype", "0");
        Utility.ignoreResult("NewBankServerHallFragment", "data" + params.toString());
        new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                // Any code other than "1" is routed through onFailure with the server's desc,
                // which posts 1048576 and shows it as a toast.
                if (!"1".equals(Utility.getJsonString(response, "code"))) {
                    onFailure(Utility.getJsonString(response, "desc"));
                    return;
                }
                try {
                    JSONObject jsonObject = response.getJSONObject("data");

                    ApplyCardStrengthRatingData ratingData = new ApplyCardStrengthRatingData();
                    // cardstotal is read as an int and stored as its decimal string; for example,
                    // 12 becomes "12".
                    String cardsTotal = Utility.getJsonInt(jsonObject, "cardstotal") + "";
                    ratingData.setExclusiveCardNums(cardsTotal);
                    ratingData.setStrengthTags(Utility.getJsonString(jsonObject, "score_tag"));

                    try {
                        // The score is rounded up to whole stars: 3.2 gives 4, and 4.0 stays 4. A
                        // missing or non-numeric score is caught here, so the card list is still
                        // built with the rating left unset.
                        double scores = jsonObject.getDouble("score");
                        int starScore = (int) Math.ceil(scores);
                        ratingData.setRating(starScore);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int isTp = Utility.getJsonInt(jsonObject, "tp");
                    Message msgRating = Message.obtain();
                    msgRating.what = 1048612;
                    msgRating.obj = ratingData;
                    messageHandler.sendMessage(msgRating);

                    // This local list shadows the field; the handler assigns it to the field when
                    // 1002 is handled.
                    List<OpenCardDetailData> openCardList = new ArrayList<OpenCardDetailData>();
                    // A missing cards array throws JSONException, and the catch below posts
                    // 1048576 with the exception message, so no partial list is shown.
                    JSONArray jsonArray = jsonObject.getJSONArray("cards");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject singleJson = jsonArray.getJSONObject(i);
                        OpenCardDetailData tempItem = new OpenCardDetailData();
                        List<String> cardTagList = new ArrayList<String>();
                        tempItem.setCcardimg(Utility.getJsonString(singleJson, "ccardimg"));
                        tempItem.setCcardname(Utility.getJsonString(singleJson, "ccardname"));
                        tempItem.setTitle(Utility.getJsonString(singleJson, "ccardgain"));
                        // Only an all-digit count is parsed: "1200" gives 1200, while "1.2万" or
                        // "12,000" falls back to 0.
                        if (Utility.isAllDigits(Utility.getJsonString(singleJson, "iapplicationnum"))) {
                            tempItem.setApplyNum(Long.parseLong(Utility.getJsonString(singleJson, "iapplicationnum")));
                        } else {
                            tempItem.setApplyNum(0L);
                        }
                        tempItem.setIcardid(Utility.getJsonString(singleJson, "icardid"));
                        tempItem.setOpencardUrl(Utility.getJsonString(singleJson, "cardaddr"));
                        // 后台传的标签格式不统一，用中文逗号、顿号、英文逗号来做分割符
                        String tagsStr = Utility.getJsonString(singleJson, "ctag");
                        // Example: "免年费，积分、返现,高额" becomes "免年费,积分,返现,高额" and splits into four
                        // tags. split drops trailing empty strings, so a trailing comma adds no
                        // empty tag, but a doubled comma in the middle does.
                        if (!TextUtils.isEmpty(tagsStr)) {
                            tagsStr = tagsStr.replaceAll("，", ",");
                            tagsStr = tagsStr.replaceAll("、", ",");
                            String[] tags = tagsStr.split(",");
                            if (tags != null && tags.length > 0) {
                                cardTagList.addAll(Arrays.asList(tags));
                            }

                        }

                        String privilegeStr = Utility.getJsonString(singleJson, "cprivilege");
                        if (!TextUtils.isEmpty(privilegeStr) && !"".equals(privilegeStr)) {
                            // The pipe is escaped because split takes a regex, and a bare | would
                            // match the empty string; "A|B|C" gives three privileges. Cards
                            // without cprivilege never have setCardPrivilegeList called.
                            String[] pri_array = privilegeStr.split("\\|");
                            if (pri_array.length > 0)
                                tempItem.setCardPrivilegeList(Arrays.asList(pri_array));
                        }

                        tempItem.setCardLevel(Utility.getJsonString(singleJson, "ccardlevelname"));
                        tempItem.setCardCurrency(Utility.getJsonString(singleJson, "ccurrency"));
                        tempItem.setCardAnnualFee(Utility.getJsonString(singleJson, "cyearfee"));
                        tempItem.setBankId(Utility.getJsonString(singleJson, "ibankid"));
                        tempItem.setIsNormal(Utility.getJsonString(singleJson, "isnormal"));
                        String isHot = Utility.getJsonString(singleJson, "ilable");
                        // Only the exact string "1" in ilable marks a card as hot.
                        tempItem.setIsHot("1".equals(isHot));
                        tempItem.setCardTagList(cardTagList);

                        openCardList.add(tempItem);
                    }
                    Message msg = Message.obtain();
                    msg.what = 1002;
                    msg.arg1 = isTp;
                    msg.obj = openCardList;
                    messageHandler.sendMessage(msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = 1048576;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Request request, Exception e) {

                // Transport errors and failed codes both end in 1048576, which marks cardsLoaded
                // and shows a toast.
                Message msg = Message.obtain();
                msg.what = 1048576;
                msg.obj = e.getMessage();
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errorMsg) {
                Message msg = Message.obtain();
                msg.what = 1048576;
                msg.obj = errorMsg;
                messageHandler.sendMessage(msg);
            }
        });

    }

    private String buildRequestParams() {
        // Strips everything up to and including oc_step1_ from each saved key, so oc_step1_income
        // becomes income. A key without that prefix gives indexOf -1, so substring starts at 8 and
        // drops the first eight characters. icityid and bankid are put last, so they replace any
        // stripped key with the same name.
        Map<String, String> ocStepData = AppConfig.getInstance(getActivity()).getOcStep1Info();
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        for (Map.Entry<String, String> entry : ocStepData.entrySet()) {
            jsonObject.put(entry.getKey().substring(entry.getKey().indexOf("oc_step1_") + "oc_step1_".length()), entry.getValue());
        }
        jsonObject.put("icityid", GpsConfig.getInstance(getActivity()).getCityCode());
        jsonObject.put("bankid", bankId);
        // Returned as a compact JSON string, which loadOpenCardDetails sends under the data key.
        return jsonObject.toJSONString();
    }
}
