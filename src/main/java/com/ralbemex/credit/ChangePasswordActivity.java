/*
 * Lets the user change the account password. submit checks the old and new passwords and the
 * network, then starts a ResponseCodeRequest whose outcome comes back as a Message on handler. The
 * handler first dismisses the loading dialog. It then shows the returned text or a failure toast,
 * or on success clears the stored login info and sends the user to LoginActivity. Only one request
 * is sent at a time, since submit does nothing while requestTask is running.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.net.ResponseCodeRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

import java.util.HashMap;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	EditText oldPassword, newPassword;
	ImageView eyeIcon;

	ProgressDialog progressDialog;
	Button confirmButton;
	ResponseCodeRequest requestTask;
	/**
	 * Starts true, so the first tap on the eye sets it false and masks the new password; this
	 * class does not set how the field looks before any tap.
	 */
	private boolean passwordVisible = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText("修改密码");
		oldPassword = (EditText) findViewById(R.id.oldpasswordinput);
		newPassword = (EditText) findViewById(R.id.newpasswordinput);
		newPassword.setHint(String.format(getResources().getString(
				R.string.hint_setpassword), 6));

		eyeIcon = (ImageView) findViewById(R.id.eye);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);
		eyeIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.eye:
			togglePasswordVisibility();
			break;
		case R.id.confirm:
			submit();
			break;
		default:
			break;
		}

	}

	private void togglePasswordVisibility() {
		passwordVisible = !passwordVisible;
		if (passwordVisible) {
			eyeIcon.setImageResource(R.drawable.login_see);
			newPassword
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			// After the transformation method changes, the cursor moves to the length of the
			// trimmed text, e.g. "abc123" puts it at 6; empty text skips the move.
			String info = newPassword.getText().toString().trim();
			if (!TextUtils.isEmpty(info)) {
				int pos = info.length();
				newPassword.setSelection(pos);
			}
		} else {
			eyeIcon.setImageResource(R.drawable.login_no_see);
			newPassword.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			// Same cursor placement as the visible branch, applied after masking is switched on.
			String info = newPassword.getText().toString().trim();
			if (!TextUtils.isEmpty(info)) {
				int pos = info.length();
				newPassword.setSelection(pos);
			}
		}
	}

	private void submit() {
		String oldPassStr = oldPassword.getText().toString().trim();
		String newPassStr = newPassword.getText().toString().trim();
		// Checks run in this order and stop at the first failure with a toast: empty old password,
		// a new password matched by Utility.containsPatternMatch (Chinese characters, per the
		// toast), a new password that is empty or under 6 characters, then no network.
		if(TextUtils.isEmpty(oldPassStr)){
			showToast("原密码不能为空");
			return;
		}
		if(Utility.containsPatternMatch(newPassStr)){
			showToast("新密码不可以有中文字符");
			return;
		}
		if (TextUtils.isEmpty(newPassStr) || newPassStr.length() < 6) {
			showToast("新密码长度至少为6位");
			return;
		}
		if (!Utility.isNetworkAvailable(ChangePasswordActivity.this)) {
			showToastResId(R.string.network_not_connected);
			return;
		}
		// A tap while the previous request is still running is ignored without any message;
		// otherwise a fresh task is created and started.
		if (requestTask == null || !requestTask.isRunning()) {
			AppConfig config = AppConfig.getInstance(this);
			String url = config.getModifyUserInfoUrl();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("oldPwd", oldPassStr);
			params.put("newPwd", newPassStr);
			// modifFlag is always sent as "0" alongside both passwords.
			params.put("modifFlag", "0");
			requestTask = new ResponseCodeRequest(this, handler, url, params);
			requestTask.start();
			// The dialog is built on the first submit and reused after that, and the user can
			// cancel it.
			if (progressDialog == null) {
				progressDialog = Utility.createDefaultLoadingDialog(this);
				progressDialog.setCancelable(true);
			}
			progressDialog.show();
		}
	}

	/**
	 * This Handler is created as a field on the activity's main thread, so messages from the
	 * request thread are handled on the UI thread; the dialog is dismissed for every message, even
	 * codes that no case handles.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			switch (msg.what) {
			// Shows the server-supplied text that msg.obj carries as a String.
			case 1048589: {
				String retMsg = (String) msg.obj;
				showToast(retMsg);
				break;
			}
			// The saved login is cleared before LoginActivity starts, and then
			// finishGroupAActivities runs and this screen finishes, so the user must sign in again
			// with the new password.
			case 1048581:
				showToast("修改成功,请重新登录");
				AppConfig.getInstance(ChangePasswordActivity.this)
						.clearLoginInfo();
				Intent intent = new Intent();
				intent.setClass(ChangePasswordActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finishGroupAActivities();
				finish();
				break;
			// Shows a generic request-failed toast; the dialog was already dismissed above.
			case 1048576:
				showToast("请求失败");
				break;
			}

		}

	};
}
