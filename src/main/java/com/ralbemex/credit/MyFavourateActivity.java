/*
 * Shows the user's collected offers in three ViewPager tabs. loadFavourites fetches card and
 * coupon entries as XML, parses them in the request callback and hands the result through a
 * Handler to the main thread, which fills the fragments. The header button toggles an edit mode
 * with a bottom delete bar. The fragments report their selections back over EventBus as
 * FavourateBackData, and confirmed deletions are announced by posting DataOfFavourateRemo events.
 * A strong shake starts an AccountSyncTask whose result codes arrive on the same Handler, and a
 * COLLECT_REFRESH broadcast reloads the list. currentTab, kept by page changes, decides which
 * selection the select-all and delete actions use.
 */
package com.ralbemex.credit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CouponData;
import com.ralbemex.data.DataOfFavourateRemo;
import com.ralbemex.data.FavourateBackData;
import com.ralbemex.data.MainQuickData;
import com.ralbemex.data.POIResultData;
import com.ralbemex.data.SupermarketCollectData;
import com.ralbemex.data.SupermarketData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.database.CollectDao;
import com.ralbemex.database.SupermarketCollectDao;
import com.ralbemex.net.AccountSyncTask;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.AlertDialogHelper;
import com.ralbemex.ui.CaiyiSwitchTitle;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyFavourateActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, CaiyiSwitchTitle.OnPageChangeCallback {

    /**
     * The three tab fragments are created in initViews and also stored in fragments; onClick and
     * onPageChanged reach into their adapters directly.
     */
    FragmentCollectCreditCard creditCardFragment;
    private ViewPager viewPager;
    private CaiyiSwitchTitle switchTitle;
    /**
     * Order must match fragments, both icon arrays and the tabCard, tabCoupon and tabSupermarket
     * constants, because a pager position is used as an index into all of them.
     */
    private final String[] tabTitles = new String[]{"刷卡优惠", "优惠券", "超市优惠"};
    private Drawable[] selectedIcons, normalIcons;

    private View collectContent;
    FragmentCollectCoupon couponFragment;
    FragmentCollectSupermarket supermarketFragment;

    /**
     * Created anew on every load; the handler dismisses it and, because it is never cleared,
     * re-shows the pager and tabs on every later message as well.
     */
    private ProgressDialog progressDialog;

    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfavourate);
        // Registration lets onEventMainThread receive selection events from the fragments;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        AppConfig.getInstance(this).setNewFavor(false);
        AVAnalytics.onEvent(this, "进入优惠收藏页");
        favoriteType = getIntent().getIntExtra("FAVORITE_TYPE_KEY", 0);
        fragments = new ArrayList<Fragment>();
        // Index i holds the icons for tab i, matching tabTitles.
        selectedIcons = new Drawable[]{getResources().getDrawable(R.drawable.ic_card_c), getResources().getDrawable(R.drawable.ic_coupon_c), getResources().getDrawable(R.drawable.ic_shoping_c)};
        normalIcons = new Drawable[]{getResources().getDrawable(R.drawable.ic_card_favor), getResources().getDrawable(R.drawable.ic_coupon), getResources().getDrawable(R.drawable.ic_shoping)};
        // initViews must run before loadFavourites, which hides viewPager and switchTitle and
        // would fail on null views otherwise.
        initViews();
        loadFavourites();
        // Set here so that onResume, which always follows onCreate, can register the accelerometer
        // listener.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction("COLLECT_REFRESH");
        // Paired with unregisterReceiver in onDestroy.
        this.registerReceiver(collectRefreshReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(collectRefreshReceiver != null){
            this.unregisterReceiver(collectRefreshReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    SensorManager sensorManager = null;
    Vibrator vibrator = null;

    /**
     * EventBus calls this on the main thread, so views can be changed directly. Back type 0
     * carries card store ids, 1 carries coupon groups and 2 carries supermarket groups. The
     * select-all box is checked whenever at least one item is selected, not only when all are. For
     * example, three coupons flagged isMove give "(3)" and a checked box.
     */
    public void onEventMainThread(FavourateBackData backData) {
        switch (backData.getBackType()) {
            case 0:
                HashSet<String> set = backData.getmCardMoveIds();
                // The field now refers to the set carried by the event, which may be null; the
                // later delete checks test for null before use.
                selectedCouponIds = set;
                if (set != null && set.size() > 0) {
                    selectAllCheck.setChecked(true);
                    selectedCountText.setText("(" + set.size() + ")");
                } else {
                    selectAllCheck.setChecked(false);
                    selectedCountText.setText("(0)");
                }
                break;
            case 1:
                ArrayList<MainQuickData> quickDatas = backData.getmCouponDatas();
                // Cleared before rebuilding so items that were deselected since the last event
                // drop out of the selection.
                selectedCouponIds.clear();
                if (Utility.isNonEmpty(quickDatas)) {
                    for (int i = 0, count = quickDatas.size(); i < count; i++) {
                        ArrayList<CouponData> subQuickDatas = quickDatas.get(i).getmSubListData();
                        for (CouponData subQuickData : subQuickDatas) {
                            if (subQuickData.getIsMove()) {
                                selectedCouponIds.add(subQuickData.getCouponId());
                            }
                        }
                    }
                }
                if (selectedCouponIds!=null&&selectedCouponIds.size() > 0) {
                    selectAllCheck.setChecked(true);
                    selectedCountText.setText("(" + selectedCouponIds.size() + ")");
                } else {
                    selectAllCheck.setChecked(false);
                    selectedCountText.setText("(0)");
                }
                break;
            case 2:
                ArrayList<SupermarketData> datas = backData.getmSupermarketData();
                // Rebuilt from scratch for the same reason as the coupon case, using each item's
                // isMove flag.
                selectedSupermarketItems.clear();
                if (Utility.isNonEmpty(datas)) {
                    int size = datas.size();
                    for (int i = 0; i < size; i++) {
                        ArrayList<SupermarketCollectData> collectDatas = datas.get(i).getCollectDataList();
                        for (SupermarketCollectData data : collectDatas) {
                            if (data.getIsMove()) {
                                selectedSupermarketItems.add(data);
                            }
                        }
                    }
                }
                if (selectedSupermarketItems!=null&&selectedSupermarketItems.size() > 0) {
                    selectAllCheck.setChecked(true);
                    selectedCountText.setText("(" + selectedSupermarketItems.size() + ")");
                } else {
                    selectAllCheck.setChecked(false);
                    selectedCountText.setText("(0)");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so shakes only count while the screen is in
        // front.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    private TextView editButton;

    private void initViews() {
        findViewById(R.id.header_back).setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.header_title);
        titleText.setText("我的收藏");

        switchTitle = (CaiyiSwitchTitle) findViewById(R.id.switchtitle);

        editButton = (TextView) findViewById(R.id.header_right);
        editButton.setVisibility(View.VISIBLE);
        editButton.setText("编辑");
        editButton.setTextColor(getResources().getColor(R.color.white));
        editButton.setOnClickListener(this);

        bottomDeleteBar = findViewById(R.id.bottom_delete_content);
        // Hidden until the edit button is pressed.
        bottomDeleteBar.setVisibility(View.GONE);
        findViewById(R.id.delete_all).setOnClickListener(this);
        selectAllCheck = (CheckBox) findViewById(R.id.ck_all);
        selectAllCheck.setOnClickListener(this);
        selectedCountText = (TextView) findViewById(R.id.num_all);

        collectContent = findViewById(R.id.collect_content);

        creditCardFragment = new FragmentCollectCreditCard();
        couponFragment = new FragmentCollectCoupon();
        supermarketFragment = new FragmentCollectSupermarket();
        fragments.add(creditCardFragment);
        fragments.add(couponFragment);
        fragments.add(supermarketFragment);
        FragmentManager fm = getSupportFragmentManager();
        transaction = fm.beginTransaction();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter reads the fragments list, so that list must already hold all three
        // fragments.
        CollectPagerAdapter adapter = new CollectPagerAdapter(fm);
        viewPager.setAdapter(adapter);
        switchTitle.setIcons(selectedIcons, normalIcons);
        // Passing this as the callback routes tab switches to onPageChanged.
        switchTitle.bindViewPager(viewPager, Arrays.asList(tabTitles), this);
    }

    /**
     * Expects the map built in onSuccess with the keys poiResultDatas and mainQuickDatas. A
     * fragment that is already attached gets its data pushed directly; otherwise the data goes in
     * through a Bundle for it to restore. Supermarket data is not in the map, so that fragment is
     * only asked to refresh itself. pendingTab is 0 until a sync has recorded the tab the user was
     * on.
     */
    public void showFavourites(Message message) {
        Map<String, ArrayList> map = (Map<String, ArrayList>) message.obj;
        ArrayList<POIResultData> poiResultDatas = map.get("poiResultDatas");
        ArrayList<MainQuickData> mainQuickDatas = map.get("mainQuickDatas");
        // Clearing and refilling keeps the same list objects rather than replacing them.
        poiResults.clear();
        couponGroups.clear();
        poiResults.addAll(poiResultDatas);
        couponGroups.addAll(mainQuickDatas);
        Bundle poiResultsBundle = new Bundle();
        poiResultsBundle.putSerializable("poiResultDatas", poiResults);
        Bundle couponsBundle = new Bundle();
        couponsBundle.putSerializable("mainQuickDatas", couponGroups);
        if (creditCardFragment.isAdded()) {
            creditCardFragment.setCards(poiResults);
        } else {
            creditCardFragment.restoreCards(poiResultsBundle);
        }
        if (couponFragment.isAdded()) {
            couponFragment.updateCoupons(couponGroups);
        } else {
            couponFragment.restoreCoupons(couponsBundle);
        }
        if(supermarketFragment.isAdded()){
            supermarketFragment.refreshSupermarkets();
        }
        // Only when no fragment is attached yet is one placed into the container by hand.
        if(!creditCardFragment.isAdded() && !couponFragment.isAdded() && !supermarketFragment.isAdded()){
            showFragment(pendingTab);
        }
        switchTitle.selectTab(pendingTab);

    }

    /**
     * Negative positions are clamped to 0. The position must also be below fragments.size(), or
     * fragments.get throws.
     */
    public void showFragment(int position) {
        if (isFinishing()) {
            return;
        }
        position = position < 0 ? 0 : position;
        switchTitle.selectTab(position);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.collect_content, fragments.get(position));
        // Allowing state loss lets the commit run from the handler even after the activity state
        // has been saved, where commit would throw.
        ft.commitAllowingStateLoss();
    }

    private ArrayList<POIResultData> poiResults = new ArrayList<POIResultData>();
    private ArrayList<MainQuickData> couponGroups = new ArrayList<MainQuickData>();
    private List<Fragment> fragments;
    private int favoriteType = 0;

    /**
     * Hides the pager and tabs and shows a loading dialog; every callback ends in a handler
     * message, and the handler dismisses the dialog and shows the views again. Calls made while
     * finishing are ignored.
     */
    public void loadFavourites() {
        if (isFinishing()) {
            return;
        }
        viewPager.setVisibility(View.INVISIBLE);
        switchTitle.setVisibility(View.GONE);
        progressDialog = Utility.createDefaultLoadingDialog(this);
        String url = AppConfig.getInstance(this).getCollectInfoUrl();
        // Common request parameters are sent as HTTP headers.
        HashMap<String, String> hearders = CommonParams.buildCommonParams(this);
        new BaseRequest.Builder().setUrl(url).setHeaders(hearders).execute(new ResultCallback<XmlHelperData>() {
            @Override
            public void onFailure(String errorMsg) {
                Message message = Message.obtain();
                // Code 500 carries the error text in obj. onError below sends the same code with
                // no obj, and the handler only shows a fixed toast either way.
                message.what = 500;
                message.obj = errorMsg;
                handler.sendMessage(message);
            }

            // Errors reported here are handed to the handler the same way as a failure.
            @Override
            public void onError(Request request, Exception e) {
                Message message = Message.obtain();
                message.what = 500;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(XmlHelperData xmlHelperData) throws XmlPullParserException, IOException {
                XmlPullParser xmlPullParser = xmlHelperData.getParser();
                int type = xmlPullParser.getEventType();
                Map<String, ArrayList> map = new HashMap<String, ArrayList>();
                ArrayList<POIResultData> poiResultDatas = new ArrayList<POIResultData>();
                ArrayList<MainQuickData> mainQuickDatas = new ArrayList<MainQuickData>();
                map.put("poiResultDatas", poiResultDatas);
                map.put("mainQuickDatas", mainQuickDatas);

                ArrayList<CouponData> mSubListData = null;
                POIResultData poiResultData;
                while (XmlPullParser.END_DOCUMENT != type) {
                    String parseTagName = xmlPullParser.getName();
                    switch (type) {
                        case XmlPullParser.START_TAG:
                            if ("row".equals(parseTagName)) {
                                poiResultData = new POIResultData();
                                poiResultData.setLogo(xmlPullParser.getAttributeValue(null, "clogo"));
                                poiResultData.setSaleType(xmlPullParser.getAttributeValue(null, "ccheaptype"));
                                poiResultData.setName(xmlPullParser.getAttributeValue(null, "cname"));
                                poiResultData.setBankList(xmlPullParser.getAttributeValue(null, "bankids"));
                                poiResultData.setTitle(xmlPullParser.getAttributeValue(null, "cheaptitle"));
                                poiResultData.setStoreId(xmlPullParser.getAttributeValue(null, "istoreid"));
                                // Only the exact value "1" marks the entry as expired; any other
                                // value, or a missing attribute, gives false.
                                poiResultData.setIsExpire("1".equals(xmlPullParser.getAttributeValue(null, "iexpire")));
                                poiResultDatas.add(poiResultData);
                            } else if ("coupon".equals(parseTagName)) {
                                // A new list for each coupon tag; later cheap tags fill it through
                                // the reference the group holds.
                                mSubListData = new ArrayList();
                                MainQuickData mainquickData = new MainQuickData();
                                mainquickData.setTitle(xmlPullParser.getAttributeValue(null, "cname"));
                                mainquickData.setPicUrl(xmlPullParser.getAttributeValue(null, "clogo"));
                                mainquickData.setType("1");
                                mainquickData.setmSubListData(mSubListData);
                                mainQuickDatas.add(mainquickData);
                            } else if ("cheap".equals(parseTagName)) {
                                CouponData data = new CouponData();
                                data.setTitle(xmlPullParser.getAttributeValue(null, "ctitle"));
                                data.setPicUrl(xmlPullParser.getAttributeValue(null, "cimgurl"));
                                data.setDate(xmlPullParser.getAttributeValue(null, "cenddate"));
                                data.setPrice(xmlPullParser.getAttributeValue(null, "cdiscount"));
                                data.setCouponId(xmlPullParser.getAttributeValue(null, "icheapid"));
                                data.setIsExpire(xmlPullParser.getAttributeValue(null, "iexpire"));
                                // Every coupon here comes from the collected list, so each one is
                                // marked as collected.
                                data.setCollected("1");
                                mSubListData.add(data);
                            }
                        // START_TAG falls through to default, which only breaks, so nothing extra
                        // runs.
                        default:
                            break;
                    }
                    // Advancing at the end of the loop means the first event, read before the
                    // loop, is also handled.
                    type = xmlPullParser.next();
                }


                Message msg = Message.obtain();
                // 设置消息的标识
                msg.what = 200;
                msg.obj = map;
                // 把消息发送到主线程，由主线程加载数据
                handler.sendMessage(msg);
            }
        });
    }

    private int pendingTab;

    /**
     * Starts a sync only when none is running, so repeated shakes do not stack tasks. pendingTab
     * remembers the current tab so that showFavourites can return to it after the reload.
     * clearCachedImages runs right after start, without waiting for the task to finish.
     */
    public void syncFavourites() {
        if (syncTask == null || !syncTask.isRunning()) {
            String appId = AppConfig.getInstance(this).getAtlAppId();
            String token = AppConfig.getInstance(this).getAtlToken();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("appId", appId);
            params.put("accessToken", token);
            pendingTab = currentTab;
            String url = AppConfig.getInstance(this).getExpiredCollectUrl();
            syncTask = new AccountSyncTask(this, handler, url, params);
            syncTask.start();
            clearCachedImages();
        }
    }

    /**
     * Each item's getImgurl is treated as a local file path, and files that exist are deleted. The
     * result of bannerSql is not read. A null or empty list deletes nothing.
     */
    public void clearCachedImages(){
        List<SupermarketCollectData> imageUrls = SupermarketCollectDao.getInstance(this).cityAreaSql();
        SupermarketCollectDao.getInstance(this).bannerSql();
        if(imageUrls != null && imageUrls.size() > 0){
            for(SupermarketCollectData data : imageUrls){
                File file = new File(data.getImgurl());
                if(file.exists()){
                    file.delete();
                }
            }
        }
    }

    private AlertDialog errorDialog;

    /**
     * 全选id
     */
    private HashSet<String> selectedCouponIds = new HashSet<String>();
    /**
     * Rebuilt on each back type 2 event and read by delete_all on the supermarket tab.
     */
    private ArrayList<SupermarketCollectData> selectedSupermarketItems = new ArrayList<SupermarketCollectData>();

    /**
     * Updated only by onPageChanged and compared against the three tab constants below.
     */
    private int currentTab = 0;
    private final int tabCard = 0;
    private final int tabCoupon = 1;
    private final int tabSupermarket = 2;
    private CollectRefreshReceiver collectRefreshReceiver = new CollectRefreshReceiver();

    /**
     * Created as a field while the activity is built on the main thread, so it handles messages
     * there, which lets the network and sync callbacks reach the views safely.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) {
                progressDialog.dismiss();
                viewPager.setVisibility(View.VISIBLE);
                switchTitle.setVisibility(View.VISIBLE);
            }
            switch (msg.what) {
                // 200 is the code onSuccess sends with the parsed map.
                case 200:// 子线程发过来的消息
                    showFavourites(msg);
                    break;
                case 500:
                    showToast("请求失败,请稍后再试！");
                    break;
                // This code gets the same toast as 500.
                case 1048576:
                    showToast("请求失败,请稍后再试！");
                    break;
                case 9001:
                    // After this code the list is fetched again, and showFavourites then returns
                    // to pendingTab.
                    showToast("成功删除过期数据");
                    loadFavourites();
                    break;
                case 9002:
                    showToast("删除过期数据失败");
                    break;
                default:
                    break;
            }
        }

        ;
    };
    private View bottomDeleteBar;
    private CheckBox selectAllCheck;
    private TextView selectedCountText;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.shoperror_notify_cancle:
                errorDialog.dismiss();
                break;
            case R.id.shoperror_sure:
                syncFavourites();
                errorDialog.dismiss();
                break;
            case R.id.header_right:
                // Type 200 tells the fragments whether edit mode is now on or off.
                DataOfFavourateRemo data = new DataOfFavourateRemo();
                data.type = 200;
                if (bottomDeleteBar.getVisibility() == View.VISIBLE) {
                    bottomDeleteBar.setVisibility(View.GONE);
                    editButton.setText("编辑");
                    data.isEdit = false;
                } else {
                    bottomDeleteBar.setVisibility(View.VISIBLE);
                    editButton.setText("完成");
                    data.isEdit = true;
                    // The count shown is reset on entering edit mode, before any selection event
                    // arrives.
                    selectedCountText.setText("(0)");
                }
                EventBus.getDefault().post(data);
                break;
            case R.id.ck_all:
                // The toggle state is kept in the box's selected flag, not its checked flag, and
                // only the shown tab's adapter is affected. The coupon and supermarket adapters
                // report their selection, which sets the count.
                if (currentTab != tabCard) {
                    selectAllCheck.setSelected(!selectAllCheck.isSelected());
                    if (currentTab == tabCoupon) {
                        couponFragment.couponAdapter.setAllChecked(selectAllCheck.isSelected());
                    } else {
                        supermarketFragment.supermarketAdapter.setAllChecked(selectAllCheck.isSelected());
                    }
                } else if (selectAllCheck.isSelected()) {
                    selectAllCheck.setSelected(false);
                    creditCardFragment.cardAdapter.clearSelection();
                    selectedCountText.setText("(0)");
                } else {
                    selectAllCheck.setSelected(true);
                    // For the card tab the count is written here rather than from an event: five
                    // cards give "(5)". The count is read before selectAll, from the same adapter.
                    int count = creditCardFragment.cardAdapter.getCount();
                    creditCardFragment.cardAdapter.selectAll();
                    selectedCountText.setText("("+count+")");
                }
                break;
            // Each tab first checks that something is selected and returns with a toast if not.
            // The card tab tests selectedCouponIds because back type 0 events store card store ids
            // there.
            case R.id.delete_all:
                switch (currentTab) {
                    case tabCard:

                        if (selectedCouponIds == null || selectedCouponIds.size() <= 0) {
                            Toast.makeText(this, "请选中需要删除的优惠!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    case tabCoupon:
                        if (selectedCouponIds == null || selectedCouponIds.size() <= 0) {
                            Toast.makeText(this, "请选中需要删除的优惠券!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        break;
                    case tabSupermarket:
                        if (selectedSupermarketItems.size() == 0) {
                            Toast.makeText(this, "请选中需要删除的超市优惠!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Log.i("delete", "已删除" + selectedSupermarketItems.size() + "条数据");
                        break;
                }
                // Not cancelable by the back key, but setCanceledOnTouchOutside below still lets a
                // tap outside close it.
                AlertDialogHelper.Builder alertBuiler = new AlertDialogHelper.Builder(this);
                alertBuiler.setTitle("温馨提示").setCancelable(false);
                alertBuiler.setMessage("是否删除！");
                alertBuiler.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Card ids are deleted one at a time through CollectDao, and then event
                        // type 1 is posted. Coupon ids are joined with a trailing comma, so {7, 9}
                        // becomes "7,9," in HashSet iteration order, and handed to collectStore
                        // before type 2 is posted. Supermarket items go to deleteCollect one by
                        // one, followed by type 3. No event is posted if the supermarket adapter
                        // is null.
                        switch (currentTab) {
                            case tabCard:
                                if (selectedCouponIds != null && selectedCouponIds.size() > 0) {
                                    for (String storeId : selectedCouponIds) {
                                        CollectDao.getInstance(MyFavourateActivity.this).deleteStore(storeId);
                                    }
                                } else {
                                    return;
                                }
                                DataOfFavourateRemo oData = new DataOfFavourateRemo();
                                oData.type = 1;
                                EventBus.getDefault().post(oData);
                                break;
                            case tabCoupon:
                                if (selectedCouponIds != null && selectedCouponIds.size() > 0) {
                                    Iterator<String> iterator = selectedCouponIds.iterator();
                                    StringBuilder builder = new StringBuilder();
                                    while (iterator.hasNext()) {
                                        builder.append(iterator.next());
                                        builder.append(",");
                                    }
                                    couponFragment.collectStore(builder.toString());
                                    DataOfFavourateRemo data = new DataOfFavourateRemo();
                                    data.type = 2;
                                    EventBus.getDefault().post(data);
                                } else {
                                    return;
                                }
                                break;
                            case tabSupermarket:
                                if (Utility.isNonEmpty(selectedSupermarketItems)) {
                                    if (supermarketFragment.supermarketAdapter != null) {
                                        for (int i = 0, count = selectedSupermarketItems.size(); i < count; i++) {
                                            supermarketFragment.supermarketAdapter.deleteCollect(selectedSupermarketItems.get(i));
                                        }
                                        DataOfFavourateRemo data = new DataOfFavourateRemo();
                                        data.type = 3;
                                        EventBus.getDefault().post(data);
                                    }
                                }
                                break;
                        }
                        // Reached after every tab branch; the early returns above skip it and also
                        // leave the dialog open.
                        selectedCountText.setText("(0)");
                        dialog.dismiss();
                    }
                });

                alertBuiler.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialogHelper dialogHelper = alertBuiler.create();
                dialogHelper.setCanceledOnTouchOutside(true);
                dialogHelper.show();
            // Falls through after showing the dialog; default only breaks.
            default:
                break;
        }
    }

    private AccountSyncTask syncTask;

    /**
     * Serves the shared fragments list, so pager positions and fragment indices match.
     */
    class CollectPagerAdapter extends FragmentPagerAdapter {

        public CollectPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    /**
     * Every tab switch leaves edit mode, tells the fragments so, and clears the card selection.
     * The stored coupon and supermarket selections are left as they are until the next event
     * replaces them.
     */
    @Override
    public void onPageChanged(int position) {
        currentTab = position;
        DataOfFavourateRemo remo=new DataOfFavourateRemo();
        bottomDeleteBar.setVisibility(View.GONE);
        editButton.setText("编辑");
        remo.type = 200;
        remo.isEdit = false;
        EventBus.getDefault().post(remo);
        if (creditCardFragment.cardAdapter != null) {
            creditCardFragment.cardAdapter.clearSelection();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sersorType = event.sensor.getType();
        float[] values = event.values;
        if (sersorType == Sensor.TYPE_ACCELEROMETER) {
            if ((Math.abs(values[0]) > 14 || Math.abs(values[1]) > 14 || Math
                    .abs(values[2]) > 14)) {
                vibrator.vibrate(500);
                syncFavourites();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Reacts only to the COLLECT_REFRESH action it is registered for, reloading the whole list.
     */
    private class CollectRefreshReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && "COLLECT_REFRESH".equals(intent.getAction())){
                loadFavourites();
            }
        }
    }


}
