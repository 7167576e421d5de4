package com.ralbemex.credit;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralbemex.chazhengxin.R;

/**
 * Shows a credit report on a screen of its own (FragmentCIReport with its back button). The
 * report comes as "accountData" from the account list, or is fetched when only "accountId" is
 * given, e.g. after the auth code was accepted. The account status decides the update button; a
 * caller that passes none has just reached a report, so ACHIEVE_REPORT is assumed until the
 * fragment refreshes it.
 */
public class CreditInfoReportActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_info_report);
		if (savedInstanceState != null) {
			return;
		}
		String accountStatus = getIntent().getStringExtra("accountStatus");
		if (TextUtils.isEmpty(accountStatus)) {
			accountStatus = CreditInfoMainActivity.ReportStatus.ACHIEVE_REPORT.toString();
		}
		Bundle args = new Bundle();
		args.putBoolean("inActivity", true);
		args.putString("accountId", getIntent().getStringExtra("accountId"));
		args.putString("accountStatus", accountStatus);
		args.putSerializable("accountData", getIntent().getSerializableExtra("accountData"));
		FragmentCIReport fragment = new FragmentCIReport();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.credit_info_report, fragment).commit();
	}
}
