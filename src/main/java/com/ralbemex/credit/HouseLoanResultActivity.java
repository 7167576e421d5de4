/*
 * Shows a month-by-month repayment table for a house loan, with one tab for equal-installment and
 * one for equal-principal repayment. onCreate reads a HouseLoanData parcel and an integer type
 * from the launching intent, relabels the three column headers, and calls buildSchedules.
 * buildSchedules fills both plan lists with one group per loan year and twelve monthly rows per
 * group. Type 0 uses the SD amount, rate and stage, type 1 the GJJ ones, and type 2 combines both
 * over the longer of the two terms. The tab switcher only swaps which prebuilt list the adapter
 * shows, and the four private helpers do the per-period arithmetic.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.adapter.HouseLoanDetailAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.HouseLoanData;
import com.ralbemex.data.HouseLoanDetailData;
import com.ralbemex.ui.CaiyiSwitchTitle;
import com.ralbemex.ui.PinnedHeaderExpandableListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class HouseLoanResultActivity extends BaseActivity implements View.OnClickListener {
    private PinnedHeaderExpandableListView resultList;
    private HouseLoanDetailAdapter adapter;
    private CaiyiSwitchTitle tabSwitch;
    /**
     * Read from the intent extra "type" with default 0; buildSchedules fills the plans only for 0,
     * 1 or 2, so any other value leaves both tabs empty.
     */
    private int loanType;
    private HouseLoanData loanData;
    /**
     * Year groups for the tab at position 0. buildSchedules only appends to this list, so calling
     * it a second time would add every year again.
     */
    private ArrayList<HouseLoanDetailData> equalInstallmentPlan = new ArrayList<>();
    private ArrayList<HouseLoanDetailData> equalPrincipalPlan = new ArrayList<>();
    private int currentTab = 0;
    /**
     * Formats every amount with exactly two decimals and at least one integer digit, e.g. 946.1897
     * becomes "946.19" and 0.5 becomes "0.50".
     */
    private DecimalFormat moneyFormat = new DecimalFormat("#0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_houseloan_result);
        TextView rightText = (TextView) findViewById(R.id.header_right);
        TextView gongjijin = (TextView) findViewById(R.id.tv_gongjijin);
        TextView shangdai = (TextView) findViewById(R.id.tv_sd);
        TextView all = (TextView) findViewById(R.id.tv_total);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("历史记录");
        rightText.setOnClickListener(this);
        // If the extra is missing, loanData is null, and buildSchedules dereferences it for types
        // 0, 1 and 2.
        loanData = getIntent().getParcelableExtra("HOUSELOAN_DATA");
        loanType = getIntent().getIntExtra("type", 0);
        // For type 2 the first row column carries the GJJ payment and the second the SD payment,
        // so the headers are renamed to match; other types show principal, interest and their sum.
        if (loanType == 2) {
            gongjijin.setText("公积金还款");
            shangdai.setText("商贷还款");
            all.setText("还款总计");
        } else {
            gongjijin.setText("月供本金");
            shangdai.setText("月供利息");
            all.setText("本息月供");
        }
        // Order matters: both plans must exist before the adapter is given one, and the adapter
        // must exist before initViews attaches it to the list and the tab listener starts using
        // it.
        buildSchedules(loanData);
        adapter = new HouseLoanDetailAdapter(this);
        initViews();
        adapter.setGroups(equalInstallmentPlan);
        // resultList is assigned inside initViews, so this loop depends on initViews having run;
        // every year group starts expanded.
        for (int i = 0; i < equalInstallmentPlan.size(); i++) {
            resultList.expandGroup(i);
        }
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.header_title)).setText("还款明细");
        tabSwitch = (CaiyiSwitchTitle) findViewById(R.id.houseloanresult_tab);
        String[] tabTexts = new String[]{"等额本息", "等额本金"};
        tabSwitch.bindTitles(Arrays.asList(tabTexts), new CaiyiSwitchTitle.OnTabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                // Switching tabs reuses the lists built once in onCreate; nothing is recalculated.
                currentTab = position;
                switch (position) {
                    case 0:
                        adapter.setGroups(equalInstallmentPlan);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        adapter.setGroups(equalPrincipalPlan);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        resultList = (PinnedHeaderExpandableListView) findViewById(R.id.houseloanresult_result);
        // Inflated with the list as parent but not attached, so the pinned header gets layout
        // params from the list without being added to it as a child.
        View header = LayoutInflater.from(this).inflate(R.layout.houseloan_detail_item_parent, resultList, false);
        resultList.setHeaderView(header);
        resultList.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right:
                Intent history = new Intent();
                // Opens the history screen; this activity is not finished here.
                history.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                history.setClass(this, HouseloanHistoryActivity.class);
                startActivity(history);
                break;
        }
    }

    /**
     * Builds both plans according to loanType. The outer loops make one group per whole year,
     * using integer division stage / 12, so a 246-month stage yields 20 groups and the last 6
     * months are not listed. The inner loops always make 12 rows, and the absolute period passed
     * to the helpers is (i - 1) * 12 + j; e.g. year 3, month 5 is period 29.
     */
    private void buildSchedules(HouseLoanData data) {
        if (loanType == 1) {
            int gongjijinMonth = data.getGJJStage();
            int gongjijinYear = gongjijinMonth / 12;
            double gongjijin = data.getGJJValue();
            for (int i = 1; i < gongjijinYear + 1; i++) {
                HouseLoanDetailData yearData = new HouseLoanDetailData();
                yearData.setTitle("第" + i + "年");
                ArrayList<HouseLoanDetailData.HouseLoanItemDetailData> list = new ArrayList<>();
                for (int j = 1; j < 13; j++) {
                    HouseLoanDetailData.HouseLoanItemDetailData item = yearData.new HouseLoanItemDetailData();
                    item.setMonth(j + "");
                    // Principal and interest come from the closed-form equal-installment split for
                    // the period, not from the running balance. The balance is reduced only for
                    // the remaining-principal column and is floored at 0, so it never prints as
                    // negative.
                    double benjin = calculateInstalment(data.getGJJValue(), data.getGJJLilv(), data.getGJJStage(), (i - 1) * 12 + j);
                    double lixi = calculateInstalmentBoxed(data.getGJJValue(), data.getGJJLilv(), data.getGJJStage(), (i - 1) * 12 + j);
                    double total = benjin + lixi;
                    gongjijin = gongjijin - benjin;
                    if (gongjijin < 0) {
                        gongjijin = 0;
                    }
                    item.setBenjinMonth(moneyFormat.format(benjin));
                    item.setLixiMonth(moneyFormat.format(lixi));
                    item.setRepayMonth(moneyFormat.format(total));
                    item.setLeftBenjin(moneyFormat.format(gongjijin));
                    list.add(item);
                }
                yearData.setItemData(list);
                equalInstallmentPlan.add(yearData);
            }
            // Reset to the full GJJ amount because the equal-installment pass above has already
            // drawn it down.
            gongjijin = data.getGJJValue();
            for (int i = 1; i < gongjijinYear + 1; i++) {
                HouseLoanDetailData yearData = new HouseLoanDetailData();
                yearData.setTitle("第" + i + "年");
                ArrayList<HouseLoanDetailData.HouseLoanItemDetailData> list = new ArrayList<>();
                for (int j = 1; j < 13; j++) {
                    HouseLoanDetailData.HouseLoanItemDetailData item = yearData.new HouseLoanItemDetailData();
                    item.setMonth(j + "");
                    // Equal principal: a fixed principal of amount / stage each month, plus
                    // interest on the balance before this month's repayment, so interest falls
                    // each month. E.g. 120000 over 240 months at 0.004 per month gives 500
                    // principal and 480 interest in month 1, then 478 interest in month 2.
                    double benjin = principalPerMonth(data.getGJJValue(), data.getGJJStage());
                    double lixi = interestOfMonth(gongjijin, data.getGJJLilv());
                    double total = benjin + lixi;
                    gongjijin = gongjijin - (benjin);
                    if (gongjijin <= 0) {
                        gongjijin = 0;
                    }
                    item.setBenjinMonth(moneyFormat.format(benjin));
                    item.setLixiMonth(moneyFormat.format(lixi));
                    item.setRepayMonth(moneyFormat.format(total));
                    item.setLeftBenjin(moneyFormat.format(gongjijin));
                    list.add(item);
                }
                yearData.setItemData(list);
                equalPrincipalPlan.add(yearData);
            }
        } else if (loanType == 2) {
            int year;
            // The table runs for the longer of the two terms; when the stages are equal, both
            // branches give the same count.
            if (data.getGJJStage() - data.getStage() > 0) {
                year = data.getGJJStage() / 12;
            } else {
                year = data.getStage() / 12;
            }
            int gongjijinYear = data.getGJJStage() / 12;// 公积金贷款的年份
            int shangdaiYear = data.getStage() / 12;// 商贷年份
            double shangdai = data.getSDVlaue();
            // In this pass gongjijin holds the combined remaining balance of both loans, and each
            // month both principal parts are subtracted from it.
            double gongjijin = data.getGJJValue() + shangdai;
            for (int i = 1; i < year + 1; i++) {
                double shangdai_benjin = 0, shangdai_lixi = 0, gongjijin_benjin = 0, gongjijin_lixi = 0;
                HouseLoanDetailData yearData = new HouseLoanDetailData();
                yearData.setTitle("第" + i + "年");
                ArrayList<HouseLoanDetailData.HouseLoanItemDetailData> list = new ArrayList<>();
                for (int j = 1; j < 13; j++) {
                    HouseLoanDetailData.HouseLoanItemDetailData item = Objects.requireNonNull(yearData).new HouseLoanItemDetailData();
                    item.setMonth(j + "");
                    shangdai_benjin = calculateInstalment(data.getSDVlaue(), data.getSDLilv(), data.getStage(), (i - 1) * 12 + j);
                    gongjijin_benjin = calculateInstalment(data.getGJJValue(), data.getGJJLilv(), data.getGJJStage(), (i - 1) * 12 + j);
                    shangdai_lixi = calculateInstalmentBoxed(data.getSDVlaue(), data.getSDLilv(), data.getStage(), (i - 1) * 12 + j);
                    gongjijin_lixi = calculateInstalmentBoxed(data.getGJJValue(), data.getGJJLilv(), data.getGJJStage(), (i - 1) * 12 + j);
                    double shangdai_total = shangdai_benjin + shangdai_lixi;
                    double gongjijin_total = gongjijin_lixi + gongjijin_benjin;
                    // Once the shorter loan's whole years are past, its principal and total are
                    // zeroed, so only the longer loan pays and reduces the balance. The finished
                    // loan's interest is still computed but no longer enters any total. When both
                    // loans have the same number of years, neither branch applies.
                    if (shangdaiYear > gongjijinYear && i > gongjijinYear) {
                        // 商贷的时间比公积金长,公积金部分已还完
                        gongjijin_total = 0;
                        gongjijin_benjin = 0;
                    } else if (shangdaiYear < gongjijinYear && i > shangdaiYear) {
                        shangdai_benjin = 0;
                        shangdai_total = 0;
                    }
                    gongjijin = gongjijin - (gongjijin_benjin + shangdai_benjin);
                    if (gongjijin < 0) {
                        gongjijin = 0;
                    }

                    // The principal and interest setters are reused as the GJJ and SD payment
                    // columns, matching the headers set in onCreate for type 2.
                    item.setBenjinMonth(moneyFormat.format(gongjijin_total));
                    item.setLixiMonth(moneyFormat.format(shangdai_total));
                    item.setRepayMonth(moneyFormat.format(gongjijin_total + shangdai_total));
                    item.setLeftBenjin(moneyFormat.format(gongjijin));
                    list.add(item);
                }
                yearData.setItemData(list);
                equalInstallmentPlan.add(yearData);
            }
            shangdai = data.getSDVlaue() + data.getGJJValue();
            // From here gongjijin tracks the remaining SD balance and gongjijin_stage the
            // remaining GJJ balance, and each is charged interest at its own loan's rate.
            gongjijin = data.getSDVlaue();
            double gongjijin_stage = data.getGJJValue();
            for (int i = 1; i < year + 1; i++) {
                double shangdai_benjin = 0, shangdai_lixi = 0, gongjijin_benjin = 0, gongjijin_lixi = 0;
                HouseLoanDetailData yearData = new HouseLoanDetailData();
                yearData.setTitle("第" + i + "年");
                ArrayList<HouseLoanDetailData.HouseLoanItemDetailData> list = new ArrayList<>();
                for (int j = 1; j < 13; j++) {
                    HouseLoanDetailData.HouseLoanItemDetailData item = Objects.requireNonNull(yearData).new HouseLoanItemDetailData();
                    item.setMonth(j + "");
                    // 商贷每月固定金额
                    shangdai_benjin = principalPerMonth(data.getSDVlaue(), data.getStage());
                    gongjijin_benjin = principalPerMonth(data.getGJJValue(), data.getGJJStage());
                    shangdai_lixi = interestOfMonth(gongjijin, data.getSDLilv());
                    gongjijin_lixi = interestOfMonth(gongjijin_stage, data.getGJJLilv());
                    double shangdai_total = shangdai_benjin + shangdai_lixi;
                    double gongjijin_total = gongjijin_benjin + gongjijin_lixi;
                    if (shangdaiYear > gongjijinYear && i > gongjijinYear) {
                        // 商贷的时间比公积金长,公积金部分已还完
                        gongjijin_benjin = 0;
                        gongjijin_total = 0;
                    } else if (shangdaiYear < gongjijinYear && i > shangdaiYear) {
                        shangdai_benjin = 0;
                        shangdai_total = 0;
                    }
                    double all_repay = shangdai_total + gongjijin_total;
                    // A finished loan's principal was zeroed above, so its balance stops falling
                    // after its term. The displayed remainder is the sum of both balances, floored
                    // at 0.
                    gongjijin = gongjijin - (shangdai_benjin);
                    gongjijin_stage = gongjijin_stage - (gongjijin_benjin);
                    double left_benjin = gongjijin + gongjijin_stage;
                    if (left_benjin <= 0) {
                        left_benjin = 0;
                    }

                    item.setBenjinMonth(moneyFormat.format(gongjijin_total));
                    item.setLixiMonth(moneyFormat.format(shangdai_total));
                    item.setRepayMonth(moneyFormat.format(all_repay));
                    item.setLeftBenjin(moneyFormat.format(left_benjin));
                    list.add(item);
                }
                yearData.setItemData(list);
                equalPrincipalPlan.add(yearData);
            }
        } else if (loanType == 0) {
            // Type 0 follows the same two passes as type 1, using the SD amount, rate and stage
            // instead.
            int shangdaiYear = data.getStage() / 12;// 商贷年份
            double shangdaiValue = data.getSDVlaue();
            for (int i = 1; i < shangdaiYear + 1; i++) {
                double shangdai_benjin = 0, shangdai_lixi = 0;
                HouseLoanDetailData yearData = new HouseLoanDetailData();
                yearData.setTitle("第" + i + "年");
                ArrayList<HouseLoanDetailData.HouseLoanItemDetailData> list = new ArrayList<HouseLoanDetailData.HouseLoanItemDetailData>();
                for (int j = 1; j < 13; j++) {
                    HouseLoanDetailData.HouseLoanItemDetailData item = yearData.new HouseLoanItemDetailData();
                    item.setMonth(j + "");
                    shangdai_benjin = calculateInstalment(data.getSDVlaue(), data.getSDLilv(), data.getStage(), (i - 1) * 12 + j);
                    shangdai_lixi = calculateInstalmentBoxed(data.getSDVlaue(), data.getSDLilv(), data.getStage(), (i - 1) * 12 + j);
                    double shangdai_total = shangdai_benjin + shangdai_lixi;
                    shangdaiValue = shangdaiValue - shangdai_benjin;
                    if (shangdaiValue < 0) {
                        shangdaiValue = 0;
                    }
                    item.setBenjinMonth(moneyFormat.format(shangdai_benjin));
                    item.setLixiMonth(moneyFormat.format(shangdai_lixi));
                    item.setRepayMonth(moneyFormat.format(shangdai_total));
                    item.setLeftBenjin(moneyFormat.format(shangdaiValue));
                    list.add(item);
                }
                yearData.setItemData(list);
                equalInstallmentPlan.add(yearData);
            }
            // Reset to the full SD amount for the equal-principal pass.
            shangdaiValue = data.getSDVlaue();
            for (int i = 1; i < shangdaiYear + 1; i++) {
                double shangdai_benjin = 0, shangdai_lixi = 0;
                HouseLoanDetailData yearData = new HouseLoanDetailData();
                yearData.setTitle("第" + i + "年");
                ArrayList<HouseLoanDetailData.HouseLoanItemDetailData> list = new ArrayList<HouseLoanDetailData.HouseLoanItemDetailData>();
                for (int j = 1; j < 13; j++) {
                    HouseLoanDetailData.HouseLoanItemDetailData item = yearData.new HouseLoanItemDetailData();
                    item.setMonth(j + "");
                    // 商贷每月固定金额
                    shangdai_benjin = principalPerMonth(data.getSDVlaue(), data.getStage());
                    shangdai_lixi = interestOfMonth(shangdaiValue, data.getSDLilv());
                    double shangdai_total = shangdai_benjin + shangdai_lixi;
                    shangdaiValue = shangdaiValue - shangdai_benjin;
                    if (shangdaiValue <= 0) {
                        shangdaiValue = 0;
                    }

                    item.setBenjinMonth(moneyFormat.format(shangdai_benjin));
                    item.setLixiMonth(moneyFormat.format(shangdai_lixi));
                    item.setRepayMonth(moneyFormat.format(shangdai_total));
                    item.setLeftBenjin(moneyFormat.format(shangdaiValue));
                    list.add(item);
                }
                yearData.setItemData(list);
                equalPrincipalPlan.add(yearData);
            }
        }
    }

    /**
     * 计算等额本息 每月本金
     *
     * @param benjin 贷款本金
     * @param lilv   月利率
     * @param stage  贷款期限
     * @param month  第N期
     * @return 每月需支付本金
     */
    private double calculateInstalment(double benjin, double lilv, int stage,
                                       int month) {
        // Principal part of period month in an equal-installment loan:
        // P*r*(1+r)^(month-1)/((1+r)^stage-1), which grows by a factor of 1+r each period. E.g.
        // P=12000, r=0.01, stage=12: (1.01)^12 is about 1.126825, so period 1 gives 120/0.126825,
        // about 946.19. A zero principal returns 0 directly, while a zero rate makes the
        // expression 0/0, which is NaN.
        double total = 0;
        if (0 != benjin) {
            total = benjin * lilv * Math.pow(1 + lilv, month - 1)
                    / (Math.pow(1 + lilv, stage) - 1);
        }
        return total;
    }

    /**
     * 计算等额本息 每月利息
     *
     * @param benjin 贷款本金
     * @param lilv   月利率
     * @param stage  贷款期限
     * @param month  第N期
     * @return 每月需支付利息
     */
    private double calculateInstalmentBoxed(Double benjin, double lilv, int stage, int month) {
        // Interest part of the same period: P*r*((1+r)^stage-(1+r)^(month-1))/((1+r)^stage-1).
        // Together with calculateInstalment it always sums to the constant payment
        // P*r*(1+r)^stage/((1+r)^stage-1). In the example above, period 1 gives exactly P*r = 120,
        // for a payment of about 1066.19. The Double parameter is unboxed, so a null argument
        // throws NullPointerException.
        double total = 0;
        if (0 != (double) benjin) {
            total = benjin * lilv * (Math.pow(1 + lilv, stage) - Math.pow((1 + lilv), month - 1.0F))
                    / (Math.pow(1 + lilv, stage) - 1);
        }
        return total;
    }

    /**
     * 计算等额本金贷款每月本金额
     *
     * @param benjin 贷款本金
     * @param stage  贷款期限
     * @return 每月本金
     */
    private double principalPerMonth(double benjin, int stage) {
        double total = 0;
        if (0 != benjin) {
            // Floating-point division, so a zero stage with a non-zero principal gives Infinity
            // rather than throwing.
            total = benjin / stage;
        }
        return total;
    }

    private double interestOfMonth(double principal, double lilv) {
        // One month's interest on the given balance; callers pass the balance before this month's
        // principal is deducted, and a zero balance short-circuits to 0.
        double total = 0;
        if (0 != principal) {
            total = principal * lilv;
        }
        return total;
    }
}
