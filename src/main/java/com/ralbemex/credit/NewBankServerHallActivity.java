/*
 * Hosts a single fragment: reads the KEY_BANKID string extra and puts
 * NewBankServerHallFragment.newInstance(bankId) into frame_layout with a replace transaction
 * committed in onCreate.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralbemex.chazhengxin.R;

/**
 * 新银行大厅
 * @ClassName NewBankServerHallActivity
 */
public class NewBankServerHallActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_bankserver_hall);
		String bankId = getIntent().getStringExtra("KEY_BANKID");

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.frame_layout,NewBankServerHallFragment.newInstance(bankId));
		ft.commit();
	}
}
