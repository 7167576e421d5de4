/*
 * Shows a loading animation while sending an automatic login request, then reports the result to
 * the observer as a LOADING-page event carrying the account status. Response code "1" reports
 * success, code "2" decodes a captcha image and shows a dialog through a handler, and any other
 * code, an error or a cancelled dialog reports AUTOLOGIN_FAILED. Confirming the captcha sends the
 * request again with the code and with keepLoggedIn set. The pending request is cancelled when the
 * fragment is destroyed.
 */
package com.ralbemex.credit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.AuthCodeData;
import com.ralbemex.data.CreditInfoEventData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.AuthCodeDialog;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The suppression covers the constructor that takes an id; this class declares no no-argument
 * constructor.
 */
@SuppressLint("ValidFragment")
public class FragmentCILoading extends CIBaseFragment {

    /**
     * Sent as "iskeep"; it starts at "0" and becomes "1" once a captcha is confirmed.
     */
    private String keepLoggedIn = "0";
    /**
     * Sent as "code" only when non-empty, so the first attempt goes without it.
     */
    private String captchaCode;

    /**
     * Each call to requestLogin overwrites this, so onDestroy cancels only the most recent
     * request.
     */
    private BaseRequest loginRequest;

    public FragmentCILoading(int id) {
        super(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginRequest != null) {
            loginRequest.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.progress_dialog_content, container, false);
        startLoadingAnimation(view);
        requestLogin();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 5000l);
        return view;

    }

    private void requestLogin() {
        // The same bundle, holding the account status from the base class, is captured by every
        // callback of this request and sent with each event.
        final Bundle bundle = new Bundle();
        bundle.putString("accountStatus", getAccountStatus());
        String url = AppConfig.getInstance(getActivity()).getZxAutologonUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());
        params.put("iskeep", keepLoggedIn);
        params.put("client", "0");
        if (!TextUtils.isEmpty(captchaCode)) {
            params.put("code", captchaCode);
        }
        loginRequest = new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(params)
                .execute(new ResultCallback<JSONObject>() {


                    @Override
                    public void onError(Request request, Exception e) {
                        getObserver().onEventData(new CreditInfoEventData(
                                CreditInfoMainActivity.PageType.LOADING,
                                FragmentCILoading.this,
                                CreditInfoMainActivity.FlowState.AUTOLOGIN_FAILED,
                                bundle));
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        String code = Utility.getJsonString(response, "code");
                        // Code "1" reports success with a null flow state, "2" asks for a captcha;
                        // any other code is a refusal, handled as onFailure.
                        if ("1".equals(code)) {
                            getObserver()
                                    .onEventData(
                                            new CreditInfoEventData(
                                                    CreditInfoMainActivity.PageType.LOADING,
                                                    FragmentCILoading.this, null,
                                                    bundle));
                        } else if ("2".equals(code)) {
                            // the server asks for a captcha before logging in
                            final String base64Img = Utility.getJsonString(response, "base64img");
                            // This second field is handed to AuthCodeData as its code, next to the
                            // decoded bitmap.
                            final String decodeBase64Img = Utility.getJsonString(response, "decodeBase64img");
                            // The image is decoded in a runnable on the handler, and the handler's
                            // message then shows the dialog in handleMessage, which first checks
                            // that the fragment is still attached.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    byte[] b = Base64.decode(base64Img, Base64.DEFAULT);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                                    AuthCodeData authCodeData = new AuthCodeData(decodeBase64Img, bitmap);
                                    Message msg = handler.obtainMessage();
                                    msg.what = 1048581;
                                    msg.obj = authCodeData;
                                    msg.sendToTarget();
                                }
                            });
                        } else {
                            // Any code other than "1" or "2" goes through the same path as a
                            // failed request and ends as AUTOLOGIN_FAILED.
                            onFailure(Utility.getJsonString(response, "desc"));
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        getObserver().onEventData(new CreditInfoEventData(
                                CreditInfoMainActivity.PageType.LOADING,
                                FragmentCILoading.this,
                                CreditInfoMainActivity.FlowState.AUTOLOGIN_FAILED,
                                bundle));
                    }
                });


    }

    /**
     * The drawable of img_loading must be an AnimationDrawable, or the cast throws
     * ClassCastException.
     */
    private void startLoadingAnimation(View view) {
        AnimationDrawable anim = (AnimationDrawable) ((ImageView) view
                .findViewById(R.id.img_loading)).getDrawable();
        anim.start();
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Messages that arrive after detach are dropped, because the dialog needs a context.
            if (getActivity() == null) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 1048581:
                    AuthCodeData authData = (AuthCodeData) msg.obj;
                    showAuthCode(authData);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The dialog is tagged with the LOGIN action and given the captcha image and code. Confirming
     * stores the entered code, switches keepLoggedIn to "1" and sends the login again, while
     * cancelling reports AUTOLOGIN_FAILED with a new bundle holding the account status.
     */
    private void showAuthCode(AuthCodeData authData) {
        new AuthCodeDialog.Builder()
                .setContext(getContext())
                .setAction(CreditInfoMainActivity.AccountAction.LOGIN
                        .toString()).setCodeImage(authData.getBitmap())
                .setCode(authData.getCode()).setListener(new AuthCodeDialog.OnCodeListener() {
                    @Override
                    public void onConfirm(String code) {
                        keepLoggedIn = "1";
                        captchaCode = code;
                        requestLogin();
                    }

                    @Override
                    public void onCancel() {
                        Bundle bundle = new Bundle();
                        bundle.putString("accountStatus", getAccountStatus());
                        FragmentCILoading.this
                                .getObserver()
                                .onEventData(
                                        new CreditInfoEventData(
                                                CreditInfoMainActivity.PageType.LOADING,
                                                FragmentCILoading.this,
                                                CreditInfoMainActivity.FlowState.AUTOLOGIN_FAILED,
                                                bundle));

                    }
                }).create().show();
    }
}
