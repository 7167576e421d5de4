/*
 * Second step of a forgotten-password flow. It collects a captcha code, real name, ID number and
 * phone number, checks them locally, and posts them to the step-2 endpoint, passing the three
 * personal values through CredentialEncoder. A captcha image can arrive two ways: requestCaptcha
 * fetches one on demand, and a submit reply with code "2" carries a fresh one. Both are
 * Base64-decoded and shown in one reused AuthCodeDialog2, which copies the entered code back into
 * authCodeEdit. validateInput must succeed before submit, because it fills the String fields and
 * captchaData that submit and gotoResetCode read.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.AuthCodeDialog2;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.RegexPatterns;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 验证信息
 *
 */
public class StudentInfoForgetPwdSecondActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Input fields. Their text is copied into the String fields below only by validateInput.
	 */
	private EditText authCodeEdit;
	private EditText realNameEdit;
	private EditText idNumberEdit;
	private EditText phoneEdit;

	/**
	 * Values captured by the latest validateInput run. submit sends these, not the live EditText
	 * contents.
	 */
	private String authCode;
	private String realName;
	private String idNumber;
	private String phoneNumber;

	private View phoneTipLayout;
	/**
	 * tipLayout and checkTipView form the single message area that showTip drives.
	 */
	private View tipLayout;
	private TextView checkTipView;

	/**
	 * Loading dialog that submit creates. The onStart callback of a later submit dismisses it.
	 */
	private ProgressDialog progressDialog;

	private TextView phoneNumberView;

	// 请填写正确的身份证号
	public Pattern idNumberPattern = Pattern
			.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");

	/**
	 * The builder is kept next to the dialog because showCaptcha sets each new bitmap on the
	 * builder after the dialog has been built once.
	 */
	private AuthCodeDialog2.Builder captchaDialogBuilder;
	private AuthCodeDialog2 captchaDialog;

	/**
	 * Built fresh by every successful validateInput and handed to the reset screen as a
	 * Serializable extra.
	 */
	private StudentInfoRetrieveCaptchaData captchaData;

    private TextView getAuthCodeView;
    private TextView officialWebsiteView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studentinfo_pwdforget_second);
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.header_title)).setText("忘记密码");
        // Text from the previous screen's "desc" extra, shown unchanged in phoneNumberView.
        String phoneTip = getIntent().getStringExtra("desc");
		findViewById(R.id.header_back).setOnClickListener(this);
		authCodeEdit = (EditText) findViewById(R.id.si_authcode_second);
        getAuthCodeView = (TextView) findViewById(R.id.si_getauthcode_second);
        getAuthCodeView.setOnClickListener(this);
		realNameEdit = (EditText) findViewById(R.id.si_realname);
		idNumberEdit = (EditText) findViewById(R.id.si_idnumber);
        phoneTipLayout = findViewById(R.id.ll_phone_tip);
        phoneNumberView = (TextView) findViewById(R.id.phone_number_to_send);
        phoneNumberView.setText(phoneTip);
		phoneEdit = (EditText) findViewById(R.id.si_phonenumber);
		findViewById(R.id.submit_btn).setOnClickListener(this);

		tipLayout = findViewById(R.id.tip);
		checkTipView = (TextView) findViewById(R.id.check_tip);

        officialWebsiteView = (TextView) findViewById(R.id.xx_official_website);
        officialWebsiteView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. submit only runs after validateInput returns true, which also
		// refreshes every value submit sends.
		switch (v.getId()) {
		case R.id.header_back:
			this.finish();
			break;
		case R.id.si_getauthcode_second:
            requestCaptcha();
			break;
		case R.id.submit_btn:
			if (validateInput()) {
                submit();
			}
			break;
            // Opens WebActivity with a fixed page address and title, passed as the WEBPAGE_URL and
            // WEBPAGE_TITLE extras.
            case R.id.xx_official_website: {
                Intent intent = new Intent();
                intent.putExtra("WEBPAGE_URL",
                        "https://my.chsi.com.cn/archive/index.jsp");
                intent.putExtra("WEBPAGE_TITLE", "查询学历");
                intent.setClass(this, WebActivity.class);
                startActivity(intent);
                break;
            }
		default:
			break;
		}
	}

    /**
     * Fetches a captcha image. The string form of LoginAction.FORGET_PWD_1 is sent as imgCodeType
     * in the common headers. The reply's "data" member is read as a string, reparsed with
     * fastjson, and its base64img value is decoded to a Bitmap. If any step gives null or empty,
     * no dialog and no tip appear.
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
                        // Transport errors become a tip chosen by current connectivity.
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
                        // Failure text from the response callback goes straight to the tip area.
                        showTip(errorMsg);
                    }
                });
    }

    /**
     * Shows a generic request-failed tip when the network is up, and a not-connected tip
     * otherwise, so the same error path reads differently offline.
     */
    private void showNetworkError() {
        if (Utility.isNetworkAvailable(StudentInfoForgetPwdSecondActivity.this)) {
            showTip("请求失败");
        } else {
            showTip("您的网络未连接");
        }
    }

	/**
	 * Starts StudentInfoResetCodeActivity with captchaData under the key it reads in onCreate.
	 * This activity is not finished, so back returns here.
	 */
	private void gotoResetCode() {
		Intent intent = new Intent();
		intent.setClass(StudentInfoForgetPwdSecondActivity.this,
				StudentInfoResetCodeActivity.class);
		intent.putExtra("StudentInfoRetrieveCaptchaData", captchaData);
		startActivity(intent);
	}

	private void submit() {
		String url = AppConfig.getInstance(this)
				.getFindPasswordStep2Url();
		HashMap<String, String> commonParams = CommonParams
				.buildCommonParams(this);
		// xm, sfzh and mphone are encoded. The captcha code goes out exactly as typed.
		commonParams.put("xm", CredentialEncoder.encode(realName));
		commonParams.put("sfzh", CredentialEncoder.encode(idNumber));
		commonParams.put("mphone", CredentialEncoder.encode(phoneNumber));
		commonParams.put("code", authCode);
		new BaseRequest.Builder().setUrl(url).setHeaders(commonParams)
				.execute(new ResultCallback<JSONObject>() {
					@Override
					public void onStart() {
						// Closes a loading dialog left over from an earlier submit before this
						// request starts.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onError(Request request, Exception e) {
						showNetworkError();
					}

					@Override
					public void onSuccess(JSONObject jsonResponse) {
						String code = Utility.getJsonString(jsonResponse,
								"code");
						String desc = Utility.getJsonString(jsonResponse,
								"desc");
                        // "1" moves to the reset screen. "2" carries a new captcha image, shown
                        // together with the desc text. Any other code changes nothing on screen.
                        if ("1".equals(code)) {
                            gotoResetCode();
                        } else if ("2".equals(code)) {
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
                                        // The desc tip is set only when the image decodes. A code
                                        // "2" reply without a usable image gives no feedback.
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
					}
				});
		// Assigned after execute is called, so it stays set until a later onStart or the dialog's
		// own closing.
		progressDialog = Utility.createDefaultLoadingDialog(this);
	}

	/**
	 * Checks the fields top to bottom and stops at the first problem, so only one tip shows. For
	 * example, an empty captcha and an empty name show only the captcha tip. Each value is stored
	 * before its check, so fields before the failing one hold fresh values.
	 */
	private boolean validateInput() {
		boolean isSuccess = false;

		authCode = authCodeEdit.getText().toString();
		if (TextUtils.isEmpty(authCode)) {
			showTip("请输入验证码");
			return isSuccess;
		}

		realName = realNameEdit.getText().toString();
		if (TextUtils.isEmpty(realName)) {
			showTip("请输入姓名");
			return isSuccess;
		}

		idNumber = idNumberEdit.getText().toString();
		if (TextUtils.isEmpty(idNumber)) {
			showTip("请输入身份证号");
			return isSuccess;
		} else if (!idNumberPattern.matcher(idNumber).matches()) {
			showTip("请填写正确的身份证号");
			return isSuccess;
		}

		phoneNumber = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phoneNumber)) {
			showTip("请输入手机号");
			return isSuccess;
		} else if (!RegexPatterns.PHONE_NUMBER.matcher(phoneNumber)
				.matches()) {
			showTip("手机号格式不正确");
			return isSuccess;
		}

		captchaData = null;
		// A new object on each success means the next screen always gets the values just
		// validated.
		captchaData = new StudentInfoRetrieveCaptchaData();
		captchaData.setName(realName);
		captchaData.setIdNumber(idNumber);
		captchaData.setPhoneNumber(phoneNumber);

		// Clears any earlier error before returning success.
		showTip("");
		isSuccess = true;
		return isSuccess;

	}

	/**
	 * Null or empty text hides the area with INVISIBLE, which keeps its space in the layout. Any
	 * other text is shown.
	 */
	private void showTip(String tip) {
		if (TextUtils.isEmpty(tip)) {
			tipLayout.setVisibility(View.INVISIBLE);
		} else {
			tipLayout.setVisibility(View.VISIBLE);
			checkTipView.setText(tip);
		}
	}

    /**
     * The dialog is built lazily on first use. Later calls only put the new bitmap on the builder
     * and show it again. A non-null entered code is copied into authCodeEdit, and the user still
     * has to press submit.
     */
    private void showCaptcha(Bitmap captcha) {
        if (captchaDialog == null) {
            captchaDialogBuilder = new AuthCodeDialog2.Builder(
                    StudentInfoForgetPwdSecondActivity.this)
                    .setCodeType(
                            DegreeMainActivity.LoginAction.FORGET_PWD_1
                                    .toString())
                    .setListener(
                            new AuthCodeDialog2.OnAuthCodeListener() {
                                @Override
                                public void onAuthCodeEntered(
                                        String authCode) {
                                    if (authCode != null) {
                                        authCodeEdit
                                                .setText(authCode);
                                    }
                                }
                            });

            captchaDialog = captchaDialogBuilder
                    .build();
        }
        captchaDialogBuilder.setCodeBitmap(captcha);
        captchaDialog.show();
    }
}
