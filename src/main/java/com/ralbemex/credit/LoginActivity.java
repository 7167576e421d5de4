/*
 * Logs a user in with phone number and password. performLogin checks the input, stores the phone
 * number, builds header parameters with two salted MD5 password digests and an MD5 signature, and
 * sends the request. Its callbacks post messages to handler, which on success broadcasts the login
 * success action. This activity's own receiver catches that broadcast, finishes, and may post
 * UserInfoData and open the page named in nextPageName. Other buttons open the verification code
 * screen for password reset (procedure 2) or registration (procedure 1), close the screen, or
 * start WeChat login through ShareHelper.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.UserInfoData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.ShareHelper;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	EditText phoneInput, passwordInput;
	TextView forgetPasswordText;
	Button loginButton, registerButton;
	ProgressDialog progressDialog;
	ImageButton closeButton;

	/**
	 * From the "loginRequestCode" extra, default 0; the value 80 makes the receiver post a
	 * UserInfoData event after login.
	 */
	int requestCode;
	/**
	 * Fully qualified class name, loaded by reflection after login; empty or null means no next
	 * page.
	 */
	String nextPageName;
	/**
	 * The original intent is reused to start the next page, so its extras carry over.
	 */
	Intent launchIntent;
	/**
	 * Every message first dismisses the progress dialog; 100 is success, 101 shows msg.obj as
	 * text, 1048576 shows the request exception string.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 100:
				showToast("登录成功");
				// setPackage limits the broadcast to receivers in this app, including
				// loginSuccessReceiver below.
				Intent intent = new Intent("com.ralbemex.action_login_success");
				intent.setPackage(LoginActivity.this.getPackageName());
				sendBroadcast(intent);

				Utility.syncBankStores(LoginActivity.this, this);
				AppConfig.getInstance(LoginActivity.this).setWechatLogin(false);
				// Posts the integer 1048630 on the default EventBus for its subscribers.
				EventBus.getDefault().post(1048630);
				break;
			case 101:
				showToast((String) msg.obj);
				break;
			case 1048576:
				showToastResId(R.string.request_exception);
				break;

			default:
				break;
			}
		}
	};

	private BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ralbemex.action_login_success".equals(action)) {
				// finish() is called first; the event post and the next page launch still run
				// afterwards.
				finish();
				if (requestCode == 80) {
					EventBus.getDefault().post(new UserInfoData());
				}
				if (!TextUtils.isEmpty(nextPageName)) {
					try {
						// An unknown class name only prints the ClassNotFoundException, so no next
						// page opens.
						Class nextPage = Class.forName(nextPageName);
						if (nextPage != null) {
							launchIntent.setClass(LoginActivity.this, nextPage);
							startActivity(launchIntent);
						}
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		launchIntent = getIntent();
		requestCode = launchIntent.getIntExtra("loginRequestCode", 0);
		nextPageName = launchIntent.getStringExtra("nextPageName");
		phoneInput = (EditText) findViewById(R.id.phonenumberinput);
		passwordInput = (EditText) findViewById(R.id.passwordinput);
		forgetPasswordText = (TextView) findViewById(R.id.forgetpasswordtext);
		loginButton = (Button) findViewById(R.id.loginbtn);
		registerButton = (Button) findViewById(R.id.registerbtn);
		closeButton = (ImageButton) findViewById(R.id.close);
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		findViewById(R.id.login_weixin).setOnClickListener(this);
		View wechatView = findViewById(R.id.wechart_login_main);
		// The WeChat login view is shown only when the package name is exactly
		// "com.ralbemex.credit".
		if ("com.ralbemex.credit".equals(getPackageName())) {
			wechatView.setVisibility(View.VISIBLE);
		} else {
			wechatView.setVisibility(View.GONE);
		}
		restoreSavedPhone();
		registerLoginReceiver();
	}

	private void restoreSavedPhone() {
		String latestUser = AppConfig.getInstance(this).getLatestLoginUser();
		if (!TextUtils.isEmpty(latestUser)) {
			phoneInput.setText(latestUser);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerLoginReceiver in onCreate.
		unregisterLoginReceiver();
		super.onDestroy();
	}

	private void registerLoginReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralbemex.action_login_success");
		registerReceiver(loginSuccessReceiver, filter);
	}

	private void unregisterLoginReceiver() {
		unregisterReceiver(loginSuccessReceiver);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.forgetpasswordtext: {
			Intent intent = new Intent();
			intent.setClass(this, VerificationCodeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The trimmed phone number is prefilled for the reset flow; the register flow passes
			// an empty one.
			intent.putExtra("KEY_PHONENUMBER", phoneInput.getEditableText().toString().trim());
			intent.putExtra("KEY_PROCEDURE", 2);
			startActivity(intent);
			break;
		}
		case R.id.loginbtn: {
			performLogin();
			break;
		}
		case R.id.registerbtn: {
			Intent intent = new Intent();
			intent.setClass(this, VerificationCodeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("KEY_PHONENUMBER", "");
			intent.putExtra("KEY_PROCEDURE", 1);
			startActivity(intent);
			break;
		}
		case R.id.close:
			finish();
			break;
		case R.id.login_weixin:
			// Network is checked before starting WeChat login.
			if (!Utility.isNetworkAvailable(LoginActivity.this)) {
				Toast.makeText(LoginActivity.this, getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
				return;
			}
			ShareHelper shareHelper = new ShareHelper(LoginActivity.this, "");
			shareHelper.loginWeixin();
			break;
		default:
			break;
		}
	}

	private void performLogin() {
		String username = phoneInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		// Checks run in order: empty username, empty password, then fewer than 6 characters after
		// trimming; for example " 12345 " trims to 5 characters and is rejected.
		if (TextUtils.isEmpty(username)) {
			showToast("用户名不能为空");
		} else if (TextUtils.isEmpty(password)) {
			showToast("密码不能为空");
		} else if (password.length() < 6) {
			showToast("密码不能少于6位");
		} else {
			if (!Utility.isNetworkAvailable(this)) {
				showToastResId(R.string.network_not_connected);
				return;
			}
			// The number is saved before the request, so restoreSavedPhone shows it next time even
			// if login fails.
			AppConfig.getInstance(this).setLatestLoginUser(username);

			String url = AppConfig.getInstance(this).getLoginUrl();
			HashMap<String, String> param = CommonParams.buildCommonParams(this);
			param.put("uid", username);
			// Each digest is the MD5 of the password joined with a fixed suffix; only the first
			// also goes into the signature.
			String primaryPwd = Utility.md5Hex(password + "http://www.cardapp.example/", false);
			String partnerPwd = Utility.md5Hex(password + "http://www.partner.example/", false);
			param.put("pwd", primaryPwd);
			param.put("pwd9188", partnerPwd);
			param.put("merchantacctId", "YOUR_MERCHANT_ACCT_ID");
			param.put("signType", "1");
			// The signed text joins signType, merchantacctId, uid, pwd and the key in this fixed
			// order, then its MD5 becomes signMsg.
			String vervifySignMsg = "signType=1&merchantacctId=YOUR_MERCHANT_ACCT_ID&uid=" + username + "&pwd=" + primaryPwd + "&key=YOUR_SIGN_KEY";
			param.put("signMsg", Utility.md5Hex(vervifySignMsg, true));
			// All parameters travel as request headers.
			new BaseRequest.Builder().setUrl(url).setHeaders(param).execute(new ResultCallback<XmlHelperData>() {
				@Override
				public void onError(Request request, Exception e) {
					Message message = handler.obtainMessage();
					message.what = 101;
					message.obj = e.getMessage();
					message.sendToTarget();
				}

				@Override
				public void onSuccess(XmlHelperData respData) throws XmlPullParserException, IOException {
					String code = respData.getCode();
					// Only code "1" counts as success; any other code posts no message.
					if ("1".equals(code)) {
						handler.sendEmptyMessage(100);
					}
				}

				@Override
				public void onFailure(String msg) {
					Message message = handler.obtainMessage();
					message.what = 101;
					message.obj = msg;
					message.sendToTarget();
				}

				@Override
				public void onInfo(String header, String body) {
					// The response header and body are saved through AppConfig.saveAtlLogin.
					AppConfig.getInstance(LoginActivity.this).saveAtlLogin(header, body, "");
				}
			});
			// One dialog is created and reused; it is cancelable and is shown after the request
			// starts, to be dismissed by the handler.
			if (progressDialog == null) {
				progressDialog = Utility.createDefaultLoadingDialog(this);
				progressDialog.setCancelable(true);
			}
			progressDialog.show();
		}
	}

}
