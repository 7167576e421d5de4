/*
 * Hosts the login fragment with a back control, passing it the initAccount flag (true by default)
 * and requestCode (0 by default). Tips from the fragment appear as toasts, and any Integer event
 * on EventBus closes the screen.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CreditInfoEventData;
import com.ralbemex.util.Utility;

import de.greenrobot.event.EventBus;

public class CreditInfoLoginActivity extends BaseActivity {
	private int requestCode;
	private boolean initAccount = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_credit_info_login);
		initAccount = getIntent().getBooleanExtra("initAccount", true);
		requestCode = getIntent().getIntExtra("requestCode", 0);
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
		// Unlike the other flow screens, this does not compare with FINISH_CODE: any Integer
		// posted closes it.
		finish();
	}
	
	private void showFragment(){
		FragmentTransaction f = getSupportFragmentManager().beginTransaction();
		FragmentCILogin fragment = new FragmentCILogin(CreditInfoMainActivity.PageType.LOGIN.getCode());
		Bundle bundle = new Bundle();
		bundle.putInt("requestCode", requestCode);
		bundle.putBoolean("initAccount", initAccount);
		bundle.putBoolean("showBack", true);
		fragment.setArguments(bundle);
		// An own callback: EventBus takes every public onEvent* method of this activity for a subscriber.
		fragment.setObserver(new CreditInfoMainActivity.CreditInfoCallback() {
			// Event data from the fragment is ignored; only tips are shown.
			@Override
			public void onEventData(CreditInfoEventData event) {
			}

			@Override
			public void onTipUpdated(String tip) {
				// Null or empty tips are dropped, so no blank toast appears.
				if (!TextUtils.isEmpty(tip)) {
					Utility.showToast(CreditInfoLoginActivity.this, tip);
				}
			}
		});
		f.replace(R.id.credit_info_login, fragment);
		f.commit();
	}
}
