/*
 * Hosts FragmentCard under the activity's own header. The activity sets the title and the back
 * button, and passes hideHeader as true in the fragment's arguments.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

/**
 * 卡小秘页面，承载 FragmentCard
 */
public class CardActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);
		showCardFragment2();
	}

	public void showCardFragment2() {
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.header_title)).setText("卡小秘");
        FragmentCard fragment = new FragmentCard();
        Bundle bundle = new Bundle();
        bundle.putBoolean("hideHeader", true);
        fragment.setArguments(bundle);
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container, so calling this method again
        // still leaves one card fragment.
        fm.replace(R.id.card_fragment, fragment);
        fm.commit();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.header_back:
			finish();
			break;
		}
	}
}
