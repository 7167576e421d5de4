package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

/**
 * What comes after a report application (identity check) was sent. The arguments carry "success",
 * "tip" (the server's message), "requestCode", "accountId" and "showBack". After a sent
 * application the credit centre texts an identity code, which opens the report; the page leads
 * to the code entry, or back to the identity questions to apply again. After a password reset
 * (requestCode 300) it leads to the login instead.
 */
public class FragmentCIDealAfterApply extends CIBaseFragment implements View.OnClickListener {
	private boolean success;
	private String tip;
	private int requestCode;
	private String accountId;
	private boolean showBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			success = args.getBoolean("success", false);
			tip = args.getString("tip");
			requestCode = args.getInt("requestCode", 0);
			accountId = args.getString("accountId");
			showBack = args.getBoolean("showBack", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_credit_info_deal_after_apply, container, false);
		((TextView) view.findViewById(R.id.header_title)).setText("征信报告");
		View back = view.findViewById(R.id.header_back);
		back.setOnClickListener(this);
		back.setVisibility(showBack ? View.VISIBLE : View.GONE);

		TextView resultView = (TextView) view.findViewById(R.id.apply_result);
		TextView tipView = (TextView) view.findViewById(R.id.apply_tip);
		Button primaryButton = (Button) view.findViewById(R.id.input_authcode);
		Button reapplyButton = (Button) view.findViewById(R.id.reapply);
		primaryButton.setOnClickListener(this);
		reapplyButton.setOnClickListener(this);

		if (requestCode == 300) {
			resultView.setText("密码重置申请已提交");
			tipView.setText(TextUtils.isEmpty(tip) ? "重置结果将通过短信发送到您的手机，收到后请用新密码登录。" : tip);
			primaryButton.setText("去登录");
			reapplyButton.setVisibility(View.GONE);
		} else {
			resultView.setText(success ? "申请已提交" : "报告申请");
			tipView.setText(TextUtils.isEmpty(tip)
					? "征信中心会在24小时内把身份验证码发送到您的手机，收到后输入验证码即可查看信用报告。" : tip);
			primaryButton.setText("输入身份验证码");
			reapplyButton.setText("重新申请");
			// A sent application needs no second one.
			reapplyButton.setVisibility(success ? View.GONE : View.VISIBLE);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.header_back:
			getActivity().finish();
			break;
		case R.id.input_authcode:
			if (requestCode == 300) {
				intent.setClass(getActivity(), CreditInfoLoginActivity.class);
				intent.putExtra("requestCode", 300);
			} else {
				intent.setClass(getActivity(), CreditInfoAuthCodeActivity.class);
				intent.putExtra("accountId", accountId);
			}
			startActivity(intent);
			break;
		case R.id.reapply:
			intent.setClass(getActivity(), CreditInfoAuthenticationActivity.class);
			intent.putExtra("accountId", accountId);
			startActivity(intent);
			break;
		}
	}
}
