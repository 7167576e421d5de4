/*
 * Shows one card's due and minimum amounts from a CardData passed in the launching Intent, checks
 * the typed repay amount, asks the server for a repay order and hands the order fields, as a query
 * string, to ShareHelper.openCreditCard before closing. If the card lacks a holder name or tail
 * digits, a dialog opens CardDetailBillInfoActivity. A return with result code 102 reloads the
 * card through fetchBillCard, whose single result reaches messageHandler11; that handler redraws
 * the card, sends two refresh broadcasts and retries the submit. The fields filled by
 * showCardInfo, billId above all, are the state these paths share.
 */
package com.ralbemex.credit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CardData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.AlertDialogHelper;
import com.ralbemex.ui.ListDialog;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.ShareHelper;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles clicks on its own header back button, the image and the pay button in onClick.
 */
public class WeChartPaymentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys. bankNameExtra and needPayExtra label the data sent to ToolSingleActivity,
     * and allInfoExtra is the key that readCardFromIntent reads the Parcelable CardData from.
     */
    public static String bankNameExtra = "BANK_NAME";
    public static String cardNumExtra = "CARD_NUM";
    public static String cardIdExtra = "CARD_ID";
    public static String bankIdExtra = "BANK_ID";
    public static String needPayExtra = "NEED_PAY";
    public static String minPayExtra = "MIN_PAY";
    public static String allInfoExtra = "ALL_INFO";

    private TextView bankNameNumView;
    private TextView needPayView;
    private TextView minPayView;
    private EditText amountInput;
    /**
     * Copies of cardData values, refreshed by each showCardInfo call; billId is what both the pay
     * button and the retry in messageHandler11 submit.
     */
    private String bankName;
    private String cardNum4;
    private String bankId;
    private String billId;
    private String shouldPayment;
    private String minShouldPayment;
    /**
     * Card that is shown and submitted. It is replaced when a reloaded card arrives in
     * messageHandler11, and showFixCardDialog passes it on to the edit screen.
     */
    private CardData cardData;
    /**
     * Built on the first showFixCardDialog call and reused after that.
     */
    private AlertDialogHelper confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechart_payment);
        TextView infoTextView = (TextView) findViewById(R.id.tv_info);
        infoTextView.setText("温馨提醒：本服务由易还宝和微信支付联合提供还款状态5分钟后同步，注意查看");
        // The notice contains the phrase once, so one orange span is applied; highlightText reads
        // the view's current text, so it must run after setText.
        highlightText(infoTextView, "5分钟后同步");
        findViewById(R.id.header_back).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText("微信还款");
        bankNameNumView = (TextView) findViewById(R.id.bank_name_num);
        needPayView = (TextView) findViewById(R.id.tv_need_pay);
        minPayView = (TextView) findViewById(R.id.tv_min_pay);
        amountInput = (EditText) findViewById(R.id.edt_input);
        // Must come before showCardInfo, which reads cardData directly, so the launching Intent
        // has to carry a CardData under allInfoExtra.
        readCardFromIntent();
        showCardInfo(cardData);
        findViewById(R.id.img).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
    }

    /**
     * Copies the bank id, name, tail digits, bill id and both amounts into fields. It then shows
     * the full bank name looked up by id, joined to the tail digits with "**"; tail 1234 gives
     * "<bank name>**1234".
     */
    private void showCardInfo(CardData cardData) {
        bankId = cardData.getBankid();
        bankName = cardData.getBankname();
        cardNum4 = cardData.getCard4num();
        billId = cardData.getBillid();
        shouldPayment = cardData.getShouldpayment();
        minShouldPayment = cardData.getMinshouldpayment();
        bankNameNumView.setText(RalbemexMap.getFullBankNameById(bankId) + "**" + cardNum4);
        needPayView.setText("¥" + shouldPayment);
        minPayView.setText("¥" + minShouldPayment);
    }

    private void readCardFromIntent() {
        cardData = getIntent().getParcelableExtra(allInfoExtra);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.img:
                Intent intent = new Intent();
                intent.setClass(this, ToolSingleActivity.class);
                // The tool id "1006" is passed as is; the receiving screen also gets the full bank
                // name and the due amount as extras.
                intent.putExtra("TOOLID_KEY", "1006");
                intent.putExtra(bankNameExtra, RalbemexMap.getFullBankNameById(bankId));
                intent.putExtra(needPayExtra, shouldPayment);
                startActivity(intent);
                break;
            case R.id.btn_pay:
                // Read at click time and trimmed, so surrounding spaces never reach amountRefused
                // or the server; an empty amount passes the check and is submitted as an empty
                // string.
                String repayAmount = amountInput.getEditableText().toString().trim();
                // Amounts of 1,000,000 or more are rejected here, and again in messageHandler11.
                if (amountRefused(repayAmount)) {
                    return;
                }
                //判断用户名是否为空
                if (!TextUtils.isEmpty(cardData.getRealname()) && !TextUtils.isEmpty(cardData.getCard4num())) {
                    submitRepay(billId, repayAmount);
                } else {
                    Utility.ignoreResult("wechart", "in wechart not getbill");
                    showFixCardDialog();
                }
                break;
        }
    }

    /**
     * Colours every non-overlapping occurrence of highlight orange in the view's trimmed text,
     * then sets that trimmed text back. Leading and trailing spaces are dropped even when nothing
     * matches, unless either string is empty, in which case the view is left untouched.
     */
    public void highlightText(TextView tv ,String highlight){
        String text = tv.getText().toString().trim();
        if(TextUtils.isEmpty(highlight)||TextUtils.isEmpty(text))
            return;
        // start index -> end index of every occurrence; the final miss is stored under -1
        Map<Integer,Integer> map = new HashMap<>();
        int start = 0;
        int index = 0;
        // Worked example: text "abcab" with highlight "ab" stores 0→2 and 3→5; the next search
        // from 5 returns -1 and stores -1→1, which ends the loop. Each search starts at the
        // previous match's end, so matches never overlap.
        while (index!=-1){
            index = text.indexOf(highlight,start);
            start = highlight.length()+index;
            map.put(index,start);
        }
        SpannableStringBuilder style =new SpannableStringBuilder(text);
        for(Map.Entry<Integer,Integer> entry:map.entrySet()){
            // Skips the entry left by the final failed search.
            if(entry.getKey()!=-1){
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)),entry.getKey(),entry.getValue(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        tv.setText(style);
    }

    /**
     * Returns when sharehelper.isWeixinReady() is false, which shows its own toast. The loading
     * dialog is shown only after that check, so this early return leaves no dialog open.
     */
    public void submitRepay(String billId, String repayAmount) {
        // Created for each submit and captured by the callback below, which uses it to open the
        // repay page.
        final ShareHelper sharehelper = new ShareHelper(this, "YOUR_WECHAT_APP_ID");
        if (!sharehelper.isWeixinReady()) {
            return;
        }
        String mGetRepayOrderUrl = AppConfig.getInstance(this).getNewRepayOrderUrl();
        // The shared request parameters plus bill id, amount and type "1" are passed to
        // setHeaders, so they go out as request headers.
        HashMap<String, String> params = CommonParams.buildCommonParams(this);
        params.put("billId", billId);
        params.put("repayAmount", repayAmount);
        params.put("type", "1");
        // Shown only after the readiness check. onError, onSuccess and onFailure each close it
        // first.
        showDefaultLoadingDialog();
        new BaseRequest.Builder().setUrl(mGetRepayOrderUrl).setHeaders(params).execute(
                new ResultCallback<JSONObject>() {
                    // Created on the first failure and reused for later failures of this same
                    // callback. A new callback, and so a new field, is made for every submit.
                    private ListDialog listDialog;

                    @Override
                    public void onError(Request request, Exception e) {
                        dismissLoadingDialog();
                        Toast.makeText(WeChartPaymentActivity.this, getResources().getString(R.string.friendly_error_toast), Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                        dismissLoadingDialog();
                        int code = Utility.getJsonInt(response, "code");
                        // Only code 1 counts as success; any other code shows the server's desc
                        // text as a toast.
                        if (code == 1) {
                            JSONObject dataObject;
                            try {
                                // getJSONObject throws JSONException when data is missing or is
                                // not an object; the catch below then shows the generic error
                                // toast.
                                dataObject = response.getJSONObject("data");
                                String amount = Utility.getJsonString(dataObject, "amount");
                                String bank_alias = Utility.getJsonString(dataObject, "bank_alias");
                                String card_name = Utility.getJsonString(dataObject, "card_name");
                                String card_tail = Utility.getJsonString(dataObject, "card_tail");
                                String channel_id = Utility.getJsonString(dataObject, "channel_id");
                                String partner_id = Utility.getJsonString(dataObject, "partner_id");
                                String showwxpaytitle = Utility.getJsonString(dataObject, "showwxpaytitle");
                                String time_stamp = Utility.getJsonString(dataObject, "time_stamp");
                                String sign = Utility.getJsonString(dataObject, "sign");
                                // openCreditCard receives the keys in this order. Every value, including
                                // sign, is inserted exactly as the server sent it.
                                String param = "showwxpaytitle="+showwxpaytitle+"&channel_id="+channel_id+
                                        "&bank_alias="+bank_alias+"&card_tail="+card_tail+"&card_name="+card_name+
                                        "&amount="+amount+"&time_stamp="+time_stamp+"&sign="+sign+"&partner_id="+partner_id;
                                // A blank holder name, or one equal to the input prompt text,
                                // sends the user to fix the card instead of opening the payment.
                                // After a hand-off this screen finishes at once.
                                if (!TextUtils.isEmpty(card_name) && !"请输入姓名".equals(card_name)) {
                                    sharehelper.openCreditCard(param);
                                    finish();
                                } else {
                                    Utility.ignoreResult("wechart", "in wechart getbill");
                                    showFixCardDialog();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(WeChartPaymentActivity.this, getResources().getString(R.string.friendly_error_toast), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            String desc = Utility.getJsonString(response, "desc");
                            Toast.makeText(WeChartPaymentActivity.this, desc, Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(String errorInfo) {
                        dismissLoadingDialog();
                        if (this.listDialog == null) {
                            this.listDialog = new ListDialog(WeChartPaymentActivity.this, "", null);
                        }
                        this.listDialog.showTextDialog(errorInfo);
                    }

                });
    }
    /**
     * Opens CardDetailBillInfoActivity in fix-only mode with the current card and request code
     * 101; onActivityResult acts when the result code is 102.
     */
    private void showFixCardDialog() {

        AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("还款前需先设置您的卡片用户名或尾号！");
        builder.setPositiveButton("去修改", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent it = new Intent(WeChartPaymentActivity.this, CardDetailBillInfoActivity.class);
                it.putExtra("cardInfo", cardData);
                it.putExtra("only_fix", true);
                WeChartPaymentActivity.this.startActivityForResult(it, 101);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is built from the first builder and then kept, so later calls only show it
        // again. The isShowing check keeps it from being shown a second time while it is still
        // open.
        if (null == confirmDialog) {
            confirmDialog = builder.create();
            confirmDialog.setCanceledOnTouchOutside(true);
        }
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any 102 result reloads the card for the current bill
        // id.
        if (resultCode == 102) {
            showDefaultLoadingDialog();
            fetchBillCard(cardData.getBillid());
        }
    }

    /**
     * Tells the user why a typed amount can't be paid: not a number, or 1,000,000 or more. An
     * empty amount passes.
     */
    private boolean amountRefused(String repayAmount) {
        // Worked examples: "999999.99" passes, "1000000" is refused, and "12a" fails to parse and
        // is refused. Any form that Double.valueOf accepts, such as "1e3", is parsed.
        if (!TextUtils.isEmpty(repayAmount)) {
            double amountValue;
            try {
                amountValue = Double.valueOf(repayAmount);
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入正确的还款金额", Toast.LENGTH_SHORT).show();
                return true;
            }
            if (amountValue >= 1000000) {
                Toast.makeText(this, "还款金额需小于100万", Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads the card for currentBillId. With no network it shows a toast; with no network or
     * no login the loading dialog is closed at once.
     */
    private void fetchBillCard(final String currentBillId) {
        if (!Utility.isNetworkAvailable(this)) {
            dismissLoadingDialog();
            showToast("网络不给力");
            return;
        }
        // The login branch shows the loading dialog itself, and every path through the request
        // closes it again.
        if (AppConfig.getInstance(this).isLogin()) {
            showDefaultLoadingDialog();
            String mGetIndexBillUrl = AppConfig.getInstance(this).getBillManageIndexUrl();
            HashMap<String, String> params = CommonParams.buildCommonParams(this);
            // Without a bill id the request goes out without one, but the result is never applied,
            // because onSuccess needs a non-empty id.
            if (!TextUtils.isEmpty(currentBillId)) {
                params.put("billId", currentBillId);
            }
            new BaseRequest.Builder().setUrl(mGetIndexBillUrl).setHeaders(params).execute(new ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    dismissLoadingDialog();
                }

                @Override
                public void onSuccess(String response) throws IOException {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<CardData>>() {
                    }.getType();
                    // The body is parsed with Gson as a JSON array of CardData.
                    List<CardData> cardDatas = gson.fromJson(response, type);
                    // A card is applied only when the bill id is known and exactly one card comes
                    // back. That card is handed to messageHandler11, so the update runs in
                    // handleMessage; zero or several cards just close the dialog.
                    if (!TextUtils.isEmpty(currentBillId) && 1 == cardDatas.size()) {
                        Message msg = messageHandler11.obtainMessage();
                        msg.what = 1048582;
                        msg.obj = cardDatas.get(0);
                        messageHandler11.sendMessage(msg);
                    } else {
                        dismissLoadingDialog();
                    }
                }

                @Override
                public void onEnd() {
                    dismissLoadingDialog();
                }

                @Override
                public void onFailure(String errorInfo) {
                    dismissLoadingDialog();
                    Toast.makeText(WeChartPaymentActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * Created with the no-argument Handler constructor while the activity is being built, so it is
     * bound to that thread's looper and messages are handled there.
     */
    private Handler messageHandler11 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoadingDialog();
            switch (msg.what) {
                // Message code sent only by fetchBillCard, which puts the reloaded CardData in
                // obj.
                case 1048582:
                    cardData = (CardData) msg.obj;
                    // Refreshes every copied field, billId included, before the amount check and
                    // the retry below use them.
                    showCardInfo(cardData);
                    // Two broadcasts tell other screens to refresh their card lists.
                    sendBroadcast(new Intent("com.ralbemex.action.BCAST_REFRESHCARDLIST_DETAILCARD"));
                    sendBroadcast(new Intent("com.ralbemex.action.BCAST_REFRESHCARDLIST"));
                    // Uses the amount that is in the field now, checked again by the same rule the
                    // pay button applies.
                    String repayAmount = amountInput.getEditableText().toString().trim();
                    if (amountRefused(repayAmount)) {
                        return;
                    }
                    // Same holder-name and tail-digit rule as the pay button; if the card is still
                    // incomplete, the fix dialog appears again.
                    if (TextUtils.isEmpty(cardData.getRealname()) || TextUtils.isEmpty(cardData.getCard4num())) {
                        Utility.ignoreResult("wechart", "in wechart not getbill");
                        showFixCardDialog();
                    } else {
                        submitRepay(billId, repayAmount);
                    }
                    break;
            }
        }
    };
}
