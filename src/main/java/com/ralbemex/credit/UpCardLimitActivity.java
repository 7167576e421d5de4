/*
 * Shows the card-limit-increase message screen by inflating its layout; it adds no other
 * behaviour.
 */
package com.ralbemex.credit;

import android.os.Bundle;

import com.ralbemex.chazhengxin.R;

/**
 * 提额消息
 *
 */
public class UpCardLimitActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_limit);
    }
}
