/*
 * Runs a housing-transaction tax calculator screen: it gathers the city, new or second-hand
 * choice, house style, a range chosen from nianxianOptions, building area, prices and two
 * checkboxes, then builds a TaxResultData and opens TaxResultActivity with it. The root view is
 * inflated once and kept, so what the user entered survives view recreation. The shared state
 * (isOtherCity, newOrSecondHandIndex, nianxianIndex and the house-style label) feeds getHouseType
 * and updateYuanshiVisibility. Those two decide whether the original-price row is shown, and the
 * calculate click reuses that decision to require the original price. The city is read from
 * AppConfig when the view is built and written back in onDestroy.
 */
package com.ralbemex.credit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.TaxResultData;
import com.ralbemex.util.AppConfig;
import com.ralbemex.ui.ListDialog;
import com.ralbemex.ui.YearPickerPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentTax extends Fragment implements View.OnClickListener {

    private View rootView;

    private TextView headerTitle;
    private String[] newOrSecondHandOptions = {"二手房", "新房"};

    /**
     * Labels for the nianxian picker; nianxianIndex is the position in this array, and the
     * calculation tests it against 0 and 2.
     */
    private String[] nianxianOptions = {"年限＜2", "2≤年限＜5", "年限≥5"};
    private int nianxianIndex = 0;

    private TextView headerRight;
    /**
     * Only the last entry counts as the "other city" case: isOtherCity is true exactly when the
     * header text equals cityNames[length - 1]. The ListDialog receives the same array, so its
     * positions index this array directly.
     */
    private String[] cityNames = {"北京", "上海", "广州", "深圳", "其他城市"};
    private View nianxianContent;
    private TextView ershouText;

    private TextView nianxianSelect;
    private ArrayList<String> nianxianList;

    private YearPickerPopup nianxianPopup;

    private ImageView arrowRightImage;
    private ListDialog cityPopup;
    private EditText totalPriceEdit;
    private EditText areaEdit;

    /**
     * Position picked from newOrSecondHandChoices: 0 for the first label and 1 for the second;
     * getHouseType maps 1 to house type 2.
     */
    private int newOrSecondHandIndex = 0;
    private boolean isOtherCity = true;
    /**
     * Order fixes the picker positions that NewOrSecondHandSelector switches on.
     */
    private String[] newOrSecondHandChoices = {"二手房", "新房"};
    private ArrayList<String> newOrSecondHandList;
    private TextView newOrSecondHandText;
    private EditText originalPriceEdit;
    private CheckBox buyerFirstCheck;
    private CheckBox sellerWeiyiCheck;
    private View yuanshiContent;
    private YearPickerPopup newOrSecondHandPopup;
    private View fangwuTypeView;
    private View sellerContent;
    private ImageView sellerImage;
    /**
     * Position 0 must match the literal that getHouseType and initViews compare the house-style
     * text against; HouseStyleSelector treats position 1 as the other style.
     */
    private String[] houseStyleOptions = {"家庭住房", "经济适用房"};
    private ArrayList<String> houseStyleList;
    private YearPickerPopup houseStylePopup;
    private TextView houseStyleText;
    private TextView jingjiText;
    private View econStatement;
    private ImageView nianxianImage;
    private View gapSpace;
    private ListDialog yuanshiTipPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only on the first call and reused afterwards, so typed text and
        // picker labels persist while the fragment instance lives.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tax, null);
        }
        // A reused view may still be attached to the container from the last creation; a view can
        // have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every creation, so listeners are re-attached and the header city is reloaded
        // from AppConfig each time.
        initViews(rootView);
        // Rebuilds the option lists and a new city dialog on every view creation.
        initData();

        // Derived only after initViews has put the stored city into the header, so the flag
        // matches the restored city.
        String curCity = headerRight.getText().toString();
        if (cityNames[cityNames.length - 1].equals(curCity)) {
            isOtherCity = true;
        } else {
            isOtherCity = false;
        }
        return rootView;
    }

    private void initData() {
        getResources().getDrawable(R.drawable.pitong_xz);
        getResources().getDrawable(R.drawable.jingshifangw);


        // Arrays.asList returns a fixed-size list backed by the array; copying it gives the
        // modifiable ArrayList that the field holds and the picker receives.
        List nianxians = Arrays.asList(nianxianOptions);
        nianxianList = new ArrayList<String>();
        nianxianList.addAll(nianxians);

        List newOrsecondHands = Arrays.asList(newOrSecondHandChoices);
        newOrSecondHandList = new ArrayList<String>();
        newOrSecondHandList.addAll(newOrsecondHands);

        List houseStyles = Arrays.asList(houseStyleOptions);
        houseStyleList = new ArrayList<String>();
        houseStyleList.addAll(houseStyles);

        // pos indexes cityNames in the same order passed to setItems below. The header text and
        // isOtherCity change first, then the original-price row is re-evaluated with the new city.
        cityPopup = new ListDialog(getActivity(), "城市", new ListDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(int pos) {
                headerRight.setText(cityNames[pos]);
                if (cityNames[cityNames.length - 1].equals(cityNames[pos])) {
                    isOtherCity = true;
                } else {
                    isOtherCity = false;
                }
                updateYuanshiVisibility();
            }
        });
        cityPopup.setItems(Arrays.asList(cityNames));
    }

    /**
     * 更新原始价格输入框的显示
     *
     * @return 是否显示
     */
    private boolean updateYuanshiVisibility() {
        // Shows the row only when all of these hold: a listed city, house type 0, non-empty area,
        // area > 144 and nianxianIndex not 0. Example: a listed city, type 0, area "150", index 1
        // gives VISIBLE and true; area "144" gives GONE and false. The return value tells the
        // calculate click whether the original price must be validated.
        if (isOtherCity || getHouseType() != 0) {
            yuanshiContent.setVisibility(View.GONE);
            return false;
        }

        if ("".equals(areaEdit.getText().toString())) {
            yuanshiContent.setVisibility(View.GONE);
            return false;
        } else if (Double.parseDouble(areaEdit.getText().toString()) > 144 && nianxianIndex != 0) {
            yuanshiContent.setVisibility(View.VISIBLE);
            return true;
        } else {
            yuanshiContent.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Looks up the views and sends clicks to onClick; must run before any method that reads the
     * view fields.
     */
    private void initViews(View rootView) {
        View headerLeft = rootView.findViewById(R.id.header_back);
        headerLeft.setVisibility(View.INVISIBLE);
        headerTitle = (TextView) rootView.findViewById(R.id.header_title);
        headerTitle.setText(getResources().getString(R.string.tax_tool_name));

        headerRight = (TextView) rootView.findViewById(R.id.header_right);
        headerRight.setVisibility(View.VISIBLE);
        // Restores the city saved by onDestroy; the down arrow drawn after the text marks the
        // header as a picker.
        headerRight.setText(AppConfig.getInstance(getActivity()).getTaxCity());
        Drawable jiantou = getResources().getDrawable(R.drawable.arrow_down_white);
        headerRight.setCompoundDrawablesWithIntrinsicBounds(null, null, jiantou, null);

        jingjiText = (TextView) rootView.findViewById(R.id.jingji_txt);

        newOrSecondHandText = (TextView) rootView.findViewById(R.id.neworsecondhand);
        houseStyleText = (TextView) rootView.findViewById(R.id.housestyle);
        econStatement = rootView.findViewById(R.id.econ_statement);
        gapSpace = rootView.findViewById(R.id.gapspace);

        // Shows jingjiText for any style label other than the family-housing literal, the same
        // rule HouseStyleSelector applies by position.
        if (houseStyleText.getText().equals("家庭住房")) {
            jingjiText.setVisibility(View.GONE);
        } else {
            jingjiText.setVisibility(View.VISIBLE);
        }
        headerRight.setOnClickListener(this);

        buyerFirstCheck = (CheckBox) rootView.findViewById(R.id.buyer_first);
        // Only swaps the left icon between yes_blue and no_blue; the checked state itself is read
        // later, when the calculation runs.
        buyerFirstCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Drawable drawable = getResources().getDrawable(R.drawable.yes_blue);
                    buyerFirstCheck.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.no_blue);
                    buyerFirstCheck.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
            }
        });

        sellerWeiyiCheck = (CheckBox) rootView.findViewById(R.id.seller_weiyi);
        sellerWeiyiCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Drawable drawable = getResources().getDrawable(R.drawable.yes_blue);
                    sellerWeiyiCheck.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.no_blue);
                    sellerWeiyiCheck.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
            }
        });

        nianxianContent = rootView.findViewById(R.id.nianxian_content);
        // Starts visible to match the first label set below, since nianxianIndex starts at 0.
        nianxianContent.setVisibility(View.VISIBLE);
        sellerContent = rootView.findViewById(R.id.seller_content);
        fangwuTypeView = rootView.findViewById(R.id.fangwu_type);
        ershouText = (TextView) rootView.findViewById(R.id.ershou_txt);
        arrowRightImage = (ImageView) rootView.findViewById(R.id.img_arrow_right);
        ershouText.setOnClickListener(this);
        nianxianSelect = (TextView) rootView.findViewById(R.id.nianxian_select);
        nianxianSelect.setOnClickListener(this);
        // Shows the label for the current nianxianIndex, so a recreated view keeps the last pick.
        nianxianSelect.setText(nianxianOptions[nianxianIndex]);
        newOrSecondHandText.setOnClickListener(this);
        houseStyleText.setOnClickListener(this);

        View calculate = rootView.findViewById(R.id.tax_calculate);
        calculate.setOnClickListener(this);
        sellerImage = (ImageView) rootView.findViewById(R.id.seller_img);
        nianxianImage = (ImageView) rootView.findViewById(R.id.nianxian_img);

        totalPriceEdit = (EditText) rootView.findViewById(R.id.housetax_zongjia);
        areaEdit = (EditText) rootView.findViewById(R.id.housetax_mianji);
        areaEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // A lone "." is cleared so parseDouble in updateYuanshiVisibility never sees it.
                // clear() fires this watcher again with empty text, and the empty check below
                // skips that call.
                if (s.toString().length() == 1 && text.equals(".")) {
                    s.clear();

                } else {
                    // Empty text does not re-evaluate the row here; the focus listener below
                    // covers that case.
                    if (text != null && !text.equals("")) {
                        updateYuanshiVisibility();
                    }
                }
            }
        });

        // Re-evaluates both when the field gains focus and when it loses it, so a field that was
        // emptied still updates the row.
        areaEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateYuanshiVisibility();
                Log.i("mHousetaxMianji", "change");
            }
        });

        // Keeps the layout's initial visibility until the first call to updateYuanshiVisibility.
        yuanshiContent = rootView.findViewById(R.id.yuanshi_content);
        originalPriceEdit = (EditText) rootView.findViewById(R.id.housetax_yuanshi_jiage);

        View yuanshiQuestion = rootView.findViewById(R.id.yuanshi_wenhao);
        yuanshiQuestion.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.yuanshi_wenhao:
                // Built lazily with an empty title and no listener, then reused for every tap on
                // the question mark.
                if (yuanshiTipPopup == null) {
                    yuanshiTipPopup = new ListDialog(getActivity(), "", null);
                }
                yuanshiTipPopup.showTextDialog("大于144平米的住房增值税计算结果由卖家购房原始价格与买家购房总价差价的5%得出,请认真填写。");
                break;
            case R.id.housestyle:
                // Each picker popup is created on first use with its selector, then reused and
                // shown centered over rootView.
                if (houseStylePopup == null) {
                    houseStylePopup = new YearPickerPopup(getActivity(), houseStyleList, new HouseStyleSelector(), null);
                }
                houseStylePopup.resetSelection();
                houseStylePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                break;
            case R.id.neworsecondhand:
                if (newOrSecondHandPopup == null) {
                    newOrSecondHandPopup = new YearPickerPopup(getActivity(), newOrSecondHandList, new NewOrSecondHandSelector(), null);
                }
                newOrSecondHandPopup.resetSelection();
                newOrSecondHandPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                break;
            case R.id.nianxian_select:
                if (nianxianPopup == null) {
                    nianxianPopup = new YearPickerPopup(getActivity(), nianxianList, new NianxianSelector(), null);
                }
                nianxianPopup.resetSelection();
                nianxianPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                break;
            case R.id.header_right:
                // Each view creation replaces cityPopup through initData; the null check only
                // guards taps before that has run.
                if (cityPopup != null) {
                    cityPopup.toggleDialog();
                    cityPopup.setCancelColor(getResources().getColor(R.color.common_blue));
                }
                break;
            case R.id.ershou_txt:
                // Opens a separate screen; no data is passed in the intent.
                Intent intent = new Intent(getActivity(), ShowErShouImgActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.tax_calculate:
                TaxResultData result = new TaxResultData();
                // Stays 0 unless the original-price row is visible. It is read only in the type 0,
                // listed-city, nianxianIndex not 0, area > 144 branch, which is exactly the
                // condition for the row, so it has always been validated before use.
                double originalPrice = 0;
                // Each check shows a toast and returns early on failure, in the order area, total
                // price, then original price.
                if (!validateInput(areaEdit, "请输入房屋建筑面积")) {
                    return;
                } else if (!validateInput(totalPriceEdit, "请输入买方购房总价")) {
                    return;
                } else {
                    // Also refreshes the row's visibility from the current inputs before deciding
                    // whether the original price is required.
                    if (updateYuanshiVisibility()) {
                        if (!validateInput(originalPriceEdit, "请输入卖方购房原始价格")) {
                            return;
                        } else {
                            // Prices are entered in units of ten thousand and scaled here; for
                            // example, "210" becomes 2,100,000. Area is not scaled.
                            originalPrice = Double.parseDouble(originalPriceEdit.getText().toString()) * 10000;
                        }
                    }
                }

                double area = Double.parseDouble(areaEdit.getText().toString());
                double total = Double.parseDouble(totalPriceEdit.getText().toString()) * 10000;
                String cityText = headerRight.getText().toString();
                result.setCity(cityText);

                // Recomputed from the header text so the branches below use the city currently
                // shown.
                if (cityNames[cityNames.length - 1].equals(cityText)) {
                    isOtherCity = true;
                } else {
                    isOtherCity = false;
                }

                // 0 is second-hand family housing, 1 is second-hand with the other style, and 2 is
                // new housing.
                int houseType = getHouseType();
                result.setType(houseType);
                switch (houseType) {
                    case 0:
                        // Outside the listed cities, QiShui is 1% up to 90 m², and above that 1.5%
                        // if buyerFirstCheck is checked, else 2%. Example: total 2,000,000, area
                        // 100, checked gives 30,000.
                        if (isOtherCity) {
                            if (area <= 90.0) {
                                result.setQiShui(total * 0.01);
                                result.setQiShuiDetail("90平及以下首套及二套均为合同价1%");
                            } else {
                                if (buyerFirstCheck.isChecked()) {
                                    result.setQiShui(total * 0.015);
                                    result.setQiShuiDetail("90平以上且唯一，缴纳合同价1.5%");
                                } else {
                                    result.setQiShui(total * 0.02);
                                    result.setQiShuiDetail("90平米以上且不唯一，缴纳合同价2%");
                                }
                            }

                            // Index 0 charges 5% of the total taken net of 5%: 2,100,000 / 1.05 *
                            // 0.05 = 100,000. Any other index charges 0, with the same detail
                            // text.
                            if (nianxianIndex == 0) {
                                result.setZengZhiShui(total / (1 + 0.05) * 0.05);
                                result.setZengZhiShuiDetail("未满2年收取合同价5%增值税;满2年免征");
                            } else {
                                result.setZengZhiShui(0);
                                result.setZengZhiShuiDetail("未满2年收取合同价5%增值税;满2年免征");

                            }

                        } else {
                            // In listed cities, an unchecked buyer box means 3% at any area; a
                            // checked box means 1% up to 90 m² and 1.5% above.
                            if (buyerFirstCheck.isChecked()) {
                                if (area <= 90.0) {
                                    result.setQiShui(total * 0.01);
                                    result.setQiShuiDetail("90平及以下并且唯一,合同价1%");
                                } else {
                                    result.setQiShui(total * 0.015);
                                    result.setQiShuiDetail("90平以上且唯一,缴纳合同价1.5%");
                                }
                            } else {
                                result.setQiShui(total * 0.03);
                                result.setQiShuiDetail("非唯一住房,均缴纳合同价3%");
                            }

                            if (nianxianIndex == 0) {
                                result.setZengZhiShui(total / (1 + 0.05) * 0.05);
                                result.setZengZhiShuiDetail("未满2年收取合同价5%增值税");
                            } else if (area <= 144) {
                                result.setZengZhiShui(0);
                                result.setZengZhiShuiDetail("144平米及以下,满2年增值税免征");
                            } else {
                                // Above 144 m², the base is the difference over the original
                                // price, and a negative result is clamped to 0. Example:
                                // (3,150,000 − 2,100,000) / 1.05 * 0.05 = 50,000.
                                result.setZengZhiShui(((total - originalPrice) / (1 + 0.05) * 0.05) < 0 ? 0 : ((total - originalPrice) / (1 + 0.05) * 0.05));
                                result.setZengZhiShuiDetail("144平米以上,满2年收取差价5%");
                            }
                        }

                        // GeRenShui is 0 only for index 2 with sellerWeiyiCheck checked. Every
                        // other combination charges 2% above 144 m², else 1%; for example, area
                        // 120 and total 2,000,000 give 20,000.
                        if (nianxianIndex == 2) {
                            if (sellerWeiyiCheck.isChecked()) {
                                result.setGeRenShui(0);
                                result.setGeRenShuiDetail("满5唯1个税免征");
                            } else {
                                if (area > 144) {
                                    result.setGeRenShui(total * 0.02);
                                    result.setGeRenShuiDetail("144平以上，未满5年或满5不唯1征收合同价2%");
                                } else {
                                    result.setGeRenShui(total * 0.01);
                                    result.setGeRenShuiDetail("144平及以内，未满5年或满5不唯1征收合同价1%");
                                }
                            }
                        } else {
                            if (area > 144) {
                                result.setGeRenShui(total * 0.02);
                                result.setGeRenShuiDetail("144平以上，未满5年或满5不唯1征收合同价2%");
                            } else {
                                result.setGeRenShui(total * 0.01);
                                result.setGeRenShuiDetail("144平及以内，未满5年或满5不唯1征收合同价1%");
                            }
                        }

                        // A fixed 5 is added to the three amounts for this house type.
                        result.setSum(result.getQiShui()
                                + result.getZengZhiShui()
                                + result.getGeRenShui()
                                + 5);

                        break;
                    // Uses the same QiShui rules as type 0 but computes no ZengZhiShui. GeRenShui
                    // ignores nianxianIndex, which keeps whatever value it last had while its row
                    // is hidden for this style.
                    case 1:
                        if (isOtherCity) {
                            if (area <= 90.0) {
                                result.setQiShui(total * 0.01);
                                result.setQiShuiDetail("90平及以下首套及二套均为合同价1%");
                            } else {
                                if (buyerFirstCheck.isChecked()) {
                                    result.setQiShui(total * 0.015);
                                    result.setQiShuiDetail("90平以上且唯一，缴纳合同价1.5%");
                                } else {
                                    result.setQiShui(total * 0.02);
                                    result.setQiShuiDetail("90平米以上且不唯一，缴纳合同价2%");
                                }
                            }
                        } else {
                            if (buyerFirstCheck.isChecked()) {
                                if (area <= 90.0) {
                                    result.setQiShui(total * 0.01);
                                    result.setQiShuiDetail("90平及以下并且唯一,合同价1%");
                                } else {
                                    result.setQiShui(total * 0.015);
                                    result.setQiShuiDetail("90平以上且唯一，缴纳合同价1.5%");
                                }
                            } else {
                                result.setQiShui(total * 0.03);
                                result.setQiShuiDetail("非唯一住房，均缴纳合同价3%");
                            }
                        }
                        if (sellerWeiyiCheck.isChecked()) {
                            result.setGeRenShui(0);
                            result.setGeRenShuiDetail("满5唯1免征");
                        } else {
                            if (area <= 144) {
                                result.setGeRenShui(total * 0.01);
                                result.setGeRenShuiDetail("144平及以内,满5不唯1征收合同价1%");
                            } else {
                                result.setGeRenShui(total * 0.02);
                                result.setGeRenShuiDetail("144平以上,满5不唯1征收合同价2%");
                            }
                        }
                        // A flat 10% of the scaled total, which is included in the sum together
                        // with the fixed 5.
                        result.setZongHeDi(total * 0.1);
                        result.setZongHeDiDetail("征收合同价10%费用");
                        result.setSum(result.getQiShui()
                                + result.getGeRenShui()
                                + result.getZongHeDi()
                                + 5);
                        break;
                    case 2:
                        if (isOtherCity) {
                            if (area <= 90.0) {
                                result.setQiShui(total * 0.01);
                                result.setQiShuiDetail("90平及以下首套及二套均为合同价1%");
                            } else {
                                if (buyerFirstCheck.isChecked()) {
                                    result.setQiShui(total * 0.015);
                                    result.setQiShuiDetail("90平以上且唯一，缴纳合同价1.5%");
                                } else {
                                    result.setQiShui(total * 0.02);
                                    result.setQiShuiDetail("90平米以上且不唯一，缴纳合同价2%");
                                }
                            }
                        } else {
                            if (buyerFirstCheck.isChecked()) {
                                if (area <= 90.0) {
                                    result.setQiShui(total * 0.01);
                                    result.setQiShuiDetail("90平及以下并且唯一,合同价1%");
                                } else {
                                    result.setQiShui(total * 0.015);
                                    result.setQiShuiDetail("90平以上且唯一，缴纳合同价1.5%");
                                }
                            } else {
                                result.setQiShui(total * 0.03);
                                result.setQiShuiDetail("非唯一住房，均缴纳合同价3%");
                            }
                        }
                        // A flat 2% of the total, whatever the area.
                        result.setFangWuWeiXiu(total * 0.02);
                        result.setFangWuWeiXiuDetail("征收购房款2%~3%费用");
                        // Charged per square metre of the unscaled area: 11 above 144 m², else 3.
                        // Example: area 100 gives 300.
                        if (area > 144) {
                            result.setJiaoYiFei(area * 11);
                            result.setJiaoYiFeiDetail("144平米以上，缴纳建筑面积x11元/㎡");
                        } else {
                            result.setJiaoYiFei(area * 3);
                            result.setJiaoYiFeiDetail("144平米及以内，缴纳建筑面积x3元/㎡");
                        }
                        result.setChanQuanFei(80);
                        // A fixed 80 for ChanQuanFei; unlike types 0 and 1, no 5 is added.
                        result.setSum(result.getQiShui()
                                + result.getFangWuWeiXiu()
                                + result.getJiaoYiFei() + result.getChanQuanFei());
                        break;
                    // getHouseType returns only 0, 1 or 2, so this default is never reached, and
                    // the result is opened even without any amounts set.
                    default:
                        break;
                }
                Intent intentResult = new Intent(getActivity(), TaxResultActivity.class);
                // The whole result object travels as the extra under the key "result".
                intentResult.putExtra("result", result);
                getActivity().startActivity(intentResult);
                break;
        }
    }

    /**
     * Empty text and values ≤ 0 both fail with the given message. On failure the field is focused
     * and the soft keyboard is shown so the user can type at once.
     */
    private boolean validateInput(EditText editText, String message) {
        String text = editText.getText().toString();
        // A lone "." counts as empty, so parseDouble below never receives it.
        if ("".equals(text) || ".".equals(text)) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            editText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Adjust-pan on the activity window shifts the content so the focused field stays
            // visible above the keyboard.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            //显示软键盘
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            return false;
        } else {
            // Zero and negative amounts fail the same way as empty text.
            if (Double.parseDouble(text) <= 0) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                //显示软键盘
                inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                return false;
            } else {
                return true;
            }

        }
    }

    /**
     * Starts at 1 and keeps it only for the second-hand choice with a style label other than the
     * family-housing literal. Example: the first choice with "经济适用房" gives 1, and the second
     * choice gives 2 whatever the style.
     */
    private int getHouseType() {
        int houseType = 1;
        if (newOrSecondHandIndex == 1) {
            houseType = 2;
        } else {
            if (houseStyleText.getText().equals("家庭住房")) {
                houseType = 0;
            }
        }
        return houseType;
    }


    /**
     * Persists the header city so the next initViews restores it; the header must still exist at
     * this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppConfig.getInstance(getActivity()).setTaxCity(headerRight.getText().toString());
    }

    /**
     * Handles new/second-hand picks; position indexes newOrSecondHandChoices.
     */
    class NewOrSecondHandSelector implements YearPickerPopup.OnYearSelectListener {

        @Override
        public void onYearSelected(int position, String item) {
            newOrSecondHandText.setText(item);
            // Stored before the visibility update so getHouseType sees the new choice.
            newOrSecondHandIndex = position;
            updateYuanshiVisibility();
            switch (position) {
                case 0:
                    // Position 0 restores the second-hand rows, hiding the nianxian row when the
                    // current style is the second label. jingjiText, econStatement and gapSpace
                    // are left as they are.
                    fangwuTypeView.setVisibility(View.VISIBLE);
                    if (houseStyleText.getText().toString().equals("经济适用房")) {
                        nianxianContent.setVisibility(View.GONE);
                    } else {
                        nianxianContent.setVisibility(View.VISIBLE);
                    }

                    sellerContent.setVisibility(View.VISIBLE);
                    ershouText.setVisibility(View.VISIBLE);
                    arrowRightImage.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // Position 1 hides every second-hand-only row, including the original-price
                    // row and the style notes.
                    fangwuTypeView.setVisibility(View.GONE);
                    nianxianContent.setVisibility(View.GONE);

                    sellerContent.setVisibility(View.GONE);
                    ershouText.setVisibility(View.GONE);
                    arrowRightImage.setVisibility(View.GONE);
                    yuanshiContent.setVisibility(View.GONE);

                    jingjiText.setVisibility(View.GONE);
                    econStatement.setVisibility(View.GONE);
                    gapSpace.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles picks from nianxianOptions. After storing the index, it applies the same visibility
     * rule as updateYuanshiVisibility inline and ignores the return value that method would give.
     */
    class NianxianSelector implements YearPickerPopup.OnYearSelectListener {

        @Override
        public void onYearSelected(int position, String item) {
            nianxianSelect.setText(item);
            nianxianIndex = position;

            if (isOtherCity || getHouseType() != 0) {
                yuanshiContent.setVisibility(View.GONE);
                return;
            }

            if ("".equals(areaEdit.getText().toString())) {
                yuanshiContent.setVisibility(View.GONE);
            } else if (Double.parseDouble(areaEdit.getText().toString()) > 144 && nianxianIndex != 0) {
                yuanshiContent.setVisibility(View.VISIBLE);
            } else {
                yuanshiContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles style picks. The text is set before updateYuanshiVisibility so getHouseType reads
     * the new label. Position 0 shows the nianxian row and gapSpace and hides both notes; position
     * 1 does the reverse. The second block's setting of nianxianContent matches the first, so only
     * the net result matters.
     */
    class HouseStyleSelector implements YearPickerPopup.OnYearSelectListener {
        @Override
        public void onYearSelected(int position, String item) {
            houseStyleText.setText(item);
            updateYuanshiVisibility();
            if (position == 0) {
                nianxianContent.setVisibility(View.VISIBLE);
                jingjiText.setVisibility(View.GONE);
            } else {
                nianxianContent.setVisibility(View.GONE);
                jingjiText.setVisibility(View.VISIBLE);
            }

            if (1 == position) {
                econStatement.setVisibility(View.VISIBLE);
                gapSpace.setVisibility(View.GONE);
                nianxianContent.setVisibility(View.GONE);
            } else {
                econStatement.setVisibility(View.GONE);
                gapSpace.setVisibility(View.VISIBLE);
                nianxianContent.setVisibility(View.VISIBLE);
            }
        }
    }
}
