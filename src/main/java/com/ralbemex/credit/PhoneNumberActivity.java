/*
 * Takes a phone number from the input, asks a server to send a verification code to it, and turns
 * the next button into a 60-second countdown that ends as a resend button. The procedure extra
 * chooses the request path. Path 1 sends signed headers through BaseRequest, and its
 * ResultCallback posts results to the handler. Path 2 gives signed parameters and the same handler
 * to a ResponseCodeRequest. The handler dismisses the progress dialog, then starts the countdown,
 * shows an error toast, or opens VerificationCodeActivity. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, finishes the screen when a login-success action arrives.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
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

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class PhoneNumberActivity extends BaseActivity implements OnClickListener {

	EditText phoneInput;
	TextView step2Text;
	TextView step3Text;
	
	Button nextButton;
	
	//1:正常注册流程
	//2:找回密码流程
	private int procedure = 1;
	
	/**
	 * Holds the last number accepted by sendVerificationCode while the network was up. The resend
	 * listener and case 1048581 both reuse it, so one send must run before either of them.
	 */
	private String phoneNumber;
	
	/**
	 * Seconds left on the button. startCountdown resets it to 60, and each tick of countdownTask
	 * lowers it by one.
	 */
	private int countdownSeconds = 60;
	
    ProgressDialog progressDialog;
    /**
     * Kept so the path-2 branch can return early while the previous request still reports
     * isRunning, which prevents a second overlapping code request.
     */
    ResponseCodeRequest smsCodeTask;
    
	/**
	 * Runs on the button's queue once a second while the count is above zero: it shows the count,
	 * e.g. "60s", decrements, and reposts itself. Starting at 60, the labels go 60s down to 1s,
	 * and the 61st run takes the else branch.
	 */
	private Runnable countdownTask = new Runnable() {
		public void run() {
			if (countdownSeconds > 0) {
                nextButton.setText(countdownSeconds + "s");
                nextButton.setTextColor(Color.parseColor("#d0d0d0"));
				countdownSeconds--;
				nextButton.postDelayed(this, 1000);
			} else {
                // At zero the button becomes clickable again and gets a new listener. From then
                // on, taps resend to the stored phoneNumber instead of re-reading and
                // re-validating the input through onClick.
                nextButton.setText(getResources().getString(R.string.regetverificationcode));
                nextButton.setClickable(true);
                nextButton.setTextColor(Color.parseColor("#333333"));
                nextButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendVerificationCode(phoneNumber);
                        // The countdown restarts here only when the network is up; without a
                        // network, sendVerificationCode also does nothing.
                        if (Utility.isNetworkAvailable(PhoneNumberActivity.this)) {
                            startCountdown();
                        }
                    }
                });
			}
		}
	};
	
	/**
	 * Removing pending callbacks before posting keeps two countdown chains from running at once,
	 * which would tick twice per second.
	 */
	private void startCountdown() {
		countdownSeconds = 60;
		nextButton.setClickable(false);
		nextButton.removeCallbacks(countdownTask);
		nextButton.post(countdownTask);
	}

    /**
     * Built with no Looper argument, so it binds to the looper of the thread that creates the
     * activity, and the network callbacks' view updates run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the loading dialog first, whichever case follows.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                // Path 1 posts 0 only when the response code is "1"; the countdown starts only
                // after that.
                case 0:
                    startCountdown();
                    break;
                case 1: {
                    // obj holds an exception message or failure text from path 1. It may be null
                    // when the exception carries no message.
                    String errorMsg = (String) msg.obj;
                    showToast(errorMsg);
                    break;
                }
                // Path 1 posts 1048576 for any response code other than "1".
                case 1048576:
                    showToastResId(R.string.request_exception);
                    break;
                case 1048581: {
                    Toast.makeText(PhoneNumberActivity.this, "密码设置成功，请重新登录！", Toast.LENGTH_SHORT).show();
                    //重新登录
                    Intent intent = new Intent();
                    intent.setClass(PhoneNumberActivity.this, VerificationCodeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The number comes from the field set in sendVerificationCode, not from the
                    // input box, so it matches the number the code was sent to.
                    intent.putExtra("KEY_PHONENUMBER", phoneNumber);
                    intent.putExtra("KEY_PROCEDURE", 2);
                    startActivity(intent);
                    break;
                }
                case 1048589: {
                    String errorMessage = (String)msg.obj;
                    showToast(errorMessage);
                }
            }
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_phonenumber);
		
		// Besides choosing the request path, this value sets the header title, and for 2 it also
		// replaces both step labels.
		procedure = getIntent().getIntExtra("KEY_PROCEDURE", 1);
		
		findViewById(R.id.header_back).setOnClickListener(this);
		TextView titleTextView = (TextView)findViewById(R.id.header_title);
        if (procedure == 1) {
            titleTextView.setText("注册");
            AVAnalytics.onEvent(PhoneNumberActivity.this, "进入注册页面");
        } else {
            titleTextView.setText("忘记密码");
        }
		phoneInput = (EditText)findViewById(R.id.phonenumberinput);
		step2Text = (TextView)findViewById(R.id.step2text);
		step3Text = (TextView)findViewById(R.id.step3text);
		if (procedure == 2) {
			step2Text.setText("填写验证码设置新密码");
			step3Text.setText("成功");
		}
		nextButton = (Button)findViewById(R.id.nextbtn);
		nextButton.setOnClickListener(this);
        
        // Registered for the whole screen lifetime, so a login-success broadcast from elsewhere
        // closes this screen.
        registerLoginReceiver();
	}

    @Override
    protected void onDestroy() {
        unregisterLoginReceiver();
        super.onDestroy();
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ralbemex.action_login_success".equals(action))
                finish();
        }
    };

    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralbemex.action_login_success");
        registerReceiver(loginReceiver, filter);
    }

    private void unregisterLoginReceiver() {
        unregisterReceiver(loginReceiver);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_back:
				finish();
				break;
			case R.id.nextbtn:
				// This local shadows the field. The field changes only inside
				// sendVerificationCode, once the network check passes.
				String phoneNumber = phoneInput.getText().toString().trim();
				if (TextUtils.isEmpty(phoneNumber)) {
					showToast(getResources().getString(R.string.toast_phonenumberempty));
					return;
				}
				if (!Utility.isValidPhone(phoneNumber)) {
					showToast(getResources().getString(R.string.toast_phonenumbernotvalid));
					return;
				}
				sendVerificationCode(phoneNumber);
		}
	}

    private void sendVerificationCode(String phoneNumber) {
        // Without a network nothing happens: no request, no dialog and no toast.
        if (Utility.isNetworkAvailable(PhoneNumberActivity.this)) {
            this.phoneNumber = phoneNumber;

            if (procedure == 1) {
                //注册
                String url = AppConfig.getInstance(PhoneNumberActivity.this).getRegisterChkUrl();
                HashMap<String, String> params = CommonParams.buildCommonParams(PhoneNumberActivity.this);
                // The same millisecond string goes into both the timeStamp header and the md5
                // input (phone number, then time, then a fixed suffix), so the key always matches
                // the timestamp sent with it.
                String time = System.currentTimeMillis() + "";
                params.put("uid", phoneNumber);
                params.put("timeStamp", time);
                params.put("key", Utility.md5Hex(phoneNumber + time + "LOGIN_SALT_PLACEHOLDER", false));
                // The map is sent as request headers. onError and onFailure both become message 1
                // with their text, and onSuccess maps code "1" to 0 and anything else to 1048576.
                new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<XmlHelperData>() {
                            @Override
                            public void onError(Request request, Exception e) {

                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.obj = e.getMessage();
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onSuccess(XmlHelperData response) throws XmlPullParserException, IOException {
                                String combineCode = response.getCode();
                                if ("1".equals(combineCode)) {
                                    handler.sendEmptyMessage(0);
                                } else {
                                    handler.sendEmptyMessage(1048576);
                                }
                            }

                            @Override
                            public void onFailure(String errorReturn) {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.obj = errorReturn;
                                handler.sendMessage(msg);
                            }
                        }
                );
            } else if (procedure == 2) {
                //找回密码
                if (smsCodeTask != null && smsCodeTask.isRunning()) return;
                // The guard just above returns before the dialog is shown, so a tap during a
                // running request only updates the stored number.
                String url = AppConfig.getInstance(PhoneNumberActivity.this).getResetPwdNotLoginUrl();
                HashMap<String, String> params = new HashMap<String, String>();
                final String timeStamp = System.currentTimeMillis() + "";
                params.put("mobileNo", phoneNumber);
                params.put("actionName", "sendYzm");
                params.put("timeStamp", timeStamp);
                params.put("key", Utility.md5Hex(phoneNumber + timeStamp + "LOGIN_SALT_PLACEHOLDER", false));
                smsCodeTask = new ResponseCodeRequest(this, handler, url, params);
                smsCodeTask.start();
            }
            // Created once and reused on later sends. It is cancelable, so the user can close it
            // before the handler does.
            if (progressDialog == null) {
                //正在申请验证码
                progressDialog = Utility.createDefaultLoadingDialog(PhoneNumberActivity.this);
                progressDialog.setCancelable(true);
            }
            progressDialog.show();
        }
    }
}
