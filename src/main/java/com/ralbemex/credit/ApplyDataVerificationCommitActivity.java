/*
 * Runs the last step of a card application: the user confirms a phone number, asks for an SMS code
 * (after an image captcha for some banks) and submits that code with all stored form data. Form
 * values from earlier steps are read from AppConfig, merged into one JSON object and encoded into
 * encryptedData by prepareEncryptedData, which must run before any request that sends it. Each
 * network callback posts a Message to messageHandler3, whose switch closes the progress dialog and
 * then shows toasts, alerts, the captcha dialog or the result page. The agreement list is fetched
 * during setup and decides whether the content, no-data or network-error view is shown.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.security.crypto.codec.CredentialEncoder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardRecordData;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.database.ApplyRecordDao;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.ImageLoadTask;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.AlertDialogHelper;
import com.ralbemex.ui.UpdateCardDialog;
import com.ralbemex.util.AnimationHelper;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.RegexPatterns;
import com.ralbemex.util.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.okhttp.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 办卡验证码录入页
 */
public class ApplyDataVerificationCommitActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Acts as the code request button; CodeCountDownTimer drives its clickability and label, and
     * resetGetCodeButton restores them.
     */
    private TextView getCodeButton;
    private EditText phoneInput, codeInput;
    /**
     * Built at the end of onCreate; resetGetCodeButton does nothing while it is still null.
     */
    private CodeCountDownTimer countDownTimer;
    /**
     * Current captcha image download; loadAuthImage cancels it first if it has not finished.
     */
    private ImageLoadTask loadTask;
    /**
     * Shared by every request on the page; the handler dismisses it before acting on any message.
     */
    private ProgressDialog progressDialog;
    /**
     * This field and the next three belong to the captcha dialog and stay null until
     * showImageAuthDialog first builds it.
     */
    private EditText authCodeInput;
    private ImageView authImage;
    private View loadingImage;
    private UpdateCardDialog authDialog;
    /**
     * Encoded JSON of all application fields, rebuilt by prepareEncryptedData in onResume and
     * before each code request or commit; every request posts it as "data".
     */
    private String encryptedData;
    private TextView headerRightText;
    /**
     * When the launching intent carries REQUEST_PAGE_CODE under PAGE_EXTRA, the header exit text
     * is hidden.
     */
    public static String PAGE_EXTRA = "PAGE";
    public static int REQUEST_PAGE_CODE = 1001;
    /**
     * Read from the "oc_step2_bankid" setting, "-1" when unset; sent as ibankid with every
     * request.
     */
    private String bankId;
    /**
     * The supplement list item whose bank id equals bankId, or a fresh empty instance when none
     * matches; its special code picks the SMS or captcha flow.
     */
    private ApplyOcStepTwoData bankData;
    private View linkContext, noDataView, contentView, netErrorView;
    private boolean needRefreshPhone; // 是否返回修改了信息，要重新返回显示用户手机号


    /**
     * Set true by the handler when a code request or captcha check succeeds.
     */
    private boolean verified = false;

    /**
     * Receives the results of all network callbacks. Each message first closes the progress
     * dialog, then its what code picks the reaction; a code with no case, including the what of 0
     * left on a message whose response failed to parse, gets only that dismissal.
     */
    private Handler messageHandler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                // Code request refused by the server: stop the countdown, close any captcha dialog
                // and show the server's desc in an alert.
                case 1048589:
                    resetGetCodeButton();
                    if (authDialog != null) {
                        authDialog.dismiss();
                    }
                    showAlert(msg.obj.toString());
                    break;
                // Code request accepted; the countdown keeps running, so the button stays disabled
                // until it ends.
                case 1048615:
                    verified = true;
                    break;
                // Transport failure from any of the three POST requests: the toast says timeout
                // when a network exists and no connection otherwise, and the code button is reset.
                case 1048616:
                    getCodeButton.setClickable(true);
                    if (Utility.isNetworkAvailable(ApplyDataVerificationCommitActivity.this)) {
                        showToast(getResources().getString(R.string.access_time_out));
                    } else {
                        showToast(getResources().getString(R.string.network_not_connected));
                    }
                    resetGetCodeButton();
                    break;
                case 1048617:
                    showToast("验证码成功");
                    if (authDialog != null) {
                        authDialog.dismiss();
                    }
                    verified = true;
                    break;
                // Captcha rejected: the server's desc is shown and a new image is loaded, so the
                // user retries in the dialog that is still open.
                case 1048618:
                    showToast(msg.obj.toString());
                    loadAuthImage();
                    break;
                // Application accepted. desc is a semicolon-separated list, e.g. "a;b" becomes
                // ["a","b"] in the "desc" extra; finishGroupAActivities then runs, the counterpart
                // of the addToGroupA call made in onCreate.
                case 1048619: {
                    Intent intent = new Intent();
                    intent.setClass(ApplyDataVerificationCommitActivity.this, ApplyDataFeedBackActivity.class);
                    intent.putExtra("info", ApplyDataFeedBackActivity.resultSuccess);
                    String[] descs = msg.obj.toString().split(";");
                    ArrayList<String> descList = new ArrayList<String>();
                    for (String desc : descs) {
                        descList.add(desc);
                    }
                    intent.putStringArrayListExtra("desc", descList);
                    startActivity(intent);
                    finishGroupAActivities();
                    break;
                }
                // Application rejected (server code "0" without o2o, or code "2"); desc is split
                // the same way and resultFail is sent as info.
                case 1048620: {
                    String[] descs = msg.obj.toString().split(";");
                    ArrayList<String> descList = new ArrayList<String>();
                    for (String desc : descs) {
                        descList.add(desc);
                    }
                    Intent intent = new Intent();
                    intent.setClass(ApplyDataVerificationCommitActivity.this, ApplyDataFeedBackActivity.class);
                    intent.putExtra("info", ApplyDataFeedBackActivity.resultFail);
                    intent.putStringArrayListExtra("desc", descList);
                    Log.i("失败desc", msg.obj.toString());
                    startActivity(intent);
                    finishGroupAActivities();
                    break;
                }
                case 1048621:
                    showToast(msg.obj.toString());
                    break;
                // The server asked for an image captcha before it sends an SMS code.
                case 1048622:
                    showImageAuthDialog();
                    break;
                // Other server errors from the commit or the captcha check: close the captcha
                // dialog and show desc in an alert.
                case 1048623:
                    if (authDialog != null) {
                        authDialog.dismiss();
                    }
                    showAlert(msg.obj.toString());
                    break;
                // Offline ("o2o") failure. The result page gets "underline" and the bank id
                // instead of resultFail.
                case 1048625: {
                    String[] descs = msg.obj.toString().split(";");
                    ArrayList<String> descList = new ArrayList<String>();
                    for (String desc : descs) {
                        descList.add(desc);
                    }
                    Intent intent = new Intent();
                    intent.setClass(ApplyDataVerificationCommitActivity.this, ApplyDataFeedBackActivity.class);
                    intent.putExtra("info", "underline");
                    intent.putExtra("bankid", bankId);
                    intent.putStringArrayListExtra("desc", descList);
                    Log.i("失败desc", msg.obj.toString());
                    startActivity(intent);
                    finishGroupAActivities();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_data_verification);
        // Registers this screen through addToGroupA, so the result branches can close it with
        // finishGroupAActivities.
        addToGroupA(this);
        // initViews must run first: loadBankInfo and the phone prefill write into phoneInput, and
        // initViews also starts the agreement request.
        initViews();
        loadBankInfo();
        phoneInput.setText(AppConfig.getInstance(this).getOpenCardValue(
                "oc_step2_tempUserPhoneNum", ""));
        // A caller passing REQUEST_PAGE_CODE hides the exit link; any other value, including the
        // default 0 when the extra is absent, shows it.
        if(getIntent().getIntExtra(PAGE_EXTRA, 0) == REQUEST_PAGE_CODE){
            headerRightText.setVisibility(View.GONE);
        }else{
            headerRightText.setVisibility(View.VISIBLE);
        }
        // 60 s countdown with 1 s ticks, built after initViews so getCodeButton exists when onTick
        // runs.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
    }

    /**
     * Called from onCreate and onResume. After modify_info the phone field is refilled from the
     * temp number. It then scans the deserialized supplement list; when several items share bankId
     * the last one wins, and when none matches bankData stays the empty instance.
     */
    private void loadBankInfo() {
        if (needRefreshPhone) {
            needRefreshPhone = false;
            phoneInput.setText(AppConfig.getInstance(this).getOpenCardValue(
                    "oc_step2_tempUserPhoneNum", ""));
        }
        bankData = new ApplyOcStepTwoData();
        bankId = AppConfig.getInstance(this).getOpenCardValue(
                "oc_step2_bankid", "-1");
        ArrayList<ApplyOcStepTwoData> bankList = (ArrayList<ApplyOcStepTwoData>) Utility
                .deserializeList(this, AppConfig.getInstance(this)
                        .getSupplementSerializeData());
        for (ApplyOcStepTwoData item : bankList) {
            if (item.getBankId().equals(bankId))
                bankData = item;
        }
    }

    /**
     * One-button alert that closes on an outside touch; it is not shown once the activity is
     * finishing, so a callback arriving while the screen closes shows nothing.
     */
    public void showAlert(String message) {
        AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        builder.setPositiveButton("知道了",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialogHelper pDialog = builder.create();
        pDialog.setCanceledOnTouchOutside(true);
        if (!pDialog.isShowing() && !isFinishing())
            pDialog.show();
    }

    /**
     * Stops the countdown and restores the button's label, dot background and clickability; does
     * nothing before onCreate has built the timer.
     */
    public void resetGetCodeButton() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            getCodeButton.setClickable(true);
            getCodeButton.setText("获取验证码");
            getCodeButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.check_dot));
        }
    }


    /**
     * Binds the header, inputs and state views. Content stays hidden until the agreement request
     * reports success through showContent.
     */
    private void initViews() {
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText("验证提交");
        headerRightText = (TextView) findViewById(R.id.header_right);
        headerRightText.setText(getResources().getString(R.string.apply_card_step_two_exit));
        headerRightText.setVisibility(View.VISIBLE);
        headerRightText.setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);
        findViewById(R.id.commit).setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.phonenumberinput);
        getCodeButton = (TextView) findViewById(R.id.get_code);
        getCodeButton.setOnClickListener(this);
        codeInput = (EditText) findViewById(R.id.input_code);
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a field holding exactly one '.' or space is cleared, so such a character
                // typed after other text is kept.
                String input = s.toString();
                if (s.toString().length() == 1
                        && (input.equals(".") || input.equals(" "))) {// 处理从输入法上点击.时的情况
                    s.clear();
                }
            }
        });
        findViewById(R.id.modify_info).setOnClickListener(this);
        linkContext = findViewById(R.id.link_context);
        linkContext.setVisibility(View.GONE);
        noDataView = findViewById(R.id.opencardlist_nodata);
        netErrorView = findViewById(R.id.opencardlist_neterror);
        contentView = findViewById(R.id.content);
        contentView.setVisibility(View.GONE);
        findViewById(R.id.nodata_hint).setOnClickListener(this);
        findViewById(R.id.opencardlist_neterror).setOnClickListener(this);
        loadAgreements();
    }

    /**
     * Each of these three methods leaves exactly one of content, no-data and network-error
     * visible.
     */
    public void showContent() {
        contentView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
    }

    public void showNetError() {
        contentView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
    }

    public void showNoData() {
        contentView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
    }


    /**
     * Adds the fixed service agreement to the given map (or to a new map when it is null) and
     * rebuilds the link row from it. LinkedHashMap keeps server order with the fixed entry last,
     * unless the server already sent that name, in which case put replaces its URL and keeps its
     * position.
     */
    private void showAgreements(LinkedHashMap<String, String> map) {
        if (map == null)
            map = new LinkedHashMap<String, String>();

        linkContext.setVisibility(View.VISIBLE);
        map.put("办卡服务协议", "http://www.cardapply.example/5/bkfwxy.html");

        LinearLayout linkContainer = (LinearLayout) findViewById(R.id.card_tag);
        linkContainer.removeAllViews();
        List<TextView> items = new ArrayList<TextView>();
        // Each entry becomes a green "《name》" label that opens WebActivity with the key as title
        // and the value as URL; the loop variable is final so the listener can capture it.
        for (final Map.Entry<String, String> entry : map.entrySet()) {
            TextView linkItem = new TextView(this);
            linkItem.setText("《" + entry.getKey() + "》");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linkItem.setLayoutParams(params);
            linkItem.setGravity(Gravity.BOTTOM);
            linkItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(R.dimen.agreement_name_size));
            linkItem.setPadding(0, 0, Utility.dpToPx(this, 5.0F),
                    Utility.dpToPx(this, 4.0F));
            linkItem.setTextColor(getResources().getColor(
                    R.color.title_color_green));
            linkItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent pdfIntent = new Intent();
                    pdfIntent.setClass(ApplyDataVerificationCommitActivity.this,
                            WebActivity.class);
                    pdfIntent.putExtra("WEBPAGE_TITLE", entry.getKey());
                    pdfIntent.putExtra("WEBPAGE_URL", entry.getValue());
                    startActivity(pdfIntent);
                    AVAnalytics.onEvent(ApplyDataVerificationCommitActivity.this,
                            "银行申请卡协议查看");
                }
            });
            items.add(linkItem);
            linkContainer.addView(linkItem);
        }
    }


    /**
     * Requests the bank's agreement list, sending ibankid as a header along with the common
     * parameters. On error it shows no-data when a network exists and the network-error view
     * otherwise, plus the fixed agreement; a code other than "1" shows no-data with no links.
     * Tapping either state view runs it again.
     */
    private void loadAgreements() {
        showDefaultLoadingDialog();
        String thread_Url = AppConfig.getInstance(this)
                .getApplyCreditAgreementUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(this);
        headers.put("ibankid", AppConfig.getInstance(this).getOpenCardValue(
                "oc_step2_bankid", "-1"));
        new BaseRequest.Builder()
                .setUrl(thread_Url)
                .setHeaders(headers)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        if (Utility.isNetworkAvailable(ApplyDataVerificationCommitActivity.this)) {
                            showNoData();
                        } else {
                            showNetError();
                        }
                        showAgreements(null);
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
                        LinkedHashMap<String, String> agreements = new LinkedHashMap<String, String>();
                        try {
                            String status = Utility.getJsonString(response, "code");
                            if (!status.equals("1")) {// 获取信息失败
                                showNoData();
                                dismissLoadingDialog();
                                return;
                            } else {
                                JSONArray data = response.getJSONArray("data");
                                JSONObject json;
                                String agreementName, agreementUrl;
                                // Each array item gives one link; a repeated agreementName
                                // overwrites the earlier URL.
                                for (int i = 0; i < data.length(); i++) {
                                    json = data.getJSONObject(i);
                                    agreementName = Utility.getJsonString(json, "agreementName");
                                    agreementUrl = Utility.getJsonString(
                                            json, "agreementURL");
                                    agreements.put(agreementName, agreementUrl);
                                }
                                showContent();
                                showAgreements(agreements);
                                dismissLoadingDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onFailure(String errorMsg) {
                        // 获取数据出错
                        showNoData();
                        showAgreements(null);
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * One listener for both the page and the captcha dialog, which registers auth_image and
     * commit_update here as well.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // After validatePhone passes, the countdown starts and the button is disabled before
            // any request; each failure branch calls resetGetCodeButton to undo that.
            // prepareEncryptedData runs again so the payload holds the phone as typed now.
            case R.id.get_code:
                if (!validatePhone(phoneInput.getText().toString()))
                    break;
                countDownTimer.start();
                getCodeButton.setClickable(false);
                progressDialog = Utility.createDefaultLoadingDialog(this);
                if (!isFinishing())
                    progressDialog.show();
                prepareEncryptedData();
                String mCardType = bankData.getSpecialcode();
                // Special code "0" asks for an SMS directly, "1" needs an image captcha first, and
                // any other value, including null, ends the attempt at once.
                if ("0".equals(mCardType) || "1".equals(mCardType)) {
                    if (mCardType.equals("0")) {
                        // 获取验证码接口
                        String url1 = "";
                        // Bank id "7" uses the check-SMS URL and every other bank the bank-message
                        // URL; both go through requestCodeFromUrl with the same parameters.
                        if(bankData.getBankId().equals("7")){
                            url1 = AppConfig.getInstance(this).getApplyCheckSmsUrl();
                        }else{
                            url1 = AppConfig.getInstance(this).getApplyBankMessageUrl();
                        }
                        Log.i("url1==", "=" + url1);
                        requestCodeFromUrl(url1);
                    } else if (mCardType.equals("1")) {
                        // The captcha flow sends no request yet, so the progress dialog closes
                        // here; without a network the countdown is reset and nothing else happens.
                        progressDialog.dismiss();
                        Utility.isNetworkAvailable(this);
                        if (!Utility.isNetworkAvailable(this)) {
                            resetGetCodeButton();
                            showToast(getResources().getString(
                                    R.string.net_error));
                            return;
                        }
                        showImageAuthDialog();
                    }
                } else {
                    progressDialog.dismiss();
                    resetGetCodeButton();
                }
                break;
            // Submits the application. An empty code stops with a toast. The typed phone is stored
            // as the temp number before sending, so it refills the field when loadBankInfo next
            // sees needRefreshPhone.
            case R.id.commit:
                prepareEncryptedData();
                String code = codeInput.getText().toString();
                if (code.equals("")) {
                    showToast("请填写验证码");
                    break;
                }
                // The analytics call is wrapped so an exception from the bank name lookup cannot
                // stop the submit.
                try {
                    AVAnalytics.onEvent(this, "模拟办卡信息提交",
                            RalbemexMap.getBankNameById(bankId));
                } catch (Exception e) {

                }
                AppConfig.getInstance(this).setOpenCardValue(
                        "oc_step2_tempUserPhoneNum", phoneInput.getText().toString());

                // Reuses the dialog when get_code already created one.
                if (progressDialog == null)
                    progressDialog = Utility.createDefaultLoadingDialog(this);
                if (!isFinishing())
                    progressDialog.show();
                String addressFormat = "";
                //如果选的是家庭地址，则取家庭地址的城市id
                if ("2".equals(AppConfig.getInstance(this).getOpenCardValue(
                        "oc_step1_postAddress", "1"))) {
                    addressFormat = AppConfig.getInstance(this).getOpenCardValue(
                            "oc_step2_homeAddress", "");
                } else {
                    //寄送地址默认为“公司地址”
                    addressFormat = AppConfig.getInstance(this).getOpenCardValue(
                            "oc_step2_companyAddress", "");
                }
                // The city id is the second dash-separated field of the chosen address, e.g.
                // "11-1101-110101" gives "1101"; a value without a dash, or an empty one, is sent
                // as it is.
                String iCityId = addressFormat;
                if (!"".equals(addressFormat) && addressFormat.contains("-")) {
                    iCityId = addressFormat.split("-")[1];
                }
                Log.i("icityid", "==" + iCityId);
                // 60 s timeout; the body holds the code, bank id, city id, encoded data and the
                // common parameters.
                HttpUtils httpCommitUtils = new HttpUtils(60 * 1000);
                String commitUrl = AppConfig.getInstance(this).getApplyCreditCardUrl();
                RequestParams commitRequestParams = new RequestParams();
                commitRequestParams.addBodyParameter("phoneauthcode", code);
                commitRequestParams.addBodyParameter("ibankid", bankId);
                commitRequestParams.addBodyParameter("icityid", iCityId);
                commitRequestParams.addBodyParameter("data", encryptedData);
                addCommonParams(commitRequestParams);
                httpCommitUtils.send(HttpRequest.HttpMethod.POST, commitUrl, commitRequestParams, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // data is read as a string; only when it contains "o2o" is it parsed as a
                        // JSON object, which both the offline failure check and the apply record
                        // need.
                        JSONObject jsobj = null;
                        Message msg = messageHandler3.obtainMessage();
                        try {
                            jsobj = new JSONObject(responseInfo.result);
                            String data = jsobj.getString("data");
                            JSONObject supplementCard = null;
                            if (data.contains("o2o")) {
                                supplementCard = new JSONObject(data);
                            }
                            String code = jsobj.getString("code");
                            // Code "1" leads to the success page plus, when data holds an "apply"
                            // object, a local application record.
                            if (code.equals("1")) {
                                msg.what = 1048619;
                                msg.obj = jsobj.getString("desc");
                                // savePhoneNumber runs validatePhone again, so an invalid phone
                                // here only shows a toast and leaves the saved number unchanged.
                                savePhoneNumber(phoneInput.getText().toString());
                                if (data.contains("apply") && supplementCard != null) {
                                    JSONObject applyCard = new JSONObject(Utility
                                            .getJsonString(supplementCard, "apply"));
                                    // 往申请列表本地数据库中插入记录
                                    ApplyCardRecordData record = new ApplyCardRecordData();
                                    record.setApplyDate(Utility.getJsonString(applyCard, "capplydate"));
                                    record.setCardImageUrl(Utility.getJsonString(applyCard, "ccardimg"));
                                    record.setCardTitle(Utility.getJsonString(applyCard, "ccardname"));
                                    record.setIdcardid(Utility.getJsonString(applyCard, "cidcard"));
                                    record.setName(Utility.getJsonString(applyCard, "cname"));
                                    record.setApplyphonenum(Utility.getJsonString(applyCard, "cphone"));
                                    record.setApplyStatusDesc(Utility.getJsonString(applyCard, "cresults"));
                                    record.setApplyId(Utility.getJsonString(applyCard, "iapplyid"));
                                    record.setBankId(Utility.getJsonString(applyCard, "ibankid"));
                                    record.setCardId(Utility.getJsonString(applyCard, "icreditid"));
                                    record.setmParamType(Utility.getJsonString(applyCard, "iparamtype"));
                                    record.setApplyStatus(Utility.getJsonString(applyCard, "istatus"));
                                    record.setApplytype("0");
                                    long code1 = ApplyRecordDao.getInstance(ApplyDataVerificationCommitActivity.this)
                                            .insertRecord(record, "0");
                                    // A positive insertRecord result sends the "have_new_apply"
                                    // broadcast to tell receivers of that action about the new
                                    // record; zero or a negative result sends nothing.
                                    if (code1 > 0) {
                                        Intent notify = new Intent("have_new_apply");
                                        sendBroadcast(notify);
                                    }
                                }
                            } else if (code.equals("0")) {
                                // Code "0" with o2o true goes to the offline failure page;
                                // otherwise, or when data had no o2o, it goes to the normal
                                // failure page.
                                if (supplementCard != null && supplementCard.getBoolean("o2o")) {
                                    msg.what = 1048625;
                                    msg.obj = jsobj.getString("desc");
                                } else {
                                    msg.what = 1048620;
                                    msg.obj = jsobj.getString("desc");
                                }

                            } else if (code.equals("-1")) {
                                msg.what = 1048623;
                                msg.obj = jsobj.getString("desc");
                            } else if ("2".equals(code)) {
                                // Code "2" is treated as a plain failure; any other code leaves
                                // what at 0, which the handler answers only by closing the
                                // progress dialog.
                                msg.what = 1048620;
                                msg.obj = jsobj.getString("desc");
                            }
                            messageHandler3.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Message resultMsg = messageHandler3.obtainMessage();
                        resultMsg.what = 1048616;
                        resultMsg.obj = msg;
                        messageHandler3.sendMessage(resultMsg);
                    }
                });
                break;
            // Opening the info editor sets needRefreshPhone, so onResume refills the phone from
            // the edited temp number.
            case R.id.modify_info:
                needRefreshPhone = true;
                Intent intent = new Intent(this, ApplyCardInformationActivity.class);
                startActivity(intent);
                break;
            case R.id.opencardlist_neterror:
            case R.id.nodata_hint:
                loadAgreements();
                break;
            case R.id.header_back:
                finish();
                break;
            // The exit link closes every screen registered with addToGroupA, not only this one.
            case R.id.header_right:
                finishGroupAActivities();
                break;
            // Tapping the captcha image fetches a new one; the image is not clickable while a load
            // runs.
            case R.id.auth_image:
                loadAuthImage();
                break;
            // Captcha submit from the dialog: an empty field stops with the keyboard shown. The
            // validatePhone call after submitAuthCode only shows a toast; its result is not used
            // and the request has already gone out.
            case R.id.commit_update:
                if (!isInputNonEmpty(authCodeInput)) {
                    break;
                }
                if (progressDialog == null)
                    progressDialog = Utility.createDefaultLoadingDialog(this);
                if (!isFinishing())
                    progressDialog.show();
                submitAuthCode();
                validatePhone(phoneInput.getText().toString());
                break;
        }
    }

    /**
     * Copies each common parameter into the POST body; loadAuthImage merges the same map into its
     * params and loadAgreements into its headers.
     */
    private void addCommonParams(RequestParams commitparams) {
        HashMap<String, String> map = CommonParams.buildCommonParams(this);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            commitparams.addBodyParameter(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Posts the typed captcha with bank id and encoded data. Code "1" closes the dialog, "-1"
     * keeps it open and loads a new image, and anything else closes it with an alert. It sends
     * encryptedData as last built, by get_code or onResume.
     */
    private void submitAuthCode() {
        HttpUtils commitUtils = new HttpUtils(60 * 1000);
        RequestParams commitparams = new RequestParams();
        String commitUrl = AppConfig.getInstance(this)
                .getApplyBankMessageAltUrl();
        commitparams.addBodyParameter("imgauthcode", authCodeInput.getText()
                .toString());
        commitparams.addBodyParameter("ibankid", bankId);
        commitparams.addBodyParameter("data", encryptedData);
        addCommonParams(commitparams);
        commitUtils.send(HttpRequest.HttpMethod.POST, commitUrl, commitparams,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsobj = null;
                        Message msg = messageHandler3.obtainMessage();
                        try {
                            jsobj = new JSONObject(responseInfo.result);
                            String code = jsobj.getString("code");
                            if (code.equals("1")) {
                                msg.what = 1048617;
                                msg.obj = jsobj.get("desc");
                            } else if (code.equals("-1")) {
                                // 图形码错误或重新获取图形码
                                msg.what = 1048618;
                                msg.obj = jsobj.get("desc");
                            } else {
                                // 返回其他
                                msg.what = 1048623;
                                msg.obj = jsobj.get("desc");
                            }
                        } catch (JSONException e) {
                            // After a parse error the toast shows and the message still goes out
                            // with what 0, so the handler only closes the progress dialog.
                            showToast("数据解析异常");
                            e.printStackTrace();
                        }
                        messageHandler3.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Message resultMsg = messageHandler3.obtainMessage();
                        resultMsg.what = 1048616;
                        resultMsg.obj = msg;
                        messageHandler3.sendMessage(resultMsg);
                    }
                });
    }

    /**
     * 验证输入是否为空
     */
    private boolean isInputNonEmpty(EditText input) {
        // An empty field gives a toast, focus and an implicit keyboard request, and returns false;
        // whitespace counts as input.
        if (input.getText().toString().equals("")) {
            showToast(getResources().getString(
                    R.string.toast_verificationcodeempty));
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) input.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            return false;
        }
        return true;
    }

    /**
     * Builds the captcha dialog once and reuses it: later calls show it again, clear the old
     * answer and fetch a new image. An outside touch does not close it; the back key and the close
     * button reset the code button so the user can ask again.
     */
    private void showImageAuthDialog() {
        if (authDialog != null) {
            if (!isFinishing())
                authDialog.show();
            authCodeInput.setText("");
            loadAuthImage();
        } else {
            authDialog = new UpdateCardDialog(this, 257, false, "");
            authDialog.setCanceledOnTouchOutside(false);
            authDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Returning false leaves back handling to the dialog, so it still closes after
                    // the reset.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        resetGetCodeButton();
                    }
                    return false;
                }
            });
            TextView titleText = (TextView) authDialog
                    .findViewById(R.id.auth_title);
            titleText.setText("验证码");
            authCodeInput = (EditText) authDialog.findViewById(R.id.auth_code);
            authCodeInput.setText("");
            authImage = (ImageView) authDialog.findViewById(R.id.auth_image);
            authImage.setOnClickListener(this);
            loadingImage = authDialog.findViewById(R.id.loading_image);
            Button button = (Button) authDialog.findViewById(R.id.commit_update);
            button.setOnClickListener(this);
            button.setBackgroundDrawable(this.getResources().getDrawable(
                    R.drawable.intelligent_filter_btn_selector));
            authDialog.findViewById(R.id.update_close).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            authDialog.dismiss();
                            resetGetCodeButton();
                        }
                    });
            if (!isFinishing())
                authDialog.show();
            loadAuthImage();
        }
    }

    /**
     * Fetches a captcha image with encoded data, bank id and common params, cancelling a previous
     * load that is still running. onStart hides the image behind a spinner and makes it
     * unclickable; every other outcome stops the spinner and makes the image visible and clickable
     * again, with a placeholder icon on empty or failure and an extra network or timeout toast on
     * empty.
     */
    private void loadAuthImage() {
        if (loadTask != null
                && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        String url = AppConfig.getInstance(ApplyDataVerificationCommitActivity.this)
                .getApplyBankVerifyCodeUrl();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("data", encryptedData);
        params.put("ibankid", bankId);
        params.putAll(CommonParams.buildCommonParams(this));
        loadTask = new ImageLoadTask(this, url, params,
                new ImageLoadTask.ImageLoadCallback() {
                    @Override
                    public void onEmpty() {
                        if (!Utility.isNetworkAvailable(ApplyDataVerificationCommitActivity.this)) {
                            showToast(getResources().getString(R.string.network_not_connected));
                        } else {
                            showToast(getResources().getString(R.string.access_time_out));
                        }
                        loadingImage.clearAnimation();
                        loadingImage.setVisibility(View.GONE);
                        authImage.setVisibility(View.VISIBLE);
                        authImage.setImageResource(R.drawable.pic_icon);
                        authImage.setClickable(true);
                    }

                    @Override
                    public void onFailure() {
                        loadingImage.clearAnimation();
                        loadingImage.setVisibility(View.GONE);
                        authImage.setVisibility(View.VISIBLE);
                        authImage.setImageResource(R.drawable.pic_icon);
                        authImage.setClickable(true);
                    }

                    @Override
                    public void onStart() {
                        authImage.setVisibility(View.INVISIBLE);
                        AnimationHelper.startRotateAnimation(loadingImage);
                        authImage.setClickable(false);
                    }

                    @Override
                    public void onSuccess(Bitmap result) {
                        loadingImage.clearAnimation();
                        loadingImage.setVisibility(View.GONE);
                        authImage.setVisibility(View.VISIBLE);
                        authImage.setImageBitmap(result);
                        authImage.setClickable(true);
                    }
                });
        loadTask.execute("");

        // A background thread waits up to 60 s on the task with get; a timeout or error there is
        // only logged and does not cancel the task.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadTask.get(60000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Stores the submitted phone after validation. The first number is saved as it is; a different
     * later number moves the previous one to oc_step2_userOldPhoneNum; the same number changes
     * nothing.
     */
    private void savePhoneNumber(String phone) {
        if (!validatePhone(phone))
            return;
        String old_phone = AppConfig.getInstance(this).getOpenCardValue(
                "oc_step2_userPhoneNum", "");
        if (old_phone.equals("")) {
            AppConfig.getInstance(this).setOpenCardValue(
                    "oc_step2_userPhoneNum", phone);
        } else {
            if (!old_phone.equals(phone)) {
                AppConfig.getInstance(this).setOpenCardValue(
                        "oc_step2_userOldPhoneNum", old_phone);
                AppConfig.getInstance(this).setOpenCardValue(
                        "oc_step2_userPhoneNum", phone);
            }
        }
    }

    /**
     * Rejects an empty number, a number that does not match PHONE_NUMBER, and a number equal to
     * the stored family phone or emergency contact phone.
     */
    private boolean validatePhone(String phone) {
        if (phone.equals("")) {
            showToast("请填写手机号码");
            return false;
        }
        if (!RegexPatterns.PHONE_NUMBER.matcher(phone).matches()) {
            showToast("手机号码格式不正确");
            return false;
        } else {
            String familyPhone = AppConfig.getInstance(this).getOpenCardValue(
                    "oc_step2_familyPhoneNum", "");
            String supplementPhone = AppConfig.getInstance(this)
                    .getOpenCardValue("supplement_emergencyPhone", "");
            // Both stored numbers default to empty, but an empty phone has already returned above,
            // so the defaults can never match.
            if (phone.equals(familyPhone) || phone.equals(supplementPhone)) {
                showToast("不能和亲属手机号码或紧急联系人号码一致");
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the request payload: the three step maps lose their oc_stepN_ prefixes and merge into
     * one map, then phone and address texts are added, and the JSON text is encoded with
     * CredentialEncoder into encryptedData.
     */
    private void prepareEncryptedData() {
        HashMap<String, String> step1Data = AppConfig.getInstance(this)
                .getOcStep1Info();
        HashMap<String, String> step2Data = AppConfig.getInstance(this)
                .getOcStep2Info();
        HashMap<String, String> step3Data = AppConfig.getInstance(this)
                .getOcStep3Info();
        //银行指定附加属性提交需要数据的属性
        List<ApplyOcStepTwoData> dataList = OpenCardExclusiveListActivity.applySupplementList;
        // Collects distinct property names over all supplement items, in order of first
        // appearance.
        List<String> originData = new ArrayList<String>();
        if (Utility.isNonEmpty(dataList)) {
            for (ApplyOcStepTwoData item : dataList) {
                for (ApplyOcStepTwoData.Property property : item.getPropertys()) {
                    if (!originData.contains(property.getProperty())) {
                        originData.add(property.getProperty());
                    }
                }
            }
        }
        HashMap<String, String> data = new HashMap<String, String>();
        // 去除前缀
        copyWithoutPrefix(step1Data, data, "oc_step1_");
        // step2 is copied after step1 and step3 last, so a stripped key present in several steps
        // keeps the later value, e.g. "oc_step1_name" and "oc_step3_name" both become "name" with
        // the step3 value.
        copyWithoutPrefix(step2Data, data, "oc_step2_");
        copyWithoutPrefix(step3Data, data, "oc_step3_");
        String oldPhone = AppConfig.getInstance(this).getOpenCardValue(
                "oc_step2_userPhoneNum", "");
        // 记录旧手机号和新手机号
        String modifyPhone = oldPhone.equals(phoneInput.getText().toString()) ? "" : oldPhone;
        // These puts come after the copies, so they override any same-named keys from the step
        // maps.
        data.put("userOldPhoneNum", modifyPhone);
        data.put("userPhoneNum", phoneInput.getText().toString());
        data.put("homeAddressStr",AppConfig.getInstance(this).getOpenCardValue("oc_step2_user_houseAddress", ""));
        data.put("companyAddressStr",AppConfig.getInstance(this).getOpenCardValue("oc_step2_company_address", ""));
        data.put("idIssueAddressStr",AppConfig.getInstance(this).getOpenCardValue("oc_step2_user_idIssueAddress", ""));

        JSONObject jsob = new JSONObject();
        // A HashMap has no fixed key order, so the field order inside the JSON string can vary
        // between builds.
        for (String key : data.keySet()) {
            try {
                jsob.put(key, data.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        encryptedData = CredentialEncoder.encode(jsob.toString());
    }


    /**
     * Runs on first start and on return from the info editor, so bankData and encryptedData
     * reflect any edits before the next request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadBankInfo();
        prepareEncryptedData();
    }


    /**
     * Posts bank id, encoded data and common params to the given SMS URL. Code "1" marks verified,
     * "-1" opens the captcha dialog, and any other code resets the countdown with an alert showing
     * desc.
     */
    private void requestCodeFromUrl(String url) {
        HttpUtils httpUtils = new HttpUtils(60 * 1000);
        final RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("ibankid", bankId);
        requestParams.addBodyParameter("data", encryptedData);
        addCommonParams(requestParams);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject jsobj = null;
                        Message msg = messageHandler3.obtainMessage();
                        try {
                            jsobj = new JSONObject(responseInfo.result);
                            String code = jsobj.getString("code");
                            if (code.equals("1")) {
                                msg.what = 1048615;
                                msg.obj = responseInfo.result;
                            } else if (code.equals("-1")) {// 重新申请
                                msg.what = 1048622;
                            } else {// 提示错误
                                msg.what = 1048589;
                                msg.obj = jsobj.getString("desc");
                            }
                        } catch (JSONException e) {
                            // As in submitAuthCode, a parse error still sends a message with what
                            // 0 that only closes the progress dialog, and the countdown keeps
                            // running.
                            showToast("解析数据错误");
                            e.printStackTrace();
                        }
                        messageHandler3.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Message resultMsg = messageHandler3.obtainMessage();
                        resultMsg.what = 1048616;
                        resultMsg.obj = msg;
                        messageHandler3.sendMessage(resultMsg);
                    }
                });
    }

    /**
     * Drives the resend delay on getCodeButton; onFinish restores the same label, background and
     * clickability as resetGetCodeButton, which also cancels the timer.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeButton.setClickable(true);
            getCodeButton.setText("获取验证码");
            getCodeButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.check_dot));
        }

        /**
         * Each tick keeps the button disabled with the grey dot and shows whole seconds left, e.g.
         * 59400 ms left gives 59400 / 1000 = 59, shown as "59秒后重发".
         */
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setClickable(false);
            getCodeButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.uncheck_dot));
            getCodeButton.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }


    /**
     * Copies every entry with the prefix removed and overwrites equal keys already in toData.
     * String.replace removes each occurrence, not only a leading one, e.g. "oc_step2_homeAddress"
     * becomes "homeAddress".
     */
    private void copyWithoutPrefix(HashMap<String, String> fromData,
                                   HashMap<String, String> toData, String prefix) {
        for (Map.Entry<String, String> entry : fromData.entrySet()) {
            String key = entry.getKey();
            key = key.replace(prefix, "");
            toData.put(key, entry.getValue());
        }
    }
}
