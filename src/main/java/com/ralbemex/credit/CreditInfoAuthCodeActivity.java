/*
 * Collects a verification code, sends it with the configured app id and access token to the
 * report-view URL through AccountSyncTask, and on success moves to the report screen. The submit
 * click runs checkInput first, which stores the typed text in authCode; submitAuthCode then reads
 * that field, so it must not run before a passing check. Results come back as messages to handler,
 * and an Integer FINISH_CODE posted on EventBus closes this screen along with the other flow
 * screens that listen for it.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.net.AccountSyncTask;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 填写验证码页面
 */
public class CreditInfoAuthCodeActivity extends BaseActivity implements OnClickListener{
	private ProgressDialog progressDialog;
	private AccountSyncTask authCodeRequest;
	
	private EditText authCodeInput;
	private TextView checkTip;
	/**
	 * Filled by checkInput and read by submitAuthCode; it holds whatever was typed at the last
	 * check.
	 */
	private String authCode;
	
	private String accountId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_info_authcode);
		accountId = getIntent().getStringExtra("accountId");
		// Registered here and unregistered in onDestroy, so onEventMainThread receives FINISH_CODE
		// only while the screen exists.
		EventBus.getDefault().register(this);
		initViews();
	}
	
	private void initViews() {
		TextView title = (TextView) this.findViewById(R.id.header_title);
		title.setText("填写验证码");
		this.findViewById(R.id.header_back).setOnClickListener(this);
		authCodeInput = (EditText) findViewById(R.id.authcode);
		checkTip = (TextView) findViewById(R.id.check_tip);
		
		(findViewById(R.id.submit_btn)).setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	//eventbus相关
	public void onEventMainThread(Integer s){
		// Compared with equals because events arrive as boxed Integers; any other Integer value is
		// ignored.
		if(CreditInfoMainActivity.FINISH_CODE.equals(s)){
			finish();
		}
	}
	
	private boolean checkInput(){
		authCode = authCodeInput.getText().toString();
		// An empty field shows the tip and returns false; any non-empty text, even spaces, passes
		// and hides the tip.
		if(TextUtils.isEmpty(authCode)){
			checkTip.setVisibility(View.VISIBLE);
			checkTip.setText("请输入验证码");
		}else{
			checkTip.setVisibility(View.INVISIBLE);
			return true;
		}
		return false;
	}
	
	//提交验证码请求
	public void submitAuthCode(){
		String url = AppConfig.getInstance(this).getZxViewReportUrl();
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("code", authCode);
		map.put("appId", AppConfig.getInstance(this).getAtlAppId());
		map.put("accessToken", AppConfig.getInstance(this).getAtlToken());
		authCodeRequest = new AccountSyncTask(this, handler, url, map);
		authCodeRequest.start();
		progressDialog = Utility.createDefaultLoadingDialog(this);
	}
	
	/**
	 * Built with the no-argument constructor while the activity is created, so it binds to the
	 * main looper and handleMessage can touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for every message, whatever its what value, including values
			// neither case handles.
			if(progressDialog != null) progressDialog.dismiss();
			switch (msg.what) {
				//请求成功
				case 9001:
					checkTip.setVisibility(View.INVISIBLE);
					goToReport();
					break;
				//请求失败，显示提示
				case 9002:
					// For a failure message, obj carries the text shown in the tip view.
					String tip = (String) msg.obj;
					checkTip.setVisibility(View.VISIBLE);
					checkTip.setText(tip);
					break;
			}
		}
	};
	
	private void goToReport(){
		// Raises the stored status to 400 but never lowers it: 300 becomes 400, while 450 stays
		// 450.
		if(AppConfig.getInstance(this).getCreditInfoStatus() < 400){
			AppConfig.getInstance(this).setCreditInfoStatus(400);
		}
		AppConfig.getInstance(this).clearCreditInfoResetMsg();
		Intent intent = new Intent(this,CreditInfoReportActivity.class);
		intent.putExtra("accountId", accountId);
		startActivity(intent);
		
		// Posting FINISH_CODE closes every registered screen that checks for it, this one
		// included; the explicit finish below also covers this screen.
		EventBus.getDefault().post(new Integer(CreditInfoMainActivity.FINISH_CODE));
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
					submitAuthCode();
				}
				break;
		}
	}
}
