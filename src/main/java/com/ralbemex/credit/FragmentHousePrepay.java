/*
 * Reads the loan amount, term, rate, discount, first-payment date, prepayment date and prepayment
 * mode from a form, then works out the effect of paying a home loan off early, in full or in part.
 * The rate tables come from a bundled JSON asset, or from a server copy cached in AppConfig when
 * that copy passes a simple check, and a background request refreshes that cache for later use.
 * Each picker popup writes its choice into a view and a shared field (totalMonths, selectedRate,
 * discountFactor1, isOnceRepay, repayMethod), and the principal/installment box sets
 * isPrincipalInterest. The calculate button validates these values, derives a monthly rate and the
 * number of months already paid, and calls one of six calc methods, chosen by equal-principal
 * versus equal-installment and by full, keep-term or shorten-term. It then passes the result and
 * the mode flags to a result activity. bindViews must run before resetForm, because resetForm
 * writes straight into the bound views.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.HouseperPayResultDate;
import com.ralbemex.ui.DatePickerPopup;
import com.ralbemex.ui.ListDialog;
import com.ralbemex.ui.YearPickerPopup;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * One onClick handles every tappable view and switches on its id, so a new clickable view needs
 * both a listener in bindViews and a case in onClick.
 */
public class FragmentHousePrepay extends Fragment implements View.OnClickListener {

    /**
     * 常量标签：还款阶段
     */
    private static final String stages[] = {"1年(12期)", "2年(24期)", "3年(36期)", "4年(48期)", "5年(60期)", "6年(72期)",
            "7年(84期)", "8年(96期)", "9年(108期)", "10年(120期)", "11年(132期)", "12年(144期)", "13年(156期)",
            "14年(168期)", "15年(180期)", "16年(192期)", "17年(204期)", "18年(216期)", "19年(228期)", "20年(240期)",
            "21年(252期)", "22年(264期)", "23年(276期)", "24年(288期)", "25年(300期)", "26年(312期)", "27年(324期)",
            "28年(336期)", "29年(348期)", "30年(360期)"};
    /**
     * 常量数值：还款月数，与阶段一一对应
     */
    private static final int stageMonth[] = {12, 24, 36, 48, 60, 72, 84, 96, 108, 120, 132, 144, 156, 168, 180, 192,
            204, 216, 228, 240, 252, 264, 276, 288, 300, 312, 324, 336, 348, 360};
    /**
     * 常量数值下拉数据: 折扣
     */
    private static final String discount[] = {"无折扣", "9.5折", "9折", "8.8折", "8.5折", "8.3折", "8.2折", "8折", "7折", "1.3倍", "1.2倍", "1.1倍", "1.04倍"};
    /**
     * 折扣系数
     */
    private static final Float[] discountFactor = {1f, 0.95f, 0.9f, 0.88f, 0.85f, 0.83f, 0.82f, 0.8f, 0.7f, 1.3f, 1.2f, 1.1f, 1.04f};
    /**
     * 标签
     */
    private String tag = FragmentHousePrepay.class.getSimpleName();
    /**
     * 最外层视图
     */
    private View rootView;
    /**
     * 提前还款表单提交区域
     */
    private ScrollView scrollView;
    /**
     * 选择商贷还是公积金贷款
     */
    private CheckBox loanTypeCheck;
    /**
     * 选择等额本息还是等额本金
     */
    private CheckBox principalInterestCheck;
    /**
     * 还款方式文本标签
     */
    private TextView repayStyleText;
    /**
     * 还款方式图标标签
     */
    private ImageView repayStyleImage;
    /**
     * 贷款总金额输入框
     */
    private EditText loanMoneyInput;
    /**
     * 还款方式数据源：文本
     */
    private static final String repayModes[] = {"一次性还清", "部分提前还清"};
    /**
     * 还款方式：提前还款的方式，一次还清贷款，还部分，月供变少、时间不变，还部分，月供不变、时间缩短
     */
    private static final String repayMethods[] = {"一次还清贷款", "还部分，月供变少，时间不变", "还部分，月供不变，时间缩短"};
    /**
     * Holds the partial-prepayment inputs. The listeners show it whenever isOnceRepay becomes
     * false and hide it for a full payoff and on reset.
     */
    private LinearLayout styleContent;
    /**
     * 提前还款方式标签
     */
    private TextView repayStyleLabel;
    /**
     * 贷款期数
     */
    private TextView stageText;
    /**
     * 自定义还款期数
     */
    private EditText stageInput;
    /**
     * 利率折扣标签
     */
    private TextView discountText;
    /**
     * 还款类型
     */
    private TextView repayStyleView;
    /**
     * 年利率标签
     */
    private TextView rateText;
    /**
     * 万元单位标签
     */
    private TextView wanUnitText;
    /**
     * 首次还款时间
     */
    private TextView firstRepayTimeText;
    /**
     * 提前还款时间
     */
    private TextView prepayTimeText;
    /**
     * 部分提前还款输入框
     */
    private EditText advanceMoneyInput;
    /**
     * 是否自定义还款期数
     */
    private boolean isStageCustom;
    /**
     * 是否是一次性还清
     */
    private boolean isOnceRepay = true;
    /**
     * 提前还款的方式，一次还清贷款，还部分，月供变少、时间不变，还部分，月供不变、时间缩短
     */
    private int repayMethod = 0;
    /**
     * 是否是本息方式还款
     */
    private boolean isPrincipalInterest = true;
    /**
     * 选择还款方式：一次性还清，部分提前还清
     */
    private ListDialog repayMethodPopup;
    /**
     * 选择还款期数
     */
    private YearPickerPopup stagePopup;
    /**
     * 选择还款方式：提前还款的方式
     */
    private ArrayList<String> repayMethodList;
    /*
    * 选择还款方式：提前还款的方式，一次还清贷款，还部分，月供变少、时间不变，还部分，月供不变、时间缩短
    */
    private YearPickerPopup repayStylePopup;
    /**
     * 选择公积金利率：年份标签存储
     */
    private ArrayList<String> fundRateKeys;
    /**
     * 选择商贷利率：年份标签存储
     */
    private ArrayList<String> commercialRateKeys;
    /**
     * 选择公积金利率：标签数组
     */
    private List<String> fundRates;
    /**
     * 选择商贷利率：标签数组
     */
    private List<String> commercialRates;
    /**
     * 选择公积金利率：用年份、月份等存储
     */
    private TreeMap<String, String> fundRateMap;
    /**
     * 选择商贷利率：用年份、月份等存储
     */
    private TreeMap<String, String> commercialRateMap;
    /**
     * 年利率，包含两种，如果不大于60期，取第一个，大于60期，取第二个
     */
    private String selectedRate;
    /**
     * 是否是商贷利率
     */
    private boolean isCommercialRate;
    /**
     * 利率选择对话框
     */
    private YearPickerPopup fundRatePopup, commercialRatePopup;
    /**
     * 折扣选择对话框
     */
    private YearPickerPopup discountPopup;
    /**
     * 首次还款时间、提前还款时间选择对话框
     */
    private DatePickerPopup firstTimePopup, prepayTimePopup;
    /**
     * Set at calculation time from one half of selectedRate, so any earlier value is overwritten
     * before use. Checking the commercial box sets it to 0.
     */
    private float annualRate;
    /**
     * The loan term in months. It comes from stageMonth at the picked index, or from stageInput
     * when isStageCustom is set, and resetForm sets it to 240. The calculation also uses it as the
     * upper bound on the months that may pass before the prepayment date.
     */
    private int totalMonths;
    /**
     * The multiplier taken from discountFactor at the same index as the chosen discount label. 1
     * means no discount, 0.9 is 9折 and 1.1 is 1.1倍, and it scales the annual rate before the
     * division by 12.
     */
    private float discountFactor1 = 1f;
    /**
     * The rate JSON text. It starts as the asset content and is replaced by the cached server copy
     * when that copy contains 月. The show_rate screen also falls back to it when the cache is
     * empty.
     */
    private String rateJson;
    /**
     * The principal left after the prepayment in the shorten-term installment calculation. That
     * method sets it to zero on entry and then recomputes it on every call.
     */
    private double leftover;

    /**
     * The latest computed result, which is handed to the result activity. Every branch that
     * computes one replaces it.
     */
    private HouseperPayResultDate result;

    /**
     * Steps run in this order: load the rate text, start the async refresh, choose the text
     * source, parse the two tables, sort their keys, build the popups, then bind views and reset
     * the form. resetForm needs both the parsed commercialRates and the bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root layout_* attributes get no parent
        // to apply to.
        rootView = inflater.inflate(R.layout.house_prepay_fragment, null);

        // The value starts empty so that a missing or unreadable asset leaves "" instead of null.
        // The JSON loaders then fail inside their own try blocks and end up with empty maps.
        rateJson = "";
        try {
            InputStream in = getActivity().getAssets().open("housePerPayRate.json",
                    AssetManager.ACCESS_BUFFER);
            rateJson = Utility.readStreamToString(in);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // The request runs asynchronously, and its callback only writes to the AppConfig cache.
        // The tables below are built from what was cached before this call, so fresh data shows up
        // the next time onCreateView runs or show_rate is tapped.
        if (Utility.isNetworkAvailable(getActivity())) {
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configCurrentHttpCacheExpiry(10 * 1000);// 设置缓存10秒
            RequestParams params = new RequestParams();
            params.addBodyParameter("func", "fangdai");
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    AppConfig.getInstance(getActivity()).getCalculateUrl(), params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String response = responseInfo.result;

                            // Only a non-empty body replaces the cache. onFailure does nothing, so
                            // the previously cached text is kept.
                            if (response != null && !response.equals("")) {
                                AppConfig.getInstance(getActivity())
                                        .setHousePerpayRate(response);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {

                        }
                    });

        }

        // The cached text is used only when it contains 月, the month marker that every rate key
        // must carry for the sort below. Anything else, including an empty cache, keeps the asset
        // text.
        String mUpdatedHousePerPayRate = AppConfig
                .getInstance(getActivity())
                .getHousePerpayRate();

        if (mUpdatedHousePerPayRate.contains("月")) {
            rateJson = mUpdatedHousePerPayRate;
        }

        // Both loaders catch their own exceptions, so a malformed source yields partly filled or
        // empty maps instead of an error here.
        loadCommercialRates(rateJson);
        loadFundRates(rateJson);
        Set<String> fundKeys = fundRateMap.keySet();
        fundRateKeys = new ArrayList<String>(fundKeys);
        // Sorts keys newest first: first by the two-digit year prefix, then by the number between
        // 年 and 月, both descending. For example, with lhs "15年3月" and rhs "15年10月" the years are
        // equal and the result is 10 - 3 = 7, so 10月 comes first.
        Collections.sort(fundRateKeys, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareRateKeys(((String) lhs), ((String) rhs));
            }

            // A key without a 年, without a 月, or with a non-numeric first two characters makes
            // parseInt or valueOf throw. The exception is not caught, so it escapes onCreateView.
            public int compareRateKeys(String key1, String key2) {
                int month1 = Integer.parseInt(key1.split("月")[0].split("年")[1]);
                int month2 = Integer.parseInt(key2.split("月")[0].split("年")[1]);

                int diffYear = Integer.valueOf(key2.substring(0, 2)) - Integer.valueOf(key1.substring(0, 2));
                if (diffYear == 0) {
                    return month2 - month1;
                }
                return diffYear;
            }
        });
        // Rates are copied in the sorted key order and then a blank is put at index 0, so each
        // rate sits one position after its key in fundRateKeys.
        fundRates = new ArrayList<String>();
        for (int i = 0; i < fundRateKeys.size(); i++) {
            fundRates.add(fundRateMap.get(fundRateKeys.get(i)));
        }
        fundRates.add(0, "");

        Set<String> commercialKeys = commercialRateMap.keySet();
        commercialRateKeys = new ArrayList<String>(commercialKeys);
        // Uses the same newest-first ordering as the fund keys, applied to the commercial table.
        Collections.sort(commercialRateKeys, new Comparator() {

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareRateKeys(((String) lhs), ((String) rhs));
            }

            public int compareRateKeys(String key1, String key2) {
                int month1 = Integer.parseInt(key1.split("月")[0].split("年")[1]);
                int month2 = Integer.parseInt(key2.split("月")[0].split("年")[1]);
                int diffYear = Integer.valueOf(key2.substring(0, 2)) - Integer.valueOf(key1.substring(0, 2));
                if (diffYear == 0) {
                    return month2 - month1;
                }
                return diffYear;
            }
        });
        commercialRates = new ArrayList<String>();
        for (int i = 0; i < commercialRateKeys.size(); i++) {
            commercialRates.add(commercialRateMap.get(commercialRateKeys
                    .get(i)));
        }
        // resetForm reads index 1, which is the newest commercial rate after this blank. At least
        // one commercial entry must therefore have been parsed, or that read goes past the end of
        // the list.
        commercialRates.add(0, "");

        // Lists the two repayModes and is opened by tapping the house_perpay_style label.
        // PaymentMethodListener applies the choice.
        repayMethodPopup = new ListDialog(getActivity(), "提前还款方式",
                new PaymentMethodListener());
        repayMethodPopup.setItems(Arrays.asList(repayModes));

        // ==============================从静态变量中加载数据，拷贝一份======================
        ArrayList<String> stageList = new ArrayList<String>();
        stageList.addAll(Arrays.asList(stages));
        stagePopup = new YearPickerPopup(getActivity(), stageList,
                new StageListener(), null);
        // Preselects index 19, 20年(240期), which matches the default resetForm puts in stageText
        // and totalMonths.
        stagePopup.setSelection(19);

        // This list feeds repayStylePopup, which onClick creates the first time it is needed.
        repayMethodList = new ArrayList<String>();
        repayMethodList.addAll(Arrays.asList(repayMethods));

        // 加载利率对应的数据：年利率->利率
        fundRatePopup = new YearPickerPopup(getActivity(), fundRateKeys,
                new YearPickerPopup.OnYearSelectListener() {

                    // Stores the rate string for the chosen key, a comma-separated pair that the
                    // calculation splits, and shows the key as the label. A non-empty rateText is
                    // what the calculate check treats as "rate chosen".
                    @Override
                    public void onYearSelected(int position, String year) {
                        String rate = fundRateMap.get(year);
                        selectedRate = rate;
                        rateText.setVisibility(View.VISIBLE);
                        rateText.setText(year);
                    }
                }, null);
        commercialRatePopup = new YearPickerPopup(getActivity(),
                commercialRateKeys, new YearPickerPopup.OnYearSelectListener() {

            // Does the same as the fund listener, but reads commercialRateMap.
            @Override
            public void onYearSelected(int position, String year) {
                String rate = commercialRateMap.get(year);
                selectedRate = rate;
                rateText.setVisibility(View.VISIBLE);
                rateText.setText(year);
            }
        }, null);

        ArrayList<String> discountData = new ArrayList<String>();
        discountData.addAll(Arrays.asList(discount));
        discountPopup = new YearPickerPopup(getActivity(), discountData,
                new YearPickerPopup.OnYearSelectListener() {

                    // discount and discountFactor are parallel arrays of 13 entries, so the same
                    // position gives both the label and its multiplier.
                    @Override
                    public void onYearSelected(int position, String discount) {
                        discountText.setText(FragmentHousePrepay.discount[position]);
                        discountFactor1 = discountFactor[position];
                    }
                }, null);
        discountPopup.resetSelection();

        firstTimePopup = new DatePickerPopup(getActivity(), null, new DatePickerPopup.OnDateSelectListener() {

            @Override
            public void onDateSelected(int position, String date, int dayPosition, String day) {
                // The text is written as date-day. The calculation later reads its first two
                // dash-separated fields as year and month.
                firstRepayTimeText.setText(date + "-" + day);
            }
        }, null);
        prepayTimePopup = new DatePickerPopup(getActivity(), null, new DatePickerPopup.OnDateSelectListener() {

            @Override
            public void onDateSelected(int position, String date, int dayPosition, String day) {
                prepayTimeText.setText(date + "-" + day);
            }
        }, null);

        // Binding has to come before resetForm, because the reset writes straight into these
        // views.
        bindViews(rootView);
        resetForm();

        return rootView;
    }

    /**
     * Expects an object whose "data" value holds a "BuzzRate" object. The value of each entry
     * there is turned into text, stripped of quotes and braces, and split on ':'. For example, a
     * value {"K":"a,b"} becomes K:a,b, which gives the key K and the rate "a,b". Any exception
     * stops the loop but keeps the entries already added, and a repeated label overwrites the
     * earlier one.
     */
    private void loadCommercialRates(String rateJson) {
        commercialRateMap = new TreeMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(rateJson);
            String data = jsonObject.getString("data");
            jsonObject = new JSONObject(data);
            String buzzRate = jsonObject.getString("BuzzRate");
            jsonObject = new JSONObject(buzzRate);

            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String temp = jsonObject.getString(key);
                String[] tempArr = temp.replaceAll("\"", "").replaceAll("\\{", "")
                        .replaceAll("\\}", "").split(":");
                commercialRateMap.put(tempArr[0], tempArr[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing as the commercial loader, but reads "CounRate" into fundRateMap.
     */
    private void loadFundRates(String rateJson) {
        fundRateMap = new TreeMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(rateJson);
            String data = jsonObject.getString("data");
            jsonObject = new JSONObject(data);
            String buzzRate = jsonObject.getString("CounRate");
            jsonObject = new JSONObject(buzzRate);

            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String temp = jsonObject.getString(key);
                String[] tempArr = temp.replaceAll("\"", "").replaceAll("\\{", "")
                        .replaceAll("\\}", "").split(":");
                fundRateMap.put(tempArr[0], tempArr[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //重置表单
    private void resetForm() {
        // Brings the form back near its top so the reset fields are in view.
        scrollView.scrollTo(10, 10);

        loanMoneyInput.setText("");
        // Index 19 in both stages and stageMonth gives 20 years, or 240 months, because the two
        // arrays run in parallel.
        stageText.setText(stages[19]); //defaultPosition
        stageText.setVisibility(View.VISIBLE);
        stageInput.setVisibility(View.GONE);
        totalMonths = stageMonth[19];
        discountText.setText(discount[0]);
        discountFactor1 = 1f;
        rateText.setVisibility(View.VISIBLE);
        // The form always returns to commercial loans. The rate label is cleared, so a rate must
        // be picked again before calculating.
        isCommercialRate = true;
        rateText.setText("");
        rateText.setHint(isCommercialRate ? "请选择商贷利率" : "请选择公积金利率");
        // Gives selectedRate the newest commercial pair. Because rateText is empty, the
        // calculation still refuses to run until a rate is picked.
        selectedRate = commercialRates.get(1);  //第一个数据是空的，得取第二个
        // Both dates start at the current year-month. Equal dates mean zero months paid, which
        // passes both date checks.
        firstRepayTimeText.setText(Utility.getCurrentYear() + "-" + Utility.getCurrentMonth());
        prepayTimeText.setText(Utility.getCurrentYear() + "-" + Utility.getCurrentMonth());
        // Resets to full payoff. repayMethod and repayStyleText keep their earlier values.
        repayStyleLabel.setText(repayModes[0]);  //defaultValue
        styleContent.setVisibility(View.GONE);
        isOnceRepay = true;
        advanceMoneyInput.setText("");

        // Calling resetForm again replaces these listeners. The loan type box is set back to
        // commercial below, while the other box keeps showing the user's last choice.
        loanTypeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Each branch swaps the icon and clears the rate label. selectedRate still holds
                // the old pick until a new one is made, and only a new pick fills rateText again.
                if (arg1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.business_loan);
                    loanTypeCheck.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    isCommercialRate = arg1;
                    rateText.setText("");
                    rateText.setHint(isCommercialRate ? "请选择商贷利率" : "请选择公积金利率");
                    annualRate = 0f;
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.fund_loan);
                    loanTypeCheck.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    isCommercialRate = arg1;
                    rateText.setText("");
                    rateText.setHint(isCommercialRate ? "请选择商贷利率" : "请选择公积金利率");
                }
            }
        });
        // CompoundButton calls its listener only when the checked state changes. If the box is
        // already checked, nothing fires, which is why isCommercialRate is also set directly
        // above.
        loanTypeCheck.setChecked(true);

        // The checked state means equal installments (本息) and unchecked means equal principal
        // (本金). The field follows the box, and the calculation branches on that field.
        principalInterestCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ck_benxi);
                    principalInterestCheck.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    isPrincipalInterest = arg1;
                } else {
                    isPrincipalInterest = arg1;
                    Drawable drawable = getResources().getDrawable(R.drawable.ck_benjin);
                    principalInterestCheck.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                }
            }
        });
    }

    private void bindViews(View rootView) {
        // Finds every view and attaches click handlers. Each clickable id set here must have a
        // matching case in onClick.
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        loanTypeCheck = (CheckBox) rootView.findViewById(R.id.cb_loanstyle);
        principalInterestCheck = (CheckBox) rootView.findViewById(R.id.cb_anjiestyle);
        repayStyleText = (TextView) rootView.findViewById(R.id.repaystyle);
        repayStyleImage = (ImageView) rootView.findViewById(R.id.img_repaysytle);
        repayStyleText.setOnClickListener(this);
        repayStyleImage.setOnClickListener(this);

        loanMoneyInput = (EditText) rootView.findViewById(R.id.house_prepay_money);
        // Clears the field when its whole content is a lone "."; otherwise Float.valueOf would be
        // given "." at calculation time.
        loanMoneyInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (s.toString().length() == 1 && text.equals(".")) {
                    s.clear();
                }
            }
        });

        styleContent = (LinearLayout) rootView.findViewById(R.id.ll_style_content);

        // repayStyleLabel and repayStyleView are the same view, house_perpay_style. Tapping it
        // toggles repayMethodPopup.
        repayStyleLabel = (TextView) rootView.findViewById(R.id.house_perpay_style);
        //defaultValue
        repayStyleLabel.setText(repayModes[0]);

        rootView.findViewById(R.id.image_stage).setOnClickListener(this);
        stageInput = (EditText) rootView.findViewById(R.id.house_perpay_stage_write);
        stageInput.setVisibility(View.GONE);
        stageText = (TextView) rootView.findViewById(R.id.house_perpay_stage_click);
        stageText.setVisibility(View.VISIBLE);
        stageText.setOnClickListener(this);
        discountText = (TextView) rootView.findViewById(R.id.house_perpay_discount);
        discountText.setOnClickListener(this);
        discountText.setText(discount[0]);
        repayStyleView = (TextView) rootView.findViewById(R.id.house_perpay_style);
        repayStyleView.setOnClickListener(this);

        rateText = (TextView) rootView.findViewById(R.id.house_perpay_rate_click);
        rateText.setVisibility(View.VISIBLE);
        rateText.setOnClickListener(this);
        rootView.findViewById(R.id.image_rate).setOnClickListener(this);

        // The unit label starts hidden, and StageListener hides it again after each stage pick.
        wanUnitText = (TextView) rootView.findViewById(R.id.stage_wan);
        wanUnitText.setVisibility(View.GONE);

        rootView.findViewById(R.id.houseloan_calculate).setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.header_title)).setText("房贷提前还款");
        rootView.findViewById(R.id.header_back).setVisibility(View.INVISIBLE);

        firstRepayTimeText = (TextView) rootView.findViewById(R.id.house_perpay_time_first);
        firstRepayTimeText.setOnClickListener(this);
        rootView.findViewById(R.id.show_rate).setOnClickListener(this);

        advanceMoneyInput = (EditText) rootView.findViewById(R.id.advance_money);
        // Applies the same lone-"." guard to the prepayment amount.
        advanceMoneyInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (s.toString().length() == 1 && text.equals(".")) {
                    s.clear();
                }
            }
        });

        prepayTimeText = (TextView) rootView.findViewById(R.id.house_perpay_time_perpay);
        prepayTimeText.setOnClickListener(this);

        rootView.findViewById(R.id.houseloan_reset).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case opens a picker, runs the calculation, resets the form or opens the rate table,
        // all by view id.
        switch (v.getId()) {
            case R.id.image_stage:
            case R.id.house_perpay_stage_click:
                if (stagePopup != null) {
                    stagePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.image_rate:
            case R.id.house_perpay_rate_click:
                // Picks the fund or commercial popup from isCommercialRate, and resets the popup's
                // selection before showing it.
                if (!isCommercialRate) {
                    if (fundRatePopup != null) {
                        fundRatePopup.resetSelection();
                        fundRatePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                    }
                } else {
                    if (commercialRatePopup != null) {
                        commercialRatePopup.resetSelection();
                        commercialRatePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                    }
                }

                break;
            case R.id.repaystyle:
            case R.id.img_repaysytle:
                // Created the first time it is needed, then reused. Its selection is reset on
                // every open.
                if (repayStylePopup == null) {
                    repayStylePopup = new YearPickerPopup(getActivity(), repayMethodList, new RepayStyleListener(), null);
                }
                repayStylePopup.resetSelection();
                repayStylePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                break;
            case R.id.house_perpay_discount:
                if (discountPopup != null) {
                    discountPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.house_perpay_time_first:
                if (firstTimePopup != null) {
                    firstTimePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.house_perpay_time_perpay:
                if (prepayTimePopup != null) {
                    prepayTimePopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.house_perpay_style:
                repayMethodPopup.toggleDialog();
                break;
            case R.id.houseloan_calculate:
                // The amount is read in the units it was typed in and multiplied by 10000 only
                // when passed to the calc methods. Text that isn't a number makes Float.valueOf
                // throw.
                String money = loanMoneyInput.getText().toString();
                if (money.equals("") || Float.valueOf(money) == 0) {
                    Toast.makeText(getActivity(), "贷款金额不能为空或者0", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (rateText.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "请选择利率", Toast.LENGTH_SHORT).show();
                    break;
                }

                // A custom term left empty counts as 24 months.
                if (isStageCustom) {
                    totalMonths = Integer.valueOf(stageInput.getText().toString()
                            .equals("") ? "24" : stageInput.getText().toString());
                }

                // Both dates are read as their first two dash-separated fields, year then month.
                // Later fields are ignored.
                String firstTime = firstRepayTimeText.getText().toString();
                int firstTimeYear = Integer.valueOf(firstTime.split("-")[0]);
                int firstTimeMonth = Integer.valueOf(firstTime.split("-")[1]);
                String prepayTime = prepayTimeText.getText().toString();
                int prepayTimeYear = Integer.valueOf(prepayTime.split("-")[0]);
                int prepayTimeMonth = Integer.valueOf(prepayTime.split("-")[1]);

                // Dates are compared as absolute month counts, year·12 + month. A gap of
                // totalMonths or more fails the next check.
                if ((prepayTimeYear * 12 + prepayTimeMonth) < (firstTimeYear * 12 + firstTimeMonth)) {
                    Toast.makeText(getActivity(), "提前还款时间不能小于首次还款时间", Toast.LENGTH_SHORT).show();
                    break;
                }
                // A gap equal to totalMonths means every installment is already due. With 240
                // months, for example, a prepayment 240 months after the first payment is
                // rejected.
                if (((prepayTimeYear * 12 + prepayTimeMonth) - (firstTimeYear * 12 + firstTimeMonth)) >= totalMonths) {
                    Toast.makeText(getActivity(), "提前还款时间已经超过最后还款期限", Toast.LENGTH_SHORT).show();
                    break;
                }

                // The number of installments already paid before the prepayment month. For
                // example, a first payment in 2020-3 (24243) and a prepayment in 2022-5 (24269)
                // give 26.
                int discountTime = (prepayTimeYear * 12 + prepayTimeMonth) - (firstTimeYear * 12 + firstTimeMonth);
                float originalLoanMoney = Float.valueOf(money);
                // The chosen rate is a comma-separated pair. Terms of 60 months or less take the
                // first value and longer terms the second, so a 240-month loan uses rates[1].
                String[] rates = selectedRate.split(",");

                if (totalMonths <= 60) {
                    annualRate = Float.valueOf(rates[0]);
                } else {
                    annualRate = Float.valueOf(rates[1]);
                }

                // Works out the last installment date of the original schedule. For a first
                // payment in 2020-3 (24243) and 240 months: 24483 / 12 = 2040, and 24483 % 12 - 1
                // = 2, giving 2040年2月.
                int oldYear = ((firstTimeYear * 12 + firstTimeMonth) + totalMonths) / 12;
                int oldMonth = ((firstTimeYear * 12 + firstTimeMonth) + totalMonths) % 12 - 1;
                // A raw month of 0 means December of the year before: 2020-1 plus 240 gives
                // 2039年12月. A raw month of -1 means November of the year before: 2020-12 plus 240
                // gives 2040年11月.
                if (oldMonth == 0) {
                    oldYear--;
                    oldMonth = 12;
                } else if (oldMonth < 0) {
                    oldYear--;
                    oldMonth = oldMonth + 12;
                }

                // Branches first on installment type, then on full versus partial payoff, then on
                // keep-term versus shorten-term. Six calc methods result.
                if (isPrincipalInterest) {
                    //还本息贷款
                    if (isOnceRepay) {
                        // The rate argument is the monthly rate, the annual rate × discount factor
                        // ÷ 12. The method also receives the discount factor and discountTime, in
                        // that order.
                        result = calcEqualInstallmentOnce(originalLoanMoney * 10000, totalMonths, annualRate * discountFactor1 / 12.0, discountFactor1, discountTime);
                        result.setOldMonthDay(oldYear + "年" + oldMonth + "月");
                        result.setNewMonthDay(prepayTimeYear + "年" + prepayTimeMonth + "月");
                    } else {
                        //还月供或者缩短时
                        String advanceAmountStr = advanceMoneyInput.getText().toString();
                        // Only the exact strings "" and "0" count as missing. The limit check
                        // compares the amount with the loan in the units they were typed in,
                        // before the 10000 scaling.
                        if (advanceAmountStr.equals("") || advanceAmountStr.equals("0")) {
                            Toast.makeText(getActivity(), "提前还款金额不能为空和0", Toast.LENGTH_SHORT).show();
                            break;
                        } else if (Float.valueOf(advanceAmountStr) >= originalLoanMoney) {
                            Toast.makeText(getActivity(), "提前还款金额不能大于总还款金额", Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            // Both calc calls take this amount × 10000, so it shares the loan's
                            // scale.
                            float advanceAmount = Float.valueOf(advanceAmountStr);
                            //部分提前
                            if (repayStyleText.getText().toString().contains("时间缩短")) {
                                //月供不变时间缩短
                                repayMethod = 2;
                                // The branch is chosen by the label text, or by repayMethod 1 when
                                // the label names neither phrase. The phrases 时间缩短 and 时间不变
                                // must therefore stay in step with repayMethods.
                                result = calcEqualInstallmentShortenTerm(originalLoanMoney * 10000, totalMonths, annualRate * discountFactor1 / 12.0, discountFactor1, discountTime,
                                        advanceAmount * 10000, firstTimeYear * 12 + firstTimeMonth, prepayTimeYear, prepayTimeMonth);
                                // The shorten-term result sets its own new end date, so only the
                                // original end date is set here.
                                result.setOldMonthDay(oldYear + "年" + oldMonth + "月");
                                // A negative value or NaN (checked through its string form) means
                                // the prepayment leaves nothing to schedule. A toast is shown and
                                // no result activity is started.
                                if (result.getNextNeedPay() < 0 || result.getInterest() < 0 || String.valueOf(result.getNextNeedPay()).equals("NaN")
                                        || String.valueOf(result.getInterest()).equals("NaN")) {
                                    Toast.makeText(getActivity(), R.string.could_pay_all, Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            } else if (repayMethod == 1 || repayStyleText.getText().toString().contains("时间不变")) {
                                //时间不变月供减少
                                repayMethod = 1;
                                // The keep-term result keeps the original end date, so both the
                                // old and new dates get oldYear/oldMonth.
                                result = calcEqualInstallmentKeepTerm(originalLoanMoney * 10000, totalMonths, annualRate * discountFactor1 / 12.0, discountTime,
                                        advanceAmount * 10000, prepayTimeYear * 12 + prepayTimeMonth);
                                result.setNewMonthDay(oldYear + "年" + oldMonth + "月");
                                result.setOldMonthDay(oldYear + "年" + oldMonth + "月");

                                // Remaining total = months from the prepayment month to the
                                // original end × the new equal payment, with a floor of 0.
                                double shengyu = ((oldMonth + oldYear * 12) - (prepayTimeYear * 12 + prepayTimeMonth)) * result.getNextNeedPay();
                                result.setShengyuBenxi(shengyu < 0 ? 0 : shengyu);
                                if (result.getNextNeedPay() < 0 || result.getInterest() < 0 || String.valueOf(result.getNextNeedPay()).equals("NaN")
                                        || String.valueOf(result.getInterest()).equals("NaN")) {
                                    Toast.makeText(getActivity(), R.string.could_pay_all, Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    //还本金贷款
                    if (isOnceRepay) {
                        // Receives the monthly rate and the months paid, computed the same way as
                        // in the installment branch.
                        result = calcEqualPrincipalOnce(originalLoanMoney * 10000, totalMonths, annualRate * discountFactor1 / 12.0, discountTime);
                        result.setOldMonthDay(oldYear + "年" + oldMonth + "月");
                        result.setNewMonthDay(prepayTimeYear + "年" + prepayTimeMonth + "月");
                    } else {
                        //还月供或者缩短时
                        String advanceAmountStr = advanceMoneyInput.getText().toString();
                        if (advanceAmountStr.equals("") || advanceAmountStr.equals("0")) {
                            Toast.makeText(getActivity(), "提前还款金额不能为空和0", Toast.LENGTH_SHORT).show();
                            break;
                        } else if (Float.valueOf(advanceAmountStr) >= originalLoanMoney) {
                            Toast.makeText(getActivity(), "提前还款金额不能大于总还款金额", Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            float advanceAmount = Float.valueOf(advanceAmountStr);
                            //部分提前
                            if (repayStyleText.getText().toString().contains("时间缩短")) {
                                //月供不变时间缩短
                                repayMethod = 2;
                                // Receives the first-payment month count so it can compute the
                                // shortened end date itself.
                                result = calcEqualPrincipalShortenTerm(originalLoanMoney * 10000, totalMonths, annualRate * discountFactor1 / 12.0, discountTime,
                                        advanceAmount * 10000, firstTimeYear * 12 + firstTimeMonth, prepayTimeYear, prepayTimeMonth);
                                result.setOldMonthDay(oldYear + "年" + oldMonth + "月");
                                if (result.getNextNeedPay() < 0 || result.getInterest() < 0 || String.valueOf(result.getNextNeedPay()).equals("NaN")
                                        || String.valueOf(result.getInterest()).equals("NaN")) {
                                    Toast.makeText(getActivity(), R.string.could_pay_all, Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            } else if (repayMethod == 1 || repayStyleText.getText().toString().contains("时间不变")) {
                                //时间不变月供减少
                                repayMethod = 1;
                                // Keep-term equal principal. The new schedule runs until the
                                // original end date.
                                result = calcEqualPrincipalResult(originalLoanMoney * 10000, totalMonths, annualRate * discountFactor1 / 12.0, discountTime,
                                        advanceAmount * 10000, prepayTimeYear * 12 + prepayTimeMonth);
                                result.setNewMonthDay(oldYear + "年" + oldMonth + "月");
                                result.setOldMonthDay(oldYear + "年" + oldMonth + "月");

                                // The payments fall by a fixed amount each month, so the remaining
                                // total is an arithmetic series. For example, 3 months starting at
                                // 1000 and falling by 10 give (1000 + 980) × 3 / 2 = 2970.
                                int remainMonth = (oldMonth + oldYear * 12) - (prepayTimeYear * 12 + prepayTimeMonth);
                                double shengyu = (result.getNextNeedPay() + (result.getNextNeedPay() - (remainMonth - 1) * result.getNewMonthReduce())) * remainMonth / 2;
                                result.setShengyuBenxi(shengyu < 0 ? 0 : shengyu);
                                if (result.getNextNeedPay() < 0 || result.getInterest() < 0 || String.valueOf(result.getNextNeedPay()).equals("NaN")
                                        || String.valueOf(result.getInterest()).equals("NaN")) {
                                    Toast.makeText(getActivity(), R.string.could_pay_all, Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                        }
                    }

                }
                // The result activity receives the result and three flags under these keys, so the
                // names must match the keys that activity reads.
                Intent intent = new Intent(getActivity(), HousePrepayResultActivity.class);
                intent.putExtra("intentResult", result);
                intent.putExtra("isBenXi", isPrincipalInterest);
                intent.putExtra("isOnece", isOnceRepay);
                intent.putExtra("method", repayMethod);
                getActivity().startActivity(intent);
                break;
            case R.id.houseloan_reset:
                resetForm();
                break;
            case R.id.show_rate:
                Intent showRateIntent = new Intent(getActivity(), HousePerpayShowRateActivity.class);
                // Prefers the cached server copy. An empty cache falls back to rateJson, which
                // here holds the asset text or the cached text chosen in onCreateView.
                String mHousePerPayRate = AppConfig.getInstance(getActivity()).getHousePerpayRate();
                if (!mHousePerPayRate.equals("")) {
                    showRateIntent.putExtra("housePerPayRate", mHousePerPayRate);
                } else {
                    //没有缓存的利率数据,直接用本地文件
                    showRateIntent.putExtra("housePerPayRate", rateJson);
                }
                getActivity().startActivity(showRateIntent);
                break;
        }
    }

    /**
     * Choosing a preset term turns custom entry off and takes totalMonths from stageMonth at the
     * same index as the label.
     */
    class StageListener implements YearPickerPopup.OnYearSelectListener {

        @Override
        public void onYearSelected(int position, String year) {
            isStageCustom = false;
            totalMonths = stageMonth[position];
            stageInput.setVisibility(View.GONE);
            stageText.setVisibility(View.VISIBLE);
            wanUnitText.setVisibility(View.GONE);
            stageText.setText(stages[position]);
        }
    }

    /**
     * Writes the chosen text into repayStyleText. The calculation later tests that text for 时间缩短
     * or 时间不变, and position 0 leaves repayMethod as it was.
     */
    private class RepayStyleListener implements YearPickerPopup.OnYearSelectListener {

        @Override
        public void onYearSelected(int position, String originContent) {
            repayStyleText.setText(originContent);
            if (position == 0) {
                isOnceRepay = true;
                styleContent.setVisibility(isOnceRepay ? View.GONE : View.VISIBLE);
            } else if (1 == position) {
                isOnceRepay = false;
                repayMethod = 1;
                styleContent.setVisibility(View.VISIBLE);
            } else if (2 == position) {
                repayMethod = 2;
                isOnceRepay = false;
                styleContent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets the flags and the style label from the dialog choice. It doesn't touch repayStyleText,
     * which the calculation also reads when choosing a branch.
     */
    private class PaymentMethodListener implements ListDialog.ItemSelectListener {
        @Override
        public void onItemSelected(int which) {
            if (which == 0) {
                isOnceRepay = true;
                styleContent.setVisibility(View.GONE);
            } else if (which == 1) {
                repayMethod = 1;
                isOnceRepay = false;
                styleContent.setVisibility(View.VISIBLE);
            } else {
                repayMethod = 2;
                isOnceRepay = false;
                styleContent.setVisibility(View.VISIBLE);
            }
            repayStyleLabel.setText(repayModes[which]);
        }
    }

    /**
     * 等额本金方式汇总,时间不变月供减少（可选）
     */
    private HouseperPayResultDate calcEqualPrincipalResult(float originalLoanMoney, int totalMonths, double annualRate, int discountTime, float advanceAmount, int prepayTermMonth) {
        // Uses equal principal, with P the loan, n months, r the monthly rate, k months paid and A
        // the prepayment. The current month's installment k+1 is paid as normal, then A comes off
        // the principal, and the remainder is spread over the n-k-1 months left. Example:
        // P=120000, n=120, r=0.005, k=11, A=12000.
        HouseperPayResultDate mResult = new HouseperPayResultDate();
        // The principal left after k+1 installments of P/n and the prepayment. In the example:
        // 120000 - 12×1000 - 12000 = 96000.
        double remainPrincipal = originalLoanMoney - (discountTime + 1) * originalLoanMoney / totalMonths - advanceAmount;  //计算剩余本金
        // Installment i is P/n + (P - (i-1)P/n)·r, and the sum over i=1..k gives this closed form.
        // In the example the 11 payments run 1600, 1595, …, 1550 and add up to 17325.
        double havePaySum = discountTime * originalLoanMoney / totalMonths + discountTime * originalLoanMoney * annualRate
                - ((discountTime - 1) * discountTime * originalLoanMoney * annualRate) / (2 * totalMonths);   //已还款
        //lixi
        double havePayLixi = discountTime * originalLoanMoney * annualRate - ((discountTime - 1) * discountTime * originalLoanMoney * annualRate) / (2 * totalMonths);
        // Only the first payment of the original schedule, P/n + P·r, is stored (1600 in the
        // example). Each later payment falls by P·r/n, which is 5.
        double monthPerpay = (originalLoanMoney / totalMonths + originalLoanMoney * annualRate);  //月供
        double preMonthReduce = (originalLoanMoney * annualRate) / totalMonths;  //前一个月减少多少
        // The first payment of the new schedule is R/(n-k-1) + R·r, and it then falls by
        // R·r/(n-k-1) each month. In the example: 96000/108 + 480 ≈ 1368.89, falling by about
        // 4.44.
        double nextMonthPay = (remainPrincipal / (totalMonths - discountTime - 1) + remainPrincipal * annualRate); //下次应还款
        double newMonthReduce = (remainPrincipal * annualRate) / (totalMonths - discountTime - 1);
        // The amount due in the prepayment month is that month's regular installment plus A. In
        // the example: 1000 + 109000×0.005 + 12000 = 13545.
        double needOnecePay = originalLoanMoney / totalMonths + (originalLoanMoney - (discountTime) * originalLoanMoney / totalMonths) * annualRate + advanceAmount;   //一次还款
        // The original total interest, P·r·(n+1)/2, minus the new schedule's interest R·r·(n-k)/2,
        // minus the interest for the first k+1 months. The difference is interest no longer owed.
        double interest = (totalMonths + 1) * annualRate * originalLoanMoney / 2.0 - (remainPrincipal * (totalMonths - discountTime) * annualRate / 2.0
                + ((discountTime + 1) * originalLoanMoney * annualRate - (discountTime + 1) * discountTime * originalLoanMoney * annualRate / (2 * totalMonths)));
        mResult.setHavePaySum(havePaySum);
        mResult.setHavePayInterest(havePayLixi);
        mResult.setMonthPerpay(monthPerpay);
        mResult.setOldMonthReduce(preMonthReduce);
        mResult.setNextNeedPay(nextMonthPay);
        mResult.setNewMonthReduce(newMonthReduce);
        mResult.setNeedOnecePay(needOnecePay);
        mResult.setInterest(interest);
        return mResult;
    }

    /**
     * 等额本金方式汇总,月供不变时间缩短（可选）
     */
    private HouseperPayResultDate calcEqualPrincipalShortenTerm(float originalLoanMoney, int totalMonths, double annualRate, int discountTime, float advanceAmount, int originQuitMonth, int prepayTermYear, int prepayTermMonth) {
        // Uses equal principal, keeping the monthly principal share P/n after the prepayment so
        // the term gets shorter. Paid-so-far, the first payment and the monthly drop are computed
        // as in the keep-term method.
        HouseperPayResultDate mResult = new HouseperPayResultDate();
        //计算已还
        double havePaySum = discountTime * originalLoanMoney / totalMonths + discountTime * originalLoanMoney * annualRate - ((discountTime - 1) * discountTime * annualRate * originalLoanMoney) / (2 * totalMonths);

        //lixi
        double havePayLixi = discountTime * annualRate * originalLoanMoney - ((discountTime - 1) * discountTime * originalLoanMoney * annualRate) / (2 * totalMonths);

        //月供
        double monthPerpay = originalLoanMoney * annualRate + originalLoanMoney / totalMonths;

        //前一个月减少
        double preMonthReduce = originalLoanMoney * annualRate / totalMonths;

        //剩余本金
        double remainPrincipal = originalLoanMoney - (discountTime + 1) * originalLoanMoney / totalMonths - advanceAmount;

        //新需还款期限
        double mm = ((1 - (double)(discountTime + 1) / totalMonths) * originalLoanMoney - advanceAmount) / ((double) originalLoanMoney / totalMonths);
        // mm is the remaining principal divided by P/n, that is, the months still needed. With
        // P=120000, n=120, k=11, A=12000: (1 - 12/120)·120000 - 12000 = 96000, and 96000/1000 =
        // 96. The new total is 12 + ceil(96) = 108 months.
        int newLoanTotalMonths = (discountTime + 1) + ((int) Math.ceil(mm));

        //下次应还款
        double mmm = discountTime + 1 + mm - discountTime - 1.0;
        // mmm simplifies to mm, so the next payment is R/mm + R·r, which equals P/n + R·r. In the
        // example: 1000 + 480 = 1480.
        double nextNeedPay = remainPrincipal / mmm + remainPrincipal * annualRate;

        //一次还款
        double needOnePay = originalLoanMoney / totalMonths + (originalLoanMoney - (discountTime) * originalLoanMoney / totalMonths) * annualRate + advanceAmount;

        //剩余贷款期限
        double shengyu = discountTime + 1 + (originalLoanMoney * (1 - ((discountTime + 1) / totalMonths)) - advanceAmount) / (originalLoanMoney / (totalMonths * 1.0));

        //利息
        double aa = ((totalMonths + 1) * annualRate * originalLoanMoney * 1.0) / 2;
        // Interest for the first k+1 months, plus the new schedule's interest R·r·(mm+1)/2.
        // Subtracting this from the original total aa gives the interest no longer owed.
        double bb = ((discountTime + 1) * annualRate * originalLoanMoney
                - (((double) (discountTime + 1) * discountTime * originalLoanMoney) * annualRate) / (2 * totalMonths))
                + remainPrincipal * (discountTime + 1 + mm - discountTime) * annualRate / 2;
        double interest = aa - bb;

        //新减少
        double newMonthReduce = remainPrincipal * annualRate / (mm + (discountTime + 1) - discountTime - 1.0);
        //新还款日期
        int newLoanYear = (originQuitMonth + newLoanTotalMonths - 1) / 12;
        // Adds the new term to the first-payment month count. For example, 24243 (2020-3) + 108 -
        // 1 = 24350, which is 2029 remainder 2, or 2029年2月. A remainder of 0 means December of the
        // year before.
        int newLoanMonth = (originQuitMonth + newLoanTotalMonths - 1) % 12;
        if (newLoanMonth == 0) {
            newLoanYear--;
            newLoanMonth = 12;
        }

        mResult.setHavePaySum(havePaySum);
        mResult.setHavePayInterest(havePayLixi);
        mResult.setMonthPerpay(monthPerpay);
        mResult.setOldMonthReduce(preMonthReduce);
        mResult.setNextNeedPay(nextNeedPay);
        mResult.setNeedOnecePay(needOnePay);
        mResult.setInterest(interest);
        mResult.setNewMonthDay(newLoanYear + "年" + newLoanMonth + "月");
        mResult.setNewMonthReduce(newMonthReduce);

        // Months left after the prepayment month under the new schedule. Their payments form an
        // arithmetic series falling by newMonthReduce, and a negative sum is clamped to 0.
        int remainMonth = (newLoanMonth + newLoanYear * 12) - (prepayTermYear * 12 + prepayTermMonth);
        double lastSum = remainMonth * (nextNeedPay - (remainMonth - 1) * newMonthReduce + nextNeedPay) / 2;
        mResult.setShengyuBenxi(lastSum < 0 ? 0 : lastSum);

        return mResult;
    }

    /**
     * 等额本金方式汇总,一次还款
     */
    private HouseperPayResultDate calcEqualPrincipalOnce(float originalLoanMoney, int totalMonths, double annualRate, int discountTime) {
        // Uses equal principal with a full payoff, so no next payment or monthly drop for a new
        // schedule is set.
        HouseperPayResultDate mResult = new HouseperPayResultDate();
        double havePaySum = discountTime * originalLoanMoney / totalMonths + discountTime * originalLoanMoney * annualRate
                - ((discountTime - 1) * discountTime * originalLoanMoney * annualRate) / (2 * totalMonths);
        //lixi
        double havePayLixi = discountTime * originalLoanMoney * annualRate - ((discountTime - 1) * discountTime * originalLoanMoney * annualRate) / (2 * totalMonths);

        double monthPerpay = (originalLoanMoney / totalMonths + originalLoanMoney * annualRate);
        double preMonthReduce = (originalLoanMoney * annualRate) / totalMonths;
        // All principal left after k installments, plus one month's interest on it. With P=120000,
        // n=120, r=0.005, k=11: 109000 + 545 = 109545.
        double needOnecePay = (originalLoanMoney - discountTime * originalLoanMoney / totalMonths) + (originalLoanMoney - (discountTime) * originalLoanMoney / totalMonths) * annualRate;
        // The original total interest P·r·(n+1)/2 minus the interest for the first k+1 months,
        // which is the interest no longer owed.
        double interest = (totalMonths + 1) * annualRate * originalLoanMoney / 2.0 - (discountTime + 1) * originalLoanMoney * annualRate + (discountTime + 1) * discountTime * originalLoanMoney * annualRate / (2.0 * totalMonths);
        mResult.setHavePaySum(havePaySum);
        mResult.setHavePayInterest(havePayLixi);
        mResult.setMonthPerpay(monthPerpay);
        mResult.setOldMonthReduce(preMonthReduce);
        mResult.setNeedOnecePay(needOnecePay);
        mResult.setInterest(interest);
        return mResult;
    }

    /**
     * 等额本息方式汇总,时间不变月供减少（可选）
     */
    private HouseperPayResultDate calcEqualInstallmentKeepTerm(float loanMoney, int totalMonths, double annualRate, int advanceTime, float advanceAmount, int advanceUntil) {
        // Uses equal installments and keeps the term: installment k+1 is paid, A comes off the
        // principal, and the remainder is re-amortised over n-k-1 months. The last parameter is
        // not read in this method.
        HouseperPayResultDate mResult = new HouseperPayResultDate();
        // The standard annuity payment P·r·(1+r)^n / ((1+r)^n - 1). For example, P=100000, r=0.005
        // and n=12 give about 8606.64.
        double monthPerpay = (loanMoney * annualRate * Math.pow((1 + annualRate), Float.valueOf(totalMonths))) / (Math.pow((1 + annualRate), Float.valueOf(totalMonths)) - 1);  //月供
        double havePaySum = advanceTime * monthPerpay;  //计算已还本息
        // Despite its name, calcRemainingBalance returns the principal repaid after k
        // installments, and that amount is subtracted from k payments to get the interest paid.
        double paidPrincipal = calcRemainingBalance(loanMoney, totalMonths, annualRate, advanceTime);  //已还本金
        double remainPrincipal = loanMoney - (paidPrincipal + advanceAmount);
        // Total interest of the original schedule: n payments minus P.
        double interest = (totalMonths * loanMoney * annualRate * Math.pow((1 + annualRate), Float.valueOf(totalMonths))) / (Math.pow((1 + annualRate), Float.valueOf(totalMonths)) - 1) - loanMoney;
        double monthGoneSum = calcRemainingBalance(loanMoney, totalMonths, annualRate, advanceTime + 1);
        double remainPrincipal2 = loanMoney - (monthGoneSum + advanceAmount); //剩余本金
        // Subtracts the interest paid through month k+1 (k+1 payments minus the principal repaid)
        // and the new schedule's interest (m new payments minus R2, with m = n-k-1). What remains
        // is the interest no longer owed.
        interest = interest - ((advanceTime + 1) * monthPerpay - monthGoneSum - remainPrincipal2
                + (totalMonths - advanceTime - 1) * remainPrincipal2 * annualRate * Math.pow((1 + annualRate), Double.valueOf(totalMonths - advanceTime - 1.0)) / (Math.pow((1 + annualRate), Double.valueOf(totalMonths - advanceTime - 1)) - 1));
        // The annuity payment on R2 over the m = n-k-1 remaining months.
        double nextNeedPay = remainPrincipal2 * annualRate * (Math.pow((1 + annualRate), Double.valueOf(totalMonths - advanceTime - 1.0))) / (Math.pow((1 + annualRate), Double.valueOf(totalMonths - advanceTime - 1)) - 1);
        // The prepayment month needs the regular installment plus A.
        double needOnecePay = monthPerpay + advanceAmount;
        mResult.setHavePaySum(havePaySum);
        mResult.setHavePayInterest(havePaySum - paidPrincipal);
        mResult.setMonthPerpay(monthPerpay);
        mResult.setNextNeedPay(nextNeedPay);
        mResult.setNeedOnecePay(needOnecePay);
        mResult.setInterest(interest);
        return mResult;
    }

    /**
     * 等额本息方式汇总,月供不变时间缩短（可选）
     */
    private HouseperPayResultDate calcEqualInstallmentShortenTerm(float originalLoanMoney, int totalMonths, double annualRate, float discountTime, int discountMonth, float advanceAmount, int firstRepayTime, int prepayTermYear, int prepayTermMonth) {
        // Uses equal installments and keeps the payment M: the prepayment shortens the term.
        // advanceTime is the index of the prepayment month's installment, one past the months
        // already paid.
        HouseperPayResultDate mResult = new HouseperPayResultDate();
        // Reset first because leftover is a field and the value from the previous call would
        // otherwise remain.
        leftover = 0; //剩余本金
        int advanceTime = discountMonth + 1;
        //月供
        double monthPerpay = (originalLoanMoney * annualRate * Math.pow((1 + annualRate), Double.valueOf(totalMonths))) / (Math.pow((1 + annualRate), Double.valueOf(totalMonths)) - 1);
        //已还本息
        double havePaySum = monthPerpay * (advanceTime - 1);
        //已还利息
        double havePayLixi = (advanceTime - 1) * monthPerpay - calcRemainingBalance(originalLoanMoney, totalMonths, annualRate, advanceTime - 1);
        //一次还款
        double needOnecePay = monthPerpay + advanceAmount;

        // leftover is the principal after advanceTime installments and A. The number of further
        // payments of M needed to clear it solves (1+r)^m = M/(M - leftover·r), rounded up. For
        // example, leftover=50000, M=1000, r=0.005 gives ln(1.3333)/ln(1.005) ≈ 57.7, so 58.
        double monthGoneSum = calcRemainingBalance(originalLoanMoney, totalMonths, annualRate, advanceTime);
        //剩余本金
        leftover = originalLoanMoney - (monthGoneSum + advanceAmount);
        //新贷款总月数
        long newLoanMonth = advanceTime + (long) Math.ceil(Math.log(monthPerpay / (monthPerpay - leftover * annualRate)) / Math.log(1 + annualRate));
        //下次还款
        double nextNeedPay = leftover * annualRate * (Math.pow((1 + annualRate), newLoanMonth - advanceTime)) / (Math.pow((1 + annualRate), newLoanMonth - advanceTime) - 1);
        //计算利息
        double paidInterestWithCurrent = monthPerpay - originalLoanMoney * annualRate * Math.pow((1 + annualRate), advanceTime) / (Math.pow((1 + annualRate), totalMonths) - 1) + havePayLixi;
        // paidPart is the interest paid through advanceTime installments, minus leftover.
        // remainPart adds the new payments on leftover, so it equals the interest paid plus the
        // new schedule's interest. Subtracting remainPart from the original total interest gives
        // the interest no longer owed.
        double paidPart = advanceTime * 1.0 * monthPerpay - monthGoneSum - leftover;
        double remainPart = leftover * (newLoanMonth - advanceTime) * annualRate * Math.pow((1 + annualRate), newLoanMonth - advanceTime) / (Math.pow((1 + annualRate), newLoanMonth - advanceTime) - 1) + paidPart;
        double interest = totalMonths * originalLoanMoney * annualRate * Math.pow((1 + annualRate), totalMonths) / (Math.pow((1 + annualRate), Float.valueOf(totalMonths)) - 1) - originalLoanMoney * 1.0 - remainPart;

        // newMonthTerm holds the year and newYearTerm the month, counted from the first-payment
        // month. A remainder of 0 means December of the year before.
        long newMonthTerm = (firstRepayTime + newLoanMonth - 1) / 12;
        long newYearTerm = (firstRepayTime + newLoanMonth - 1) % 12;
        if (newYearTerm == 0) {
            newMonthTerm = newMonthTerm - 1;
            newYearTerm = 12;
        }

        mResult.setMonthPerpay(monthPerpay);
        mResult.setHavePaySum(havePaySum);
        mResult.setHavePayInterest(havePayLixi);
        mResult.setNextNeedPay(nextNeedPay);
        mResult.setInterest(interest);
        mResult.setNeedOnecePay(needOnecePay);
        mResult.setNewMonthDay(newMonthTerm + "年" + newYearTerm + "月");

        // Months from the prepayment month to the new end date × the next payment, with a floor of
        // 0.
        double shengyu = (newYearTerm + newMonthTerm * 12 - (prepayTermYear * 12 + prepayTermMonth)) * nextNeedPay;
        mResult.setShengyuBenxi(shengyu < 0 ? 0 : shengyu);
        return mResult;
    }

    /**
     * 等额本息方式汇总,一次还款
     */
    private HouseperPayResultDate calcEqualInstallmentOnce(float originalLoanMoney, int totalMonths, double annualRate, float discountTime, int discountMonth) {
        // Uses equal installments with a full payoff. The parameter discountMonth is the count k
        // of installments already paid.
        HouseperPayResultDate mResult = new HouseperPayResultDate();
        //月供额
        double monthPerpay = (originalLoanMoney * annualRate * Math.pow((1 + annualRate), totalMonths)) / (Math.pow((1 + annualRate), Float.valueOf(totalMonths)) - 1);
        //已还本金
        double paidPrincipal = calcRemainingBalance(originalLoanMoney, totalMonths, annualRate, discountMonth);
        //当期本金
        double currentPrincipal = (originalLoanMoney * annualRate * Math.pow((1 + annualRate), Float.valueOf(discountMonth))) / (Math.pow((1 + annualRate), Float.valueOf(totalMonths)) - 1);
        //计算总利息
        double total = (totalMonths * originalLoanMoney * annualRate * Math.pow((1 + annualRate), Float.valueOf(totalMonths))) / (Math.pow((1 + annualRate), Float.valueOf(totalMonths)) - 1) - originalLoanMoney;
        // The principal share of installment i is P·r·(1+r)^(i-1) / ((1+r)^n - 1), so
        // currentPrincipal is installment k+1's share. The interest no longer owed is the original
        // total interest minus the interest in the first k+1 payments.
        double interest = calcRemainingBalance(originalLoanMoney, totalMonths, annualRate, discountMonth + 1) + (total - (discountMonth + 1) * monthPerpay);
        //计算已还本息
        double havePaySum = discountMonth * monthPerpay;
        mResult.setHavePaySum(havePaySum);
        mResult.setHavePayInterest(havePaySum - paidPrincipal);
        mResult.setMonthPerpay(monthPerpay);
        // No further payment follows a full payoff. The one-time amount set below is the principal
        // left after k installments plus the interest share of installment k+1. For example,
        // P=100000, n=12, r=0.005, k=0 gives 100000 + 8606.64 - 8106.64 = 100500.
        mResult.setNextNeedPay(0);
        //一次还款
        mResult.setNeedOnecePay(originalLoanMoney - paidPrincipal + monthPerpay - currentPrincipal);
        mResult.setInterest(interest);
        return mResult;
    }

    /**
     * 通过贷款信息，求出前N期已还的本金。
     *
     * @param loanMoney  贷款总额
     * @param loanMonth  还款期数
     * @param monthRate  月利率
     * @param wantMonths 已还期数N
     * @return 前N期已还本金
     */
    private double calcRemainingBalance(float loanMoney, int loanMonth, double monthRate, int wantMonths) {
        // Evaluates P·((1+r)^N - 1) / ((1+r)^n - 1). N=0 gives 0, N=n gives P, and for P=100000,
        // n=12, r=0.005 and N=1 it gives about 8106.64, the first payment minus its 500 interest.
        // A rate of 0 makes the division 0/0.
        double RB = (loanMoney * Math.pow((1 + monthRate), wantMonths * 1.0) - loanMoney) / (Math.pow((1 + monthRate), loanMonth * 1.0) - 1);
        return RB;
    }
}
