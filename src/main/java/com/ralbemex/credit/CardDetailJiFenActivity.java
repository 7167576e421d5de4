/*
 * Shows one bank's page. The bank id from the intent goes to a FragmentFonta, which is the only
 * page of a CustomViewPager, and the header shows that bank's full name with a back button that
 * finishes the activity.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.adapter.FragmentTabAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.ui.CustomViewPager;

import java.util.ArrayList;

public class CardDetailJiFenActivity extends BaseActivity {

	private String bankId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_jifen);
		CustomViewPager pager = (CustomViewPager) findViewById(R.id.carddetail_viewpager);

		// bankId must be read before initHeader, which looks up the title by it.
		bankId = getIntent().getStringExtra("bankId");
		initHeader();
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(FragmentFonta.newInstance(bankId));
		pager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));
	}

	private void initHeader() {
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.header_title)).setText(RalbemexMap.getFullBankNameById(bankId));
	}

}
