/*
 * Hosts FragmentCIMain inside this activity for a report update, passing it an account status read
 * from the launching intent. Any non-empty status other than UPDATE_TODAY or UPDATE_2_7_DAY is
 * replaced with GOING_TO_UPDATE before being handed on. A null or empty status passes through
 * unchanged.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.ralbemex.chazhengxin.R;

/**
 * 征信报告更新Activity
 */
public class CreditInfoUpdateActivity extends BaseActivity implements View.OnClickListener{

    private String accountStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_info_update);

        accountStatus = getIntent().getStringExtra("accountStatus");

        showMainFragment();
    }

    private void showMainFragment(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        FragmentCIMain fragment = new FragmentCIMain();

        Bundle args = new Bundle();

        // Example: UPDATE_2_7_DAY is kept as it is, while any other named status is turned into
        // GOING_TO_UPDATE.
        if(!TextUtils.isEmpty(accountStatus) && !accountStatus.equals(CreditInfoMainActivity.ReportStatus.UPDATE_TODAY.toString())
                && !accountStatus.equals(CreditInfoMainActivity.ReportStatus.UPDATE_2_7_DAY.toString())) {
            accountStatus = CreditInfoMainActivity.ReportStatus.GOING_TO_UPDATE.toString();
        }

        // The fragment receives the status and the inActivity flag only through these arguments,
        // which are set before the transaction commits.
        args.putString("accountStatus", accountStatus);
        args.putBoolean("inActivity", true);

        fragment.setArguments(args);

        fragmentTransaction.replace(R.id.credit_info_update, fragment);

        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
        }
    }
}
