/*
 * Shows the details of one financial product chosen from a JSON product list in the intent, sorted
 * by ascending priority. showProduct fills the name, vote summary, vote chart, history chart and
 * six feature rows for the product at selectedIndex. A list dialog switches the product on screen.
 * A wheel picker chooses two products and opens P2PCompareActivity with the received JSON and
 * their ids. Vote updates from the summary adapter change the beans in memory and redraw the
 * screen.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbemex.adapter.P2PFeatureAdapter;
import com.ralbemex.adapter.P2PVoteAdapter;
import com.ralbemex.adapter.SupportChartAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CompareSupportChartData;
import com.ralbemex.data.FinancialProductBean;
import com.ralbemex.data.P2PCompareFeatureData;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.ListDialog;
import com.ralbemex.ui.P2PRunChartView;
import com.ralbemex.ui.WheelPickerDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class P2PDetailActivity extends BaseActivity implements View.OnClickListener,P2PVoteAdapter.SupportCountListener,ListDialog.ItemSelectListener,WheelPickerDialog.OnWheelConfirmListener{
    private TextView nameView;
    private InnerListView summaryList,featureList;
    private InnerGridView supportGrid;
    private P2PRunChartView runChart;
    private P2PVoteAdapter summaryAdapter;
    private SupportChartAdapter supportAdapter;
    private P2PFeatureAdapter featureAdapter;
    private ListDialog productSelector;
    private WheelPickerDialog compareSelector;
    private List<FinancialProductBean> products;
    /**
     * The raw JSON is kept so it can be forwarded to the comparison screen, which parses and sorts
     * it again.
     */
    private String allProductsJson;
    /**
     * Index, in the sorted list, of the product on screen.
     */
    private int selectedIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2pdetail);
        Gson gson = new Gson();
        allProductsJson = getIntent().getStringExtra("ALL_PRODUCT_KEY");
        products = gson.fromJson(allProductsJson, new TypeToken<List<FinancialProductBean>>() {
        }.getType());
        // The sort is stable, so equal priorities keep JSON order. Both dialogs below list names
        // in this same order, so their row indices map straight onto products.
        Collections.sort(products, new ProductPriorityComparator());
        initViews();
        summaryAdapter = new P2PVoteAdapter(this,this);
        summaryList.setAdapter(summaryAdapter);
        supportAdapter = new SupportChartAdapter(this);
        supportAdapter.setSupportMode(true);
        supportGrid.setAdapter(supportAdapter);
        featureAdapter = new P2PFeatureAdapter(this);
        featureList.setAdapter(featureAdapter);
        productSelector = new ListDialog(this, "选择理财产品", this);
        ArrayList<String> productNames = new ArrayList<String>();
        for(FinancialProductBean productBean : products){
            productNames.add(productBean.getPName());
        }
        productSelector.setItems(productNames);
        // Must exist before the showProduct call below, which presets its selection.
        compareSelector = new WheelPickerDialog(this, "选择比较的产品",productNames(products),productNames(products),this);
        String productId = getIntent().getStringExtra("PRODUCT_ID_KEY");
        showProduct(productId);
    }
    private ArrayList<String> productNames(List<FinancialProductBean> productList){
        ArrayList<String> strings = new ArrayList<String>();
        for(FinancialProductBean bean : productList){
            strings.add(bean.getPName());
        }
        return strings;
    }
    private void initViews(){
        findViewById(R.id.p2pdetail_name).setOnClickListener(this);
        findViewById(R.id.p2pdetail_back).setOnClickListener(this);
        findViewById(R.id.p2pdetail_addcompare).setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.p2pdetail_name);
        summaryList = (InnerListView) findViewById(R.id.p2p_summary_compare);
        supportGrid = (InnerGridView) findViewById(R.id.p2p_suport_compare);
        runChart= (P2PRunChartView) findViewById(R.id.p2p_runchart);
        featureList = (InnerListView) findViewById(R.id.p2p_detail_feature);
    }

    /**
     * An empty or unknown id falls back to index 0, so the list must hold at least one product.
     */
    private void showProduct(String productId) {
        if(TextUtils.isEmpty(productId)){
            selectedIndex = 0;
        }else{
            selectedIndex = indexOfProduct(productId);
        }
        FinancialProductBean info = products.get(selectedIndex);
        // Presets the compare picker with the shown product in the first column and the
        // top-priority product in the second.
        compareSelector.setDefaultSelection(selectedIndex,0);
        nameView.setText(info.getPName());
        List<FinancialProductBean> summaryBeans = new ArrayList<FinancialProductBean>();
        summaryBeans.add(info);
        summaryAdapter.replaceItems(summaryBeans);

        // Uses the same four categories as the comparison screen, but only value1 is set because
        // one product is shown.
        List<CompareSupportChartData> chartDatas = new ArrayList<CompareSupportChartData>();
        String[] views01 = new String[]{info.getProfitNum() + "", info.getConvenienceNum() + "", info.getInTimeNum() + "", info.getSafeNum() + ""};
        String[] titles = new String[]{"收益率高", "购买方便", "到账及时", "安全性好"};
        for (int i = 0; i < titles.length; i++) {
            CompareSupportChartData chartData = new CompareSupportChartData();
            chartData.setTitle(titles[i]);
            chartData.setValue1(views01[i]);
            chartData.setUintDesc("票");
            chartDatas.add(chartData);
        }
        supportAdapter.replaceItems(chartDatas);

        // Passes an empty string as the second profit series, as there is no second product.
        runChart.setChartData(info.getHistoryDate(), info.getHistoryProfit(),"");

        List<P2PCompareFeatureData> featureDatas = new ArrayList<P2PCompareFeatureData>();
        String[] featureTitles = new String[]{"购买门槛", "提现额度", "到账时间", "绑定基金", "企业背景", "专家分析"};
        int[] imgs = new int[]{R.drawable.p2p_detail_min, R.drawable.p2p_detail_limit, R.drawable.p2p_detail_time, R.drawable.p2p_detail_jijin, R.drawable.p2p_detail_leader, R.drawable.p2p_detail_tips};
        String[] txtViews01 = new String[]{info.getPMinValue(), info.getPCachNum(), info.getPCachTime(), info.getPBindFund(), info.getPBackground(), info.getPAnalysis()};
        // Only the company background row gets the founder subtitle.
        String[] subtxtViews01 = new String[]{"", "", "", "", "发起人:" + info.getStartPerson(), ""};
        for (int i = 0; i < featureTitles.length; i++) {
            P2PCompareFeatureData data = new P2PCompareFeatureData();
            data.setTitle(featureTitles[i]);
            data.setPic(imgs[i]);
            data.setPtitle01(txtViews01[i]);
            data.setPSubtitle01(subtxtViews01[i]);
            data.setPname01(info.getPName());
            featureDatas.add(data);
        }
        featureAdapter.replaceItems(featureDatas);
    }

    /**
     * Returns the position of the first bean whose pid matches, or 0 when the id is empty or
     * absent.
     */
    private int indexOfProduct(String productId) {
        if (TextUtils.isEmpty(productId)) return 0;
        for (int i = 0; i < products.size(); i++) {
            if (productId.equals(products.get(i).getPid())) return i;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.p2pdetail_back:
                this.finish();
                break;
            case R.id.p2pdetail_name:
                // The product name also works as a button that opens or closes the product list.
                productSelector.toggleDialog();
                break;
            case R.id.p2pdetail_addcompare:
                compareSelector.show();
                break;
        }
    }
    class ProductPriorityComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return comparePriority((FinancialProductBean) o1, (FinancialProductBean) o2);
        }
        public int comparePriority(FinancialProductBean p1, FinancialProductBean p2) {
            return p1.getPPriority() < p2.getPPriority() ? -1 : (p1.getPPriority() > p2.getPPriority() ? 1 : 0);
        }
    }

    @Override
    public void onItemSelected(int index) {
        String productId = products.get(index).getPid();
        showProduct(productId);
    }

    @Override
    public void onConfirm(int position01, int position02) {
        String id01 = products.get(position01).getPid();
        String id02 = products.get(position02).getPid();
        Intent intent = new Intent();
        intent.setClass(this,P2PCompareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ALL_PRODUCT_KEY",allProductsJson);
        intent.putExtra("COMPARE_ID01_KEY",id01);
        intent.putExtra("COMPARE_ID02_KEY",id02);
        startActivity(intent);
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
        showProduct(productId);
    }
}
