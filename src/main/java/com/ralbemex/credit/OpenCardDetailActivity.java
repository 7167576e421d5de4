/*
 * Shows one credit card's detail screen. It takes the card passed in the launching intent,
 * requests the full details as XML, parses them on the callback's thread and hands the result to a
 * main-thread Handler. The Handler fills the image, tags, info, privilege, service, points and
 * recommendation sections. A second request loads a shared supplement list that decides whether
 * the apply area may reappear and what extra data the application flow carries. One click listener
 * follows or unfollows the card, expands lists, opens bank, sale and guide pages, or starts either
 * the in-app application flow or a web application page.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.adapter.ExclusiveCardAdapter;
import com.ralbemex.adapter.InflaterListAdapter;
import com.ralbemex.adapter.ViewHolderUtil;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.database.OpenCardDao;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.MainQuickData;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.data.OpenCardEventData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.AccountSyncTask;
import com.ralbemex.net.ApplyCardRequestThread;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.FlowLayout;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.ProductListDialog;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class OpenCardDetailActivity extends BaseActivity implements View.OnClickListener{
    private OpenCardDao browseManager;
    private View noDataView,netErrorView;
    private AccountSyncTask collectThread;
    private ProgressDialog progressDialog;
    private List<OpenCardDetailData> cardList;
    private OpenCardDetailData cardData;
    /**
     * Read from the "relativeList" extra in onCreate and passed on to the recommendation adapter
     * and to the application activities.
     */
    private int relativeFlag;
    private ImageView cardImage,focusImage,cardInfoMoreIcon,serverMoreIcon;
    private TextView applyNumText;
    private TextView titleText;
    private FlowLayout tagLayout;
    private InnerListView recList,cardInfoList,privilegeList,pointsList,serverList;
    private View recView,cardInfoView,privilegeView,pointView,serverView,collectBtn,applyView,modifyApplyInfoBtn,modifyApplyInfoView,creditBtn,pointsBtn;
    /**
     * Supplement entry chosen by findSupplementDataByBank. It stays null until the shared list
     * holds a match, and once set it is not looked up again by showCardDetail or
     * onExclusiveListLoaded.
     */
    private ApplyOcStepTwoData supplementData;
    private TextView applyBtnText;
    private CardServerAdapter serverAdapter,privilegeAdapter,pointsAdapter;
    private CardInfoAdapter cardInfoAdapter;
    private ExclusiveCardAdapter recommendAdapter;
    private View guideView;
    private TextView guideTitle;
    private DisplayImageOptions imageOptions;
    /**
     * Corner radius in dp for the card image, converted to pixels when imageOptions is built.
     */
    private int cornerRadiusDp = 4;
    /**
     * Type codes passed to CardServerAdapter; only TYPE_PRIVILEGE changes how a row is drawn.
     */
    private static int TYPE_PRIVILEGE = 1;
    private static int TYPE_SERVER = 2;
    private static int TYPE_POINTS = 3;
    private View scrollView;
    private ProductListDialog productListDialog;
    private List<String> selectedTitles;

    /**
     * Created on the main thread with that thread's looper. Messages sent from request callbacks
     * and worker threads are therefore handled on the UI thread, where views may be touched.
     */
    private Handler handler = new Handler(){//定义Handler类向主线程传值
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is dismissed first for every message code, including codes the
            // switch ignores.
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
            switch (msg.what){
                // Collect request succeeded. The flag is flipped before it is read, so true now
                // means the card has just been followed. Subscribers are notified through EventBus
                // so screens listing the card can refresh.
                case 9001:
                    toggleCollectState();
                    if(cardData.getHaveCollect()){
                        showToast("关注成功");
                    }else{
                        showToast("取消关注成功");
                    }
                    EventBus.getDefault().post(new OpenCardEventData());
                    break;
                // Collect request failed. The flag was not flipped, so true means an unfollow
                // attempt failed and false means a follow attempt failed.
                case 9002:
                    if(cardData.getHaveCollect()){
                        showToast("取消关注失败");
                    }else{
                        showToast("关注失败");
                    }
                    break;
                // Error code sent by both onError and onFailure in requestCardDetail.
                case 1048576:
                    showLoadError();
                    break;
                // Parsed card detail sent by onSuccess in requestCardDetail, with the new
                // OpenCardDetailData in msg.obj.
                case 1048581:
                    showCardDetail(msg);
                    break;
                // The thread started in loadExclusiveList is given this handler; this code is
                // handled as its reply.
                case 1048582:
                    onExclusiveListLoaded(msg);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opencard_detail);
        browseManager = OpenCardDao.getInstance(this);
        AVAnalytics.onEvent(this,"进入卡片详情页面");
        cardList = new ArrayList<OpenCardDetailData>();
        // The card is null when the extra is missing. initData, requestCardDetail and
        // refreshCardView all check for null, so nothing is requested or drawn then.
        cardData = (OpenCardDetailData)getIntent().getSerializableExtra("OpenCardDetailData");
        relativeFlag = getIntent().getIntExtra("relativeList", 0);
        // One placeholder is used for loading, failure and empty URI. Images are cached in memory
        // and on disk, decoded as RGB_565, and drawn with rounded corners of cornerRadiusDp
        // converted to pixels.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_defaul_rect_big)
                .showImageOnFail(R.drawable.loading_defaul_rect_big)
                .showImageForEmptyUri(R.drawable.loading_defaul_rect_big).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(Utility.dpToPx(this,cornerRadiusDp)))
                .build();
        progressDialog = Utility.createDefaultLoadingDialog(this);
        productListDialog = new ProductListDialog(OpenCardDetailActivity.this);
        selectedTitles = new ArrayList<String>();
        // Runs after the dialogs and lists above exist, because the handler and the adapters'
        // click listeners use them.
        initData();
    }
    /**
     * Binds the views first, then starts the detail request, then records the visit.
     */
    private void initData() {
        initViews();
        reloadData();
        // The visit goes into the browse history only when the card has both a name and an image.
        // An OpenCardEventData event then tells subscribers to refresh.
        if(cardData !=null && !TextUtils.isEmpty(cardData.getCcardname()) && !TextUtils.isEmpty(cardData.getCcardimg())){
            browseManager.insert(cardData, "1");
            EventBus.getDefault().post(new OpenCardEventData());
        }
    }
    /**
     * Starts a worker thread that requests the apply-field URL with an empty parameter map. It is
     * given the activity's handler, whose 1048582 case runs onExclusiveListLoaded.
     */
    private void loadExclusiveList(){
        String uri = AppConfig.getInstance(this).getApplyCreditFieldUrl();
        HashMap<String,String> params = new HashMap<String,String>();
        ApplyCardRequestThread dataThread = new ApplyCardRequestThread(this,handler,uri,params);
        dataThread.start();
    }
    /**
     * Reads the serialized supplement list from AppConfig rather than from msg. The list is stored
     * in the static field of OpenCardExclusiveListActivity so other screens share it, and it is
     * passed to the recommendation adapter.
     */
    private void onExclusiveListLoaded(Message msg){
        OpenCardExclusiveListActivity.applySupplementList = (ArrayList<ApplyOcStepTwoData>)Utility.deserializeList(this, AppConfig.getInstance(this).getSupplementSerializeData());
        if(Utility.isNonEmpty(OpenCardExclusiveListActivity.applySupplementList)){
            recommendAdapter.setBankList(OpenCardExclusiveListActivity.applySupplementList);
            // A supplement entry found earlier is kept; the lookup runs only while none is set.
            if(supplementData==null){
                supplementData = findSupplementDataByBank(cardData.getBankId());
                // Once supplement data is found, a hidden apply area is shown again if the card can
                // be applied for.
                if(supplementData!=null&&applyView.getVisibility()==View.GONE
                        &&(!TextUtils.isEmpty(cardData.getOpencardUrl())||("1".equals(cardData.getIsNormal())&&!FragmentApplyCard.sEnabled))){
                    applyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Scans the shared supplement list and returns the last entry that passes the loop's check,
     * since later matches overwrite earlier ones. Returns null when the list is empty or nothing
     * matches.
     */
    public ApplyOcStepTwoData findSupplementDataByBank(String bankId){
        ApplyOcStepTwoData data = null;
        if(Utility.isNonEmpty(OpenCardExclusiveListActivity.applySupplementList)&& !TextUtils.isEmpty("0")){
            for(ApplyOcStepTwoData d:OpenCardExclusiveListActivity.applySupplementList){
                if("0".equals(d.getBankId())&&!d.getNum().equals("0")){
                    data = d;
                }
            }
        }
        return data;
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses this screen for a new card. The scroll position goes back to the top, the card is
        // replaced and initData runs again, which rebinds views, recreates adapters and
        // re-requests the detail. relativeFlag is not re-read, so the onCreate value stays.
        super.onNewIntent(intent);
        if(scrollView!=null){
            scrollView.scrollTo(0,0);
        }
        AVAnalytics.onEvent(this,"进入卡片详情页面");
        cardList = new ArrayList<OpenCardDetailData>();
        cardData = (OpenCardDetailData)intent.getSerializableExtra("OpenCardDetailData");
        initData();
    }
    /**
     * Looks up and wires every view and adapter. It must run before reloadData and
     * refreshCardView, which write into these fields.
     */
    public void initViews() {
        View header = findViewById(R.id.header_back);
        header.setOnClickListener(this);
        titleText = (TextView)findViewById(R.id.header_title);
        TextView bankText = (TextView)findViewById(R.id.header_right);
        bankText.setVisibility(View.VISIBLE);
        bankText.setText("银行");
        bankText.setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.text_drawable_margin));
        bankText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dw_icon_28),null, null, null);
        bankText.setOnClickListener(this);
        noDataView = findViewById(R.id.opencardlist_nodata);
        netErrorView = findViewById(R.id.opencardlist_neterror);
        cardImage = (ImageView)findViewById(R.id.card_detail_image);
        applyNumText = (TextView)findViewById(R.id.card_detail_apply_num);
        tagLayout = (FlowLayout)findViewById(R.id.card_tag);
        collectBtn = findViewById(R.id.collect_btn);
        focusImage = (ImageView)findViewById(R.id.focus_img);
        creditBtn = findViewById(R.id.credit_btn);
        pointsBtn = findViewById(R.id.points_btn);
        cardInfoMoreIcon = (ImageView)findViewById(R.id.cardinfo_more);
        serverMoreIcon = (ImageView)findViewById(R.id.cardserver_more);
        creditBtn.setOnClickListener(this);
        pointsBtn.setOnClickListener(this);
        collectBtn.setOnClickListener(this);
        guideView = findViewById(R.id.opencard_guid);
        guideView.setOnClickListener(this);
        guideTitle = (TextView)findViewById(R.id.guid_title);
        cardInfoView = findViewById(R.id.card_detail_info);
        privilegeView = findViewById(R.id.card_detail_privilege);
        serverView = findViewById(R.id.card_detail_server);
        pointView = findViewById(R.id.card_detail_point);
        recView = findViewById(R.id.card_detail_rec);
        scrollView = findViewById(R.id.card_detail_scroll);
        // Every section is made visible here, so a section hidden for an earlier card shows again
        // after onNewIntent. showCardDetail later hides the sections that turn out empty.
        cardInfoView.setVisibility(View.VISIBLE);
        privilegeView.setVisibility(View.VISIBLE);
        serverView.setVisibility(View.VISIBLE);
        pointView.setVisibility(View.VISIBLE);
        recView.setVisibility(View.VISIBLE);
        findViewById(R.id.ocdetail_sale_point_main).setVisibility(View.VISIBLE);

        cardInfoList = (InnerListView)findViewById(R.id.card_detail_info_inner_list);
        cardInfoList.setFocusable(false);
        privilegeList = (InnerListView)findViewById(R.id.card_detail_privilege_list);
        privilegeList.setFocusable(false);
        serverList = (InnerListView)findViewById(R.id.card_detail_server_list);
        serverList.setFocusable(false);
        pointsList = (InnerListView)findViewById(R.id.card_detail_point_list);
        pointsList.setFocusable(false);
        recList = (InnerListView)findViewById(R.id.card_detail_rec_list);
        recList.setFocusable(false);
        // The three CardServerAdapter instances share one row layout and differ only by type code.
        cardInfoAdapter = new CardInfoAdapter(LayoutInflater.from(this));
        privilegeAdapter = new CardServerAdapter(LayoutInflater.from(this),TYPE_PRIVILEGE);
        serverAdapter = new CardServerAdapter(LayoutInflater.from(this),TYPE_SERVER);
        pointsAdapter = new CardServerAdapter(LayoutInflater.from(this),TYPE_POINTS);
        recommendAdapter = new ExclusiveCardAdapter(this);
        recommendAdapter.setRelativeList(relativeFlag);
        cardInfoList.setAdapter(cardInfoAdapter);
        privilegeList.setAdapter(privilegeAdapter);
        serverList.setAdapter(serverAdapter);
        pointsList.setAdapter(pointsAdapter);
        recList.setAdapter(recommendAdapter);
        View noMoreData = findViewById(R.id.upfavorable_nodata);
        noMoreData.setVisibility(View.GONE);
        applyView = findViewById(R.id.card_detail_apply);
        applyBtnText = (TextView)findViewById(R.id.apply_btn_txt);
        modifyApplyInfoBtn = findViewById(R.id.modify_apply_info);
        modifyApplyInfoView = findViewById(R.id.modify_apply_info_view);
        modifyApplyInfoBtn.setOnClickListener(this);
        View applyBtn = findViewById(R.id.card_detail_apply_btn);
        applyBtn.setOnClickListener(this);
        findViewById(R.id.cardinfo_more_line).setOnClickListener(this);
        findViewById(R.id.cardserver_more_line).setOnClickListener(this);
        // The APPBANKID meta-data integer defaults to -1 when absent and is turned into text by
        // the concatenation, so an absent value compares equal to "-1".
        String appBankId = "" + Utility.getMetaDataIntOrDefault(this, "APPBANKID", -1);
        if(!TextUtils.isEmpty(appBankId)&&!"-1".equals(appBankId)){
            // In a build tied to a bank that is not the main bank app, the sale-point area and the
            // recommendation list are hidden.
            if(!AppConfig.getInstance(this).isAppBankMain()) {
                findViewById(R.id.ocdetail_sale_point_main).setVisibility(View.GONE);
                recView.setVisibility(View.GONE);
            }
        }

        noDataView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        // Picks a supplement entry from whatever list is already cached, before the detail request
        // returns.
        if(cardData !=null)
        supplementData = findSupplementDataByBank(cardData.getBankId());
        // Draws the intent's copy of the card at once, so header, image and tags show while the
        // full detail loads.
        refreshCardView();
    }
    /**
     * Fills image, apply count, title and tags from cardData. It runs once with the intent's copy
     * and again after showCardDetail swaps in the parsed copy.
     */
    public void refreshCardView(){
        if(cardData !=null){
            Utility.displayImageChecked(this, cardImage, cardData.getCcardimg(), R.drawable.loading_default_square_mid, imageOptions);
            applyNumText.setText(""+ cardData.getApplyNum());
            titleText.setText(cardData.getCcardname());
            // renderTags sets the final visibility, and it also counts the card level, so a card
            // with a level but no tags still shows the tag area.
            if(Utility.isNonEmpty(cardData.getCardTagList())){
                tagLayout.setVisibility(View.VISIBLE);
            }else{
                tagLayout.setVisibility(View.GONE);
            }
            renderTags();
        }
    }
    //加载最新数据
    public void reloadData(){
        // Both placeholder views are hidden before requesting, so a retry from either one starts
        // from a clean screen.
        noDataView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        requestCardDetail();
    }
    /**
     * Does nothing when there is no card.
     */
    private void requestCardDetail() {
        if(cardData !=null){
            String url = AppConfig.getInstance(this).getCardDetailUrl();
            HashMap<String,String> params = CommonParams.buildCommonParams(this);
            params.put("cardid", cardData.getIcardid());
            // Strips the "oc_step1_" prefix to get the parameter name. indexOf returns 0 and the
            // prefix is 9 characters long, so substring(9) gives the key "exibankid". The value is
            // still read under the full stored name.
            String step1NeedPref = "oc_step1_exibankid";
            step1NeedPref = step1NeedPref.substring(step1NeedPref.indexOf("oc_step1_") + "oc_step1_".length());
            params.put(step1NeedPref, AppConfig.getInstance(this).getOpenCardValue("oc_step1_exibankid", ""));
            // The parameters are sent as request headers, not as body or query.
            new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<XmlHelperData>() {
                @Override
                public void onError(Request request, Exception e) {
                    // Both error paths send code 1048576 with the message text; the handler then
                    // only shows a toast.
                    Message msg = Message.obtain();
                    msg.what = 1048576;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }

                @Override
                public void onSuccess(XmlHelperData response) throws XmlPullParserException, IOException {
                    // Pull-parses the whole document on the callback's thread. Only START_TAG
                    // events are inspected; every other event just advances the parser.
                    XmlPullParser parser = response.getParser();
                    int eventType = parser.getEventType();
                    // This local copy shadows the field. The field is replaced only in
                    // showCardDetail on the main thread, so the UI never reads a half-filled
                    // object.
                    OpenCardDetailData cardData = new OpenCardDetailData();
                    List<OpenCardDetailData> recList = new ArrayList<OpenCardDetailData>();
                    cardData.setRecCardList(recList);
                    while (XmlPullParser.END_DOCUMENT != eventType) {
                        String elementName = parser.getName();
                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                if ("CardInfo".equals(elementName)) {
                                    cardData.setCcardimg(parser.getAttributeValue(null, "ccardimg"));
                                    cardData.setCcardname(parser.getAttributeValue(null, "ccardname"));
                                    cardData.setTitle(parser.getAttributeValue(null, "ccardgain"));
                                    // A missing or non-numeric iapplicationnum makes Long.valueOf
                                    // throw, which leaves onSuccess before any message is sent.
                                    cardData.setApplyNum(Long.valueOf(parser.getAttributeValue(null, "iapplicationnum")));
                                    cardData.setIcardid(parser.getAttributeValue(null, "icardid"));
                                    cardData.setBankId(parser.getAttributeValue(null, "ibankid"));
                                    cardData.setOpencardUrl(parser.getAttributeValue(null, "applyUrl"));
                                    cardData.setCardLevel(parser.getAttributeValue(null, "ccardlevelname"));//卡等级
                                    cardData.setOpenGuidTitle(parser.getAttributeValue(null, "guidtitle"));
                                    cardData.setOpenGuidUrl(parser.getAttributeValue(null, "guidurl"));
                                    cardData.setIsNormal(parser.getAttributeValue(null, "isnormal"));
                                    String cheapNum = parser.getAttributeValue(null,"cheap");
                                    String lifeNum = parser.getAttributeValue(null,"commodity");
                                    // Missing sale and commodity counts default to the text "0".
                                    if(cheapNum==null){
                                        cheapNum="0";
                                    }
                                    cardData.setCreditSaleNum(cheapNum);
                                    if(lifeNum==null){
                                        lifeNum="0";
                                    }
                                    cardData.setPoinsLifeNum(lifeNum);
                                    // The card counts as followed only when isave is exactly "1";
                                    // any other value, or no attribute, means not followed.
                                    boolean isCollect =  "1".equals(parser.getAttributeValue(null, "isave"));
                                    cardData.setHaveCollect(isCollect);
                                    String cardInfo = parser.getAttributeValue(null, "carddesc");
                                    if(!TextUtils.isEmpty(cardInfo)){
                                        // carddesc holds "key:value" pairs separated by "|". Each
                                        // pair is split at its first colon into an ordered map, so
                                        // "A:1|B:2:3" gives A→1 and B→2:3. A repeated key keeps
                                        // its first position but takes the later value. A segment
                                        // with no colon makes substring(0, -1) throw.
                                        String[] infos = cardInfo.split("\\|");
                                        if(infos.length>0){
                                            LinkedHashMap<String,String> infoMap = new LinkedHashMap<String, String>();
                                            for(int i=0;i<infos.length;i++){
                                                infoMap.put(infos[i].substring(0,infos[i].indexOf(":")), infos[i].substring(infos[i].indexOf(":")+1));
                                            }
                                            cardData.setCardInfoMap(infoMap);
                                        }
                                    }
                                    String cardServer = parser.getAttributeValue(null, "ccardservice");
                                    if(!TextUtils.isEmpty(cardServer)&&!"".equals(cardServer)){
                                        // Services, privileges and point rules are "|"-separated
                                        // lists. Arrays.asList wraps each split array in a
                                        // fixed-size list. split drops trailing empty items, so
                                        // "a|b|" gives two entries.
                                        String[] servers = cardServer.split("\\|");
                                        if(servers.length>0){
                                            cardData.setCardServerList(Arrays.asList(servers));
                                        }
                                    }
                                    String cardPrivilege = parser.getAttributeValue(null, "cprivilege");
                                    if(!TextUtils.isEmpty(cardPrivilege)&&!"".equals(cardPrivilege)){
                                        String[] privilege = cardPrivilege.split("\\|");
                                        if(privilege.length>0){
                                            cardData.setCardPrivilegeList(Arrays.asList(privilege));
                                        }
                                    }
                                    String cardPoint = parser.getAttributeValue(null,"integral");
                                    if(!TextUtils.isEmpty(cardPoint)&&!"".equals(cardPoint)){//积分规则
                                        String[] points = cardPoint.split("\\|");
                                        if(points.length>0){
                                            cardData.setCardPointsRuleList(Arrays.asList(points));
                                        }
                                    }
                                    String cardUse = parser.getAttributeValue(null, "carduse");
                                    if(!TextUtils.isEmpty(cardUse)){
                                        // Full-width commas and the enumeration comma are first
                                        // turned into ASCII commas, so "a，b、c" splits into three
                                        // tags.
                                        cardUse = cardUse.replaceAll("，", ",");
                                        cardUse = cardUse.replaceAll("、", ",");
                                        String[] uses = cardUse.split(",");
                                        if(uses.length>0){
                                            List<String> tagList = Arrays.asList(uses);
                                            cardData.setCardTagList(tagList);
                                        }
                                    }
                                } else if("Recommend".equals(elementName)){
                                    // Each Recommend element becomes one entry, appended to the
                                    // recommendation list in document order.
                                    OpenCardDetailData rec = new OpenCardDetailData();
                                    List<String> recTagList = new ArrayList<String>();
                                    rec.setCcardimg(parser.getAttributeValue(null, "CardPic"));
                                    rec.setCcardname(parser.getAttributeValue(null, "CardTitle"));
                                    rec.setTitle(parser.getAttributeValue(null, "CardDesc"));
                                    rec.setBankId(parser.getAttributeValue(null,"ibankid"));
                                    rec.setCardLevel(parser.getAttributeValue(null,"ccardlevelname"));
                                    rec.setCardAnnualFee(parser.getAttributeValue(null,"cyearfee"));
                                    rec.setCardCurrency(parser.getAttributeValue(null,"ccurrency"));
                                    rec.setOpencardUrl(parser.getAttributeValue(null, "cardaddr"));
                                    rec.setIsNormal(parser.getAttributeValue(null, "isnormal"));
                                    String nums = parser.getAttributeValue(null, "CardNums");
                                    // When Utility.isAllDigits rejects CardNums, the apply count
                                    // falls back to 0 instead of parsing.
                                    if(Utility.isAllDigits(nums)){
                                        rec.setApplyNum(Long.valueOf(parser.getAttributeValue(null, "CardNums")));
                                    }else{
                                        rec.setApplyNum(0L);
                                    }
                                    String cardPrivilege = parser.getAttributeValue(null, "Privilege");
                                    if(!TextUtils.isEmpty(cardPrivilege)&&!"".equals(cardPrivilege)){
                                        String[] privilege = cardPrivilege.split("\\|");
                                        if(privilege.length>0){
                                            rec.setCardPrivilegeList(Arrays.asList(privilege));
                                        }
                                    }
                                    rec.setIcardid(parser.getAttributeValue(null,"CardId"));
                                    String cardUse = parser.getAttributeValue(null, "CardTags");
                                    if(!TextUtils.isEmpty(cardUse)){
                                        cardUse = cardUse.replaceAll("，", ",");
                                        cardUse = cardUse.replaceAll("、", ",");
                                        String[] uses = cardUse.split(",");
                                        if(uses!=null&&uses.length>0){
                                            recTagList.addAll(Arrays.asList(uses));
                                        }
                                    }
                                    // Recommendation tags are copied into a growable ArrayList,
                                    // unlike the main card's fixed-size tag list.
                                    rec.setCardTagList(recTagList);
                                    recList.add(rec);
                                }
                                break;
                        }
                        eventType = parser.next();
                    }
                    // Sent after END_DOCUMENT even when no CardInfo element appeared. The card
                    // then holds only its recommendation list, and showCardDetail still treats it
                    // as loaded.
                    Message msg = Message.obtain();
                    msg.what = 1048581;
                    msg.obj = cardData;
                    handler.sendMessage(msg);
                }

                @Override
                public void onFailure(String errorMsg) {
                    Message msg = Message.obtain();
                    msg.what = 1048576;
                    msg.obj = errorMsg;
                    handler.sendMessage(msg);
                }
            });
        }
    }
    /**
     * Only one collect request runs at a time; while the previous thread is alive, a toast is
     * shown and nothing is sent.
     */
    private void toggleCollect(){
        if(collectThread!=null&&collectThread.isAlive()){
            showToast("正在请求...");
        }else{
            String cUrl ="";
            // The current flag chooses the endpoint: a followed card is removed, otherwise it is
            // added. The flag itself changes only when the handler receives 9001.
            if(cardData.getHaveCollect()){
                cUrl= AppConfig.getInstance(this).getCheapCollectDelUrl();
            }else {
                cUrl= AppConfig.getInstance(this).getCheapCollectAddUrl();
            }
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("storeId", cardData.getIcardid());
            // collectType "2" is sent together with the card id as storeId and the stored app id
            // and token.
            params.put("collectType", "2");
            params.put("appId", AppConfig.getInstance(this).getAtlAppId());
            params.put("accessToken", AppConfig.getInstance(this).getAtlToken());
            collectThread = new AccountSyncTask(this,handler,cUrl,params);
            collectThread.start();
        }
    }
    //更改收藏状态
    private void toggleCollectState(){
        // The icon is set for the state after the flip, then the flag is flipped. The handler's
        // 9001 case reads the flag only after this.
        if(cardData.getHaveCollect()){
            focusImage.setImageResource(R.drawable.sc_circle);
        }else{
            focusImage.setImageResource(R.drawable.sc_circle_done);
        }
        cardData.setHaveCollect(!cardData.getHaveCollect());
    }
    /**
     * A null result is treated like a load error.
     */
    public void showCardDetail(Message msg){
        OpenCardDetailData cardData = (OpenCardDetailData)msg.obj;
        if(cardData==null){
            showLoadError();
        }else{
            // From here on, the parsed card replaces the intent's copy for every click handler and
            // later lookup.
            this.cardData = cardData;
            if(cardData.getHaveCollect()){//判断登录之后的关注状态
                focusImage.setImageResource(R.drawable.sc_circle_done);
            }else{
                focusImage.setImageResource(R.drawable.sc_circle);
            }

            // Sale points are hidden when the bank id maps to no full bank name.
            if(TextUtils.isEmpty(RalbemexMap.getFullBankNameById(cardData.getBankId()))){
                findViewById(R.id.ocdetail_sale_point_main).setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(cardData.getOpenGuidTitle())){
                guideTitle.setText(cardData.getOpenGuidTitle());
                guideView.setVisibility(View.VISIBLE);
            }else{
                guideView.setVisibility(View.GONE);
            }
            // Each section is either filled or hidden. Only initViews makes sections visible
            // again, so a hidden section stays hidden until a new intent arrives.
            if(cardData.getCardInfoMap()!=null ){
                showCardInfo(false);
            }else{
                cardInfoView.setVisibility(View.GONE);
            }
            if(cardData.getCardPrivilegeList()!=null&&cardData.getCardPrivilegeList().size()>0){
                privilegeAdapter.setTitleList(cardData.getCardPrivilegeList());
                privilegeAdapter.notifyDataSetChanged();
            } else{
                privilegeView.setVisibility(View.GONE);
            }
            if(cardData.getCardServerList()!=null&&cardData.getCardServerList().size()>0){
                showServerList(false);
            } else{
                serverView.setVisibility(View.GONE);
            }
            if(cardData.getCardPointsRuleList()!=null&&cardData.getCardPointsRuleList().size()>0){
                pointsAdapter.setTitleList(cardData.getCardPointsRuleList());
                pointsAdapter.notifyDataSetChanged();
            }else{
                pointView.setVisibility(View.GONE);
            }
            if(cardData.getRecCardList()!=null&&cardData.getRecCardList().size()>0){
                recommendAdapter.resetItems(cardData.getRecCardList());
                recommendAdapter.notifyDataSetChanged();
            }else{
                recView.setVisibility(View.GONE);
            }
            // With no URL and a non-normal card, the apply area is hidden. Otherwise
            // updateApplyButton decides when FragmentApplyCard.sEnabled is off, and
            // updateApplyButtonByUrl decides when it is on. Example: empty URL with isNormal "1"
            // shows "立即办卡" with the switch off but hides the area with the switch on.
            if (TextUtils.isEmpty(cardData.getOpencardUrl()) && !"1".equals(cardData.getIsNormal())) {
                applyView.setVisibility(View.GONE);
            }else if (!FragmentApplyCard.sEnabled) {
                if(relativeFlag==1){
                }
                updateApplyButton();
            }else{//是否从网上申请 config开关
                updateApplyButtonByUrl(cardData);
            }
            // Called after this.cardData is set, so it draws the parsed copy.
            refreshCardView();
            // Uses the cached supplement list when present, otherwise fetches it;
            // onExclusiveListLoaded then does the same adapter and lookup steps.
            if(Utility.isNonEmpty(OpenCardExclusiveListActivity.applySupplementList)){
                recommendAdapter.setBankList(OpenCardExclusiveListActivity.applySupplementList);
                if(supplementData==null){
                    supplementData = findSupplementDataByBank(cardData.getBankId());
                }
            }else{
                loadExclusiveList();
            }
        }
    }
    /**
     * The home-visit label is used only for a non-normal card whose URL contains
     * "cardapp.example"; every other visible case gets the generic label.
     */
    private void updateApplyButton(){
        if(TextUtils.isEmpty(cardData.getOpencardUrl()) && !"1".equals(cardData.getIsNormal())){
            applyView.setVisibility(View.GONE);
        }else{
            if( !"1".equals(cardData.getIsNormal()) && !TextUtils.isEmpty(cardData.getOpencardUrl())
                    && cardData.getOpencardUrl().contains("cardapp.example")){
                applyBtnText.setText("预约上门办卡");
            }else{
                applyBtnText.setText("立即办卡");
            }
            applyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Only the URL matters here. An empty URL hides the area, and a URL containing
     * "cardapp.example" gets the home-visit label whatever isNormal says. At the only call site,
     * the parameter and this.cardData are the same object.
     */
    private void updateApplyButtonByUrl(OpenCardDetailData cardData){
        if(TextUtils.isEmpty(cardData.getOpencardUrl())){
            applyView.setVisibility(View.GONE);
        }else{
            applyView.setVisibility(View.VISIBLE);
            if(this.cardData.getOpencardUrl().contains("cardapp.example")){
                applyBtnText.setText("预约上门办卡");
            }else{
                applyBtnText.setText("立即办卡");
            }
        }
    }
    /**
     * Collapsed mode shows the first four entries in insertion order; a six-entry map shows four.
     * Maps of four or fewer are used as they are, and the cast holds because the parser stores a
     * LinkedHashMap. Expanded mode passes the full map.
     */
    private void showCardInfo(boolean showMore){
        if(!showMore){
            Map<String,String> infoMap = null;
            if(cardData.getCardInfoMap().size()>4){
                infoMap = new LinkedHashMap<String, String>();
                Iterator it = cardData.getCardInfoMap().entrySet().iterator();
                int i= 0;
                while(it.hasNext()&&i<4){
                    Map.Entry<String,String > entry= (Map.Entry<String,String >)it.next();
                    infoMap.put(entry.getKey(),entry.getValue());
                    i++;
                }
            }else{
                infoMap = (LinkedHashMap<String, String>)cardData.getCardInfoMap();
            }
            cardInfoAdapter.setInfoMap(infoMap);
            cardInfoAdapter.notifyDataSetChanged();
        } else{
            cardInfoAdapter.setInfoMap(cardData.getCardInfoMap());
            cardInfoAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Collapsed mode keeps the first three services and leaves the more line visible. With three
     * or fewer, all are shown and the more line is hidden. Example: five services show three until
     * the more line is tapped.
     */
    private void showServerList(boolean showMore){
        List<String> servers = null;
        servers = cardData.getCardServerList();
        if(!showMore){
            if(servers!=null&&servers.size()>3){
                servers = new ArrayList<String>();
                for(int i=0;i<3;i++){
                    servers.add(cardData.getCardServerList().get(i));
                }
            }else{
                servers = cardData.getCardServerList();
                View moreBtn = findViewById(R.id.cardserver_more_line);
                moreBtn.setVisibility(View.GONE);
            }
            serverAdapter.setTitleList(servers);
            serverAdapter.notifyDataSetChanged();
        } else{
            serverAdapter.setTitleList(cardData.getCardServerList());
            serverAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Shows a failure toast only; the no-data and network-error views are left as they are.
     */
    private void showLoadError(){
        showToast("请求失败");
        if(cardList.isEmpty()){
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // One Intent is built per click and used only by the branches that start an activity.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right:
                // The bank address list opens only when the card has a bank id.
                if(!TextUtils.isEmpty(cardData.getBankId())){
                    intent.setClass(this, BankAddrListActivity.class);
                    intent.putExtra("bankId", cardData.getBankId());
                    startActivity(intent);
                }
                break;
            case R.id.collect_btn:
                // Following needs a login; toggleCollect runs only when
                // Utility.startActivityIfLoggedIn returns true.
                if(Utility.startActivityIfLoggedIn(this,null,new Intent())){
                    toggleCollect();
                }
                break;
            case R.id.credit_btn:
                intent.setClass(this, CreditSaleActivity.class);
                // The sale screen receives the bank's short name, looked up from its id.
                String bankName = RalbemexMap.getBankNameById(cardData.getBankId());
                intent.putExtra("OPEN_BNAK_KEY", bankName);
                startActivity(intent);
                break;
            case R.id.points_btn:
                intent.setClass(this, FontaListActivity.class);
                intent.putExtra("bankId", cardData.getBankId());
                startActivity(intent);
                break;
            case R.id.opencard_guid://办卡指南
                intent.setClass(this,WebActivity.class);
                intent.putExtra("WEBPAGE_TITLE", cardData.getOpenGuidTitle());
                intent.putExtra("WEBPAGE_URL", cardData.getOpenGuidUrl());
                intent.putExtra("SHARE_LOG_URL",cardData.getCcardimg());
                startActivity(intent);
                break;
            case R.id.cardinfo_more_line:
                // The adapter's row count shows the current mode. Fewer rows than the map means
                // collapsed, so the tap expands and the arrow points up; otherwise the tap
                // collapses and the arrow points down.
                if(cardData.getCardInfoMap()!=null){
                    if(cardInfoAdapter.getCount()<cardData.getCardInfoMap().size()){
                        showCardInfo(true);
                        cardInfoMoreIcon.setImageResource(R.drawable.arrow_up);
                    }else{
                        showCardInfo(false);
                        cardInfoMoreIcon.setImageResource(R.drawable.arrow_down);
                    }
                }
                break;
            case R.id.cardserver_more_line:
                if(cardData.getCardServerList()!=null){
                    // Same toggle as the info list, comparing shown rows with the full service
                    // list.
                    if(serverAdapter.getCount()<cardData.getCardServerList().size()){
                        showServerList(true);
                        serverMoreIcon.setImageResource(R.drawable.arrow_up);
                    }else{
                        showServerList(false);
                        serverMoreIcon.setImageResource(R.drawable.arrow_down);
                    }
                }
                break;
            case R.id.card_detail_apply_btn:
                onApplyClicked();
                break;
            case R.id.modify_apply_info:
                intent.setClass(this,ApplyCardInformationActivity.class);
                startActivity(intent);
                break;
            case R.id.opencardlist_nodata:
            // Both placeholders retry the detail request.
            case R.id.opencardlist_neterror:
                reloadData();
                break;
        }
    }

    /**
     * Shows a list of plain strings as rows of one layout; setTitleList wraps each string as the
     * subtitle of a MainQuickData.
     */
    class CardServerAdapter extends InflaterListAdapter<MainQuickData>{
        private ImageView iconView;
        private TextView textView;
        private int type;
        public CardServerAdapter(LayoutInflater inflater,int type){
            super(inflater);
            this.type = type;
        }
        @Override
        public View getView (int position, View convertView, ViewGroup parent){
            if(convertView==null){
                convertView = getInflater().inflate(R.layout.card_detail_server_item, parent,false);
            }
            textView = (TextView) ViewHolderUtil.findView(convertView, R.id.text);
            iconView = (ImageView) ViewHolderUtil.findView(convertView, R.id.left);
            // Privilege rows get a star icon and the title colour; service and point rows keep the
            // layout's defaults.
            if(getItems()!=null&&getItems().size()>0){
                MainQuickData quickData = getItems().get(position);
                textView.setText(quickData.getSubTitle());
                if(type==TYPE_PRIVILEGE){
                    iconView.setImageResource(R.drawable.star);
                    textView.setTextColor(getContext().getResources().getColor(R.color.common_title));
                }
            }
            return convertView;
        }
        /**
         * Each call builds a fresh row list from the titles and passes it to addItems with false.
         */
        public void setTitleList(List<String> titles){
            List<MainQuickData> dataList = new ArrayList<MainQuickData>();
            for(int i=0;i<titles.size();i++){
                MainQuickData data = new MainQuickData();
                data.setSubTitle(titles.get(i));
                dataList.add(data);
            }
            addItems(dataList, false);
        }
    }
    /**
     * Each row shows an info key and its value. Four known keys get a small help icon, and tapping
     * a row's left view opens a dialog that explains that key.
     */
    class CardInfoAdapter extends InflaterListAdapter<MainQuickData>{
        public CardInfoAdapter(LayoutInflater inflater){
            super(inflater);
        }
        @Override
        public View getView (int position, View convertView, ViewGroup parent){
            if(convertView==null){
                convertView = getInflater().inflate(R.layout.card_detail_infolist_item, parent,false);
            }
            final TextView titleView = (TextView) ViewHolderUtil.findView(convertView, R.id.text1);
            TextView subtitleView = (TextView) ViewHolderUtil.findView(convertView, R.id.text2);
            View solitView = ViewHolderUtil.findView(convertView, R.id.left);
            if(getItems()!=null&&getItems().size()>0){
                MainQuickData quickData = getItems().get(position);
                titleView.setText(quickData.getTitle());
                subtitleView.setText(quickData.getSubTitle());
                // Other titles have their icon cleared, because rows are recycled and may still
                // carry the icon from an earlier key.
                if("卡种".equals(titleView.getText().toString())|| "币种".equals(titleView.getText().toString())
                        || "滞纳金比例".equals(titleView.getText().toString())|| "溢缴款取回手续费".equals(titleView.getText().toString())){
                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.wh_grey_small);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                }else{
                    titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

            }
            // A new listener is set on every bind, replacing the one from the row's earlier use.
            // It reads titleView at click time, so it matches what the row shows now.
            solitView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTitles.clear();
                    MainQuickData ecd = new MainQuickData();
                    // Only the four keys with help text lead to the dialog; any other title
                    // returns before anything is shown.
                    if ("卡种".equals(titleView.getText().toString())) {
                        ecd.setTitle("卡种：");
                        ecd.setSubTitle("目前市面上卡片种类非常多，一般在金融功能上基本差不多，只是在卡特权方面会略有差异。通常标准卡能够满足大多数人的需求，通过率高、年费低，免年费条件更低特点。联名卡通常是银行和企业联合发行，信用卡多了企业所赋予的额外功能");
                    } else if ("币种".equals(titleView.getText().toString())) {
                        ecd.setTitle("币种：");
                        ecd.setSubTitle("信用卡币种一般分为单币、双币、全币种在中国境内使用的信用卡，一般都有银联（UnionPay）标志，即为人民币信用卡。双币信用卡上除了有银联的标志外，还会有VISA（维萨，或者MasterCard（万事达）或者AmericanExpress（美国通运），JCB的标志方便出国人士使用，全币种信用卡可以免除货币转换费，并能处理所有币种的交易需求");
                    } else if ("滞纳金比例".equals(titleView.getText().toString())) {
                        ecd.setTitle("滞纳金：");
                        ecd.setSubTitle("到期还款日实际还款额低于最低还款额，银行要收取滞纳金。为最低还款额未还部分的5%");
                    } else if ("溢缴款取回手续费".equals(titleView.getText().toString())){
                        ecd.setTitle("溢缴款取回手续费：");
                        ecd.setSubTitle("信用卡客户还款时多缴的资金或存放在 信用卡账户内的资金，取出时一次支付的费用");
                    }else {
                        return;
                    }
                    SpannableString s = new SpannableString("");
                    s.setSpan(new TextAppearanceSpan(OpenCardDetailActivity.this, R.style.richtext_style1), 0, s.toString().indexOf("：") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    s.setSpan(new TextAppearanceSpan(OpenCardDetailActivity.this, R.style.richtext_style2), s.toString().indexOf("：") + 1, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    List<SpannableString> tempStr = new ArrayList<SpannableString>();
                    tempStr.add(s);

                    // The dialog gets a one-item list holding the chosen heading and text, then
                    // toggleDialog is called.
                    List<MainQuickData> datas = new ArrayList<MainQuickData>();
                    datas.add(ecd);
                    productListDialog.setItems(datas);
                    productListDialog.toggleDialog();
                }
            });
            return convertView;
        }
        /**
         * Turns each map entry into a row, with the key as title and the value as subtitle, in the
         * map's iteration order.
         */
        public void setInfoMap(Map<String,String> infoMap){
            Iterator it = infoMap.entrySet().iterator();
            List<MainQuickData> dataList = new ArrayList<MainQuickData>();
            while(it.hasNext()){
                Map.Entry<String,String > entry= (Map.Entry<String,String >)it.next();
                MainQuickData data = new MainQuickData();
                data.setTitle(entry.getKey());
                data.setSubTitle(entry.getValue());
                dataList.add(data);
            }
            addItems(dataList, false);
        }
    }
    /**
     * Logs a click event with the bank's name, then picks a route. A normal card with
     * FragmentApplyCard.sEnabled off goes into the in-app flow; every other case opens the web
     * application page.
     */
    private void onApplyClicked() {
        AVAnalytics.onEvent(OpenCardDetailActivity.this, "全部银行办卡点击", RalbemexMap.getBankNameById(cardData.getBankId()));
        if("1".equals(cardData.getIsNormal())){
            if(relativeFlag==1){
            }
            if(!FragmentApplyCard.sEnabled){
                // With a last page id below 1900, the flow starts at the filter screen, carrying
                // supplementData and relativeFlag; otherwise openApplyPage resumes at the stored
                // step.
                if(AppConfig.getInstance(this).getOcLastPageId()<1900){
                    Intent intent = new Intent(this,OcIntelligentFilterActivity.class);
                    intent.putExtra("click_resource","cardlist");
                    intent.putExtra("needSuppleData",supplementData);
                    intent.putExtra("relativeList",relativeFlag);
                    startActivity(intent);
                }else{
                    openApplyPage(cardData.getBankId(),cardData);
                }
                return;
            }
        }
        openApplyWebPage();
    }

    /**
     * 从网上申请
     */
    private void openApplyWebPage() {
        // The share text is at most the first two privileges, each followed by a newline; with
        // three privileges, only the first two are used.
        StringBuffer sb = new StringBuffer();
        if (cardData != null && cardData.getCardPrivilegeList() != null && cardData.getCardPrivilegeList().size() > 0) {
            for (int i = 0; i < cardData.getCardPrivilegeList().size(); i++) {
                sb.append(cardData.getCardPrivilegeList().get(i) + "\n");
                if(i==1){
                    break;
                }
            }
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(this, WebActivity.class);
        intent.putExtra("IS_APPLYCARD", true);
        intent.putExtra("SHARE_LOG_URL",cardData.getCcardimg());
        intent.putExtra("SHARE_CONTENT",sb.toString());
        intent.putExtra("WEBPAGE_TITLE", cardData.getCcardname());
        intent.putExtra(Utility.SHARE_TYPE_KEY, Utility.SHARE_TYPE_FIRST);
        //数据统计，办卡详情点击进入web
        reportCardView(cardData.getIcardid());
        String url = cardData.getOpencardUrl();
        StringBuilder extendInfo = new StringBuilder();
        // For URLs containing either host name, location and card ids are joined as "&KEY=value"
        // pairs. That string is URL-encoded in UTF-8, appended as the extendInfo query parameter,
        // and also passed raw as an extra. Other URLs are opened unchanged.
        if (url.contains("cardapp.example") || url.contains("cardgroup.example")) {
            extendInfo.append("&GDCODE=" + GpsConfig.getInstance(this).getGdcode() + "&HUISHUAKACODE=" + GpsConfig.getInstance(this).getCityCode() +
                    "&GPS=" + GpsConfig.getInstance(this).getGpsCity() + "&CITYNAME=" + GpsConfig.getInstance(this).getCityName() +
                    "&BANKID=" + cardData.getBankId() + "&CARDID=" + cardData.getIcardid());
            try {
                url += "?extendInfo=" + URLEncoder.encode(extendInfo.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            intent.putExtra("WEBPAGE_NEEDEXTENDINFO", true);
            intent.putExtra("WEBPAGE_EXTENDINFO", extendInfo.toString());
            intent.putExtra("IS_APPLYCARD", "IS_APPLYCARD_O2O");
        }else{
            intent.putExtra("IS_APPLYCARD", "IS_APPLYCARD_GUANGFANG");
        }
        // The whole card object travels with the intent as a Serializable extra, the same form in
        // which onCreate receives it.
        intent.putExtra("APPLYCARD_DATA", cardData);
        intent.putExtra("WEBPAGE_URL", url);
        startActivity(intent);
    }
    /**
     * Stores the bank and card ids for the second application step, then picks the activity from
     * the stored step page id. -1 keeps ApplyDataBaseActivity and 2001–2003 map to the detail,
     * work and contacts screens. 2004 goes to the supplement screen when supplementData is set,
     * and to the verification screen otherwise.
     */
    public void openApplyPage(String bankId, OpenCardDetailData cardData){
        AppConfig.getInstance(this).setOpenCardValue("oc_step2_bankid",bankId);
        AppConfig.getInstance(this).setOpenCardValue("oc_step2_cardid",cardData.getIcardid());
        Intent intent = new Intent();
        Map<Integer,Class<?>> stepActMap = new HashMap<Integer, Class<?>>();
        Class<?> stepActClass = ApplyDataBaseActivity.class;
        stepActMap.put(2001,ApplyDataDetailActivity.class);
        stepActMap.put(2002,ApplyDataWorkActivity.class);
        stepActMap.put(2003,ApplyDataContactsActivity.class);
        int stepPageId = AppConfig.getInstance(this).getOcStep2PageNumber();
        if(stepPageId!=-1){
            if(stepPageId==2004){
                if(supplementData!=null){
                    stepActClass = ApplyDataSupplementActivity.class;
                    intent.putExtra("needSuppleData",supplementData);
                    intent.putExtra("itemData",cardData);
                    Log.i("needSuppleData","OpenCardExclusiveListAdapter=needSuppleData==="+supplementData.toString());
                    Log.i("itemData","itemData==="+cardData.toString());
                } else{
                    stepActClass = ApplyDataVerificationCommitActivity.class;
                }
            }
            else{
                // An id not in the map gives null, and then no activity is started.
                stepActClass = stepActMap.get(stepPageId);
            }
        }
        // Every started step receives the supplement data (possibly null), the verify source page
        // and relativeFlag.
        if(stepActClass!=null){
            intent.setClass(this,stepActClass);
            if(supplementData!=null){
                intent.putExtra("needSuppleData",supplementData);
            }
            intent.putExtra("needSuppleData",supplementData);
            intent.putExtra("fromPage",ApplyDataSupplementActivity.FROM_PAGE_VERIFY);
            intent.putExtra("relativeList",relativeFlag);
            Log.i("fromPage","OpenCardExclusiveListAdapter=="+ApplyDataSupplementActivity.FROM_PAGE_VERIFY);
            startActivity(intent);
        }
    }
    //数据统计，办卡详情点击进入web
    public void reportCardView(String cardId){
        // Fire-and-forget count request for the card. It gets its own plain Handler, so a reply
        // never reaches the activity's message switch.
        String uri = AppConfig.getInstance(this).getCardApplyCountsUrl();
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("cardid",cardId);
        AccountSyncTask task = new AccountSyncTask(this,new Handler(),uri,params);
        task.start();
    }
    /**
     * Builds the tag views from scratch on each call: the card level first, then each non-empty
     * tag. All of them share one layout-params object with a 10 px top and right margin.
     */
    private void renderTags(){
        List<String> tags = cardData.getCardTagList();
        ArrayList<View> list = new ArrayList<View>();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = 10;
        layoutParams.setMargins(0, margin, margin, 0);
        if(!TextUtils.isEmpty(cardData.getCardLevel())){
            TextView levelTag = new TextView(this);
            levelTag.setPadding(10,5,10,5);
            levelTag.setTextSize(12);
            levelTag.setLayoutParams(layoutParams);
            levelTag.setText(cardData.getCardLevel());
            // Gold and titanium levels use the gold style; platinum, diamond and unlimited use the
            // diamond style; any other level uses the common style.
            if("金卡".equals(cardData.getCardLevel())||"钛金卡".equals(cardData.getCardLevel())){
                levelTag.setTextColor(Color.parseColor("#D9B24D"));
                levelTag.setBackgroundResource(R.drawable.opencard_tag_gold_bg);
            }else if("白金卡".equals(cardData.getCardLevel())||"钻石卡".equals(cardData.getCardLevel())||
                    "无限卡".equals(cardData.getCardLevel())){
                levelTag.setTextColor(Color.parseColor("#928dff"));
                levelTag.setBackgroundResource(R.drawable.opencard_tag_diamond_bg);
            }else{
                levelTag.setTextColor(Color.parseColor("#e7b2e1"));
                levelTag.setBackgroundResource(R.drawable.opencard_tag_common_bg);
            }
            list.add(levelTag);
        }
        if(Utility.isNonEmpty(tags)){
            for(int i=0;i<tags.size();i++){
                TextView textView = new TextView(this);
                // Empty tags are skipped, so level "金卡" with tags ["a", ""] gives two views.
                if(!TextUtils.isEmpty(tags.get(i))){
                    textView.setText(tags.get(i));
                    textView.setPadding(10,5,10,5);
                    textView.setBackgroundResource(R.drawable.opencard_tag_bg);
                    textView.setTextColor(getResources().getColor(R.color.opencard_list_tag_color));
                    textView.setTextSize(12);
                    textView.setLayoutParams(layoutParams);
                    list.add(textView);
                }

            }
        }

        // The layout is shown only when at least one view was built. This overrides the visibility
        // refreshCardView set from the tag list alone.
        if(list.size()>0){
            tagLayout.setDataList(list);
            tagLayout.setVisibility(View.VISIBLE);
        }else{
            tagLayout.setVisibility(View.GONE);
        }
    }
}
