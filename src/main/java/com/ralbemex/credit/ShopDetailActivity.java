/*
 * Shows one store's card-discount details. It reads store and business ids from the launching
 * intent, requests the store's XML detail, and parses it into one ShopInfoData holding its bank
 * offers and other branches. The network callbacks post Messages to the main-thread handler, which
 * dismisses the loading dialog and then binds the views or shows a toast. A scroll listener fades
 * the title bar in as the header scrolls away, while a touch listener stretches the header image
 * on a pull at the top and springs it back on release. The praise, collect, share and
 * other-branches clicks read shopInfo, so they depend on bindShopData having stored it.
 */
package com.ralbemex.credit;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.adapter.BankSaleAdapter;
import com.ralbemex.adapter.OtherShopAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.database.CollectDao;
import com.ralbemex.data.BankSaleData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.POIResultData;
import com.ralbemex.data.ShopInfoData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.AccountSyncTask;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.ReportTask;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.CaiyiSwitchTitle;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.NewScrollView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShopDetailActivity extends BaseActivity implements OnClickListener {
    /**
     * Local store of favourited shops: refreshCollectIcons reads it, and the collect click adds or
     * removes this store before telling the server.
     */
    private CollectDao collectDao;

    private View topbarView;
    private ImageView topImage;
    private TextView topTitleText;
    private TextView topbarTitleText;
    private TextView address1;
    private TextView address2;
    private ImageView call1;
    private ImageView call2;
    private View addressTopMain;
    private CaiyiSwitchTitle bankTabs;
    private InnerListView bankListView;
    /**
     * Built in bindShopData over the same list the bank tabs use, so a tab index and an adapter
     * position point at the same offer.
     */
    private BankSaleAdapter bankSaleAdapter;
    private InnerListView otherShopListView;
    private View headerDivider;
    private TextView otherShopTitle;
    private View otherShopView;
    private TextView bankMsgTitle;
    private TextView bankMsgTime;
    private TextView bankMsgContent;

    private View otherShopLayout;
    /**
     * Still null when initViews attaches it to the list; bindShopData creates the real adapter and
     * attaches it once branches arrive.
     */
    private OtherShopAdapter otherShopAdapter;

    private ImageView topbarBackIcon;
    private ImageView goodButton;
    private ImageView collectButton;
    private ImageView shareButton;

    /**
     * Second praise and collect buttons; every icon change is applied to both the top pair and
     * this pair so they never disagree.
     */
    private ImageView goodButtonBottom;
    private ImageView collectButtonBottom;
    /**
     * Its background alpha is the fade level of the solid title bar; topbarInImage is the bar
     * variant shown over the image while this one is hidden.
     */
    private View topbarRelative;
    private View topbarInImage;
    private View topSection;


    private NewScrollView scrollView;
    private Animation titleBarInAnim;
    private Animation titleBarOutAnim;

    // 收藏和点赞的请求
    private AccountSyncTask goodTask;
    private AccountSyncTask collectTask;
    private AccountSyncTask storeCollectTask;

    // 商户信息
    private ShopInfoData shopInfo;

    // 提交纠错
    private Dialog errorTypeDialog, notifyDialog;
    private String errorTypeTag;
    /**
     * Stays -1 until an error type is picked; the choices set 0 to 5, and the value is sent by
     * submitShopError when the user confirms.
     */
    private int errorTypeCode = -1;
    private ReportTask errorTask;

    // GPS查询的商户编号
    private String businessId;
    // 门店编号
    private String shopId;
    // 门店经纬度
    private String gpsValue;
    /**
     * Taken from the intent and never replaced by the server name, so analytics, the map screen
     * and the share title keep the name the caller passed.
     */
    private String shopName;

    // 下拉
    private float touchStartY = 0;
    /**
     * Resting height of the header image; the pull stretch and the spring-back both scale the
     * image relative to this height and to screenWidth.
     */
    private float topImageHeight;
    private float screenWidth;
    private DisplayMetrics displayMetrics;

    private boolean firstLoad = true;
    /**
     * True from the first move event seen at scroll top until ACTION_UP; while true, moves keep
     * measuring from the same touchStartY.
     */
    private boolean isPulling;
    /**
     * Filled by the background thread started in onCreate and passed as is to the share dialog, so
     * it is null if there is no logo or the download has not finished.
     */
    private Bitmap shopLogoBitmap;
    private String shopLogo;
    
    /**
     * Built in bindShopData from the ordered offers (short names joined by spaces, sale types
     * joined by underscores) and saved with a favourite.
     */
    private String bankNames,saleTypes;
    
    private String shareText;

    /**
     * Created while the activity is constructed on the main thread, so its messages run on the UI
     * thread no matter which thread the network callbacks or the sync tasks use.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Runs for every message, including results of the praise, collect and report tasks,
            // which never show the dialog themselves.
            dismissLoadingDialog();

            switch (msg.what) {
                // Sent by loadShopDetail's onError and onFailure; the obj string is not shown to the user.
                case 1048576:
                    showToast("竟然出问题啦,程序猿们该去挖矿了!");
                    break;
                case 1048581:
                    // The fully parsed store sent by onSuccess; it replaces any earlier store, for
                    // example after onNewIntent reloads.
                    shopInfo = (ShopInfoData) msg.obj;
                    bindShopData();
                    break;
                case 9001:
                    // Tells receivers of the COLLECT_REFRESH action that favourites changed.
                    sendBroadcast(new Intent("COLLECT_REFRESH"));
                    break;
                case 1048582:
                    showToast("提交成功，感谢您对广大消费者提供准确的信息！");
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shopdetail);

        // The extra key is read with its spelling as it stands. A non-empty businessId makes
        // loadShopDetail add the business id and the user's coordinates to the request.
        businessId = getIntent().getStringExtra("BUSSINESS_ID");
        shopId = getIntent().getStringExtra("SHOP_ID");
        gpsValue = getIntent().getStringExtra("GPS_VALUE");
        shopName = getIntent().getStringExtra("SHOP_NAME");
        shopLogo = getIntent().getStringExtra("SHOP_LOG");

        // 下载商家的logo
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (!TextUtils.isEmpty(shopLogo)) {
					shopLogoBitmap = Utility.downloadAndDecodeBitmap(ShopDetailActivity.this, System.currentTimeMillis()+"", shopLogo);
				}
				
			}
		}).start();
        
        AVAnalytics.onEvent(this, "进入信用卡优惠详情页", shopName);

        titleBarInAnim = AnimationUtils.loadAnimation(this, R.anim.detail_titlebar_in);
        titleBarOutAnim = AnimationUtils.loadAnimation(this, R.anim.title_out);
        collectDao = CollectDao.getInstance(this);
        displayMetrics = new DisplayMetrics();
        // The metrics are filled before initViews, which reads widthPixels for the pull-to-stretch
        // width.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Views must exist before loadShopDetail, because its result is bound to them through the
        // handler.
        initViews();

        loadShopDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        topbarView = findViewById(R.id.shop_detail_topbar);
        topImage = (ImageView) findViewById(R.id.detail_top_img);
        topTitleText = (TextView) findViewById(R.id.detail_top_title1);
        // The intent's name is shown until bindShopData replaces it with the server's name.
        topTitleText.setText(shopName);
        topbarTitleText = (TextView) findViewById(R.id.shop_detail_topbar_title1);
        topbarTitleText.setText(shopName);
        address1 = (TextView) findViewById(R.id.shop_detail_address1);
        address2 = (TextView) findViewById(R.id.shop_detail_address2);
        call1 = (ImageView) findViewById(R.id.shop_detail_call1);
        call2 = (ImageView) findViewById(R.id.shop_detail_call2);
        bankTabs = (CaiyiSwitchTitle) findViewById(R.id.shop_detail_banktab);
        addressTopMain = findViewById(R.id.detail_address_top_main);
        headerDivider = findViewById(R.id.header_divider);

        otherShopTitle = (TextView) findViewById(R.id.detail_other_title);
        otherShopView = findViewById(R.id.detail_other);

        scrollView = (NewScrollView) findViewById(R.id.detail_scroll);

        bankMsgTitle = (TextView) findViewById(R.id.detail_bank_msg_title);
        bankMsgTime = (TextView) findViewById(R.id.detail_bank_msg_time);
        bankMsgContent = (TextView) findViewById(R.id.detail_bank_msg_content);
        bankListView = (InnerListView) findViewById(R.id.shop_detail_banklist);
        otherShopListView = (InnerListView) findViewById(R.id.shop_detail_othershop_list);

        // otherShopAdapter is still null at this point, so the list starts empty.
        otherShopListView.setAdapter(otherShopAdapter);
        otherShopLayout = findViewById(R.id.shop_detail_othershop_linear);
        topbarBackIcon = (ImageView) findViewById(R.id.shop_detail_topbar_back);
        topbarRelative = findViewById(R.id.shop_detail_topbar_rel);
        topbarInImage = findViewById(R.id.shop_detail_topbar_in_image);
        topSection = findViewById(R.id.shop_detail_top);
        address1.setOnClickListener(this);
        address2.setOnClickListener(this);
        call1.setOnClickListener(this);
        call2.setOnClickListener(this);
        goodButton = (ImageView) findViewById(R.id.shop_detail_bottom_good_btn);
        goodButton.setOnClickListener(this);
        collectButton = (ImageView) findViewById(R.id.shop_detail_bottom_collect_btn);
        collectButton.setOnClickListener(this);
        
        goodButtonBottom = (ImageView) findViewById(R.id.shop_detail_bottom_good_btn2);
        goodButtonBottom.setOnClickListener(this);
        collectButtonBottom = (ImageView) findViewById(R.id.shop_detail_bottom_collect_btn2);
        collectButtonBottom.setOnClickListener(this);
        
        shareButton = (ImageView) findViewById(R.id.shop_detail_bottom_share_btn);
        shareButton.setOnClickListener(this);
        findViewById(R.id.shop_detail_topbar_back).setOnClickListener(this);
        findViewById(R.id.detail_top_back).setOnClickListener(this);
        findViewById(R.id.detail_other).setOnClickListener(this);
        findViewById(R.id.errorinfo_correction).setOnClickListener(this);
        
        // The bar starts opaque with transparent icon backgrounds; bindShopData switches to (0,
        // 255), which matches the top-of-scroll state.
        setTitleAlpha(255, 0);

        scrollView.setOnScrollListener(new NewScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int y) {
                ShopDetailActivity.this.onScrollChanged(y);
            }
        });
        // Read here so the touch listener and animateTopImageBack share the same resting size.
        screenWidth = displayMetrics.widthPixels;
        topImageHeight = getResources().getDimension(R.dimen.detail_top_img_heigth);
        // One layout-params object is captured and then resized and re-applied on every move, so
        // the image keeps its other layout rules.
        final RelativeLayout.LayoutParams imgLayoutParam = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean updateImg = false;
                // Below Honeycomb nothing stretches and every event goes to the scroll view; this
                // matches the API-11 animator used for the spring-back.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            // A pull can only begin while the view is scrolled to the top. The
                            // first move there sets touchStartY, gives a distance of 0 and starts
                            // pulling at once.
                            if (!isPulling) {
                                if (scrollView.getScrollY() == 0) {
                                    touchStartY = event.getY();
                                } else {
                                    break;
                                }
                            }
                            // Finger travel is damped to one fifth. For example, 100 px down gives
                            // distance 20, so the height grows by 20 and the width by 20 *
                            // screenWidth / topImageHeight, which keeps the aspect ratio (1080x540
                            // grows by 40x20).
                            int distance = (int) ((event.getY() - touchStartY) * 0.2);
                            if (distance >= 0) {
                                isPulling = true;
                                imgLayoutParam.height = (int) (topImageHeight + distance);
                                imgLayoutParam.width = (int) (screenWidth + distance * (screenWidth / topImageHeight));

                                topImage.setLayoutParams(imgLayoutParam);

                                updateImg = true;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (isPulling) {
                                animateTopImageBack();
                                isPulling = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // True consumes the move so the scroll view does not scroll while the image
                // stretches; an upward move inside a pull returns false and scrolls normally.
                return updateImg;
            }
        });
    }

    /**
     * 图片回弹到原来的大小
     */
    @SuppressLint("NewApi")
    public void animateTopImageBack() {
        // The start size is captured once, so each frame interpolates from where the pull ended
        // rather than from the last frame.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topImage
                .getLayoutParams();
        final float initWidth = topImage.getLayoutParams().width;
        final float initHeight = topImage.getLayoutParams().height;

        // A plain 0-to-1 float animator over 200 ms; the listener turns each value into a size.
        ValueAnimator anim = ObjectAnimator.ofFloat(new float[]{0, 1}).setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                // Linear blend toward the resting size. For example, initHeight 640,
                // topImageHeight 540 and cVal 0.5 give a height of 590.
                layoutParams.width = (int) (initWidth - cVal * (initWidth - screenWidth));
                layoutParams.height = (int) (initHeight - cVal * (initHeight - topImageHeight));
                topImage.setLayoutParams(layoutParams);
            }
        });
        anim.start();
    }

    public void onScrollChanged(int y) {
        // A negative offset snaps back to the top, so the header never shows a gap above it.
        if (y < 0) {
            scrollView.scrollTo(0, 0);
        }
        int titleHeight = 0;
        // The scroll distance at which the header has slid up behind the title bar. If views are
        // not measured yet it is 0, and any positive y takes the opaque branch.
        titleHeight = topSection.getMeasuredHeight()
                - topbarRelative.getMeasuredHeight();
        // Past that point the solid bar is fully opaque, its icons lose their backgrounds, and the
        // bar title and divider appear.
        if (y > titleHeight) {
            setTitleAlpha(255, 0);
            topbarTitleText.setVisibility(View.VISIBLE);
            topbarRelative.setVisibility(View.VISIBLE);
            topbarInImage.setVisibility(View.GONE);
            headerDivider.setVisibility(View.VISIBLE);

        } else {
            // Partial scroll fades the bar in and the icon backgrounds out. For example,
            // titleHeight 400 and y 100 give a factor of 0.25, so the alphas are 63 and 191.
            float bgFactor = (float) y / titleHeight;
            // Only a negative y reaches here: the solid bar is hidden and the in-image bar is
            // shown.
            if (bgFactor < 0) {
                setTitleAlpha(0, 255);
                topbarRelative.setVisibility(View.GONE);
                topbarInImage.setVisibility(View.VISIBLE);
            } else {
                setTitleAlpha((int) (bgFactor * 255), (int) ((1 - bgFactor) * 255));
                topbarRelative.setVisibility(View.VISIBLE);
                topbarInImage.setVisibility(View.GONE);
            }
            topbarTitleText.setVisibility(View.GONE);
            headerDivider.setVisibility(View.GONE);
        }
    }

    /**
     * alpha1 sets the solid bar background and alpha2 sets the round backgrounds of the back,
     * praise, collect and share icons; both range from 0 to 255.
     */
    public void setTitleAlpha(int alpha1, int alpha2) {
        topbarBackIcon.getBackground().setAlpha(alpha2);
        goodButton.getBackground().setAlpha(alpha2);
        collectButton.getBackground().setAlpha(alpha2);
        shareButton.getBackground().setAlpha(alpha2);
        topbarRelative.getBackground().setAlpha(alpha1);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this screen for another store. Only shopId changes, while businessId, shopName
        // and the GPS origin stay from the first intent.
        String newShopId = intent.getStringExtra("SHOP_ID");
        if (!TextUtils.isEmpty(newShopId)) {
            shopId = newShopId;
            loadShopDetail();
        }
    }

    private void loadShopDetail() {
        String apiUrl = AppConfig.getInstance(this).getShopDetailUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(this);
        String cityId = GpsConfig.getInstance(this).getCityCode();
        // With no city code from GPS, the request falls back to city id "010".
        if (TextUtils.isEmpty(cityId)) {
            cityId = "010";
        }

        // The parameters go out as request headers through setHeaders, not as a query string.
        params.put("istoreid", shopId);
        params.put("icityid", cityId);
        if (!TextUtils.isEmpty(businessId)) {
            params.put("ibusinessid", businessId);
            // The user's position is a "lat,lng" string. If it has no comma, clat is already put
            // when indexing [1] throws, and the catch leaves the request without clng.
            String gps = GpsConfig.getInstance(this).getGpsCity();
            try {
                if (!TextUtils.isEmpty(gps)) {
                    String[] gpsValue = gps.split(",");
                    params.put("clat", gpsValue[0]);
                    params.put("clng", gpsValue[1]);
                }
            } catch (Exception e) {
            }
        }
        // The request is started before the loading dialog is shown; whichever message arrives
        // first dismisses it.
        new BaseRequest.Builder().setHeaders(params).setUrl(apiUrl).execute(new ResultCallback<XmlHelperData>() {
            @Override
            public void onError(Request request, Exception e) {
                Message message = Message.obtain();
                message.what = 1048576;
                // Both error paths share the same code, so the user sees the same toast for a
                // transport error and an API failure.
                message.obj = e != null ? e.toString() : null;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(XmlHelperData response) throws XmlPullParserException, IOException {
                // A single pass over the whole XML that matches tags by name at any depth: "rows"
                // fills the store, each "row" adds one bank offer, and each "store" adds one other
                // branch.
                XmlPullParser xmlPullParser = response.getParser();
                int eventType = xmlPullParser.getEventType();
                // 商户信息
                ShopInfoData sid = new ShopInfoData();
                // 优惠信息
                ArrayList<BankSaleData> bankList = new ArrayList<BankSaleData>();
                // 其他相关商家
                ArrayList<ShopInfoData> otherShopList = new ArrayList<ShopInfoData>();
                while (XmlPullParser.END_DOCUMENT != eventType) {
                    String name = xmlPullParser.getName();
                    if (eventType == XmlPullParser.START_TAG) {
                        // If several "rows" elements appear, later ones overwrite the store's
                        // fields; attributes that are absent are stored as null.
                        if ("rows".equals(name)) {
                            sid.setShopId(xmlPullParser.getAttributeValue(
                                    null, "istoreid"));
                            sid.setName(xmlPullParser.getAttributeValue(
                                    null, "cstorename"));
                            sid.setPic(xmlPullParser.getAttributeValue(null,
                                    "cpicurl1"));
                            sid.setAddress(xmlPullParser.getAttributeValue(
                                    null, "caddress"));
                            sid.setBId(xmlPullParser.getAttributeValue(null,
                                    "ibussinessid"));
                            sid.setPhoneNum(xmlPullParser.getAttributeValue(
                                    null, "ctel"));
                            sid.setBCount(xmlPullParser.getAttributeValue(
                                    null, "count"));
                            sid.setHasGood(xmlPullParser.getAttributeValue(
                                    null, "ipraise"));
                            sid.setHasCollect(xmlPullParser.getAttributeValue(
                                    null, "isave"));
                            sid.setGoodNum(xmlPullParser.getAttributeValue(
                                    null, "ipraisetimes"));
                            sid.setCollectNum(xmlPullParser.getAttributeValue(
                                    null, "isavetimes"));
                            sid.setLat(xmlPullParser.getAttributeValue(null,
                                    "clat"));
                            sid.setLng(xmlPullParser.getAttributeValue(null,
                                    "clng"));
                            sid.setLogo(xmlPullParser.getAttributeValue(null,
                                    "clogo"));
                            sid.setBriefContent(xmlPullParser.getAttributeValue(null,
                                    "ctitle"));
                        } else if ("row".equals(name)) {
                            BankSaleData bs = new BankSaleData();
                            bs.setBankName(xmlPullParser.getAttributeValue(
                                    null, "cbankname"));
                            bs.setBankShortName(xmlPullParser.getAttributeValue(
                                    null, "ishortname"));
                            bs.setTitle(xmlPullParser.getAttributeValue(
                                    null, "ctitle"));
                            bs.setActivityTime(xmlPullParser.getAttributeValue(
                                    null, "activitytime"));
                            bs.setEndTime(xmlPullParser.getAttributeValue(
                                    null, "endtime"));
                            bs.setDetail(xmlPullParser.getAttributeValue(
                                    null, "ccontent"));
                            bs.setSaleType(xmlPullParser.getAttributeValue(
                                    null, "cptype"));
                            bs.setOpenCardUrl(xmlPullParser.getAttributeValue(
                                    null, "cardaddr"));
                            bankList.add(bs);
                        } else if ("store".equals(name)) {
                            ShopInfoData siData = new ShopInfoData();
                            siData.setName(xmlPullParser.getAttributeValue(null, "cstorename"));
                            siData.setAddress(xmlPullParser.getAttributeValue(null, "caddress"));
                            siData.setPhoneNum(xmlPullParser.getAttributeValue(null, "ctel"));
                            siData.setLat(xmlPullParser.getAttributeValue(null, "clat"));
                            siData.setLng(xmlPullParser.getAttributeValue(null, "clng"));
                            otherShopList.add(siData);
                        }
                    }
                    // Parser exceptions leave through the method's throws clause, and no message
                    // is posted here in that case.
                    eventType = xmlPullParser.next();
                }
                // The offer and branch lists are attached even when empty; bindShopData closes the
                // screen when there are no offers.
                sid.setBankList(bankList);
                sid.setOtherShopList(otherShopList);
                Message message = handler.obtainMessage();
                message.what = 1048581;
                message.obj = sid;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(String apiException) {
                Message message = Message.obtain();
                message.what = 1048576;
                message.obj = apiException;
                handler.sendMessage(message);
            }
        });
        showDefaultLoadingDialog();
    }

    private void bindShopData() {
        if (shopInfo != null) {
            // The server's store id replaces the requested one, and from then on the collect,
            // praise and report actions use it.
            shopId = shopInfo.getShopId();
            // Kept for the favourite record; the logo bitmap for sharing was downloaded from the
            // intent's value.
            shopLogo = shopInfo.getLogo();
            firstLoad = false;
            scrollView.setVisibility(View.VISIBLE);
            topbarView.setVisibility(View.VISIBLE);
            setTitleAlpha(0, 255);
            topTitleText.setText(shopInfo.getName());
            topbarTitleText.setText(shopInfo.getName());
            address1.setText(shopInfo.getAddress());
            address2.setText(shopInfo.getAddress());
            if (TextUtils.isEmpty(shopInfo.getPic())) {
                topImage.setImageResource(R.drawable.loading_defaul_rect_big);
            } else {
                Utility.displayImageChecked(this, topImage,
                        shopInfo.getPic(), R.drawable.loading_defaul_rect_big, null);
            }
            // Stored as "lat,lng" for the map screen. If either attribute is missing, the string
            // contains "null" in its place.
            gpsValue = shopInfo.getLat() + ","
                    + shopInfo.getLng();
            // "1" from the server means this user has already praised the store.
            if ("1".equals(shopInfo.getHasGood())) {
                goodButton.setImageDrawable(getResources().getDrawable(R.drawable.xh_icon_done));
                goodButtonBottom.setImageDrawable(getResources().getDrawable(R.drawable.xh_icon_done));
            } else {
                goodButton.setImageDrawable(getResources().getDrawable(R.drawable.xh_icon));
                goodButtonBottom.setImageDrawable(getResources().getDrawable(R.drawable.xh_icon));
            }

            refreshCollectIcons();
            int bCount = 0;
            try {
                // A missing or non-numeric count leaves bCount at 0. The other-branches entry
                // shows only for more than one branch, with the count appended to the title's
                // text after any earlier count is removed.
                bCount = Integer.valueOf(shopInfo.getBCount());
            } catch (Exception e) {
            }
            if (bCount > 1) {
                otherShopView.setVisibility(View.VISIBLE);
                otherShopTitle.setText(otherShopTitle.getText()
                        .toString().replaceAll("\\(\\d+\\)$", "") + "(" + bCount + ")");
            } else {
                otherShopView.setVisibility(View.GONE);
            }
            final ArrayList<String> titleList = new ArrayList<String>();
            final ArrayList<BankSaleData> bsList = shopInfo.getBankList();
            
            // A store with no offers shows a toast and closes; the tab and list setup below is
            // skipped.
            if(bsList.size()<1){
            	showToast("该优惠已下线");
            	finish();
            }else{
            	//将常用银行排到前面
                String bankSetting = AppConfig.getInstance(this).getAtlUserBank();
                if (bsList.size() > 1 && !TextUtils.isEmpty(bankSetting)) {
                	String[] bankArray = bankSetting.split("#");
                	ArrayList<String> bankList = new ArrayList<String>();
                	for(String bankId : bankArray){
                		bankList.add(RalbemexMap.getBankInfoById(bankId).getName());
                	}

                    ArrayList<BankSaleData> commonBanks = new ArrayList<BankSaleData>();
                    ArrayList<BankSaleData> otherBanks = new ArrayList<BankSaleData>();
                    for (BankSaleData bsSaleData : bsList) {
                        // During this reordering, offers with an empty bank name join neither
                        // group and are dropped from the list.
                        if (!TextUtils.isEmpty(bsSaleData.getBankName())) {
                            if (bankList.contains(bsSaleData.getBankName())) {
                                commonBanks.add(bsSaleData);
                            } else {
                                otherBanks.add(bsSaleData);
                            }
                        }
                    }
                    bsList.clear();
                    bsList.addAll(commonBanks);
                    bsList.addAll(otherBanks);
                }
                
                StringBuilder bankNameStr = new StringBuilder();
                StringBuilder saleTypeStr = new StringBuilder();
                // For example, short names "A" and "B" with sale types "1" and "2" give "A B" and
                // "1_2". The separator check looks only at bankNameStr, so an empty first short
                // name also suppresses the first underscore.
                for (int i = 0; i < bsList.size(); i++) {
                    titleList.add(bsList.get(i).getBankName());
                    if(!TextUtils.isEmpty(bankNameStr)){
                    	bankNameStr.append(" ");
                    	saleTypeStr.append("_");
                    }
                    bankNameStr.append(bsList.get(i).getBankShortName());
                    saleTypeStr.append(bsList.get(i).getSaleType());
                }
                bankNames = bankNameStr.toString();
                saleTypes = saleTypeStr.toString();
                if (titleList.size() >= 1) {
                    // The first offer is shown before the tabs are bound, and each tab index
                    // selects the same position in bsList.
                    showBankSaleDetail(bsList, 0);
                    bankTabs
                            .bindTitles(titleList, new CaiyiSwitchTitle.OnTabSelectListener() {
                                @Override
                                public void onTabSelected(int index) {
                                    showBankSaleDetail(bsList, index);
                                }
                            });
                    bankSaleAdapter = new BankSaleAdapter(bsList, ShopDetailActivity.this);
                    bankSaleAdapter
                            .setOnExpandListener(new BankSaleAdapter.ExpandListener() {

                                @Override
                                public void onExpandChanged(int index, boolean expand) {
                                    // The expanded state is stored on the offer itself, so it
                                    // survives the adapter rebinding its rows.
                                    bsList.get(index).setExpandAll(expand);
                                    bankSaleAdapter.notifyDataSetChanged();
                                }
                            });
                    bankListView.setAdapter(bankSaleAdapter);
                    bankSaleAdapter.notifyDataSetChanged();

                    ArrayList<ShopInfoData> osdList = shopInfo.getOtherShopList();
                    // With no branches, both the branch list and the other-branches entry are
                    // hidden, overriding the bCount check above.
                    if (osdList != null && osdList.size() > 0) {
                        otherShopLayout.setVisibility(View.VISIBLE);
                        otherShopAdapter = new OtherShopAdapter(ShopDetailActivity.this);
                        otherShopListView.setAdapter(otherShopAdapter);
                        otherShopAdapter.setShops(osdList);
                        otherShopListView.setSelection(0);
                    } else {
                        otherShopLayout.setVisibility(View.GONE);
                        otherShopView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void showBankSaleDetail(ArrayList<BankSaleData> list, int position) {
        // Fills the detail panel for one tab; position must be a valid index into the list passed
        // by bindShopData.
        bankMsgTitle.setText(list.get(position).getTitle());

        bankMsgTime.setText("活动时间:" + list.get(position)
                .getActivityTime());

        String content = list.get(position).getDetail();
        // The offer detail is HTML from the server and is rendered as styled text.
        bankMsgContent.setText(Html.fromHtml(content));
        // Share text is rebuilt on each tab change from the server's store name and the selected
        // offer title.
        shareText = shopInfo.getName() + list.get(position).getTitle() + ".来自乐享客户端";
    }

    @Override
    public void onClick(View v) {

        // One intent is prepared for every click; only the branches that start a screen use it,
        // and each of those carries FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (v.getId()) {
            case R.id.detail_top_back:
            case R.id.shop_detail_topbar_back:
                finish();
                break;
            case R.id.shop_detail_address1:
            case R.id.shop_detail_address2:
                intent.setClass(ShopDetailActivity.this, LBSMapActivity.class);
                intent.putExtra("SHOP_NAME", shopName);
                intent.putExtra("GPS_VALUE", gpsValue);
                // Both address views hold the same text after binding; the second is only a
                // fallback when the first is blank.
                if (!TextUtils.isEmpty(address1.getText().toString().trim())) {
                    intent.putExtra("SHOP_ADDRESS", address1.getText()
                            .toString().trim());
                } else {
                    intent.putExtra("SHOP_ADDRESS", address2.getText()
                            .toString().trim());
                }
                startActivity(intent);
                break;
            case R.id.shop_detail_call1:
            case R.id.shop_detail_call2:
                if (shopInfo != null) {
                    String phoneNum = shopInfo.getPhoneNum();
                    if (TextUtils.isEmpty(phoneNum)) {
                        showToast("该商户暂无电话");
                    } else {
                        // Dashes are removed before dialing, so "010-1234" becomes "0101234".
                        phoneNum = phoneNum.replaceAll("-", "");
                        Utility.callPhone(ShopDetailActivity.this, phoneNum);
                    }
                }

                break;
            case R.id.detail_other:
                intent.setClass(ShopDetailActivity.this, OtherShopActivity.class);
                // The branch screen is keyed by the business id parsed from the store's
                // "ibussinessid" attribute.
                intent.putExtra("BUSINESS_ID", shopInfo.getBId());
                startActivity(intent);
                break;

            case R.id.shop_detail_bottom_collect_btn:
            case R.id.shop_detail_bottom_collect_btn2:
                // Continues only when the login helper returns true for an empty intent.
                if (Utility.startActivityIfLoggedIn(this, null, new Intent())) {
                    if (!TextUtils.isEmpty(shopId)) {
                        // The local store is toggled first and the server request follows; the
                        // icons are refreshed from the local store, not from the server reply.
                        if (collectDao.hasStore(shopId)) {
                            collectDao.deleteStore(shopId);
                            submitCollect();
                            showToast("取消成功");
                        } else {
                            // A new favourite raises the app-wide new-favour flag and saves the
                            // offer summary built in bindShopData together with it.
                            AppConfig.getInstance(this).setNewFavor(true);
                        	POIResultData poiResultData = new POIResultData();
                        	poiResultData.setLogo(shopInfo.getLogo());
                        	poiResultData.setName(shopInfo.getName());
                        	poiResultData.setStoreId(shopId);
                        	
                        	poiResultData.setBankList(bankNames);
                        	poiResultData.setTitle(shopInfo.getBriefContent());
                        	poiResultData.setSaleType(saleTypes);
                        	
                            collectDao.saveStore(poiResultData);
                            showToast("收藏成功");
                            submitStoreCollect();
                        }
                        refreshCollectIcons();
                    }
                }
                break;
                
            case R.id.errorinfo_correction:
                // Both dialogs are recreated on each tap, and every option in the list routes back
                // into this onClick.
                errorTypeDialog = new AlertDialog.Builder(this).create();
                View view = LayoutInflater.from(this).inflate(
                        R.layout.alert_dialog_list, null);
                notifyDialog = new AlertDialog.Builder(this).create();
                view.findViewById(R.id.shoperror_address).setOnClickListener(this);
                view.findViewById(R.id.shoperror_cancle).setOnClickListener(this);
                view.findViewById(R.id.shoperror_close).setOnClickListener(this);
                view.findViewById(R.id.shoperror_modify).setOnClickListener(this);
                view.findViewById(R.id.shoperror_phone).setOnClickListener(this);
                view.findViewById(R.id.shoperror_no_favorable).setOnClickListener(this);
                view.findViewById(R.id.shoperror_favorable).setOnClickListener(this);

                errorTypeDialog.show();
                // The content view is set after show because an AlertDialog installs its default
                // layout while being shown, which would replace a view set earlier.
                errorTypeDialog.setContentView(view);
                break;
                
            case R.id.shop_detail_bottom_good_btn:
            case R.id.shop_detail_bottom_good_btn2:
                // An empty token means the user is not logged in, so the login screen opens
                // instead of praising.
                if (TextUtils.isEmpty(AppConfig.getInstance(this).getAtlToken())) {
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (!TextUtils.isEmpty(shopId)) {
                        // The icons and the local flag switch to praised before the request
                        // completes, so a second tap only shows the already-praised toast.
                        if ("1".equals(shopInfo.getHasGood())) {
                            showToast("您已经点过一次赞了哦");
                        } else {
                        	goodButton.setImageDrawable(getResources().getDrawable(R.drawable.xh_icon_done));
                        	goodButtonBottom.setImageDrawable(getResources().getDrawable(R.drawable.xh_icon_done));
                            submitGood();
                            shopInfo.setHasGood("1");
                        }
                    }
                }
                break;
            case R.id.shop_detail_bottom_share_btn:
            	StringBuffer shareStr = new StringBuffer();
            	// At most the first three offers are listed, one "shortName:title" line each; the
            	// loop stops after index 2.
            	if(shopInfo.getBankList()!=null && shopInfo.getBankList().size()>0){
	            	for(int i=0;i<shopInfo.getBankList().size();i++){
	            		String bankSaleInfo = shopInfo.getBankList().get(i).getBankShortName()+":"+shopInfo.getBankList().get(i).getTitle();
	            		shareStr.append(bankSaleInfo+"\n");
	            		if(i==2){
	            			break;
	            		}
	            	}
            	}
            	Utility.showShareDialog(Utility.SHARE_TYPE_SECOND, ShopDetailActivity.this, shopName+"信用卡优惠", shareStr.toString(), "http://www.cardoffers.example", shopLogoBitmap);
            	break;
            // Each error type stores its tag and code, asks for confirmation and closes the list;
            // the report is sent only from shoperror_sure.
            case R.id.shoperror_no_favorable:
                errorTypeTag = "shoperror_repeat";
                showErrorConfirm("确认没有优惠信息？");
                errorTypeCode = 0;
                errorTypeDialog.dismiss();
                break;
            case R.id.shoperror_favorable:
                errorTypeTag = "shoperror_favorableinfo";
                showErrorConfirm("确认优惠内容错误？");
                errorTypeCode = 1;
                errorTypeDialog.dismiss();
                break;
            case R.id.shoperror_phone:
                errorTypeTag = "shoperror_phone";
                showErrorConfirm("确认商户电话错误？");
                errorTypeCode = 2;
                errorTypeDialog.dismiss();
                break;
            case R.id.shoperror_address:
                errorTypeTag = "shoperror_address";
                showErrorConfirm("确认商户地址有误？");
                errorTypeCode = 3;
                errorTypeDialog.dismiss();
                break;
            case R.id.shoperror_close:
                errorTypeTag = "shoperror_close";
                showErrorConfirm("确认商家已关/停业/装修？");
                errorTypeCode = 4;
                errorTypeDialog.dismiss();
                break;
            // Detailed corrections open a separate screen with the whole store object instead of
            // the confirm dialog, and the code is set to 5.
            case R.id.shoperror_modify:
                errorTypeDialog.dismiss();
                intent.setClass(this, ShopCorrectActivity.class);
                intent.putExtra("shopData", shopInfo);
                intent.putExtra("shopId", shopId);
                startActivity(intent);
                errorTypeCode = 5;
                break;
            case R.id.shoperror_cancle:
                errorTypeDialog.dismiss();
                break;
            case R.id.shoperror_notify_cancle:
                notifyDialog.dismiss();
                break;
            // Sends the last chosen code with the current store id; the result reaches the same
            // handler.
            case R.id.shoperror_sure:
                notifyDialog.dismiss();
                submitShopError(shopId, errorTypeCode);
                break;
        }
    }

    /**
     * 对话框
     */
    public void showErrorConfirm(String tips) {
        // Replaces the notify dialog created by the correction click; its two buttons lead to the
        // notify-cancel and sure cases in onClick.
        notifyDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(
                R.layout.alert_dialog_notify, null);
        TextView shop_error_type = (TextView) view
                .findViewById(R.id.shop_error_type);
        shop_error_type.setText(tips);
        view.findViewById(R.id.shoperror_notify_cancle).setOnClickListener(this);
        view.findViewById(R.id.shoperror_sure).setOnClickListener(this);
        notifyDialog.show();
        notifyDialog.setContentView(view);
    }

    /**
     * Icon state comes only from the local favourites store for the current shopId.
     */
    private void refreshCollectIcons() {
        if (collectDao.hasStore(shopId)) {
            collectButton.setImageDrawable(getResources().getDrawable(R.drawable.sc_icon_done));
            collectButtonBottom.setImageDrawable(getResources().getDrawable(R.drawable.sc_icon_done));
        } else {
            collectButton.setImageDrawable(getResources().getDrawable(R.drawable.shouc_icon));
            collectButtonBottom.setImageDrawable(getResources().getDrawable(R.drawable.shouc_icon));
        }
    }

    private void submitGood() {
        // A new request starts only when none is running, so a tap during an earlier praise
        // request sends nothing more.
        if (goodTask == null || !goodTask.isRunning()) {
            String url = AppConfig.getInstance(this).getDoPraiseUrl();
            String appId = AppConfig.getInstance(this).getAtlAppId();
            String accessToken = AppConfig.getInstance(this).getAtlToken();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("appId", appId);
            params.put("accessToken", accessToken);
            params.put("storeId", shopId);
            // The task gets the shared handler, so its result goes through handleMessage, which
            // first dismisses the loading dialog.
            goodTask = new AccountSyncTask(this, handler, url, params);
            goodTask.start();
        }
    }

    /**
     * Removes the favourite on the server; collectType "0" is sent with the same value as in the
     * add request.
     */
    private void submitCollect() {
        if (collectTask == null || !collectTask.isRunning()) {
            String url = AppConfig.getInstance(this).getCheapCollectDelUrl();
            String appId = AppConfig.getInstance(this).getAtlAppId();
            String accessToken = AppConfig.getInstance(this).getAtlToken();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("appId", appId);
            params.put("accessToken", accessToken);
            params.put("storeId", shopId);
            params.put("collectType", "0");
            collectTask = new AccountSyncTask(this, handler, url, params);
            collectTask.start();
        }
    }

    /**
     * Adds the favourite on the server after the local save, under the same one-running-task guard
     * as the removal request.
     */
    private void submitStoreCollect() {
        if (storeCollectTask == null || !storeCollectTask.isRunning()) {
            String url = AppConfig.getInstance(this).getCheapCollectAddUrl();
            String appId = AppConfig.getInstance(this).getAtlAppId();
            String accessToken = AppConfig.getInstance(this).getAtlToken();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("appId", appId);
            params.put("accessToken", accessToken);
            params.put("storeId", shopId);
            params.put("collectType", "0");
            storeCollectTask = new AccountSyncTask(this, handler, url, params);
            storeCollectTask.start();
        }
    }

    /**
     * 提交店铺错误信息
     */
    private void submitShopError(String storeId, int errorCode) {
        // One report at a time: the ReportTask gets the store id, the chosen error code and the
        // shared handler.
        if (errorTask == null || !errorTask.isRunning()) {
            String url = AppConfig.getInstance(this).getSubmitWrongUrl();
            errorTask = new ReportTask(this, handler, url, storeId, errorCode, null);
            errorTask.start();
        }
    }
}
