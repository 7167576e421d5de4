/*
 * Runs a credit-card offer browser with a list page and a map page in a ViewPager, under four
 * filter tabs for bank, category, area and offer type. Each filter listener writes its choice into
 * the static poiSearchKey and then calls refreshFragments, so both pages are asked to reload
 * against the same key. onCreate seeds that key from intent extras, the stored user banks and the
 * GPS city, builds the views, and then starts loadAreaData. The area response is parsed on a
 * worker thread into CityAreaDao, and a message to uiHandler then rebuilds the area filter on the
 * main thread. A broadcast receiver registered in onCreate and removed in onDestroy animates the
 * title bar, refreshes the map or rebuilds the bank filter.
 */
package com.ralbemex.credit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.adapter.FragmentTabAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.database.CityAreaDao;
import com.ralbemex.data.CityAreaData;
import com.ralbemex.data.FilterItemData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.POISearchkeyData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.filter.FilterTabView;
import com.ralbemex.filter.FilterViewMulti;
import com.ralbemex.filter.FilterViewSingle;
import com.ralbemex.filter.OnFilterSelectedListener;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.FixedSpeedScroller;
import com.ralbemex.ui.FlipPageTransformer;
import com.ralbemex.ui.ViewPager;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements OnClickListener so that one onClick, switching on the view id, serves the back,
 * search and map-switch views wired in initTitleAndViews.
 */
public class CreditSaleActivity extends BaseActivity implements OnClickListener {

    private SaleReceiver saleReceiver;
    private CityAreaDao dataManager;
    /**
     * Read once in onCreate from GpsConfig and then used as the city key of the search, the root
     * id for the cached areas in initAreaFilter, and the ipareaid header of the area request.
     */
    private String cityCode;
    /**
     * Entry 0 is the all-banks item with an empty key. The other names are turned into keys
     * through RalbemexMap by exact name, and onCreate matches display names against this array to
     * preselect one.
     */
    public final static String[] bankNames = { "银行", "招商银行", "建设银行", "工商银行", "中国银行", "农业银行",
            "浦发银行", "兴业银行", "中信银行", "民生银行", "广发银行", "交通银行", "华夏银行", "上海银行",
            "光大银行", "北京银行", "平安银行", "包商银行", "花旗银行", "重庆银行", "渣打银行", "广州银行", "天津银行",
            "邮政储蓄" };
    /**
     * categoryNames, channelKeys and categoryIcons are parallel arrays of ten entries each,
     * indexed together by initChannelFilter. The channel index taken from the intent in onCreate
     * indexes the names and the keys, so it must stay within 0 to 9.
     */
    public final static String[] categoryNames = { "全部分类", "美食", "电影", "娱乐",
            "购物", "丽人", "汽车", "酒店", "生活", "航空" };
    public final static String[] channelKeys = { "", "CHNFOOD", "CHNMOVIE", "CHNAMUSE", "CHNBUY", "CHNLADY", "CHNCAR", "CHNHOTEL", "CHNLEFE", "CHNLAIR" };
    public final static int[] categoryIcons = { R.drawable.chn_left_all,
            R.drawable.chn_left_food, R.drawable.chn_left_movie,
            R.drawable.chn_left_ktv, R.drawable.chn_left_buy,
            R.drawable.chn_left_lady, R.drawable.chn_left_car,
            R.drawable.chn_left_hotel, R.drawable.chn_left_life,
            R.drawable.chn_left_air };
    /**
     * The shared search key that every filter listener writes. onCreate replaces it with a fresh
     * instance and onDestroy sets it to null, so it only holds a usable value while an instance of
     * this activity is alive.
     */
    public static POISearchkeyData poiSearchKey = new POISearchkeyData();

    /**
     * Kept so that onDestroy can cancel an area download that is still running.
     */
    private BaseRequest areaRequest;
    private View titleBar;
    /**
     * Loaded in onCreate and played only by SaleReceiver: the root pair on viewPager and the title
     * pair on titleBar.
     */
    private Animation rootInAnim;
    private Animation rootOutAnim;
    private Animation titleInAnim;
    private Animation titleOutAnim;

    private TextView backView;
    private ImageView mapSwitchView;
    private FilterTabView filterTabView;
    private ViewPager viewPager;
    /**
     * Stays null when the reflective swap in initViewPager fails, and in that case the pager keeps
     * its own scroll speed.
     */
    private FixedSpeedScroller pageScroller;


    /**
     * The multi-level filters take a menu list plus one sub list per menu entry. otherFilter is a
     * flat single list.
     */
    private FilterViewMulti bankFilter, channelFilter, areaFilter;
    private FilterViewSingle otherFilter;

    private FragmentLBSMap mapFragment;
    private FragmentLBSList listFragment;

    /**
     * A final int set from a literal is a compile-time constant, which lets handleMessage use it
     * as a case label.
     */
    private final int cityMessageWhat = 0x1121;

    /**
     * Starts false, so updateMapListSwitch first shows the list page at index 0.
     */
    private boolean mapMode = false;

    /**
     * Filled by initFilterTabs in the order bank, category, area, other, which has to match the
     * order of the tab titles handed to filterTabView.setData.
     */
    private ArrayList<View> filterViews = new ArrayList<View>();
    private String bankTitle = "银行";
    /**
     * Set in onCreate before initBankFilter runs, then passed to bankFilter.selectPosition. Menu 0
     * is all banks and menu 1 is the user's banks. A later rebuild from SaleReceiver reuses these
     * start values.
     */
    private int bankMenuIndex = 0;
    private int bankSubIndex = 0;
    /**
     * Come from the intent extras and select the starting category and subcategory in
     * channelFilter. channelIndex also picks the channel tab title and the level-one channel key.
     */
    private int channelIndex = 0;
    private int channelSubIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_sale);
        // A new key for each creation, so filter choices left over from an earlier instance are
        // not reused.
        poiSearchKey = new POISearchkeyData();
        AVAnalytics.onEvent(this, "进入信用卡优惠首页");
        dataManager = CityAreaDao.getInstance(this);

        // 初始化参数
        String openBankAbbr = getIntent().getStringExtra("OPEN_BNAK_KEY");
        if (TextUtils.isEmpty(openBankAbbr)) {

        }
        // Three cases. With no extra and some stored user banks, start on the user's-banks menu
        // (menu 1, item 0) with FOCUSBANK_KEY as the bank key. With FOCUSBANK_KEY and stored
        // banks, use the same menu. Any other short name selects that bank inside the all-banks
        // menu.
        if (TextUtils.isEmpty(openBankAbbr)) {
            if (!TextUtils.isEmpty(AppConfig.getInstance(this)
                    .getAtlUserBank())) {
                poiSearchKey.setBankKey(openBankAbbr);
                bankMenuIndex = 1;
                bankSubIndex = 0;
                bankTitle = "我的银行";
                // Written last, so FOCUSBANK_KEY is the bank key this branch ends with.
                poiSearchKey.setBankKey("FOCUSBANK_KEY");
            }
        } else {
            if ("FOCUSBANK_KEY".equals(openBankAbbr)) {
                if (!TextUtils.isEmpty(AppConfig.getInstance(this)
                        .getAtlUserBank())) {
                    poiSearchKey.setBankKey(openBankAbbr);
                    bankMenuIndex = 1;
                    bankSubIndex = 0;
                    bankTitle = "我的银行";
                }

            } else {
                // The abbreviation is used as the bank key as it is. The loop below only positions
                // the menu and sets the tab title.
                poiSearchKey.setBankKey(openBankAbbr);
                bankMenuIndex = 0;
                String bankName = RalbemexMap
                        .getBankNameBySimplename(openBankAbbr);
                // The bank's display name is looked up by position in bankNames. For example, a
                // name equal to "招商银行" gives bankSubIndex 1 and that title. When nothing matches,
                // the index stays 0 and the title stays "银行".
                for (int i = 0; i < bankNames.length; i++) {
                    if (bankName.equals(bankNames[i])) {
                        bankSubIndex = i;
                        bankTitle = bankName;
                        break;
                    }
                }

            }
        }
        // Both default to 0, which is the all-categories entry. channelIndex is used as an array
        // index just below, so it has to be in range.
        channelIndex = getIntent().getIntExtra("CLASS_LEVLE1_KEY", 0);
        channelSubIndex = getIntent().getIntExtra("CLASS_LEVLE2_KEY", 0);

        poiSearchKey.setChannelKeyLv1(channelKeys[channelIndex]);
        // The city code is fixed for this instance. A later location broadcast only refreshes the
        // map and does not change it.
        cityCode = GpsConfig.getInstance(this).getCityCode();
        poiSearchKey.setCityKey(cityCode);


        // 注册广播实例
        saleReceiver = new SaleReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralbemex.BC_START_RECOVER");
        intentFilter.addAction("com.ralbemex.BC_START_REDUCE");
        intentFilter.addAction("com.ralbemex.BC_NEWLOCATION");
        intentFilter.addAction("com.ralbemex.com.ACTION.MYCREDITCARD_REFRESH");
        // onReceive runs on the main thread, so it cannot run before onCreate returns, and by then
        // titleBar and viewPager are set.
        registerReceiver(saleReceiver, intentFilter);

        rootInAnim = AnimationUtils.loadAnimation(this, R.anim.root_in);
        rootOutAnim = AnimationUtils.loadAnimation(this, R.anim.root_out);
        titleInAnim = AnimationUtils.loadAnimation(this, R.anim.title_in);
        titleOutAnim = AnimationUtils.loadAnimation(this, R.anim.title_out);
        // The views are built before the download starts. The area filter is first filled from
        // whatever areas are already cached and is rebuilt once loadAreaData finishes.
        initTitleAndViews();
        backView.setText(GpsConfig.getInstance(this).getCityName());
        // 加载位置数据
        loadAreaData(cityCode);
    }

    @Override
    protected void onDestroy() {
        // Cleanup is in reverse order of setup: stop the broadcasts, cancel the pending area
        // request, then let the filter tab run its own cancel.
        super.onDestroy();
        if (saleReceiver != null) {
            unregisterReceiver(saleReceiver);
        }
        if (areaRequest != null) {
            areaRequest.cancel();
        }
        if (filterTabView != null) {
            filterTabView.onCancel();
        }
        // Clears the shared key. After this, a callback that still uses it would see null.
        poiSearchKey = null;
    }

    private void initTitleAndViews() {
        titleBar = findViewById(R.id.creditsale_titlebar);
        backView = (TextView) findViewById(R.id.creditsale_back);
        backView.setOnClickListener(this);
        findViewById(R.id.creditsale_search).setOnClickListener(this);
        mapSwitchView = (ImageView) findViewById(R.id.creditsale_mapswitch);
        mapSwitchView.setOnClickListener(this);

        // filterTabView has to be found before initFilterTabs, which hands it the titles and
        // filter views.
        filterTabView = (FilterTabView) findViewById(R.id.creditsale_filtertab);
        initFilterTabs();

        // viewPager is set after the filters, so filter listeners, which call into the fragments,
        // are wired before the fragments exist. refreshFragments checks both fragments for null
        // for this reason.
        viewPager = (ViewPager) findViewById(R.id.creditsale_viewpager);
        initViewPager();
    }

    private void initViewPager() {
        // Swiping is turned off, so pages change only through updateMapListSwitch.
        viewPager.setSlideDisable(true);
        try {
            Field mScroller;
            // Swaps the pager's private field named "m" for a FixedSpeedScroller by reflection so
            // that a page switch takes a set time. Any exception is only printed, and pageScroller
            // then stays null.
            mScroller = ViewPager.class.getDeclaredField("m");
            mScroller.setAccessible(true);
            pageScroller = new FixedSpeedScroller(viewPager.getContext(),
                    new AccelerateInterpolator());
            mScroller.set(viewPager, pageScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pageScroller != null) {
            // With the custom scroller in place, each switch between list and map takes 500 ms.
            pageScroller.setScrollDuration(500);
        }
        // 设置切换Page的动画样式
        viewPager.setPageTransformer(true, new FlipPageTransformer());
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        mapFragment = new FragmentLBSMap();
        listFragment = new FragmentLBSList();
        // The order sets the page indices: list at 0 and map at 1, the indices updateMapListSwitch
        // passes to setCurrentItem.
        fragments.add(listFragment);
        fragments.add(mapFragment);

        viewPager.setAdapter(new FragmentTabAdapter(
                getSupportFragmentManager(), fragments));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {

            }
        });
        // A limit of 2 keeps both pages attached when the other is showing, so refreshFragments
        // can reach either fragment.
        viewPager.setOffscreenPageLimit(2);
        // 初始化模式
        updateMapListSwitch();

    }

    /**
     * Keeps the switch icon and the current page in step with mapMode. It is called once during
     * setup and again on each press of the map switch.
     */
    private void updateMapListSwitch() {
        if (mapMode) {
            mapSwitchView.setImageResource(R.drawable.main_tab_map);
            viewPager.setCurrentItem(1);

        } else {
            mapSwitchView.setImageResource(R.drawable.main_tab_list);
            viewPager.setCurrentItem(0);

        }
    }

    private void initFilterTabs() {
        bankFilter = new FilterViewMulti(this);
        // Each filter is filled with data before it is added to filterViews. The area filter is
        // added empty and filled by initAreaFilter at the end.
        initBankFilter();
        filterViews.add(bankFilter);

        channelFilter = new FilterViewMulti(this);
        initChannelFilter();
        filterViews.add(channelFilter);

        areaFilter = new FilterViewMulti(this);
        filterViews.add(areaFilter);

        otherFilter = new FilterViewSingle(this);
        initOtherFilter();
        filterViews.add(otherFilter);
        // Runs after all four views are in the list. When no areas are cached yet, areaFilter gets
        // no data here and waits for the rebuild message from loadAreaData.
        initAreaFilter();

        ArrayList<String> titles = new ArrayList<String>();
        titles.add("银行");
        // The category tab starts with the name of the category from the intent. The bank tab
        // title is replaced by bankTitle on the next line.
        titles.add(categoryNames[channelIndex]);
        titles.add("附近");
        titles.add("全部优惠");
        filterTabView.setData(titles, filterViews);
        filterTabView.setFirstMenuTitle(bankTitle);

    }

    /**
     * The user's banks are stored as ids joined by "#". bankList becomes ["我的银行", the names of
     * each id, "编辑关注"], or only ["编辑关注"] when nothing is stored.
     */
    private void initBankFilter() {
        ArrayList<String> bankList = new ArrayList<String>();
        String userBanks = AppConfig.getInstance(this).getAtlUserBank();
        if (!TextUtils.isEmpty(userBanks)) {
            bankList.add("我的银行");
            if (!TextUtils.isEmpty(userBanks)) {
                String[] bankArray = userBanks.split("#");
                for (int i = 0; i < bankArray.length; i++) {
                    bankList.add(RalbemexMap.getBankInfoById(bankArray[i])
                            .getName());
                }
            }
        }
        bankList.add("编辑关注");
        // The count leaves out the two fixed entries. For example, "id1#id2" gives a list of 4
        // entries and "我的银行(2)". An empty store gives a list of 1, and max(1 - 2, 0) shows 0.
        String[] menuArrray = {"全部银行",
                "我的银行(" + Math.max(bankList.size() - 2, 0) + ")"};

        ArrayList<FilterItemData> menuGroup = new ArrayList<FilterItemData>();
        for (int i = 0; i < menuArrray.length; i++) {
            FilterItemData itemData = new FilterItemData();
            itemData.setTitle(menuArrray[i]);
            itemData.setKey("");
            itemData.setIsParent(true);
            menuGroup.add(itemData);
        }

        ArrayList<ArrayList<FilterItemData>> subGroup = new ArrayList<ArrayList<FilterItemData>>();
        ArrayList<FilterItemData> subList = new ArrayList<FilterItemData>();
        // Sub list 0 holds every entry in bankNames. Entry 0 gets an empty key and the others get
        // their short name looked up by display name.
        for (int i = 0; i < bankNames.length; i++) {

            FilterItemData itemData = new FilterItemData();
            itemData.setTitle(bankNames[i]);
            if (i == 0) {
                itemData.setKey("");
            } else {
                itemData.setKey(RalbemexMap
                        .getBankSimpleNameByName(bankNames[i]));
            }
            itemData.setIsParent(false);
            subList.add(itemData);
        }
        subGroup.add(subList);

        subList = new ArrayList<FilterItemData>();
        // When no banks are stored, the user's-banks menu holds only the edit entry. Otherwise the
        // first entry is the focus marker, the last is the edit marker, and the entries between
        // carry the bank short names.
        if (1 == bankList.size()) {
            FilterItemData itemData = new FilterItemData();
            itemData.setKey("EDITBANK_KEY");
            itemData.setTitle(bankList.get(0));
            itemData.setIsParent(false);
            subList.add(itemData);
        } else {
            for (int i = 0; i < bankList.size(); i++) {
                FilterItemData itemData = new FilterItemData();
                itemData.setTitle(bankList.get(i));
                if (i == 0) {
                    itemData.setKey("FOCUSBANK_KEY");
                } else if (bankList.size() - 1 == i) {
                    itemData.setKey("EDITBANK_KEY");
                } else {
                    itemData.setKey(RalbemexMap
                            .getBankSimpleNameByName(bankList.get(i)));
                }
                itemData.setIsParent(false);
                subList.add(itemData);
            }
        }

        subGroup.add(subList);

        bankFilter.setData(menuGroup, subGroup);
        // Restores the selection computed in onCreate. This also happens each time the bank filter
        // is rebuilt.
        bankFilter.selectPosition(bankMenuIndex, bankSubIndex);
        bankFilter.setFilterViewListener(new OnFilterSelectedListener() {

            @Override
            public void onFilterSelected(String title, String menuKey,
                                     String subKey) {
                // The stored filter key is cleared for the all-banks entry and for the edit entry.
                // FOCUSBANK_KEY is stored only while user banks exist. Any real bank short name is
                // stored as it is.
                if (TextUtils.isEmpty(subKey) || "EDITBANK_KEY".equals(subKey)) {
                    AppConfig.getInstance(CreditSaleActivity.this).setBankFilterKey("");
                } else if ("FOCUSBANK_KEY".equals(subKey)) {
                            if (!TextUtils.isEmpty(AppConfig
                                    .getInstance(CreditSaleActivity.this)
                                    .getAtlUserBank())) {
                                AppConfig.getInstance(CreditSaleActivity.this).setBankFilterKey(subKey);
                        }
                    } else {
                    AppConfig.getInstance(CreditSaleActivity.this).setBankFilterKey(subKey);
                }
                // The search key always takes subKey, marker values included, whatever was stored
                // above.
                poiSearchKey.setBankKey(subKey);
                refreshFragments();
                filterTabView.selectItem(title);
            }
        });

    }

    private void initChannelFilter() {
        // 美食,电影,娱乐,购物,丽人,汽车,酒店,生活,航空

        ArrayList<String[]> subArrayList = new ArrayList<String[]>();
        ArrayList<String[]> subKeyList = new ArrayList<String[]>();
        subArrayList.add(new String[]{});
        subKeyList.add(new String[]{});
        // Each non-empty sub array starts with an "all" entry keyed "", which means the whole
        // category. Names and keys must have equal lengths, because the loop below indexes both
        // with the same j.
        subArrayList.add(new String[]{"全部美食", "小吃快餐", "咖啡", "火锅", "日韩料理",
                "蛋糕甜点", "自助餐", "烧烤", "西餐", "粤菜", "川湘菜", "新疆菜", "江浙菜", "其他"});
        subKeyList.add(new String[]{"", "KC", "KF", "HG", "RHLL", "DGTD", "ZZ", "SK", "XC", "YC", "CXC", "XJC", "JZC", "OTHER"});

        subArrayList.add(new String[]{});
        subKeyList.add(new String[]{});
        subArrayList.add(new String[]{"全部娱乐", "KTV", "酒吧", "足疗按摩", "运动健身",
                "旅游", "其他"});
        subKeyList.add(new String[]{"", "KTV", "JIUB", "ZL", "YDJS", "LVU", "OTHER"});
        subArrayList.add(new String[]{"全部购物", "百货超市", "数码电器", "家居装潢",
                "网购", "其他"});
        subKeyList.add(new String[]{"", "BH", "SHUM", "JIAZ", "WGOU", "OTHER"});
        subArrayList.add(new String[]{"全部丽人", "美发", "美容spa", "写真", "瑜伽", "其他"});
        subKeyList.add(new String[]{"", "MF", "SPA", "XZ", "YUJ", "OTHER"});
        subArrayList.add(new String[]{"全部汽车", "汽车维修美容", "汽车保险", "加油",
                "其他"});
        subKeyList.add(new String[]{"", "MEIR", "BAOX", "JIAY", "OTHER"});
        subArrayList.add(new String[]{"全部酒店", "星级酒店", "快捷酒店", "其他"});
        subKeyList.add(new String[]{"", "XINGJ", "KJIE", "OTHER"});
        subArrayList.add(new String[]{"全部生活", "培训课程", "医疗保健", "母婴亲子",
                "其他"});
        subKeyList.add(new String[]{"", "PEIX", "YIL", "MUY", "OTHER"});
        subArrayList.add(new String[]{"全部航空", "机票优惠", "机场专车", "其他"});
        subKeyList.add(new String[]{"", "JIP", "ZC", "OTHER"});
        ArrayList<FilterItemData> menuGroup = new ArrayList<FilterItemData>();
        ArrayList<ArrayList<FilterItemData>> subGroup = new ArrayList<ArrayList<FilterItemData>>();
        for (int i = 0; i < categoryNames.length; i++) {
            FilterItemData itemData2 = new FilterItemData();
            itemData2.setTitle(categoryNames[i]);
            itemData2.setKey(channelKeys[i]);
            itemData2.setLeftIcorn(categoryIcons[i]);
            itemData2.setIsParent(true);
            menuGroup.add(itemData2);

            ArrayList<FilterItemData> subList = new ArrayList<FilterItemData>();
            String[] subNames = subArrayList.get(i);
            String[] subKeys = subKeyList.get(i);
            for (int j = 0; j < subNames.length; j++) {
                FilterItemData itemData = new FilterItemData();
                itemData.setTitle(subNames[j]);
                itemData.setKey(subKeys[j]);
                itemData.setIsParent(false);
                subList.add(itemData);
            }
            subGroup.add(subList);
        }
        channelFilter.setData(menuGroup, subGroup);
        channelFilter.selectPosition(channelIndex, channelSubIndex);
        channelFilter.setFilterViewListener(new OnFilterSelectedListener() {

            @Override
            public void onFilterSelected(String title, String menuKey,
                                     String subKey) {
                // The level-one key always comes from the chosen menu, so choosing a new category
                // also replaces the level-two key with subKey.
                poiSearchKey.setChannelKeyLv1(menuKey);
                poiSearchKey.setChannelKeyLv2(subKey);
                refreshFragments();
                filterTabView.selectItem(title);
            }
        });
    }

    private void initAreaFilter() {

        // The top level holds the areas cached under the city code. When none are cached, nothing
        // is set and the method does nothing.
        ArrayList<CityAreaData> areaSubList = dataManager.loadAreas(cityCode);
        if (areaSubList.size() >= 1) {
            ArrayList<FilterItemData> areaMenuDataList = new ArrayList<FilterItemData>();
            // index counts the fixed menu entries placed ahead of the districts: 2 when the GPS
            // city matches ("附近" and "全城"), otherwise 1 ("全城" only).
            int index = 0;
            if (GpsConfig.getInstance(this).isGpsCityMatched()) {
                FilterItemData itemData = new FilterItemData();
                itemData.setIsParent(true);
                itemData.setKey("NEARKEY");
                itemData.setTitle("附近");
                areaMenuDataList.add(itemData);
                index++;
            }
            FilterItemData itemData = new FilterItemData();
            itemData.setIsParent(true);
            itemData.setKey("");
            itemData.setTitle("全城");
            areaMenuDataList.add(itemData);
            index++;

            for (CityAreaData data : areaSubList) {
                FilterItemData itemData2 = new FilterItemData();
                itemData2.setTitle(data.getName());
                itemData2.setKey(data.getId());
                itemData2.setIsParent(true);
                areaMenuDataList.add(itemData2);
            }

            // Sub lists must line up with the menu entries. With a GPS match and three districts,
            // the menu is [附近, 全城, A, B, C] and the sub lists are [distances, empty, A pane, B
            // pane, C pane].
            ArrayList<ArrayList<FilterItemData>> areaSubDataList = new ArrayList<ArrayList<FilterItemData>>();

            // 距离附近item,需要特殊处理
            if (GpsConfig.getInstance(this).isGpsCityMatched()) {
                // The empty key is the default "附近" entry, and the three NEARKEY values map to
                // 500, 1000 and 2000 metres in the listener below.
                String[] nearNames = {"附近", "500米", "1000米", "2000米"};
                String[] nearKeys = {"", "NEARKEY1", "NEARKEY2", "NEARKEY3"};
                ArrayList<FilterItemData> nearItems = new ArrayList<FilterItemData>();
                for (int i = 0; i < nearNames.length; i++) {
                    FilterItemData itemData2 = new FilterItemData();
                    itemData2.setTitle(nearNames[i]);
                    itemData2.setKey(nearKeys[i]);
                    itemData2.setIsParent(false);
                    nearItems.add(itemData2);
                }
                areaSubDataList.add(nearItems);
            }
            // 加入空的集合
            areaSubDataList.add(new ArrayList<FilterItemData>());

            // Starts at index so that only district entries get a pane. Each pane begins with the
            // district's own name keyed "", which means the whole district, followed by its cached
            // sub-areas.
            for (int i = index; i < areaMenuDataList.size(); i++) {
                ArrayList<FilterItemData> paneItemList = new ArrayList<FilterItemData>();
                ArrayList<CityAreaData> subAreas = dataManager
                        .loadAreas(areaMenuDataList.get(i).getKey());

                FilterItemData fitemData = new FilterItemData();
                fitemData.setTitle(areaMenuDataList.get(i).getTitle());
                fitemData.setKey("");
                fitemData.setIsParent(false);
                paneItemList.add(fitemData);
                for (CityAreaData data : subAreas) {
                    FilterItemData itemData2 = new FilterItemData();
                    itemData2.setTitle(data.getName());
                    itemData2.setKey(data.getId());
                    itemData2.setIsParent(false);
                    paneItemList.add(itemData2);
                }

                areaSubDataList.add(paneItemList);
            }
            areaFilter.setData(areaMenuDataList, areaSubDataList);
            areaFilter.setFilterViewListener(new OnFilterSelectedListener() {

                @Override
                public void onFilterSelected(String title,
                                         String menuKey, String subKey) {
                    // The nearby menu is the only one keyed "NEARKEY", and contains matches it.
                    // Its sub keys set the radius, with an empty key giving 50000. The position
                    // keys are cleared and the map is centred on the GPS city.
                    if (menuKey.contains("NEARKEY")) {
                        // 附近
                        if (TextUtils.isEmpty(subKey)) {
                            poiSearchKey.setSearchR(50000);
                        } else if ("NEARKEY1".equals(subKey)) {
                            poiSearchKey.setSearchR(500);
                        } else if ("NEARKEY2".equals(subKey)) {
                            poiSearchKey.setSearchR(1000);
                        } else if ("NEARKEY3".equals(subKey)) {
                            poiSearchKey.setSearchR(2000);
                        }
                        poiSearchKey.setPositionKeyLv1("");
                        poiSearchKey.setPositionKeyLv2("");
                        mapFragment.moveToCoordinates(GpsConfig.getInstance(
                                CreditSaleActivity.this).getGpsCity());
                    } else {

                        // With an empty subKey, the whole menu entry is chosen, so the map centres
                        // on the parent area's coordinates. Otherwise it centres on the chosen
                        // sub-area.
                        String latlng;
                        if (TextUtils.isEmpty(subKey)) {
                            // 全选时的地图标识点选取
                            latlng = dataManager.getLatLng(menuKey);
                        } else {
                            latlng = dataManager.getLatLng(subKey);
                        }
                        mapFragment.moveToCoordinates(latlng);

                        poiSearchKey.setPositionKeyLv1(menuKey);
                        poiSearchKey.setPositionKeyLv2(subKey);
                    }
                    refreshFragments();
                    filterTabView.selectItem(title);
                }
            });
        }

    }

    /**
     * A flat list of offer types. Each entry has a title, a key and an icon taken from three
     * parallel arrays of nine, and the first entry is keyed "" for all offers.
     */
    public void initOtherFilter() {
        String[] names = {"全部优惠", "打折", "立减", "免单", "特价", "赠送(礼品、积分、服务)",
                "积分兑换", "代金券", "返现"};
        String[] keys = {"", "DZ", "LJ", "MD", "TJ", "ZS", "JF", "DJ",
                "FX"};
        int[] icons = {R.drawable.filter_other_all, R.drawable.filter_other_dz,
                R.drawable.filter_other_lj, R.drawable.filter_other_md,
                R.drawable.filter_other_tj, R.drawable.filter_other_zs,
                R.drawable.filter_other_jf, R.drawable.filter_other_dj,
                R.drawable.filter_other_fx};
        ArrayList<FilterItemData> listOthers = new ArrayList<FilterItemData>();
        for (int i = 0; i < names.length; i++) {
            FilterItemData itemData = new FilterItemData();
            itemData.setTitle(names[i]);
            itemData.setKey(keys[i]);
            itemData.setLeftIcorn(icons[i]);
            listOthers.add(itemData);
        }

        otherFilter.setData(listOthers);
        otherFilter
                .setOnSingleFilterItemClick(new FilterViewSingle.OnSingleItemClickListener() {
                    @Override
                    public void onItemClick(String title, String key) {
                        poiSearchKey.setTypeKey(key);
                        refreshFragments();
                        filterTabView.selectItem(title);
                    }
                });
    }

    /**
     * Called after every filter change and after a bank list rebuild. It asks the map to refresh
     * its location and the list to reload.
     */
    public void refreshFragments() {
        if (mapFragment != null) {
            mapFragment.refreshLocation();
        }
        if (listFragment != null) {
            listFragment.refreshList();
        }
    }

    private void loadAreaData(final String areaCode) {
        String urlStr = AppConfig.getInstance(this).getAreaUrl();
        // 加入请求头
        HashMap<String, String> headParams = CommonParams
                .buildCommonParams(this);
        // 加入请求参数
        headParams.put("ipareaid", areaCode);
        areaRequest = new BaseRequest.Builder().setUrl(urlStr).setHeaders(headParams)
                .execute(new ResultCallback<XmlHelperData>() {

                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    // Failures post a message with what 1048588 and the error text to uiHandler.
                    // onError does nothing.
                    @Override
                    public void onFailure(String errorMessage) {
                        Message msg = Message.obtain();
                        msg.what = 1048588;
                        msg.obj = errorMessage;
                        uiHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(XmlHelperData result)
                            throws XmlPullParserException, IOException {
                        final XmlPullParser parser = result.getParser();
                        // The parse and the database writes run on Utility.threadPool, not on the
                        // thread that delivers the callback. Only the finish signal goes back
                        // through uiHandler.
                        Utility.threadPool.execute(new Runnable() {

                            @Override
                            public void run() {
                                // When getEventType throws, the value stays 0, which is
                                // START_DOCUMENT, so the loop still starts and moves on with
                                // next().
                                int eventType = 0;
                                try {
                                    eventType = parser.getEventType();
                                } catch (XmlPullParserException e) {
                                    e.printStackTrace();
                                }
                                // Called once on the worker thread before any area from this
                                // response is saved.
                                dataManager.bannerSql();
                                while (XmlPullParser.END_DOCUMENT != eventType) {
                                    String nodeName = parser.getName();
                                    switch (eventType) {
                                        case XmlPullParser.START_DOCUMENT:
                                            break;
                                        case XmlPullParser.START_TAG:
                                            // A "parent" element is a top-level district, so its
                                            // parent id is set to the requested city code. This is
                                            // the id initAreaFilter loads as the top level.
                                            if ("parent".equals(nodeName)) {
                                                CityAreaData areaData = new CityAreaData();
                                                areaData.setId(parser.getAttributeValue(null,
                                                        "iareaid"));
                                                areaData.setParentId(areaCode);
                                                areaData.setName(parser
                                                        .getAttributeValue(null,
                                                                "careaname"));
                                                areaData.setAdCode(parser
                                                        .getAttributeValue(null,
                                                                "adcode"));
                                                areaData.setLat(parser
                                                        .getAttributeValue(null,
                                                                "clat"));
                                                areaData.setLng(parser
                                                        .getAttributeValue(null,
                                                                "clng"));
                                                dataManager.saveArea(areaData);
                                            } else if ("child".equals(nodeName)) {
                                                CityAreaData areaData = new CityAreaData();
                                                areaData.setId(parser.getAttributeValue(null,
                                                        "iareaid"));
                                                areaData.setParentId(parser
                                                        .getAttributeValue(null,
                                                                "ipareaid"));
                                                areaData.setName(parser
                                                        .getAttributeValue(null,
                                                                "careaname"));
                                                areaData.setAdCode(parser
                                                        .getAttributeValue(null,
                                                                "adcode"));
                                                areaData.setLat(parser
                                                        .getAttributeValue(null,
                                                                "clat"));
                                                areaData.setLng(parser
                                                        .getAttributeValue(null,
                                                                "clng"));

                                                if (!TextUtils.isEmpty(areaData
                                                        .getName())) {
                                                    if (!isFinishing()) {
                                                        dataManager.saveArea(areaData);
                                                    }
                                                }
                                            }
                                            break;
                                        case XmlPullParser.TEXT:
                                            break;
                                        default:
                                            break;
                                    }
                                    // A parse or read error is printed and ends the loop as if the
                                    // document had ended. Rows saved up to that point remain, and
                                    // the finish message is still sent.
                                    try {
                                        eventType = parser.next();
                                    } catch (XmlPullParserException e) {
                                        e.printStackTrace();
                                        eventType = XmlPullParser.END_DOCUMENT;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        eventType = XmlPullParser.END_DOCUMENT;
                                    }
                                }
                                // Posts to the main thread, where handleMessage rebuilds the area
                                // filter from the refreshed cache. Nothing is posted once the
                                // activity is finishing.
                                if (!isFinishing()) {
                                    uiHandler
                                            .sendEmptyMessage(1048581);
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each case that starts an activity uses this one intent, created with
        // FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (v.getId()) {
            case R.id.creditsale_back:
                finish();
                break;
            case R.id.creditsale_search:
                intent.setClass(this, SearchResultActivity.class);
                // Search type 102 with an empty keyword opens the search screen with no query
                // filled in.
                intent.putExtra("SEARCH_TYPE", 102);
                intent.putExtra("SEARCH_KEY_WORD", "");
                startActivity(intent);
                break;
            case R.id.creditsale_mapswitch:
                if (filterTabView != null) {
                    // Hands the filter tab its confirm call before the page changes.
                    filterTabView.onConfirm();
                }
                mapMode = !mapMode;
                updateMapListSwitch();
                break;
        }

    }

    /**
     * Dispatches on the action string alone. REDUCE and RECOVER play opposite animation pairs, a
     * location update only refreshes the map, and a card-list change rebuilds the bank menus and
     * reloads both pages.
     */
    private class SaleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("com.ralbemex.BC_START_REDUCE".equals(intent.getAction())) {
                    titleBar.startAnimation(titleOutAnim);
                    viewPager.startAnimation(rootInAnim);

                } else if ("com.ralbemex.BC_START_RECOVER".equals(intent.getAction())) {
                    titleBar.startAnimation(titleInAnim);
                    viewPager.startAnimation(rootOutAnim);
                } else if ("com.ralbemex.BC_NEWLOCATION".equals(intent.getAction())) {
                    if (mapFragment != null) {
                        mapFragment.refreshLocation();
                    }
                } else if ("com.ralbemex.com.ACTION.MYCREDITCARD_REFRESH".equals(intent.getAction())) {
                    // Rebuilds the bank menus from the banks now stored in AppConfig and reselects
                    // bankMenuIndex and bankSubIndex.
                    initBankFilter();
                    refreshFragments();
                }

            }
        }

    }

    /**
     * Created while the activity is being constructed, so it handles messages on the main thread,
     * where rebuilding the filter views is allowed.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by loadAreaData when the worker has finished saving areas. The rebuild
                // replaces the area filter's data with the updated cache.
                case 1048581:
                    initAreaFilter();
                    break;
                // Expects a CityAreaData in msg.obj and saves it through dataManager on the main
                // thread.
                case cityMessageWhat:
                    // 保存区域数据
                    CityAreaData areaData = (CityAreaData) msg.obj;
                    dataManager.saveArea(areaData);
                    break;
            }
        }
    };
}
