/*
 * Lets the user set a nickname. The name is checked locally and then sent through a
 * ResponseCodeRequest that reports back by posting messages to a Handler. The handler first closes
 * the progress dialog, then shows an error toast, shows the server's message, or saves the sent
 * name in AppConfig, returns RESULT_OK and finishes.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.net.ResponseCodeRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

import java.util.HashMap;

public class ChangeNickNameActivity extends BaseActivity implements View.OnClickListener {

	EditText nicknameInput;
	ResponseCodeRequest nickNameTask;
	ProgressDialog progressDialog;
	Button confirmButton;
	/**
	 * Set just before the request starts, so the handler saves exactly the name that was sent, not
	 * whatever is in the field later.
	 */
	private String pendingNickName;
	
	/**
	 * msg.obj is read as a String only for the code whose branch shows it as a toast. Codes not
	 * listed only close the dialog.
	 */
	private Handler messageHandler6 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			switch (msg.what) {
			case 1048576:
				showToast("请求异常");
				break;
			case 1048581:
				showToast("设置成功");
				AppConfig.getInstance(ChangeNickNameActivity.this).setNickName(pendingNickName);
				setResult(RESULT_OK, null);
				finish();
				break;
			case 1048589:
				showToast((String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		init();
	}
	
	void init(){
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText("昵称");
		nicknameInput = (EditText) findViewById(R.id.nicknameinput);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.confirm:
			submitNickName();
			break;
		}
	}
	
	/**
	 * Checks run in order: empty after trim, then network. A tap while the previous task is still
	 * running does nothing. The progress dialog is created once, can be cancelled by the user and
	 * is reused by later submissions.
	 */
	private void submitNickName(){
		String nickName=nicknameInput.getText().toString().trim();
		if(TextUtils.isEmpty(nickName)){
			showToast("用户名不能为空");
		}else if(!Utility.isNetworkAvailable(this)){
			showToastResId(R.string.network_not_connected);
		}else{
			if(nickNameTask == null || !nickNameTask.isRunning()) {
				pendingNickName=nickName;
				String chgNickNameUrl = AppConfig.getInstance(this).getChgNickNameUrl();
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", nickName);
				nickNameTask = new ResponseCodeRequest(this, messageHandler6, chgNickNameUrl, params);
				nickNameTask.start();
				if(progressDialog == null) {
					progressDialog = Utility.createDefaultLoadingDialog(ChangeNickNameActivity.this);
					progressDialog.setCancelable(true);
				}
				progressDialog.show();
			}
		}
	}
}
