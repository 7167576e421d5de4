/*
 * Collects the SMS verification code in the credit report flow, using the phone number,
 * requestCode, accountId and account status passed in its arguments. A countdown from 120 starts
 * as soon as the view is built, hiding the request button until countDownHandler sees the count
 * reach zero. Tapping request resends through the questions URL and restarts the countdown, while
 * submit checks that a code was typed, stores it in the code field and posts it to the speed
 * apply-report URL. A failure posts the desc as an observer tip and stops the countdown; a success
 * either notifies the observer or opens CreditInfoDealAfterApplyActivity, depending on
 * requestCode.
 */
package com.ralbemex.credit;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CreditInfoEventData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.net.CountDownThread;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.CreditInfoEditView;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FragmentCIAuthenticationCode extends CIBaseFragment implements View.OnClickListener{

    private String phoneNum;
    /**
     * 0 reports success to the observer and EventBus; 300 opens CreditInfoDealAfterApplyActivity
     * and finishes the host; other values do nothing on success.
     */
    private int requestCode;
    private String accountId;
    /**
     * At most one thread is live, because startCountDown stops the previous one before replacing
     * it.
     */
    private CountDownThread countDownTimer;
    private String accountStatus3;
    /**
     * Filled by validateCode and read by submitCode, so validation has to run first; onClick keeps
     * that order.
     */
    private String code;
    private ProgressDialog progressDialog;
    private CreditInfoEditView phoneView;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView requestCodeButton;
    private TextView countDownView;
    private TextView submitButton;

    public FragmentCIAuthenticationCode(int type) {
        super(type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            requestCode = bundle.getInt("requestCode", 0);
            accountId = bundle.getString("accountId");
            accountStatus3 = bundle.getString("accountStatus");
            phoneNum = bundle.getString("phoneNum");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_info_authentication_code,container,false);
        initViews(view);
        // Counting starts on display, so the request button stays hidden until the first countdown
        // ends.
        startCountDown();
        return view;
    }

    private void initViews(View view) {
        phoneView = (CreditInfoEditView) view.findViewById(R.id.phone_num);
        phoneInput = phoneView.getEditText();
        phoneInput.setText(phoneNum);
        // The number comes from the arguments and cannot be focused for editing.
        phoneInput.setFocusable(false);

        codeInput = (EditText) view.findViewById(R.id.register_second_authcode);
        requestCodeButton = (TextView) view.findViewById(R.id.request_authcode);
        requestCodeButton.setOnClickListener(this);
        countDownView = (TextView) view.findViewById(R.id.count_down);
        submitButton = (TextView) view.findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Only a running thread is stopped, so the countdown does not keep going after the
        // fragment is destroyed.
        if(countDownTimer != null && countDownTimer.isAlive()){
            countDownTimer.stopCountDown();
        }

        super.onDestroy();
    }

    // updates the countdown label; shows the request button again once it reaches zero
    private Handler countDownHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what){
                // Messages with what 60 carry the remaining count in arg1. For example, 45 shows
                // "45s", and 0 or below hides the label and brings back the request button with
                // retry text.
                case 60:
                    int next = msg.arg1;
                    if(next > 0){
                        countDownView.setText(next+"s");
                    }else{
                        countDownView.setVisibility(View.GONE);
                        requestCodeButton.setVisibility(View.VISIBLE);
                        requestCodeButton.setText("重新获取");
                    }
                    break;
            }
        }
    };

    private boolean validateCode(){
        boolean result = false;

        // Stored even when empty; submitCode sends whatever value was stored last.
        code = codeInput.getText().toString();
        if(TextUtils.isEmpty(code)){
            getObserver().onTipUpdated("请输入验证码");
        }else{
            // A valid entry clears any earlier tip.
            getObserver().onTipUpdated("");
            result = true;
        }
        return result;
    }

    public void submitCode(){
        String url = AppConfig.getInstance(getActivity()).getZxSpeedApplyReportUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
        // The code travels as a request header, as the quiz page does with its options.
        headers.put("code", code);
        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(headers)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception exception) {
                        showErrorAndStop("请求失败");
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // Any code but "1" goes to onFailure with desc, which posts it as a tip
                        // and stops the countdown.
                        if (!"1".equals(Utility.getJsonString(jsonObject, "code"))) {
                            onFailure(Utility.getJsonString(jsonObject, "desc"));
                            return;
                        }
                        getObserver().onTipUpdated("");
                        showResult(true);
                    }

                    @Override
                    public void onFailure(String code) {
                        showErrorAndStop(code);
                    }

                    @Override
                    public void onStart() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
        // Dismissed by the next submit's onStart or by onDestroy; the sendCode callback never
        // touches it.
        progressDialog = Utility.createDefaultLoadingDialog(getActivity());
    }

    /**
     * Only ever called with true here. On the 300 path the bundle is not put on the intent, so the
     * next activity starts without these extras.
     */
    private void showResult(boolean success){
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", success);
        bundle.putInt("requestCode", requestCode);
        bundle.putString("accountId",accountId);
        bundle.putString("accountStatus", getAccountStatus());
        if(requestCode == 0){
            getObserver().onEventData(new CreditInfoEventData(CreditInfoMainActivity.PageType.AUTHENTICATION, FragmentCIAuthenticationCode.this, null, bundle));
            // Posted after the page event, as FragmentCIAuthentication does when the quiz
            // succeeds.
            EventBus.getDefault().post(CreditInfoMainActivity.UpdateStatus.UPDATE_APPLYED);
        }else if(requestCode == 300){
            Intent intent = new Intent(getActivity(),CreditInfoDealAfterApplyActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.submit_btn:
                if(validateCode()){
                    submitCode();
                }
                break;
            case R.id.request_authcode:
                sendCode();
                break;
        }
    }

    private void sendCode(){
        // Resending hits the questions URL with no iskeep header, the same request the quiz page
        // makes on first load.
        String url = AppConfig.getInstance(getActivity()).getZxQuestionsUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(headers)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception exception) {
                        showErrorAndStop("请求失败");
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // As in FragmentCIAuthentication, "3" means the code was sent and "1"
                        // carries questions; any other code is a refusal.
                        String code = Utility.getJsonString(jsonObject, "code");
                        // Here both "1" and "3" count as success and only clear the tip; no
                        // questions are bound and no page change follows.
                        if (!"1".equals(code) && !"3".equals(code)) {
                            onFailure(Utility.getJsonString(jsonObject, "desc"));
                            return;
                        }
                        getObserver().onTipUpdated("");
                    }

                    @Override
                    public void onFailure(String code) {
                        showErrorAndStop(code);
                    }
                });
        // The countdown restarts as soon as the request is queued, not when it succeeds; a failure
        // stops it through showErrorAndStop.
        startCountDown();
    }

    private void showErrorAndStop(String code){
        getObserver().onTipUpdated(code);
        // countDownTimer is always set by then, because onCreateView calls startCountDown before
        // any request can be made.
        countDownTimer.stopCountDown();
    }

    private void startCountDown(){
        if(countDownTimer != null){
            countDownTimer.stopCountDown();
        }
        // The starting count of 120 goes to a new thread together with countDownHandler, whose
        // what 60 case shows each value.
        countDownTimer = new CountDownThread(120, countDownHandler);
        countDownTimer.start();
        // The button stays hidden and the label visible until the handler receives a count of zero
        // or below.
        requestCodeButton.setVisibility(View.GONE);
        countDownView.setVisibility(View.VISIBLE);
    }
}
