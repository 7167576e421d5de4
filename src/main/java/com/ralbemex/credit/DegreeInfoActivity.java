/*
 * Shows the user's student-record entries fetched from a server and lets the user request a
 * server-side update, which may require an image captcha. loadDegreeInfo fills DegreeAdapter and
 * switches between the list, the no-data view and the network-error view through showStatus.
 * submitDegreeUpdate reloads on code "1", shows a captcha dialog on code "2", and otherwise opens
 * DegreeMainActivity and closes this screen. Entering a captcha stores it and resubmits with it.
 * The "xx_achieved" flag in AppConfig causes a CreditXybData event on the first non-empty load,
 * and again on the first non-empty load after each successful update.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralbemex.adapter.DegreeAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CreditXybData;
import com.ralbemex.data.DegreeData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.AuthCodeDialog2;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DegreeInfoActivity extends BaseActivity implements View.OnClickListener {

    private ListView degreeList;
    private DegreeAdapter degreeAdapter;
    private View noDataView, netErrorView;
    private TextView noDataHint;
    /**
     * Holds the code typed into the captcha dialog. It is sent as "code" together with
     * "iskeep"="1" when the update is resubmitted.
     */
    private String captchaCode;
    private AuthCodeDialog2 captchaDialog;
    /**
     * Kept so that later captchas can pass a new bitmap through the builder of the cached dialog.
     */
    private AuthCodeDialog2.Builder captchaDialogBuilder;
    private View tipView;
    private TextView checkTipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_degree_info);

        initViews();

        loadDegreeInfo();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.header_title)).setText("学籍信息");
        TextView headerRightText = (TextView) findViewById(R.id.header_right);
        headerRightText.setText("更新");
        headerRightText.setVisibility(View.VISIBLE);
        headerRightText.setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);

        noDataView = findViewById(R.id.nodata);
        netErrorView = findViewById(R.id.neterror);
        noDataHint = (TextView) findViewById(R.id.nodata_hint);
        noDataHint.setText("暂未查询到您的学籍信息");
        // Tapping either placeholder retries loadDegreeInfo.
        noDataView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);

        tipView = findViewById(R.id.tip);
        // Stays hidden until an update answer with code "2" supplies a description.
        tipView.setVisibility(View.GONE);
        checkTipText = (TextView) findViewById(R.id.check_tip);

        degreeList = (ListView) findViewById(R.id.degree_list);
        degreeList.setAdapter(degreeAdapter = new DegreeAdapter(this, R.layout.degree_info_list_item));
    }

    private void loadDegreeInfo() {
        // The common parameters are sent as request headers. A "code" of "1" means success, and
        // "data" is a JSON array string that fastjson parses into DegreeData items.
        String url = AppConfig.getInstance(this).getLoadChsiDegreesUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(this);
        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(params)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        showStatus(false, "查询失败，请点击重试");
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (!"1".equals(Utility.getJsonString(response, "code"))) {
                            onFailure(Utility.getJsonString(response, "desc"));
                            return;
                        }
                        String dataArray = Utility.getJsonString(response, "data");
                        List<DegreeData> degreeData = JSON.parseArray(dataArray, DegreeData.class);
                        // A null or empty array shows the no-data view rather than an empty list.
                        if (degreeData == null || degreeData.size() < 1) {
                            showStatus(false, "暂未查询到您的学籍信息");
                        } else {
                            degreeAdapter.replaceItems(degreeData);
                            // Posts the CreditXybData event only while the flag is false, then
                            // sets it. A successful update resets the flag.
                            if (!AppConfig.getInstance(DegreeInfoActivity.this).getBoolean("xx_achieved", false)) {
                                EventBus.getDefault().post(new CreditXybData());
                                AppConfig.getInstance(DegreeInfoActivity.this).setBoolean("xx_achieved", true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        showStatus(false, errMsg);
                    }

                    @Override
                    public void onBefore(Request request) {
                        // Shows the list area and a loading dialog before the request; onStart
                        // dismisses that dialog.
                        showStatus(true, "");
                        showDefaultLoadingDialog();
                    }

                    @Override
                    public void onStart() {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * On failure, the no-data view shows the hint only when the network is available. Without a
     * network, the error view appears and the hint is not used.
     */
    private void showStatus(boolean success, String hint) {
        if (success) {
            noDataView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            degreeList.setVisibility(View.VISIBLE);
        } else {
            if (Utility.isNetworkAvailable(this)) {
                noDataView.setVisibility(View.VISIBLE);
                netErrorView.setVisibility(View.GONE);
                noDataHint.setText(hint);
            } else {
                noDataView.setVisibility(View.GONE);
                netErrorView.setVisibility(View.VISIBLE);
            }
            degreeList.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right:
                // The first update attempt is sent without captcha fields.
                submitDegreeUpdate(false);
                break;
            case R.id.nodata:
            case R.id.neterror:
                loadDegreeInfo();
                break;
        }
    }

    private void submitDegreeUpdate(boolean checkCode) {
        String url = AppConfig.getInstance(this).getUpdateChsiDegreesUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(this);
        // Only the resubmission that follows captcha entry adds the typed code and "iskeep".
        if (checkCode) {
            params.put("code", captchaCode);
            params.put("iskeep", "1");
        }

        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(params)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        openDegreeMain();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        String code = Utility.getJsonString(response, "code");
                        String desc = Utility.getJsonString(response, "desc");
                        // Code "1" resets the achievement flag and reloads the list. Code "2"
                        // expects data.base64img, which is decoded with Base64.DEFAULT into a
                        // bitmap. If the image is missing or does not decode, nothing further is
                        // shown.
                        if ("1".equals(code)) {
                            AppConfig.getInstance(DegreeInfoActivity.this).setBoolean("xx_achieved", false);
                            loadDegreeInfo();
                            showToast("更新成功");
                        } else if ("2".equals(code)) {
                            com.alibaba.fastjson.JSONObject data = JSON.parseObject(Utility.getJsonString(response, "data"));
                            if (data != null) {
                                String b64Img = data.getString("base64img");
                                if (!TextUtils.isEmpty(b64Img)) {
                                    byte[] content = Base64.decode(b64Img, Base64.DEFAULT);
                                    Bitmap captchaBitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
                                    if (captchaBitmap != null) {
                                        showCheckTip(desc);
                                        showCaptchaDialog(captchaBitmap);
                                    }
                                }
                            }
                        } else {
                            // Any other code, as well as a request error or a failure, opens
                            // DegreeMainActivity and finishes this screen.
                            openDegreeMain();
                        }
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        openDegreeMain();
                    }

                    @Override
                    public void onBefore(Request request) {
                        showStatus(true, "");
                        showDefaultLoadingDialog();
                    }

                    @Override
                    public void onStart() {
                        dismissLoadingDialog();
                    }
                });
    }

    private void openDegreeMain() {
        Intent toMain = new Intent(this, DegreeMainActivity.class);
        startActivity(toMain);
        finish();
    }

    private void showCaptchaDialog(Bitmap captchaBitmap) {
        // Built once and reused. Each captcha shown sets a new bitmap before the dialog is
        // displayed.
        if (captchaDialog == null) {
            captchaDialogBuilder = new AuthCodeDialog2.Builder(this)
                    .setCodeType(DegreeMainActivity.LoginAction.LOGIN.toString())
                    .setButtonText("发送")
                    .setListener(new AuthCodeDialog2.OnAuthCodeListener() {
                        @Override
                        public void onAuthCodeEntered(String code) {
                            // Stores the code, resubmits the update with it, then hides the tip.
                            captchaCode = code;
                            submitDegreeUpdate(true);
                            showCheckTip("");
                        }
                    });
            captchaDialog = captchaDialogBuilder.build();
        }
        captchaDialogBuilder.setCodeBitmap(captchaBitmap);
        captchaDialog.show();
    }

    private void showCheckTip(String tip) {
        // Empty or null text hides the tip row; any other text shows it.
        if (TextUtils.isEmpty(tip)) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            checkTipText.setText(tip);
        }
    }
}
