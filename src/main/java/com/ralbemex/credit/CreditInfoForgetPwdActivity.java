/*
 * Runs the first step of password recovery: it checks the login name, real name, ID number and
 * image verification code, sends them to the reset URL, and when the reply's code is 1 opens the
 * reset-password screen with the phone number returned. checkInput must pass before requestReset
 * runs, because it fills the fields that requestReset sends. An error or a failure reply shows a
 * tip and reloads the verification image for the RESETPWD action so a fresh code can be typed.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.crypto.codec.CredentialEncoder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.CreditInfoEditView;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 忘记密码
 */
public class CreditInfoForgetPwdActivity extends BaseActivity implements OnClickListener{
	private CreditInfoEditView usernameView;
	private CreditInfoEditView nameView;
	private CreditInfoEditView idNumView;
	private CreditInfoEditView authCodeView;
	
	private EditText usernameEdit;
	private EditText nameEdit;
	private EditText idNumEdit;
	private EditText authCodeEdit;
	
	private View tipView;
	private TextView tipText;
	
	private View loadingView;
	private ImageView authCodeImage;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Set step by step by checkInput; a field is only updated once every earlier field has passed.
	 */
	private String username,realName,idCardNo,authCode;
	
	/**
	 * matches() needs the whole string to fit: 15 characters (14 digits then one letter or digit)
	 * or 18 (17 digits then one letter or digit). 12345678901234567X matches, while a 16-character
	 * value fits neither branch.
	 */
	public Pattern idCardPattern = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_info_forget_pwd);
		initViews();
	}
	
	public void onEventMainThread(Integer s){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initViews(){
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("忘记密码");
		findViewById(R.id.header_back).setOnClickListener(this);
		
		usernameView = (CreditInfoEditView) findViewById(R.id.username);
		usernameEdit = usernameView.getEditText();
		nameView = (CreditInfoEditView) findViewById(R.id.name);
		nameEdit = nameView.getEditText();
		idNumView = (CreditInfoEditView) findViewById(R.id.id_num);
		idNumEdit = idNumView.getEditText();
		authCodeView = (CreditInfoEditView) findViewById(R.id.reset_authcode);
		authCodeEdit = authCodeView.getEditText();
		
		tipView = findViewById(R.id.tip);
		tipText = (TextView) findViewById(R.id.check_tip);
		
		loadingView = authCodeView.getLoadingImg();
		authCodeImage = authCodeView.getAuthCodeImg();
		
		findViewById(R.id.submit_btn).setOnClickListener(this);
	}
	
	private boolean checkInput(){
		// Checks run in field order and stop at the first problem, so only one tip shows at a
		// time; an ID of the wrong shape is reported before the code field is even read.
		username = usernameEdit.getText().toString();
		if(TextUtils.isEmpty(username)){
			showTip("请输入用户名");
		}else{
			realName = nameEdit.getText().toString();
			if(TextUtils.isEmpty(realName)){
				showTip("请输入姓名");
			}else{
				idCardNo = idNumEdit.getText().toString();
				if(TextUtils.isEmpty(idCardNo)){
					showTip("请输入身份证号");
				}else{
					if(!idCardPattern.matcher(idCardNo).matches()){
						showTip("请填写正确的身份证号");
					}else{
						authCode = authCodeEdit.getText().toString();
						if(TextUtils.isEmpty(authCode)){
							showTip("请输入验证码");
						}else{
							// An empty tip hides the tip area with INVISIBLE, which keeps its
							// space in the layout.
							showTip("");
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	private void showTip(String tip){
		if(TextUtils.isEmpty(tip)){
			tipView.setVisibility(View.INVISIBLE);
		}else{
			tipView.setVisibility(View.VISIBLE);
			tipText.setText(tip);
		}
	}
	
	//获取手机号码
	public void requestReset(){
		String resetUrl = AppConfig.getInstance(this).getZxGoToResetPwdUrl();
		// Starts from the shared common parameters and adds the recovery fields; the whole map is
		// handed to setHeaders.
		HashMap<String,String> map = CommonParams.buildCommonParams(this);
		// The three identity values go through CredentialEncoder; the verification code and client
		// value are sent as they are.
		map.put("loginname", CredentialEncoder.encode(username));
		map.put("username", CredentialEncoder.encode(realName));
		map.put("idCardNo", CredentialEncoder.encode(idCardNo));
		map.put("code", authCode);
		map.put("client", "0");
		new BaseRequest.Builder()
		.setUrl(resetUrl)
		.setHeaders(map)
		.execute(new ResultCallback<JSONObject>() {
			@Override
			public void onError(Request request, Exception e) {
				showTip("请求失败");
				// AccountAction.RESETPWD prints as its code, so loadAuthCode receives the string
				// "2".
				authCodeView.loadAuthCode(CreditInfoMainActivity.AccountAction.RESETPWD.toString());
			}
			
			@Override
			public void onSuccess(JSONObject json) {
				// Only a code field equal to "1" counts as success; any other value goes to
				// onFailure with the desc text.
				if (!"1".equals(Utility.getJsonString(json, "code"))) {
					onFailure(Utility.getJsonString(json, "desc"));
					return;
				}
				String phone = Utility.getJsonString(json, "phone");
				goToResetPwd(phone);
			}
			
			@Override
			public void onFailure(String error) {
				showTip(error);
				authCodeView.loadAuthCode(CreditInfoMainActivity.AccountAction.RESETPWD.toString());
			}
			
			@Override
			public void onStart() {
				if(progressDialog != null) progressDialog.dismiss();
			}
		});
		// The loading dialog is created once the request has been handed to execute.
		progressDialog = Utility.createDefaultLoadingDialog(this);
	}
	
	//跳转到重置密码
	private void goToResetPwd(String phone){
		Intent intent = new Intent(this,CreditInfoResetPwdActivity.class);
		intent.putExtra("phoneNum", phone);
		startActivity(intent);
		// Finishing here removes the recovery form from the back stack once the reset screen is
		// open.
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.header_back:
				finish();
				break;
			case R.id.submit_btn:
				if(checkInput()){
					requestReset();
				}
				break;
		}
	}
}
