/*
 * Collects a username and password, checks them locally, and posts them as request headers to the
 * configured login URL, reporting each outcome as a tip through the observer that the hosting
 * fragment sets. A submit click runs validateInput and then login(false). A response code of "2"
 * carries a base64 captcha image, which is shown in a dialog; entering that code calls login(true)
 * with the saved credentials plus the code. A response code of "1" opens DegreeInfoActivity and
 * finishes the current activity.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.security.crypto.codec.CredentialEncoder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.AuthCodeDialog2;
import com.ralbemex.ui.CreditInfoEditView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.util.HashMap;

import org.json.JSONObject;

public class FragmentDegreeLogin extends CIBaseFragment implements
        View.OnClickListener {

    private CreditInfoEditView usernameInput;
    private CreditInfoEditView passwordInput;

    /**
     * Filled by validateInput and read by login. The captcha retry reuses these values without
     * validating again, so a successful submit must have set them first.
     */
    private String username;
    private String password;
    /**
     * Set by the captcha dialog listener just before login(true) sends it as the "code" header.
     */
    private String captchaCode;
    private ProgressDialog progressDialog;

    /**
     * Built on the first captcha and then reused. The builder is kept so that each later captcha
     * image can be swapped in.
     */
    private AuthCodeDialog2 captchaDialog;
    private AuthCodeDialog2.Builder captchaDialogBuilder;

    /**
     * Both bounds are inclusive: a 6-character password passes, while 5 or 31 characters fail with
     * the range tip.
     */
    private final int minPasswordLength = 6;
    private final int maxPasswordLength = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_degree_login,
                container, false);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        usernameInput = (CreditInfoEditView) rootView
                .findViewById(R.id.username);
        passwordInput = (CreditInfoEditView) rootView
                .findViewById(R.id.password);
        rootView.findViewById(R.id.submit_btn).setOnClickListener(this);
        rootView.findViewById(R.id.forget_password).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Checks the username, then the password, then the password length, and stops at the first
     * failure with a tip. On success it passes an empty tip, which the main fragment treats as
     * hiding the tip view.
     */
    private boolean validateInput() {
        username = usernameInput.getText();
        if (TextUtils.isEmpty(username)) {
            getObserver().onTipUpdated("请输入用户名");
            return false;
        }
        password = passwordInput.getText();
        if (TextUtils.isEmpty(password)) {
            getObserver().onTipUpdated("请输入密码");
            return false;
        }
        if (password.length() < minPasswordLength
                || password.length() > maxPasswordLength) {
            getObserver().onTipUpdated("密码为" + minPasswordLength + "到"
                    + maxPasswordLength + "个字符");
            return false;
        }
        getObserver().onTipUpdated("");
        return true;
    }

    /**
     * 登录
     *
     * @param postCaptcha 是否需要输入验证码
     */
    public void login(boolean postCaptcha) {
        // Each credential passes through CredentialEncoder and travels as a header, next to the
        // common parameters from CommonParams.
        String loginUrl = AppConfig.getInstance(getActivity()).getChsiLoginUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
        headers.put("username", CredentialEncoder.encode(username));
        headers.put("password", CredentialEncoder.encode(password));
        // Only a captcha retry adds the typed code and an "iskeep" of "1"; the first attempt sends
        // neither.
        if (postCaptcha) {
            headers.put("code", captchaCode);
            headers.put("iskeep", "1");
        }
        new BaseRequest.Builder().setUrl(loginUrl).setHeaders(headers).execute(new ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, final Exception e) {
                // Separates a failed request from having no connection, so the tip tells the user
                // which one happened.
                if (Utility.isNetworkAvailable(getActivity())) {
                    getObserver().onTipUpdated("请求失败");
                } else {
                    getObserver().onTipUpdated("您的网络未连接");
                }
            }

            @Override
            public void onSuccess(final JSONObject response) {
                String code = Utility.getJsonString(response, "code");
                // Code "1" means the login succeeded. Codes other than "1" and "2" leave the tip
                // unchanged here.
                if ("1".equals(code)) {
                    startActivity(new Intent(getActivity(), DegreeInfoActivity.class));
                    getActivity().finish();
                } else if ("2".equals(code)) {
                    // The "data" field is itself JSON text, parsed with fastjson. If parsing
                    // yields null, nothing is shown.
                    com.alibaba.fastjson.JSONObject ds = JSON.parseObject(Utility.getJsonString(response, "data"));
                    if (ds == null) {
                        return;
                    }
                    String base64 = ds.getString("base64img");
                    // The captcha dialog opens only for a non-empty image that decodes to a
                    // bitmap; otherwise the response has no visible effect.
                    if (!TextUtils.isEmpty(base64)) {
                        byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
                        final Bitmap bm = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                        if (bm != null) {
                            showCaptchaDialog(bm);
                            String desc = Utility.getJsonString(response, "desc");
                            getObserver().onTipUpdated(desc);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String desc) {
                getObserver().onTipUpdated(desc);
            }

            @Override
            public void onStart() {
                // Dismisses whichever loading dialog is held in progressDialog when the request
                // starts.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        // Creates a loading dialog after the request is queued and stores it in progressDialog.
        progressDialog = Utility.createDefaultLoadingDialog(getActivity());
    }

    /**
     * Builds the dialog once, with the LOGIN code type; later calls only replace the bitmap and
     * show it again. Entering a code stores it and resubmits with postCaptcha true.
     */
    private void showCaptchaDialog(Bitmap bitmap) {
        if (captchaDialog == null) {
            captchaDialogBuilder = new AuthCodeDialog2.Builder(getActivity())
                    .setCodeType(DegreeMainActivity.LoginAction.LOGIN.toString())
                    .setListener(new AuthCodeDialog2.OnAuthCodeListener() {
                        @Override
                        public void onAuthCodeEntered(String code) {
                            captchaCode = code;
                            login(true);
                        }
                    });
            captchaDialog = captchaDialogBuilder.build();
        }
        captchaDialogBuilder.setCodeBitmap(bitmap);
        captchaDialog.show();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.submit_btn:
                // Only a valid form triggers the first login attempt, which carries no captcha.
                if (validateInput()) {
                    login(false);
                }
                break;
            // The forgot-password link opens StudentInfoForgetPwdActivity without any validation.
            case R.id.forget_password:
                intent.setClass(getActivity(), StudentInfoForgetPwdActivity.class);
                startActivity(intent);
                break;
        }
    }

}
