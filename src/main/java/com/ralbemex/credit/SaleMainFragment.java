/*
 * Builds the offers home screen: a fixed four-entry category grid, a block showing the user's
 * followed banks, and five server-fed sections for cate, entertainment, trade, coupon shops and
 * supermarkets. onCreateView wires the views and adapters, fills the category list, sets the
 * followed-bank state and starts a pull-to-refresh, whose listener calls loadData. A successful
 * response is parsed into the five list fields, and updateSectionVisibility pushes them into the
 * grids and adapters and hides empty sections. A city-change broadcast and an EventBus Integer
 * event run the same refresh again. The receiver and the EventBus subscription are taken in
 * onCreate and released in onDestroy.
 */
package com.ralbemex.credit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralbemex.adapter.BaseItemAdapter;
import com.ralbemex.adapter.CommonViewHolder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.EnjoyFavorable;
import com.ralbemex.data.FavorableClassData;
import com.ralbemex.data.FavorableGridData;
import com.ralbemex.data.SupermarketData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.gps.ui.CityPickerActivity;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.CreditFavorableGrid;
import com.ralbemex.ui.FocusBankLogoView;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.ui.XListView;
import com.ralbemex.ui.refreshview.XRefreshView;
import com.ralbemex.ui.refreshview.XScrollView;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 优惠首页
 *
 */
public class SaleMainFragment extends Fragment implements View.OnClickListener, XListView.XListViewListener {

    /**
     * Section containers shown or hidden by updateSectionVisibility; cardFavorableTitleView is the
     * shared heading over the cate, entertainment and trade sections.
     */
    private View cateView, entertainmentView, tradeView, marketView, couponView, cardFavorableTitleView;

    /**
     * classAdapter is filled once from classData, while couponAdapter and marketAdapter are
     * refilled through replaceItems after each successful load.
     */
    private BaseItemAdapter classAdapter, couponAdapter, marketAdapter;

    /**
     * Created empty in onCreate; initAdapters hands this list to classAdapter, and buildClassList
     * adds the four entries to it afterwards.
     */
    private List<FavorableClassData> classData;

    /**
     * Latest server data per section, replaced as a whole by each parsed response; null until a
     * response has been parsed.
     */
    private List<FavorableGridData> cate, entertainment, trade, saleShop, market;

    private TextView cityLocationView;

    /**
     * noFocusView and hasFocusView are alternatives chosen by refreshFocusState; dianRedView is
     * the red dot driven from onResume.
     */
    private View noFocusView, hasFocusView, headerRightView, dianRedView;

    private XRefreshView refreshView;

    private XScrollView scrollView;

    private FocusBankLogoView focusBankLogoView;

    private InnerGridView classGridView, couponGrid, marketGrid;

    /**
     * Each grid is capped through setMaxSize in initViews: four for cate, two for entertainment
     * and trade.
     */
    private CreditFavorableGrid cateGrid, entertainmentGrid, tradeGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens for city change, login and logout, but only the city-change action does any work
        // in the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralbemex.BC_CHANGECITY");
        intentFilter.addAction("com.ralbemex.action_login_success");
        intentFilter.addAction("com.ralbemex.action_logout");
        getActivity().registerReceiver(receiver, intentFilter);
        // Needed for onEventMainThread to receive Integer events; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        classData = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.enjoy_favorable_header, null);
        initViews(view);
        // Runs after initViews, which already built classAdapter on this same classData list.
        buildClassList();
        refreshFocusState();
        // loadData is not called directly; the first load starts from the refresh listener's
        // onRefresh.
        refreshView.startRefresh();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The red dot shows only when AppConfig reports both the new-favor flag and a logged-in
        // user, and is rechecked on every resume.
        if (AppConfig.getInstance(getActivity()).isNewFavor() && AppConfig.getInstance(getActivity()).isLogin()) {
            dianRedView.setVisibility(View.VISIBLE);
        } else {
            dianRedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registrations in onCreate, so the receiver and subscription stay active
        // for the whole fragment lifetime rather than per view.
        EventBus.getDefault().unregister(this);
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    private void initViews(View view) {
        cityLocationView = (TextView) view.findViewById(R.id.favorable_citylocation);
        // Shows the city stored in GpsConfig; the receiver rewrites this label when the
        // city-change broadcast arrives.
        cityLocationView.setText(GpsConfig.getInstance(getActivity()).getCityName());
        cityLocationView.setOnClickListener(this);

        refreshView = (XRefreshView) view.findViewById(R.id.salemain_refresh);
        // Only pull-down refresh is used, so load-more is turned off and its callback left empty.
        refreshView.setPullLoadEnable(false);
        refreshView.setPinnedTime(1000);
        refreshView.setXRefreshViewListener(new XRefreshView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore(boolean b) {

            }
        });

        noFocusView = view.findViewById(R.id.no_focus);
        hasFocusView = view.findViewById(R.id.has_focus);

        cateView = view.findViewById(R.id.cate);
        entertainmentView = view.findViewById(R.id.entertainment);
        tradeView = view.findViewById(R.id.trade);
        marketView = view.findViewById(R.id.market);
        couponView = view.findViewById(R.id.coupon);

        cardFavorableTitleView = view.findViewById(R.id.card_favorable_title);

        focusBankLogoView = (FocusBankLogoView) view.findViewById(R.id.focus_banks);

        headerRightView = view.findViewById(R.id.header_right);

        dianRedView = view.findViewById(R.id.dian_red);

        scrollView = (XScrollView) view.findViewById(R.id.scroll_view);

        noFocusView.setOnClickListener(this);
        hasFocusView.setOnClickListener(this);

        headerRightView.setOnClickListener(this);

        view.findViewById(R.id.favorable_cate_more).setOnClickListener(this);
        view.findViewById(R.id.favorable_entertainment_more).setOnClickListener(this);
        view.findViewById(R.id.favorable_trade_more).setOnClickListener(this);
        view.findViewById(R.id.favorable_marketsale_more).setOnClickListener(this);
        view.findViewById(R.id.favorable_couponsale_more).setOnClickListener(this);

        classGridView = (InnerGridView) view.findViewById(R.id.favorable_class_gridview);
        cateGrid = (CreditFavorableGrid) view.findViewById(R.id.favorable_cate_gridview);
        // Caps differ per section: four items for cate, two for entertainment and trade.
        cateGrid.setMaxSize(4);
        entertainmentGrid = (CreditFavorableGrid) view.findViewById(R.id.favorable_entertainment_gridview);
        entertainmentGrid.setMaxSize(2);
        tradeGrid = (CreditFavorableGrid) view.findViewById(R.id.favorable_trade_gridview);
        tradeGrid.setMaxSize(2);
        couponGrid = (InnerGridView) view.findViewById(R.id.favorable_coupon_gridview);

        marketGrid = (InnerGridView) view.findViewById(R.id.favorable_market_gridview);

        // Must run after the grids above are found, since it attaches adapters and data to them.
        initAdapters();
    }

    private void initAdapters() {
        classAdapter = new BaseItemAdapter<FavorableClassData>(getActivity(), R.layout.enjoy_favorable_class_item, classData) {

            @Override
            public void openItem(FavorableClassData item, int position) {
                Intent intent = new Intent();
                switch (position) {
                    case 0:
                        intent.setClass(getActivity(), CreditSaleActivity.class);
                        break;
                    case 1:
                        intent.setClass(getActivity(), FavorableInfoListActivity.class);
                        break;
                    case 2:
                        intent.setClass(getActivity(), CouponShopActivity.class);
                        break;
                    case 3:
                        intent.setClass(getActivity(), SupermarketListActivity.class);
                        break;
                    default:
                        intent.setClass(getActivity(), CreditSaleActivity.class);
                        break;
                }
                startActivity(intent);
            }

            @Override
            protected void bindView(CommonViewHolder holder, FavorableClassData item) {
                holder.setImageRes(R.id.favorable_class_img, item.getImgResId());
                holder.setText2(R.id.favorable_class_title, item.getName());
            }
        };
        classGridView.setAdapter(classAdapter);
        // Hands over the section lists as currently held, null before the first parse;
        // updateSectionVisibility sets them again after each response.
        cateGrid.setData(cate);
        entertainmentGrid.setData(entertainment);
        tradeGrid.setData(trade);
        // Built with SuperMarketPhotoViewActivity and a round loading placeholder; fillIntent
        // packs a SupermarketData made from the item's shop id, name and logo under the
        // "supermarketData" extra.
        marketAdapter = new BaseItemAdapter<FavorableGridData>(getActivity(), SuperMarketPhotoViewActivity.class, R.layout.enjoy_favorable_market_item) {
            @Override
            protected void bindView(CommonViewHolder holder, FavorableGridData item) {
                holder.setImageUrl(R.id.favorable_market_img, item.getShoplogo(), R.drawable.loading_default_round);
                holder.setText2(R.id.favorable_market_title, item.getShopname());
                holder.setText2(R.id.favorable_market_slogan, item.getShopslogan());
            }

            @Override
            public void fillIntent(Intent intent, FavorableGridData item, int position) {
                SupermarketData supermarketData = new SupermarketData();
                supermarketData.setSupermarketId(item.getShopid());
                supermarketData.setSupermarketName(item.getShopname());
                supermarketData.setLogoUrl(item.getShoplogo());
                intent.putExtra("supermarketData", supermarketData);
            }
        };

        marketGrid.setAdapter(marketAdapter);

        // Reuses the market item layout with a square placeholder; fillIntent passes the shop id
        // and name under COUPON_SHOPID and COUPON_SHOPNAME for CouponListActivity.
        couponAdapter = new BaseItemAdapter<FavorableGridData>(getActivity(), CouponListActivity.class, R.layout.enjoy_favorable_market_item) {
            @Override
            protected void bindView(CommonViewHolder holder, FavorableGridData item) {
                holder.setImageUrl(R.id.favorable_market_img, item.getShoplogo(), R.drawable.loading_default_square_mid);
                holder.setText2(R.id.favorable_market_title, item.getShopname());
                holder.setText2(R.id.favorable_market_slogan, item.getShopslogan());
            }

            @Override
            public void fillIntent(Intent intent, FavorableGridData item, int position) {
                intent.putExtra("COUPON_SHOPID", item.getShopid());
                intent.putExtra("COUPON_SHOPNAME", item.getShopname());
            }
        };
        couponGrid.setAdapter(couponAdapter);
    }

    private void loadData() {
        HashMap<String, String> hashMap = CommonParams.buildCommonParams(getActivity());
        // Followed banks are stored '#'-joined, while this header takes them comma-joined: "a#b#c"
        // becomes "a,b,c".
        hashMap.put("ibankids", AppConfig.getInstance(getActivity()).getAtlUserBank().replaceAll("#", ","));
        String url = AppConfig.getInstance(getActivity()).getEnjoyCheapUrl();
        // The common parameters and bank ids are sent as request headers through setHeaders.
        new BaseRequest.Builder().setUrl(url).setHeaders(hashMap).execute(new ResultCallback<JSONObject>() {

            @Override
            public void onError(Request request, Exception e) {
                // Each callback checks isAdded because the response can arrive after the fragment
                // is detached, when its views and getActivity are no longer usable; the refresh
                // indicator is stopped on every outcome.
                if (isAdded()) {
                    refreshView.stopRefresh();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) throws XmlPullParserException, IOException {
                if (isAdded()) {
                    refreshView.stopRefresh();
                    EnjoyFavorable enjoyFavorable = null;
                    try {
                        // Only the "data" member is mapped onto EnjoyFavorable; if org.json throws
                        // for it, enjoyFavorable stays null.
                        enjoyFavorable = JSON.parseObject(jsonObject.get("data").toString(), EnjoyFavorable.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // When nothing was parsed, no list is replaced, so the sections keep showing
                    // the previous load.
                    if (enjoyFavorable != null) {
                        cate = enjoyFavorable.getCate();
                        entertainment = enjoyFavorable.getEntertainment();
                        trade = enjoyFavorable.getTrade();
                        saleShop = enjoyFavorable.getSaleShop();
                        market = enjoyFavorable.getMarket();
                        updateSectionVisibility();
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                // A failure only stops the refresh indicator and leaves the shown data unchanged.
                if (isAdded()) {
                    refreshView.stopRefresh();
                }
            }
        });
    }

    private void buildClassList() {
        // Images and titles are index-paired and the loop walks imgsId, so both arrays need the
        // same length; their order sets the positions openItem switches on.
        int[] imgsId = {R.drawable.ic_card, R.drawable.ic_xun, R.drawable.ic_quan, R.drawable.ic_supermaket};
        String[] titles = {"刷卡优惠", "特惠快讯", "连锁优惠券", "超市促销"};
        for (int i = 0; i < imgsId.length; i++) {
            FavorableClassData favorableClassData = new FavorableClassData();
            favorableClassData.setImgResId(imgsId[i]);
            favorableClassData.setName(titles[i]);
            classData.add(favorableClassData);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                // A city change rewrites the label and restarts the refresh so loadData runs
                // again; the login and logout branches do nothing.
                if ("com.ralbemex.BC_CHANGECITY".equals(intent.getAction())) {
                    cityLocationView.setText(GpsConfig.getInstance(getActivity()).getCityName());
                    refreshView.startRefresh();
                } else if ("com.ralbemex.action_login_success".equals(intent.getAction())) {
                } else if ("com.ralbemex.action_logout".equals(intent.getAction())) {
                }
            }
        }
    };

    /**
     * EventBus delivers Integer events here on the main thread; only the value 190 is handled, by
     * re-reading the followed banks and reloading the sections.
     */
    public void onEventMainThread(Integer type) {
        if (190 == type.intValue()) {
            refreshFocusState();
            refreshView.startRefresh();
        }
    }

    private void refreshFocusState() {
        // One '#'-joined string of bank names: empty shows the no-focus prompt, otherwise "A#B" is
        // split into [A, B] for the logo view.
        String banks = AppConfig.getInstance(getActivity()).getAtlUserBank();
        if (TextUtils.isEmpty(banks)) {
            noFocusView.setVisibility(View.VISIBLE);
            hasFocusView.setVisibility(View.GONE);
        } else {
            noFocusView.setVisibility(View.GONE);
            hasFocusView.setVisibility(View.VISIBLE);
            focusBankLogoView.setBankNames(Arrays.asList(banks.split("#")));
        }
        // Returns the page to the top after the focus block may have changed height.
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {
        // One Intent per click; only header_right goes through Utility.startActivityIfLoggedIn
        // instead of startActivity.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.favorable_citylocation: {
                intent.setClass(getActivity(), CityPickerActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.favorable_cate_more: {
                intent.setClass(getActivity(), CreditSaleActivity.class);
                // The three "more" links differ only in CLASS_LEVLE1_KEY: 1 for cate, 3 for
                // entertainment, 7 for trade, each with CLASS_LEVLE2_KEY 0.
                intent.putExtra("CLASS_LEVLE1_KEY", 1);
                intent.putExtra("CLASS_LEVLE2_KEY", 0);
                startActivity(intent);
                break;
            }
            case R.id.favorable_entertainment_more: {
                intent.setClass(getActivity(), CreditSaleActivity.class);
                intent.putExtra("CLASS_LEVLE1_KEY", 3);
                intent.putExtra("CLASS_LEVLE2_KEY", 0);
                startActivity(intent);
                break;
            }
            case R.id.favorable_trade_more: {
                intent.setClass(getActivity(), CreditSaleActivity.class);
                intent.putExtra("CLASS_LEVLE1_KEY", 7);
                intent.putExtra("CLASS_LEVLE2_KEY", 0);
                startActivity(intent);
                break;
            }
            case R.id.favorable_couponsale_more: {
                intent.setClass(getActivity(), CouponShopActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.favorable_marketsale_more: {
                intent.setClass(getActivity(), SupermarketListActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.has_focus:
            // Both focus states lead to MyCreditActivity, whether or not banks are followed.
            case R.id.no_focus: {
                //到我的关注界面
                intent.setClass(getActivity(), MyCreditActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.header_right: {
                // Passes -1 as the favorite type, and the login check decides whether
                // MyFavourateActivity opens.
                intent.putExtra("FAVORITE_TYPE_KEY", -1);
                Utility.startActivityIfLoggedIn(getActivity(), MyFavourateActivity.class, intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Pushes the five lists into their grids and adapters, then shows each section only when
     * Utility.isNonEmpty is true for its list. The shared heading appears if any of cate,
     * entertainment or trade has items: with cate empty and trade holding two items, cateView is
     * hidden, tradeView shown and the heading shown.
     */
    private void updateSectionVisibility() {
        cateGrid.setData(cate);
        entertainmentGrid.setData(entertainment);
        tradeGrid.setData(trade);
        couponAdapter.replaceItems(saleShop);
        marketAdapter.replaceItems(market);
        if (Utility.isNonEmpty(cate)) {
            cateView.setVisibility(View.VISIBLE);
        } else {
            cateView.setVisibility(View.GONE);
        }
        if (Utility.isNonEmpty(entertainment)) {
            entertainmentView.setVisibility(View.VISIBLE);
        } else {
            entertainmentView.setVisibility(View.GONE);
        }

        if (Utility.isNonEmpty(trade)) {
            tradeView.setVisibility(View.VISIBLE);
        } else {
            tradeView.setVisibility(View.GONE);
        }
        if (Utility.isNonEmpty(saleShop)) {
            couponView.setVisibility(View.VISIBLE);
        } else {
            couponView.setVisibility(View.GONE);
        }
        if (Utility.isNonEmpty(market)) {
            marketView.setVisibility(View.VISIBLE);
        } else {
            marketView.setVisibility(View.GONE);
        }
        if (Utility.isNonEmpty(cate) || Utility.isNonEmpty(entertainment) || Utility.isNonEmpty(trade)) {
            cardFavorableTitleView.setVisibility(View.VISIBLE);
        } else {
            cardFavorableTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {

    }
}
