/*
 * Shows the after-apply fragment with a back control, passing on the tip, success, requestCode and
 * accountId extras. When they are absent the fragment gets null, false, 0 and null, as when the
 * entrance screen opens this one with only accountId. An Integer FINISH_CODE on EventBus closes
 * it; registration in onCreate is paired with unregistration in onDestroy.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.ralbemex.chazhengxin.R;

import de.greenrobot.event.EventBus;

public class CreditInfoDealAfterApplyActivity extends BaseActivity {
	private String tip;
	private boolean success;
	private int requestCode;
	private String accountId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_credit_info_after_apply);
		tip = getIntent().getStringExtra("tip");
		success = getIntent().getBooleanExtra("success", false);
		requestCode = getIntent().getIntExtra("requestCode", 0);
		accountId = getIntent().getStringExtra("accountId");
		EventBus.getDefault().register(this);
		showFragment();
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
	
	private void showFragment(){
		FragmentTransaction f = getSupportFragmentManager().beginTransaction();
		FragmentCIDealAfterApply fragment = new FragmentCIDealAfterApply();
		Bundle bundle = new Bundle();
		bundle.putString("tip", tip);
		bundle.putBoolean("success", success);
		bundle.putInt("requestCode", requestCode);
		bundle.putString("accountId", accountId);
		// Always true from this screen, so the fragment is told to show its back control.
		bundle.putBoolean("showBack", true);
		fragment.setArguments(bundle);
		f.replace(R.id.credit_info_after_apply, fragment);
		f.commit();
	}
	
}
