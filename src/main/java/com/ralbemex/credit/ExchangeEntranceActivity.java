/*
 * Offers two ways to use the link passed in the "exchangeUrl" extra: copy it, trimmed, to the
 * clipboard, or hand it to another app with ACTION_VIEW.
 */
package com.ralbemex.credit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

public class ExchangeEntranceActivity extends BaseActivity implements View.OnClickListener{
	private String exchangeUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_entrance);
		exchangeUrl = getIntent().getStringExtra("exchangeUrl");
		initViews();
	}
	private void initViews(){
		TextView header = (TextView)findViewById(R.id.header_title);
		header.setText("选择兑换方式");
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.copy_url_btn).setOnClickListener(this);
		findViewById(R.id.open_in_explore_btn).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.header_back:
			finish();
			break;
		case R.id.copy_url_btn:
			ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(exchangeUrl.trim());
			showToast("兑换地址已复制到剪贴板");
			break;
		case R.id.open_in_explore_btn:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(exchangeUrl)));
			break;
		}
		// Runs after every click, so the screen closes once the link is copied or opened.
		finish();
	}
}
