/*
 * Shows the online-banking bill import form for one bank by hosting EbankImportFragment, passing
 * it the bank record and the from-card-limit flag. The bank comes either as a serialized
 * SupportBankData extra or, when only a bankId is given, from BankDataManager.loadSupportBanks. In
 * that case bankHandler receives the reply and matches the bank by its full name before showing
 * the fragment. A receiver registered in onCreate and removed in onDestroy closes the screen on
 * the ADDCREDITCARD_SHOULDFINISH broadcast, and the header's right button opens this bank's FAQ
 * list.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.SupportBankData;
import com.ralbemex.util.BankDataManager;
import com.ralbemex.util.Utility;

import java.util.List;

public class EbankImportActivity extends BaseActivity implements View.OnClickListener{

	private TextView titleView;
	private SupportBankData bankData;
	
	private boolean fromBankList;
	private ProgressDialog loadingDialog3;
	
	private EbankFinishReceiver finishReceiver = new EbankFinishReceiver();
	
	private String bankId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ebank_import);
		
		bankData = (SupportBankData) getIntent().getSerializableExtra("SupportBankData");
		fromBankList = getIntent().getBooleanExtra(BankListActivity.EXTRA_FROM_CARD_LIMIT, false);
		bankId = getIntent().getStringExtra("bankId");
		// Loading is needed only when the extra is absent; if both the extra and bankId are
		// missing, nothing is loaded and no form appears.
		if(!TextUtils.isEmpty(bankId) && bankData == null){
			loadBankInfo();
		}
		
		initViews();
		
		IntentFilter filter=new IntentFilter("ADDCREDITCARD_SHOULDFINISH");
		registerReceiver(finishReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(finishReceiver!=null){
			unregisterReceiver(finishReceiver);
		}
	}
	
	private void loadBankInfo() {
		// The dialog is built on first use and only re-shown on later calls; bankHandler dismisses
		// it on every reply, whichever message arrives.
		if(loadingDialog3 == null){
			loadingDialog3 = Utility.createDefaultLoadingDialog(this);
		}else{
			loadingDialog3.show();
		}
		
		BankDataManager.loadSupportBanks(this, bankHandler);
	}
	
	public void initViews() {
		findViewById(R.id.header_back).setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.header_title);
		titleView.setText("添加网银账单");
		
		TextView rightView = (TextView)findViewById(R.id.header_right);
		rightView.setVisibility(View.VISIBLE);
		rightView.setTextSize(10);
		rightView.setText("常见问题");
		rightView.setOnClickListener(this);
		rightView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_questions), null, null);
		
		// When the bank has to be loaded, bankHandler shows the fragment instead;
		// showImportFragment uses titleView, which is set above.
		if(bankData != null){
			showImportFragment();
		}
	}
	
	private void showImportFragment() {
		// Puts the bank name in the title, e.g. a bank named X gives 添加X网银账单, replacing the
		// generic title set in initViews.
		titleView.setText("添加" + bankData.getBankName() + "网银账单");
		EbankImportFragment fragment = new EbankImportFragment();
		Bundle args = new Bundle();
		args.putSerializable("SupportBankData", bankData);
		args.putBoolean(BankListActivity.EXTRA_FROM_CARD_LIMIT, fromBankList);
		fragment.setArguments(args);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.ebank_fragment, fragment);
		fragmentTransaction.commit();
		
	}
	
	private class EbankFinishReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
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
			// Without bank data there is no bank name to map to an id, so the tap is ignored.
			if(bankData != null){
				intent.setClass(EbankImportActivity.this, ImportFAQListActivity.class);
				intent.putExtra("type", BankDataManager.BankQueryType.BANK.toString());
				intent.putExtra("bankId", RalbemexMap.getBankIdByName(bankData.getBankName()));
				
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		
	}
		private Handler bankHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				if(loadingDialog3 != null){
					loadingDialog3.dismiss();
				}
				switch (msg.what) {
				// Scans the loaded list for the first bank whose name equals the full name mapped
				// from bankId. With an empty list or no match, no fragment is shown.
				case 1048626:
					List<SupportBankData> supportBanks = BankDataManager.supportBanks;
					if(Utility.isNonEmpty(supportBanks)){
						String bankName = RalbemexMap.getFullBankNameById(bankId);
						for(SupportBankData bank : supportBanks){
							if(bankName.equals(bank.getBankName())){
								bankData = bank;
								showImportFragment();
								break;
							}
						}
					}
					break;

				case 1048627:
					showToast("获取银行信息失败");
					break;
				default:
					break;
				}
			}
		};

	
}
