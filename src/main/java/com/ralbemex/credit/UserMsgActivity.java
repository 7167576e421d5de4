package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbemex.adapter.UserMsgAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.UserMsg;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Shows the user's message list. Tapping the empty view reloads it.
 */
public class UserMsgActivity extends BaseActivity implements OnClickListener {

	private ListView messageList;
	private View emptyView;
	private UserMsgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usermsg);
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText("消息");

		emptyView = findViewById(R.id.usermsg_nodate);
		emptyView.setVisibility(View.GONE);
		// The empty view doubles as a retry button.
		emptyView.setOnClickListener(this);

		messageList = (ListView) findViewById(R.id.usermsg_list);
		adapter = new UserMsgAdapter(this);
		messageList.setAdapter(adapter);

		loadMessages();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.usermsg_nodate:
			loadMessages();
			break;
		}
	}

	private void loadMessages() {
		// With no network, only a toast is shown and the empty view is not made visible.
		if (!Utility.isNetworkAvailable(this)) {
			showToast("网络不给力");
			return;
		}
		showDefaultLoadingDialog();
		emptyView.setVisibility(View.GONE);
		String url = AppConfig.getInstance(this).getMessageListUrl();
		HashMap<String, String> params = CommonParams.buildCommonParams(this);
		new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				dismissLoadingDialog();
				emptyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(String response) throws XmlPullParserException, IOException {
				dismissLoadingDialog();
				// An empty response shows the empty view but leaves any earlier items in the
				// adapter.
				if (TextUtils.isEmpty(response)) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					Gson gson = new Gson();
					// The response is parsed as a JSON array of UserMsg.
					List<UserMsg> list = gson.fromJson(response, new TypeToken<List<UserMsg>>() {
					}.getType());
					adapter.replaceItems(list);
				}
				// The unread flag is cleared and the refresh broadcast sent after every response,
				// including an empty one.
				AppConfig.getInstance(UserMsgActivity.this).setNewUserMsg(false);
				sendBroadcast(new Intent("com.ralbemex.action.BCAST_REFRESHMSGALARM"));// 刷新有未读消息提示
			}

			@Override
			public void onFailure(String message) {
				dismissLoadingDialog();
				emptyView.setVisibility(View.VISIBLE);
			}
		});
	}

}
