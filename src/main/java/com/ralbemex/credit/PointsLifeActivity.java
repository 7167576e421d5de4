/*
 * Shows a points-shopping home screen, with a banner pager and the user's per-bank point accounts
 * in a list header and a list of redeemable items below. initView wires the views and adapters,
 * and a refresh on the list calls onRefresh, which runs loadPointsData. That request turns the XML
 * reply into a PointsData inside its callback and posts it through handler. The handler stops the
 * refresh and passes the data to handlePointsData, which fills both adapters. The userId field
 * lets onActivityResult reload only when the bank user id saved in AppConfig changed while
 * MyCreditActivity was open.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.adapter.FontaAdapter;
import com.ralbemex.adapter.ImagePagerAdapter2;
import com.ralbemex.adapter.PointsAccountAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ExchangeTypeData;
import com.ralbemex.data.FontaData;
import com.ralbemex.data.PointsAccountData;
import com.ralbemex.data.PointsData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.InnerExpandableListView;
import com.ralbemex.ui.NewLooperPager;
import com.ralbemex.ui.ViewPager;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PointsLifeActivity extends BaseActivity implements View.OnClickListener,XListView.XListViewListener {
    private XListView mainList;
    private NewLooperPager bannerPager;
    private ImagePagerAdapter2 bannerAdapter;
    private List<Integer> bannerImages;
    private List<FontaData> fontaList;
    private FontaAdapter fontaAdapter;
    private PointsAccountAdapter accountAdapter;
    private InnerExpandableListView accountList;
    private View applyButton;
    private View addCardView;
    private View addPointsView;
    LinearLayout bannerDots;
    final int pageSize = 5;
    private TextView rightHeaderText;
    /**
     * Bank user id read from AppConfig at creation and again after a changed result;
     * onActivityResult compares it with the saved value to decide whether to reload.
     */
    private String userId;
    /**
     * The refresh calls come after initView because mainList and its listener are only assigned
     * there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pointslife);
        AVAnalytics.onEvent(this,"积分商城","积分首页");
        userId = AppConfig.getInstance(this).getAtlUserBank();
        initView();
        mainList.stopRefresh();
        mainList.startRefresh();
    }

    /**
     * Banner auto-scroll is switched off while the screen is not in front and back on in onResume;
     * the isLoop checks skip setting a state that already holds.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(bannerPager.isLoop())
            bannerPager.setLoop(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!bannerPager.isLoop())
            bannerPager.setLoop(true);
    }

    /**
     * Builds the header (banner, dots, account list, add-card entry) and the footer, adds both to
     * mainList, then sets the item adapter and this activity as the refresh listener. The banner
     * gets one bundled drawable, so updateBannerDots hides the dots and sets no page listener.
     */
    public void initView(){
        ((TextView) findViewById(R.id.header_title)).setText("积分生活");
        mainList = (XListView) findViewById(R.id.main_list);
        findViewById(R.id.header_back).setOnClickListener(this);
        rightHeaderText = (TextView)findViewById(R.id.header_right);
        rightHeaderText.setVisibility(View.VISIBLE);
        rightHeaderText.setText("关注");
        rightHeaderText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.add_icorn), null, null, null);
        rightHeaderText.setOnClickListener(this);
        View headerView = LayoutInflater.from(this).inflate(R.layout.pointslife_header,null);
        bannerPager = (NewLooperPager) headerView.findViewById(R.id.pointslife_banner_pagger);
        bannerDots = (LinearLayout) headerView.findViewById(R.id.pointslife_banner_dots);
        accountList = (InnerExpandableListView) headerView.findViewById(R.id.pointslife_myaccount_list);
        addCardView = headerView.findViewById(R.id.add_card);
        addCardView.setOnClickListener(this);
        // applyButton and addPointsView are looked up in the activity layout, not in the header;
        // the apply button and add_card lead to the same import flow in onClick.
        applyButton = findViewById(R.id.card_detail_apply_btn);
        applyButton.setOnClickListener(this);
        addPointsView = findViewById(R.id.points_life_add);
        headerView.findViewById(R.id.pointslife_more).setOnClickListener(this);
        bannerAdapter = new ImagePagerAdapter2(this);
        bannerPager.setAdapter(bannerAdapter);
        accountAdapter = new PointsAccountAdapter(this);
        accountList.setAdapter(accountAdapter);
        fontaAdapter = new FontaAdapter(this);
        mainList.addHeaderView(headerView);
        View topView = new View(this);
        int hh = Utility.dpToPx(this,getResources().getDimension(R.dimen.email_import_linear_height));
        topView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,hh));
        mainList.addFooterView(createFooterView());
        mainList.setAdapter(fontaAdapter);
        mainList.setXListViewListener(this);
        // The banner list is filled locally; refresh runs after setImageIds so the pager shows the
        // new ids, and the dots are built from the same list.
        bannerImages = new ArrayList<>();
        getResources().getDrawable(R.drawable.pointslife_banner);
        bannerImages.add(R.drawable.pointslife_banner);
        bannerAdapter.setImageIds(bannerImages);
        bannerPager.refresh();
        updateBannerDots(bannerImages);
    }
    /**
     * Tapping anywhere on the footer opens FontaListActivity, the same screen the header's more
     * entry opens.
     */
    public View createFooterView(){
        View footerView = LayoutInflater.from(this).inflate(R.layout.pointslife_footer, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PointsLifeActivity.this,FontaListActivity.class);
                PointsLifeActivity.this.startActivity(intent);
            }
        });
        return footerView;
    }

    /**
     * Runs from handler with the PointsData built in loadPointsData. The item list is replaced
     * only when the reply holds at least one item, so an empty reply keeps the items already
     * shown, while the account adapter always gets the new data. addCardView is made visible once
     * any account exists and is not hidden again here.
     */
    public void handlePointsData(Message msg){
        pointsData = (PointsData) msg.obj;
        if(pointsData != null){
            fontaList = pointsData.getFontaList();
            if(fontaList != null && fontaList.size() > 0){
                fontaAdapter.replaceItems(fontaList);
            }
            accountAdapter.setPointsData(pointsData);
            accountAdapter.notifyDataSetChanged();
            if(Utility.isNonEmpty(pointsData.getPointsAccountDataList())){
                addCardView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Requests the points page with the common headers plus ibankid set to the saved bank user id.
     * A parsed reply posts 0x100005 with a PointsData; onError and onFailure post 0x100000 with
     * the error text.
     */
    private void loadPointsData(){
        String url = AppConfig.getInstance(this).getPointsLifeUrl();
        HashMap<String,String> headers = CommonParams.buildCommonParams(this);
        headers.put("ibankid",AppConfig.getInstance(this).getAtlUserBank());
        new BaseRequest.Builder().setUrl(url).setHeaders(headers).execute(new ResultCallback<XmlHelperData>() {
            @Override
            public void onError(Request request, Exception exception) {
                Message msg = Message.obtain();
                msg.what = 0x100000;
                msg.obj = exception.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(XmlHelperData xmlHelperData) throws XmlPullParserException,IOException {
                // Walks pull-parser events until END_DOCUMENT (event type 1), acting only on start
                // tags; other events just advance the parser.
                XmlPullParser parser = xmlHelperData.getParser();
                int eventType = parser.getEventType();
                PointsData pointsData = new PointsData();
                List<PointsAccountData> pointsAccountDataList = new ArrayList<>();
                List<FontaData> fontaList = new ArrayList<>();
                // Holds the exchange list of the most recent fontaitem; each exchangetypeitem is
                // appended to it, so exchange types must come after their fontaitem in the XML.
                List<ExchangeTypeData> exchangeList = null;//兑换方式列表
                while (1!=eventType){
                    String nodeName = parser.getName();
                    switch (eventType)
                    {
                        case XmlPullParser.START_TAG:
                            if("myaccount".equals(nodeName)){
                                // totalpoints and points are parsed with no guard, so a missing or
                                // non-numeric value throws out of onSuccess and no message is
                                // posted.
                                float totalpoints = Float.parseFloat(parser.getAttributeValue(null,"totalpoints"));
                                pointsData.setTotalPoints(totalpoints);//设置总积分
                            }else if("bankitem".equals(nodeName)){
                                // Each bankitem becomes one PointsAccountData, kept in document
                                // order.
                                PointsAccountData pointsAccountData = new PointsAccountData();
                                float points = Float.parseFloat(parser.getAttributeValue(null,"points"));
                                pointsAccountData.setPoints(points);//积分数目
                                String bankid = parser.getAttributeValue(null,"bankid");
                                pointsAccountData.setBankId(bankid);
                                String bankname = parser.getAttributeValue(null,"bankname");
                                pointsAccountData.setBankName(bankname);//银行名称
                                String cardnum = parser.getAttributeValue(null,"cardnum");
                                pointsAccountData.setCardNum(cardnum);
                                pointsAccountDataList.add(pointsAccountData);
                            }
                            else if("fontaitem".equals(nodeName)){
                                FontaData fontaData = new FontaData();
                                String iCommId = parser.getAttributeValue(null,"icommid");
                                fontaData.setFontaId(iCommId);
                                String imgUrl = parser.getAttributeValue(null,"clistimg");
                                fontaData.setPicUrl(imgUrl);//图片url
                                String cfetchurl = parser.getAttributeValue(null,"cfetchurl");
                                fontaData.setExchangeUrl(cfetchurl);//兑换地址
                                String cname = parser.getAttributeValue(null,"cname");
                                fontaData.setTitle(cname);//标题
                                String cTitle = parser.getAttributeValue(null,"ctitle");
                                fontaData.setContent(cTitle);//副标题
                                String ibankId = parser.getAttributeValue(null,"ibankid");
                                fontaData.setBankId(ibankId);//银行id
                                String cbankname = parser.getAttributeValue(null,"cbankname");
                                fontaData.setBankName(cbankname);//银行名称
                                String coriginprice = parser.getAttributeValue(null,"coriginprice");
                                fontaData.setOriginalPrice(coriginprice);//原价
                                // required is parsed inside its own try, so a missing or malformed
                                // value leaves the item's required points unset while the rest of
                                // the item is kept.
                                try {
                                    String required = parser.getAttributeValue(null, "required");
                                    fontaData.setRequired(Float.parseFloat(required));//兑换所需积分
                                }catch (Exception e){}
                                // A fresh list is attached before the item is added, so the
                                // exchangetypeitem tags that follow fill this item's list; for
                                // example fontaitem A, two exchangetypeitems, fontaitem B and one
                                // exchangetypeitem give A two types and B one.
                                exchangeList = new ArrayList<ExchangeTypeData>();
                                fontaData.setExchangeTypeList(exchangeList);
                                fontaList.add(fontaData);
                            } else if("exchangetypeitem".equals(nodeName)){
                                ExchangeTypeData exchangeTypeData = new ExchangeTypeData();
                                String ccash = parser.getAttributeValue(null,"ccash");
                                exchangeTypeData.setExchangetype(ccash);//积分兑现类型
                                exchangeList.add(exchangeTypeData);
                            }
                            break;
                    }
                    eventType = parser.next();
                }
                // Both lists are set even when empty, so handlePointsData receives non-null lists
                // after a successful parse.
                pointsData.setPointsAccountDataList(pointsAccountDataList);
                pointsData.setFontaList(fontaList);
                Message msg = Message.obtain();
                msg.what = 0x100005;
                msg.obj = pointsData;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error) {
                Message msg = Message.obtain();
                msg.what = 0x100000;
                msg.obj = error;
                handler.sendMessage(msg);
            }
        });
    }
    private PointsData pointsData = null;
    /**
     * Created while the activity is constructed, so it uses that thread's looper and the request
     * callbacks' messages are handled there. Every message ends the refresh indicator; only
     * 0x100005 carries data, and 0x100000 error messages do nothing more.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mainList.stopRefresh();
            switch (msg.what){
                case 0x100005:
                    handlePointsData(msg);
                    break;
            }
        }
    };
    /**
     * Rebuilds one dot per banner entry: the first uses the selected image, later ones the normal
     * image with a left padding of 5dp in pixels (density 2.0 gives 10 px). With one entry or none
     * the row is hidden.
     */
    private void updateBannerDots(List<Integer> dataList) {
        if(dataList != null){
            int margin = (int)(getResources().getDisplayMetrics().density * 5);
            bannerDots.removeAllViews();
            for (int i = 0; i < dataList.size(); i++) {
                ImageView iv = new ImageView(this);
                if (i == 0) {
                    iv.setImageResource(R.drawable.guide_pot_sel_gray);
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    iv.setImageResource(R.drawable.guide_pot_nor_gray);
                    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    iv.setPadding(margin, 0, 0, 0);
                }
                bannerDots.addView(iv);
            }
            if (bannerDots.getChildCount() <= 1) {
                bannerDots.setVisibility(View.GONE);
            } else {
                bannerDots.setVisibility(View.VISIBLE);
            }
            // The page listener is set only when the adapter has more than one page. It maps the
            // pager position into range with a modulo, so count 3 and position 7 select dot 1.
            if(bannerAdapter.getCount() > 1)
                bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        position = position % bannerAdapter.getCount();
                        for (int i = 0; i < bannerDots.getChildCount(); i++) {
                            ImageView iv = (ImageView) bannerDots.getChildAt(i);
                            if (i == position) {
                                iv.setImageResource(R.drawable.guide_pot_sel_gray);
                            } else {
                                iv.setImageResource(R.drawable.guide_pot_nor_gray);
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
        }
    }

    /**
     * Each refresh reloads accounts and items together through loadPointsData.
     */
    @Override
    public void onRefresh() {
        loadPointsData();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * 1991 is the request code onClick uses for MyCreditActivity. The reload happens only when the
     * saved bank user id differs from userId, and userId is updated afterwards, so a second return
     * with no change does not reload; resultCode and data are not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1991){
            if(!userId.equals(AppConfig.getInstance(this).getAtlUserBank())){
                loadPointsData();
                userId = AppConfig.getInstance(this).getAtlUserBank();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right:
                intent.setClass(this,MyCreditActivity.class);
                // The three-argument startActivityForResult exists from API 16 (JELLY_BEAN); below
                // that this tap starts nothing.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    startActivityForResult(intent, 1991, null);
                break;
            case R.id.card_detail_apply_btn:
            case R.id.add_card:
                AVAnalytics.onEvent(this,"积分商城","积分页面进入导入信用卡");
                // startActivityIfLoggedIn receives a fresh Intent rather than the one built above.
                Utility.startActivityIfLoggedIn(this,BankListActivity.class,new Intent());
                break;
            case R.id.pointslife_more:
                intent.setClass(this,FontaListActivity.class);
                this.startActivity(intent);
                break;
        }
    }
}
