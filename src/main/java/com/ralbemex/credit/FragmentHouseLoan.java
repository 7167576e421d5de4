/*
 * Computes the monthly payment, total interest and total repaid for the sd loan, the gjj loan or
 * both combined (loanType 0, 1, 2). Each result is given under both an equal-installment schedule
 * and an equal-principal schedule, and each run is saved as a history row. Two parallel sets of
 * fields keep, for each loan, the term in months, the last confirmed benchmark and discount
 * positions, a discount factor, long- and short-term rates, and an optional custom rate. Popup
 * listeners update those fields and the rate text, and a term change replays the rate confirm so
 * the rate for the new term bucket is looked up. calculateLoan reads the fields, converts annual
 * percent to a monthly fraction and validates it, then both schedule methods write into the three
 * shared result rows shown in the comparison list.
 */
package com.ralbemex.credit;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.adapter.HouseLoanCpAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.database.HouseLoanHistoryDao;
import com.ralbemex.data.HouseLoanCPResultData;
import com.ralbemex.data.HouseLoanData;
import com.ralbemex.data.HouseLoanHistoryData;
import com.ralbemex.data.WheelData;
import com.ralbemex.ui.CaiyiSwitchTitle;
import com.ralbemex.ui.CustomRatePopup;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.TaxRatePopup;
import com.ralbemex.ui.YearPickerPopup;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.PatternInputFilter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every clickable view bound in onCreateView and bindViews uses this fragment as its click
 * listener, and onClick dispatches on the view id.
 */
public class FragmentHouseLoan extends Fragment implements View.OnClickListener {

    /**
     * onCreate fills these labels with "5年" through "30年", so an index equals years minus 5; for
     * example, 240 months is 20 years and index 15. The array is static, so every instance shares
     * it.
     */
    private static final String[] stageYearLabels = new String[26];
    /**
     * Listed in the discount wheel in this order, but the confirm listeners read the label at
     * discountPosition - 1. A label containing 折 is divided by 10, and a label containing 倍 is
     * used directly as the factor.
     */
    private static final String[] discountLabels = {"无折扣", "1.3倍", "1.2倍", "1.1倍", "9.5折", "9折", "8.8折", "8.5折", "7折", ""};
    /**
     * Entry 0 opens the custom-rate input. Entries 1 to 6 index the four rate tables at position -
     * 1, since each table has six values.
     */
    private static final String[] benchmarkNames = {"自定义利率设置", "15-10-24基准利率", "15-08-26基准利率", "15-06-28基准利率", "15-05-11基准利率", "15-03-01基准利率", "14-11-22基准利率"};
    /**
     * Annual percent rates stored as strings. Leading spaces are harmless because Double.valueOf
     * trims whitespace. The long-term tables apply to terms over 60 months, and the short-term
     * tables apply otherwise.
     */
    private static final String[] sdLongTermRates = {" 4.9", "5.15", " 5.4", "5.65", "5.9", "6.15"};
    private static final String[] sdShortTermRates = {" 4.75", "5.00", " 5.40", "5.50", "5.75", "6.00"};
    private static final String[] gjjLongTermRates = {"3.25", "3.25", " 3.5", "3.75", "4.0", "4.25"};
    private static final String[] gjjShortTermRates = {"2.75", "2.75", " 3.00", "3.25", "3.50", "3.75"};
    private static String customRateHint;
    /**
     * Static and rewritten in onCreateView from configured rates, so the last view creation of any
     * instance decides their contents.
     */
    private static final String[] sdSecondHouseTexts = {"首套3.25%", "二套1.1倍:3.58%"};
    private static final String[] gjjSecondHouseTexts = {"首套2.75%", "二套1.1倍:3.03%"};
    private TaxRatePopup gjjRateWheel;
    private YearPickerPopup sdStagePicker;
    private TaxRatePopup sdRateWheel;
    /**
     * Three rows created once in onCreate. The two schedule methods overwrite their values in
     * place rather than replacing the rows.
     */
    private ArrayList<HouseLoanCPResultData> resultList;
    private HouseLoanCpAdapter compareAdapter;
    /**
     * Set only after calculateLoan passes validation. While it is null, the result-detail click
     * shows a toast instead of opening the detail screen.
     */
    private HouseLoanData lastLoanData;
    private HouseLoanHistoryDao historyStore;
    private CustomRatePopup sdRateInput;
    private TextView gjjStageView;
    private LinearLayout gjjStageYearLayout;
    private LinearLayout sdStageYearLayout;
    /**
     * Last benchmark position confirmed for the sd loan. Together with sdDiscountIndex, it is
     * replayed by SdStageListener when the term changes.
     */
    private int sdRateIndex;
    /**
     * Custom annual percent for the sd loan. It is read only while sdRateCustomized is true, and
     * the discount factor is not applied to it.
     */
    private double sdCustomRate;
    private int gjjRateIndex;
    private CustomRatePopup gjjRateInput;
    private double gjjCustomRate;
    private YearPickerPopup gjjStagePicker;
    private TextView yearRateLink;
    private boolean gjjRateCustomized;
    private int sdDiscountIndex;
    private int gjjDiscountIndex;
    /**
     * The custom rate text is kept as typed, so a term change can show it again and parse it again
     * without reopening the input popup.
     */
    private String gjjCustomRateText;
    private String sdCustomRateText;
    private View rootView;
    private InnerListView compareList;
    private CaiyiSwitchTitle loanTypeSwitch;
    private View gjjMainView;
    private EditText gjjAmountInput;
    private View gjjRateRow;
    private TextView gjjRateView;
    private View sdMainView;
    private EditText sdAmountInput;
    private View sdRateRow;
    private TextView stageView;
    private TextView sdRateView;
    private TextView sdRateInfoView;
    private TextView gjjRateInfoView;
    private Dialog tipDialog;
    private DecimalFormat moneyFormat = new DecimalFormat("#0.00");
    /**
     * Index of the selected tab: 0 for the sd loan only, 1 for the gjj loan only, 2 for both.
     */
    private int loanType = 0;
    /**
     * 240 months is 20 years; onCreateView turns this into picker index 240 / 12 - 5 = 15.
     */
    private int sdStageMonths = 240;
    /**
     * Multiplier applied to the table rate in calculateLoan and in the displayed rate, for example
     * 0.9 for the 9折 label.
     */
    private double sdDiscountFactor = 1.0;
    /**
     * Annual percent values. The initial confirms in onCreateView replace them from the tables,
     * and configured rates may replace them again right after.
     */
    private double sdLongRate = 4.9f;
    private double gjjLongRate = 3.25f;
    private double sdShortRate = 4.75f;
    private double gjjShortRate = 2.75f;
    private double gjjDiscountFactor = 1.0;
    private int gjjStageMonths = 240;
    /**
     * When true, calculateLoan uses sdCustomRate. Any successful benchmark confirm resets it to
     * false.
     */
    private boolean sdRateCustomized = false;

    /**
     * Handles the term picker for the sd loan: it stores the term in months, then refreshes the
     * rate so it matches the new term bucket.
     */
    private class SdStageListener implements YearPickerPopup.OnYearSelectListener {
        @Override
        public void onYearSelected(int position, String yearSelected) {
            try {
                stageView.setText(stageYearLabels[position]);
                // The year count is parsed from the label, for example "20年" becomes 20, which
                // gives 240 months.
                sdStageMonths = Integer.valueOf(stageYearLabels[position].replace("年", "")) * 12;
                // Both branches behave the same. A custom rate is shown and parsed again.
                // Otherwise the stored positions are confirmed again, which looks up the long rate
                // (over 60 months) or the short rate and rebuilds the text. Labels start at 5
                // years, so only "5年" (60 months) reaches the short branch.
                if (sdStageMonths > 60) {
                    if (!sdRateCustomized) {
                        new SdRateWheelListener().onConfirm(sdRateIndex, benchmarkNames[sdRateIndex], sdDiscountIndex, discountLabels[sdDiscountIndex]);
                    } else {
                        sdRateView.setText(sdCustomRateText + "%");
                        sdCustomRate = Double.valueOf(sdCustomRateText);
                    }
                } else {
                    if (sdRateCustomized) {
                        sdRateView.setText(sdCustomRateText + "%");
                        sdCustomRate = Double.valueOf(sdCustomRateText);
                    } else {
                        new SdRateWheelListener().onConfirm(sdRateIndex, benchmarkNames[sdRateIndex], sdDiscountIndex, discountLabels[sdDiscountIndex]);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same flow as SdStageListener, applied to the gjj term, rate fields and views.
     */
    private class GjjStageListener implements YearPickerPopup.OnYearSelectListener {
        @Override
        public void onYearSelected(int position, String yearSelected) {
            gjjStageView.setText(stageYearLabels[position]);
            gjjStageMonths = Integer.valueOf(stageYearLabels[position].replace("年", "")) * 12;
            if (gjjStageMonths > 60) {
                if (gjjRateCustomized) {
                    gjjRateView.setText(gjjCustomRateText + "%");
                    gjjCustomRate = Double.valueOf(gjjCustomRateText);
                } else {
                    new GjjRateWheelListener().onConfirm(gjjRateIndex, benchmarkNames[gjjRateIndex], gjjDiscountIndex, discountLabels[gjjDiscountIndex]);
                }
            } else {
                if (gjjRateCustomized) {
                    gjjRateView.setText(gjjCustomRateText + "%");
                    gjjCustomRate = Double.valueOf(gjjCustomRateText);
                } else {
                    new GjjRateWheelListener().onConfirm(gjjRateIndex, benchmarkNames[gjjRateIndex], gjjDiscountIndex, discountLabels[gjjDiscountIndex]);
                }
            }
        }
    }

    /**
     * Applies a benchmark-and-discount choice from the sd rate wheel. It stores both positions,
     * looks up the rate for the current term bucket, derives the discount factor and writes the
     * rate text.
     */
    private class SdRateWheelListener implements TaxRatePopup.ConfirmListener {
        @Override
        public void onConfirm(int position, String itemName, int discountPosition, String discountItemName) {
            try {
                // Confirming a benchmark always clears the custom flag. Callers that set the flag
                // and then call this method end up not customized.
                // Position 0 is the custom-rate entry, which is handled by SdRateButtonListener.
                // Discount 0 means no discount was chosen. Both cases show a toast and leave the
                // wheel open.
                if (position == 0) {
                    showToast("请输入或选择固定利率");
                } else if (position != 0 && discountPosition == 0) {
                    showToast("请选择折扣或选择自定义利率设置");
                } else {
                    // The wheel is closed and state is changed only after both positions have
                    // passed the checks above.
                    sdRateWheel.dismiss();
                    sdRateCustomized = false;
                    sdRateIndex = position;
                    sdDiscountIndex = discountPosition;
                    // Only the slot for the current term bucket is refreshed. For example,
                    // position 1 with a 240-month term reads sdLongTermRates[0] " 4.9" as 4.9,
                    // while sdShortRate keeps its previous value until a term change replays this
                    // confirm.
                    if (position > 0) {
                        if (sdStageMonths > 60) {
                            sdLongRate = Double.valueOf(sdLongTermRates[position - 1]);
                        } else {

                            sdShortRate = Double.valueOf(sdShortTermRates[position - 1]);
                        }
                    }
                    // Discount position 1 means no discount. The factor is 1.0, and the text is
                    // the benchmark name followed by the plain rate, for example 4.9 shown as
                    // "4.90%".
                    if (1 == discountPosition) {
                        sdDiscountFactor = 1.0d;
                        if (sdStageMonths > 60) {
                            sdRateView.setText(benchmarkNames[position] + formatRateProduct(sdDiscountFactor, sdLongRate) + "%");
                        } else {
                            sdRateView.setText(benchmarkNames[position] + formatRateProduct(sdDiscountFactor, sdShortRate) + "%");
                        }
                    } else if (discountPosition > 1) {
                        // Worked examples: discountPosition 2 reads discountLabels[1] "1.3倍",
                        // giving a factor of 1.3, and 4.9 × 1.3 is shown as "6.37".
                        // discountPosition 6 reads "9折", giving 9 / 10 = 0.9, and 4.9 × 0.9 is
                        // shown as "4.41".
                        if (discountLabels[discountPosition - 1].contains("折")) {
                            sdDiscountFactor = Double.valueOf(discountLabels[discountPosition - 1].replace("折", "")) / 10;
                        } else {
                            sdDiscountFactor = Double.valueOf(discountLabels[discountPosition - 1].replace("倍", ""));
                        }
                        if (sdStageMonths > 60) {
                            sdRateView.setText(benchmarkNames[position] + discountLabels[discountPosition - 1] + formatRateProduct(sdDiscountFactor, sdLongRate) + "%");
                        } else {
                            sdRateView.setText(benchmarkNames[position] + discountLabels[discountPosition - 1] + formatRateProduct(sdDiscountFactor, sdShortRate) + "%");
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * The gjj counterpart of SdRateWheelListener, reading the gjj tables. For example, position 1
     * with a long term gives 3.25, and discount 2 gives 3.25 × 1.3, shown as "4.23" after rounding
     * to two decimals.
     */
    private class GjjRateWheelListener implements TaxRatePopup.ConfirmListener {
        @Override
        public void onConfirm(int position, String itemName, int discountPosition, String discountItemName) {
            try {
                if (position == 0) {
                    showToast("请输入或选择固定利率");
                } else if (position != 0 && discountPosition == 0) {
                    showToast("请选择折扣或选择自定义利率设置");
                } else {
                    gjjRateWheel.dismiss();
                    gjjRateCustomized = false;
                    gjjRateIndex = position;
                    gjjDiscountIndex = discountPosition;
                    if (position > 0) {
                        if (gjjStageMonths > 60) {
                            gjjLongRate = Double.valueOf(gjjLongTermRates[position - 1]);
                        } else {
                            gjjShortRate = Double.valueOf(gjjShortTermRates[position - 1]);
                        }
                    }
                    if (1 == discountPosition) {
                        gjjDiscountFactor = 1.0d;
                        if (gjjStageMonths > 60) {
                            gjjRateView.setText(benchmarkNames[position] + formatRateProduct(gjjDiscountFactor, gjjLongRate) + "%");
                        } else {
                            gjjRateView.setText(benchmarkNames[position] + formatRateProduct(gjjDiscountFactor, gjjShortRate) + "%");
                        }
                    } else if (discountPosition > 1) {
                        if (discountLabels[discountPosition - 1].contains("折")) {
                            gjjDiscountFactor = Double.valueOf(discountLabels[discountPosition - 1].replace("折", "")) / 10;
                        } else {
                            gjjDiscountFactor = Double.valueOf(discountLabels[discountPosition - 1].replace("倍", ""));
                        }
                        if (gjjStageMonths > 60) {
                            gjjRateView.setText(benchmarkNames[position] + discountLabels[discountPosition - 1] + formatRateProduct(gjjDiscountFactor, gjjLongRate) + "%");
                        } else {
                            gjjRateView.setText(benchmarkNames[position] + discountLabels[discountPosition - 1] + formatRateProduct(gjjDiscountFactor, gjjShortRate) + "%");
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handles taps on the sd wheel's sub item. Only the custom entry with no discount (both
     * positions 0) opens the custom-rate input. A discount chosen with the custom entry gets a
     * toast, and any other position is ignored here.
     */
    private class SdRateButtonListener implements TaxRatePopup.SubItemListener {
        @Override
        public void onSubItemClick(int position, int discountPosition) {
            if (position == 0 && discountPosition == 0) {
                sdRateWheel.dismiss();
                // A new input popup is built on each open, and its result is delivered to
                // SdRateInputListener.
                sdRateInput = new CustomRatePopup(getActivity(), new SdRateInputListener());
                // INPUT_METHOD_NEEDED lets the soft keyboard appear for the popup's text field,
                // and ADJUST_RESIZE lets the window shrink rather than be covered by the keyboard.
                sdRateInput.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                sdRateInput.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                sdRateInput.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            } else if (discountPosition != 0 && position == 0) {
                showToast("请选择折扣或选择自定义利率设置");
            }
        }
    }

    /**
     * The gjj counterpart of SdRateButtonListener, opening an input popup that reports to
     * GjjRateInputListener.
     */
    private class GjjRateButtonListener implements TaxRatePopup.SubItemListener {

        @Override
        public void onSubItemClick(int position, int discountPosition) {
            if (position == 0 && discountPosition == 0) {
                gjjRateWheel.dismiss();
                gjjRateInput = new CustomRatePopup(getActivity(), new GjjRateInputListener());
                gjjRateInput.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                gjjRateInput.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                gjjRateInput.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            } else if (discountPosition != 0 && position == 0) {
                showToast("请选择折扣或选择自定义利率设置");
            }
        }
    }

    /**
     * Receives the typed custom rate for the gjj loan. Non-empty text becomes the custom rate, and
     * empty text falls back to benchmark 1 with no discount.
     */
    private class GjjRateInputListener implements CustomRatePopup.RateConfirmListener {
        @Override
        public void onConfirm(String rate) {
            // The flag is set before the branch. It stays true on the non-empty path, where the
            // typed text is kept for later term changes.
            gjjRateCustomized = true;
            if (!TextUtils.isEmpty(rate)) {
                gjjCustomRateText = rate;
                gjjCustomRate = Double.valueOf(rate);
                gjjRateView.setText(rate + "%");
            } else {
                gjjCustomRate = 0;
                // The confirm resets gjjRateCustomized to false and the positions to 1, and looks
                // up gjj table entry 0 for the current term. With 240 months that is 3.25, so the
                // next line shows the first benchmark name followed by "3.25%".
                new GjjRateWheelListener().onConfirm(1, benchmarkNames[1], 1, gjjLongTermRates[0]);
                gjjRateView.setText("15-10-24基准利率 " + formatRateProduct(1.0d, gjjStageMonths > 60 ? gjjLongRate : gjjShortRate) + "%");
            }
        }
    }

    /**
     * Receives the typed custom rate for the sd loan. It follows the same two paths as
     * GjjRateInputListener, using the sd fields and tables.
     */
    private class SdRateInputListener implements CustomRatePopup.RateConfirmListener {
        @Override
        public void onConfirm(String rate) {
            sdRateCustomized = true;
            if (!TextUtils.isEmpty(rate)) {
                sdCustomRateText = rate;
                sdCustomRate = Double.valueOf(rate);
                sdRateView.setText(rate + "%");
            } else {
                // Zeroed only for consistency of the field. After the confirm below, the
                // customized flag is false, so calculateLoan no longer reads this value.
                sdCustomRate = 0;
                // The rate listener never reads its two label arguments, so any string can be
                // passed for them. The text on the next line, built from the rate for the current
                // term, then replaces the text the listener set.
                new SdRateWheelListener().onConfirm(1, benchmarkNames[1], 1, sdLongTermRates[0]);
                // For a 240-month term this uses sdLongRate from sdLongTermRates[0], giving
                // "4.90%"; a 60-month term would use the short rate 4.75 instead.
                sdRateView.setText("15-10-24基准利率 " + formatRateProduct(1.0d, sdStageMonths > 60 ? sdLongRate : sdShortRate) + "%");
            }
        }
    }

    /**
     * Builds the custom-rate hint from a styled string. String.valueOf keeps only the characters,
     * so the stored hint carries no color or size.
     */
    private void buildCustomRateHint() {
        SpannableString builder = new SpannableString("请输入自定义利率");
        builder.setSpan(new ForegroundColorSpan(0xffff00ff), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(16, true), 6, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        customRateHint = String.valueOf(builder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildCustomRateHint();
        // i runs from 0 to 25, so the labels go from "5年" to "30年", matching the years minus 5
        // indexing used for the picker selection.
        for (int i = 0; i < stageYearLabels.length; i++) {
            stageYearLabels[i] = (i + 5) + "年";
        }

        // The row units are 元 for the monthly payment and 万元 for the two totals. This matches the
        // schedule methods, which divide rows 1 and 2 by 10000 but not row 0.
        resultList = new ArrayList<HouseLoanCPResultData>();
        String[] titles = {"每月月供", "利息总计", "本息共计"};
        String[] firstMonthMoneys = {"0.00", "0.00", "0.00"};
        String[] principalMoneys = {"0.00", "0.00", "0.00"};
        String[] units = {"元", "万元", "万元"};
        String[] extras = {"每月递减¥0.00元", "", ""};
        for (int i = 0; i < titles.length; i++) {
            HouseLoanCPResultData item = new HouseLoanCPResultData();
            item.setTitle(titles[i]);
            item.setDebxValue(firstMonthMoneys[i]);
            item.setDebjValue(principalMoneys[i]);
            item.setPayUnit(units[i]);
            item.setOtherValue(extras[i]);
            resultList.add(item);
        }

        historyStore = HouseLoanHistoryDao.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_houseloan, null);
        }
        // A view can have only one parent, so the kept root must be detached from its old
        // container before it is returned; otherwise adding it again would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        TextView rightBtn = (TextView) rootView.findViewById(R.id.header_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("历史记录");
        rightBtn.setOnClickListener(this);

        // One dialog showing a fixed image serves both tip buttons.
        tipDialog = new Dialog(getActivity(), R.style.dialog);
        ImageView imageView = new ImageView(getActivity());
        imageView.setBackgroundResource(R.drawable.corner_white_shape);
        tipDialog.setCanceledOnTouchOutside(true);
        imageView.setImageResource(R.drawable.debxtips_img);
        tipDialog.setContentView(imageView);

        rootView.findViewById(R.id.houseloan_tip_debx).setOnClickListener(this);
        rootView.findViewById(R.id.houseloan_tip_debj).setOnClickListener(this);
        rootView.findViewById(R.id.houseloan_result_detail).setOnClickListener(this);
        compareList = (InnerListView) rootView.findViewById(R.id.houseloan_comparelist);
        compareAdapter = new HouseLoanCpAdapter(getActivity());
        compareList.setAdapter(compareAdapter);
        // The rows still hold the "0.00" values from onCreate here, so the list starts with zeros.
        compareAdapter.replaceItems(resultList);
        // The views must be bound before the confirms below, because those confirms write
        // gjjRateView and sdRateView.
        bindViews(rootView);
        // The wheel must exist before the confirm on the next line, because that confirm dismisses
        // it. A null wheel would throw inside the listener's try and skip every state update.
        gjjRateWheel = new TaxRatePopup(getActivity(), new GjjRateWheelListener(), new GjjRateButtonListener());
        // Starts the gjj loan on benchmark 1 with no discount. The label arguments are not read,
        // so passing an sd table string here has no effect.
        new GjjRateWheelListener().onConfirm(1, benchmarkNames[1], 1, sdLongTermRates[0]);
        gjjRateWheel.setMainData(buildBenchmarkWheelItems());
        gjjRateWheel.setSubData(buildDiscountWheelItems());
        // Each picker gets its own list copied from the shared labels. The selection 240 / 12 - 5
        // = 15 points at "20年".
        sdStagePicker = new YearPickerPopup(getActivity(), new ArrayList<String>(Arrays.asList(stageYearLabels)), new SdStageListener(), null);
        sdStagePicker.setSelection(sdStageMonths / 12 - 5);
        gjjStagePicker = new YearPickerPopup(getActivity(), new ArrayList<String>(Arrays.asList(stageYearLabels)), new GjjStageListener(), null);
        gjjStagePicker.setSelection(gjjStageMonths / 12 - 5);
        sdRateWheel = new TaxRatePopup(getActivity(), new SdRateWheelListener(), new SdRateButtonListener());
        new SdRateWheelListener().onConfirm(1, benchmarkNames[1], 1, sdLongTermRates[0]);
        sdRateWheel.setMainData(buildBenchmarkWheelItems());
        sdRateWheel.setSubData(buildDiscountWheelItems());
        // These configured values replace the table rates stored by the initial confirms. The rate
        // text already shown was built before this, while calculateLoan reads the fields set here.
        String defaultSdRate = AppConfig.getInstance(getActivity()).getLoanSdRate();
        String defaultSdRateLv2 = AppConfig.getInstance(getActivity()).getLoanSdRateLv2();
        AppConfig.getInstance(getActivity()).getLoanSdDesc();
        String defaultGjjRate = AppConfig.getInstance(getActivity()).getLoanGjjRate();
        String defaultGjjRateLv2 = AppConfig.getInstance(getActivity()).getLoanGjjRateLv2();
        String defaultGjjDesc = AppConfig.getInstance(getActivity()).getLoanGjjDesc();
        // The sd rates are replaced only when both values are present. The info text additionally
        // needs the gjj rate.
        if (!TextUtils.isEmpty(defaultSdRate) && !TextUtils.isEmpty(defaultSdRateLv2)) {
            if (!TextUtils.isEmpty(defaultGjjRate)) {
                sdRateInfoView.setText("最新商贷利率" + defaultSdRate + " % ,公积金利率" + defaultGjjRate + "%");
            }
            // If the second value fails to parse, sdLongRate keeps its new value and sdShortRate
            // keeps the table value.
            try {
                sdLongRate = Double.valueOf(defaultSdRate);
                sdShortRate = Double.valueOf(defaultSdRateLv2);
            } catch (Exception e) {
            }

        }
        // If the gjj short rate is missing or fails to parse, gjjLongRate keeps its new value and
        // the four text updates below are skipped.
        if (!TextUtils.isEmpty(defaultGjjRate)) {
            gjjRateInfoView.setText(defaultGjjDesc + defaultGjjRate + "%");
            try {
                gjjLongRate = Double.valueOf(defaultGjjRate);
                gjjShortRate = Double.valueOf(defaultGjjRateLv2);


                sdSecondHouseTexts[0] = "首套" + defaultGjjRate + "%";
                sdSecondHouseTexts[1] = "二套1.1倍" + moneyFormat.format(gjjLongRate * 1.1f) + "%";
                gjjSecondHouseTexts[0] = "首套" + defaultGjjRateLv2 + "%";
                gjjSecondHouseTexts[1] = "二套1.1倍" + moneyFormat.format(gjjShortRate * 1.1f) + "%";

            } catch (Exception e) {
            }

        }
        // Applies the current loanType, which is 0 on first creation and keeps its last tab value
        // when the view is created again.
        updateLoanTypeViews();
        return rootView;
    }

    /**
     * Finds the views, sets the header, wires the tab switch and click listeners, and adds input
     * filters and watchers to both amount fields.
     */
    private void bindViews(View rootView) {
        rootView.findViewById(R.id.header_back).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.header_title)).setText("房贷计算器");
        loanTypeSwitch = (CaiyiSwitchTitle) rootView.findViewById(R.id.houseloan_tab);
        String[] tabTitles = {"商业贷款", "公积金贷款", "组合贷款"};
        loanTypeSwitch.bindTitles(Arrays.asList(tabTitles), new CaiyiSwitchTitle.OnTabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                // The tab position is used directly as loanType, so the tab order fixes the
                // meaning of 0, 1 and 2.
                loanType = position;
                updateLoanTypeViews();
            }
        });
        gjjMainView = rootView.findViewById(R.id.houseloan_gongjijin_main);
        gjjStageYearLayout = (LinearLayout) rootView.findViewById(R.id.houseloan_gongjiin_stageyear);
        sdStageYearLayout = (LinearLayout) rootView.findViewById(R.id.houseloan_sale_stageyear);
        gjjAmountInput = (EditText) rootView.findViewById(R.id.houseloan_gongjijin);
        gjjRateView = (TextView) rootView.findViewById(R.id.houseloan_gongjijin_lilv);
        gjjRateView.setOnClickListener(this);
        gjjRateRow = rootView.findViewById(R.id.houseloan_gongjijin_lilv_main);

        sdMainView = rootView.findViewById(R.id.houseloan_shangdai_main);

        sdAmountInput = (EditText) rootView.findViewById(R.id.houseloan_shangdai);
        // Both amount fields get the same PatternInputFilter(4, 2).
        sdAmountInput.setFilters(new InputFilter[]{new PatternInputFilter(4, 2)});
        sdAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The toast fires only when the text is exactly "9999". Both callbacks check the
                // same text, so reaching it triggers the toast from each.
                if (TextUtils.equals("9999", s)) {
                    showToast("输入金额最大限定为9999.99");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.equals("9999", s)) {
                    showToast("输入金额最大限定为9999.99");
                }
            }
        });
        gjjAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.equals("9999", s)) {
                    showToast("输入金额最大限定为9999.99");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.equals("9999", s)) {
                    showToast("输入金额最大限定为9999.99");
                }
            }
        });
        gjjAmountInput.setFilters(new InputFilter[]{new PatternInputFilter(4, 2)});

        sdRateRow = rootView.findViewById(R.id.houseloan_shangdai_lilv_main);
        stageView = (TextView) rootView.findViewById(R.id.houseloan_stage);
        stageView.setOnClickListener(this);
        gjjStageView = (TextView) rootView.findViewById(R.id.houseloan_gongjiin_stage);
        gjjStageView.setOnClickListener(this);
        sdRateView = (TextView) rootView.findViewById(R.id.houseloan_shangdai_sale);
        sdRateView.setOnClickListener(this);
        sdRateInfoView = (TextView) rootView.findViewById(R.id.houseloan_shangdai_lilvinfo);
        gjjRateInfoView = (TextView) rootView.findViewById(R.id.houseloan_gongjijin_lilvinfo);
        yearRateLink = (TextView) rootView.findViewById(R.id.houseloan_year_lilv);
        yearRateLink.setOnClickListener(this);
        rootView.findViewById(R.id.houseloan_calculate).setOnClickListener(this);
    }

    /**
     * Every case that launches an activity reuses the one intent built here. The result-detail
     * case returns early when no calculation has been stored yet.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // The new-task flag is set for every launch made from this method.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (v.getId()) {
            case R.id.header_right:
                intent.setClass(getActivity(), HouseloanHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.houseloan_tip_debx:
                tipDialog.show();
                break;
            case R.id.houseloan_tip_debj:
                tipDialog.show();
                break;
            case R.id.houseloan_result_detail:
                if (lastLoanData == null) {
                    showToast("请先计算结果");
                    return;
                }
                intent.setClass(getActivity(), HouseLoanResultActivity.class);
                // The last validated loan is passed along with the tab index, so the detail screen
                // sees the loan type that was active when it was opened.
                intent.putExtra("HOUSELOAN_DATA", lastLoanData);
                intent.putExtra("type", loanType);
                startActivity(intent);
                break;
            case R.id.houseloan_stage:
                sdStagePicker.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                break;
            case R.id.houseloan_shangdai_sale:
                sdRateWheel.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                break;
            case R.id.houseloan_gongjiin_stage:
                gjjStagePicker.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                break;
            case R.id.houseloan_gongjijin_lilv:
                gjjRateWheel.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                break;
            case R.id.houseloan_calculate:
                calculateLoan();
                break;
            case R.id.houseloan_year_lilv:
                intent.setClass(getActivity(), WebActivity.class);
                intent.putExtra("WEBPAGE_TITLE", "利率表");
                intent.putExtra("WEBPAGE_URL", "http://www.rates.example/5/simpleCalculator/index.html");
                startActivity(intent);
                break;
        }
    }


    /**
     * Builds a HouseLoanData from the inputs for the active loanType and validates it. Then it
     * runs both schedules, refreshes the result rows and inserts a history row. Amounts are
     * entered in units of 10000, and rates are annual percent.
     */
    private void calculateLoan() {
        String sdAmount = sdAmountInput.getEditableText().toString();
        String gjjAmount = gjjAmountInput.getEditableText().toString();
        HouseLoanData hld = new HouseLoanData();
        hld.setStage(sdStageMonths);
        hld.setGJJStage(gjjStageMonths);
        // The catch stops filling the object at the first failing parse, for example an empty
        // amount, so the checks below see only what was set before it.
        try {
            switch (loanType) {
                case 0:
                    // For example, "50" becomes 500000. With the long rate 4.9 and a factor of
                    // 1.0, the monthly rate is 4.9 / 1200 ≈ 0.0040833.
                    hld.setSDVlaue(Double.valueOf(sdAmount) * 10000);
                    if (sdRateCustomized) {
                        // The custom rate is divided by 1200 directly and is not multiplied by the
                        // discount factor.
                        hld.setSDLilv(sdCustomRate / 1200);
                    } else {
                        if (sdStageMonths <= 60) {
                            hld.setSDLilv(sdShortRate * sdDiscountFactor / 1200);
                        } else {
                            hld.setSDLilv(sdLongRate * sdDiscountFactor / 1200);
                        }
                    }

                    hld.setGJJValue(0);
                    hld.setGJJLilv(0);
                    break;
                case 1:
                    hld.setGJJValue(Double.valueOf(gjjAmount) * 10000);
                    hld.setSDVlaue(0);
                    hld.setSDLilv(0);
                    if (gjjRateCustomized) {
                        hld.setGJJLilv(gjjCustomRate / 1200);
                    } else {
                        if (gjjStageMonths <= 60) {
                            hld.setGJJLilv((Double.valueOf(gjjShortRate) * gjjDiscountFactor) / 1200);
                        } else {
                            hld.setGJJLilv((Double.valueOf(gjjLongRate) * gjjDiscountFactor) / 1200);
                        }
                    }

                    break;
                case 2:
                    // For the combined loan, the gjj part is parsed first, so an unparsable gjj
                    // amount leaves the sd fields unset as well.
                    hld.setGJJValue(Double.valueOf(gjjAmount) * 10000);
                    if (gjjRateCustomized) {
                        hld.setGJJLilv(gjjCustomRate / 1200);
                    } else {
                        if (gjjStageMonths <= 60) {
                            hld.setGJJLilv((Double.valueOf(gjjShortRate) * gjjDiscountFactor) / 1200);
                        } else {
                            hld.setGJJLilv((Double.valueOf(gjjLongRate) * gjjDiscountFactor) / 1200);
                        }
                    }

                    hld.setSDVlaue(Double.valueOf(sdAmount) * 10000);
                    if (sdRateCustomized) {
                        hld.setSDLilv(sdCustomRate / 1200);
                    } else {
                        if (sdStageMonths <= 60) {
                            hld.setSDLilv(sdShortRate * sdDiscountFactor / 1200);
                        } else {
                            hld.setSDLilv(sdLongRate * sdDiscountFactor / 1200);
                        }
                    }

                    break;
            }
        } catch (Exception e) {
        }

        // Written as !(x > 0), these checks reject zero, negative values and NaN. Each failure
        // shows a toast and returns before any result or history is written.
        switch (loanType) {
            case 0:
                if (!(hld.getSDVlaue() > 0)) {
                    showToast("请输入贷款金额");
                    return;
                }
                if (!(hld.getSDLilv() > 0)) {
                    showToast("商贷利率必须大于0");
                    return;
                }
                // A custom rate above 100 percent is rejected only after the amount and the rate
                // have passed the checks above.
                if (sdRateCustomized && sdCustomRate > 100) {
                    showToast("自定义利率不能超过100");
                    return;
                }
                break;
            case 1:
                if (!(hld.getGJJValue() > 0)) {
                    showToast("请输入贷款金额");
                    return;
                }
                if (!(hld.getGJJLilv() > 0)) {
                    showToast("公积金利率必须大于0");
                    return;
                }
                if (gjjRateCustomized && gjjCustomRate > 100) {
                    showToast("自定义利率不能超过100");
                    return;
                }
                break;
            case 2:
                if (!(hld.getSDVlaue() > 0)) {
                    showToast("请输入贷款金额");
                    return;
                }
                if (!(hld.getSDLilv() > 0)) {
                    showToast("商贷利率必须大于0");
                    return;
                }
                if (!(hld.getGJJValue() > 0)) {
                    showToast("请输入贷款金额");
                    return;
                }
                if (!(hld.getGJJLilv() > 0)) {
                    showToast("公积金利率必须大于0");
                    return;
                }
                if (sdRateCustomized && sdCustomRate > 100) {

                    showToast("自定义利率不能超过100");
                    return;
                }
                if (gjjRateCustomized && gjjCustomRate > 100) {
                    showToast("自定义利率不能超过100");
                    return;
                }
                break;
        }

        HouseLoanHistoryData hlhd = new HouseLoanHistoryData();
        // Stored only after validation, so the result-detail screen never receives input that
        // failed the checks.
        lastLoanData = hld;
        computeEqualPayment(hld, hlhd);
        computeEqualPrincipal(hld, hlhd);
        //计算等额本息 本金
        compareAdapter.replaceItems(resultList);
        hlhd.setCreateTime(System.currentTimeMillis());
        // Amounts are stored in units of 10000 with two decimals, for example 500000 becomes
        // "50.00". A loan that is not used shows "0.00".
        hlhd.setSdValue("商    贷" + moneyFormat.format(hld.getSDVlaue() / 10000));
        hlhd.setGjjValue("公积金" + moneyFormat.format(hld.getGJJValue() / 10000));
        // The years are whole term months divided by 12, for example 240 gives "20". The loan that
        // is not used gets an empty string.
        if (loanType == 0) {
            hlhd.setYear(hld.getStage() / 12 + "");
            hlhd.setGJJyear("");
        } else if (loanType == 1) {
            hlhd.setGJJyear(hld.getGJJStage() / 12 + "");
            hlhd.setYear("");
        } else if (loanType == 2) {
            hlhd.setYear(hld.getStage() / 12 + "");
            hlhd.setGJJyear(hld.getGJJStage() / 12 + "");
        }
        // Every validated calculation adds one history row. Nothing here removes or merges
        // duplicate rows.
        historyStore.insert(hlhd);
    }


    /**
     * Equal-installment schedule: M = P·r·(1+r)^n / ((1+r)^n − 1) for each loan, where P is the
     * amount, r the monthly rate and n the months. The monthly payments and totals of both loans
     * are added together. Passing a null history row updates only the result rows.
     */
    private void computeEqualPayment(HouseLoanData data, HouseLoanHistoryData hlhd) {
        double allSdInterest = 0, allSdLoan = 0, allZyTotal = 0;
        double sdFirstMonthMoney = 0;
        // A loan is skipped unless both its amount and its rate are positive. r = 0 would make the
        // formula 0/0, and skipping leaves 0 in the sums, so a single-loan type just adds nothing.
        if (data.getSDVlaue() > 0 && data.getSDLilv() > 0) {
            // For example, P = 120000, r = 0.01 and n = 12: (1.01)^12 ≈ 1.126825, so M ≈ 1200 ×
            // 1.126825 / 0.126825 ≈ 10661.85. The total is about 127942, and the interest is about
            // 7942.
            sdFirstMonthMoney = (data.getSDVlaue() * data.getSDLilv() * Math.pow(1 + data.getSDLilv(), data.getStage())) / (Math.pow(1 + data.getSDLilv(), data.getStage()) - 1);
            allSdInterest = data.getStage() * sdFirstMonthMoney - data.getSDVlaue();
            allSdLoan = allSdInterest + data.getSDVlaue();
        }
        double gjMonthMoney = 0, allGjInterest = 0;
        if (data.getGJJValue() > 0 && data.getGJJLilv() > 0) {
            gjMonthMoney = (data.getGJJValue() * data.getGJJLilv() * Math.pow(1 + data.getGJJLilv(), data.getGJJStage())) / (Math.pow(1 + data.getGJJLilv(), data.getGJJStage()) - 1);
            allGjInterest = data.getGJJStage() * gjMonthMoney - data.getGJJValue();
            // allZyTotal holds the total repaid on the gjj loan: its interest plus its principal.
            allZyTotal = allGjInterest + data.getGJJValue();
        }
        //计算等额本息
        resultList.get(0).setDebxValue("" + moneyFormat.format(sdFirstMonthMoney + gjMonthMoney));
        // The totals are shown in units of 10000, so an interest of 7942 appears as "0.79", while
        // row 0 stays in plain units.
        resultList.get(1).setDebxValue("" + moneyFormat.format((allSdInterest + allGjInterest) / 10000));
        resultList.get(2).setDebxValue("" + moneyFormat.format((allSdLoan + allZyTotal) / 10000));
        if (hlhd != null) {
            hlhd.setDebxPay(moneyFormat.format(sdFirstMonthMoney + gjMonthMoney));
            hlhd.setDebxtotalIntst("等额本息" + moneyFormat.format((allSdInterest + allGjInterest) / 10000));
        }
    }

    /**
     * Equal-principal schedule: each month repays P/n of principal plus interest on the remaining
     * balance. The rows show the first month's payment, the fixed monthly decrease, and the totals
     * for both loans summed.
     */
    private void computeEqualPrincipal(HouseLoanData data, HouseLoanHistoryData hlhd) {
        double sdFirstMonthMoney = 0, sdAllSdInterest = 0, sdTotal = 0, sdMonthLi = 0;
        double gjjFirstMonthMoney = 0, gjjAllSdInterest = 0, gjjTotal = 0, gjjMonthLi = 0;
        if (data.getSDVlaue() > 0 && data.getSDLilv() > 0) {
            // sdMonthLi first holds the principal repaid each month and is later reused as the
            // monthly decrease. The first payment must be computed before that reuse.
            sdMonthLi = data.getSDVlaue() / data.getStage();
            sdFirstMonthMoney = sdMonthLi + data.getSDVlaue() * data.getSDLilv();
            // This simplifies to P + P·r·(n+1)/2. For example, P = 120000, r = 0.01 and n = 12
            // give a first payment of 10000 + 1200 = 11200, a total of 120000 + 1200 × 13 / 2 =
            // 127800, and an interest of 7800.
            sdTotal = data.getStage() * (data.getSDVlaue() * data.getSDLilv() - data.getSDLilv() * (data.getSDVlaue() / data.getStage()) * (data.getStage() - 1) / 2 + data.getSDVlaue() / data.getStage());
            sdAllSdInterest = sdTotal - data.getSDVlaue();
            // Each month the balance drops by P/n, so the payment drops by (P/n)·r. In the example
            // above that is 10000 × 0.01 = 100.
            sdMonthLi = sdMonthLi * data.getSDLilv();
        }
        if (data.getGJJValue() > 0 && data.getGJJLilv() > 0) {
            gjjMonthLi = data.getGJJValue() / data.getGJJStage();
            gjjFirstMonthMoney = gjjMonthLi + data.getGJJValue() * data.getGJJLilv();
            gjjTotal = data.getGJJStage() * (data.getGJJValue() * data.getGJJLilv() - data.getGJJLilv() * (data.getGJJValue() / data.getGJJStage()) * (data.getGJJStage() - 1) / 2 + data.getGJJValue() / data.getGJJStage());
            gjjAllSdInterest = gjjTotal - data.getGJJValue();
            gjjMonthLi = gjjMonthLi * data.getGJJLilv();
        }

        //计算等额本金
        resultList.get(0).setDebjValue("" + moneyFormat.format(sdFirstMonthMoney + gjjFirstMonthMoney));
        // The decrease of the two loans is summed. A loan that is not used adds 0, because its
        // values stayed at 0 when its guard failed.
        resultList.get(0).setOtherValue("每月递减¥" + moneyFormat.format(sdMonthLi + gjjMonthLi) + "元");
        resultList.get(1).setDebjValue("" + moneyFormat.format((sdAllSdInterest + gjjAllSdInterest) / 10000));
        resultList.get(2).setDebjValue("" + moneyFormat.format((sdTotal + gjjTotal) / 10000));
        if (hlhd != null) {
            hlhd.setDebjPay(moneyFormat.format(sdFirstMonthMoney + gjjFirstMonthMoney));
            hlhd.setDebjDesc("每月递减" + moneyFormat.format(sdMonthLi + gjjMonthLi));
            hlhd.setDebjtotalIntst("等额本金" + moneyFormat.format((sdAllSdInterest + gjjAllSdInterest) / 10000));
        }
    }

    /**
     * Shows the amount, rate and term controls of the loans in the active loanType and hides the
     * others. In all three cases sdRateInfoView is visible and gjjRateInfoView is hidden.
     */
    private void updateLoanTypeViews() {
        switch (loanType) {
            case 0:
                gjjMainView.setVisibility(View.GONE);
                gjjRateRow.setVisibility(View.GONE);
                sdMainView.setVisibility(View.VISIBLE);
                sdRateRow.setVisibility(View.VISIBLE);
                gjjStageYearLayout.setVisibility(View.GONE);
                sdStageYearLayout.setVisibility(View.VISIBLE);
                gjjStageView.setVisibility(View.GONE);
                sdRateInfoView.setVisibility(View.VISIBLE);
                gjjRateInfoView.setVisibility(View.GONE);
                break;
            case 1:
                gjjMainView.setVisibility(View.VISIBLE);
                gjjRateRow.setVisibility(View.VISIBLE);
                sdMainView.setVisibility(View.GONE);
                sdRateRow.setVisibility(View.GONE);
                sdStageYearLayout.setVisibility(View.GONE);
                gjjStageView.setVisibility(View.VISIBLE);
                gjjStageYearLayout.setVisibility(View.VISIBLE);
                sdRateInfoView.setVisibility(View.VISIBLE);
                gjjRateInfoView.setVisibility(View.GONE);
                break;
            case 2:
                gjjMainView.setVisibility(View.VISIBLE);
                gjjRateRow.setVisibility(View.VISIBLE);
                sdMainView.setVisibility(View.VISIBLE);
                sdRateRow.setVisibility(View.VISIBLE);
                sdRateInfoView.setVisibility(View.VISIBLE);
                sdStageYearLayout.setVisibility(View.VISIBLE);
                gjjRateInfoView.setVisibility(View.GONE);
                gjjStageView.setVisibility(View.VISIBLE);
                gjjStageYearLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The wheel position equals the index in benchmarkNames, so position 0 is the custom entry
     * that the button listeners react to.
     */
    private ArrayList<WheelData> buildBenchmarkWheelItems() {
        ArrayList<WheelData> wheelDatas = new ArrayList<WheelData>();
        for (int i = 0; i < benchmarkNames.length; i++) {
            WheelData data = new WheelData();
            data.setName(benchmarkNames[i]);
            wheelDatas.add(data);
        }
        return wheelDatas;
    }

    /**
     * Every discount label becomes a wheel item, including the trailing empty label, and the wheel
     * position maps to the label as described at discountLabels.
     */
    private ArrayList<WheelData> buildDiscountWheelItems() {
        ArrayList<WheelData> wheelDatas = new ArrayList<WheelData>();
        for (int i = 0; i < discountLabels.length; i++) {
            WheelData data = new WheelData();
            data.setName(discountLabels[i]);
            wheelDatas.add(data);
        }
        return wheelDatas;
    }

    /**
     * The product is rounded to two decimals and then formatted. For example, 4.9 × 1.3 gives
     * 6.370000000000001, which becomes "6.37", and 4.9 × 1.0 becomes "4.90". The "#.00" pattern
     * drops the leading zero, so 0.5 would appear as ".50".
     */
    private String formatRateProduct(Double multiplier, Double base) {
        Double product = Double.valueOf(base * multiplier);
        Double normalized = (double) (Math.round(product * 100)) / 100;
        DecimalFormat formatter = new DecimalFormat("#.00");
        return String.valueOf(formatter.format(normalized));
    }

    /**
     * getActivity returns null once the fragment is detached, so the isAdded check keeps late
     * listener callbacks from building a toast without a context.
     */
    private void showToast(String message) {
        if (isAdded()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
