/*
 * Instalment fee calculator. onCreate loads each bank's periods and rates from the stage.json
 * asset into bystageInfos and listBankNames. onCreateView wires the views and two list dialogs,
 * and may preselect a bank passed in the activity's intent. Picking a bank fills the period dialog
 * and resets the period; picking a period sets rate and periods. calculate then checks for a bank,
 * a period and a positive amount, in that order, before showing the fee, the fee per period and
 * the payment per period.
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
import android.view.inputmethod.InputMethodManager;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBystage extends Fragment implements View.OnClickListener{
	private View rootView;
	private EditText totalInput;
	private TextView totalPoundageView,stagePoundageView,needPayView;
	private String bankName,totalAmount; 
	/**
	 * Always two decimals, so a fee of 7.2 is shown as "7.20".
	 */
	private DecimalFormat moneyFormat=new DecimalFormat("#0.00");
	/**
	 * Only a starting value: calculate refuses to run until a period is picked, and picking one
	 * overwrites this with that period's rate.
	 */
	private double rate=0.9f;// 分期费率，总手续费=分期总额*分期费率/100
	/**
	 * Zero means no period is picked; every bank change resets it to zero.
	 */
	private int periods=0;
	private ListDialog periodDialog,bankDialog;
	private TextView bankView,periodView;
	
	/**
	 * Maps a bank name to a map from period key to rate; banks keep the JSON array order, while
	 * period keys sort as strings, so "12" comes before "6".
	 */
	private LinkedHashMap<String, TreeMap<String, Double>> bystageInfos;
	private List<String> listBankNames;
	private String strSelectBank;
	/**
	 * listPeriodsInt, listRate and the period dialog items are filled in the same loop, so one
	 * index means the same period in all three.
	 */
	private List<Integer> listPeriodsInt;
	private ArrayList<Double> listRate;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bystageInfos = new LinkedHashMap<String, TreeMap<String,Double>>();
		listBankNames = new ArrayList<String>();
		strSelectBank = "";
		listPeriodsInt = new ArrayList<Integer>();
		listRate = new ArrayList<Double>();
		getBankInfos();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused; it is detached from any previous parent first,
		// because a view can belong to only one parent.
		if(rootView==null){
			rootView=inflater.inflate(R.layout.fragment_bystage, null);
		}
		ViewGroup p=(ViewGroup) rootView.getParent();
		if(p!=null){
			p.removeView(rootView);
		}
		initViews(rootView);
		// Positions picked in bankDialog index straight into listBankNames, so its items must be
		// that list in the same order.
		bankDialog=new ListDialog(getActivity(),"选择银行",new BankPickListener());
		bankDialog.setItems(listBankNames);
		periodDialog=new ListDialog(getActivity(),"选择期数",new PeriodPickListener());
		// 是否是从微信消费跳转过来的
		Intent intent = getActivity().getIntent();
			bankName = intent.getStringExtra(WeChartPaymentActivity.bankNameExtra);
			totalAmount = intent.getStringExtra(WeChartPaymentActivity.needPayExtra);
		// The amount is filled whenever a bank name arrives, but the bank is preselected only when
		// the name exactly matches one read from the asset.
		if(!TextUtils.isEmpty(bankName)){
			totalInput.setText(TextUtils.isEmpty(totalAmount)?"":totalAmount);
			// 银行名称不用处理，直接匹配
			int index = listBankNames.indexOf(bankName+"");
			if(index != -1){
				strSelectBank = listBankNames.get(index);
				bankView.setText(strSelectBank);
				// 设置选择银行后，立即设置银行对应的期数和比例
				periods=0;
				periodView.setText("请选择");
				listRate.clear();
				listPeriodsInt.clear();
				List<String> listPeriodsStr = new ArrayList<String>();
				// Mirrors BankPickListener.onItemSelected, so a change to one needs the same
				// change in the other.
				TreeMap<String, Double> treeMap = bystageInfos.get(strSelectBank);
				Set<String> set = treeMap.keySet();
				for (String str : set) {
					double d = treeMap.get(str);
					listPeriodsInt.add(Integer.valueOf(str));
					listPeriodsStr.add(str+"期");
					listRate.add(d);
				}
				periodDialog.setItems(listPeriodsStr);
			}
			
		}
		return rootView;
	}
	
	private void initViews(View v){
		v.findViewById(R.id.header_back).setVisibility(View.GONE);
		TextView header=(TextView) v.findViewById(R.id.header_title);
		header.setText("分期计算器");
		totalInput=(EditText) v.findViewById(R.id.bystage_total);
		v.findViewById(R.id.bystage_calculate).setOnClickListener(this);
		bankView=(TextView) v.findViewById(R.id.bystage_selectbank);
		bankView.setOnClickListener(this);
		periodView=(TextView) v.findViewById(R.id.bystage_num);
		periodView.setOnClickListener(this);
		totalPoundageView=(TextView) v.findViewById(R.id.bystage_totalpoundage);
		stagePoundageView=(TextView) v.findViewById(R.id.bystage_stagepoundage);
		needPayView=(TextView) v.findViewById(R.id.bystage_needpay);
		View titleView=v.findViewById(R.id.rl_comment_bg);
		titleView.setBackgroundColor(getResources().getColor(R.color.common_blue));
		header.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bystage_selectbank:
			// 当选择银行时，才显示银行
			bankDialog.toggleDialog();
			break;
			
		case R.id.bystage_num:
			// 为避免点击时，因为没有选择银行而出现期数框空白，需在选择了银行后，点击期数框才显示
			if(!TextUtils.isEmpty(strSelectBank)){
				periodDialog.toggleDialog();
			}else{
				showToast("请先选择银行");
			}
			break;
			
		case R.id.bystage_calculate:
			calculate();
			break;
		}
	}
	
	private void calculate(){
		if(TextUtils.isEmpty(strSelectBank)){
			showToast("请选择银行");
			return;
		}
		if(periods<=0){
			showToast("请选择期数");
			return;
		}
		double total=0.0f;
		try{
			// Any parse failure, including empty text, leaves total at 0, which the prompt below
			// then catches.
			total=Double.valueOf(totalInput.getEditableText().toString());
		}catch(Exception e){
		}
		// Written as a negation so that NaN, which fails every comparison, is rejected along with
		// zero and negative amounts.
		if(!(total>0)){
			showToast("请输入分期总额");
			return;
		}
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(totalInput.getWindowToken(), 0);
		// The rate is a percentage of the whole amount: 1200 at rate 0.6 over 12 periods gives a
		// fee of 7.2, which is 0.6 per period, and a payment of 100 + 0.6 = 100.60 per period.
		double poundage=total*rate/100;
		double stagePoundage=poundage/periods;
		double needPay=total/periods+stagePoundage;
		totalPoundageView.setText(moneyFormat.format(poundage)+"元");
		stagePoundageView.setText(moneyFormat.format(stagePoundage)+"元");
		needPayView.setText(moneyFormat.format(needPay)+"元");
	}
	
	/**
	 * 通过读取本地的json文件，获取银行名称、分期期数和分期费率
	 */
	private void getBankInfos(){
		//首先将json文件转换成json字符串
		InputStream is = null;
		StringBuffer sb = new StringBuffer();
		try {
			is = getActivity().getAssets().open("stage.json", AssetManager.ACCESS_BUFFER);
			BufferedReader reader=new BufferedReader(new InputStreamReader(is,"UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {				
				sb.append(line);
			}
		} catch (IOException e) {
		}finally{
			try {
				if(is != null)
					is.close();
			} catch (IOException e) {
			}
		}
		//将json字符串转换成json数组
		try {
			JSONArray array = new JSONArray(sb.toString());
			JSONObject jObject;
			// 遍历JsonArray的每个节点
			for (int i = 0; i < array.length(); i++) {
				jObject = array.getJSONObject(i);
				String bankName = jObject.getString("bankName");
				// rate节点
				JSONObject rate = jObject.getJSONObject("rate");
				Iterator<String> rateKeys = rate.keys();
				// 期数与费率
				TreeMap<String, Double> mTreeMap = new TreeMap<String, Double>();
				while (rateKeys.hasNext()) {
					String period = rateKeys.next();
					double rateScale = rate.getDouble(period);
					mTreeMap.put(period, rateScale);
				}
				// A repeated bank name replaces the earlier rates in the map but adds a second
				// list entry, and both entries then resolve to the later rates.
				bystageInfos.put(bankName, mTreeMap);
				listBankNames.add(bankName);
			}
		} catch (JSONException e) {
		}
	}
	
	class BankPickListener implements ListDialog.ItemSelectListener{
		@Override
		public void onItemSelected(int which) {
			strSelectBank = listBankNames.get(which);
			bankView.setText(strSelectBank);
			// 设置选择银行后，立即设置银行对应的期数和比例
			periods=0;
			periodView.setText("请选择");
			listRate.clear();
			listPeriodsInt.clear();
			List<String> listPeriodsStr = new ArrayList<String>();
			TreeMap<String, Double> treeMap = bystageInfos.get(strSelectBank);
			Set<String> set = treeMap.keySet();
			for (String str : set) {
				double d = treeMap.get(str);
				listPeriodsInt.add(Integer.valueOf(str));
				listPeriodsStr.add(str+"期");
				listRate.add(d);
			}
			periodDialog.setItems(listPeriodsStr);
		}
	}
	
	class PeriodPickListener implements ListDialog.ItemSelectListener{
		@Override
		public void onItemSelected(int which) {
			rate=listRate.get(which);
			periods=listPeriodsInt.get(which);
			periodView.setText(listPeriodsInt.get(which)+"期");
		}
	}
	
	private void showToast(String toast){
		// Skipped when the fragment is detached, since getActivity would then give no context for
		// the toast.
		if(isAdded())
			Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
	}
	

}
