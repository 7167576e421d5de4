/*
 * Estimates how expensive a home the user can afford from four inputs: savings (entered in
 * ten-thousands), planned monthly repayment, loan term and floor area. Each edit of a number field
 * runs a watcher that may warn about odd values and then recalculates. Picking a term in the year
 * popup sets months and recalculates as well. calculate() caps the price both by the repayment
 * capacity of an equal-payment loan and by a 20% down payment, then shows the lower total and its
 * price per unit area. The header's right button clears every input and resets the term to 20
 * years.
 */
package com.ralbemex.credit;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.YearPickerPopup;
import com.ralbemex.ui.ListDialog;

import java.util.ArrayList;
import java.util.TreeMap;

public class FragmentHouseAbility extends Fragment implements View.OnClickListener {
	private EditText mian_ji;
	private TextView year_select;
	private EditText prep_month_pay;
	private EditText month_in_money;
	private EditText now_have_money;
	private TextView house_unit_price;
	private TextView house_sum;
	private ArrayList<String> list;  //保存期数选择范围
	private TreeMap<String,Integer> map;   //保存期数对应的月数

	/**
	 * Loan term in months used by calculate(); it is set to 240 by resetForm and changed by each
	 * year pick.
	 */
	private int months;
	private View layout;
	private ListDialog prepayDialog;
	private ListDialog haveMoneyDialog;
    private YearPickerPopup yearPicker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_house_ability, null);
		initYearOptions();
		bindViews(layout);
		return layout;
	}

	/**
	 * Builds labels for 1 to 30 years; for example, i=20 gives "20年(240期)", mapped to 240. The
	 * list keeps display order, because the TreeMap sorts its string keys lexically.
	 */
	private void initYearOptions(){
		map=new TreeMap<String, Integer>();
		list=new ArrayList<String>();
		for(int i=1;i<31;i++){
			map.put(i+"年("+i*12+"期)", i*12);
			list.add(i+"年("+i*12+"期)");
		}
	}
	
	private void bindViews(View convertView) {
		// Falls back to a fresh inflate when no view is given, and the views bound below then
		// belong to that copy.
		if(convertView==null){
			convertView=View.inflate(getActivity(), R.layout.fragment_house_ability, null);
		}
		mian_ji = (EditText) convertView.findViewById(R.id.mian_ji);
		year_select = (TextView) convertView.findViewById(R.id.year_input);
		prep_month_pay = (EditText) convertView.findViewById(R.id.prep_month_pay);
		month_in_money = (EditText) convertView.findViewById(R.id.month_in_money);   //月度收入
		now_have_money = (EditText) convertView.findViewById(R.id.now_have_money);  //目前现实的有的钱
		house_unit_price = (TextView) convertView.findViewById(R.id.house_unit_price);       //单价
		house_sum = (TextView) convertView.findViewById(R.id.house_sum);        //总价

		convertView.findViewById(R.id.year_select).setOnClickListener(this);
		year_select.setOnClickListener(this);
		View header_back=convertView.findViewById(R.id.header_back);
		header_back.setVisibility(View.GONE);
		header_back.setOnClickListener(this);
		TextView header_title=(TextView)convertView.findViewById(R.id.header_title);
		header_title.setText("购房能力评估");
		TextView header_right=(TextView)convertView.findViewById(R.id.header_right);
		header_right.setText("清零");
		header_right.setTextColor(getResources().getColor(R.color.white));
		header_right.setVisibility(View.VISIBLE);
		header_right.setOnClickListener(this);

		now_have_money.addTextChangedListener(new TextChangeWatcher(R.id.now_have_money));
		month_in_money.addTextChangedListener(new TextChangeWatcher(R.id.month_in_money));
        prep_month_pay.addTextChangedListener(new TextChangeWatcher(R.id.prep_month_pay));
        mian_ji.addTextChangedListener(new TextChangeWatcher(R.id.mian_ji));

		// Sets the starting values. This runs before any picker exists, which is why resetForm
		// checks yearPicker for null.
		resetForm();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.header_right:
			resetForm();
			break;
		case R.id.year_select:
		case R.id.year_input:
            InputMethodManager inputManager =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Asks to hide the soft keyboard for each input's window. The || chain stops at the
            // first call that reports it hid the keyboard, and then all four are hidden again.
            if(inputManager.hideSoftInputFromWindow(now_have_money.getWindowToken(),0)||
                    inputManager.hideSoftInputFromWindow(month_in_money.getWindowToken(),0)||
                    inputManager.hideSoftInputFromWindow(prep_month_pay.getWindowToken(),0)||
                    inputManager.hideSoftInputFromWindow(mian_ji.getWindowToken(), 0)){
                inputManager.hideSoftInputFromWindow(now_have_money.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(month_in_money.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(prep_month_pay.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(mian_ji.getWindowToken(), 0);
            }

            // The popup is made once and reused. Index 19 is the 20th label, "20年(240期)", matching
            // the reset default.
            if(yearPicker==null){
                yearPicker=new YearPickerPopup(getActivity(), list, new YearPickListener(), null);
                yearPicker.setVisibleItemCount(5);
                yearPicker.setSelection(19);
            }
            yearPicker.showAtLocation(layout, Gravity.CENTER, 0, 0);
			break;
		}

	}

	// 重置表单数据
	private void resetForm() {
		mian_ji.setText("");
		year_select.setText("20年(240期)");
        if(yearPicker!=null){
            yearPicker.setSelection(19);
        }
		// Kept in step with the label above: 20 years × 12 = 240 months.
		months=240;
		prep_month_pay.setText("");
		month_in_money.setText("");
		now_have_money.setText("");
		house_unit_price.setText("0.00");
		house_sum.setText("0.00");
	}
	/**
	 * The picked label is used as the map key, so it must be one of the strings from
	 * initYearOptions for the months lookup to work.
	 */
	class YearPickListener implements YearPickerPopup.OnYearSelectListener{
        @Override
        public void onYearSelected(int position, String selected) {
            year_select.setText(selected);
            months=map.get(selected);

            calculate();
        }
    }
	
	class TextChangeWatcher implements TextWatcher {
		private final int viewId;
		public TextChangeWatcher(int id){
			viewId=id;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str=s.toString();
			// A lone "0" is cleared with a toast. Clearing edits the text again, so this watcher
			// runs once more with empty text.
			if(s.toString().length()==1&&str.equals("0")){
				s.clear();
				Toast.makeText(getActivity(), "请输入正确数据!", Toast.LENGTH_SHORT).show();
			}
			switch(viewId){
			case R.id.now_have_money:
				String str1 = now_have_money.getText().toString();
				if (TextUtils.isEmpty(str1)) {
					
				}else{
					double have_money = parseAmount(str1);
					// Savings are entered in ten-thousands, so 10000 here means 100 million. The
					// dialog only warns and leaves the value unchanged.
					if(have_money >= 10000){
					if(haveMoneyDialog==null){
						haveMoneyDialog=new ListDialog(getActivity(), "", null);
						}
					haveMoneyDialog.showTextDialog("请注意单位是万元!您确认有超过1亿元的购房资金?");
					}
				}
				break;
			case R.id.prep_month_pay:
				String str2 = month_in_money.getText().toString();
				String str3 = prep_month_pay.getText().toString();
				if(!TextUtils.isEmpty(str2) && !TextUtils.isEmpty(str3)){
					// Warns when repayment exceeds 55% of monthly income; for example, income
					// 10000 and repayment 6000 trips it, since 6000 > 5500.
					if(parseAmount(str3) > (parseAmount(str2) * 0.55)){
						if(prepayDialog==null){
							prepayDialog=new ListDialog(getActivity(), "", null);
							}
						prepayDialog.showTextDialog("建议每月还贷金额不要超过月收入的50%!");
					}
				}
				break;
			}		
			// Every watched field recalculates after its checks, including fields with no special
			// case.
			calculate();
		}
	}

	/**
	 * Text that is not a number, such as ".", counts as 0 in the warning checks.
	 */
	private static double parseAmount(String str){
		try{
			return Double.parseDouble(str);
		}catch(NumberFormatException e){
			return 0;
		}
	}

	// 计算用户房贷能力
	public void calculate() {
		String str1 = now_have_money.getText().toString();
		String str2 = month_in_money.getText().toString();
		String str3 = prep_month_pay.getText().toString();
		String str4 = mian_ji.getText().toString();
		// All four fields must be non-empty. Monthly income only gates this check and is not used
		// in the figures below.
		if(TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2)
				|| TextUtils.isEmpty(str3) || TextUtils.isEmpty(str4)){
			house_unit_price.setText("0.00");
			house_sum.setText("0.00");
		}else{
			double have_money;     //现有资金
			double prep_month_pay;      //预计每月可还贷
			double mian_ji;
			try{
				// Savings are multiplied by 10000 to turn the entered ten-thousands into plain
				// currency units.
				have_money = Double.parseDouble(str1)*10000;
				prep_month_pay = Double.parseDouble(str3);
				mian_ji = Double.parseDouble(str4);
			}catch(NumberFormatException e){
				house_unit_price.setText("0.00");
				house_sum.setText("0.00");
				return;
			}
			String loanSdRate=AppConfig.getInstance(getActivity()).getLoanSdRate();
			double sd_rate;   //年利率,单位为%
            // The annual rate in percent comes from the app config, and 4.9 is used when none is
            // set.
            if(!TextUtils.isEmpty(loanSdRate)){
            	sd_rate=Double.parseDouble(loanSdRate);
            }else{
            	sd_rate=4.9;
            }
            double money_rate = sd_rate*0.01f/12;   //按照如4.9%的年利率折合出月利率
			double base = Math.pow((1+money_rate), months*1.0f);
			// A*r*(1+r)^n/[(1+r)^n-1] 计算每万元对应的月供
			double gong_shi = (10000*money_rate*base)/(Math.pow((1+money_rate),months)-1); 
			// Adds the affordable loan to the savings; for example, 5000 a month with savings of
			// 50 (500000) gives 5000/65.44×10000+500000 ≈ 1264059.
			double	max_money1 = prep_month_pay/gong_shi*10000+have_money;       //按月供能力计算的最高总价
			// Treats the savings as a 20% down payment: 500000/0.2 = 2500000, so the example keeps
			// the lower 1264059.
			double max_money2 = have_money / 0.2f;    //按首付两成计算的最高总价
			double max_money3 = Math.min(max_money1, max_money2); 
			// Before formatting, the price per unit area is in plain units (1264059/100 ≈ 12641
			// for an area of 100), while the total is in ten-thousands (≈126.41).
			String unit_price = max_money3 / mian_ji + "";
			String house_sum = max_money3/10000 + "";
			this.house_sum.setText(""+Utility.formatThousands2(Utility.formatAmountString(house_sum)));
			house_unit_price.setText(""+Utility.formatThousands2(Utility.formatAmountString(unit_price)));
		}
	}
	

}
