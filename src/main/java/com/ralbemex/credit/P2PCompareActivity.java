/*
 * Compares two financial products side by side. The full product list arrives as JSON in the
 * intent and is sorted by ascending priority; two entries are then chosen by id, or the first two
 * are used. showCompare rebuilds every panel from the two chosen beans: titles, tip labels, vote
 * summary, four-category vote chart, history chart and six feature rows. The wheel picker and the
 * vote adapter both call back into this activity, and both paths end in showCompare. The fields
 * id01/id02 and pos1/pos2 carry the current pair between these calls.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbemex.adapter.P2PCompareFeatureAdapter;
import com.ralbemex.adapter.P2PVoteAdapter;
import com.ralbemex.adapter.SupportChartAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CompareSupportChartData;
import com.ralbemex.data.FinancialProductBean;
import com.ralbemex.data.P2PCompareFeatureData;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.P2PCharTipView;
import com.ralbemex.ui.P2PRunChartView;
import com.ralbemex.ui.WheelPickerDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class P2PCompareActivity extends BaseActivity implements View.OnClickListener,P2PVoteAdapter.SupportCountListener,WheelPickerDialog.OnWheelConfirmListener{
    private InnerListView summaryList, featureList;
    private InnerGridView supportGrid;
    private P2PRunChartView runChart;
    private P2PCharTipView supportTip, runChartTip;
    private P2PVoteAdapter summaryAdapter;
    private SupportChartAdapter supportAdapter;
    private P2PCompareFeatureAdapter featureAdapter;
    private WheelPickerDialog compareSelector;
    /**
     * The sorted product list. Picker positions and pos1/pos2 index into this sorted order, and
     * vote callbacks change its beans in place.
     */
    private List<FinancialProductBean> products;
    private TextView title1, title2;
    /**
     * Ids of the pair on screen, stored by showCompare so that onCountsUpdated can redraw the same
     * pair. Either may be empty or null when the default pair was used.
     */
    private String id01, id02;
    /**
     * Picker positions of the pair, recomputed from the sorted list by each showCompare call.
     */
    private int pos1 = 0;
    private int pos2 = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2pcompare);
        Gson gson = new Gson();
        String allProducts = getIntent().getStringExtra("ALL_PRODUCT_KEY");
        products = gson.fromJson(allProducts, new TypeToken<List<FinancialProductBean>>() {
        }.getType());
        // Collections.sort is stable, so products with equal priority keep their JSON order.
        Collections.sort(products,new ProductPriorityComparator());
        initViews();
        summaryAdapter = new P2PVoteAdapter(this,this);
        summaryList.setAdapter(summaryAdapter);
        supportAdapter = new SupportChartAdapter(this);
        supportGrid.setAdapter(supportAdapter);
        featureAdapter = new P2PCompareFeatureAdapter(this);
        featureList.setAdapter(featureAdapter);
        // These locals shadow the fields of the same name; the fields are set inside showCompare.
        String id01 = getIntent().getStringExtra("COMPARE_ID01_KEY");
        String id02 = getIntent().getStringExtra("COMPARE_ID02_KEY");
        showCompare(id01, id02);
        // Created after sorting, so both name columns of the picker follow the same order as
        // products.
        compareSelector = new WheelPickerDialog(P2PCompareActivity.this, "选择比较的产品", productNames(products), productNames(products), this);
    }
    private ArrayList<String> productNames(List<FinancialProductBean> productList){
        ArrayList<String> strings = new ArrayList<String>();
        for(FinancialProductBean bean : productList){
            strings.add(bean.getPName());
        }
        return strings;
    }
    private void initViews() {
        findViewById(R.id.p2pcompare_back).setOnClickListener(this);
        findViewById(R.id.p2pcompare_titlemain).setOnClickListener(this);
        title1 = (TextView) findViewById(R.id.p2pcompare_title01);
        title2 = (TextView) findViewById(R.id.p2pcompare_title02);
        summaryList = (InnerListView) findViewById(R.id.p2p_summary_compare);
        supportGrid = (InnerGridView) findViewById(R.id.p2p_suport_compare);
        runChart = (P2PRunChartView) findViewById(R.id.p2p_runchart);
        featureList = (InnerListView) findViewById(R.id.p2p_compare_feature);
        supportTip = (P2PCharTipView) findViewById(R.id.p2p_suport_tip);
        runChartTip = (P2PCharTipView) findViewById(R.id.p2p_runchart_tip);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.p2pcompare_back:
                this.finish();
                break;
            case R.id.p2pcompare_titlemain:
                // Opens the picker preset to the pair currently shown.
                compareSelector.setDefaultSelection(pos1, pos2);
                compareSelector.show();
                break;
        }
    }

    /**
     * Rebuilds every panel for a pair. Both ids must be non-empty to be looked up; otherwise the
     * first two sorted products are shown, which needs at least two products.
     */
    private void showCompare(String productId01, String productId02) {
        this.id01 = productId01;
        this.id02 = productId02;
        FinancialProductBean b01, b02;
        if (!TextUtils.isEmpty(productId01) && !TextUtils.isEmpty(productId02)) {
            b01 = findProductById(productId01);
            b02 = findProductById(productId02);
        } else {
            b01 = products.get(0);
            b02 = products.get(1);
        }
        // indexOf finds each bean in the sorted list, giving picker positions that match what is
        // displayed.
        pos1 = products.indexOf(b01);
        pos2 = products.indexOf(b02);
        title1.setText(b01.getPName());
        title2.setText(b02.getPName());
        supportTip.setProductNames(b01.getPName(), b02.getPName());
        runChartTip.setProductNames(b01.getPName(), b02.getPName());
        List<FinancialProductBean> summaryBeans = new ArrayList<FinancialProductBean>();
        summaryBeans.add(b01);
        summaryBeans.add(b02);
        summaryAdapter.replaceItems(summaryBeans);

        List<CompareSupportChartData> chartDatas = new ArrayList<CompareSupportChartData>();
        // Vote counts become strings in the same order as the titles below: profit, convenience,
        // timeliness, safety.
        String[] views01 = new String[]{b01.getProfitNum() + "", b01.getConvenienceNum() + "", b01.getInTimeNum() + "", b01.getSafeNum() + ""};
        String[] views02 = new String[]{b02.getProfitNum() + "", b02.getConvenienceNum() + "", b02.getInTimeNum() + "", b02.getSafeNum() + ""};
        String[] titles = new String[]{"收益率高", "购买方便", "到账及时", "安全性好"};
        // Each chart cell pairs the same category for both products; for example, index 3 holds
        // both safety counts.
        for (int i = 0; i < titles.length; i++) {
            CompareSupportChartData chartData = new CompareSupportChartData();
            chartData.setTitle(titles[i]);
            chartData.setValue1(views01[i]);
            chartData.setValue2(views02[i]);
            chartData.setUintDesc("票");
            chartDatas.add(chartData);
        }
        supportAdapter.replaceItems(chartDatas);

        // The x-axis dates come from the first product only and are shared by both profit series.
        runChart.setChartData(b01.getHistoryDate(), b01.getHistoryProfit(), b02.getHistoryProfit());

        List<P2PCompareFeatureData> featureDatas = new ArrayList<P2PCompareFeatureData>();
        String[] featureTitles = new String[]{"购买门槛", "提现额度", "到账时间", "绑定基金", "企业背景", "专家分析"};
        int[] imgs = new int[]{R.drawable.p2p_detail_min, R.drawable.p2p_detail_limit, R.drawable.p2p_detail_time, R.drawable.p2p_detail_jijin, R.drawable.p2p_detail_leader, R.drawable.p2p_detail_tips};
        String[] txtViews01 = new String[]{b01.getPMinValue(), b01.getPCachNum(), b01.getPCachTime(), b01.getPBindFund(), b01.getPBackground(), b01.getPAnalysis()};
        String[] txtViews02 = new String[]{b02.getPMinValue(), b02.getPCachNum(), b02.getPCachTime(), b02.getPBindFund(), b02.getPBackground(), b02.getPAnalysis()};
        // Only the fifth row, company background, gets a subtitle naming the founder; the other
        // rows get empty strings.
        String[] subtxtViews01 = new String[]{"", "", "", "", "发起人:" + b01.getStartPerson(), ""};
        String[] subtxtViews02 = new String[]{"", "", "", "", "发起人:" + b02.getStartPerson(), ""};
        // All six arrays are read with the same index, so they must keep the same length and order
        // as featureTitles.
        for (int i = 0; i < featureTitles.length; i++) {
            P2PCompareFeatureData data = new P2PCompareFeatureData();
            data.setTitle(featureTitles[i]);
            data.setPic(imgs[i]);
            data.setPtitle01(txtViews01[i]);
            data.setPtitle02(txtViews02[i]);
            data.setPSubtitle01(subtxtViews01[i]);
            data.setPSubtitle02(subtxtViews02[i]);
            data.setPname01(b01.getPName());
            data.setPname02(b02.getPName());
            featureDatas.add(data);
        }
        featureAdapter.replaceItems(featureDatas);
    }

    /**
     * Linear search by pid. Returns null for an empty id or when no product matches.
     */
    private FinancialProductBean findProductById(String productId) {
        if (TextUtils.isEmpty(productId)) return null;
        for (FinancialProductBean bean : products) {
            if (productId.equals(bean.getPid())) return bean;
        }
        return null;
    }

    @Override
    public void onConfirm(int position01, int position02) {
        pos1 = position01;
        pos2 = position02;
        FinancialProductBean bean01 = products.get(position01);
        FinancialProductBean bean02 = products.get(position02);
        showCompare(bean01.getPid(), bean02.getPid());
    }
    class ProductPriorityComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return comparePriority((FinancialProductBean) o1, (FinancialProductBean) o2);
        }
        public int comparePriority(FinancialProductBean p1, FinancialProductBean p2) {
            // Returns -1 when p1 has the lower priority value, 1 when higher and 0 when equal, so
            // lower values sort first.
            return p1.getPPriority() < p2.getPPriority() ? -1 : (p1.getPPriority() > p2.getPPriority() ? 1 : 0);
        }
    }

    @Override
    public void onCountsUpdated(String productId, int profit, int convenience, int inTime, int safe) {
        for(int i=0;i<products.size();i++){
            if(products.get(i).getPid().equals(productId)){
                products.get(i).setProfitNum(profit);
                products.get(i).setConvenienceNum(convenience);
                products.get(i).setInTimeNum(inTime);
                products.get(i).setSafeNum(safe);
            }
        }
        showCompare(id01,id02);
    }
}
