/*
 * Lets a user set a new password and then passes them to a question-based authentication screen.
 * The phone number comes from the launching intent and is shown read-only. The user enters a
 * password, a confirmation and a verification code. Tapping the code button sends a request and at
 * once starts a CountDownThread, whose tick messages reach countDownHandler and swap the button
 * for a countdown. Submitting runs validateInput, which stores the field values in members, and
 * then submitPasswordReset sends them as request headers. A successful reply carries questions,
 * which are sorted by question number and option number, passed as a parcelable list to
 * CreditInfoAuthenticationActivity, and this screen finishes.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.security.crypto.codec.CredentialEncoder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.AuthenticationOptionsData;
import com.ralbemex.data.AuthenticationQuestionData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.CountDownThread;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.CreditInfoEditView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 密码重置
 */
public class CreditInfoResetPwdActivity extends BaseActivity implements View.OnClickListener {
    private CreditInfoEditView passwordView;
    private EditText passwordEdit;

    private CreditInfoEditView confirmPasswordView;
    private EditText confirmPasswordEdit;

    private CreditInfoEditView phoneView;
    private EditText phoneEdit;

    private EditText authCodeEdit;
    private TextView requestAuthCodeButton;
    private View tipView;
    private TextView checkTipView;
    private TextView countDownView;

    /**
     * Filled by validateInput and read by submitPasswordReset, so validation must run before every
     * submit.
     */
    private String password;
    private String confirmPassword;
    private String phoneNum;
    private String authCode;

    /**
     * Holds the sorted question list that is handed to the authentication screen.
     */
    private List<AuthenticationQuestionData> questions;
    private ProgressDialog progressDialog;
    /**
     * At most one countdown runs at a time: startCountDown stops the previous thread before
     * creating a new one, and onDestroy stops a live one.
     */
    private CountDownThread countDownThread;

    /**
     * Created while the activity object is built, so the handler is bound to the main thread's
     * looper and tick messages can update views. Every message first dismisses any loading dialog.
     */
    private Handler countDownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(progressDialog!=null)
                progressDialog.dismiss();
            switch(msg.what) {
                // Messages with what 60 carry the remaining count in arg1. For example, arg1 5
                // shows "5s", while 0 hides the countdown and brings back the request button with
                // the re-fetch text.
                case 60:
                    int countdown = msg.arg1;
                    if(countdown > 0) {
                        countDownView.setText(countdown + "s");
                    } else {
                        countDownView.setVisibility(View.GONE);
                        requestAuthCodeButton.setVisibility(View.VISIBLE);
                        requestAuthCodeButton.setText("重新获取");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_credit_info_reset_pwd);

        // The number is only displayed; initViews makes its field non-focusable so it cannot be
        // edited.
        phoneNum = getIntent().getStringExtra("phoneNum");

        initViews();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog and stops a running countdown so no more ticks reach this screen's
        // views once it is destroyed.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }

        if(countDownThread != null && countDownThread.isAlive()) {
            countDownThread.stopCountDown();
        }

        super.onDestroy();
    }

    /**
     * Any Integer event delivered to this method closes the screen; the value itself is ignored.
     */
    public void onEventMainThread(Integer i){
        finish();
    }


    private void initViews(){
        ((TextView) findViewById(R.id.header_title)).setText("密码重置");
        findViewById(R.id.header_back).setOnClickListener(this);

        passwordView = (CreditInfoEditView) findViewById(R.id.password);
        passwordEdit = passwordView.getEditText();

        confirmPasswordView = (CreditInfoEditView) findViewById(R.id.password_confirm);
        confirmPasswordEdit = confirmPasswordView.getEditText();

        phoneView = (CreditInfoEditView) findViewById(R.id.phone_num);
        phoneEdit = phoneView.getEditText();
        phoneEdit.setText(phoneNum);
        phoneEdit.setFocusable(false);

        authCodeEdit = (EditText) findViewById(R.id.register_second_authcode);
        requestAuthCodeButton = (TextView) findViewById(R.id.request_authcode);
        requestAuthCodeButton.setOnClickListener(this);
        countDownView = (TextView) findViewById(R.id.count_down);
        tipView = findViewById(R.id.tip);
        checkTipView = (TextView) findViewById(R.id.check_tip);

        findViewById(R.id.submit_btn).setOnClickListener(this);
    }


    /**
     * Checks the fields in the order password, confirmation, code, and stops at the first problem,
     * showing its tip and returning false. The password must match
     * FragmentCIRegisterSecond.PASSWORD_PATTERN, and the confirmation must equal it exactly. The
     * code only has to be non-empty. On success the tip is hidden, and the values read are kept in
     * members for submitPasswordReset.
     */
    private boolean validateInput(){
        password = passwordEdit.getText().toString();
        if(TextUtils.isEmpty(password)){
            showTip("请输入密码");
            return  false;
        }else if(!FragmentCIRegisterSecond.PASSWORD_PATTERN.matcher(password).matches()){
            showTip("密码格式不正确");
            return  false;
        }

        confirmPassword = confirmPasswordEdit.getText().toString();
        if(TextUtils.isEmpty(confirmPassword)){
            showTip("请输入确认密码");
            return  false;
        }else if(!confirmPassword.equals(password)){
            showTip("确认密码与密码不一致");
            return  false;
        }

        authCode = authCodeEdit.getText().toString();
        if(TextUtils.isEmpty(authCode)){
            showTip("请输入验证码");
            return  false;
        }

        showTip("");
        return true;
    }


    /**
     * An empty or null tip hides the tip area with INVISIBLE, so the layout keeps its space; any
     * other text makes it visible with that message.
     */
    private void showTip(String tip){
        if(TextUtils.isEmpty(tip)){
            tipView.setVisibility(View.INVISIBLE);
        }else {
            tipView.setVisibility(View.VISIBLE);
            checkTipView.setText(tip);
        }
    }


    /**
     * Adds both passwords encoded by CredentialEncoder, the raw code and client "0" to the common
     * headers. A reply whose code field is not "1" goes to onFailure with its desc text. Otherwise
     * the questions field is parsed with fastjson, sorted, and passed to jumpToAuthentication.
     * Network errors show a generic request-failed tip.
     */
    public void submitPasswordReset(){
        String url = AppConfig.getInstance(this).getZxResetQuestionsUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(this);
        headers.put("password", CredentialEncoder.encode(password));
        headers.put("confirmpassword", CredentialEncoder.encode(confirmPassword));
        headers.put("code", authCode);
        headers.put("client", "0");

        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(headers)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        showTip("请求失败");
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (!"1".equals(Utility.getJsonString(response, "code"))) {
                            onFailure(Utility.getJsonString(response, "desc"));
                            return;
                        }
                        String questionStr = Utility.getJsonString(response, "questions");
                        List<AuthenticationQuestionData> questionList = JSON.parseArray(questionStr, AuthenticationQuestionData.class);
                        sortQuestionsAndOptions(questionList);

                        jumpToAuthentication(questionList);
                    }

                    @Override
                    public void onFailure(String msg) {
                        showTip(msg);
                    }

                    @Override
                    public void onStart() {
                        if(progressDialog!=null)
                            progressDialog.dismiss();
                    }
                });

        progressDialog = Utility.createDefaultLoadingDialog(this);

    }

    /**
     * Sorts in place by ascending quesnum using a bubble sort, swapping neighbours with remove and
     * add at the same index. For example, quesnum 3,1,2 becomes 1,3,2 and then 1,2,3 in the first
     * pass, and the second pass changes nothing. The strict greater-than keeps equal numbers in
     * their order. Lists of size 0 or 1 are left as they are because the outer bound is size minus
     * one.
     */
    public void sortQuestions(List<AuthenticationQuestionData> list){
        for(int i=0; i<list.size()-1; i++){
            for(int j=0; j<list.size()-1-i; j++){
                if(list.get(j).getQuesnum() > list.get(j+1).getQuesnum()){
                    AuthenticationQuestionData data1 = list.get(j);
                    AuthenticationQuestionData data2 = list.get(j + 1);

                    list.remove(j);
                    list.add(j, data2);

                    list.remove(j + 1);
                    list.add(j+1, data1);
                }

            }
        }
    }

    /**
     * Uses the same bubble sort as sortQuestions, keyed on each option's num.
     */
    public void sortOptions(List<AuthenticationOptionsData> list){
        for(int i=0; i<list.size()-1; i++){
            for(int j=0; j<list.size()-1-i; j++){
                if(list.get(j).getNum() > list.get(j+1).getNum()){
                    AuthenticationOptionsData data1 = list.get(j);
                    AuthenticationOptionsData data2 = list.get(j + 1);

                    list.remove(j);
                    list.add(j, data2);

                    list.remove(j + 1);
                    list.add(j+1, data1);
                }

            }
        }
    }

    /**
     * Sorts the questions first, then the option list inside each question, so both levels reach
     * the next screen in ascending order.
     */
    public void sortQuestionsAndOptions(List<AuthenticationQuestionData> list){
        sortQuestions(list);
        for(int i=0; i<list.size(); i++){
            AuthenticationQuestionData q = list.get(i);
            List<AuthenticationOptionsData> o = q.getOptions();
            sortOptions(o);
        }
    }

    /**
     * Stores the list and opens the authentication screen with requestCode 300 and the questions
     * as a parcelable list extra. It then finishes, so pressing back does not return to the reset
     * form.
     */
    private void jumpToAuthentication(List<AuthenticationQuestionData> list){
        questions = list;

        Intent intent = new Intent();
        intent.setClass(this, CreditInfoAuthenticationActivity.class);
        intent.putExtra("requestCode", 300);
        intent.putParcelableArrayListExtra("questionList", (ArrayList<? extends Parcelable>) questions);
        startActivity(intent);

        finish();
    }


    @Override
    public void onClick(View view) {
        Intent intent=new Intent();
        switch (view.getId()){
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right:
                intent.setClass(this, CreditInfoRegisterFirstActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.submit_btn:

                // Only a fully valid form is submitted; validateInput also fills the fields that
                // the request reads.
                if(validateInput()){
                    submitPasswordReset();
                }

                break;
            case R.id.request_authcode:
                // The countdown starts right away without waiting for the reply; the request's
                // error and failure callbacks stop it again.
                requestAuthCode();

                startCountDown();
                break;
        }
    }

    private void requestAuthCode(){
        String url = AppConfig.getInstance(this).getZxGetResetActivateCodeUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(this);

        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(headers)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        countDownThread.stopCountDown();
                        showTip("请求失败");
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (!"1".equals(Utility.getJsonString(response, "code"))) {
                            onFailure(Utility.getJsonString(response, "desc"));
                            return;
                        }
                        showTip("");
                    }

                    @Override
                    public void onFailure(String msg) {
                        countDownThread.stopCountDown();
                        showTip(msg);
                    }
                });

    }

    private void startCountDown(){

        // Stops any earlier countdown so two threads never tick the same handler.
        if(countDownThread != null)
            countDownThread.stopCountDown();

        countDownThread = new CountDownThread(120, countDownHandler);
        countDownThread.start();

        // Swaps the request button for the countdown text; countDownHandler reverses this when the
        // count reaches zero.
        requestAuthCodeButton.setVisibility(View.GONE);
        countDownView.setVisibility(View.VISIBLE);

    }

}
