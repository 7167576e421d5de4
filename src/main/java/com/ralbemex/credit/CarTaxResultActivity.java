/*
 * Shows imported car tax results on two pages, a tax page and an insurance fee page, switched by a
 * tab bar bound to a ViewPager. The price, import tax, seat count and engine capacity extras are
 * read once in onCreate. They are handed to both fragments in one shared Bundle.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.ui.CaiyiSwitchTitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 进口车税费-计算结果页
 */
public class CarTaxResultActivity extends BaseActivity implements OnClickListener,
		CaiyiSwitchTitle.OnPageChangeCallback {

	private CaiyiSwitchTitle switchTitle;
	private ViewPager viewPager;
	private List<Fragment> pageFragments;
	private float totalPrice;
	private String importTax;
	private String seatCount;
	private String engineCapacity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_tax_result);
		// The price defaults to 0 when absent; the string extras become null.
		totalPrice = getIntent().getFloatExtra("totalPrice", 0);
		importTax = getIntent().getStringExtra("jinchukou");
		seatCount = getIntent().getStringExtra("seating");
		engineCapacity = getIntent().getStringExtra("engineCapacity");
		initViews();
	}

	private void initViews() {
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText(getResources().getString(R.string.car_tax_title));
		switchTitle = (CaiyiSwitchTitle) findViewById(R.id.caiyi_result);
		viewPager = (ViewPager) findViewById(R.id.pager);
		pageFragments = new ArrayList<Fragment>();
		Fragment fragmentCarTaxResult = new FragmentCarTaxResult();
		Fragment fragmentCarInsuranceFee = new FragmentCarInsuranceFee();
		// The same Bundle object becomes the arguments of both fragments, so both see the same
		// four values.
		Bundle bundle = new Bundle();
		bundle.putFloat("totalPrice", totalPrice);
		bundle.putString("engineCapacity", engineCapacity);
		bundle.putString("seating", seatCount);
		bundle.putString("jinchukou", importTax);
		fragmentCarTaxResult.setArguments(bundle);
		fragmentCarInsuranceFee.setArguments(bundle);
		pageFragments.add(fragmentCarTaxResult);
		pageFragments.add(fragmentCarInsuranceFee);
		viewPager.setAdapter(new CarTaxPagerAdapter(getSupportFragmentManager()));
		// tabTitles is a field initializer, so it is filled at construction even though it is
		// declared below; its order must match pageFragments.
		switchTitle.bindViewPager(viewPager, Arrays.asList(tabTitles), this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.header_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageChanged(int page) {

	}

	private final String[] tabTitles = { "购车税", "保险费" };

	class CarTaxPagerAdapter extends FragmentPagerAdapter {

		public CarTaxPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions follow the order the fragments were added: 0 is the tax page and 1 is the
			// insurance page.
			return pageFragments.get(position);
		}

		@Override
		public int getCount() {
			return pageFragments.size();
		}

	}

}
