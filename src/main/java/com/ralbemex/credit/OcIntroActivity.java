/*
 * Intro screen whose start button marks the intro as seen and routes the user onward, based on
 * values stored in AppConfig. Until the bank step is flagged finished it goes to OcStartActivity;
 * once the filter flow has stored a last page id of 1900 or more it resumes the apply step at the
 * stored page; otherwise it opens the filter questionnaire.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class OcIntroActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oc_intro);
		// The next activity is started before the intro flag is saved and this screen closes.
		findViewById(R.id.intro_begin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				launchNextPage(intent);
				AppConfig.getInstance(OcIntroActivity.this).setOpenCardValue("oc_step1_intro_page", "true");
				finish();
			}
		});
	}
	
	/**
	 * 没有进入过智能筛卡，则进入智能筛卡
	 * @param intent
	 */
	public void launchNextPage (Intent intent) {
		int lastPageId = AppConfig.getInstance(this).getOcLastPageId();
		// Only the exact string "true" counts as finished, so a missing or empty stored value
		// sends the user to the start page.
		if (!"true".equals(AppConfig.getInstance(this).getOpenCardValue("oc_step1_exibankFinished", ""))) {
			//进入供选银行列表页
			intent.setClass(this, OcStartActivity.class);
		} else if (lastPageId >= 1900) {
			//进入申请资料页
			launchApplyPage(intent);
			// launchApplyPage starts its own activity, or none at all, so the startActivity call
			// below must be skipped.
			return;
		} else {
			//进入智能筛卡页
			intent.setClass(this, OcIntelligentFilterActivity.class);
		}
		startActivity(intent);
	}
	
	private void launchApplyPage (Intent intent) {
		Class<?> next = ApplyDataBaseActivity.class;
		HashMap<Integer,Class<?>> hashmap = new HashMap<Integer, Class<?>>();
		hashmap.put(2001, ApplyDataDetailActivity.class);
		hashmap.put(2002, ApplyDataWorkActivity.class);
		hashmap.put(2003, ApplyDataContactsActivity.class);
		
		int step = AppConfig.getInstance(OcIntroActivity.this).getOcStep2PageNumber();
		ApplyOcStepTwoData data = findLatestApplyData("0");
		// A step of -1 keeps ApplyDataBaseActivity; 2004 picks the supplement page when the latest
		// data has a num other than "0", and otherwise the exclusive list.
		if (step != -1) {
			if (step == 2004) {
				if(data != null && !data.getNum().equals("0")){
					next = ApplyDataSupplementActivity.class;
					intent.putExtra("needSuppleData", data);
					Log.i("needSuppleData", "OpenCardExclusiveListAdapter="+"needSuppleData==="+data.toString());
				}else{
					next = OpenCardExclusiveListActivity.class;
				}
			} else {
				// Steps other than 2001 to 2003 map to null, and then no activity is started.
				next = (Class<?>) hashmap.get(step);
			}
		}
		if(next != null){
			intent.setClass(OcIntroActivity.this, next);
			if (data != null) {
				intent.putExtra("needSuppleData", data);
			}
			// Sets the extra whether or not data was found, so a null value is put when no record
			// matched.
			intent.putExtra("needSuppleData", data);
			intent.putExtra("fromPage", ApplyDataSupplementActivity.FROM_PAGE_EXTRA);
			Log.i("fromPage", "OpenCardExclusiveListAdapter=="+ApplyDataSupplementActivity.FROM_PAGE_VERIFY);
			startActivity(intent);
		}
	}
	
	//返回列表中最后一个bankId匹配的数据
	public ApplyOcStepTwoData findLatestApplyData (String bankId) {
		ApplyOcStepTwoData result = null;
		ArrayList<ApplyOcStepTwoData> oldListData = (ArrayList<ApplyOcStepTwoData>) Utility.deserializeList(this, AppConfig.getInstance(OcIntroActivity.this).getSupplementSerializeData());
		// Returns null when the stored list is empty or bankId is empty.
		if(Utility.isNonEmpty(oldListData) && !TextUtils.isEmpty(bankId)) {
			Log.i("bankId", bankId);
			// Scans the whole list and keeps overwriting the result, so with bank ids "0", "5",
			// "0" the third record is returned.
			for (ApplyOcStepTwoData data : oldListData) {
				if (bankId.equals(data.getBankId())) {
					result = data;
				}
			}
		}
		return result;
	}
}
