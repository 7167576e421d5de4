package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

/**
 * First step of the credit-report flow while the user is not logged in to the app: asks for the
 * app login. A successful login is announced on the EventBus (1048630), on which the entry page
 * queries the report status again and rebuilds the flow.
 */
public class FragmentNotLoginClient extends CIBaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_credit_info_not_login, container, false);
		view.findViewById(R.id.login_btn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// Opens the login page, since this page only shows while logged out.
			Utility.startActivityIfLoggedIn(getActivity(), null, new Intent());
			break;
		}
	}
}
