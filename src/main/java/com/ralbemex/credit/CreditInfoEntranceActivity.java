/*
 * Entrance page of the credit centre with two choices: apply opens the identity-check screen and
 * acquire opens the after-apply screen. Each choice passes only accountId, so those screens fall
 * back to their defaults for every other extra. It closes itself when FINISH_CODE is posted on
 * EventBus.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

import de.greenrobot.event.EventBus;

/**
 * 征信中心入口页面
 */
public class CreditInfoEntranceActivity extends BaseActivity implements OnClickListener{
	private String accountId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_info_entrance);
		accountId = getIntent().getStringExtra("accountId");
		EventBus.getDefault().register(this);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	//eventbus相关
	public void onEventMainThread(Integer s){
		if(CreditInfoMainActivity.FINISH_CODE.equals(s)){
			finish();
		}
	}
	
	private void initViews(){
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("征信中心");
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.apply).setOnClickListener(this);
		findViewById(R.id.acquire).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// One intent is built for every click and given its target class per case; the back button
		// case does not use it.
		Intent intent = new Intent();
		intent.putExtra("accountId", accountId);
		switch(v.getId()){
			case R.id.header_back:
				finish();
				break;
			case R.id.apply:
				intent.setClass(this, CreditInfoAuthenticationActivity.class);
				startActivity(intent);
				break;
			case R.id.acquire:
				intent.setClass(this, CreditInfoDealAfterApplyActivity.class);
				startActivity(intent);
				break;
		}
	}
	
}
