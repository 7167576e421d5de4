/*
 * Queries the status of a card application behind an image captcha, a phone code or both. The
 * order, bank, identity and phone details arrive in the intent, along with authtype_key, which
 * decides the inputs shown and the checks in submitApply: "2" needs both codes, "0" only the image
 * code and "1" only the phone code. If the query reply has code "2", the screen also asks for a
 * phone code, sends one and starts the 60-second resend countdown. Code "1" stores the result in
 * the local apply record and opens the result screen.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardRecordData;
import com.ralbemex.database.ApplyRecordDao;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.ImageLoadTask;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class QueryApplyStateActivity extends BaseActivity implements View.OnClickListener {

    private View imgAuthLayout,phoneAuthLayout;
    private EditText imgAuthCode,phoneAuthCode;
    private ImageView imgAuthImage;
    private TextView phoneNumText,getPhoneCodeButton;
    private String recordId,bankId,idCardId,phoneNum,userName,cardName;
    /**
     * Overwritten in onCreate by the intent extra. If that extra is absent the value becomes null:
     * no branch below matches, the layouts keep their layout-file visibility, and submitApply
     * checks neither code.
     */
    private String authType = "3";
    private ProgressBar imgAuthLoading;
    private CountDownTimer countDownTimer;
    private View phoneContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queryapplystate);
        authType = getIntent().getStringExtra("authtype_key");
        recordId = getIntent().getStringExtra("record_id_key");
        bankId = getIntent().getStringExtra("bank_id_key");
        idCardId = getIntent().getStringExtra("idcard_id_key");
        phoneNum = getIntent().getStringExtra("phonenum_key");
        userName = getIntent().getStringExtra("name_key");
        cardName = getIntent().getStringExtra("card_name_key");

        initViews();
        // The phone row is shown only for a non-null, non-empty number, and then only in masked
        // form.
        if(phoneNum!=null && !phoneNum.equals("")) {
            phoneContext.setVisibility(View.VISIBLE);
            phoneNumText.setText(Utility.maskMiddle(phoneNum, 3, 3));
        }else{
            phoneContext.setVisibility(View.GONE);
        }
        // 60-second countdown that ticks every second and starts each time a phone code is
        // requested; while it runs the button is grey and cannot be clicked.
        countDownTimer = new CountDownTimer(60*1000,1000) {
            @Override
            public void onTick(long l) {
                getPhoneCodeButton.setBackgroundColor(Color.parseColor("#aaaaaa"));
                // l is the remaining time in milliseconds, so the integer division truncates:
                // 45800 is shown as 45.
                getPhoneCodeButton.setText(l/1000+"秒后重发");
                getPhoneCodeButton.setClickable(false);
            }

            @Override
            public void onFinish() {
                // Restores the button's colour, label and clickability; sendPhoneCode also calls
                // this directly when a send fails.
                getPhoneCodeButton.setBackgroundResource(R.drawable.rect_btn_green_selector);
                getPhoneCodeButton.setText("获取验证码");
                getPhoneCodeButton.setClickable(true);
            }
        };
        // Comparing against the constant keeps a null authType from throwing; the image captcha is
        // loaded only for the types that need an image code.
        if("2".equals(authType)){//图片验证码+手机验证码
            imgAuthLayout.setVisibility(View.VISIBLE);
            phoneAuthLayout.setVisibility(View.VISIBLE);
            loadImgCaptcha();
        }else if("0".equals(authType)){//图片验证码
            imgAuthLayout.setVisibility(View.VISIBLE);
            phoneAuthLayout.setVisibility(View.GONE);
            loadImgCaptcha();
        }else if("1".equals(authType)){//手机验证码
            imgAuthLayout.setVisibility(View.GONE);
            phoneAuthLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the ticks from touching the views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initViews() {
        View header_back_view = findViewById(R.id.header_back);
        TextView header_title_view = (TextView) findViewById(R.id.header_title);
        header_back_view.setOnClickListener(this);
        header_title_view.setText("办卡进度查询");

        imgAuthLayout = findViewById(R.id.queryapply_imgauth_main);
        imgAuthCode = (EditText) findViewById(R.id.queryapply_imgauth_code);
        imgAuthImage = (ImageView) findViewById(R.id.queryapply_imgauth_img);
        imgAuthImage.setOnClickListener(this);
        imgAuthLoading = (ProgressBar) findViewById(R.id.queryapply_imgauth_loading);

        phoneAuthLayout = findViewById(R.id.queryapply_phoneauth_main);
        phoneAuthCode = (EditText) findViewById(R.id.queryapply_phoneauth_code);
        getPhoneCodeButton = (TextView) findViewById(R.id.queryapply_phoneauth_get);
        getPhoneCodeButton.setOnClickListener(this);
        phoneNumText = (TextView) findViewById(R.id.queryapply_phone_num);
        phoneContext = findViewById(R.id.queryapply_phone_context);
        findViewById(R.id.queryapply_submit).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.queryapply_imgauth_img://刷新图片验证码
                loadImgCaptcha();
                break;
            case R.id.queryapply_phoneauth_get: {//获取手机验证码
                String imgCode = imgAuthCode.getEditableText().toString();
                // With authType "2" the image code must be typed before a phone code can be
                // requested; for the other types an empty image code is sent as it is.
                if ("2".equals(authType) && TextUtils.isEmpty(imgCode) ){
                    showToast("请先输入图片验证码");
                }else {
                    sendPhoneCode(imgCode);
                    // The countdown starts as soon as the request is issued, without waiting for
                    // the reply.
                    countDownTimer.start();
                }
            }
            break;
            case R.id.queryapply_submit:
                submitApply();
                break;
        }
    }



    private void sendPhoneCode(String imgCode) {
        if (!Utility.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        String url = AppConfig.getInstance(this).getApplyCreditPhoneYzmUrl();
        // Starts from the common parameters and adds the application's order, phone, identity,
        // name and bank fields plus the typed image code; the map is handed to the builder through
        // setHeaders.
        HashMap<String, String> param = CommonParams.buildCommonParams(this);
        param.put("orderid", recordId);
        param.put("cphone", phoneNum);
        param.put("idcardid", idCardId);
        param.put("cname", userName);
        param.put("ibankid", bankId);
        param.put("imgauthcode",imgCode);


        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(param)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A transport error cancels the countdown and then calls onFinish by hand,
                        // because cancel alone leaves the button disabled and showing the last
                        // tick.
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                        showToast("发送失败");
                    }

                    @Override
                    public void onSuccess(final JSONObject response) throws XmlPullParserException, IOException {
                        // Any code other than "1" is sent to this callback's own onFailure with
                        // the server's desc text.
                        if (!"1".equals(Utility.getJsonString(response, "code"))) {
                            onFailure(Utility.getJsonString(response, "desc"));
                            return;
                        }
                        try {

                            showToast("验证码已发送,请耐心等待");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(final String errorMsg) {
                        showToast("发送失败:" + errorMsg);
                    }
                });
    }

    private void submitApply() {
        final String imgCode = imgAuthCode.getEditableText().toString();
        String phoneCode = phoneAuthCode.getEditableText().toString();
        // The required inputs depend on authType; an unrecognised or null type skips every check.
        if("2".equals(authType)){//图片验证码+手机验证码
            if(TextUtils.isEmpty(imgCode)){
                showToast("请输入图片验证码");
                return;
            }
            if(TextUtils.isEmpty(phoneCode)){
                showToast("请输入手机验证码");
                return;
            }
        }else if("0".equals(authType)){//图片验证码
            if(TextUtils.isEmpty(imgCode)){
                showToast("请输入图片验证码");
                return;
            }
        }else if("1".equals(authType)){//手机验证码
            if(TextUtils.isEmpty(phoneCode)){
                showToast("请输入手机验证码");
                return;
            }
        }
        // Checked before the loading dialog is shown, so a tap while offline leaves no dialog
        // open.
        if (!Utility.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        showDefaultLoadingDialog();
        String url = AppConfig.getInstance(this).getApplyCreditQueryUrl();
        // Same fields as the phone-code request, plus the typed phone code.
        HashMap<String, String> param = CommonParams.buildCommonParams(this);
        param.put("orderid", recordId);
        param.put("cphone", phoneNum);
        param.put("cname", userName);
        param.put("idcardid", idCardId);
        param.put("ibankid", bankId);
        param.put("imgauthcode",imgCode);
        param.put("phoneauthcode",phoneCode);

        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(param)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dismissLoadingDialog();
                        showToast("查询出错");
                    }

                    @Override
                    public void onSuccess(final JSONObject response) throws XmlPullParserException, IOException {
                        String code = Utility.getJsonString(response, "code");
                        // Only codes "1" and "2" go on; any other code goes to onFailure, which
                        // closes the dialog and shows desc.
                        if (!"1".equals(code) && !"2".equals(code)) {
                            onFailure(Utility.getJsonString(response, "desc"));
                            return;
                        }
                        dismissLoadingDialog();
                        try {
                            dismissLoadingDialog();
                            // Read before the branch, so a reply without a data object lands in
                            // the catch and shows a query error, even for code "2".
                            JSONObject dataObj = response.getJSONObject("data");
                            if ("2".equals(response.getString("code"))) {
                                // Code "2" means a phone code is now needed as well. The phone
                                // input is shown, a code is sent with the image code already
                                // typed, the countdown starts, and authType becomes "2" so the
                                // next submit requires both codes.
                                phoneAuthLayout.setVisibility(View.VISIBLE);
                                sendPhoneCode(imgCode);
                                countDownTimer.start();
                                authType = "2";

                            } else {
                                // Code "1" is a final answer: it is saved locally, shown on
                                // ApplyCardQueryResultActivity, and this screen closes.
                                String resultCode = Utility.getJsonString(dataObj, "resultcode");
                                String resultDesc = Utility.getJsonString(dataObj, "resultdesc");
                                String failReason = Utility.getJsonString(dataObj, "resean");
                                // Saved before the result screen opens so the local record holds
                                // the new state; finish then closes this screen.
                                saveApplyState(recordId, resultCode);
                                Intent i = new Intent();
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.setClass(QueryApplyStateActivity.this, ApplyCardQueryResultActivity.class);
                                i.putExtra("KEY_CARD_NAME", cardName);
                                i.putExtra("KEY_RESULT_CODE", resultCode);
                                i.putExtra("KEY_RESULT_DESC", resultDesc);
                                i.putExtra("KEY_FAIL_RESEAN", failReason);
                                i.putExtra("KEY_BANK_ID", bankId);
                                startActivity(i);
                                finish();
                            }
                        } catch (Exception e) {
                            showToast("查询出错");
                        }
                    }

                    @Override
                    public void onFailure(final String errorMsg) {
                        dismissLoadingDialog();
                        showToast("查询失败:" + errorMsg);
                    }
                });

    }

    /**
     * Maps the result code to a status text, for example "1" to the passed string and anything
     * outside 0 to 2 to the no-record string, then updates the stored record for this order id.
     */
    private void saveApplyState(String orderId,String stateCode) {
        //0-办卡中；1-已通过；2-未通过；其他-无记录
        String stateDesc = "";
        if ("0".equals(stateCode)) {
            stateDesc = getResources().getString(R.string.apply_recoder_ing);
        } else if ("1".equals(stateCode)) {
            stateDesc = getResources().getString(R.string.apply_recoder_pass);
        } else if ("2".equals(stateCode)) {
            stateDesc = getResources().getString(R.string.apply_recoder_not_pass);
        } else {
            stateDesc = getResources().getString(R.string.apply_recoder_no_recoder);
        }
        ApplyRecordDao dao = ApplyRecordDao.getInstance(this);
        ApplyCardRecordData card = dao.findRecord(orderId);
        // If no record is stored for the order, nothing is saved, but the caller still opens the
        // result screen.
        if (card == null) {
            return;
        }
        card.setApplyStatus(stateCode);
        card.setApplyStatusDesc(stateDesc);
        // Marks the record as queried, and the update keeps the record's own apply type.
        card.setHaveQuered(1);
        dao.updateRecord(card, card.getApplytype());
    }

    private void loadImgCaptcha(){
        String url = AppConfig.getInstance(this).getApplyCreditImgYzmUrl();
        // A plain map without the common parameters, carrying only the order, bank, ID card and
        // name.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("orderid",recordId);
        param.put("ibankid",bankId);
        param.put("idcardid",idCardId);
        param.put("cname",userName);

        ImageLoadTask loadTask = new ImageLoadTask(this, url,param, new ImageLoadTask.ImageLoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // onStart swaps the image for the spinner, and each outcome swaps them back.
                imgAuthLoading.setVisibility(View.GONE);
                imgAuthImage.setVisibility(View.VISIBLE);
                imgAuthImage.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure() {
                // A failure and an empty reply both show the placeholder icon; only the empty case
                // also shows a toast.
                imgAuthLoading.setVisibility(View.GONE);
                imgAuthImage.setVisibility(View.VISIBLE);
                imgAuthImage.setImageResource(R.drawable.pic_icon);
            }

            @Override
            public void onEmpty() {
                imgAuthLoading.setVisibility(View.GONE);
                imgAuthImage.setVisibility(View.VISIBLE);
                imgAuthImage.setImageResource(R.drawable.pic_icon);
                showToast("未获取到验证码");
            }

            @Override
            public void onStart() {
                imgAuthLoading.setVisibility(View.VISIBLE);
                imgAuthImage.setVisibility(View.GONE);
            }
        });
        loadTask.execute();
    }
}
