/*
 * Runs the credit account login form: it fills in saved credentials, checks the three inputs,
 * sends the login request and reports the result to the observer. onCreate reads the arguments
 * bundle before onCreateView builds the views, so initAccount and requestCode are already set when
 * initViews decides whether to prefill. A submit click runs validateInputs, which copies the
 * fields into accountName, accountPassword and authCodeText, and only then submitLogin, which
 * reads those copies. The response callback either sends a CreditInfoEventData with a LOGIN flow
 * state to the observer or shows a tip and reloads the auth-code view.
 */
package com.ralbemex.credit;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.security.crypto.codec.CredentialEncoder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CreditInfoEventData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.CreditInfoEditView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The page id comes in through a constructor argument and not the arguments bundle, so the lint
 * check for fragments without a no-argument constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class FragmentCILogin extends CIBaseFragment implements View.OnClickListener {
    private CreditInfoEditView usernameView;
    private EditText usernameEdit;
    private CreditInfoEditView passwordView;
    private EditText passwordEdit;
    private CreditInfoEditView authCodeView;
    private EditText authCodeEdit;
    private View loadingImage;
    private ImageView authCodeImage;
    private ProgressDialog progressDialog;

    /**
     * The defaults below apply when no arguments bundle is set or a key is missing.
     */
    private boolean initAccount = true;
    private boolean showBack = false;
    /**
     * When this is 300, fillSavedAccount leaves the password field empty even if a password is
     * saved.
     */
    private int requestCode = 0;

    /**
     * Written only by validateInputs and read later by submitLogin and its callbacks, so they hold
     * the text from the last successful validation.
     */
    private String accountName, accountPassword, authCodeText;

    public FragmentCILogin(int pageId) {
        super(pageId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a null bundle, all three fields keep their declared defaults.
        Bundle args = getArguments();
        if (args != null) {
            initAccount = args.getBoolean("initAccount", true);
            requestCode = args.getInt("requestCode", 0);
            showBack = args.getBoolean("showBack", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_credit_info_login, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        usernameView = (CreditInfoEditView) view.findViewById(R.id.username);
        usernameEdit = usernameView.getEditText();

        passwordView = (CreditInfoEditView) view.findViewById(R.id.password);
        passwordEdit = passwordView.getEditText();

        authCodeView = (CreditInfoEditView) view.findViewById(R.id.login_authcode);
        authCodeEdit = authCodeView.getEditText();
        loadingImage = authCodeView.getLoadingImg();
        authCodeImage = authCodeView.getAuthCodeImg();

        // Only the submit and forgot-password buttons get this listener here.
        view.findViewById(R.id.submit_btn).setOnClickListener(this);
        view.findViewById(R.id.forget_password).setOnClickListener(this);

        if (initAccount) {
            fillSavedAccount();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the "username" and "pwd" keys from the map that AppConfig returns. TextUtils.isEmpty
     * treats null and "" alike, so a missing key leaves its field as inflated.
     */
    private void fillSavedAccount() {
        Map<String, String> savedAccount = AppConfig.getInstance(getActivity()).getCreditInfo();
        String username = savedAccount.get("username");
        String password = savedAccount.get("pwd");
        if (!TextUtils.isEmpty(username)) {
            usernameEdit.setText(username);
        }
        if (!TextUtils.isEmpty(password) && requestCode != 300) {
            passwordEdit.setText(password);
        }
    }

    /**
     * Checks username, then password, then auth code, and stops at the first empty one after
     * showing its tip, so later fields are not copied. Example: username "a" and an empty password
     * show "请输入密码", and authCodeText keeps its earlier value. When all three are present, the tip
     * is cleared.
     */
    private boolean validateInputs() {
        boolean valid = false;
        accountName = usernameEdit.getText().toString();
        if (TextUtils.isEmpty(accountName)) {
            getObserver().onTipUpdated("请输入用户名");
            return false;
        }
        accountPassword = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(accountPassword)) {
            getObserver().onTipUpdated("请输入密码");
            return false;
        }
        authCodeText = authCodeEdit.getText().toString();
        if (TextUtils.isEmpty(authCodeText)) {
            getObserver().onTipUpdated("请输入验证码");
            return false;
        }
        getObserver().onTipUpdated("");
        valid = true;
        return valid;
    }

    /**
     * Depends on validateInputs having run first, because it sends the field copies and not the
     * live EditText text. The login name and password go through CredentialEncoder.encode, while
     * the auth code is sent as typed. All entries are passed as request headers.
     */
    public void submitLogin() {
        String url = AppConfig.getInstance(getActivity()).getZxLoginUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());
        params.put("loginname", CredentialEncoder.encode(accountName));
        params.put("password", CredentialEncoder.encode(accountPassword));
        params.put("code", authCodeText);
        params.put("client", "0");

        BaseRequest.Builder builder = new BaseRequest.Builder();
        builder.setUrl(url)
                .setHeaders(params)
                .execute(new ResultCallback<JSONObject>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        getObserver().onTipUpdated("请求失败");
                        authCodeView.loadAuthCode(CreditInfoMainActivity.AccountAction.LOGIN.toString());
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // Only "1" and "2" act. "1" reports LOGIN_NO_REPORT. "2" reports
                        // LOGIN_HAVE_REPORT and also posts that state on the default EventBus. Any
                        // other code is a refusal: onFailure shows its desc.
                        String status = Utility.getJsonString(response, "code");
                        // The next page receives the typed username as accountId, together with
                        // the value of getAccountStatus.
                        Bundle deliverData = new Bundle();
                        deliverData.putString("accountId", accountName);
                        deliverData.putString("accountStatus", getAccountStatus());
                        if ("1".equals(status)) {
                            CreditInfoEventData eventData = new CreditInfoEventData(CreditInfoMainActivity.PageType.LOGIN, FragmentCILogin.this, CreditInfoMainActivity.FlowState.LOGIN_NO_REPORT, deliverData);
                            getObserver().onEventData(eventData);
                        } else if ("2".equals(status)) {
                            CreditInfoEventData eventData = new CreditInfoEventData(CreditInfoMainActivity.PageType.LOGIN, FragmentCILogin.this, CreditInfoMainActivity.FlowState.LOGIN_HAVE_REPORT, deliverData);
                            getObserver().onEventData(eventData);

                            EventBus.getDefault().post(CreditInfoMainActivity.FlowState.LOGIN_HAVE_REPORT);
                        } else {
                            // The server's "desc" text goes through the same path as a failure
                            // callback.
                            onFailure(Utility.getJsonString(response, "desc"));
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // Shows the error text as the tip, then reloads the auth-code view for the
                        // LOGIN action.
                        getObserver().onTipUpdated(errorMsg);
                        authCodeView.loadAuthCode(CreditInfoMainActivity.AccountAction.LOGIN.toString());
                    }

                    @Override
                    public void onStart() {
                        // Closes whatever dialog progressDialog holds at that moment. On the first
                        // submit it is still null.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });

        // The dialog is created only after the request has been handed to execute, and it is kept
        // in the field so onStart can close it.
        progressDialog = Utility.createDefaultLoadingDialog(getActivity());
    }

    @Override
    public void onClick(View v) {
        // One Intent is reused by whichever branch starts an activity.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.header_back:
                getActivity().finish();
                break;
            case R.id.header_right:
                intent.setClass(getActivity(), CreditInfoRegisterFirstActivity.class);
                startActivity(intent);
                break;
            case R.id.submit_btn: {
                // The request is sent only when all three fields pass validation.
                if (validateInputs()) {
                    submitLogin();
                }
            }
            break;
            case R.id.forget_password:
                intent.setClass(getActivity(), CreditInfoForgetPwdActivity.class);
                startActivity(intent);
                break;
        }
    }
}
