package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CreditInfoEventData;

/**
 * Opens a credit-centre account outside the report flow (from the login and password-reset
 * pages): FragmentCIRegisterFirst, then FragmentCIRegisterSecond with the first step's data, then
 * the identity questions for the new account. Tips of the steps show in the tip bar.
 */
public class CreditInfoRegisterFirstActivity extends BaseActivity implements CreditInfoMainActivity.CreditInfoCallback {
	private View tipView;
	private TextView checkTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_info_register);
		((TextView) findViewById(R.id.header_title)).setText("注册");
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tipView = findViewById(R.id.tip);
		checkTip = (TextView) findViewById(R.id.check_tip);
		onTipUpdated("");

		Fragment current = savedInstanceState == null ? null : getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		if (current instanceof FragmentCIRegisterSecond) {
			((FragmentCIRegisterSecond) current).setObserver(this);
		} else if (current instanceof FragmentCIRegisterFirst) {
			((FragmentCIRegisterFirst) current).setObserver(this);
		} else {
			FragmentCIRegisterFirst fragment = new FragmentCIRegisterFirst(CreditInfoMainActivity.PageType.REGISTER_FIRST.getCode());
			fragment.setObserver(this);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_content, fragment);
			transaction.commit();
		}
	}

	@Override
	public void onEventData(CreditInfoEventData event) {
		if (event.getPagerId() == CreditInfoMainActivity.PageType.REGISTER_FIRST) {
			FragmentCIRegisterSecond second = new FragmentCIRegisterSecond(CreditInfoMainActivity.PageType.REGISTER_SECOND.getCode());
			second.setObserver(this);
			second.setArguments(event.getDeliverData());
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			transaction.replace(R.id.fragment_content, second);
			transaction.commitAllowingStateLoss();
		} else if (event.getPagerId() == CreditInfoMainActivity.PageType.REGISTER_SECOND) {
			// The new account goes on to the identity check, which asks for the report.
			Intent intent = new Intent(this, CreditInfoAuthenticationActivity.class);
			intent.putExtra("accountId", event.getDeliverData().getString("accountId"));
			startActivity(intent);
			finish();
		}
	}

	/** An empty tip hides the tip bar. */
	@Override
	public void onTipUpdated(String tip) {
		if (TextUtils.isEmpty(tip)) {
			tipView.setVisibility(View.GONE);
		} else {
			tipView.setVisibility(View.VISIBLE);
			checkTip.setText(tip);
		}
	}
}
