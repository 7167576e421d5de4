/*
 * Displays a finished calculation passed in through the launching Intent: a WuXianShowDate
 * summary, the city's WuXainCityRate and a WuXainDetailDate breakdown. initViews wires the header
 * and a two-tab switch between the breakdown list and the tax panel. Only after that does
 * loadResultFromIntent fill the tax text, the list adapter and the pie chart. Tapping the city
 * name or the header image opens a dialog with the city's person and company percentages and the
 * same breakdown. The tax text and the pie chart both come from the summary, and with no summary
 * neither is filled.
 */
package com.ralbemex.credit;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.ralbemex.adapter.InsuranceDetailAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.WuXainCityRate;
import com.ralbemex.data.WuXainDetailDate;
import com.ralbemex.data.WuXianShowDate;
import com.ralbemex.ui.CaiyiSwitchTitle;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.util.Utility;

import java.util.ArrayList;

public class WuXianResultActivity extends BaseActivity implements View.OnClickListener {

    private InnerListView detailListView;
    private TextView formulaView;
    private TextView rateView;
    private TextView reduceView;
    private TextView taxView;
    private PieChart pieChart;
    private TextView cityNameView;
    /**
     * Read directly when loading and whenever the rate dialog opens, so the mCurrnetCityRate extra
     * must be present.
     */
    private WuXainCityRate cityRate;
    /**
     * Not null after loading, since it falls back to an all-zero breakdown; both the result list
     * and the dialog list use it.
     */
    private WuXainDetailDate detailData;
    /**
     * Tax panel, shown instead of the list when the second tab is selected.
     */
    private LinearLayout personMoneyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wuxian_result);
        initViews();
        // Must follow initViews, which looks up the views this method fills.
        loadResultFromIntent();
    }

    private void loadResultFromIntent() {
        Intent intent = getIntent();
        WuXianShowDate wuXianDate = intent.getParcelableExtra("wuXianShowDate");
        cityRate = intent.getParcelableExtra("mCurrnetCityRate");
        // Replaces the placeholder city name set in initViews.
        cityNameView.setText(cityRate.getCityName());
        if(wuXianDate!=null){
            // The money value is boxed into a Float for updateTaxDetail; the other three summary
            // values are passed as they are.
            updateTaxDetail(Float.valueOf(wuXianDate.getMoney()),wuXianDate.getBaoXianPerSum(),wuXianDate.getTaxRate(),wuXianDate.getFastReduce());
        }
        WuXainDetailDate detailDate = intent.getParcelableExtra("listViewDate");
        if(detailDate!=null){
            detailData = detailDate;
        }else {
            // Without a breakdown extra, every person and company amount is 0, so both adapters
            // still get a full object.
            detailData = new WuXainDetailDate();
            detailData.setYanglaoPerson(0.0f);
            detailData.setYanglaoCompany(0.0f);
            detailData.setMedicalPerson(0.0f);
            detailData.setMedicalCompany(0.0f);
            detailData.setUnemploymentPerson(0.0f);
            detailData.setUnemploymentCompany(0.0f);
            detailData.setGongShangPerson(0.0f);
            detailData.setGongShangCompany(0.0f);
            detailData.setBirthPerson(0.0f);
            detailData.setBirthCompany(0.0f);
            detailData.setJiJinPerson(0.0f);
            detailData.setJiJinCompany(0.0f);
        }
        InsuranceDetailAdapter adapter = new InsuranceDetailAdapter(WuXianResultActivity.this,true,false,detailData);
        detailListView.setAdapter(adapter);
        //初始化饼图
        if (wuXianDate != null) {
            // Three parts are requested; buildPieData drops the middle one when its amount is 0.
            PieData pieData = buildPieData(3, wuXianDate.getPieDateBaoXian(), wuXianDate.getPieDateGeShui(), wuXianDate.getPieDateShuiHou());
            // The chart centre shows the same money value that updateTaxDetail receives.
            setupPieChart(pieChart, pieData, wuXianDate.getMoney());
        }
    }

    private void initViews() {
        ((TextView)findViewById(R.id.header_title)).setText("计算结果");
        findViewById(R.id.header_back).setOnClickListener(this);
        ((ImageView)findViewById(R.id.header_right_img)).setOnClickListener(this);
        cityNameView = (TextView) findViewById(R.id.header_right);
        cityNameView.setVisibility(View.VISIBLE);
        cityNameView.setOnClickListener(this);
        // Placeholder, overwritten by loadResultFromIntent.
        cityNameView.setText("测试城市");
        pieChart = (PieChart) findViewById(R.id.pie_result);
        detailListView = (InnerListView) findViewById(R.id.tab_listview);
        personMoneyLayout = (LinearLayout) findViewById(R.id.ll_person_money);
        // The starting visibility matches tab 0, so the screen is consistent before any tab event
        // arrives.
        detailListView.setVisibility(View.VISIBLE);
        personMoneyLayout.setVisibility(View.GONE);
        formulaView = (TextView) findViewById(R.id.geshui_formula);
        rateView = (TextView) findViewById(R.id.geshui_rate);
        reduceView = (TextView) findViewById(R.id.geshui_reduce);
        taxView = (TextView) findViewById(R.id.geshui);
        CaiyiSwitchTitle titleTab = (CaiyiSwitchTitle) findViewById(R.id.caiyi_result);
        ArrayList<String> titles = new ArrayList<String>();
        titles.add("保险");
        titles.add("个税");
        titleTab.bindTitles(titles, new CaiyiSwitchTitle.OnTabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                // Positions follow the order of titles: 0 shows the list and 1 shows the tax
                // panel; any other position changes nothing.
                switch (position) {
                    case 0:
                        detailListView.setVisibility(View.VISIBLE);
                        personMoneyLayout.setVisibility(View.GONE);
                        break;
                    case 1:
                        detailListView.setVisibility(View.GONE);
                        personMoneyLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right_img:
            case R.id.header_right:
                // A new dialog is built on every tap, and it closes when the user touches outside
                // it.
                Dialog dialog = new Dialog(this, R.style.dialogTar);
                dialog.setCanceledOnTouchOutside(true);
                View contentLayout = View.inflate(this, R.layout.dialog_rate, null);
                TextView titleView = (TextView) contentLayout.findViewById(R.id.dilog_title);
                titleView.setText(cityRate.getCityName() + "五险一金缴存比例");
                TextView tvPersonYanglao = (TextView) contentLayout.findViewById(R.id.tv_show_person_yanglao);
                TextView tvComYanglao = (TextView) contentLayout.findViewById(R.id.tv_show_com_yanglao);
                TextView tvPersonYiliao = (TextView) contentLayout.findViewById(R.id.tv_show_person_yiliao);
                TextView tvComYiliao = (TextView) contentLayout.findViewById(R.id.tv_show_com_yiliao);
                TextView tvPersonShiye = (TextView) contentLayout.findViewById(R.id.tv_show_person_shiye);
                TextView tvComShiye = (TextView) contentLayout.findViewById(R.id.tv_show_com_shiye);
                TextView tvPersonGongshang = (TextView) contentLayout.findViewById(R.id.tv_show_person_gongshang);
                TextView tvComGongshang = (TextView) contentLayout.findViewById(R.id.tv_show_com_gongshang);
                TextView tvPersonShengyu = (TextView) contentLayout.findViewById(R.id.tv_show_person_shengyu);
                TextView tvComShengyu = (TextView) contentLayout.findViewById(R.id.tv_show_com_shengyu);
                TextView tvPersonGongjijin = (TextView) contentLayout.findViewById(R.id.tv_show_person_gongjjjin);
                TextView tvComGongjijin = (TextView) contentLayout.findViewById(R.id.tv_show_com_gongjjjin);
                tvPersonYanglao.setText(cityRate.getRate().getYanglaoPerson() + "%");
                tvComYanglao.setText(cityRate.getRate().getYanglaoCompany() + "%");
                tvPersonYiliao.setText(cityRate.getRate().getMedicalPerson() + "%");
                tvComYiliao.setText(cityRate.getRate().getMedicalCompany() + "%");
                tvPersonShiye.setText(cityRate.getRate().getUnemploymentPerson() + "%");
                tvComShiye.setText(cityRate.getRate().getUnemploymentCompany() + "%");
                String gongShangPerson = cityRate.getRate().getGongShangPerson();
                // A person value of exactly "0" is shown as "0.0%"; every other value has "%"
                // appended as returned.
                if (gongShangPerson.equals("0")) {
                    tvPersonGongshang.setText("0.0%");
                } else {
                    tvPersonGongshang.setText(cityRate.getRate().getGongShangPerson() + "%");
                }
                tvComGongshang.setText(cityRate.getRate().getGongShangCompany() + "%");
                tvPersonShengyu.setText(cityRate.getRate().getBirthPerson() + "%");
                tvComShengyu.setText(cityRate.getRate().getBirthCompany() + "%");
                tvPersonGongjijin.setText(cityRate.getRate().getJiJinPerson() + "%");
                tvComGongjijin.setText(cityRate.getRate().getJiJinCompany() + "%");
                ListView detailsList = (ListView) contentLayout.findViewById(R.id.dialog_list_rate);
                // Same breakdown as the result list, with different adapter flags.
                InsuranceDetailAdapter adapter = new InsuranceDetailAdapter(this,false,false,detailData);
                detailsList.setAdapter(adapter);
                dialog.setContentView(contentLayout);
                dialog.show();
                break;
        }
    }

    /**
     * The taxable amount is the first argument minus baoxianPerSum minus 3500. With 10000, 1500,
     * rate 0.2 and fastReduce 555 it is 5000, and the tax is 0.2*5000-555 = 445. When it is below
     * zero (5000 and 1600 give -100), the rate, both inputs and fastReduce are zeroed before
     * display.
     */
    private void updateTaxDetail(Float currentMonthTax, float baoxianPerSum, float taxRate, float fastReduce) {
        float temMoney = currentMonthTax - baoxianPerSum - 3500;
        float rate;
        if (temMoney < 0) {
            rate = 0;
            currentMonthTax = 0f;
            baoxianPerSum = 0f;
            fastReduce = 0f;
            // In this branch the last term is the raw zero fastReduce and starts a new line; the
            // other branch ends with the 3500 term on the same line.
            formulaView.setText("¥" + Utility.formatFloatTwoDecimals(currentMonthTax) + "-¥" + Utility.formatFloatTwoDecimals(baoxianPerSum) + "\n" + "-¥" + fastReduce);
        } else {
            rate = taxRate;
            formulaView.setText("¥" + Utility.formatFloatTwoDecimals(currentMonthTax) + "-¥" + Utility.formatFloatTwoDecimals(baoxianPerSum) + "-¥" + 3500.0f);
        }
        // The rate arrives as a fraction and is shown as rate * 100 followed by "%".
        rateView.setText(rate * 100 + "%");
        reduceView.setText("¥" + Utility.formatFloatTwoDecimals(fastReduce));
        // In the zeroed branch the tax is 0 (rate 0 times the negative bracket term would be -0,
        // shown as "-0.00").
        float tax = temMoney < 0 ? 0f : rate * temMoney - fastReduce;
        taxView.setText("¥" + Utility.formatFloatTwoDecimals(tax));
    }

    /**
     * Sets the chart's look and turns off touch and rotation, so the chart only displays. The
     * centre text shows the money value formatted with two decimals.
     */
    private void setupPieChart(PieChart mPieChart, PieData pieData, float currenMonthTax) {
        // 初始化饼状图控件参数
        // 设置PieChart内部圆的颜色
        mPieChart.setHoleColorTransparent(true);
        // 设置PieChart内部圆的半径
        mPieChart.setHoleRadius(50);
        // 设置PieChart内部透明圆的半径
        mPieChart.setTransparentCircleRadius(50);
        mPieChart.setDescription("");
        Legend cLegend = mPieChart.getLegend();
        cLegend.setTextSize(14f);
        // Slice values get a zero text size; the x labels from buildPieData carry the amounts
        // instead.
        pieData.setValueTextSize(0f);
        mPieChart.setDrawCenterText(true);

        mPieChart.setDrawHoleEnabled(true);
        // 设置饼图是否可以手动旋转
        mPieChart.setRotationAngle(90);
        mPieChart.setRotationEnabled(false);
        // Percent mode; the entries are already fractions of the total.
        mPieChart.setUsePercentValues(true);
        mPieChart.setTouchEnabled(false);

        mPieChart.setCenterText("税前收入\n" + Utility.formatFloatTwoDecimals(currenMonthTax));

        mPieChart.setData(pieData);
        // 设置pieChart图表展示动画效果，动画运行1秒结束
        mPieChart.animateXY(1000, 1000);
        // 设置pieChart图例位置
        Legend legend = mPieChart.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        // Legend spacing of 6 dp, converted to pixels.
        legend.setXEntrySpace(Float.valueOf(Utility.dpToPx(this, 6)));
        legend.setYEntrySpace(Float.valueOf(Utility.dpToPx(this, 6)));
    }

    /**
     * Builds slice fractions of baoxian + geshui + shuihou with matching labels and colours. With
     * geshui 0 it makes two slices (indexes 0 and 1) and two colours; otherwise it makes three.
     * Example: 1500, 445 and 8055 add up to 10000 and give 0.15, 0.0445 and 0.8055.
     */
    private PieData buildPieData(int countPart, float baoxian, float geshui, float shuihou) {
        ArrayList<String> xValues = new ArrayList<String>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // The colour list is filled only when j is 1, and its size then matches the number of
        // slices.
        for (int j = 0; j < countPart; j++) {
            switch (j) {
                case 0:
                    xValues.add("保险" + "  " + Utility.formatFloatTwoDecimals(baoxian));
                    break;
                case 1:
                    if (geshui == 0.0f) {
                        colors = new ArrayList<Integer>();
                        // 饼图中各块颜色
                        colors.add(Color.rgb(0x3f, 0xd2, 0xc6));
                        colors.add(Color.rgb(0x2d, 0x9e, 0xcc));
                    } else {
                        colors = new ArrayList<Integer>();
                        // 饼图中各块颜色
                        colors.add(Color.rgb(0x3f, 0xd2, 0xc6));
                        colors.add(Color.rgb(0xed, 0xde, 0x36));
                        colors.add(Color.rgb(0x2d, 0x9e, 0xcc));
                        xValues.add("个税" + "  " + Utility.formatFloatTwoDecimals(geshui));
                    }
                    break;
                case 2:
                    xValues.add("税后" + "  " + Utility.formatFloatTwoDecimals(shuihou));
                    break;
            }
        }
        ArrayList<Entry> yValues = new ArrayList<Entry>();
        float precentGeShui = geshui / (baoxian + geshui + shuihou);
        float shuihoutemp = shuihou / (baoxian + geshui + shuihou);
        yValues.add(new Entry(baoxian / (baoxian + geshui + shuihou), 0));
        if (geshui !=0) {
            yValues.add(new Entry(precentGeShui, 1));
        }
        // The after-tax slice takes index 2 when the geshui slice exists and 1 otherwise, so the
        // indexes stay in step with the labels.
        yValues.add(new Entry(shuihoutemp, geshui != 0 ? 2 : 1));
        // y轴的集合
        PieDataSet pieDataSet = new PieDataSet(yValues, "");
        pieDataSet.setSliceSpace(0f);
        pieDataSet.setColors(colors);

        // densityDpi divided by 160 gives the density scale; at 480 dpi the selection shift is 3 *
        // 3 = 9.
        float scale = getResources().getDisplayMetrics().densityDpi;
        pieDataSet.setSelectionShift((3 * (scale / 160)));
        return new PieData(xValues, pieDataSet);
    }
}
