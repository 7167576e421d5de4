/*
 * Shows the outcome of a credit-card import passed in intent extras, together with related FAQ
 * entries and service buttons. When extras exist, onCreate first posts
 * ImportingCreditCardActivity.FINISH_CODE on the default EventBus. It then reads the result
 * fields, builds the views, requests questions for the bank and the result code, and finally posts
 * an ImportEventData carrying requestType and successFlag. handler fills the question list when
 * the loader answers with code 1048581. Without extras, only the layout is set: no views are
 * bound, no event is posted and no query is made.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.adapter.BaseItemAdapter;
import com.ralbemex.adapter.CommonViewHolder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.ImportEventData;
import com.ralbemex.data.ImportQuestionsData;
import com.ralbemex.util.BankDataManager;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.InnerListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ImportResultActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView resultText,serverText;
	private View actionButton;
	private boolean successFlag = false;
	private int requestType;
	private String desc;
	/**
	 * Stays -1 only when there are no extras; getInt returns 0 for a missing key.
	 */
	private int mailType = -1;
	private InnerListView questionList;
	private BaseItemAdapter questionAdapter;
	private BankDataManager loader;
	private String code;
	private String bankId,bankName2;
	
	private Handler handler=new Handler(){
		@Override
    	public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1048581:
				List<ImportQuestionsData> results=(List<ImportQuestionsData>)msg.obj;
				// Replaces the list with the loaded questions; tapping one opens WebActivity
				// through fillIntent.
				questionAdapter.replaceItems(results);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_result);
		Bundle extras=getIntent().getExtras();
		if (extras!=null) {
			// Posted before any view work, so the importing screen is told as soon as this screen
			// is created.
			EventBus.getDefault().post(ImportingCreditCardActivity.FINISH_CODE);//通知导入页面
			loader=new BankDataManager(handler,this);
			successFlag=extras.getBoolean("successFlag");
			desc=extras.getString("desc");
			code=extras.getString("code");
			bankId=extras.getString("bankId");
			requestType=extras.getInt("requestType");
			mailType=extras.getInt("mailType");
			// Derived before initViews because both the header title and the hotline label use the
			// full bank name.
			bankName2=RalbemexMap.getFullBankNameById(bankId);
			initViews();
			//根据关键字
			loader.importQuestions(BankDataManager.BankQueryType.ERROR.toString(), bankId, code);
			EventBus.getDefault().post(new ImportEventData(requestType, successFlag));
		}
	}

	public void initViews() {
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView)findViewById(R.id.header_title)).setText(bankName2+"信用卡导入");
		resultText=(TextView)findViewById(R.id.import_result_textview);
		resultText.setText(desc);
		actionButton=findViewById(R.id.btn_text);
		serverText=(TextView)findViewById(R.id.bank_server_text);
		// requestType 101 gets the fixed label "银行服务"; any other value gets the bank's short name
		// followed by "热线".
		if(requestType == 101){
			serverText.setText("银行服务");
		}else{
			serverText.setText(RalbemexMap.getBankSimpleNameByName(bankName2) + "热线");
		}
		questionList=(InnerListView)findViewById(R.id.question_list);
		questionAdapter=new BaseItemAdapter<ImportQuestionsData>(this,WebActivity.class,R.layout.activity_import_faqlist_item) {
			@Override
			protected void bindView(CommonViewHolder holder, ImportQuestionsData data) {
				holder.setText2(R.id.title, data.getTitle());
			}
			@Override
			public void fillIntent(Intent i, ImportQuestionsData data,int position) {
				i.putExtra("WEBPAGE_URL", data.getUrl());
				i.putExtra("WEBPAGE_TITLE", data.getTitle());
			}
		};
		questionList.setAdapter(questionAdapter);
		findViewById(R.id.bank_server_btn).setOnClickListener(this);
		findViewById(R.id.online_server_btn).setOnClickListener(this);
		actionButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
        // Only the BankServerActivity branch uses this intent.
        Intent i = new Intent();
        switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.btn_text:
			finish();
			break;
		case R.id.bank_server_btn:
			// For requestType 201 the button dials the hotline from BankDataManager.getHotline;
			// for any other value it opens BankServerActivity.
			if (requestType == 201) {
				Utility.callPhone(this, BankDataManager.getHotline(bankId));
			} else {
				i.setClass(this, BankServerActivity.class);
				startActivity(i);
			}
			break;
		case R.id.online_server_btn:
			Utility.openCustomerService(this, "");
			break;
		default:
			break;
		}
	}
}
