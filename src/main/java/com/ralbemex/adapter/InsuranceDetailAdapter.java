/*
 * Shows a fixed seven-row table for one WuXainDetailDate. Row 0 is the header, and rows 1 to 6
 * each show a person amount, a company amount and their sum. showSum hides or shows the sum
 * column. editable makes the amount fields focusable and clickable and shows the sig labels.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.WuXainDetailDate;
import com.ralbemex.util.Utility;

public class InsuranceDetailAdapter extends BaseAdapter{

	private Context context;
	private boolean showSum = true;
	private boolean editable = true;
	/**
	 * Holds every amount shown. The constructor always assigns it from its argument.
	 */
	private WuXainDetailDate detail = new WuXainDetailDate();
	
	public InsuranceDetailAdapter(Context context, boolean showSum,boolean editable,WuXainDetailDate d){
		this.showSum = showSum;
		this.editable = editable;
		this.detail = d;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// Fixed at 7, the header plus six data rows, matching cases 0 to 6 in getView.
		return 7;
	}

	@Override
	public Object getItem(int arg0) {
		// There is no backing item list; each row is identified only by its position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup p) {
		if(v == null){
			v = LayoutInflater.from(context).inflate(R.layout.safe_list_item, p,false);
		}
		
		EditText detailItem = ViewHolderUtil.findView(v, R.id.detail_item);
		EditText personItem = ViewHolderUtil.findView(v, R.id.person_item);
		EditText unitItem = ViewHolderUtil.findView(v, R.id.unit_item);
		EditText sumItem = ViewHolderUtil.findView(v, R.id.sum_item);
		
		TextView personSig = ViewHolderUtil.findView(v, R.id.person_item_sig);
		TextView unitSig = ViewHolderUtil.findView(v, R.id.unit_item_sig);
		
		// Visibility is reset on every bind because the header case sets both sig labels
		// INVISIBLE, and a recycled header view would otherwise carry that into a data row.
		sumItem.setVisibility((showSum)?View.VISIBLE:View.GONE);
		unitSig.setVisibility((editable)?View.VISIBLE:View.GONE);
		//如果viewMode,不显示spacer
		personSig.setVisibility((editable)?View.VISIBLE:View.GONE);
		
		// When not editable, these EditTexts neither take focus nor respond to clicks, so they
		// only display values.
		personItem.setFocusable(editable);
		personItem.setClickable(editable);
		unitItem.setFocusable(editable);
		unitItem.setClickable(editable);
		sumItem.setFocusable(editable);
		sumItem.setClickable(editable);
		
		switch(position){
		// Header row: column labels in place of amounts, with the sig labels hidden.
		case 0:
			detailItem.setText("明   细");
			personItem.setText("个人");
			unitItem.setText("单位");
			sumItem.setText("合计");
			personSig.setVisibility(View.INVISIBLE);
			unitSig.setVisibility(View.INVISIBLE);
			break;
		case 1:
			detailItem.setText("养   老");
			personItem.setText(Utility.formatFloatTwoDecimals(detail.getYanglaoPerson()));
			unitItem.setText(Utility.formatFloatTwoDecimals(detail.getYanglaoCompany()));
			// The sum is the person amount plus the company amount, passed through the same
			// formatter as the parts; for example, 80.5 + 200.25 gives 280.75 before formatting.
			sumItem.setText(Utility.formatFloatTwoDecimals(detail.getYanglaoPerson()+detail.getYanglaoCompany()));
			break;
		case 2:
			detailItem.setText("医   疗");
			personItem.setText(Utility.formatFloatTwoDecimals(detail.getMedicalPerson()));
			unitItem.setText(Utility.formatFloatTwoDecimals(detail.getMedicalCompany()));
			sumItem.setText(Utility.formatFloatTwoDecimals(detail.getMedicalPerson()+detail.getMedicalCompany()));
			break;
		case 3:
			detailItem.setText("失   业");
			personItem.setText(Utility.formatFloatTwoDecimals(detail.getUnemploymentPerson()));
			unitItem.setText(Utility.formatFloatTwoDecimals(detail.getUnemploymentCompany()));
			sumItem.setText(Utility.formatFloatTwoDecimals(detail.getUnemploymentPerson()+detail.getUnemploymentCompany()));
			break;
		case 4:
			detailItem.setText("工   伤");
			personItem.setText(Utility.formatFloatTwoDecimals(detail.getGongShangPerson()));
			unitItem.setText(Utility.formatFloatTwoDecimals(detail.getGongShangCompany()));
			sumItem.setText(Utility.formatFloatTwoDecimals(detail.getGongShangCompany()+detail.getGongShangPerson()));
			break;
		case 5:
			detailItem.setText("生   育");
			personItem.setText(Utility.formatFloatTwoDecimals(detail.getBirthPerson()));
			unitItem.setText(Utility.formatFloatTwoDecimals(detail.getBirthCompany()));
			sumItem.setText(Utility.formatFloatTwoDecimals(detail.getBirthPerson()+detail.getBirthCompany()));
			break;
		case 6:
			detailItem.setText("公积金");
			personItem.setText(Utility.formatFloatTwoDecimals(detail.getJiJinPerson()));
			unitItem.setText(Utility.formatFloatTwoDecimals(detail.getJiJinCompany()));
			sumItem.setText(Utility.formatFloatTwoDecimals(detail.getJiJinPerson()+detail.getJiJinCompany()));
			break;
		// Not reached, since getCount limits positions to 0 to 6.
		default:break;
		}
		return v;
	}

}
