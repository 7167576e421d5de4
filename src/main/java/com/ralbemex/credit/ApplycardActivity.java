package com.ralbemex.credit;

import android.os.Bundle;

import com.ralbemex.chazhengxin.R;

/**
 * The card application home (the "办卡" tab page) on a screen of its own, for channels and links
 * that reach it outside the main tabs. The type_key extra ("TYPE_YY" puts the entry grid on top)
 * goes on to the page.
 */
public class ApplycardActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applycard);
		if (savedInstanceState == null) {
			FragmentApplyCard fragment = FragmentApplyCard.newInstance(getIntent().getStringExtra("type_key"));
			getSupportFragmentManager().beginTransaction().replace(R.id.applycard_content, fragment).commit();
		}
	}
}
