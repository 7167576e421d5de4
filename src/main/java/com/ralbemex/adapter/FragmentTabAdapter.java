/*
 * Feeds a fragment pager from a fixed list of fragments given at construction; the page count is
 * the list's size and each page is the fragment at that index.
 */
package com.ralbemex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentTabAdapter extends BaseFragmentPagerAdapter {
	ArrayList<Fragment> fragments = new ArrayList<>();
	
	public FragmentTabAdapter(FragmentManager fm,ArrayList<Fragment> alFragments) {
		super(fm);
		// Copies the caller's list, so later changes to that list do not alter the pages.
		fragments.clear();
		fragments.addAll(alFragments);
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    super.destroyItem(container, position, object);
	}
}
