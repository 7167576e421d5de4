/*
 * Fills the header, app name and version text once in onCreate. Clicks on the back arrow and on
 * the phone line both go through one onClick switch.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

/**
 * 关于我们: the app's name and installed version, and the service hotline, which a tap dials.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Kept as a field so onClick dials exactly the number shown, read back from this view's text.
	 */
	private TextView phoneView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.header_title)).setText("关于我们");
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView) findViewById(R.id.about_app_name)).setText(getString(R.string.app_name));
		((TextView) findViewById(R.id.about_version)).setText("版本 " + Utility.getVersionName(this));
		phoneView = (TextView) findViewById(R.id.about_service_phone);
		phoneView.setText(Utility.getServicePhone(this));
		phoneView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow and the phone line share this listener; any other id matches no case and
		// does nothing.
		case R.id.header_back:
			finish();
			break;
		case R.id.about_service_phone:
			Utility.callPhone(this, phoneView.getText().toString());
			break;
		}
	}
}
