/*
 * Hosts the identity-check fragment for the credit flow and shows the tips that fragment reports.
 * onCreate copies the requestCode, questionList and accountId extras into the fragment's
 * arguments, builds it with the AUTHENTICATION page code (50) and registers this activity as its
 * observer, so onTipUpdated calls land in showTip. Missing extras pass through as their defaults:
 * requestCode 0, a null question list and a null account id.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.AuthenticationQuestionData;
import com.ralbemex.data.CreditInfoEventData;

import java.util.ArrayList;
import java.util.List;

/**
 * 身份验证页面
 */
public class CreditInfoAuthenticationActivity extends BaseActivity implements CreditInfoMainActivity.CreditInfoCallback{
	private int requestCode;
	private String accountId;
	private List<AuthenticationQuestionData> questions;
	
	private View tipView;
	private TextView checkTip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_info_authentication);
		requestCode = getIntent().getIntExtra("requestCode", 0);
		// getParcelableArrayListExtra returns an ArrayList, which is why the cast back when
		// building the bundle holds.
		questions = getIntent().getParcelableArrayListExtra("questionList");
		accountId = getIntent().getStringExtra("accountId");
		initViews();
		//add fragment
		Bundle bundle = new Bundle();
		bundle.putInt("requestCode", requestCode);
		bundle.putParcelableArrayList("questionList",(ArrayList<? extends Parcelable>)questions);
		bundle.putString("accountId", accountId);
		FragmentCIAuthentication fragment = new FragmentCIAuthentication(CreditInfoMainActivity.PageType.AUTHENTICATION.getCode());
		fragment.setArguments(bundle);
		fragment.setObserver(this);
		FragmentTransaction f = getSupportFragmentManager().beginTransaction();
		f.replace(R.id.fragment_content, fragment);
		f.commit();
	}
	
	private void initViews(){
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText("身份验证");
		findViewById(R.id.header_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tipView = findViewById(R.id.tip);
		checkTip = (TextView) findViewById(R.id.check_tip);
		// Starts with the tip area hidden until the fragment reports a tip.
		showTip("");
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	/**
	 * Event data from the fragment is ignored here; only tips are acted on.
	 */
	@Override
	public void onEventData(CreditInfoEventData event){
	}
	
	//显示提示，提示为空时隐藏
	private void showTip(String tip){
		// Null and empty both hide the area with GONE, so it takes no layout space; any other text
		// shows it.
		if(TextUtils.isEmpty(tip)){
			tipView.setVisibility(View.GONE);
		}else{
			tipView.setVisibility(View.VISIBLE);
			checkTip.setText(tip);
		}
	}

	@Override
	public void onTipUpdated(String tip) {
		showTip(tip);
	}
}
