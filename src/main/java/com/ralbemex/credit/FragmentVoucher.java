/*
 * Shows a scrolling, paged list of store vouchers for the current city, with a header of
 * quick-entry tiles, promo slots and one guide card. Header content comes from the local
 * quick-entry store at creation, with built-in defaults when too few rows exist. It is redrawn
 * when the background QuickEnterRequest posts a reload message. Voucher pages are fetched over
 * HTTP and parsed from XML. Network callbacks only post Message codes to one Handler, which owns
 * the list adapter, page info, the loading flag and view visibility. A city-change broadcast and
 * taps on the error or no-data views restart from page 1.
 */
package com.ralbemex.credit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.adapter.QuickEnterAdapter;
import com.ralbemex.adapter.VoucherAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.database.VoucherQuickEnterDao;
import com.ralbemex.data.QuickEnterData;
import com.ralbemex.data.RecordCount;
import com.ralbemex.data.VoucherData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.QuickEnterRequest;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FragmentVoucher extends Fragment implements View.OnClickListener, MainActivity.TabRefreshListener {
    private ListView listView;
    private View noDataView;
    private View netErrorView;
    private View footerView;
    /**
     * Header data for the topic grid, the promo slots and the guide card. Each list is built in
     * loadQuickEnterItems and only replaced by the handler when the store returns enough rows, so
     * the guide list always keeps at least one item for bindQuickEntries to read.
     */
    private ArrayList<QuickEnterData> topicItems;
    private ArrayList<QuickEnterData> youhuiItems;
    private ArrayList<QuickEnterData> gonglueItems;
    /**
     * At most one quick-entry request runs at a time: startCityInfoThread only creates a new one
     * when none exists or the last has stopped.
     */
    private QuickEnterRequest cityInfoThread;
    private VoucherQuickEnterDao dataManager;
    private VoucherAdapter listAdapter;
    /**
     * Latest page info from the server: pn is the current page and tp the total page count. It
     * stays null until the first pageinfo element is handled, and scroll paging is skipped while
     * it is null.
     */
    private RecordCount pageInfo;
    /**
     * Starts true so scrolling cannot ask for another page before the first response arrives.
     * requestVouchers sets it, and the handler clears it on a result or an error.
     */
    private boolean loading = true;
    private View headerView;
    /**
     * Index just past the last visible row (first visible plus visible count). Like
     * totalItemCount, it counts the header and footer rows that ListView reports in onScroll.
     */
    private int lastVisibleItem;
    private int totalItemCount;
    private TextView cityTitleView;
    private InnerGridView topicGrid;
    private QuickEnterAdapter topicAdapter;
    private ImageView youhui1ImageView;
    private TextView youhui1TitleView;
    private TextView youhui1SubtitleView;
    private ImageView youhui2ImageView;
    private TextView youhui2TitleView;
    private TextView youhui2SubtitleView;
    private ImageView youhui3ImageView;
    private TextView youhui3TitleView;
    private TextView youhui3SubtitleView;
    private ImageView gonglueImageView;
    private TextView gonglueTitleView;
    private TextView gonglueContentView;
    private DisplayImageOptions imageOptions;
    /**
     * Created with the fragment so onCreate can register it and onDestroy can unregister the same
     * instance.
     */
    private VoucherRefreshReceiver refreshReceiver = new VoucherRefreshReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the voucher-refresh action reaches the receiver, and it reloads the list and city
        // title for a new city.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralbemex.Action.BC_VOUCHER_REFRESH");
        getActivity().registerReceiver(refreshReceiver, filter);
        // The DAO must be set before loadQuickEnterItems, which queries it. Both run before
        // onCreateView, whose bindQuickEntries reads the lists built here.
        dataManager = VoucherQuickEnterDao.getInstance(getActivity());
        loadQuickEnterItems();
        topicAdapter = new QuickEnterAdapter(getActivity());
        // These options are passed only for the guide-card image: rounded 4dp corners, memory and
        // disk caching, and the same placeholder while loading, on failure or for an empty URL.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_default_square_mid)
                .showImageOnFail(R.drawable.loading_default_square_mid)
                .showImageForEmptyUri(R.drawable.loading_default_square_mid)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(Utility.dpToPx(getActivity(), 4.0F))).build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshReceiver != null) {
            // Pairs with the registration in onCreate, so the activity drops this receiver when
            // the fragment is destroyed.
            getActivity().unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All later lookups depend on this layout and on the banner header inflated below. Each
        // clickable area routes to this fragment's onClick.
        View view = inflater.inflate(R.layout.fragment_voucher, null);
        cityTitleView = (TextView) view.findViewById(R.id.voucher_city_title);
        cityTitleView.setText(GpsConfig.getInstance(getActivity()).getCityName());
        netErrorView = view.findViewById(R.id.voucher_neterror);
        netErrorView.setOnClickListener(this);
        noDataView = view.findViewById(R.id.voucher_nodata);
        noDataView.setOnClickListener(this);
        noDataView.findViewById(R.id.upfavorable_nodata).setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.voucher_list);
        headerView = inflater.inflate(R.layout.voucher_banner_header, null);
        topicGrid = (InnerGridView) headerView.findViewById(R.id.voucher_topic);
        topicGrid.setAdapter(topicAdapter);
        View v = headerView.findViewById(R.id.voucher_youhui);
        v.setOnClickListener(this);
        v = headerView.findViewById(R.id.voucher_kashen);
        v.setOnClickListener(this);
        v = headerView.findViewById(R.id.voucher_youhui_item1);
        v.setOnClickListener(this);
        v = headerView.findViewById(R.id.voucher_youhui_item2);
        v.setOnClickListener(this);
        v = headerView.findViewById(R.id.voucher_youhui_item3);
        v.setOnClickListener(this);
        youhui1TitleView = (TextView) headerView.findViewById(R.id.voucher_youhui_item1_title);
        youhui1SubtitleView = (TextView) headerView.findViewById(R.id.voucher_youhui_item1_subtitle);
        youhui1ImageView = (ImageView) headerView.findViewById(R.id.voucher_youhui_item1_img);

        youhui2TitleView = (TextView) headerView.findViewById(R.id.voucher_youhui_item2_title);
        youhui2SubtitleView = (TextView) headerView.findViewById(R.id.voucher_youhui_item2_subtitle);
        youhui2ImageView = (ImageView) headerView.findViewById(R.id.voucher_youhui_item2_img);

        youhui3TitleView = (TextView) headerView.findViewById(R.id.voucher_youhui_item3_title);
        youhui3SubtitleView = (TextView) headerView.findViewById(R.id.voucher_youhui_item3_subtitle);
        youhui3ImageView = (ImageView) headerView.findViewById(R.id.voucher_youhui_item3_img);

        gonglueTitleView = (TextView) headerView.findViewById(R.id.voucher_gonglue_title);
        gonglueContentView = (TextView) headerView.findViewById(R.id.voucher_gonglue_content);
        gonglueImageView = (ImageView) headerView.findViewById(R.id.voucher_gonglue_img);
        v = headerView.findViewById(R.id.voucher_gonglue_item);
        v.setOnClickListener(this);

        // The banner is added as a list header and the load-more footer as a list footer, so both
        // scroll with the vouchers. The footer starts hidden, and refreshPage shows it while page
        // 1 loads.
        listView.addHeaderView(headerView);
        footerView = inflater.inflate(R.layout.loadmore_list_footer, listView, false);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when the list has at least 5 rows and the last visible row is
                // near the end, the scroll has come to rest and no request is pending. Example: 12
                // rows in total (header, 10 vouchers, footer) with lastVisibleItem 10 gives 12 - 2
                // = 10, which is not greater than 10, so the next page is asked for.
                if (totalItemCount < 5 || totalItemCount - 2 > lastVisibleItem) {
                } else if (scrollState == SCROLL_STATE_IDLE && !loading) {
                    // With no page info yet there is no next page to ask for, so neither the
                    // request nor the footer starts.
                    if (pageInfo != null
                            && pageInfo.getPn() < pageInfo.getTp()) {
                        requestVouchers(true);
                        footerView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // These values are cached here because onScrollStateChanged gets no position data
                // of its own.
                lastVisibleItem = firstVisibleItem + visibleItemCount;
                FragmentVoucher.this.totalItemCount = totalItemCount;
            }
        });
        listAdapter = new VoucherAdapter(getActivity());
        listView.setAdapter(listAdapter);
        // Order matters: the header is bound from the lists already loaded in onCreate, page 1 is
        // then requested, and the quick-entry refresh is started, which later posts a reload to
        // the handler.
        bindQuickEntries();
        refreshPage();
        startCityInfoThread();
        return view;
    }

    @Override
    public void onTabRefresh(boolean pOnTab) {

    }

    private void startCityInfoThread() {
        // A request still running is left alone, so repeated view creation does not start parallel
        // quick-entry loads.
        if(cityInfoThread == null || !cityInfoThread.isRunning()) {
            String qSwipesUrl = AppConfig.getInstance(getActivity()).getQuickEnterUrl();
            cityInfoThread = new QuickEnterRequest(getActivity(), handler, qSwipesUrl);
            cityInfoThread.start();
        }
    }

    /**
     * With a connection, the list is emptied and page 1 is requested, with the footer showing
     * progress. Without one, only the net-error view is shown and no request is made. A tap on
     * that view calls this method again.
     */
    public void refreshPage() {
        if (Utility.isNetworkAvailable(getActivity())) {
            noDataView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Clearing first makes the page-1 result in the handler replace the list rather than
            // append to it.
            listAdapter.setItems(new ArrayList<VoucherData>());
            listAdapter.notifyDataSetChanged();
            requestVouchers(false);
            footerView.setVisibility(View.VISIBLE);
        } else {
            netErrorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void requestVouchers(final boolean pNeedPageInfo) {
        HashMap<String, String> params = CommonParams.buildCommonParams(getContext());
        final String CARD_VOURHER =AppConfig.getInstance(getActivity()).getVoucherUrl();
        // Page 1 is used for a fresh load. A next-page call needs page info, and returns without
        // sending anything when there is none.
        String page = "1";
        if(pNeedPageInfo) {
            if(pageInfo == null)
                return;
            else
                page = + (pageInfo.getPn() + 1) +"";
        }
        String latlng = "";
        String cityId = GpsConfig.getInstance(getActivity()).getCityCode();
        // A GPS position is only sent when the located city matches the configured one. Otherwise
        // the request carries the city code alone.
        if (GpsConfig.getInstance(getActivity()).isGpsCityMatched()) {
            latlng = GpsConfig.getInstance(getActivity()).getGpsCity();
        }
        // An empty city code falls back to a fixed default code, so the request always names a
        // city.
        if (TextUtils.isEmpty(cityId))
            cityId = "010";
        // Set before the request is sent, so no scroll event can start a second page load until
        // the handler clears it.
        loading = true;
        String bid = AppConfig.getInstance(getActivity()).getAtlUserBank();

        params.put("cityId", cityId);
        // The GPS value is read as "lat,lng". Only the first two parts are used, and nothing is
        // sent when there is no comma.
        if (!TextUtils.isEmpty(latlng) && latlng.contains(",")) {
            String[] latlngSplit = latlng.split(",");
            params.put("userLat", latlngSplit[0]);
            params.put("userLot", latlngSplit[1]);
        }
        params.put("bankid", bid);
        params.put("sorttype", "distance");
        params.put("pn", page);
        // Each page asks for 5 items sorted by distance. The params go out as request headers, not
        // as query parameters.
        params.put("ps", "5");

        new BaseRequest.Builder().setUrl(CARD_VOURHER).setHeaders(params).execute(new ResultCallback<XmlHelperData>() {
            @Override
            public void onError(Request pRequest, Exception pE) {
                // Transport errors and failed results both post code 1048576 with a message text.
                // The handler shows it in a toast and updates the empty state.
                Message msg = Message.obtain();
                msg.what = 1048576;
                msg.obj = pE.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(XmlHelperData pResult) throws XmlPullParserException, IOException {
                XmlPullParser xmlParser = pResult.getParser();
                int eventCode = xmlParser.getEventType();
                ArrayList<VoucherData> items = new ArrayList<VoucherData>();

                // The pull-parser loop runs until END_DOCUMENT (1). It reacts only to start tags:
                // pageinfo yields the page counts, and each row yields one voucher.
                while (1 != eventCode) {
                    String nodeName = xmlParser.getName();
                    switch (eventCode) {
                        case XmlPullParser.START_TAG:
                            // If either number fails to parse, both end up 0: tp is reset in the
                            // catch, and pn is still 0 because it is assigned after tp. A page
                            // info of pn 0 and tp 0 then blocks paging and hides the footer.
                            if ("pageinfo".equals(nodeName)) {
                                RecordCount rc = new RecordCount();
                                int tp = 0, pn = 0;
                                try {
                                    tp = Integer.valueOf(xmlParser.getAttributeValue(null, "tp"));
                                    pn = Integer.valueOf(xmlParser.getAttributeValue(null, "pn"));
                                } catch (Exception e) {
                                    tp = 0;
                                }
                                rc.setTp(tp);
                                rc.setPn(pn);
                                // Page info is posted as soon as it is parsed. It comes from the
                                // same thread as the list message sent after the loop, so the
                                // handler sees it first and knows whether to append or replace.
                                Message msg1 = handler.obtainMessage();
                                msg1.what = 1048577;
                                msg1.obj = rc;
                                handler.sendMessage(msg1);
                            } else if ("row".equals(nodeName)) {
                                // Every parsed row gets type "2", and its fields are copied
                                // straight from the row's attributes. Missing attributes pass
                                // through as whatever the parser returns.
                                VoucherData item = new VoucherData();
                                item.setType("2");
                                item.setTitle(xmlParser.getAttributeValue(null, "cslogan"));
                                item.setShopName(xmlParser.getAttributeValue(null, "cname"));
                                item.setImage(xmlParser.getAttributeValue(null, "cpicurl2"));
                                item.setId(xmlParser.getAttributeValue(null, "istoreid"));
                                item.setRaiseNum(xmlParser.getAttributeValue(null, "ipraisetimes"));
                                item.setBankId(xmlParser.getAttributeValue(null, "bankid"));
                                item.setDistance(xmlParser.getAttributeValue(null, "distance"));
                                items.add(item);
                            }
                            break;
                    }
                    eventCode = xmlParser.next();
                }
                // Sent even when no rows were found. An empty list on page 1 makes the handler
                // show the no-data view.
                Message msg = Message.obtain();
                msg.obj = items;
                msg.what = 1048585;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String pResult) {
                Message msg = Message.obtain();
                msg.what = 1048576;
                msg.obj = pResult;
                handler.sendMessage(msg);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment has left its activity are dropped, because
            // the handler needs the views and a Context.
            if (!isAdded())
                return;
            super.handleMessage(msg);
            switch (msg.what) {
                // After an error the loading flag is cleared, so scrolling can retry the next
                // page.
                case 1048576:
                    showToast("出问题啦:"+msg.obj);
                    updateEmptyState();
                    loading = false;
                    break;
                case 1048577:
                    // Only stored here. The item-list message that follows uses it to choose
                    // between append and replace.
                    pageInfo = (RecordCount)msg.obj;
                    break;
                case 1048585:
                    loading = false;
                    ArrayList<VoucherData> datas = (ArrayList<VoucherData>) msg.obj;
                    // Any page other than 1 appends. setRaiseOptions gets the current count first,
                    // which marks where the new items begin. Page 1, or no page info at all,
                    // replaces the list.
                    if (pageInfo != null && pageInfo.getPn() != 1) {
                        listAdapter.setRaiseOptions(true, listAdapter.getCount());
                        listAdapter.addItems(datas);
                    } else {
                        if (datas != null && datas.size() >= 1) {
                            noDataView.setVisibility(View.GONE);
                            listAdapter.setItems(datas);
                        } else {
                            // An empty first page shows the no-data view and hides the footer. It
                            // skips notifyDataSetChanged, which the cleared list from refreshPage
                            // already needed.
                            noDataView.setVisibility(View.VISIBLE);
                            footerView.setVisibility(View.GONE);
                            break;
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                    // The footer is hidden on the last page or without page info. Example: pn 3 of
                    // tp 3 hides it, while pn 2 of tp 3 leaves it visible until the next scroll.
                    if (pageInfo == null || pageInfo.getPn() == pageInfo.getTp()) {
                        footerView.setVisibility(View.GONE);
                    }
                    break;
                case 1048593:
                    //加载头部的专题服务
                    ArrayList<QuickEnterData> temps = dataManager.queryByType("0");
                    // Each store result replaces the current list only when it meets the same
                    // minimum as loadQuickEnterItems: 4 topics, 3 promos, 1 guide. Otherwise the
                    // current items, possibly the built-in defaults, stay on screen.
                    if (temps != null && temps.size() > 3) {
                        topicItems.clear();
                        topicItems.addAll(temps);
                    }
                    temps = dataManager.queryByType("1");
                    if (temps != null && temps.size() > 2) {
                        youhuiItems.clear();
                        youhuiItems.addAll(temps);
                    }
                    temps = dataManager.queryByType("2");
                    if (temps != null && temps.size() > 0) {
                        gonglueItems.clear();
                        gonglueItems.addAll(temps);
                    }
                    bindQuickEntries();
                    break;
            }
        }
    };

    private void showToast(String tip) {
        Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        // One Intent is prepared for every case, and the cases that open a screen set its target
        // class.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (view.getId()) {
            case R.id.upfavorable_nodata:
                intent.setClass(getActivity(), UpFavorableActivity.class);
                startActivity(intent);
                break;
            case R.id.voucher_neterror:
            case R.id.voucher_nodata:
                refreshPage();
                break;
            case R.id.voucher_gonglue_item:
                // The guide and promo slots read fixed positions in their lists. An exception,
                // such as a list shorter than the slot index, is caught and the tap does nothing.
                try {
                    intent.setClass(getActivity(), WebActivity.class);
                    intent.putExtra("WEBPAGE_TITLE", gonglueItems.get(0).getTitle());
                    intent.putExtra("WEBPAGE_URL", gonglueItems.get(0).getTarget());
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case R.id.voucher_youhui:
                intent.setClass(getActivity(), YouhuiActivity.class);
                getActivity().startActivity(intent);
                break;
            // Slots 1 to 3 map to youhuiItems indexes 0 to 2, the same order bindQuickEntries uses
            // to fill their views.
            case R.id.voucher_youhui_item1:
                try {
                    intent.setClass(getActivity(), WebActivity.class);
                    intent.putExtra("WEBPAGE_TITLE", youhuiItems.get(0).getTitle());
                    intent.putExtra("WEBPAGE_URL", youhuiItems.get(0).getTarget());
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case R.id.voucher_youhui_item2:
                try {
                    intent.setClass(getActivity(), WebActivity.class);
                    intent.putExtra("WEBPAGE_TITLE", youhuiItems.get(1).getTitle());
                    intent.putExtra("WEBPAGE_URL", youhuiItems.get(1).getTarget());
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case R.id.voucher_youhui_item3:
                try {
                    intent.setClass(getActivity(), WebActivity.class);
                    intent.putExtra("WEBPAGE_TITLE", youhuiItems.get(2).getTitle());
                    intent.putExtra("WEBPAGE_URL", youhuiItems.get(2).getTarget());
                    startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case R.id.voucher_kashen:
                intent.setClass(getActivity(), GonglueActivity.class);
                getActivity().startActivity(intent);
                break;
        }
    }

    private class VoucherRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            // A null intent, or any action other than the voucher-refresh one, is ignored.
            if(pIntent == null)
                return;
            if("com.ralbemex.Action.BC_VOUCHER_REFRESH".equals(pIntent.getAction())) {
                onCityChanged();
            }
        }
    }

    /**
     * 城市改变了
     */
    private void onCityChanged() {
        // The broadcast can arrive before onCreateView has run. The view checks skip work that
        // needs the views, and the next onCreateView reads the city and loads page 1 anyway.
        if (listView != null) {
            refreshPage();
        }
        if (cityTitleView != null) {
            cityTitleView.setText(GpsConfig.getInstance(getActivity()).getCityName());
        }
    }

    private void updateEmptyState() {
        // Errors while the list holds items leave the list and views as they are; only an empty
        // list switches to the no-data or net-error view.
        if(listAdapter.getCount() == 0) {
            // The footer is hidden so no progress row remains under the no-data or net-error view.
            footerView.setVisibility(View.GONE);
            if (Utility.isNetworkAvailable(getActivity())) {
                netErrorView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                netErrorView.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }
        }
    }

    public void loadQuickEnterItems() {
        topicItems = new ArrayList<QuickEnterData>();
        // The stored topic rows are used only when there are at least 4. With fewer, the list is
        // filled with four built-in items whose pic URLs point to bundled drawables.
        ArrayList<QuickEnterData> temps = dataManager.queryByType("0");
        topicItems.addAll(temps);
        if (topicItems.size() < 4) {
            //本地专题服务
            topicItems.clear();
            QuickEnterData item1 = new QuickEnterData();
            item1.setPicUrl("local.ralbemex.img2130839024");
            item1.setTitle("生鲜大闸蟹");
            item1.setType("0");
            item1.setTarget("244");
            topicItems.add(item1);
            QuickEnterData item2 = new QuickEnterData();
            item2.setPicUrl("local.ralbemex.img2130839025");
            item2.setTitle("五折美食汇");
            item2.setType("0");
            item2.setTarget("245");
            topicItems.add(item2);
            QuickEnterData item3 = new QuickEnterData();
            item3.setPicUrl("local.ralbemex.img2130839026");
            item3.setTitle("美的不像样");
            item3.setType("0");
            item3.setTarget("246");
            topicItems.add(item3);
            QuickEnterData item4 = new QuickEnterData();
            item4.setPicUrl("local.ralbemex.img2130839027");
            item4.setTitle("免费唱嗨");
            item4.setType("0");
            item4.setTarget("247");
            topicItems.add(item4);
        }

        // Promos follow the same rule with a minimum of 3. Each built-in promo carries a web page
        // target, which onClick opens in WebActivity.
        youhuiItems = new ArrayList<QuickEnterData>();
        temps = dataManager.queryByType("1");
        youhuiItems.addAll(temps);
        if (youhuiItems.size() < 3) {
            //本地专题服务
            youhuiItems.clear();
            QuickEnterData item1 = new QuickEnterData();
            item1.setPicUrl("local.ralbemex.img2130839028");
            item1.setTitle("周四小浦支付");
            item1.setSubTitle("1元水果周周买");
            item1.setType("1");
            item1.setTarget("http://www.voucher-portal.example/h5/375.html");
            youhuiItems.add(item1);
            QuickEnterData item2 = new QuickEnterData();
            item2.setPicUrl("local.ralbemex.img2130839029");
            item2.setTitle("享工行积分");
            item2.setSubTitle("约您超值观影");
            item2.setType("1");
            item2.setTarget("http://www.voucher-portal.example/h5/411.html");
            youhuiItems.add(item2);
            QuickEnterData item3 = new QuickEnterData();
            item3.setPicUrl("local.ralbemex.img2130839030");
            item3.setTitle("广发万宁卡");
            item3.setSubTitle("积分抵钱购不停");
            item3.setType("1");
            item3.setTarget("http://www.voucher-portal.example/h5/410.html");
            youhuiItems.add(item3);
        }

        gonglueItems = new ArrayList<QuickEnterData>();
        temps = dataManager.queryByType("2");
        gonglueItems.addAll(temps);
        // With no stored guide row, one built-in item is added. The list is never empty afterward,
        // which bindQuickEntries depends on when it reads index 0.
        if (gonglueItems.size() < 1) {
            //本地专题服务
            gonglueItems.clear();
            QuickEnterData item1 = new QuickEnterData();
            item1.setPicUrl("local.ralbemex.img2130839021");
            item1.setTitle("信用卡被吞怎么办?");
            item1.setSubTitle("“都怪自己太大意，没能及时取出银行卡，就这么被吞了。”上周末，南京的小张就遇到了这种问题。");
            item1.setType("3");
            item1.setTarget("http://www.voucher-portal.example/h5/410.html");
            gonglueItems.add(item1);
        }
    }

    /**
     * Pushes the current lists into the header: the topic grid through its adapter, and the promo
     * and guide views set directly. It runs from onCreateView and after each reload message.
     */
    private void bindQuickEntries() {
        topicAdapter.setItems(topicItems);
        topicAdapter.notifyDataSetChanged();
        //youhui
        for (int i = 0; i < youhuiItems.size(); i++) {
            QuickEnterData item = youhuiItems.get(i);
            int localRes = 0;
            // A pic URL of the form "local.ralbemex.img" followed by digits names a bundled
            // drawable, and the digits are used as its resource id. If parsing fails, localRes
            // stays 0 and the URL goes to the image loader instead.
            if (!TextUtils.isEmpty(item.getPicUrl()) && item.getPicUrl().contains("local.ralbemex.img")) {
                try {
                    localRes = Integer.valueOf(item.getPicUrl().replaceAll("local.ralbemex.img", ""));
                } catch (Exception e) {
                }
            }
            // Only indexes 0 to 2 have views, so extra promo items are ignored. With fewer items,
            // the remaining slots keep their earlier content.
            switch (i) {
                case 0:
                    youhui1TitleView.setText(item.getTitle());
                    youhui1SubtitleView.setText(item.getSubTitle());
                    if (localRes > 0) {
                        youhui1ImageView.setImageResource(localRes);
                    } else {
                        Utility.displayImage2(youhui1ImageView, item.getPicUrl(), R.drawable.loading_default_square_mid, null);
                    }
                    break;
                case 1:
                    youhui2TitleView.setText(item.getTitle());
                    youhui2SubtitleView.setText(item.getSubTitle());
                    if (localRes > 0) {
                        youhui2ImageView.setImageResource(localRes);
                    } else {
                        Utility.displayImage2(youhui2ImageView, item.getPicUrl(), R.drawable.loading_default_square_mid, null);
                    }
                    break;
                case 2:
                    youhui3TitleView.setText(item.getTitle());
                    youhui3SubtitleView.setText(item.getSubTitle());
                    if (localRes > 0) {
                        youhui3ImageView.setImageResource(localRes);
                    } else {
                        Utility.displayImage2(youhui3ImageView, item.getPicUrl(), R.drawable.loading_default_square_mid, null);
                    }
                    break;
            }
        }
        //gonglue
        QuickEnterData item = gonglueItems.get(0);
        // The guide image is resolved like the promo images. Example: a pic URL of
        // "local.ralbemex.img42" becomes resource 42 and is set directly, while an empty or remote
        // URL goes to the image loader.
        int localRes = 0;
        if (!TextUtils.isEmpty(item.getPicUrl()) && item.getPicUrl().contains("local.ralbemex.img")) {
            try {
                localRes = Integer.valueOf(item.getPicUrl().replaceAll("local.ralbemex.img", ""));
            } catch (Exception e) {
            }
        }
        gonglueTitleView.setText(item.getTitle());
        gonglueContentView.setText(item.getSubTitle());
        if (localRes > 0) {
            gonglueImageView.setImageResource(localRes);
        } else {
            // Only the guide image uses the rounded-corner options from onCreate. The promo images
            // pass null options.
            Utility.displayImage2(gonglueImageView, item.getPicUrl(), R.drawable.loading_default_square_mid, imageOptions);
        }
    }
}
