/*
 * Shows the outcome of a house-loan prepayment calculation handed over in the intent: a
 * HouseperPayResultDate parcel under "intentResult", plus the flags "isBenXi", "isOnece" and
 * "method". onCreate reads these first and inflates the layout. It then uses the flags to choose
 * which sections are visible and which titles and comparison line appear, and fills every amount
 * with two-decimal, thousands-grouped text. The reset button and the back arrow both just close
 * the screen.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.HouseperPayResultDate;
import com.ralbemex.util.Utility;

public class HousePrepayResultActivity extends BaseActivity implements View.OnClickListener{
	private TextView moneyText;
	private TextView discountText;
	private TextView oldPayTimeText;
	private TextView nextMonthPayText;
	private TextView newPayTimeText;
	private TextView needOncePayText;
	private TextView interestText;
	private TextView oneTextTitle;
	private TextView twoTextTitle;
	private TextView shengyuBenxiText;
	private ScrollView scrollView;
	private boolean isBenXi;
	private boolean isOnce;
	private int method;
	private View unOnceContext;
	private View shengyuBenxiContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		HouseperPayResultDate dateResult=intent.getParcelableExtra("intentResult");
		isBenXi=intent.getBooleanExtra("isBenXi", false);
		// Read under the key "isOnece", which callers must use exactly. A missing extra counts as
		// false, and a missing method counts as 0.
		isOnce=intent.getBooleanExtra("isOnece",false);
		method=intent.getIntExtra("method",0);
		setContentView(View.inflate(this, R.layout.activity_houseprepay_result,null));
		moneyText=(TextView) findViewById(R.id.house_prepay_money);
		discountText=(TextView) findViewById(R.id.house_perpay_discount);
		oldPayTimeText=(TextView) findViewById(R.id.old_pay_time);
		nextMonthPayText=(TextView) findViewById(R.id.next_month_pay);
		newPayTimeText=(TextView) findViewById(R.id.new_pay_time);
		needOncePayText=(TextView) findViewById(R.id.need_once_pay);
		interestText=(TextView) findViewById(R.id.interest);
		oneTextTitle=(TextView) findViewById(R.id.one_text_title);
		twoTextTitle=(TextView) findViewById(R.id.two_text_title);
		shengyuBenxiText=(TextView) findViewById(R.id.shengyu_benxi);
		unOnceContext= findViewById(R.id.ll_unonece_context);
		shengyuBenxiContext=findViewById(R.id.shengyu_benxi_context);
		// A one-time payoff takes precedence over method, so the partial-prepayment sections are
		// hidden whatever method holds. A method other than 1 or 2 leaves the layout's own
		// visibility and titles unchanged.
		if(isOnce==true){
			unOnceContext.setVisibility(View.GONE);
			shengyuBenxiContext.setVisibility(View.GONE);
			discountText.setVisibility(View.GONE);
			twoTextTitle.setText("一次性还清贷款需(元)");
		}else if(method==1){
			unOnceContext.setVisibility(View.VISIBLE);
			shengyuBenxiContext.setVisibility(View.VISIBLE);
			discountText.setVisibility(View.VISIBLE);
			oneTextTitle.setText("月供变少需提前还(元)");
			twoTextTitle.setText("新月供(元)");
		}else if(method==2){
			unOnceContext.setVisibility(View.VISIBLE);
			shengyuBenxiContext.setVisibility(View.VISIBLE);
			discountText.setVisibility(View.VISIBLE);
			oneTextTitle.setText("时间缩短需提前还(元)");
			twoTextTitle.setText("新月供(元)");
		}
		moneyText.setText("¥"+Utility.formatThousands2(""+Utility.formatDoubleTwoDecimals(dateResult.getHavePaySum())));
		// When isBenXi is false, the line shows the monthly decrease taken from the result. When
		// it is true, the line shows the old monthly payment minus the next payment, so 5000 and
		// 4200 give a difference of 800.
		if(!isBenXi){
			discountText.setText("(每月递减¥"+Utility.formatThousands2(Utility.formatDoubleTwoDecimals(dateResult.getNewMonthReduce())+")"));
		}else{
			discountText.setText("(比旧月供少¥"+Utility.formatThousands2(Utility.formatDoubleTwoDecimals(dateResult.getMonthPerpay()-dateResult.getNextNeedPay())+")"));
		}
		oldPayTimeText.setText(dateResult.getOldMonthDay());
		nextMonthPayText.setText("¥"+Utility.formatThousands2(Utility.formatDoubleTwoDecimals(dateResult.getNextNeedPay())));
		newPayTimeText.setText(dateResult.getNewMonthDay());
		needOncePayText.setText("¥"+Utility.formatThousands2(Utility.formatDoubleTwoDecimals(dateResult.getNeedOnecePay())));
		interestText.setText("¥"+Utility.formatThousands2(""+Utility.formatDoubleTwoDecimals(dateResult.getInterest())));
		shengyuBenxiText.setText("¥"+Utility.formatThousands2(Utility.formatDoubleTwoDecimals(dateResult.getShengyuBenxi())));
		findViewById(R.id.reset).setOnClickListener(this);
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView)findViewById(R.id.header_title)).setText("计算结果");
		scrollView=(ScrollView) findViewById(R.id.scroll);
	}
	@Override
	public void onClick(View v) {
		int vId=v.getId();
		// Both known buttons close the screen, and any other id is ignored.
		switch (vId) {
		case R.id.reset:
			finish();
			break;
		case R.id.header_back:
			finish();
			break;
		default:
			break;
		}
	}

}
