/*
 * Calculates a credit-card late fee from per-bank rules loaded out of a bundled JSON asset.
 * onCreate fills bankMap and bankNames from the asset before onCreateView builds the bank-picker
 * dialog from bankNames, so the list order is the dialog's index order. A bank can be picked
 * through the dialog or through a BANK_NAME intent extra that matches a loaded name. Either way,
 * the bank's rate and fee bounds are copied into fields and the minimum-payment percentage is
 * pre-filled. The calculate button then reads the three inputs and writes the clamped fee into the
 * result view.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.ui.ListDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOvertax extends Fragment implements View.OnClickListener {

	/**
	 * Fee rate in percent, plus lower and upper bounds for the fee. Both paths that set curBank
	 * overwrite all three, so a calculation only ever runs with a selected bank's values.
	 */
	private double minFine = 1,maxFine = 9999999, fineRate = 5;
	private ListDialog m;
	private EditText mTotal,first,second;
	private TextView selectBank,third;
	
	private List<String> bankNames = new ArrayList<String>();
	
	/**
	 * Rules keyed by bank name, kept in asset order alongside bankNames. A dialog index maps to a
	 * name through bankNames, and the name maps to its rule here.
	 */
	private LinkedHashMap<String,OvertaxRule> bankMap = new LinkedHashMap<String,OvertaxRule>();
	
	private String curBank = "";
	private DecimalFormat df = new DecimalFormat("#0.00");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fillBankMap();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_overtax, null);
		findView(view);
		m = new ListDialog(getActivity(),"选择银行",new BankSelectListener());
		m.setItems(bankNames);
		Intent intent = getActivity().getIntent();
		String bname = intent.getStringExtra("BANK_NAME");
		// Only a name present in the loaded list is accepted, so bankMap.get below finds a rule;
		// an unknown or empty name leaves the screen with no bank chosen.
		if(!TextUtils.isEmpty(bname)&&bankNames.indexOf(bname+"")!=-1){
			curBank = bname;
			selectBank.setText(curBank);
			OvertaxRule r = bankMap.get(curBank);
			first.setText(r.getMinPay()+"");
			minFine = r.getMinFine();
			maxFine = r.getMaxFine();
			fineRate = r.getFineRate();
		}
		return view;
	}

	private void findView(View view){
		
		View gohome = view.findViewById(R.id.header_back);
		gohome.setVisibility(View.GONE);
		TextView headTitle = (TextView)view.findViewById(R.id.header_title);
		headTitle.setText("滞纳金计算器");
		selectBank = (TextView)view.findViewById(R.id.overduetax_selectbank);
		selectBank.setOnClickListener(this);
		if(!TextUtils.isEmpty(curBank)){
			selectBank.setText(curBank);
		}
		View clac = view.findViewById(R.id.overduetax_calculate);
		clac.setOnClickListener(this);
		mTotal = (EditText)view.findViewById(R.id.overduetax_total);
		first = (EditText)view.findViewById(R.id.overduetax_minpersent);
		second = (EditText)view.findViewById(R.id.overduetax_realpay);
		third = (TextView)view.findViewById(R.id.overduetax_value);
		view.findViewById(R.id.rl_comment_bg).setBackgroundColor(getResources().getColor(R.color.common_blue));
		headTitle.setTextColor(getResources().getColor(R.color.white));
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.overduetax_selectbank:
			m.toggleDialog();
			break;
		case R.id.overduetax_calculate:
			computerOvertax();
			break;
		default:
			break;
		}
	}
	
	private void computerOvertax(){
		if(TextUtils.isEmpty(curBank)){
			showToast("请选择银行");
			return;
		}
		// A field that is empty or does not parse keeps 0. Total and percentage then fail the
		// checks below, while an unparsed payment counts as nothing paid.
		double total = 0,minpersent = 0, realpay = 0;
		try{
			total = Double.valueOf(mTotal.getEditableText().toString());
		}catch(Exception e){}
		try{
			minpersent = Double.valueOf(first.getEditableText().toString());
		}catch(Exception e){}
		try{
			realpay = Double.valueOf(second.getEditableText().toString());
		}catch(Exception e){}
		// The check is written as a negated comparison so that NaN input is rejected too.
		if(!(total>0)){
			showToast("本月账单余额必须大于0");
			return;
		}
		if(!(minpersent>0)){
			showToast("最低还款比例必须大于0");
			return;
		}
		// q is the minimum payment due and p is the fee on the unpaid part of it. Example: total
		// 10000 at 10 percent gives q = 1000; paying 400 at rate 5 gives p = 600 * 5 / 100 = 30,
		// which is then clamped to minFine and maxFine.
		double q = minpersent*total/100;
		double p = (q-realpay)*fineRate/100;
		// Paying the minimum or more gives p <= 0 and a fee of 0.
		if(p<=0){
			third.setText("0 元");
			return;
		}
		// A positive fee below the bank's minimum is raised to it, and one above the maximum is
		// cut to it.
		p=Math.max(p, minFine);
		p=Math.min(p, maxFine);
		third.setText(df.format(p)+"元");
	}
	private void fillBankMap(){
		// A read error leaves the buffer partial or empty. An unparsable result then throws
		// JSONException, which is caught, so the maps may stay empty or hold only the entries read
		// before a bad one.
		StringBuffer sb = new StringBuffer();
        InputStream is = null;
        try {
            is = getActivity().getAssets().open(
                   "overtax.json", AssetManager.ACCESS_BUFFER);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        JSONArray result;

        try {
            result = new JSONArray(sb.toString());
            for(int i=0;i<result.length();i++){
            	JSONObject json = result.getJSONObject(i);
            	String key = json.getString("bankname");
            	int minpay = json.getInt("minpay");
            	double finerate = json.getDouble("finerate");
            	double minfine = json.getDouble("minfine");
            	double maxfine = json.getDouble("maxfine");
            	OvertaxRule obj = new OvertaxRule();
            	obj.setMinPay(minpay);
            	obj.setFineRate(finerate);
            	obj.setMinFine(minfine);
            	obj.setMaxFine(maxfine);
            	bankMap.put(key, obj);
            	bankNames.add(key);
            }
        } catch (JSONException e) {
        }
	}
	
	
	/**
	 * One bank's rule: minimum payment percentage, fee rate in percent and fee bounds, each set
	 * from its asset entry.
	 */
	class OvertaxRule{
		private int minPay;
		private double fineRate,minFine,maxFine;
		public OvertaxRule(){
			minPay = 10;
			fineRate = 0;
			minFine = 0;
			maxFine = 0;
		}
		public void setMinPay(int minPay) {
			this.minPay = minPay;
		}
		public int getMinPay(){
			return minPay;
		}
		public void setFineRate(double fineRate) {
			this.fineRate = fineRate;
		}
		public double getFineRate(){
			return fineRate;
		}
		public void setMinFine(double minFine) {
			this.minFine = minFine;
		}
		public double getMinFine(){
			return minFine;
		}
		public void setMaxFine(double maxFine) {
			this.maxFine = maxFine;
		}
		public double getMaxFine(){
			return maxFine;
		}
	}
	class BankSelectListener implements ListDialog.ItemSelectListener{
		@Override
		public void onItemSelected(int index) {
			// index is a position in bankNames, which the dialog was given as its items.
			curBank = bankNames.get(index);
			selectBank.setText(curBank);
			OvertaxRule r = bankMap.get(curBank);
			first.setText(r.getMinPay()+"");
			minFine = r.getMinFine();
			maxFine = r.getMaxFine();
			fineRate = r.getFineRate();
		}
		
	}

    private void showToast(String msg){
        if(isAdded()) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
    }

}
