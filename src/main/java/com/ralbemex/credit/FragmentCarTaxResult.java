/*
 * Computes three car costs (a purchase tax, an annual use tax chosen by engine capacity, and a
 * fixed license fee), shows each in a text view, and draws them as a ring chart with the total in
 * its centre. Inputs come from fragment arguments under the keys FragmentCarTax puts in its
 * intent, or from defaults when there are no arguments. onCreateView must call computeTaxes before
 * initViews, because initViews formats the computed fields and builds the chart from them. The
 * chart path runs from buildChartData through collectChartValues and createPieData to
 * setupPieChart, turning amounts into colored fractions of their sum.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CarTaxChartData;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentCarTaxResult extends Fragment implements View.OnClickListener {

    private PieChart pieChart;

    //裸车价格
    private float totalPrice;
    //是否进出口车
    private String jinchukou;
    //座位选择
    private String seating;
    //排量选择
    private String engineCapacity;

    //车购税
    private final float taxRate = 11.7f;
    /**
     * Set in computeTaxes as totalPrice multiplied by 10000 and divided by taxRate. For totalPrice
     * 10 that is 100000 / 11.7 ≈ 8547.01.
     */
    private float buyTax;

    //车船使用税
    private float useTax;

    //牌照费
    private float licenseFee;

    /**
     * The sum of buyTax, useTax and licenseFee. It appears only as the chart's centre text.
     */
    private float totalTax;

    private TextView buyTaxText;
    private TextView useTaxText;
    private TextView licenseFeeText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments the screen still renders, using price 0 and the first option of each
        // FragmentCarTax list. That gives buyTax 0 and useTax 210.
        if (bundle == null) {
            useDefaultArguments();
        } else {
            // Falls back to 0 when the key is missing.
            totalPrice = bundle.getFloat("totalPrice",0);
            jinchukou = bundle.getString("jinchukou");
            seating = bundle.getString("seating");
            engineCapacity = bundle.getString("engineCapacity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_car_tax_result,container,false);
        // Must come before initViews, which reads buyTax, useTax, licenseFee and totalTax.
        computeTaxes();
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        pieChart = (PieChart) rootView.findViewById(R.id.pie_result);

        buyTaxText = (TextView)rootView.findViewById(R.id.buy_tax);
        useTaxText = (TextView)rootView.findViewById(R.id.use_tax);
        licenseFeeText = (TextView)rootView.findViewById(R.id.license_fee);

        // Each amount goes through Utility.formatFloatTwoDecimals and is concatenated onto an
        // empty string, so setText receives a String.
        buyTaxText.setText(""+ Utility.formatFloatTwoDecimals(buyTax));
        useTaxText.setText(""+Utility.formatFloatTwoDecimals(useTax));
        licenseFeeText.setText(""+Utility.formatFloatTwoDecimals(licenseFee));

        rootView.findViewById(R.id.bt_calculation).setOnClickListener(this);
        //税费环形图绘制
        List<CarTaxChartData> chartData = buildChartData();
        PieData pieData = createPieData(chartData);
        setupPieChart(pieChart,pieData,totalTax);
    }

    private void computeTaxes() {
        buyTax = totalPrice * 10000 / taxRate;

        // Engine capacity is matched by its displayed text against the same string resources
        // FragmentCarTax offers, not by index. For capacity_2_0_2_5, useTax becomes 930, and text
        // that matches none of them, such as an unpicked label, gives 0.
        if (engineCapacity.equals(getResources().getString(R.string.capacity_1_0))) {
            useTax = 210;
        } else if (engineCapacity.equals(getResources().getString(R.string.capacity_1_0_1_6))) {
            useTax = 420;
        } else if (engineCapacity.equals(getResources().getString(R.string.capacity_1_6_2_0))) {
            useTax = 510;
        } else if (engineCapacity.equals(getResources().getString(R.string.capacity_2_0_2_5))) {
            useTax = 930;
        } else if (engineCapacity.equals(getResources().getString(R.string.capacity_2_5_3_0))) {
            useTax = 1800;
        } else if (engineCapacity.equals(getResources().getString(R.string.capacity_3_0_4_0))) {
            useTax = 3000;
        } else if (engineCapacity.equals(getResources().getString(R.string.capacity_4_0))) {
            useTax = 4500;
        }else {
            useTax = 0;
        }

        // The license fee is a fixed 373, whatever the inputs.
        licenseFee = 373;

        // Example: totalPrice 10 with capacity_1_6_2_0 gives 8547.01 + 510 + 373 ≈ 9430.01.
        totalTax = buyTax + useTax + licenseFee;
    }

    private List<CarTaxChartData> buildChartData(){

        List<CarTaxChartData> dataList = new ArrayList<>();
        // The order here fixes the slice order and colors: purchase tax, then use tax, then
        // license fee.
        CarTaxChartData data1 = new CarTaxChartData(getResources().getColor(R.color.buy_tax),buyTax);
        CarTaxChartData data2 = new CarTaxChartData(getResources().getColor(R.color.use_tax),useTax);
        CarTaxChartData data3 = new CarTaxChartData(getResources().getColor(R.color.license_tax),licenseFee);

        dataList.add(data1);
        dataList.add(data2);
        dataList.add(data3);

        return dataList;
    }

    private void useDefaultArguments() {
        totalPrice = 0;
        jinchukou = getResources().getString(R.string.type_guochan);
        seating = getResources().getString(R.string.seating_less6);
        engineCapacity = getResources().getString(R.string.capacity_1_0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_calculation:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * 环形图图形初始化
     *
     * @param pChart 环形图控件
     * @param data   数据
     * @param total  总税费
     */
    private void setupPieChart(PieChart pChart, PieData data, float total) {
        // createPieData can return null, and in that case the chart is left unconfigured.
        if (data == null) return;

        pChart.setHoleColorTransparent(true);
        pChart.setHoleRadius(50f);
        pChart.setTransparentCircleRadius(50f);
        pChart.setDescription("");
        // Legend text, legend forms and value labels are all sized 0, so the chart shows only
        // colored slices and the centre text. The exact amounts appear in the text views instead.
        pChart.getLegend().setTextSize(0f);
        data.setValueTextSize(0f);
        pChart.setDrawCenterText(true);/** 环形内圈文本设置 */
        pChart.setCenterText("总税费\n"+ Utility.formatFloatTwoDecimals(total)+"元");
        pChart.setDrawHoleEnabled(true);/** 环形 */
        pChart.setRotationAngle(90f);
        // Rotation and touch are both disabled, so after the 1000 ms animation on each axis the
        // chart stays static.
        pChart.setRotationEnabled(false);
        pChart.setUsePercentValues(true);
        pChart.setTouchEnabled(false);/** 使touch事件失效 */

        pChart.getLegend().setFormSize(0f);
        pChart.setData(data);
        pChart.animateXY(1000, 1000);/** 动效处理 */
    }

    /**
     * 生成环形图数据源
     *
     * @param chartDatas 数据bean列表
     * @return 环形图数据
     */
    private PieData createPieData(List<CarTaxChartData> chartDatas) {
        Map<String, Object> result = collectChartValues(chartDatas);
        PieData pieData;
        if (result.isEmpty()) {
            pieData = null;
        } else {
            ArrayList<String> xValues = new ArrayList<>();
            // Adds one blank x label per data item, because PieData pairs each entry index with a
            // label.
            for (int i = 0; i < chartDatas.size(); i++) {
                xValues.add("");
            }
            ArrayList<Integer> colors = (ArrayList<Integer>) result
                    .get("colorKey");
            ArrayList<Entry> yValues = (ArrayList<Entry>) result
                    .get("yValuesKey");
            PieDataSet pieDataSet = new PieDataSet(yValues,
                    "");
            pieDataSet.setSliceSpace(0f);
            pieDataSet.setColors(colors);
            // The selection shift scales with screen density as 3 × densityDpi / 160. For example,
            // it is 6 at 320 dpi, which is 3 dp in pixels.
            pieDataSet.setSelectionShift(3 * (getResources().getDisplayMetrics().densityDpi / 160f));

            pieData = new PieData(xValues, pieDataSet);
        }

        return pieData;
    }

    /**
     * 从税费数据中获取图表所使用的值
     *
     * @param chartDatas
     * @return
     */
    private Map<String, Object> collectChartValues(List<CarTaxChartData> chartDatas) {
        Map<String, Object> resultMap = new HashMap<>();
        List<Entry> yValues = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        // A local sum of all the amounts. It shadows the totalPrice field and has nothing to do
        // with the car price.
        float totalPrice = 0f;
        int index = 0;// 此值在entry中的作用是：当比例相等时，区别每部分的位置。（相同时会重叠）

        if (!Utility.isNonEmpty(chartDatas))
            return null;

        for (CarTaxChartData chartData : chartDatas) {
            totalPrice += chartData.getValue();
        }

        for (CarTaxChartData chartData : chartDatas) {
            // Each amount becomes its share of the sum. For example, 8547.01, 510 and 373 over
            // 9430.01 give about 0.906, 0.054 and 0.040.
            float value = chartData.getValue() / totalPrice;
            yValues.add(new Entry(value, index));
            colors.add(chartData.getColor());
            index++;
        }

        // createPieData reads these two keys back. The colors and entries are added in the same
        // loop, so each color stays at the index of its entry.
        resultMap.put("colorKey", colors);
        resultMap.put("yValuesKey", yValues);

        return resultMap;
    }
}
