/*
 * Shows a house-purchase tax result that arrives as a parcelled TaxResultData, as formatted
 * amounts, detail texts and a pie chart. onCreate reads the result, binds every view, then
 * updateViews fills the amount and detail texts, chooses which cost rows to show from the result's
 * type and collects the chart items for that type. buildPieData turns those items into slices,
 * each a share of the result's sum, and setupChart styles, fills and animates the chart. Back and
 * recalculate both close the screen, and the header's right label opens the rate screen.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.TaxResultData;
import com.ralbemex.util.Utility;

import java.util.ArrayList;

public class TaxResultActivity extends BaseActivity implements View.OnClickListener{
    private TextView headerTitle;
    private TextView headerRight;
    private TaxResultData taxResult;
    private TextView qiShuiView;
    private TextView zengZhiShuiView;
    private TextView geRenShuiView;
    private TextView zongHeDiView;
    private TextView fangWuWeiXiuView;
    private TextView jiaoYiFeiView;
    private TextView chanQuanView;
    private TextView sumView;

    private View qiShuiContent;
    private View zengZhiShuiContent;
    private View geRenShuiContent;
    private View zongHeDiContent;
    private View fangWuContent;
    private View jiaoYiFeiContent;
    private View chanQuanContent;
    private View gongBenContent;
    private View sumContent;
    private TextView qiShuiDetailView;
    private TextView zengZhiShuiDetailView;
    private TextView geRenShuiDetailView;
    private TextView zongHeDiDetailView;
    private TextView fangWuDetailView;
    private TextView jiaoYiFeiDetailView;

    private ArrayList<View> contentViews;
    private PieChart pieChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tax_result);
        // updateViews dereferences taxResult without a null check, so callers must put a
        // TaxResultData under the "result" extra.
        taxResult = getIntent().getParcelableExtra("result");
        contentViews = new ArrayList<>();
        // bindViews must run before updateViews, which writes into the views that bindViews
        // assigns to the fields.
        bindViews();
        updateViews();
    }

    /**
     * Amounts are shown with two decimals through Utility.formatDoubleTwoDecimals, while detail
     * strings are set as they come from the result.
     */
    private void updateViews() {
        qiShuiView.setText(Utility.formatDoubleTwoDecimals(taxResult.getQiShui()));
        zengZhiShuiView.setText(Utility.formatDoubleTwoDecimals(taxResult.getZengZhiShui()));
        geRenShuiView.setText(Utility.formatDoubleTwoDecimals(taxResult.getGeRenShui()));
        zongHeDiView.setText(Utility.formatDoubleTwoDecimals(taxResult.getZongHeDi()));
        fangWuWeiXiuView.setText(Utility.formatDoubleTwoDecimals(taxResult.getFangWuWeiXiu()));
        jiaoYiFeiView.setText(Utility.formatDoubleTwoDecimals(taxResult.getJiaoYiFei()));
        chanQuanView.setText(Utility.formatDoubleTwoDecimals(taxResult.getChanQuanFei()));
        sumView.setText(Utility.formatDoubleTwoDecimals(taxResult.getSum()));

        qiShuiDetailView.setText(taxResult.getQiShuiDetail());
        zengZhiShuiDetailView.setText(taxResult.getZengZhiShuiDetail());
        geRenShuiDetailView.setText(taxResult.getGeRenShuiDetail());
        zongHeDiDetailView.setText(taxResult.getZongHeDiDetail());
        fangWuDetailView.setText(taxResult.getFangWuWeiXiuDetail());
        jiaoYiFeiDetailView.setText(taxResult.getJiaoYiFeiDetail());

        ArrayList<ChartItem> chartItems = new ArrayList<>();
        // The first slice is added for every type; each case below adds three more, so a type of
        // 0, 1 or 2 gives four slices.
        chartItems.add(new ChartItem("契税",taxResult.getQiShui(),R.color.house_qs));
        // Each known type shows its own three rows and adds matching slices. Any other type skips
        // showContents, leaving every row at its layout visibility, and the chart gets only the
        // first slice.
        switch (taxResult.getType()) {
            case 0:
                // contentViews is a field reused across calls, so it is cleared to keep only this
                // type's rows.
                contentViews.clear();
                contentViews.add(zengZhiShuiContent);
                contentViews.add(geRenShuiContent);
                contentViews.add(gongBenContent);

                showContents(contentViews);
                chartItems.add(new ChartItem("增值税", taxResult.getZengZhiShui(), R.color.house_zzs));
                chartItems.add(new ChartItem("个人所得税", taxResult.getGeRenShui(), R.color.house_grs));
                // This slice uses the constant 5 rather than a value read from taxResult, and
                // buildPieData still divides it by the result's sum.
                chartItems.add(new ChartItem("工本费", 5, R.color.house_gbs));
                break;
            case 1:
                contentViews.clear();
                contentViews.add(geRenShuiContent);
                contentViews.add(zongHeDiContent);
                contentViews.add(gongBenContent);
                showContents(contentViews);
                chartItems.add(new ChartItem("个人所得税", taxResult.getGeRenShui(), R.color.house_grs));
                chartItems.add(new ChartItem("综合地价款", taxResult.getZongHeDi(), R.color.house_zhd));
                chartItems.add(new ChartItem("工本费", 5, R.color.house_gbs));
                break;
            case 2:
                contentViews.clear();
                contentViews.add(fangWuContent);
                contentViews.add(jiaoYiFeiContent);
                contentViews.add(chanQuanContent);
                showContents(contentViews);
                chartItems.add(new ChartItem("房屋维修基金", taxResult.getFangWuWeiXiu(), R.color.house_fwwx));
                chartItems.add(new ChartItem("交易手续费", taxResult.getJiaoYiFei(), R.color.house_jys));
                chartItems.add(new ChartItem("产权登记费", taxResult.getChanQuanFei(), R.color.house_cqdj));
                break;
        }

        // The sum is passed so buildPieData can turn each absolute value into a fraction of the
        // total.
        PieData pieData = buildPieData(chartItems,taxResult.getSum());
        setupChart(pieChart, pieData);
    }

    /**
     * Applies the chart's look, then attaches pieData and starts a one-second animation on both
     * axes.
     */
    private void setupChart(PieChart pieChart, PieData pieData) {
        // Configure the chart
        pieChart.setHoleColorTransparent(true);
        pieChart.setHoleRadius(50);
        pieChart.setTransparentCircleRadius(50);
        pieChart.setDescription("");
        pieChart.getLegend().setTextSize(12f);
        pieChart.getLegend().setTextColor(getResources().getColor(R.color.gray));

        // update pie chart
        pieData.setValueTextSize(0f);
        // Together with the zero text size set just above, the transparent color hides value
        // labels on the slices, so names appear only in the legend.
        pieData.setValueTextColor(getResources().getColor(R.color.transparent));
        pieChart.setDrawCenterText(true);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(90);
        // disable rotation of the chart by touch
        pieChart.setRotationEnabled(false);

        // With percent values on, the chart shows each slice as a percentage of all slices rather
        // than as its raw fraction.
        pieChart.setUsePercentValues(true);

        // With touch turned off, no slice can be tapped to highlight, so the selection shift set
        // in buildPieData does not come into play through touch.
        pieChart.setTouchEnabled(false);
        pieChart.setData(pieData);
        Legend legend = pieChart.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        legend.setForm(Legend.LegendForm.CIRCLE);
        // Legend spacing is given as 6 dp horizontally and 4 dp vertically, converted to pixels
        // for this screen's density.
        legend.setXEntrySpace(Float.valueOf(Utility.dpToPx(this, 6)));
        legend.setYEntrySpace(Float.valueOf(Utility.dpToPx(this, 4)));

        pieChart.animateXY(1000, 1000);
    }

    /**
     * Builds three parallel lists so slice i, label i and color i line up. Each value becomes
     * value / sum; for example, a value of 30 with a sum of 120 gives an entry of 0.25. With a sum
     * of 0, float division yields Infinity or NaN instead of throwing.
     */
    private PieData buildPieData(ArrayList<ChartItem> chartItems, double sum) {
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        for (int i = 0; i < chartItems.size(); i++) {
            // each slice holds its share of the total
            entries.add(new Entry((float) chartItems.get(i).getValue() / (float) sum, i));
            xVals.add(chartItems.get(i).getLabel());
            // colorRes holds a resource id, so it is resolved to an actual color here.
            colors.add(getResources().getColor(chartItems.get(i).getColorRes()));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(2f);
        dataSet.setColors(colors);

        // densityDpi / 160 is the screen's scale factor, so this is 3 dp in pixels; for example,
        // 480 dpi gives 3 × 3 = 9 px.
        float tsize = getResources().getDisplayMetrics().densityDpi / 160f*3f;
        dataSet.setSelectionShift(tsize);

        return new PieData(xVals, dataSet);
    }

    /**
     * Looks up every view this screen writes to, sets the header text and click handlers, and
     * tints the legend icons.
     */
    private void bindViews() {
        findViewById(R.id.header_back).setOnClickListener(this);
        headerTitle = (TextView)findViewById(R.id.header_title);
        headerTitle.setText("计算结果");
        headerRight = (TextView) findViewById(R.id.header_right);
        // The right header label is shown here and leads to the rate screen through onClick.
        headerRight.setVisibility(View.VISIBLE);
        headerRight.setText("费率");
        headerRight.setOnClickListener(this);

        findViewById(R.id.tax_re_calculate).setOnClickListener(this);
        qiShuiView = (TextView) findViewById(R.id.housetax_qishui);
        zengZhiShuiView = (TextView) findViewById(R.id.zengZhiShui);
        geRenShuiView = (TextView) findViewById(R.id.geRenShui);
        zongHeDiView = (TextView) findViewById(R.id.zongHeDi);
        fangWuWeiXiuView = (TextView) findViewById(R.id.fangwuwixiu);
        jiaoYiFeiView = (TextView) findViewById(R.id.jiaoyifei);
        chanQuanView = (TextView) findViewById(R.id.chanquan);
        sumView = (TextView) findViewById(R.id.sum);

        qiShuiContent = findViewById(R.id.qishui_content);
        zengZhiShuiContent = findViewById(R.id.zengzhishui_content);
        geRenShuiContent = findViewById(R.id.geRenShui_content);
        zongHeDiContent = findViewById(R.id.zongHeDi_content);
        fangWuContent = findViewById(R.id.fangwu_content);
        jiaoYiFeiContent = findViewById(R.id.jiaoyifei_content);
        chanQuanContent = findViewById(R.id.chanquan_content);
        gongBenContent = findViewById(R.id.gongben_content);
        sumContent = findViewById(R.id.sum_content);

        qiShuiDetailView = (TextView)findViewById(R.id.qishui_detail);
        zengZhiShuiDetailView = (TextView)findViewById(R.id.zengzhishui_detail);
        geRenShuiDetailView = (TextView)findViewById(R.id.gerenshui_detail);
        zongHeDiDetailView = (TextView)findViewById(R.id.zonghede_detail);
        fangWuDetailView = (TextView)findViewById(R.id.fangwu_detail);
        jiaoYiFeiDetailView = (TextView)findViewById(R.id.jiaoyi_detail);

        // Each icon gets the same color resource as its chart slice, so the rows and the slices
        // match by color.
        setIconColor((ImageView)findViewById(R.id.img_qs), getResources().getColor(R.color.house_qs));
        setIconColor((ImageView)findViewById(R.id.img_zzs),getResources().getColor(R.color.house_zzs));
        setIconColor((ImageView)findViewById(R.id.img_grs),getResources().getColor(R.color.house_grs));
        setIconColor((ImageView)findViewById(R.id.img_gbs),getResources().getColor(R.color.house_gbs));
        setIconColor((ImageView)findViewById(R.id.img_zhd),getResources().getColor(R.color.house_zhd));
        setIconColor((ImageView)findViewById(R.id.img_jys),getResources().getColor(R.color.house_jys));
        setIconColor((ImageView)findViewById(R.id.img_cqdj),getResources().getColor(R.color.house_cqdj));
        setIconColor((ImageView)findViewById(R.id.img_fwwx),getResources().getColor(R.color.house_fwwx));
        pieChart = (PieChart)findViewById(R.id.pie_result);
    }

    @Override
    public void onClick(View view) {
        // Back and recalculate both finish this activity and return to the previous screen.
        switch (view.getId()) {
            case R.id.header_back:
            case R.id.tax_re_calculate:
                finish();
                break;
            case R.id.header_right:
                startActivity(new Intent(this,TaxShowActivity.class));
                break;
        }
    }

    /**
     * Hides all optional rows first, so only the given rows end up visible. A null or empty list
     * leaves every optional row hidden.
     */
    public void showContents(ArrayList<View> contents) {
        hideAllContents();
        if (contents!=null && contents.size()>0)
        for(View content : contents) {
            content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * qiShuiContent and sumContent are not listed here, so they keep the visibility set in the
     * layout for every type.
     */
    private void hideAllContents() {
        zengZhiShuiContent.setVisibility(View.GONE);
        geRenShuiContent.setVisibility(View.GONE);
        zongHeDiContent.setVisibility(View.GONE);
        fangWuContent.setVisibility(View.GONE);
        jiaoYiFeiContent.setVisibility(View.GONE);
        chanQuanContent.setVisibility(View.GONE);
        gongBenContent.setVisibility(View.GONE);
    }

    /**
     * Builds a fresh GradientDrawable for each call, a solid fill with a 15 px corner radius, so
     * no icon shares a background with another.
     */
    public void setIconColor(ImageView imageView, int bgColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(bgColor);
        drawable.setCornerRadius(15);
        imageView.setBackgroundDrawable(drawable);
    }

    /**
     * Holds one slice's label, raw value and color resource id until buildPieData converts them.
     */
    class ChartItem {
        private double value;
        private String label;
        private int colorRes;

        public ChartItem(String label,double value,int colorRes) {
            this.value = value;
            this.label = label;
            this.colorRes = colorRes;
        }

        public double getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }

        public int getColorRes() {
            return colorRes;
        }
    }
}
