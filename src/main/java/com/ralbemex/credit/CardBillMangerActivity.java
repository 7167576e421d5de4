/*
 * On creation, places the fragment from FragmentCard.newInstance(true) in the layout's fragment
 * container.
 */
package com.ralbemex.credit;

import android.os.Bundle;

import com.ralbemex.chazhengxin.R;

/**
 * 账单管家
 */
public class CardBillMangerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_bill_manger);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment,FragmentCard.newInstance(true)).commit();
    }

}
