/*
 * Collects a name, ID number, phone, SMS code and confirmed password, then posts them as headers
 * to the configured register URL and reports outcomes as tips through the observer. Fetching the
 * SMS code is a separate request to the message-code URL. On success it starts a CountDownThread
 * given 60 and this fragment's handler, and the thread's ticks swap the request button for a
 * seconds label. Either request may answer code "2" with a base64 captcha. Each request has its
 * own lazily built dialog, whose entry stores captchaCode and repeats that request with
 * postCaptcha true. A register response of "3" sends the user back to the login tab with a success
 * tip.
 */
package com.ralbemex.credit;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.security.crypto.codec.CredentialEncoder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.CountDownThread;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.AuthCodeDialog2;
import com.ralbemex.ui.CreditInfoEditView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.RegexPatterns;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FragmentDegreeRegister extends CIBaseFragment implements
        View.OnClickListener {
    private CreditInfoEditView usernameInput;
    private CreditInfoEditView idNumberInput;
    private CreditInfoEditView passwordInput;
    private CreditInfoEditView confirmPasswordInput;
    private CreditInfoEditView phoneInput;
    private EditText authCodeInput;
    private TextView requestAuthCodeButton;
    private TextView countDownText;

    /**
     * Filled during validation and reused by register and by the captcha retries, so a retry sends
     * the values from the last successful check.
     */
    private String username;
    private String idNumber;
    private String password;
    private String phone;
    /**
     * Shared by both captcha dialogs. Whichever dialog was submitted last sets it just before its
     * retry request.
     */
    private String captchaCode;
    private String authCode;
    private ProgressDialog progressDialog;

    /**
     * At most one countdown runs at a time, because startCountDown stops the old thread before
     * starting a new one.
     */
    private CountDownThread countDownThread;

    /**
     * The register-captcha dialog guards the SMS code request, and the login-captcha dialog guards
     * the register request. Each dialog is built once and then reused.
     */
    private AuthCodeDialog2 registerCaptchaDialog;
    private AuthCodeDialog2.Builder registerCaptchaBuilder;
    private AuthCodeDialog2 loginCaptchaDialog;
    private AuthCodeDialog2.Builder loginCaptchaBuilder;

    /**
     * Created with the looper of the thread that constructs the fragment. startCountDown hands
     * this handler to CountDownThread, so the ticks are handled and the views changed on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // countdown tick, arg1 holds the remaining seconds
                case 60:
                    int seconds = msg.arg1;
                    // A tick at zero or below restores the request button and so ends the
                    // countdown. For example, an arg1 of 12 shows "12s", while 0 resets the
                    // button.
                    if (seconds > 0) {
                        countDownText.setText(seconds + "s");
                    } else {
                        resetAuthCodeButton();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_degree_register,
                container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stops a running countdown so it does not go on posting ticks after the fragment is
        // destroyed.
        if (countDownThread != null && countDownThread.isAlive()) {
            countDownThread.stopCountDown();
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the register tab becomes visible with an empty name field, focus moves to that
        // field. Before the view exists usernameInput is null, and nothing happens.
        if (!hidden && usernameInput != null
                && TextUtils.isEmpty(usernameInput.getText())) {
            usernameInput.requestFocus();
        }
    }

    private void bindViews(View rootView) {
        usernameInput = (CreditInfoEditView) rootView
                .findViewById(R.id.degree_register_name);
        idNumberInput = (CreditInfoEditView) rootView
                .findViewById(R.id.degree_register_id);
        passwordInput = (CreditInfoEditView) rootView
                .findViewById(R.id.password);
        confirmPasswordInput = (CreditInfoEditView) rootView
                .findViewById(R.id.password_confirm);
        phoneInput = (CreditInfoEditView) rootView.findViewById(R.id.phone_num);
        authCodeInput = (EditText) rootView.findViewById(R.id.degree_authcode);
        requestAuthCodeButton = (TextView) rootView
                .findViewById(R.id.request_authcode);
        requestAuthCodeButton.setOnClickListener(this);
        countDownText = (TextView) rootView.findViewById(R.id.count_down);
        rootView.findViewById(R.id.submit_btn).setOnClickListener(this);
        rootView.findViewById(R.id.agreement_detail).setOnClickListener(this);
    }

    /**
     * Checks the fields in order: name, ID number against ID_CARD, phone through validatePhone,
     * SMS code, password length, and then the confirmation. The first failure sets its tip and
     * returns false, and success clears the tip.
     */
    private boolean validateForm() {
        username = usernameInput.getText();
        if (TextUtils.isEmpty(username)) {
            getObserver().onTipUpdated("请输入姓名");
            return false;
        } else {
            idNumber = idNumberInput.getText();
            if (TextUtils.isEmpty(idNumber)) {
                getObserver().onTipUpdated("请输入身份证号");
                return false;
            }
            if (!RegexPatterns.ID_CARD.matcher(idNumber).matches()) {
                getObserver().onTipUpdated("身份证格式不正确");
                return false;
            }
        }

        if (!validatePhone()) {
            return false;
        }

        // authCodeInput is a plain EditText, so its text is turned into a String here.
        authCode = authCodeInput.getText().toString();
        if (TextUtils.isEmpty(authCode)) {
            getObserver().onTipUpdated("请输入验证码");
            return false;
        }

        password = passwordInput.getText();
        if (TextUtils.isEmpty(password)) {
            getObserver().onTipUpdated("请输入密码");
            return false;
        } else {
            // Uses the same inclusive range as the login form: 6 characters pass, 5 and 31 fail.
            if (password.length() < 6 || password.length() > 30) {
                getObserver().onTipUpdated("密码为6到30个字符");
                return false;
            }
            String passwordConfirm = confirmPasswordInput.getText();
            if (TextUtils.isEmpty(passwordConfirm)) {
                getObserver().onTipUpdated("请输入确认密码");
                return false;
            } else {
                // The comparison is exact and case-sensitive; the form is valid only when the two
                // match.
                if (!password.equals(passwordConfirm)) {
                    getObserver().onTipUpdated("确认密码与密码不一致");
                    return false;
                }
            }
        }
        getObserver().onTipUpdated("");
        return true;
    }

    /**
     * requestAuthCode also uses this check on its own, so an SMS code can be requested with only a
     * valid phone number. It clears the tip on success, and validateForm's later checks may set a
     * new one.
     */
    private boolean validatePhone() {
        phone = phoneInput.getText();
        if (TextUtils.isEmpty(phone)) {
            getObserver().onTipUpdated("请输入手机号");
            return false;
        } else if (!RegexPatterns.PHONE_NUMBER.matcher(phone).matches()) {
            getObserver().onTipUpdated("手机号格式不正确");
            return false;
        }
        getObserver().onTipUpdated("");
        return true;
    }

    private void register(boolean postCaptcha) {
        String registerUrl = AppConfig.getInstance(getActivity()).getRegisterUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
        // The personal fields go through CredentialEncoder, while the SMS code is sent as typed.
        headers.put("mphone", CredentialEncoder.encode(phone));
        headers.put("xm", CredentialEncoder.encode(username));
        headers.put("sfzh", CredentialEncoder.encode(idNumber));
        headers.put("password", CredentialEncoder.encode(password));
        // The confirmation header carries the password itself, which validateForm has already
        // shown to equal the confirmation field.
        headers.put("confirmpassword", CredentialEncoder.encode(password));
        headers.put("vcode", authCode);
        // A retry after the login-captcha dialog adds the typed captcha and "iskeep".
        if (postCaptcha) {
            headers.put("code", captchaCode);
            headers.put("iskeep", "1");
        }
        new BaseRequest.Builder().setUrl(registerUrl).setHeaders(headers).execute(new ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, Exception e) {
                if (Utility.isNetworkAvailable(getActivity())) {
                    getObserver().onTipUpdated("请求失败");
                } else {
                    getObserver().onTipUpdated("您的网络未连接");
                }
            }

            @Override
            public void onSuccess(final JSONObject response) {
                String code = Utility.getJsonString(response, "code");
                if ("1".equals(code)) {
                    startActivity(new Intent(getActivity(), DegreeInfoActivity.class));
                    getActivity().finish();
                } else if ("2".equals(code)) {
                    com.alibaba.fastjson.JSONObject ds = JSON.parseObject(Utility.getJsonString(response, "data"));
                    if (ds == null) {
                        return;
                    }
                    String base64 = ds.getString("base64img");
                    if (!TextUtils.isEmpty(base64)) {
                        byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
                        final Bitmap bm = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                        if (bm != null) {
                            showLoginCaptcha(bm);
                            String desc = Utility.getJsonString(response, "desc");
                            getObserver().onTipUpdated(desc);
                        }
                    }
                } else if ("3".equals(code)) {
                    // onEventData in the main fragment does not read its argument, so null is
                    // enough here. The success tip must come after the tab switch, because a tab
                    // change clears the tip.
                    getObserver().onEventData(null);// switch back to the login tab
                    getObserver().onTipUpdated("注册成功，请登录");
                } else {
                    // Any other code shows the server's desc as the tip.
                    String desc = Utility.getJsonString(response, "desc");
                    getObserver().onTipUpdated(desc);
                }
            }

            @Override
            public void onFailure(String desc) {
                getObserver().onTipUpdated(desc);
            }

            @Override
            public void onStart() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        // Stores a new loading dialog right after the request is queued. It is made
        // non-cancelable, so the user cannot close it with the back key.
        progressDialog = Utility.createDefaultLoadingDialog(getActivity());
        progressDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                if (validateForm()) {
                    register(false);
                }
                break;
            case R.id.agreement_detail:
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("WEBPAGE_TITLE", "服务协议");
                intent.putExtra("WEBPAGE_URL", AppConfig.getInstance(
                        getActivity()).getServiceUrl());
                startActivity(intent);
                break;
            case R.id.request_authcode:
                // The first SMS code request carries no captcha.
                requestAuthCode(false);
                break;
        }
    }

    private void requestAuthCode(boolean postCaptcha) {
        // The URL is read before validation. An invalid phone number ends the call with the phone
        // tip and sends no request.
        String url = AppConfig.getInstance(getActivity()).getRegisterMessageCodeUrl();
        if (!validatePhone()) {
            return;
        }
        HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
        headers.put("mphone", CredentialEncoder.encode(phone));
        if (postCaptcha) {
            headers.put("code", captchaCode);
            headers.put("iskeep", "1");
        }
        new BaseRequest.Builder().setUrl(url).setHeaders(headers).execute(new ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, Exception e) {
                // Restores the request button after an error, so the user can ask for a code
                // again.
                resetAuthCodeButton();
                if (Utility.isNetworkAvailable(getActivity())) {
                    getObserver().onTipUpdated("请求失败");
                } else {
                    getObserver().onTipUpdated("您的网络未连接");
                }
            }

            @Override
            public void onSuccess(final JSONObject responseObject) {
                String code = Utility.getJsonString(responseObject, "code");
                String desc = Utility.getJsonString(responseObject, "desc");
                // Code "1" means the SMS was sent, so the countdown starts; the desc tip at the
                // end is still shown.
                if ("1".equals(code)) {
                    startCountDown();
                } else if ("2".equals(code)) {
                    com.alibaba.fastjson.JSONObject ds = JSON.parseObject(Utility.getJsonString(responseObject, "data"));
                    if (ds == null) {
                        return;
                    }
                    String base64 = ds.getString("base64img");
                    // These early returns skip the desc tip, so an unusable captcha payload leaves
                    // the previous tip in place.
                    if (TextUtils.isEmpty(base64)) {
                        return;
                    }
                    byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
                    final Bitmap bm = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                    if (bm == null) {
                        return;
                    }
                    showRegisterCaptcha(bm);
                }
                // Reached for code "1", for a captcha that was shown, and for any code other than
                // "1" or "2", so in each of these cases the server's desc becomes the tip.
                getObserver().onTipUpdated(desc);
            }

            @Override
            public void onFailure(String desc) {
                getObserver().onTipUpdated(desc);
                resetAuthCodeButton();
            }
        });
    }

    /**
     * Builds the SMS-captcha dialog once, with the REGISTER code type and the send button text.
     * Entering a code saves it, repeats requestAuthCode(true) and clears the tip. Later calls only
     * swap the bitmap.
     */
    private void showRegisterCaptcha(Bitmap bitmap) {
        if (registerCaptchaDialog == null) {
            registerCaptchaBuilder = new AuthCodeDialog2.Builder(getActivity())
                    .setCodeType(DegreeMainActivity.LoginAction.REGISTER.toString()).setButtonText("发送")
                    .setListener(new AuthCodeDialog2.OnAuthCodeListener() {
                        @Override
                        public void onAuthCodeEntered(String code) {
                            captchaCode = code;
                            requestAuthCode(true);
                            getObserver().onTipUpdated("");
                        }
                    });
            registerCaptchaDialog = registerCaptchaBuilder.build();
        }
        registerCaptchaBuilder.setCodeBitmap(bitmap);
        registerCaptchaDialog.show();
    }

    /**
     * Follows the same pattern for the register request, with the LOGIN code type. Entering a code
     * repeats register(true) using the fields from the last validation.
     */
    private void showLoginCaptcha(Bitmap bitmap) {
        if (loginCaptchaDialog == null) {
            loginCaptchaBuilder = new AuthCodeDialog2.Builder(getActivity())
                    .setCodeType(DegreeMainActivity.LoginAction.LOGIN.toString())
                    .setListener(new AuthCodeDialog2.OnAuthCodeListener() {
                        @Override
                        public void onAuthCodeEntered(String code) {
                            captchaCode = code;
                            register(true);
                            getObserver().onTipUpdated("");
                        }
                    });
            loginCaptchaDialog = loginCaptchaBuilder.build();
        }
        loginCaptchaBuilder.setCodeBitmap(bitmap);
        loginCaptchaDialog.show();
    }

    /**
     * Hides the seconds label, shows the request button with its retry label, and stops any
     * countdown thread. It is called on the zero tick and after a failed or erroring code request.
     */
    private void resetAuthCodeButton() {
        countDownText.setVisibility(View.GONE);
        requestAuthCodeButton.setVisibility(View.VISIBLE);
        requestAuthCodeButton.setText("重新获取");
        if (countDownThread != null) {
            countDownThread.stopCountDown();
        }
    }

    /**
     * Stopping the previous thread first keeps two countdowns from posting ticks to the same
     * handler. The new thread is given 60 and the handler, which shows its ticks.
     */
    private void startCountDown() {
        if (countDownThread != null) {
            countDownThread.stopCountDown();
        }
        countDownThread = new CountDownThread(60, handler);
        countDownThread.start();
        requestAuthCodeButton.setVisibility(View.GONE);
        countDownText.setVisibility(View.VISIBLE);
    }
}
