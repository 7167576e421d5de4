/*
 * Third step of the forgotten-password flow: setting a new password. On entry a 120-tick countdown
 * starts and the get-code button stays hidden until the handler sees the count reach zero. Tapping
 * the button fetches a captcha. The code typed in its dialog is sent by requestSendCode to the
 * step-2 endpoint together with the name, ID and phone stored in captchaData, and the countdown
 * restarts at the same time. submit validates the two password entries and the verification code,
 * posts them to the step-3 endpoint, and opens StudentInfoResetResultActivity with 1 or 0
 * depending on the outcome.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.security.crypto.codec.CredentialEncoder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.StudentInfoRetrieveCaptchaData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.CountDownThread;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.AuthCodeDialog2;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 重设密码
 * 
 */
public class StudentInfoResetCodeActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Inputs copied into newPwd, confirmPwd and verifyCode by validateInput.
	 */
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	private EditText verifyCodeEdit;

	private String newPwd;
	private String confirmPwd;
	private String verifyCode;

	private View tipLayout;
	private TextView checkTipView;

	/**
	 * Loading dialog created by submit. Every handler message and onDestroy also dismiss it.
	 */
	private ProgressDialog progressDialog;
	private TextView countDownView;

	/**
	 * Only one countdown thread is kept. startCountDown stops the old one before replacing it.
	 */
	private CountDownThread countDownTimer;

	private AuthCodeDialog2.Builder captchaDialogBuilder;
	private AuthCodeDialog2 captchaDialog;

	/**
	 * Read from the intent in onCreate. requestSendCode calls its getters, so the screen expects
	 * to be opened by gotoResetCode with this extra present.
	 */
	private StudentInfoRetrieveCaptchaData captchaData;

    private TextView getCodeView;

	/**
	 * Any message first dismisses the loading dialog. A message with what 60 is treated as a
	 * countdown tick carrying the remaining seconds in arg1. For example, arg1 45 shows "45s", and
	 * 0 or less restores the get-code button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 60:// 获取倒计时
				int result = msg.arg1;
				if (result > 0) {
					countDownView.setText(result + "s");
				} else {
					resetCountDownView();
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studentinfo_resetpwd);
		// Yields null if the extra is missing.
		captchaData = (StudentInfoRetrieveCaptchaData) getIntent()
				.getSerializableExtra("StudentInfoRetrieveCaptchaData");
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.header_title)).setText("重设密码");
		findViewById(R.id.header_back).setOnClickListener(this);
		newPwdEdit = (EditText) findViewById(R.id.si_setnewcode);
		confirmPwdEdit = (EditText) findViewById(R.id.si_confirmcode);
		verifyCodeEdit = (EditText) findViewById(R.id.si_resetpwd_verify);
        getCodeView = (TextView) findViewById(R.id.si_resetcode_getauthpwd);
		tipLayout = findViewById(R.id.tip);
        // Hidden with GONE at start. showTip here also uses GONE, so the area takes no space until
        // there is a message.
        tipLayout.setVisibility(View.GONE);
		checkTipView = (TextView) findViewById(R.id.check_tip);
		getCodeView.setOnClickListener(this);
		countDownView = (TextView) findViewById(R.id.count_down);
		findViewById(R.id.submit_btn).setOnClickListener(this);
		// The countdown starts right away, so the get-code button is hidden on entry.
		startCountDown();
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog and stops a still-running countdown thread before the activity goes
		// away.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (countDownTimer != null && countDownTimer.isAlive()) {
			countDownTimer.stopCountDown();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			this.finish();
			break;
        case R.id.si_resetcode_getauthpwd:
            requestCaptcha();
			break;
		case R.id.submit_btn:
			if (validateInput()) {
                submit();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * This screen is not finished. The result screen's back key sends the user on to
	 * DegreeMainActivity instead of returning here.
	 */
	private void gotoResult(int result) {
		Intent intent = new Intent();
		// 0失败，1成功
		intent.putExtra("resetresult", result);
		intent.setClass(StudentInfoResetCodeActivity.this,
				StudentInfoResetResultActivity.class);
		startActivity(intent);
	}

	/**
	 * Stops any earlier thread before starting a new 120-tick one, then swaps the get-code button
	 * for the countdown label.
	 */
	private void startCountDown() {
		if (countDownTimer != null) {
			countDownTimer.stopCountDown();
		}
		countDownTimer = new CountDownThread(
				120, handler);
		countDownTimer.start();
        getCodeView.setVisibility(View.GONE);
		countDownView.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends the step-3 request with the values from validateInput, so it must only run after
	 * validateInput returns true.
	 */
	private void submit() {
		String url = AppConfig.getInstance(this)
				.getFindPasswordStep3Url();
		HashMap<String, String> commonParams = CommonParams
				.buildCommonParams(this);
		commonParams.put("vcode", verifyCode);
		// Both password copies are encoded separately. The verification code is sent as typed.
		commonParams.put("password", CredentialEncoder.encode(newPwd));
		commonParams.put("confirmPwd", CredentialEncoder.encode(confirmPwd));
		new BaseRequest.Builder().setUrl(url).setHeaders(commonParams)
				.execute(new ResultCallback<JSONObject>() {
					@Override
					public void onStart() {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onError(Request request, Exception e) {
                        // With a network, a transport error is treated as a failed reset and shows
                        // the result screen with 0. Without one, only a tip appears and the user
                        // stays here to retry.
                        if (Utility.isNetworkAvailable(StudentInfoResetCodeActivity.this)) {
                            gotoResult(0);
                        } else {
                            showTip("您的网络未连接");
                        }
					}

					@Override
					public void onSuccess(JSONObject jsonResponse) {
						String code = Utility.getJsonString(jsonResponse,
								"code");
						String desc = Utility.getJsonString(jsonResponse,
								"desc");
                        // "1" opens the success result. "2" shows the desc text as a tip. Other
                        // codes change nothing.
                        if ("1".equals(code)) {
                            gotoResult(1);
                        } else if ("2".equals(code)) {
                            showTip(desc);
                        }
					}

					@Override
					public void onFailure(String errorMsg) {
						showTip(errorMsg);
					}
				});
		progressDialog = Utility.createDefaultLoadingDialog(this);
	}

	/**
	 * Checks fields top to bottom and stops at the first problem. Length limits are inclusive: 5
	 * characters are rejected and 6 or 30 are accepted. The confirmation must match exactly, so
	 * case and spaces count.
	 */
	private boolean validateInput() {
		boolean isSuccess = false;

		newPwd = newPwdEdit.getText().toString();
		if (TextUtils.isEmpty(newPwd)) {
			showTip("请输入密码");
			return isSuccess;
		} else if (newPwd.length() < 6 || newPwd.length() > 30) {
			showTip("密码为6到30个字符");
			return isSuccess;
		}

		confirmPwd = confirmPwdEdit.getText().toString();
		if (TextUtils.isEmpty(confirmPwd)) {
			showTip("请确认密码");
			return isSuccess;
		} else if (!confirmPwd.equals(newPwd)) {
			showTip("确认密码与新密码不一致");
			return isSuccess;
		}

		// The verification code only has to be non-empty. Its format is left to the server.
		verifyCode = verifyCodeEdit.getText().toString();
		if (TextUtils.isEmpty(verifyCode)) {
			showTip("请输入验证码");
			return isSuccess;
		}

		showTip("");
		isSuccess = true;
		return isSuccess;

	}

	private void showTip(String tip) {
		if (TextUtils.isEmpty(tip)) {
			tipLayout.setVisibility(View.GONE);
		} else {
			tipLayout.setVisibility(View.VISIBLE);
			checkTipView.setText(tip);
		}
	}

	/**
	 * Used both when the countdown ends and when sending the code fails, so the button can come
	 * back before the count runs out.
	 */
	private void resetCountDownView() {
		countDownView.setVisibility(View.GONE);
        getCodeView.setVisibility(View.VISIBLE);
        getCodeView.setText("重新获取");
		if (countDownTimer != null) {
			countDownTimer.stopCountDown();
		}
	}

	/**
	 * The dialog is built once, with the button text "发送". Later calls only swap the bitmap on the
	 * builder and show it again.
	 */
	private void showCaptcha(Bitmap captcha) {
        if (captchaDialog == null) {
            captchaDialogBuilder = new AuthCodeDialog2.Builder(
                    StudentInfoResetCodeActivity.this)
                    .setCodeType(
                            DegreeMainActivity.LoginAction.FORGET_PWD_1
                                    .toString())
                    .setButtonText("发送")
                    .setListener(
                            new AuthCodeDialog2.OnAuthCodeListener() {
                                @Override
                                public void onAuthCodeEntered(
                                        String authCode) {
                                    requestSendCode(authCode);
                                    // The countdown restarts as soon as the request is sent,
                                    // before any reply. The error and failure callbacks of
                                    // requestSendCode undo it with resetCountDownView.
                                    startCountDown();
                                }
                            });

            captchaDialog = captchaDialogBuilder
                    .build();
        }
        captchaDialogBuilder.setCodeBitmap(captcha);
        captchaDialog.show();
	}

    /**
     * Same captcha fetch as the previous screen. Any null or empty step in decoding the image
     * shows nothing.
     */
    private void requestCaptcha() {
        String url = AppConfig.getInstance(this).getChsiPwdImgCodeUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(this);
        headers.put(
                "imgCodeType",
                DegreeMainActivity.LoginAction.FORGET_PWD_1
                        .toString());
        new BaseRequest.Builder().setUrl(url).setHeaders(headers)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        showNetworkError();
                    }

                    @Override
                    public void onSuccess(JSONObject jsonResponse) {
                        com.alibaba.fastjson.JSONObject dataObject = JSON
                                .parseObject(Utility.getJsonString(
                                        jsonResponse, "data"));
                        if (dataObject != null) {
                            final String captcha = dataObject.getString("base64img");
                            if (!TextUtils.isEmpty(captcha)) {
                                byte[] captchaBytes = Base64.decode(captcha,
                                        Base64.DEFAULT);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(
                                        captchaBytes, 0, captchaBytes.length);

                                if (bitmap != null) {
                                    showCaptcha(bitmap);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        showTip(errorMsg);
                    }
                });
    }

    /**
     * Shows a generic request-failed tip when the network is up, and a not-connected tip
     * otherwise.
     */
    private void showNetworkError() {
        if (Utility.isNetworkAvailable(StudentInfoResetCodeActivity.this)) {
            showTip("请求失败");
        } else {
            showTip("您的网络未连接");
        }
    }

    /**
     * Reuses the step-2 endpoint with the values stored from the previous screen and the code
     * entered in the dialog, plus a fixed imgCodeType.
     */
    private void requestSendCode(String code) {
        String url = AppConfig.getInstance(this)
                .getFindPasswordStep2Url();
        HashMap<String, String> commonParams = CommonParams
                .buildCommonParams(this);
        commonParams.put("xm", CredentialEncoder.encode(captchaData.getName()));
        commonParams.put("sfzh", CredentialEncoder.encode(captchaData.getIdNumber()));
        commonParams.put("mphone", CredentialEncoder.encode(captchaData.getPhoneNumber()));
        commonParams.put("code", code);
        commonParams.put("imgCodeType", "5");
        new BaseRequest.Builder().setUrl(url).setHeaders(commonParams)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        resetCountDownView();
                        showNetworkError();
                    }

                    @Override
                    public void onSuccess(JSONObject jsonResponse) {
                        String code = Utility.getJsonString(jsonResponse,
                                "code");
                        String desc = Utility.getJsonString(jsonResponse,
                                "desc");
                        // On "2" the new captcha is shown with the desc tip, while the countdown
                        // keeps running. Other codes, including success, change nothing here.
                        if ("2".equals(code)) {
                            com.alibaba.fastjson.JSONObject dataObject = JSON
                                    .parseObject(Utility.getJsonString(
                                            jsonResponse, "data"));
                            if (dataObject != null) {
                                final String captcha = dataObject.getString("base64img");
                                if (!TextUtils.isEmpty(captcha)) {
                                    byte[] captchaBytes = Base64.decode(captcha,
                                            Base64.DEFAULT);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(
                                            captchaBytes, 0, captchaBytes.length);

                                    if (bitmap != null) {
                                        showTip(desc);
                                        showCaptcha(bitmap);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
						showTip(errorMsg);
                        // Brings the get-code button back so the user can ask again without
                        // waiting for the countdown.
                        resetCountDownView();
                    }
                });
    }
}
