package com.ralbemex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CarInsuranceData;
import com.ralbemex.data.CarInsuranceFeeData;
import com.ralbemex.data.MainQuickData;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.ListDialog;
import com.ralbemex.ui.ProductListDialog;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per insurance category, each with a nested list of its options. It also enforces
 * dependencies: an option can be checked only when the options it depends on are checked.
 */
public class CarInsuranceAdapter extends BaseListAdapter<CarInsuranceData> {
    private InsuranceSelectListener listener;
    private TextView titleView;
    private InnerListView detailList;

    public CarInsuranceAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.car_insurancefee_list_item, parent, false);
        }
        CarInsuranceData carInsurance = items.get(position);
        titleView = (TextView) ViewHolderUtil.findView(convertView, R.id.title);
        detailList = (InnerListView) ViewHolderUtil.findView(convertView, R.id.detail_list);

        titleView.setText(carInsurance.getClassifyName());
        // A fresh inner adapter is made on each bind, so every bind reads the current checked
        // state of the category's options.
        InsuranceFeeAdapter insuranceFeeAdapter = new InsuranceFeeAdapter(context, carInsurance.getInsuranceFeeDataList());
        detailList.setAdapter(insuranceFeeAdapter);
        insuranceFeeAdapter.notifyDataSetChanged();
        return convertView;
    }

    /**
     * Returns true when every id in dependIds belongs to a checked option, and also for null or
     * empty input. Otherwise it shows a toast naming the unchecked options and returns false.
     */
    public boolean checkRequiredInsurances(int[] dependIds) {
        if (dependIds == null || dependIds.length < 1) {
            return true;
        }
        boolean requiredFlag = true;
        String errMsg = "";
        for (int insuranceId : dependIds) {
            boolean selected = false;
            String insuranceName = "";
            // All categories are searched. The break only ends the current category, so an id
            // found checked in any category counts as selected.
            for (CarInsuranceData carInsuranceData : items) {
                List<CarInsuranceFeeData> feeDataList = carInsuranceData.getInsuranceFeeDataList();
                for (CarInsuranceFeeData feeData : feeDataList) {
                    if (insuranceId == feeData.getInsuranceId()) {
                        insuranceName = feeData.getInsuranceName();
                        if (feeData.isChecked()) {
                            selected = true;
                        }
                        break;
                    }
                }
            }
            if (!selected) {
                requiredFlag = false;
                // Names are collected with trailing commas, for example "A,B,". The last comma is
                // cut before the toast, giving "A,B".
                errMsg += (insuranceName + ",");
            }
        }
        if (!requiredFlag && !TextUtils.isEmpty(errMsg)) {
            Toast.makeText(context, "须够买" + errMsg.substring(0, errMsg.length() - 1) + ",方可投保", Toast.LENGTH_SHORT).show();
        }
        return requiredFlag;
    }

    /**
     * Unchecks each checked option that lists insuranceId among its dependIds, and returns whether
     * any changed. Only direct dependents are cleared; options that depend on those are left as
     * they are.
     */
    public boolean uncheckDependents(int insuranceId) {
        boolean changed = false;
        for (CarInsuranceData carInsuranceData : items) {
            List<CarInsuranceFeeData> feeDataList = carInsuranceData.getInsuranceFeeDataList();
            for (CarInsuranceFeeData feeData : feeDataList) {
                if (feeData.getDependIds() == null || feeData.getDependIds().length < 1) {
                    continue;
                }
                int[] dependIds = feeData.getDependIds();
                for (int dependId : dependIds) {
                    if (insuranceId == dependId) {
                        if (feeData.isChecked()) {
                            changed = true;
                            feeData.setIsChecked(false);
                            break;
                        }
                    }
                }
            }
        }
        return changed;
    }

    /**
     * Rebinds every row, which rebuilds the inner adapters so the cleared dependents show as
     * unchecked.
     */
    public void refresh() {
        notifyDataSetChanged();
    }


    /**
     * Adapter for one category's options. Both amount lists are shown through the one shared
     * picker dialog.
     */
    class InsuranceFeeAdapter extends BaseListAdapter<CarInsuranceFeeData> {
        private List<String> coverageValues = new ArrayList<String>();
        private List<String> amountValues;
        private ListDialog optionPicker;
        private int selectedType;
        private ProductListDialog detailDialog;
        private MainQuickData infoData;
        private List<MainQuickData> infoList;

        public InsuranceFeeAdapter(Context context, List<CarInsuranceFeeData> items) {
            super(context, items);
            // Coverage choices in units of ten thousand yuan, used for insurance id 2. The
            // amountValues below are in yuan, for id 10. Each value must parse as an int when
            // picked.
            coverageValues.add("5");
            coverageValues.add("10");
            coverageValues.add("15");
            coverageValues.add("20");
            coverageValues.add("30");
            coverageValues.add("50");
            coverageValues.add("100");
            amountValues = new ArrayList<String>();
            amountValues.add("2000");
            amountValues.add("5000");
            amountValues.add("10000");
            amountValues.add("20000");
            optionPicker = new ListDialog(context,"赔偿额度", new ListDialog.ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    // selectedType records which list the shared picker is showing; it is set just
                    // before the picker opens. Any other value ignores the pick.
                    switch (selectedType){
                        case 2:
                            if (listener!=null) {
                                // The chosen amount is only passed on. This adapter does not store
                                // it on the option.
                                listener.onInsuranceValueSelected(2, Integer.parseInt(coverageValues.get(position)));
                            }
                            break;
                        case 10:
                            if (listener!=null) {
                                listener.onInsuranceValueSelected(10, Integer.parseInt(amountValues.get(position)));
                            }
                            break;
                    }
                }
            });
            detailDialog = new ProductListDialog(context);
            infoData = new MainQuickData();
            infoList = new ArrayList<MainQuickData>();
        }
        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.car_insurance_item, parent, false);
            }

            TextView insuranceNameView = (TextView) ViewHolderUtil.findView(convertView, R.id.insurance_name);
            TextView valueView = (TextView) ViewHolderUtil.findView(convertView, R.id.value);
            TextView unitView = (TextView) ViewHolderUtil.findView(convertView, R.id.unit);
            TextView selectNameView = (TextView) ViewHolderUtil.findView(convertView, R.id.select_name);
            TextView selectValueView = (TextView) ViewHolderUtil.findView(convertView, R.id.select_value);
            TextView selectUnitView = (TextView) ViewHolderUtil.findView(convertView, R.id.select_unit);
            final ImageView checkbox = (ImageView) ViewHolderUtil.findView(convertView, R.id.checkbox);
            View checkView = ViewHolderUtil.findView(convertView, R.id.check_view);
            View colorSquare = ViewHolderUtil.findView(convertView, R.id.color_square);
            View selectView = ViewHolderUtil.findView(convertView, R.id.select_view);
            View topView = ViewHolderUtil.findView(convertView, R.id.top_view);
            final CarInsuranceFeeData fee = items.get(position);
            insuranceNameView.setText(fee.getInsuranceName());
            valueView.setText(Utility.formatFloatTwoDecimals(fee.getInsuranceFee()));
            colorSquare.setBackgroundColor(fee.getInsuranceColor());
            unitView.setText(fee.getUnit());
            /**
             * 是不是必须购买的保险
             */
            if (fee.isMust()) {
                // Mandatory options keep the space of their check area but hide it, and show no
                // help icon.
                checkView.setVisibility(View.INVISIBLE);
                insuranceNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                insuranceNameView.setOnClickListener(null);
            } else {
                checkView.setVisibility(View.VISIBLE);
                insuranceNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.wenhao_small), null);
                insuranceNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The single infoData and infoList are reused for every help tap, and each
                        // tap overwrites them.
                        infoData.setTitle(fee.getInsuranceName());
                        infoData.setSubTitle(fee.getIntro());
                        infoList.clear();
                        infoList.add(infoData);
                        detailDialog.setItems(infoList);
                        detailDialog.toggleDialog();
                    }
                });
            }

            if (fee.isChecked()) {
                checkbox.setImageResource(R.drawable.insurance_checked);
            } else {
                checkbox.setImageResource(R.drawable.insurance_uncheck);
            }
            topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fee.isChecked()) {
                        // 如果要勾选，先判断有木有依赖的保险没勾选
                        boolean ok2Check = checkRequiredInsurances(fee.getDependIds());
                        if (ok2Check) {
                            fee.setIsChecked(true);
                            checkbox.setImageResource(R.drawable.insurance_checked);
                        }
                    } else {// 如果要去掉勾选，则把依赖的取消勾选
                        fee.setIsChecked(false);
                        checkbox.setImageResource(R.drawable.insurance_uncheck);
                            // The clicked row is already updated here. A full refresh is needed
                            // only when other rows changed.
                            boolean changed = uncheckDependents(fee.getInsuranceId());
                            if(changed){
                                refresh();
                            }
                    }

                }
            });
            // Rows are recycled, so hiding this view also drops any listener left from an earlier
            // bind.
            if (TextUtils.isEmpty(fee.getSelectName())) {
                selectView.setVisibility(View.GONE);
                selectView.setOnClickListener(null);
            } else {
                selectView.setVisibility(View.VISIBLE);
                selectNameView.setText(fee.getSelectName());
                selectValueView.setText(fee.getSelectedFee() + "");
                selectUnitView.setText(fee.getSelectUnit());
                selectView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only ids 2 and 10 have amount lists. Taps for other ids are ignored.
                        switch (fee.getInsuranceId()){
                            case 2:
                                selectedType = 2;
                                optionPicker.setItemsWithTitle(coverageValues,"赔偿额度(万元)");
                                optionPicker.toggleDialog();
                                break;
                            case 10:
                                selectedType = 10;
                                optionPicker.setItemsWithTitle(amountValues,"赔偿额度(元)");
                                optionPicker.toggleDialog();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            return convertView;
        }
    }

    public void setListener(InsuranceSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the insurance id (2 or 10) and the picked amount: in ten thousand yuan for 2, in
     * yuan for 10.
     */
    public interface InsuranceSelectListener {
        void onInsuranceValueSelected(int insuranceId, int amount);
    }
}
