package com.ralbemex.credit;

import android.os.Bundle;

import com.ralbemex.chazhengxin.R;

/**
 * The offers home page (the "优惠" tab page, SaleMainFragment) on a screen of its own, as opened
 * by links of type 14.
 */
public class EnjoyFavorableActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enjoy_favorable);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.enjoy_favorable_content, new SaleMainFragment()).commit();
		}
	}
}
