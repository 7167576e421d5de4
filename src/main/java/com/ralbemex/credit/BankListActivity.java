/*
 * Lists the banks that support bill import and reloads them through BankDataManager, which answers
 * through the handler. Message 1048581 carries a bank list in obj, and 1048576 shows the empty or
 * network-error state. Message 1048626 fills the list from BankDataManager.supportBanks and shows
 * the header, while 1048627 clears the list and hides the header. A receiver for the
 * ADDCREDITCARD_SHOULDFINISH broadcast is registered in onCreate and unregistered in onDestroy, so
 * another screen can close this one.
 */
package com.ralbemex.credit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.adapter.SupportBankAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.SupportBankData;
import com.ralbemex.util.BankDataManager;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.XListView;

import java.util.ArrayList;
import java.util.List;

public class BankListActivity extends BaseActivity implements View.OnClickListener,XListView.XListViewListener{

    /**
     * These are the intent extra keys read in onCreate: EXTRA_ONLY_SHOW_NET set to true leaves out
     * the list header and the email-import footer, and EXTRA_FROM_CARD_LIMIT is passed to the
     * adapter.
     */
    public static String EXTRA_ONLY_SHOW_NET = "IS_ONLY_SHOW_NET"; // 只展示银行
    public static String EXTRA_FROM_CARD_LIMIT = "IS_FROM_CARD_LIMIT"; // 是否来自卡额度界面
	
	private XListView listView;
	private View nodataView;
    private View netErrorView;
	private View headerView;
    private View footerView;
	private LayoutInflater inflater;
	private SupportBankAdapter adapter;
	private List<SupportBankData> bankList;
    private boolean onlyShowNet;
    private boolean fromCardLimit;
    private FinishReceiver finishReceiver = new FinishReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_supportbank_list);

        // Pairs with unregisterReceiver in onDestroy; the action string must match the one checked
        // in FinishReceiver.
        IntentFilter intentFilter = new IntentFilter("ADDCREDITCARD_SHOULDFINISH");
        registerReceiver(finishReceiver,intentFilter);

        AVAnalytics.onEvent(this, "进入添加信用卡银行列表页");

		inflater = LayoutInflater.from(this);
		bankList = new ArrayList<SupportBankData>();
        onlyShowNet = this.getIntent().getBooleanExtra(EXTRA_ONLY_SHOW_NET, false);
        fromCardLimit = this.getIntent().getBooleanExtra(EXTRA_FROM_CARD_LIMIT, false);
        // Header and footer are inflated first because initView attaches them to the list.
        initHeaderFooter();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
	}

    private void initHeaderFooter(){
        headerView = inflater.inflate(R.layout.banklist_header, null);
        footerView = inflater.inflate(R.layout.banklist_footer, null);
        footerView.findViewById(R.id.email_import).setOnClickListener(this);
    }
	
	public void initView(){
		findViewById(R.id.header_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.header_title);
		TextView headerRight = (TextView) findViewById(R.id.header_right); 
		headerRight.setVisibility(View.VISIBLE);
        headerRight.setTextSize(10);
		title.setText("导入账单");
		headerRight.setText("常见问题");
		headerRight.setOnClickListener(this);
        headerRight.setCompoundDrawablesWithIntrinsicBounds(null,this.getResources().getDrawable(R.drawable.ic_questions),null,null);
		
		listView = (XListView) findViewById(R.id.supermarket_list);
        nodataView = findViewById(R.id.supermarketlist_nodata);
        netErrorView = findViewById(R.id.supermarketlist_neterror);
        findViewById(R.id.upfavorable_nodata).setVisibility(View.GONE);
        // The header and footer are attached only when the screen is not limited to banks, but the
        // handler toggles headerView visibility in either case.
        if(!onlyShowNet){
            listView.addHeaderView(headerView);
            listView.addFooterView(footerView);
        }
		adapter = new SupportBankAdapter(this, fromCardLimit);
		listView.setAdapter(adapter);
        listView.startRefresh();
		listView.setXListViewListener(this);
        nodataView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
	}
	
	public void reloadData(){
        // Shows the list again and hides both fallback views before loading, so a tap on either
        // view or a pull to refresh starts from the list view.
        listView.setVisibility(View.VISIBLE);
        nodataView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
		this.loadBanks();
	}
	
	private void loadBanks(){
		BankDataManager.loadSupportBanks(this, handler);
	}
	
	public void handleResult(Message msg){
		// A null result is treated as an empty list, so the empty or error view is shown instead.
		bankList = msg.obj != null ? (List<SupportBankData>) msg.obj : new ArrayList<SupportBankData>();
		if(!Utility.isNonEmpty(bankList)){
			updateEmptyState();
		}else{
			adapter.replaceItems(bankList);
		}
	}
	
	private void updateEmptyState(){
		// Only an empty list changes the views, and connectivity decides between the no-data view
		// and the network-error view.
		if(bankList.isEmpty()){
			listView.setVisibility(View.GONE);
            if(Utility.isNetworkAvailable(this)){
                netErrorView.setVisibility(View.GONE);
                nodataView.setVisibility(View.VISIBLE);
            }else{
                netErrorView.setVisibility(View.VISIBLE);
                nodataView.setVisibility(View.GONE);
            }

		}
	}
	
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		// Every message ends the pull-to-refresh animation, whatever its code.
    		listView.stopRefresh();
    		switch (msg.what) {
			case 1048581:
				handleResult(msg);
				break;
			case 1048576:
				updateEmptyState();
				break;
			case 1048626:
				bankList.clear();
                if(headerView.getVisibility()!=View.VISIBLE){
                    headerView.setVisibility(View.VISIBLE);
                }
				// The list is cleared first so that supportBanks is copied in without keeping rows
				// from an earlier load.
				bankList.addAll(BankDataManager.supportBanks);
				adapter.replaceItems(bankList);
				break;
			case 1048627:
				bankList.clear();
                if(headerView.getVisibility()!=View.GONE){
                    headerView.setVisibility(View.GONE);
                }
				adapter.replaceItems(bankList);
				break;
			default:
				break;
			}
    	}
    };

	@Override
	public void onClick(View v) {
        // One Intent is created up front, and only the cases that start a screen give it a target
        // class.
        Intent intent = new Intent();
		switch(v.getId()){
		case R.id.header_back:
			finish();
			break;
		case R.id.header_right:
			intent.setClass(this,ImportFAQListActivity.class);
            // The FAQ screen receives the LIST query type as a string extra named type.
            intent.putExtra("type", BankDataManager.BankQueryType.LIST.toString());
			startActivity(intent);
			break;
        case R.id.supermarketlist_nodata:
        case R.id.supermarketlist_neterror:
            this.reloadData();
            break;
        case R.id.email_import:
            intent.setClass(this, EmailImportActivity.class);
            startActivity(intent);
            break;
		}
	}

	@Override
	public void onRefresh() {
		this.reloadData();
	}

	@Override
	public void onLoadMore() {
		
	}

    private class FinishReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the expected action finishes the activity; any other intent is ignored.
            if(intent!=null&&intent.getAction().equals("ADDCREDITCARD_SHOULDFINISH")){
                BankListActivity.this.finish();
            }
        }
    }

}
