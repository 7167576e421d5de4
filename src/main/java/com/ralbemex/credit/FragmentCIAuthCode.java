/*
 * Drives the verification-code step of the credit-report flow inside a host that receives results
 * through getObserver(). On creation it reads accountId and accountStatus from the arguments and
 * asks the server whether the resend button may appear. Submitting first checks the input, then
 * sends the code; on success it reports the next flow state to the observer and posts EventBus
 * events. The user can also ask for a new code, which starts a countdown thread that ticks through
 * countdownHandler, or confirm a reapply that moves the flow to RE_APPLY.
 */
package com.ralbemex.credit;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.ralbemex.data.CreditXybData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.CountDownThread;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.AlertDialogHelper;
import com.ralbemex.ui.CreditInfoEditView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FragmentCIAuthCode extends CIBaseFragment implements View.OnClickListener {
    private CreditInfoEditView authCodeView;
    private EditText codeInput;
    private TextView submitButton;
    private View reapplyContainer;
    private View reapplyButton;
    private TextView requestCodeButton;
    /**
     * Set by validateInput and read by submitAuthCode, so submitAuthCode must only run after a
     * successful validateInput, as onClick ensures.
     */
    private String authCode;
    private String accountId;
    /**
     * Taken from the arguments in onCreate. onVerified and reapply call equals on it, so it must
     * be present by the time they run.
     */
    private String accountStatus;
    private ProgressDialog progressDialog;
    private AlertDialogHelper reapplyDialog;
    private CountDownThread countdownThread;

    /**
     * Drives the resend button from countdown ticks: any positive count shows the waiting text,
     * and a count of 0 restores the prompt and makes the button clickable again. This is the only
     * place that undoes the setClickable(false) in requestAuthCode.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // countdown tick, arg1 holds the remaining seconds
                case 60:
                    int second = msg.arg1;
                    if (second > 0) {
                        requestCodeButton.setText(second + "秒后可重新点击");
                    } else {
                        requestCodeButton.setText("未收到身份验证码？");
                        requestCodeButton.setClickable(true);
                    }
                    break;
            }
        }
    };

    /**
     * progress is handed to CIBaseFragment unchanged.
     */
    public FragmentCIAuthCode(int progress) {
        super(progress);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle ags = getArguments();
        if (ags != null) {
            accountId = ags.getString("accountId");
            accountStatus = ags.getString("accountStatus");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_info_authcode, container, false);
        initViews(view);
        // The resend check runs once per view creation, and until it answers with code 1 the
        // button keeps the visibility set in the layout.
        updateRequestVisibility();
        return view;
    }

    private void initViews(View rootView) {
        authCodeView = (CreditInfoEditView) rootView.findViewById(R.id.msg_authcode);
        codeInput = authCodeView.getEditText();
        submitButton = (TextView) rootView.findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
        reapplyContainer = rootView.findViewById(R.id.reapply_view);
        reapplyButton = rootView.findViewById(R.id.reapply);
        reapplyButton.setOnClickListener(this);
        requestCodeButton = (TextView) rootView.findViewById(R.id.request_authcode);
        requestCodeButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Stops a running countdown so that no further ticks reach countdownHandler after the
        // fragment is destroyed.
        if (countdownThread != null && countdownThread.isAlive()) {
            countdownThread.stopCountDown();
        }
        super.onDestroy();
    }

    private boolean validateInput() {
        authCode = codeInput.getText().toString();
        // An empty entry shows a prompt through the observer and blocks the request, while a
        // non-empty one clears any earlier tip.
        if (TextUtils.isEmpty(authCode)) {
            getObserver().onTipUpdated("请输入验证码");
            return false;
        }
        getObserver().onTipUpdated("");
        return true;
    }

    public void submitAuthCode() {
        String url = AppConfig.getInstance(getActivity()).getZxViewReportUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());
        // The code goes into the same map as the common parameters, and the builder sends that map
        // as headers.
        params.put("code", authCode);
        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(params)
                .execute(new ResultCallback<JSONObject>() {

                    @Override
                    public void onStart() {
                        // Dismisses whatever dialog the field holds when the request starts; the
                        // new loading dialog is created after execute returns.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        getObserver().onTipUpdated("请求失败");
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // Only a code of "1" counts as success. Any other value, including an
                        // absent one, routes the server's desc text through onFailure as a tip.
                        if (!"1".equals(Utility.getJsonString(response, "code"))) {
                            onFailure(Utility.getJsonString(response, "desc"));
                            return;
                        }
                        getObserver().onTipUpdated("");
                        onVerified();
                    }

                    @Override
                    public void onFailure(String message) {
                        getObserver().onTipUpdated(message);
                    }
                });
        progressDialog = Utility.createDefaultLoadingDialog(getActivity());

    }

    private void onVerified() {
        Bundle reportVars = new Bundle();
        reportVars.putString("accountId", accountId);
        reportVars.putString("accountStatus", accountStatus);
        // An account in the UPDATE_2_7_DAY status goes on to UPDATE_REPORT and posts
        // UPDATE_ACHIEVED. Every other status goes to SHOW_REPORT and posts LOGIN_HAVE_REPORT. In
        // both cases the CreditXybData event is posted after the observer has been told.
        CreditInfoMainActivity.FlowState state = accountStatus.equals(CreditInfoMainActivity.ReportStatus.UPDATE_2_7_DAY.toString())
                ? CreditInfoMainActivity.FlowState.UPDATE_REPORT
                : CreditInfoMainActivity.FlowState.SHOW_REPORT;
        getObserver().onEventData(new CreditInfoEventData(CreditInfoMainActivity.PageType.AUTHCODE, this, state, reportVars));
        // 更新状态
        if (accountStatus.equals(CreditInfoMainActivity.ReportStatus.UPDATE_2_7_DAY.toString())) {
            EventBus.getDefault().post(CreditInfoMainActivity.UpdateStatus.UPDATE_ACHIEVED);
        } else {
            EventBus.getDefault().post(CreditInfoMainActivity.FlowState.LOGIN_HAVE_REPORT);
        }
        EventBus.getDefault().post(new CreditXybData());
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                if (validateInput()) {
                    submitAuthCode();
                }
                break;
            case R.id.request_authcode:
                requestAuthCode();
                break;
            case R.id.reapply:
                showReapplyConfirm();
                break;
        }
    }

    private void showReapplyConfirm() {
        // The confirm dialog is built on first use and reused afterwards; its positive button
        // calls reapply before dismissing.
        if (reapplyDialog == null) {
            reapplyDialog = new AlertDialogHelper.Builder(getContext())
                    .setTitle("提示")
                    .setMessage("请确定24小时内未收到短信或已收到验证失败的短信？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("继续获取", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reapply();
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
        reapplyDialog.show();
    }

    public void reapply() {
        String url = AppConfig.getInstance(getActivity()).getUpdateUserStatusUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());
        // The status sent back depends on the current one: UPDATE_2_7_DAY becomes ACHIEVE_REPORT,
        // and anything else becomes NEVER_APPLY.
        params.put("readStatus", accountStatus.equals(CreditInfoMainActivity.ReportStatus.UPDATE_2_7_DAY.toString())
                ? CreditInfoMainActivity.ReportStatus.ACHIEVE_REPORT.toString()
                : CreditInfoMainActivity.ReportStatus.NEVER_APPLY.toString());
        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(params)
                .execute(new ResultCallback<JSONObject>() {

                    @Override
                    public void onStart() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        getObserver().onTipUpdated("请求失败");
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // Any response that reaches onSuccess moves the observer to RE_APPLY with
                        // the status NEVER_APPLY, whatever readStatus was sent.
                        getObserver().onTipUpdated("");
                        Bundle vars = new Bundle();
                        vars.putString("accountStatus", CreditInfoMainActivity.ReportStatus.NEVER_APPLY.toString());
                        getObserver().onEventData(new CreditInfoEventData(CreditInfoMainActivity.PageType.AUTHCODE, FragmentCIAuthCode.this,
                                CreditInfoMainActivity.FlowState.RE_APPLY, vars));
                    }

                    @Override
                    public void onFailure(String message) {
                        getObserver().onTipUpdated(message);
                    }
                });
        progressDialog = Utility.createDefaultLoadingDialog(getActivity());
    }

    /**
     * Asks the server to resend the code, with no loading dialog. On code "1" the server's desc is
     * shown as the tip, the button is made unclickable and a new countdown starts. Other codes
     * show desc through onFailure and leave the button as it was.
     */
    private void requestAuthCode() {
        String url = AppConfig.getInstance(getActivity()).getZxSendAgainUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());
        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(params)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        getObserver().onTipUpdated("请求失败");
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        if (!"1".equals(Utility.getJsonString(response, "code"))) {
                            onFailure(Utility.getJsonString(response, "desc"));
                            return;
                        }
                        getObserver().onTipUpdated(Utility.getJsonString(response, "desc"));
                        requestCodeButton.setClickable(false);
                        startCountdown();
                    }

                    @Override
                    public void onFailure(String message) {
                        getObserver().onTipUpdated(message);
                    }
                });
    }

    private void updateRequestVisibility() {
        String url = AppConfig.getInstance(getActivity()).getZxCheckSendAgainStatusUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());
        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(params)
                .execute(new ResultCallback<JSONObject>() {
                    // Errors and failures are ignored here, which leaves the button as the layout
                    // set it.
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        final String code = Utility.getJsonString(response, "code");
                        if ("1".equals(code)) {
                            requestCodeButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                    }
                });
    }

    private void startCountdown() {
        // Any earlier countdown is stopped first so that only one thread posts ticks to
        // countdownHandler. A second resend therefore restarts the count from 120 instead of
        // running two timers side by side.
        if (countdownThread != null) {
            countdownThread.stopCountDown();
        }
        countdownThread = new CountDownThread(120, countdownHandler);
        countdownThread.start();
    }
}
