/*
 * Shows the credit-limit details for one card and lets the user refresh that card's bill. onCreate
 * reads the card and bank ids from the Intent, loads the matching CardData on a worker thread and
 * requests the limit details over HTTP. Each result is posted as a Message to handler, so every
 * view change runs on the main thread. The JSON reply goes through parseLimitDetail and then
 * showLimitDetail. Bill updates start in startBillImport and report back through ImportCallback,
 * whose status codes drive the refresh icons, and a success triggers a new detail request.
 * CardListReceiver reloads the card when the card database broadcasts a change.
 */
package com.ralbemex.credit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.adapter.BaseItemAdapter;
import com.ralbemex.adapter.CommonViewHolder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.database.CardDao;
import com.ralbemex.data.BillImportData;
import com.ralbemex.data.CardData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.LimitDetailData;
import com.ralbemex.net.BillUpdateManager;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.LimitPieProView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Screen for one card's limit details, identified by the BANKID and CARDID Intent extras; it also
 * handles its own clicks.
 */
public class UpCardLimitDetaillActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private LimitPieProView pieView;
    private TextView upDescText;
    private View updateProgressImg;
    private View itemUpdateImg;
    private TextView currentMoneyText;
    private View guErLayout;
    private TextView upToNumText;
    private TextView guErWarnText;
    private View linELayout;
    private TextView linUpToNumText;
    private TextView linErWarnText;
    private TextView phoneText;
    private TextView messageText;
    private View phoneLayout;
    private View messageLayout;
    private InnerListView wxList;
    private TextView webText;
    private TextView webContentText;
    private View needGoneLayout;
    private View phoneDivider;
    private ImageView arrowImg;

    private ImageView commentImg;
    private TextView commentTitleText;
    private TextView commentContentText;

    private View upProLayout;

    private View arrowLayout;
    private View validLayout;
    private TextView validDaysText;

    private View upInfoLayout;

    /**
     * Second copy of the update row (layout, progress, icon, text). updateUpTypeVisibility shows
     * either this block or upInfoLayout, and the handler writes both copies so whichever one is
     * visible stays current.
     */
    private View updateInfoLayout2;
    private View upProLayout2;
    private View itemUpdateImg2;
    private View updateProgressImg2;
    private TextView upDescText2;

    private View noDataLayout;
    private View netErrorLayout;
    private View netLayout;
    private View wxLayout;
    private View reportLayout;

    /**
     * Runs bill imports in startBillImport and reports to ImportCallback; onDestroy disconnects
     * it.
     */
    private BillUpdateManager importManager;

    /**
     * Card whose billid matches cardId, set by loadSelectedCard. It stays null until that lookup
     * succeeds, and the update clicks refuse to start while it is null.
     */
    private CardData selectedCard;

    /**
     * Starts as the BANKID extra and is replaced by the loaded card's bank id; it is sent as a
     * request header and used for the web page title.
     */
    private String bankId;
    /**
     * Bill id from the CARDID extra; it matches the card lookup, fills the billId header and is
     * passed to the analysis screen.
     */
    private String cardId;

    private CardDao cardDatabase;
    private CardListReceiver cardListReceiver;

    /**
     * Created on the main thread while the activity is built, so it uses the main Looper; the
     * worker threads and callbacks post here instead of touching views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Bill update progress from ImportCallback, carrying a
                // FragmentBill.BillUpdateResult.
                case 100:
                    FragmentBill.BillUpdateResult result = (FragmentBill.BillUpdateResult) msg.obj;
                    if (result != null) {
                        Utility.ignoreResult("update_carddetail",result.getMessage());
                        showUpdateState(result);
                        // Codes 3, 5, -2, -9 and -10 end an update. For these the spinner is
                        // swapped back to the refresh icon and both status texts become clickable
                        // again, so the user can retry.
                        if(3==result.getCode()||5==result.getCode()||-2==result.getCode()||-9==result.getCode()||-10==result.getCode()){
                            updateProgressImg.setVisibility(View.GONE);
                            itemUpdateImg.setVisibility(View.VISIBLE);
                            upDescText.setClickable(true);

                            updateProgressImg2.setVisibility(View.GONE);
                            itemUpdateImg2.setVisibility(View.VISIBLE);
                            upDescText2.setClickable(true);

                            // This overwrites the status text that showUpdateState just set, so
                            // after one of these codes the row shows the card's last-update text.
                            // For example, code 5 sets the password message, and this line then
                            // replaces it within the same message.
                            upDescText.setText(selectedCard.getFromlastupdate());
                            upDescText2.setText(selectedCard.getFromlastupdate());
                        }
                    }
                    break;
                // Posted by ImportCallback one second after code 4, a successful update.
                case 101:
                    String cardId=(String)msg.obj;
                    // The two broadcasts ask other screens to reload the card list and the main
                    // limit data before this screen reloads its own details.
                    Intent intent=new Intent("com.ralbemex.action.BCAST_REFRESHCARDLIST");
                    sendBroadcast(intent);
                    Intent intent1=new Intent("LIMIT_MAIN_DATA_RELOAD");
                    sendBroadcast(intent1);
                    /**
                     * 1.给首页发广播重新请求首页数据
                     *
                     */
                    Toast toast= Toast.makeText(UpCardLimitDetaillActivity.this,"更新账单成功！",Toast.LENGTH_SHORT);
                    toast.show();
                    Utility.ignoreResult("UpCardLimitDetaillActivity","sendbroad+succ");
                    // Requests the limit details again so the numbers reflect the newly imported
                    // bill.
                    refreshData();
                    break;
                // Posted by loadSelectedCard once the matching card is found. The title is built
                // from the bank name plus the card's last four digits, then shortened by
                // RalbemexMap.
                case 10001:
                    // With no card, both update rows are hidden; with a card, both show the time
                    // since its last update.
                    if(selectedCard==null){
                        upProLayout.setVisibility(View.GONE);
                        upDescText.setVisibility(View.GONE);

                        upProLayout2.setVisibility(View.GONE);
                        upDescText2.setVisibility(View.GONE);
                    }else{
                        upProLayout.setVisibility(View.VISIBLE);
                        upDescText.setVisibility(View.VISIBLE);
                        upDescText.setText(selectedCard.getFromlastupdate());

                        upProLayout2.setVisibility(View.VISIBLE);
                        upDescText2.setVisibility(View.VISIBLE);
                        upDescText2.setText(selectedCard.getFromlastupdate());
                    }
                    titleText.setText(RalbemexMap.getBankSimpleNameByName(RalbemexMap.getBankNameById(selectedCard.getBankid()) + selectedCard.getCard4num() + "提额详情"));
                    break;
                // Posted when the detail request errors or fails. If the device is offline, the
                // network-error view is shown; otherwise the no-data view is shown. Tapping either
                // one calls refreshData again.
                case 1048576:
                    if(!Utility.isNetworkAvailable(UpCardLimitDetaillActivity.this)){
                        noDataLayout.setVisibility(View.GONE);
                        netErrorLayout.setVisibility(View.VISIBLE);
                    }else{
                        noDataLayout.setVisibility(View.VISIBLE);
                        netErrorLayout.setVisibility(View.GONE);
                    }
                    break;
                // Posted with the non-empty response body of the detail request.
                case 1048581:
                    String result2=(String)msg.obj;
                    showLimitDetail(result2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Limit figures from the last response, with bankId, card4num and cardId copied onto them;
     * passed as an extra to CardLimitProcessActivtiy.
     */
    private LimitDetailData.CardInfosBean cardInfos;

    /**
     * Set by updateUpTypeVisibility before showLimitDetail reads it. False only when cardupType is
     * "2".
     */
    private Boolean canAdjust;

    /**
     * Ways to apply for a higher limit from the last response, in server order.
     */
    private List<LimitDetailData.ApplyTypesBean> applyTypes;

    /**
     * Fills every section from one JSON reply. It sets the validity days, the up-type layout,
     * current and raisable amounts, in-progress warnings, the pie chart, the application channels
     * and the diagnosis report. A null parse result shows the no-data view instead.
     */
    private void showLimitDetail(String result) {
        needGoneLayout.setVisibility(View.VISIBLE);
        // The layout was just made visible, so this toggle collapses it and sets the arrow to
        // point down. The applyTypes size check further down then sets the final state.
        toggleDetailLayout();
        LimitDetailData limitDetailData = parseLimitDetail(result);
        if (limitDetailData != null) {
            noDataLayout.setVisibility(View.GONE);
            netErrorLayout.setVisibility(View.GONE);
            validDaysText.setText(""+limitDetailData.getValidityDate());

            // Must run before the canAdjust check below, because it sets canAdjust from this
            // response.
            updateUpTypeVisibility(limitDetailData.getCardupType());

            // The server data is stamped with the ids this screen already knows, so the next
            // screen receives them with the amounts.
            cardInfos = limitDetailData.getCardInfos();
            if (cardInfos != null && selectedCard != null) {
                cardInfos.setBankId(bankId);
                cardInfos.setCard4num(selectedCard.getCard4num());
                cardInfos.setCardId(cardId);
            }
            currentMoneyText.setText("¥" + cardInfos.getCardCurrentMoney());
            //固额
            if (TextUtils.isEmpty(cardInfos.getCardUptoMoney()) || Float.parseFloat(TextUtils.isEmpty(cardInfos.getCardUptoMoney()) ? "0" : cardInfos.getCardUptoMoney()) <= 0) {
                guErLayout.setVisibility(View.GONE);
                guErWarnText.setVisibility(View.VISIBLE);
            } else {
                guErLayout.setVisibility(View.VISIBLE);
                guErWarnText.setVisibility(View.GONE);
                upToNumText.setText("¥" + cardInfos.getCardUptoMoney());
            }
            //临额
            if (TextUtils.isEmpty(cardInfos.getCardTemporary()) || Float.parseFloat(TextUtils.isEmpty(cardInfos.getCardTemporary()) ? "0" : cardInfos.getCardTemporary()) <= 0) {
                linELayout.setVisibility(View.GONE);
                linErWarnText.setVisibility(View.VISIBLE);
            } else {
                linELayout.setVisibility(View.VISIBLE);
                linErWarnText.setVisibility(View.GONE);
                linUpToNumText.setText("¥" + cardInfos.getCardTemporary());
            }
            // When the card cannot be adjusted, both rows are hidden and both warnings shown,
            // whatever the amounts were.
            if(!canAdjust){
                guErWarnText.setVisibility(View.VISIBLE);
                linErWarnText.setVisibility(View.VISIBLE);
                linELayout.setVisibility(View.GONE);
                guErLayout.setVisibility(View.GONE);
            }
            // A flag of "0" selects the in-progress text; an empty or any other value selects the
            // cannot-adjust-now text. The temporary flag below works the same way.
            if (!TextUtils.isEmpty(limitDetailData.getIsFixedMoneyPromoting()) && "0".equals(limitDetailData.getIsFixedMoneyPromoting())) {
                guErWarnText.setText("固定额度提升处理中");
            } else {
                guErWarnText.setText("抱歉，您暂时无法调额");
            }
            if (!TextUtils.isEmpty(limitDetailData.getIsZeroMoneyPromoting()) && "0".equals(limitDetailData.getIsZeroMoneyPromoting())) {
                linErWarnText.setText("临时额度提升处理中");
            } else {
                linErWarnText.setText("抱歉，您暂时无法调额");
            }

            //圆形图表
            if(!TextUtils.isEmpty(cardInfos.getCardCurrentMoney())&&!TextUtils.isEmpty(cardInfos.getCardSurplusMoney())){
                // The pie gets the current limit as its total and the surplus as the filled part;
                // for example 20000 and 5000 give a quarter of the circle. Both strings must be
                // non-empty to draw.
                float mTotal=Float.parseFloat(cardInfos.getCardCurrentMoney());
                float mCurrent=Float.parseFloat(cardInfos.getCardSurplusMoney());
                pieView.setAmount(mTotal,mCurrent,true);
            }
            applyTypes = limitDetailData.getApplyTypes();

            // Each channel type reveals its own row and wires its click. A listener set here
            // replaces the one from an earlier response, and a type not listed in the switch is
            // ignored.
            for (int j = 0; j < applyTypes.size(); j++) {
                final LimitDetailData.ApplyTypesBean applyType = applyTypes.get(j);
                switch (applyType.getType()) {
                    case "1":    //电话
                        phoneLayout.setVisibility(View.VISIBLE);
                        phoneText.setText(applyType.getMessage());
                        phoneLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dials the number carried by this channel.
                                Utility.callPhone(UpCardLimitDetaillActivity.this, applyType.getPhoneNum());
                            }
                        });
                        break;
                    case "0":   //短信
                        messageLayout.setVisibility(View.VISIBLE);
                        needGoneLayout.setVisibility(View.VISIBLE);
                        // The row reads as send <message> to <phoneNum>, and a tap opens an SMS
                        // with the same message and number.
                        messageText.setText("发送" + applyType.getMessage() + "到" + applyType.getPhoneNum());
                        messageLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utility.sendSms(UpCardLimitDetaillActivity.this, applyType.getPhoneNum(), applyType.getMessage());
                            }
                        });
                        break;
                    case "2":   //微信
                        wxLayout.setVisibility(View.VISIBLE);
                        needGoneLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(applyType.getMessage())) {
                            // The message is split on "|" into list rows. For example "A|B" gives
                            // two rows, and an empty message leaves the list without an adapter.
                            wxList.setAdapter(new BaseItemAdapter<String>(UpCardLimitDetaillActivity.this, R.layout.increase_limit_wx_list_item, Arrays.asList(applyType.getMessage().split("\\|"))) {
                                @Override
                                protected void bindView(CommonViewHolder commonViewHolder, String o) {
                                    commonViewHolder.setText2(R.id.text, o);
                                }
                            });
                        }
                        break;
                    case "3":
                        netLayout.setVisibility(View.VISIBLE);
                        needGoneLayout.setVisibility(View.VISIBLE);
                        if (applyType.getMessage().contains("|")) {
                            // The limit -1 keeps a trailing empty part. For example "A|" gives
                            // ["A", ""], so content[1] exists; without -1 the split would return
                            // one element.
                            String[] content = applyType.getMessage().split("\\|", -1);
                            webText.setText(content[0]);
                            webContentText.setText(content[1]);
                        }
                        // Opens WebActivity on the channel's iBankUrl, titled with the full bank
                        // name followed by the application suffix.
                        webText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent webIntent = new Intent(UpCardLimitDetaillActivity.this, WebActivity.class);
                                webIntent.putExtra("WEBPAGE_URL", applyType.getIBankUrl());
                                webIntent.putExtra("WEBPAGE_TITLE", RalbemexMap.getFullBankNameById(bankId) + "调额申请");
                                startActivity(webIntent);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
            // With zero or one channel there is nothing to expand, so the arrow is hidden and the
            // list stays open. With more channels the arrow is shown and the list starts
            // collapsed; for example three channels end with needGoneLayout GONE.
            if (applyTypes != null && applyTypes.size() <= 1) {
                arrowLayout.setVisibility(View.GONE);
                needGoneLayout.setVisibility(View.VISIBLE);
            } else {
                arrowLayout.setVisibility(View.VISIBLE);
                needGoneLayout.setVisibility(View.GONE);
            }
            //comment
            LimitDetailData.DiagnoseReportBean diagnoseReport = limitDetailData.getDiagnoseReport();
            // The report row is shown only when the report has a type.
            if (diagnoseReport != null && !TextUtils.isEmpty(diagnoseReport.getReportType())) {
                reportLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(diagnoseReport.getReportType())) {
                    // reportType indexes reportIcons, so it must be from 0 to 5; for example "3"
                    // shows cu_quota.
                    int reportType = Integer.parseInt(diagnoseReport.getReportType());
                    commentImg.setImageDrawable(getResources().getDrawable(reportIcons[reportType]));
                }
                commentTitleText.setText(diagnoseReport.getRePorttitle());
                commentContentText.setText(diagnoseReport.getReportContent());
            } else {
                reportLayout.setVisibility(View.GONE);
            }
        } else {
            // parseLimitDetail returned null, meaning the body was not valid JSON in the expected
            // shape.
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when a JSONException stops parsing. Missing keys go through the Utility
     * helpers.
     */
    private LimitDetailData parseLimitDetail(String result) {
        // Copies the fields it needs into a LimitDetailData: the top-level flags, the applyTypes
        // list, and the cardInfos and diagnoseReport objects. Every value is read as a string
        // through Utility.getJsonString.
        LimitDetailData data = new LimitDetailData();
        try {
            JSONObject jsonObj = new JSONObject(result);
            data.setCardupType(Utility.getJsonString(jsonObj, "cardupType"));
            data.setValidityDate(Utility.getJsonString(jsonObj, "validityDate"));
            data.setIsFixedMoneyPromoting(Utility.getJsonString(jsonObj, "isFixedMoneyPromoting"));
            data.setIsZeroMoneyPromoting(Utility.getJsonString(jsonObj, "isZeroMoneyPromoting"));
            // Each array element is cast to JSONObject, so the entries are expected to be objects
            // and not bare values.
            JSONArray applyTypes = Utility.getJsonArray(jsonObj,"applyTypes");
            List<LimitDetailData.ApplyTypesBean> applyTypesBeenList = new ArrayList<>();
            for (int i = 0; i < applyTypes.length(); i++) {
                LimitDetailData.ApplyTypesBean applyTypesBean = new LimitDetailData.ApplyTypesBean();
                JSONObject json = (JSONObject) applyTypes.get(i);
                applyTypesBean.setType(Utility.getJsonString(json, "type"));
                applyTypesBean.setIBankUrl(Utility.getJsonString(json, "iBankUrl"));
                applyTypesBean.setMessage(Utility.getJsonString(json, "message"));
                applyTypesBean.setPhoneNum(Utility.getJsonString(json, "phoneNum"));
                applyTypesBeenList.add(applyTypesBean);
            }
            data.setApplyTypes(applyTypesBeenList);
            //cardInfo
            JSONObject jsonCard = Utility.getJsonObject(jsonObj,"cardInfos");
            LimitDetailData.CardInfosBean cardInfo = new LimitDetailData.CardInfosBean();
            cardInfo.setCardCurrentMoney(Utility.getJsonString(jsonCard, "cardCurrentMoney"));
            cardInfo.setCardSurplusMoney(Utility.getJsonString(jsonCard, "cardSurplusMoney"));
            cardInfo.setCardUptoMoney(Utility.getJsonString(jsonCard, "cardUptoMoney"));
            cardInfo.setCardTemporary(Utility.getJsonString(jsonCard, "cardTemporary"));
            cardInfo.setCardCurrentTempMoney(Utility.getJsonString(jsonCard, "cardCurrentTempMoney"));
            cardInfo.setCardCurrentFixedMoney(Utility.getJsonString(jsonCard, "cardCurrentFixedMoney"));
            data.setCardInfos(cardInfo);
            //DiagnoseReport
            JSONObject jsonReport = Utility.getJsonObject(jsonObj,"diagnoseReport");
            LimitDetailData.DiagnoseReportBean reportBean = new LimitDetailData.DiagnoseReportBean();
            reportBean.setReportType(Utility.getJsonString(jsonReport, "reportType"));
            reportBean.setRePorttitle(Utility.getJsonString(jsonReport, "rePorttitle"));
            reportBean.setReportContent(Utility.getJsonString(jsonReport, "reportContent"));
            data.setDiagnoseReport(reportBean);
        } catch (JSONException e) {
            return null;
        }
        return data;
    }

    /**
     * Applies cardupType: "2" means no adjustment, and "4" switches to the layout with the
     * validity period and the second update row. Any other value, including null, allows
     * adjustment and uses the first update row.
     */
    private void updateUpTypeVisibility(String upType) {
        if ("2".equals(upType)) {
            canAdjust=false;
        }else {
            canAdjust=true;
        }
        // The two update rows are mutually exclusive: type "4" shows updateInfoLayout2 and hides
        // upInfoLayout, and every other type does the reverse.
        if (!"4".equals(upType)) {
            validLayout.setVisibility(View.GONE);

            updateInfoLayout2.setVisibility(View.GONE);
            upInfoLayout.setVisibility(View.VISIBLE);
        } else {
            validLayout.setVisibility(View.VISIBLE);

            updateInfoLayout2.setVisibility(View.VISIBLE);
            upInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Icons indexed by reportType 0 to 5. Indexes 1 and 2 share an image, and so do 3 and 4.
     */
    private int reportIcons[]=new int[]{R.drawable.cu_repayment,R.drawable.cu_month,R.drawable.cu_month,R.drawable.cu_quota,R.drawable.cu_quota,R.drawable.limit_detail_youxiu};
    /**
     * Maps an import status code to a short status text on both update rows. Codes not listed,
     * such as -10, leave both texts empty.
     */
    private void showUpdateState(FragmentBill.BillUpdateResult result) {
        String resultMsg = "";
        switch (result.getCode()) {
            case 0:
                resultMsg = "准备更新账单";
                break;
            case 1:
                resultMsg = "安全验证成功";
                break;
            case 2:
                resultMsg = "正在解析账单";
                break;
            case 3:
                resultMsg = "解析账单失败";
                break;
            case -2:
                resultMsg = "更新连接异常";
                break;
            case 4:
                resultMsg = "更新账单成功";
                break;
            case -3:
                resultMsg = "开始更新账单";
                break;
            case 5:
                resultMsg = "用户密码错误";
                break;
            case -9:
                resultMsg = "终止更新账单";
                break;
        }
        upDescText.setText(resultMsg);

        upDescText2.setText(resultMsg);
    }

    /**
     * Setup order matters. The extras are read first because the card lookup and the detail
     * request need cardId and bankId, and the views are bound before any handler message can reach
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_limit_detail);
        addToGroupB(this);
        readIntentExtras();
        initViews();
        // Runs on a worker thread, so the request below may be sent before selectedCard is known;
        // it uses the bankId from the Intent.
        loadSelectedCard();

        importManager = new BillUpdateManager(this, new ImportCallback());

        // Registered here and unregistered in onDestroy, so each registration is paired with
        // exactly one unregistration.
        registerCardReceiver();

        refreshData();
    }

    /**
     * Either extra may be absent, in which case the field is null.
     */
    private void readIntentExtras() {
        bankId = getIntent().getStringExtra("BANKID");
        cardId = getIntent().getStringExtra("CARDID");
    }

    /**
     * Listens only for CARD_LIST_DB_CHANGE.
     */
    private void registerCardReceiver() {
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("CARD_LIST_DB_CHANGE");
        cardListReceiver=new CardListReceiver();
        registerReceiver(cardListReceiver, intentFilter);
    }

    /**
     * Searches the stored cards off the main thread for the one whose billid equals cardId. On a
     * match it sets selectedCard and bankId and posts 10001. If several cards match, the last
     * match is the one kept. Any exception ends the search without a message, so selectedCard
     * keeps its previous value.
     */
    private void loadSelectedCard() {
        cardDatabase=CardDao.getInstance(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<CardData> cardList=cardDatabase.bannerSql();
                    for(int i=0;i<cardList.size();i++){
                        if(cardId.equals(cardList.get(i).getBillid())){
                            selectedCard= cardList.get(i);
                            bankId=selectedCard.getBankid();
                            Message message=new Message();
                            message.what=10001;
                            handler.sendMessage(message);
                            Utility.ignoreResult("UpCardLimitDetaillActivity",selectedCard.toString() );
                        }
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Binds every view and click target. It must run before showLimitDetail or any handler case,
     * since those touch the fields bound here.
     */
    private void initViews() {
        findViewById(R.id.header_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.header_title);

        // Title shown until case 10001 sets the real bank and card title.
        titleText.setText("招行00提额详情");

        pieView = (LimitPieProView) findViewById(R.id.pie_view);

        upDescText = (TextView) findViewById(R.id.tv_up_descc);
        updateProgressImg = findViewById(R.id.img_update_progress);
        itemUpdateImg = findViewById(R.id.img_item_update);
        currentMoneyText = (TextView) findViewById(R.id.tv_limit_current_money);
        guErLayout = findViewById(R.id.layout_gu_er);
        upToNumText = (TextView) findViewById(R.id.tv_up_to_num);
        guErWarnText = (TextView) findViewById(R.id.tv_gu_er_warn);
        linELayout = findViewById(R.id.layout_lin_e);
        linUpToNumText = (TextView) findViewById(R.id.tv_lin_up_to_num);
        linErWarnText = (TextView) findViewById(R.id.tv_lin_er_warn);

        phoneText = (TextView) findViewById(R.id.phone_text);
        phoneLayout = findViewById(R.id.layout_phone);
        messageLayout = findViewById(R.id.layout_mes);
        messageText = (TextView) findViewById(R.id.tv_msg);
        wxList = (InnerListView) findViewById(R.id.wx_list);
        webText = (TextView) findViewById(R.id.web_text);
        webContentText = (TextView) findViewById(R.id.tv_web_content);

        needGoneLayout = findViewById(R.id.layout_need_gone);
        phoneDivider = findViewById(R.id.line_phone_need_gone);
        arrowImg = (ImageView) findViewById(R.id.img_arrow);

        commentImg = (ImageView) findViewById(R.id.img_comment);
        commentTitleText = (TextView) findViewById(R.id.tv_title_comment);
        commentContentText = (TextView) findViewById(R.id.tv_comment_content);

        upProLayout = findViewById(R.id.layout_up_pro);

        arrowLayout = findViewById(R.id.layout_arrow);
        validLayout = findViewById(R.id.layout_valid);
        validDaysText = (TextView) findViewById(R.id.validate_days);

        upInfoLayout = findViewById(R.id.layout_up_info);

        updateInfoLayout2 = findViewById(R.id.layout_updata_info_2);
        upProLayout2 = findViewById(R.id.layout_up_pro_2);
        itemUpdateImg2 = findViewById(R.id.img_item_update_2);
        updateProgressImg2 = findViewById(R.id.img_update_progress_2);
        upDescText2 = (TextView) findViewById(R.id.tv_up_descc_2);

        netLayout = findViewById(R.id.layout_net);
        wxLayout = findViewById(R.id.layout_wx);
        reportLayout = findViewById(R.id.layout_report);

        // All of these route to onClick, which tells them apart by view id.
        arrowLayout.setOnClickListener(this);
        findViewById(R.id.layout_comment).setOnClickListener(this);
        upDescText.setOnClickListener(this);
        upDescText2.setOnClickListener(this);
        guErLayout.setOnClickListener(this);
        linELayout.setOnClickListener(this);
        needGoneLayout.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {

            }
        });

        // The no-data and network-error views both act as retry buttons.
        noDataLayout = findViewById(R.id.layout_no_data);
        netErrorLayout = findViewById(R.id.layout_net_error);
        noDataLayout.setOnClickListener(this);
        netErrorLayout.setOnClickListener(this);
    }

    private String sampleJson="{\n" +
            "        \"applyTypes\": [\n" +
            "            {\n" +
            "                \"iBankUrl\": \"\",\n" +
            "                \"message\": \"客服热线4008205555，按“2-3-1”自助申请\",\n" +
            "                \"phoneNum\": \"4008205555\",\n" +
            "                \"type\": \"1\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"iBankUrl\": \"\",\n" +
            "                \"message\": \"关注微信公众号：招商银行信用卡|我要-提额测评\",\n" +
            "                \"phoneNum\": \"\",\n" +
            "                \"type\": \"2\"\n" +
            "            },\n" +
            "            {\n" +
            "                \"iBankUrl\": \"http://cc.cmbchina.com/\",\n" +
            "                \"message\": \"登录网上银行|账户管理-账户额度管理-临时额度调整\",\n" +
            "                \"phoneNum\": \"\",\n" +
            "                \"type\": \"3\"\n" +
            "            }\n" +
            "        ],\n" +
            "        \"bankId\": \"21\",\n" +
            "        \"card4Num\": \"3603\",\n" +
            "        \"cardInfos\": {\n" +
            "            \"bankId\": 21,\n" +
            "            \"cardCurrentMoney\": 15000,\n" +
            "            \"cardCurrentTempMoney\": \"15000.00\",\n" +
            "            \"cardSurplusMoney\": 6167.41\n" +
            "        },\n" +
            "        \"cardupType\": \"2\",\n" +
            "        \"diagnoseReport\": {\n" +
            "            \"rePorttitle\": \"最近半年信用卡使用优秀\",\n" +
            "            \"reportContent\": \"最近半年信用卡各个指标使用良好，相信马上就可以提额了\",\n" +
            "            \"reportType\": \"5\"\n" +
            "        },\n" +
            "        \"importType\": \"0\",\n" +
            "        \"isFixedMoneyPromoting\": \"0\",\n" +
            "        \"isZeroMoneyPromoting\": \"0\",\n" +
            "        \"validityDate\": \"30-59天\"\n" +
            "    }";

    /**
     * Requests this card's limit details. The JSON body arrives at the handler as 1048581, while
     * errors and failures arrive as 1048576, and an empty body posts nothing.
     */
    private void refreshData() {
        showDefaultLoadingDialog();
        String url = AppConfig.getInstance(this).getRaiseQuotaDetailUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(this);
        // The card and bank are identified by request headers, not by URL parameters.
        headers.put("billId", cardId);
        headers.put("bankId", bankId);
        new BaseRequest.Builder().setUrl(url).setHeaders(headers).execute(new ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // onError and onFailure post the same code, so the handler picks the message to
                // show from connectivity alone.
                Message message = new Message();
                message.what = 1048576;
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(String string) throws XmlPullParserException, IOException {
                if (!TextUtils.isEmpty(string)) {
                    Message message = new Message();
                    message.what = 1048581;
                    message.obj = string;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(String result) {
                Message message = new Message();
                message.what = 1048576;
                handler.sendMessage(message);
            }

            @Override
            public void onStart() {
                // The loading dialog shown at the top of refreshData is dismissed here, when the
                // request starts.
                super.onStart();
                dismissLoadingDialog();
            }
        });
    }

    /**
     * The two update texts share one flow and differ only in which progress and icon views they
     * toggle. Each checks connectivity and a loaded card first, then shows the spinner, starts the
     * import and blocks repeat taps until a terminal code arrives.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.layout_arrow:
                toggleDetailLayout();
                break;
            case R.id.tv_up_descc:
                if(!Utility.isNetworkAvailable(UpCardLimitDetaillActivity.this)){
                    Toast.makeText(this,"网络异常，请重新再试！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(selectedCard==null){
                    Toast.makeText(this,"请退出重新进入",Toast.LENGTH_SHORT).show();
                    return;
                }
                updateProgressImg.setVisibility(View.VISIBLE);
                itemUpdateImg.setVisibility(View.GONE);
                startBillImport(selectedCard);
                // Clickability comes back only in handler case 100 for an ending code, so a second
                // tap cannot start a parallel import.
                upDescText.setClickable(false);
                break;
            // The true extra marks the fixed limit and false marks the temporary one; both pass
            // the same cardInfos.
            case R.id.layout_gu_er:
                Intent intent = new Intent(this, CardLimitProcessActivtiy.class);
                intent.putExtra(CardLimitProcessActivtiy.EXTRA_LIMIT_TYPE, true);
                intent.putExtra(CardLimitProcessActivtiy.EXTRA_LIMIT_DATA, cardInfos);
                startActivity(intent);
                break;
            case R.id.layout_lin_e:
                Intent intent1 = new Intent(this, CardLimitProcessActivtiy.class);
                intent1.putExtra(CardLimitProcessActivtiy.EXTRA_LIMIT_TYPE, false);
                intent1.putExtra(CardLimitProcessActivtiy.EXTRA_LIMIT_DATA, cardInfos);
                startActivity(intent1);
                break;
            case R.id.tv_up_descc_2:
                if(!Utility.isNetworkAvailable(UpCardLimitDetaillActivity.this)){
                    Toast.makeText(this,"网络异常，请重新再试！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(selectedCard==null){
                    Toast.makeText(this,"请退出重新进入",Toast.LENGTH_SHORT).show();
                    return;
                }
                updateProgressImg2.setVisibility(View.VISIBLE);
                itemUpdateImg2.setVisibility(View.GONE);
                startBillImport(selectedCard);
                upDescText2.setClickable(false);
                break;
            // Opens the usage analysis for this bill id.
            case R.id.layout_comment:
                Intent intent2 = new Intent(this, CardUseAnalysisActivity.class);
                intent2.putExtra("cardId", cardId);
                startActivity(intent2);
                break;
            case R.id.layout_no_data:
            case R.id.layout_net_error:
                refreshData();
                break;
            default:
                break;
        }
    }

    /**
     * Expands or collapses the channel details together with the phone divider; the arrow points
     * up when the details are expanded.
     */
    private void toggleDetailLayout() {
        if (needGoneLayout.getVisibility() == View.GONE) {
            needGoneLayout.setVisibility(View.VISIBLE);
            phoneDivider.setVisibility(View.VISIBLE);
            arrowImg.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
        } else {
            needGoneLayout.setVisibility(View.GONE);
            phoneDivider.setVisibility(View.GONE);
            arrowImg.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
        }
    }

    /**
     * Needs a stored token, otherwise it only shows a toast. Importtype "1" selects the mail-bill
     * URL and any other value selects the bank-bill URL, with the app id and token appended as
     * query parameters. startUpdate runs on a new thread, any exception it throws is dropped, and
     * progress comes back through ImportCallback.
     */
    private void startBillImport(final CardData card) {
        String token = AppConfig.getInstance(this).getAtlToken();
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, "用户未登录", Toast.LENGTH_SHORT).show();
        } else {
            final String url;
            if ("1".equals(card.getImporttype())) {
                url = AppConfig.getInstance(this).getMailBillWsUrl() + "?appId=" + AppConfig.getInstance(this).getAtlAppId() + "&accessToken=" + AppConfig.getInstance(this).getAtlToken();
            } else {
                url = AppConfig.getInstance(this).getBankBillWsUrl() + "?appId=" + AppConfig.getInstance(this).getAtlAppId() + "&accessToken=" + AppConfig.getInstance(this).getAtlToken();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        importManager.startUpdate(url, card, new BillImportData());
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * Undoes the receiver registration from onCreate and closes the import manager's connections.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(cardListReceiver);
        importManager.disconnectAll();
    }

    /**
     * Turns import status reports into handler messages so that views are changed only on the main
     * thread.
     */
    class ImportCallback implements BillUpdateManager.Callback {
        @Override
        public void onUpdateStatus(String billId, int code, String message) {
            // Success (code 4) also schedules the reload message 101 one second later, in addition
            // to the status message 100 below.
            if (4 == code) {
                Message obtainMessage = handler.obtainMessage(101);
                obtainMessage.what=101;
                obtainMessage.obj=billId;
                handler.sendMessageDelayed(obtainMessage, 1000);
            }
            FragmentBill.BillUpdateResult updateResult = new FragmentBill.BillUpdateResult();
            updateResult.setBillId(billId);
            updateResult.setCode(code);
            updateResult.setMessage(message);
            Message obtainMessage = handler.obtainMessage(100);
            obtainMessage.what = 100;
            obtainMessage.obj = updateResult;
            // Code -10 reaches the handler two seconds later; every other code is posted at once.
            if (-10 == code) {
                handler.sendMessageDelayed(obtainMessage, 2000);
            } else {
                handler.sendMessage(obtainMessage);
            }
        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onDialogEvent(BillUpdateManager.DialogEvent dialogEvent) {
        }
    }

    /**
     * Reloads selectedCard when the card database reports a change, so the title and the
     * last-update text follow the stored card.
     */
    private class CardListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    case "CARD_LIST_DB_CHANGE":
                        loadSelectedCard();
                        break;
                }
            }
        }
    }
}
