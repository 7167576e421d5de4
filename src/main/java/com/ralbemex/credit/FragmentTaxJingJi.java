/*
 * Shows the fixed layout fragment_tax_show_jingji, inflated with the container's layout params and
 * left for the fragment manager to attach.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbemex.chazhengxin.R;

public class FragmentTaxJingJi extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tax_show_jingji,container, false);
	}
}
