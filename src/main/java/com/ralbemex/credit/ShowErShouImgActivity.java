package com.ralbemex.credit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

/**
 * Explains the terms of the second-hand house form of the house-tax calculator (holding period,
 * "满五唯一", original price) and which taxes a second-hand sale pays.
 */
public class ShowErShouImgActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_ershou_img);
		((TextView) findViewById(R.id.header_title)).setText("二手房税费说明");
		findViewById(R.id.header_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		}
	}
}
