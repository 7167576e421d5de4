/*
 * Rate screen with two tabs that page between two fragments. initViews fills the fragment list,
 * hands the pager an adapter that serves from that list, and binds the tab strip to the pager
 * using titles in the same order. Page changes need no handling here, and back closes the screen.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.ui.CaiyiSwitchTitle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaxShowActivity extends BaseActivity implements View.OnClickListener,CaiyiSwitchTitle.OnPageChangeCallback{
    private CaiyiSwitchTitle switchTitle;
    private ViewPager viewPager;
    /**
     * Tab titles are matched to fragments by position, so title i labels fragment i.
     */
    private final String[] tabTitles = {"家庭住房","经济适用房"};
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_tax);
        initViews();
    }

    private void initViews() {
        switchTitle = (CaiyiSwitchTitle)findViewById(R.id.tax_show_tab);
        viewPager = (ViewPager)findViewById(R.id.view_pager);

        fragments = new ArrayList<>();
        FragmentTaxComm fragmentTaxComm = new FragmentTaxComm();
        FragmentTaxJingJi fragmentTaxJingJi = new FragmentTaxJingJi();
        fragments.add(fragmentTaxComm);
        fragments.add(fragmentTaxJingJi);

        // The adapter reads the fragments field, so the list must be filled before the adapter is
        // set.
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));

        switchTitle.bindViewPager(viewPager, Arrays.asList(tabTitles),this);
        findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.header_title)).setText("费率");
    }

    @Override
    public void onPageChanged(int currentPage) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
        }
    }

    /**
     * Serves pages straight from the outer fragments list, so its page count always equals the
     * list's size.
     */
    class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return  fragments.size();
        }
    }
}
