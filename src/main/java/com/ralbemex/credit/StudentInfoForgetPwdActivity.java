/*
 * Runs the first step of a password recovery flow, where the user enters a username and a captcha
 * code. A captcha is fetched as a base64 image inside the response's data JSON, decoded to a
 * bitmap and shown in an AuthCodeDialog2, and the code typed there is copied into authCodeEdit.
 * Submitting first checks the inputs, then sends the encoded username and the code as request
 * headers. Response code "1" opens the second step with desc, and "2" shows desc along with a new
 * captcha. Every error and failure message goes to the tip area through showTip, and an empty
 * message hides it.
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

/**学信B端密码找回步骤1
 * 
 * */
public class StudentInfoForgetPwdActivity extends BaseActivity implements View.OnClickListener{
	
	private CreditInfoEditView usernameView;
	private EditText usernameEdit;
	/**
	 * Set by validateInputs and read by submitForm, so validation must run before each submit.
	 */
	private String username;
	
	private EditText authCodeEdit;
	private String authCode;
	private TextView getAuthCodeView;
	
	private View tipView;
	private TextView checkTipView;
	
	/**
	 * Built once in showCaptcha; the builder is kept so later calls can pass it a new bitmap.
	 */
	private AuthCodeDialog2 captchaDialog;//提示输入验证码
	private AuthCodeDialog2.Builder captchaBuilder;
	
	//学历官网
	private TextView officialWebsiteView;
	
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_info_forget_pwd);
		initViews();
	}
	
	private void initViews(){
		TextView titleView = (TextView)findViewById(R.id.header_title);
		titleView.setText("忘记密码");
		findViewById(R.id.header_back).setOnClickListener(this);
		usernameView=(CreditInfoEditView)findViewById(R.id.username);
		usernameEdit=usernameView.getEditText();
		authCodeEdit=(EditText)findViewById(R.id.si_authcode);
		getAuthCodeView=(TextView)findViewById(R.id.si_getauthcode);
		officialWebsiteView = (TextView) findViewById(R.id.xx_official_website);
		findViewById(R.id.submit_btn).setOnClickListener(this);
		tipView=findViewById(R.id.tip);
		checkTipView=(TextView)findViewById(R.id.check_tip);
		getAuthCodeView.setOnClickListener(this);
		officialWebsiteView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.submit_btn:
			if(validateInputs()){
				submitForm();
			}
			break;
		case R.id.si_getauthcode:
			requestCaptcha();
			break;
		case R.id.xx_official_website:
			Intent intent1 = new Intent();
			intent1.putExtra("WEBPAGE_URL","https://my.chsi.com.cn/archive/index.jsp");
			intent1.putExtra("WEBPAGE_TITLE", "查询学历");
			intent1.setClass(this, WebActivity.class);
			this.startActivity(intent1);
			break;
		}
	}
	
	private  void requestCaptcha(){
		String url=AppConfig.getInstance(this).getChsiPwdImgCodeUrl();
		HashMap<String, String> headers=CommonParams.buildCommonParams(StudentInfoForgetPwdActivity.this);
		// Tags the image request with the FORGET_PWD_1 step name, the same value given to the
		// dialog's code type.
		headers.put("imgCodeType", DegreeMainActivity.LoginAction.FORGET_PWD_1.toString());
		new BaseRequest.Builder()
		.setUrl(url)
		.setHeaders(headers)
		.execute(new ResultCallback<JSONObject>() {
			@Override
			public void onError(Request request, Exception e) {
				showRequestError();
				
			}
			@Override
			public void onSuccess(JSONObject response) {
				// The data field holds JSON text that is parsed again with fastjson. A null parse,
				// an empty base64img or bytes that BitmapFactory cannot decode (it returns null)
				// all end with no dialog and no message.
				String data=Utility.getJsonString(response, "data");
				com.alibaba.fastjson.JSONObject jo=JSON.parseObject(data);
				Bitmap codeBitmap=null;
				if(jo!=null){
					String codeBase64=jo.getString("base64img");
					if(!TextUtils.isEmpty(codeBase64)){
						byte[] cb=Base64.decode(codeBase64, Base64.DEFAULT);
						codeBitmap=BitmapFactory.decodeByteArray(cb, 0, cb.length);
						if(codeBitmap!=null){
							showCaptcha(codeBitmap);
						}
					}
				}
			}
			@Override
			public void onFailure(String error) {
				showTip(error);
			}
		});
	}
	
	
	private void showRequestError(){
		// Tells a request failure apart from having no network when choosing the tip text.
		if(Utility.isNetworkAvailable(StudentInfoForgetPwdActivity.this)){
			showTip("请求失败");
		}else{
			showTip("您的网络未连接");
		}
	}
	
	private void showCaptcha(Bitmap captchaImg){
		// The first call builds the dialog; each later call reuses it and only swaps the image.
		if(captchaDialog==null){
			captchaBuilder=new AuthCodeDialog2.Builder(StudentInfoForgetPwdActivity.this)
			.setCodeType(DegreeMainActivity.LoginAction.FORGET_PWD_1.toString())
			.setListener(new AuthCodeDialog2.OnAuthCodeListener() {
				
				@Override
				public void onAuthCodeEntered(String code) {
					if(code!=null){
						authCodeEdit.setText(code);
					}
				}
			});
			captchaDialog=captchaBuilder.build();
		}
		captchaBuilder.setCodeBitmap(captchaImg);
		captchaDialog.show();
	}
	
	
	private void submitForm(){
		String url=AppConfig.getInstance(this).getFindPasswordStep1Url();
		HashMap<String, String> params=CommonParams.buildCommonParams(StudentInfoForgetPwdActivity.this);
		// The username is encoded with CredentialEncoder before sending, while the captcha code goes
		// as typed. All values travel as request headers.
		params.put("username", CredentialEncoder.encode(username));
		params.put("code", authCode);
		new BaseRequest.Builder()
		.setUrl(url)
		.setHeaders(params)
		.execute(new ResultCallback<JSONObject>() {
			@Override
			public void onError(Request request, Exception e) {
				showRequestError();
			}

			@Override
			public void onSuccess(JSONObject response) {
				String code=Utility.getJsonString(response, "code");
				String desc=Utility.getJsonString(response, "desc");
				// Only "1" and "2" are handled; any other code changes nothing on screen.
				if("1".equals(code)){
					openNextStep(desc);
				}else if("2".equals(code)){
					String data=Utility.getJsonString(response, "data");
					com.alibaba.fastjson.JSONObject jo=JSON.parseObject(data);
					Bitmap codeBitmap=null;
					if(jo!=null){
						String codeBase64=jo.getString("base64img");
						if(!TextUtils.isEmpty(codeBase64)){
							byte[] cb=Base64.decode(codeBase64, Base64.DEFAULT);
							codeBitmap=BitmapFactory.decodeByteArray(cb, 0, cb.length);
							if(codeBitmap!=null){
								// The desc tip is shown only when the new captcha image decodes;
								// otherwise "2" leaves the screen as it was.
								showTip(desc);
								showCaptcha(codeBitmap);
							}
						}
					}
				}
			}

			@Override
			public void onFailure(String error) {
				showTip(error);
			}
			@Override
			public void onStart() {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		});
		progressDialog=Utility.createDefaultLoadingDialog(StudentInfoForgetPwdActivity.this);
	}
	
	private void openNextStep(String desc){
		Intent intent=new Intent();
		intent.putExtra("desc", desc);
		intent.setClass(StudentInfoForgetPwdActivity.this, StudentInfoForgetPwdSecondActivity.class);
		startActivity(intent);
	}
	
	/**
	 * The username is checked first, and authCode is read only when the username is not empty.
	 * Returns true only when both are filled in, and on success it clears any old tip by passing
	 * an empty string.
	 */
	private boolean validateInputs(){
		boolean valid=false;
		username=usernameEdit.getText().toString();
		if(TextUtils.isEmpty(username)){
			showTip("请输入用户名");
		}else{
			authCode=authCodeEdit.getText().toString();
			if(TextUtils.isEmpty(authCode)){
				showTip("请输入验证码");
			}else{
				showTip("");
				valid=true;
			}
		}
		return valid;
	}
	

	private void showTip(String tipString) {
		// TextUtils.isEmpty treats both null and "" as empty, so either one hides the whole tip
		// view.
		if(TextUtils.isEmpty(tipString)){
			tipView.setVisibility(View.GONE);
		}else{
			tipView.setVisibility(View.VISIBLE);
			checkTipView.setText(tipString);
		}
	}
}
