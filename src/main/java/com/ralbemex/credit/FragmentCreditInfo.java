/*
 * Shows one of several credit-info screens in the credit_info_content container. A logged-out user
 * always gets FragmentCIMain; otherwise the screen follows the credit-info status in AppConfig.
 * The root view is inflated once and reused, and the child screen is chosen on that first
 * inflation. onResume picks the screen again when the stored status differs from the last one
 * used.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.AppConfig;

public class FragmentCreditInfo extends Fragment {

	FragmentManager fragmentManager;
	View contentView;
	/**
	 * Status used for the last choice while logged in; it starts at 0 and is not changed on the
	 * logged-out path.
	 */
	int lastStatus = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity's fragment manager is used, so the replacements happen on the activity's
		// own stack.
		fragmentManager = getActivity().getSupportFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Later calls reuse the same view and skip choosing the screen again.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_credit_info,
					container, false);
			showCurrentFragment();
		}
		// A view can belong to only one parent, so it is detached from the old container before
		// being returned again.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		int currentStatus = AppConfig.getInstance(getActivity())
				.getCreditInfoStatus();
		// Example: if the last choice was made at status 0 and the status is now 400, the screen
		// changes to the account list.
		if (lastStatus != currentStatus) {
			showCurrentFragment();
		}
	}

	public void showCurrentFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (!AppConfig.getInstance(getActivity()).isLogin()) {
			FragmentCIMain fragment = new FragmentCIMain();
			transaction.replace(R.id.credit_info_content, fragment);
			transaction.commit();
		} else {
			int status = AppConfig.getInstance(getActivity())
					.getCreditInfoStatus();
			lastStatus = status;
			// Statuses up to 100, and exactly 200, show the main screen. 301 shows the after-apply
			// screen, 310 the login screen, and 400 or more the account list. Any other value
			// replaces nothing and commits an empty transaction.
			if (status <= 100) {
				FragmentCIMain fragment = new FragmentCIMain();
				transaction.replace(R.id.credit_info_content, fragment);
			} else if (status == 200) {
				FragmentCIMain fragment = new FragmentCIMain();
				transaction.replace(R.id.credit_info_content, fragment);
			} else if (status == 301) {
				// 显示申请后处理页面
				FragmentCIDealAfterApply fragment = new FragmentCIDealAfterApply();
				Bundle args = new Bundle();
				// The after-apply screen is opened here with its back view hidden.
				args.putBoolean("mShowBackView", false);
				fragment.setArguments(args);
				transaction.replace(R.id.credit_info_content, fragment);
			} else if (status == 310) {
				// 显示登录界面
				FragmentCILogin loginFragment = new FragmentCILogin(
						CreditInfoMainActivity.PageType.LOGIN.getCode());
				transaction.replace(R.id.credit_info_content, loginFragment);
			} else if (status >= 400) {
				FragmentCIAccountList fragment = new FragmentCIAccountList();
				transaction.replace(R.id.credit_info_content, fragment);
			}
			transaction.commit();
		}
	}

}
