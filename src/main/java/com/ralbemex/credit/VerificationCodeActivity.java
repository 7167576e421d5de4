/*
 * Drives the phone verification screen for two flows chosen by the KEY_PROCEDURE extra:
 * registering a new account (1) or resetting a forgotten password (2). The user first requests a
 * verification code. On success the phone field is locked and a 60-second resend countdown starts.
 * The user then submits the code and a password. Both network paths report back as message codes
 * to one main-thread Handler, which dismisses the shared loading dialog and turns each code into a
 * toast, a finished registration or a return to the login screen.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.ResponseCodeRequest;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 注册/忘记密码验证码
 */
public class VerificationCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Prefilled only in procedure 2, and disabled and made unfocusable once a code has been sent,
     * so the number cannot be edited during the countdown.
     */
    private EditText phoneInput;
    EditText codeInput, passwordInput;
    Button redoButton, finishButton;
    TextView step2Text, step3Text;
    private ImageView eyeImage;
    ProgressDialog progressDialog;
    /**
     * Starts as the KEY_PHONENUMBER extra, then is overwritten with the trimmed input on every
     * resend and submit; the reset-success branch passes this value on to the login screen.
     */
    private String phoneNumber;
    /**
     * Seconds left before resending is allowed; startCountdown sets it back to 60 and each
     * countdown tick lowers it by one.
     */
    private int countdownSeconds = 60;
    // 1 = register, 2 = reset a forgotten password
    private int procedure = 1;
    /**
     * Kept only so that a second procedure-2 code request is ignored while the first is still
     * running.
     */
    private ResponseCodeRequest sendCodeTask;
    private ResponseCodeRequest resetPasswordTask;
    /**
     * Each tick shows the remaining seconds in grey and reschedules itself one second later.
     * Starting at 60 it shows 60s down to 1s, and the tick that finds 0 restores the resend label,
     * the dark text colour and clickability.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds > 0) {
                redoButton.setText(countdownSeconds + "s");
                redoButton.setTextColor(Color.parseColor("#d0d0d0"));
                countdownSeconds--;
                redoButton.postDelayed(this, 1000);
            } else {
                redoButton.setText(getResources().getString(R.string.regetverificationcode));
                redoButton.setClickable(true);
                redoButton.setTextColor(Color.parseColor("#333333"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_verificationcode);
        // A missing extra falls back to registration.
        procedure = getIntent().getIntExtra("KEY_PROCEDURE", 1);
        phoneNumber = getIntent().getStringExtra("KEY_PHONENUMBER");
        findViewById(R.id.header_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.header_title);
        phoneInput = (EditText) findViewById(R.id.phonenumberinput);
        if (procedure == 1) {
            title.setText("注册");
        } else {
            title.setText("忘记密码");
            // Only the reset flow prefills the number; registration starts with an empty field.
            phoneInput.setText(phoneNumber);
        }
        codeInput = (EditText) findViewById(R.id.codeinput);
        passwordInput = (EditText) findViewById(R.id.passwordinput);
        // The 6 in the hint matches the minimum length that submit enforces.
        passwordInput.setHint(String.format(getResources().getString(R.string.hint_setpassword), 6));
        redoButton = (Button) findViewById(R.id.redo);
        finishButton = (Button) findViewById(R.id.finish);
        step2Text = (TextView) findViewById(R.id.step2text);
        step3Text = (TextView) findViewById(R.id.step3text);
        eyeImage = (ImageView) findViewById(R.id.img_eye);
        eyeImage.setOnClickListener(this);
        if (procedure == 2) {
            step2Text.setText("填写验证码设置新密码");
            step3Text.setText("成功");
        }
        finishButton.setOnClickListener(this);
        // Resend reads the current field rather than the extra, so an empty field shows a toast
        // and sends no request.
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneNumber = phoneInput.getEditableText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    Toast.makeText(VerificationCodeActivity.this, "请先填写手机号码", Toast.LENGTH_SHORT).show();
                }else{
                    requestVerificationCode(phoneNumber);
                }
            }
        });
        // Starts hidden (text class plus password variation, 1 | 128 = 129) with the closed-eye
        // icon, which is the state the eye toggle flips from.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        eyeImage.setImageResource(R.drawable.login_no_see);

    }

    /**
     * Created on the main thread during construction, so messages sent from request callbacks are
     * handled here on the UI thread. Every message first dismisses the loading dialog, whichever
     * request sent it.
     */
    private Handler messageHandler10 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                // A code was sent, so the phone field is locked and the resend countdown begins.
                case 0:
                    phoneInput.setEnabled(false);
                    phoneInput.setFocusable(false);
                    startCountdown();
                    break;
                case 1:
                    showToast((String) msg.obj);
                    break;
                // Registration succeeded: log the event, notify in-app listeners through a
                // broadcast limited to this package and through EventBus, clear the WeChat login
                // flag, and close.
                case 100: {
                    AVAnalytics.onEvent(VerificationCodeActivity.this, "注册成功");
                    Intent intent = new Intent("com.ralbemex.action_login_success");
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    EventBus.getDefault().post(1048630);
                    AppConfig.getInstance(VerificationCodeActivity.this).setWechatLogin(false);
                    finish();
                    break;
                }
                case 101:
                case 1048589:
                    showToast((String) msg.obj);
                    break;
                // Sent by the registration code request when the response code is anything other
                // than "1".
                case 1048576:
                    showToastResId(R.string.request_exception);
                    break;
                // Handled as the reset success: stored login info is cleared and the login screen
                // opens with the phone prefilled. CLEAR_TOP removes screens above an existing
                // login activity.
                case 1048581: {
                    Toast.makeText(VerificationCodeActivity.this, "密码设置成功，请重新登录！", Toast.LENGTH_SHORT).show();
                    AppConfig.getInstance(VerificationCodeActivity.this).clearLoginInfo();
                    Intent intent = new Intent();
                    intent.setClass(VerificationCodeActivity.this, LoginActivity.class);
                    intent.putExtra("phone", phoneNumber);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The button is disabled before the first tick is posted, so clicks cannot start a second
     * countdown alongside the running one.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        redoButton.setClickable(false);
        redoButton.post(countdownRunnable);
    }

    /**
     * Sends the code request for the current flow and then shows the loading dialog. The next
     * message the handler receives closes the dialog.
     */
    private void requestVerificationCode(String phone) {
        if (!Utility.isNetworkAvailable(this)) {
            showToastResId(R.string.network_not_connected);
            return;
        }
        if (procedure == 1) {
            HashMap<String, String> headers = CommonParams.buildCommonParams(this);
            // The key header is the MD5 hex of the phone, then this same timestamp string, then a
            // fixed suffix.
            String timeStamp = System.currentTimeMillis() + "";
            headers.put("uid", phone);
            headers.put("timeStamp", timeStamp);
            headers.put("key", Utility.md5Hex(phone + timeStamp + "SIGN_SALT_PLACEHOLDER", false));
            String url = AppConfig.getInstance(this).getRegisterChkUrl();
            new BaseRequest.Builder().setUrl(url).setHeaders(headers).execute(new ResultCallback<XmlHelperData>() {
                @Override
                public void onError(Request request, Exception e) {
                    // Errors and failures both become what 1, so the handler shows the carried
                    // text as a toast.
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = e.getMessage();
                    messageHandler10.sendMessage(msg);
                }

                @Override
                public void onSuccess(XmlHelperData response) throws XmlPullParserException, IOException {
                    // Only the response code "1" counts as sent; any other code shows the generic
                    // request-exception toast.
                    if ("1".equals(response.getCode())) {
                        messageHandler10.sendEmptyMessage(0);
                    } else {
                        messageHandler10.sendEmptyMessage(1048576);
                    }
                }

                @Override
                public void onFailure(String errorResult) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = errorResult;
                    messageHandler10.sendMessage(msg);
                }
            });
        } else if (procedure == 2) {
            // a code request is already in progress
            if (sendCodeTask != null && sendCodeTask.isRunning()) {
                return;
            }
            // The reset flow builds its own header set without the common parameters. The
            // actionName sendYzm identifies it, and it is signed the same way as registration.
            HashMap<String, String> headers = new HashMap<>();
            String timeStamp = System.currentTimeMillis() + "";
            headers.put("mobileNo", phone);
            headers.put("actionName", "sendYzm");
            headers.put("timeStamp", timeStamp);
            headers.put("key", Utility.md5Hex(phone + timeStamp + "SIGN_SALT_PLACEHOLDER", false));
            String url = AppConfig.getInstance(this).getResetPwdNotLoginUrl();
            // Success is reported as 0 and failure as 1, so this path reuses the handler cases of
            // the registration path.
            sendCodeTask = new ResponseCodeRequest(this, messageHandler10, url, headers);
            sendCodeTask.setFailureWhat(1);
            sendCodeTask.setSuccessWhat(0);
            sendCodeTask.start();
        }
        // Created once and reused. Back can cancel the dialog, but a touch outside cannot.
        if (progressDialog == null) {
            progressDialog = Utility.createDefaultLoadingDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    /**
     * Validates in a fixed order and stops at the first problem with a toast: network, phone,
     * code, special characters, the containsPatternMatch check, then length.
     */
    private void submit() {
        if (!Utility.isNetworkAvailable(this)) {
            showToastResId(R.string.network_not_connected);
            return;
        }
        phoneNumber = phoneInput.getEditableText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, "请填写用户名", Toast.LENGTH_SHORT).show();
            return;
        }
        String verificationCode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(verificationCode)) {
            showToastResId(R.string.toast_verificationcodeempty);
            return;
        }
        // Checks the untrimmed password for ASCII punctuation and the escaped non-ASCII symbols; a
        // single match anywhere rejects it.
        Pattern pattern = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]");
        Matcher matcher = pattern.matcher(passwordInput.getText().toString());
        if (matcher.find()) {
            showToast("不可以有特殊字符");
            return;
        }
        if (Utility.containsPatternMatch(passwordInput.getText().toString())) {
            showToast("不可以有中文字符");
            return;
        }
        // Length is measured after trimming, while the character checks used the raw text. For
        // example, "abc12 " passes both character checks, trims to "abc12" and fails here at 5
        // characters.
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            showToast("密码长度至少为6位");
            return;
        }
        if (procedure == 1) {
            // Registration sends the password and code as headers, along with the source from
            // manifest metadata, a fixed userType of "1" and the encoded device id.
            HashMap<String, String> headers = CommonParams.buildCommonParams(this);
            headers.put("uid", phoneNumber);
            headers.put("source", Utility.getMetaDataInt(this, "SOURCE") + "");
            headers.put("pwd", password);
            headers.put("yzm", verificationCode);
            headers.put("userType", "1");
            headers.put("imei", Utility.getEncodedDeviceId(this));
            String url = AppConfig.getInstance(this).getRegisterUrl();
            new BaseRequest.Builder().setUrl(url).setHeaders(headers).execute(new ResultCallback<XmlHelperData>() {
                @Override
                public void onError(Request request, Exception e) {
                    Message msg = messageHandler10.obtainMessage();
                    msg.what = 101;
                    msg.obj = e.getMessage();
                    msg.sendToTarget();
                }

                @Override
                public void onInfo(String s, String extra) {
                    // Passes the two values from the response to AppConfig.saveAtlLogin, with an
                    // empty third value.
                    AppConfig.getInstance(VerificationCodeActivity.this).saveAtlLogin(s, extra, "");
                }

                @Override
                public void onSuccess(XmlHelperData response) throws XmlPullParserException, IOException {
                    // Only code "1" posts success; any other code sends no message from this
                    // callback.
                    if ("1".equals(response.getCode())) {
                        messageHandler10.sendEmptyMessage(100);
                    }
                }

                @Override
                public void onFailure(String errorResult) {
                    // Errors and failures use what 101, whose handler case shows the carried text
                    // as a toast.
                    Message msg = messageHandler10.obtainMessage();
                    msg.what = 101;
                    msg.obj = errorResult;
                    msg.sendToTarget();
                }
            });
        } else if (procedure == 2) {
            String url = AppConfig.getInstance(this).getResetPwdNotLoginUrl();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("mobileNo", phoneNumber);
            headers.put("yzm", verificationCode);
            headers.put("newPwd", password);
            headers.put("actionName", "reSetPwd");
            // Uses the same URL as the reset code request and is told apart by actionName
            // reSetPwd. No success or failure codes are set here, and result display is turned
            // off.
            resetPasswordTask = new ResponseCodeRequest(this, messageHandler10, url, headers);
            resetPasswordTask.setShowResult(false);
            resetPasswordTask.start();
        }
        if (progressDialog == null) {
            progressDialog = Utility.createDefaultLoadingDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.img_eye:
                // toggle between visible (144) and hidden password input
                int input = passwordInput.getInputType();
                Utility.ignoreResult("inputType", input + "");
                if (input != 144) {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Utility.ignoreResult("inputType", "InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD144");
                    eyeImage.setImageResource(R.drawable.login_see);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    Utility.ignoreResult("inputType", "InputType.TYPE_TEXT_VARIATION_PASSWORD128");
                    eyeImage.setImageResource(R.drawable.login_no_see);
                }
                // Puts the cursor back at the end of the text after the input type change.
                passwordInput.setSelection(passwordInput.getEditableText().toString().length());
                break;
            case R.id.finish:
                submit();
                break;
        }
    }
}
