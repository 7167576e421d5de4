/*
 * Hosts EmailImportFragment for importing bills from email and closes itself when the
 * ADDCREDITCARD_SHOULDFINISH broadcast arrives. initViews sets up the header and places the
 * fragment on every onCreate, including recreation. The right header button opens the FAQ list
 * with the EMAIL query type.
 */
package com.ralbemex.credit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.BankDataManager;

public class EmailImportActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_email_import);
		
		initViews();
		
		IntentFilter filter=new IntentFilter("ADDCREDITCARD_SHOULDFINISH");
		// finishReceiver is usable here although declared last, because field initializers run at
		// construction, before onCreate.
		registerReceiver(finishReceiver, filter);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(finishReceiver!=null){
			unregisterReceiver(finishReceiver);
		}
	}
	public void initViews() {
		findViewById(R.id.header_back).setOnClickListener(this);
		// Both setText calls below target this view, so the header ends up showing the later
		// title, 导入账单.
		TextView titleView = (TextView)findViewById(R.id.header_title);
		titleView.setText("添加邮箱账单");
		
		TextView rightView = (TextView)findViewById(R.id.header_right);
		rightView.setVisibility(View.VISIBLE);
		rightView.setTextSize(10);
		titleView.setText("导入账单");
		rightView.setText("常见问题");
		rightView.setOnClickListener(this);
		rightView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_questions), null, null);
		
		EmailImportFragment fragment = new EmailImportFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.email_fragment, fragment);
		fragmentTransaction.commit();
	}
	private class EmailFinishReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the matching action finishes the activity; the filter already limits delivery
			// to that action.
			if(intent!=null && intent.getAction().equals("ADDCREDITCARD_SHOULDFINISH")){
				finish();
			}
		}
		
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.header_right:
				// No bank id is passed, unlike the online-banking import screen.
				intent.setClass(EmailImportActivity.this, ImportFAQListActivity.class);
				intent.putExtra("type", BankDataManager.BankQueryType.EMAIL.toString());
				
				startActivity(intent);
			break;
		default:
			break;
		}
	}

	private EmailFinishReceiver finishReceiver = new EmailFinishReceiver();

}
