/*
 * Builds the credit-card application tab. It is a pull-to-refresh list whose header holds a city
 * label, a bank grid, a theme grid, quick-entry grids, subject cards and a pending-application
 * notice. onCreate fills the bank, theme and quick-entry lists with local defaults and registers
 * for broadcasts and EventBus events. onCreateView then builds the header and its adapters on
 * those lists and starts a refresh. requestApplyIndex fetches the index, and bindIndexData
 * replaces the banks, entries and subject cards, while failures reach uiHandler as toasts.
 * onResume reads stored application records on a background executor to show or hide the notice,
 * and shows the guide dialog once.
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
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ralbemex.adapter.BankAdapter;
import com.ralbemex.adapter.BaseItemAdapter;
import com.ralbemex.adapter.CardListAdapter;
import com.ralbemex.adapter.CommonViewHolder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.database.ApplyRecordDao;
import com.ralbemex.database.OpenCardDao;
import com.ralbemex.data.ApplyCardIndexData;
import com.ralbemex.data.ApplyCardRecordData;
import com.ralbemex.data.CardThemeData;
import com.ralbemex.data.CommBankData;
import com.ralbemex.data.MainQuickData;
import com.ralbemex.data.MainQuickNewData;
import com.ralbemex.data.OpenCardEventData;
import com.ralbemex.data.SubjectCardData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.gps.ui.CityPickerActivity;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.HorizontalListView;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.OpenCardGuideDialog;
import com.ralbemex.ui.SubjectCardView;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.BankDataManager;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class FragmentApplyCard extends Fragment implements View.OnClickListener, MainActivity.TabRefreshListener, XListView.XListViewListener {
    public static boolean needRefresh = true;
    /**
     * The apply-online switch: true sends a card's apply button to the bank's web page, false to
     * the in-app application form (for cards that support it). The single-bank home sets it from
     * the server's "allnormal" flag, where only open="1" turns it off; without that flag it stays
     * on.
     */
    public static boolean sEnabled = true;
    /**
     * Defaults to TYPE_HSK when the fragment has no arguments; only TYPE_YY changes the layout,
     * showing the top entry panel instead of the middle entry grid.
     */
    private String cardType = "TYPE_HSK";
    private XListView mainList;
    private CardListAdapter mainAdapter;
    private BaseItemAdapter subjectAdapter;
    private View focusCardLayout;
    private HorizontalListView focusCardList;
    private CardBroadcastReceiver receiver;
    private TextView cityText;
    private BankAdapter bankAdapter;
    private BaseItemAdapter themeAdapter;
    private BaseItemAdapter entryAdapter;
    private ArrayList<CommBankData> bankList;
    private ArrayList<CardThemeData> themeList;
    private ArrayList<MainQuickNewData> quickList;
    private InnerGridView bankGrid;
    private InnerGridView themeGrid;
    private InnerGridView entryGrid;
    private InnerListView subjectList;
    private DisplayImageOptions imageOptions;
    private OpenCardDao cacheManager;
    /**
     * Source of the stored application records that refreshApplyNotice scans for a pending one.
     */
    private ApplyRecordDao applyRecordDao;
    /**
     * Red dot in the header marking a new application; it follows the have_new_apply flag in
     * AppConfig, which the broadcast sets and a tap on the notice clears.
     */
    private View newApplyPoint;
    /**
     * Notice bar shown only while a pending record exists; tapping it opens the record list.
     */
    private View notifyView;
    private TextView cardNameText;

    private InnerGridView topEntryGrid;

    /**
     * Stores the card type under type_key, which onCreate reads back, so the type decides the
     * header layout built in initViews.
     */
    public static FragmentApplyCard newInstance(String type) {
        FragmentApplyCard fragmentapplycard = new FragmentApplyCard();
        Bundle args = new Bundle();
        args.putString("type_key", type);
        fragmentapplycard.setArguments(args);
        return fragmentapplycard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cardType = getArguments().getString("type_key");
        }
        // Registered here and unregistered in onDestroy; the receiver handles the city-change and
        // have_new_apply actions.
        receiver = new CardBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralbemex.BC_CHANGECITY");
        intentFilter.addAction("have_new_apply");
        intentFilter.addAction("com.huishuak.credit.action.BC_GOTO_INTELLIGENT");
        getActivity().registerReceiver(receiver, intentFilter);
        // Registration lets onEventMainThread refetch the index whenever an OpenCardEventData is
        // posted; onDetach undoes it.
        EventBus.getDefault().register(this);
        cacheManager = OpenCardDao.getInstance(getActivity());
        applyRecordDao = ApplyRecordDao.getInstance(getActivity());
        bankList = new ArrayList();
        themeList = new ArrayList<>();
        quickList = new ArrayList<>();
        // Must run before onCreateView, because the grid adapters are built on bankList, themeList
        // and quickList, so the first draw shows these local defaults until the server answers.
        initData();
        // One placeholder covers loading, failure and empty URIs; images are cached in memory and
        // on disk, and RGB_565 uses two bytes per pixel with no alpha. These options serve the
        // remote icons of the entry grid.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_default_round)
                .showImageOnFail(R.drawable.loading_default_round).showImageForEmptyUri(R.drawable.loading_default_round).
                        cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // newApplyPoint comes from onCreateView, which the lifecycle runs before onResume; the
        // flag is read again here so a change made while the tab was away shows up.
        if (AppConfig.getInstance(getActivity()).getOpenCardFlag("have_new_apply")) {
            newApplyPoint.setVisibility(View.VISIBLE);
        } else {
            newApplyPoint.setVisibility(View.GONE);
        }
        // The record query runs on the shared executor to keep the database read off the UI
        // thread; refreshApplyNotice posts the view change back on its own.
        BankDataManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                refreshApplyNotice();
            }
        });
        // The guide shows only when this tab is visible and was never marked read, and it is
        // marked read right after, so it appears once; onHiddenChanged covers a tab that becomes
        // visible later.
        if (!isHidden()&&!AppConfig.getInstance(getActivity()).isOcGuideReaded()){
            showGuideDialog();
            AppConfig.getInstance(getActivity()).setOcGuideReaded(true);
        }
    }

    private void refreshApplyNotice() {
        List<ApplyCardRecordData> list = applyRecordDao.queryRecords("");
        ApplyCardRecordData pending=null;
        if (Utility.isNonEmpty(list)) {
            // 取第一条状态不是 1/2 且类型不是 2 的记录
            for (ApplyCardRecordData bean : list) {
                // Takes the first record whose applyStatus is neither 1 nor 2 and whose applytype
                // is not 2; e.g. records with status 1, then status 3 with type 1, yield the
                // second. An empty list leaves pending null, so the notice is hidden.
                if ("1".equals(bean.getApplyStatus()) || "2".equals(bean.getApplyStatus())
                        || "2".equals(bean.getApplytype())){
                    continue;
                }
                pending=bean;
                break;
            }
        }
        final ApplyCardRecordData finalPending = pending;
        // getActivity is null once the fragment is detached, which can happen while the background
        // query runs; the result is then dropped.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Views may only change on the UI thread, so the chosen record crosses over through the
        // final copy.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finalPending != null) {
                    notifyView.setVisibility(View.VISIBLE);
                    cardNameText.setText(finalPending.getCardTitle());
                } else {
                    notifyView.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Same check as in onResume, for tabs switched by show and hide: the fragment must be
        // resumed and the guide still unread.
        if (!hidden && isResumed() && !AppConfig.getInstance(getActivity()).isOcGuideReaded()){
            showGuideDialog();
            AppConfig.getInstance(getActivity()).setOcGuideReaded(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout parameters declared on the layout's root element are not
        // applied.
        View parentView = inflater.inflate(R.layout.applycard_fragment, null);
        initViews(parentView);
        // The list is stopped and then started, so each new view begins a single refresh; the
        // fetch itself is requestApplyIndex, which the listener's onRefresh issues.
        mainList.stopRefresh();
        mainList.startRefresh();
        return parentView;
    }

    private void initViews(View parentView) {
        mainList = (XListView) parentView.findViewById(R.id.applycard_main);
        // The fragment is the list's listener, so a pull-to-refresh lands in onRefresh.
        mainList.setXListViewListener(FragmentApplyCard.this);
        cityText = (TextView) parentView.findViewById(R.id.applycard_header_city);
        cityText.setOnClickListener(this);
        // Shows the saved city name, or 北京 when none is stored yet.
        if (!TextUtils.isEmpty(GpsConfig.getInstance(getActivity()).getCityName())) {
            cityText.setText(GpsConfig.getInstance(getActivity()).getCityName());
        } else {
            cityText.setText("北京");
        }
        parentView.findViewById(R.id.applycard_header_process).setOnClickListener(this);
        // Everything except the card list lives in this header view, so the lookups below must run
        // on temp, not parentView.
        View temp = LayoutInflater.from(parentView.getContext()).inflate(R.layout.applycard_header, null);
        bankGrid = (InnerGridView) temp.findViewById(R.id.applycard_banklist);
        bankAdapter = new BankAdapter(getActivity());
        bankGrid.setAdapter(bankAdapter);
        // The bank grid starts with the four local entries from initData; bindIndexData later
        // swaps in the server list.
        bankAdapter.setBanks(bankList);
        bankAdapter.notifyDataSetChanged();
        themeGrid = (InnerGridView) temp.findViewById(R.id.applycard_themegrid);
        setupThemeGrid();
        entryGrid = (InnerGridView) temp.findViewById(R.id.applycard_entry);
        View view_applycard_entry = temp.findViewById(R.id.applycard_entry_mid_main);
        setupEntryGrid();
        subjectList = (InnerListView) temp.findViewById(R.id.applycard_subject_card);
        setupSubjectGrid();
        newApplyPoint = temp.findViewById(R.id.new_apply_point);
        if (AppConfig.getInstance(getActivity()).getOpenCardFlag("have_new_apply")) {
            newApplyPoint.setVisibility(View.VISIBLE);
        } else {
            newApplyPoint.setVisibility(View.GONE);
        }
        notifyView = temp.findViewById(R.id.notify);
        cardNameText = (TextView) temp.findViewById(R.id.card_name);
        notifyView.setOnClickListener(this);
        focusCardLayout = temp.findViewById(R.id.focus_card);
        focusCardList = (HorizontalListView) temp.findViewById(R.id.applycard_focus_cardlist);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        mainList.addHeaderView(temp);
        mainAdapter = new CardListAdapter(getActivity());
        mainList.setAdapter(mainAdapter);
        topEntryGrid= (InnerGridView) temp.findViewById(R.id.applycard_top_entry);
        //TYPE_YY 显示顶部入口，其余类型显示中部入口
        View view_applycard_entry_top_main = temp.findViewById(R.id.applycard_entry_top_main);

        // Only TYPE_YY shows the six-item top panel; any other type, including null from arguments
        // that lack type_key, shows the middle entry grid.
        if("TYPE_YY".equals(cardType)){
            view_applycard_entry_top_main.setVisibility(View.VISIBLE);
            view_applycard_entry.setVisibility(View.GONE);
        }else{
            view_applycard_entry_top_main.setVisibility(View.GONE);
            view_applycard_entry.setVisibility(View.VISIBLE);
        }

        // The top grid is filled for every type, even when its panel is hidden.
        setupTopEntries();
    }

    private void setupThemeGrid() {
        // Each theme tile opens the card list, filtered by the tile's themeId and titled with its
        // name.
        themeGrid.setAdapter(themeAdapter = new BaseItemAdapter<CardThemeData>(getActivity(), R.layout.applycard_theme_grid_item, themeList) {
            @Override
            protected void bindView(CommonViewHolder holder, final CardThemeData theme) {
                holder.setImageRes(R.id.theme_logo, theme.getThemeLogo());
                holder.setText2(R.id.theme_name, theme.getThemeName());
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), OpenCardListActivity.class);
                        intent.putExtra("themeId", theme.getThemeId());
                        intent.putExtra("themeName", theme.getThemeName());
                        startActivity(intent);
                    }
                });
            }
        });
    }

    private void setupEntryGrid() {
        entryGrid.setAdapter(entryAdapter = new BaseItemAdapter<MainQuickNewData>(getActivity(), R.layout.applycard_entry_grid_item, quickList) {
            @Override
            protected void bindView(CommonViewHolder holder, final MainQuickNewData entry) {
                //本地图片：picUrl 去掉前缀后是资源 id
                if (entry.getPicUrl() != null && entry.getPicUrl().contains("RALBEMEX.LOCAL.IMG")) {
                    // Local entries carry the prefix followed by a drawable id; e.g. the prefix
                    // plus 42 becomes 42 after the replace and is parsed back into the id. Any
                    // other URL, or null, goes to the image loader with the round placeholder.
                    holder.setImageRes(R.id.entry_logo, Integer.parseInt(entry.getPicUrl().replace("RALBEMEX.LOCAL.IMG", "")));
                } else {
                    Utility.displayImage2((ImageView) holder.findViewById(R.id.entry_logo), entry.getPicUrl(), R.drawable.loading_default_round, imageOptions);
                }
                holder.setText2(R.id.entry_name, entry.getTitle());
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // A non-empty actionType hands the entry to Utility.openPageByType with
                        // its type, title and two parameters. Otherwise the title picks one of
                        // three local screens, and any other title does nothing.
                        if (!TextUtils.isEmpty(entry.getActionType())) {
                            Utility.openPageByType(getActivity(), entry.getType(), entry.getActionType(), entry.getTitle(), entry.getParam01(), entry.getParam02());
                        } else {
                            if ("办卡进度".equals(entry.getTitle())) {
                                intent.setClass(getActivity(), ApplyCardRecordListActivity.class);
                                startActivity(intent);
                            } else if ("银行服务".equals(entry.getTitle())) {
                                intent.setClass(getActivity(), BankServerActivity.class);
                                startActivity(intent);
                            } else if ("用卡攻略".equals(entry.getTitle())) {
                                intent.setClass(getActivity(), GongLueMainActivity.class);
                                startActivity(intent);
                            }

                        }
                    }
                });
            }
        });
    }

    private void setupSubjectGrid() {
        // bindView casts each row's root to SubjectCardView, so the row layout's root must be one;
        // the list stays empty until bindIndexData supplies subject cards.
        subjectList.setAdapter(subjectAdapter = new BaseItemAdapter<SubjectCardData>(getActivity(), R.layout.subject_list_item) {
            @Override
            protected void bindView(CommonViewHolder holder, SubjectCardData item) {
                ((SubjectCardView) holder.getRootView()).setData(item);
            }
        });
    }

    private void requestApplyIndex() {
        // Common parameters go out as headers, with ibankids added: the user's stored bank string
        // with each # turned into a comma, e.g. 13#15 becomes 13,15.
        String url = AppConfig.getInstance(getActivity()).getCardApplyIndexUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());
        params.put("ibankids", AppConfig.getInstance(getActivity()).getAtlUserBank().replaceAll("#", ","));
        new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, Exception e) {
                // Errors go to uiHandler with the what-code it handles, and msg.obj carries the
                // toast text as a string resource id.
                Message msg = Message.obtain();
                msg.what = 1048576;
                msg.obj = R.string.friendly_error_toast;
                uiHandler.sendMessage(msg);
                mainList.stopRefresh();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) throws XmlPullParserException, IOException {
                // Binding happens before stopRefresh, so the list leaves its refresh state with
                // the new data already in place.
                bindIndexData(jsonObject);
                mainList.stopRefresh();
            }

            @Override
            public void onFailure(String message) {
                Message msg = Message.obtain();
                // Only a message of exactly ConnectTimeoutException selects the time-out text; any
                // other message shows the generic error.
                if (!TextUtils.isEmpty(message) && "ConnectTimeoutException".equals(message)) {
                    msg.obj = R.string.access_time_out;
                } else {
                    msg.obj = R.string.friendly_error_toast;
                }
                msg.what = 1048576;
                uiHandler.sendMessage(msg);
                mainList.stopRefresh();
            }
        });
    }

    private void bindIndexData(JSONObject jsonObject) {
        // The payload sits under the data key; a null parse result keeps whatever the grids show
        // now, including the local defaults.
        ApplyCardIndexData result = JSON.parseObject(Utility.getJsonString(jsonObject,"data"), ApplyCardIndexData.class);
        if(result==null){
            return;
        }
        //获取首页banklist，添加一个全部银行
        List<CommBankData> tempBankDataList=new ArrayList<>();
        // Server banks come first and the all-banks entry is appended last, as in initData; e.g.
        // five server banks give six tiles.
        tempBankDataList.addAll(result.getBankList());
        tempBankDataList.add(createAllBanksItem());
        bankAdapter.setBanks(tempBankDataList);
        //快捷入口
        List<MainQuickNewData> tempQuickDataList = new ArrayList<>();
        // The server's operation entry leads and the three local entries follow, giving four items
        // in the middle grid.
        tempQuickDataList.add(result.getOperation());
        tempQuickDataList.addAll(createQuickEntries());
        entryAdapter.replaceItems(tempQuickDataList);
        subjectAdapter.replaceItems(result.getSubjectCards());
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is set on every intent built here, whether it is started through
        // the activity or the fragment.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (v.getId()) {
            case R.id.applycard_header_city:
                intent.setClass(getActivity(), CityPickerActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.applycard_header_process:
                intent.setClass(getActivity(), ApplyCardInformationActivity.class);
                getActivity().startActivity(intent);
                break;
            // Opening the record list from the notice counts as seeing the new application, so
            // both the stored flag and the dot are cleared.
            case R.id.notify:
                intent.setClass(getActivity(), ApplyCardRecordListActivity.class);
                startActivity(intent);
                AppConfig.getInstance(getActivity()).setHaveNewApply(false);
                newApplyPoint.setVisibility(View.GONE);
                break;
            case R.id.opencard_activate:
                intent.setClass(getActivity(), ApplyCardInformationActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * EventBus calls this on the main thread for each posted OpenCardEventData, and the index is
     * fetched again.
     */
    public void onEventMainThread(OpenCardEventData data) {
        requestApplyIndex();
    }

    private class CardBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A city change reloads the label from GpsConfig and restarts the list refresh, so the
            // index is requested again.
            if ("com.ralbemex.BC_CHANGECITY".equals(intent.getAction())) {
                cityText.setText(GpsConfig.getInstance(getActivity()).getCityName());
                mainList.startRefresh();
            } else if ("have_new_apply".equals(intent.getAction())) {
                // A new application sets the stored flag and shows the dot at once, so the dot
                // survives until the notice is tapped.
                AppConfig.getInstance(getActivity()).setHaveNewApply(true);
                newApplyPoint.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check pairs with the registration in onCreate.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onTabRefresh(boolean init) {
    }


    private void initData() {
        // Parallel arrays: the name and id at the same index form one bank, so both arrays must
        // keep the same length.
        String[] bankNames = new String[]{"招行银行", "建设银行", "中国银行"};
        String[] bankIds = new String[]{"21", "13", "15"};
        for (int i = 0; i < bankNames.length; i++) {
            CommBankData bank = new CommBankData();
            bank.setBankName(bankNames[i]);
            bank.setBankId(bankIds[i]);
            bankList.add(bank);
        }
        // The all-banks entry closes the list, giving four tiles in all.
        bankList.add(createAllBanksItem());
        String[] themeNames = new String[]{"人气颜值卡", "网络主题卡", "商旅航空卡", "有车一族卡"};
        // Names, logos and ids pair by index, four of each; the ids are what the theme tiles pass
        // on to OpenCardListActivity.
        int[] themeLogos = new int[]{R.drawable.im_hot, R.drawable.im_qq, R.drawable.im_airplane, R.drawable.im_car};
        String[] themeIds = new String[]{"13", "10", "3", "4"};
        for (int i = 0; i < themeNames.length; i++) {
            CardThemeData theme = new CardThemeData();
            theme.setThemeName(themeNames[i]);
            theme.setThemeLogo(themeLogos[i]);
            theme.setThemeId(themeIds[i]);
            themeList.add(theme);
        }

        // Seeds the middle grid with the three local entries until bindIndexData adds the server's
        // operation entry in front.
        quickList.addAll(createQuickEntries());
    }

    private List<MainQuickNewData> createQuickEntries() {
        // Each picUrl is the local-image prefix plus a drawable id, which setupEntryGrid parses
        // back. Clicks on these entries match on their titles, so changing a title here needs the
        // same change in setupEntryGrid.
        MainQuickNewData opi = new MainQuickNewData();
        opi.setTitle("办卡进度");
        opi.setPicUrl("RALBEMEX.LOCAL.IMG" + R.drawable.applycard_top_entry_banka_icon);
        MainQuickNewData ops = new MainQuickNewData();
        ops.setTitle("银行服务");
        ops.setPicUrl("RALBEMEX.LOCAL.IMG" + R.drawable.applycard_top_entry_fuwu_icon);
        MainQuickNewData opgl = new MainQuickNewData();
        opgl.setTitle("用卡攻略");
        opgl.setPicUrl("RALBEMEX.LOCAL.IMG" + R.drawable.applycard_top_entry_gonglue_icon);
        List<MainQuickNewData> dataList = new ArrayList<>();
        dataList.add(opi);
        dataList.add(ops);
        dataList.add(opgl);
        return dataList;
    }

    private void showGuideDialog() {
        // Four steps in display order, each with a title, a subtitle, a drawable and a
        // description, handed to OpenCardGuideDialog.
        List<MainQuickData> list=new ArrayList<>();
        MainQuickData quickData= new MainQuickData();
        quickData.setTitle("办卡第一步");
        quickData.setSubTitle("选一张喜欢的卡");
        quickData.setmIntValue(R.drawable.oc_guide_one);
        quickData.setExtends1("高额卡、优惠多、能积分，多种选择，总有一款信用卡适合你。");
        MainQuickData quickData1= new MainQuickData();
        quickData1.setTitle("申卡资料很重要");
        quickData1.setSubTitle("认真填写资料");
        quickData1.setmIntValue(R.drawable.oc_guide_two);
        quickData1.setExtends1("高学历、高收入、信用良好更受银行欢迎，确保填写信息真实有效。");
        MainQuickData quickData2= new MainQuickData();
        quickData2.setTitle("提交等待审核");
        quickData2.setSubTitle("关注办卡进度");
        quickData2.setmIntValue(R.drawable.oc_guide_three);
        quickData2.setExtends1("提交资料后，银行会在15个工作日内以短信或电话形式告知结果，多关注办卡进度。");
        MainQuickData quickData3= new MainQuickData();
        quickData3.setTitle("刷卡前最后一步");
        quickData3.setSubTitle("立刻激活卡片");
        quickData3.setmIntValue(R.drawable.oc_guide_four);
        quickData3.setExtends1("激活卡片后就能正常使用，别忘记去卡管家记录还款日，以防逾期。");
        list.add(quickData);
        list.add(quickData1);
        list.add(quickData2);
        list.add(quickData3);
        new OpenCardGuideDialog.OpenCardGuideDialogBuilder(getActivity()).setItems(list).build().show();
    }

    private CommBankData createAllBanksItem() {
        // Shared by initData and bindIndexData, so both the local and the server bank lists end
        // with this same entry.
        CommBankData allbank = new CommBankData();
        allbank.setBankName("全部银行");
        allbank.setBankId("");
        return allbank;
    }
    /**
     * 设置顶部入口的item
     */
    private void setupTopEntries() {
        // Titles and icons pair by index, and the click switch maps positions 0 to 5 in the same
        // order, so reordering one array means reordering the other and the switch.
        List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
        String[] strings = {"账单查询", "办卡进度", "银行服务", "一键提额", "用卡攻略", "特惠快讯"};//账单查询、办卡进度、银行服务、一键提额、用卡攻略、特惠快讯
        Integer[] icons = {R.drawable.applycard_top_entry_zhangdan_icon, R.drawable.applycard_top_entry_banka_icon, R.drawable.applycard_top_entry_fuwu_icon, R.drawable.applycard_top_entry_tie_icon, R.drawable.applycard_top_entry_gonglue_icon, R.drawable.applycard_top_entry_youhui_icon};
        // The bound 6 must match the length of both arrays.
        for (int i = 0; i < 6; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("title", strings[i]);
            map.put("img", icons[i]);
            mData.add(map);
        }
        // SimpleAdapter binds the title key to the text view and the img key, an Integer resource
        // id, to the image view.
        SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(), mData, R.layout.applycard_top_entry_item, new String[]{"title", "img"}, new int[]{R.id.applycard_top_entry_item_title, R.id.applycard_top_entry_item_img});
        topEntryGrid.setAdapter(simpleAdapter);
        topEntryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                switch (position){
                    case 0:
                        intent.setClass(getActivity(), CardBillMangerActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent.setClass(getActivity(), ApplyCardRecordListActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        intent.setClass(getActivity(), BankServerActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        intent.setClass(getActivity(),IncreaseLimitBankListActivity.class);
                        startActivity(intent);
                        break;
                    case 4:
                        intent.setClass(getActivity(),GongLueMainActivity.class);
                        startActivity(intent);
                        break;
                    case 5:
                        intent.setClass(getActivity(),FavorableInfoListActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages can arrive after the fragment is removed, when there is no activity for the
            // toast; they are dropped then.
            if (!isAdded()) {
                return;
            }
            super.handleMessage(msg);
            // Every message that gets through ends the list refresh, whatever its what-code.
            mainList.stopRefresh();

            switch (msg.what) {
                // This what-code shows the error text resource carried in msg.obj.
                case 1048576:
                    // msg.obj holds a string resource id, so the Integer cast selects the resource
                    // overload of makeText.
                    Toast.makeText(getActivity(), (Integer) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // A pull-to-refresh fetches the whole index again; onLoadMore below is empty, so loading
        // more does nothing.
        requestApplyIndex();
    }

    @Override
    public void onLoadMore() {

    }
}
