/*
 * Loads one card's usage report and shows it in three CardUseViewGroup panels: months with overdue
 * repayment, months with a low repayment rate, and the average credit-usage rate. Each panel gets
 * a title chosen from the report's values, plus fixed advice text. When a request errors or fails,
 * the content is hidden and a no-data view or a network-error view is shown, depending on
 * connectivity. Tapping either view runs loadData again.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CardUseAnalysisData;
import com.ralbemex.data.CardUseReport;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.CardUseViewGroup;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CardUseAnalysisActivity extends BaseActivity implements View.OnClickListener {

    private CardUseViewGroup overdueView,repaymentRateView,averageUseRateView;
    private View noDataView,netErrorView;
    private View contentView;
    private String cardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_use_analysis);
        // This id is sent to the server as "billId".
        cardId=getIntent().getStringExtra("cardId");
        initViews();
        loadData();
    }

    private void initViews() {
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText("报告详情");
        findViewById(R.id.header_back).setOnClickListener(this);
        noDataView=findViewById(R.id.nodata);
        netErrorView=findViewById(R.id.neterror);
        contentView=findViewById(R.id.content);
        noDataView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        overdueView=(CardUseViewGroup)findViewById(R.id.data1);
        repaymentRateView=(CardUseViewGroup)findViewById(R.id.data2);
        averageUseRateView=(CardUseViewGroup)findViewById(R.id.data3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.nodata:
            case R.id.neterror:
                loadData();
                break;
        }
    }

    private void loadData() {
        String url = AppConfig.getInstance(this).getRaiseQuotaReportUrl();
        HashMap<String, String> params = CommonParams.buildCommonParams(this);
        params.put("billId", cardId);
        // The common params and billId are sent as request headers, not as a body.
        new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, Exception e) {
                setLoadingState(false);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Only the "data" field of the response is parsed into CardUseAnalysisData.
                String data = Utility.getJsonString(response, "data");
                CardUseAnalysisData obj = JSON.parseObject(data, CardUseAnalysisData.class);
                showReport(obj);
            }

            @Override
            public void onFailure(String errorMsg) {
                setLoadingState(false);
            }

            // Before the request, both placeholders are hidden, the content is shown and the
            // loading dialog is opened. onStart dismisses that dialog.
            @Override
            public void onBefore(Request request) {
                setLoadingState(true);
                showDefaultLoadingDialog();
            }

            @Override
            public void onStart() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * A null result leaves all panels as they were.
     */
    private void showReport(CardUseAnalysisData obj){
        if(obj!=null){
            //最近6个月按时间还款情况
            if(hasOverdueReport(obj.getCardUseReport())){
                overdueView.setTitle("长期未保持按时还款");
            }else{
                overdueView.setTitle("长期保持按时还款");
            }
            overdueView.setMonth(obj.getOverdueRepaymentNumber());
            overdueView.setSubTitle("最近6个月未按时还款的月数");
            overdueView.setReport(obj.getCardUseReport());
            List<String> overdues=new ArrayList<>();
            overdues.add("最近6个月有一次未按时还款者，银行将视为存在极大风险用户，短期内提额无望。");
            overdues.add("按最低还款额还款也视为按时还款，但经常最低还款用户也会影响用户提额。");
            overdueView.setDescribe(overdues);
            findViewById(R.id.data1_content).setVisibility(View.VISIBLE);

            //月还款率
            int repaymentTooLow=countLowRepaymentMonths(obj.getCardUseReport());
            if(repaymentTooLow<=1){
                repaymentRateView.setTitle("月还款率健康");
            }else if(repaymentTooLow==2){
                repaymentRateView.setTitle("月还款率异常");
            }else{
                repaymentRateView.setTitle("月还款率较差");
            }
            repaymentRateView.setMonth(obj.getRepaymentRateNumber());
            repaymentRateView.setSubTitle("最近6个月还款率低于50%的月数");
            repaymentRateView.setReport(obj.getCardUseReport());
            List<String> repayments=new ArrayList<>();
            repayments.add("还款率是银行考核用户还款能力的重要指标之一，切记长期连续额度使用率在60%以上时，还款率较低。如有压力可考虑分期缓解，合理分期不会导致还款率降低，但会有助于银行的评判，增加提额机会。");
            repaymentRateView.setDescribe(repayments);
            findViewById(R.id.data2_content).setVisibility(View.VISIBLE);

            //平均额度使用率
            String averageUseRateTitle="";
            try{
                // The rate is a fraction, so 0.7 falls in the healthy band. If it does not parse,
                // the title stays empty; NaN also matches no band and keeps it empty.
                float averageUseRate=Float.parseFloat(obj.getAverageUseRate());
                // Bands: 0.25 to 0.65 is best; above 0.65 up to 0.90, or from 0.20 up to but not
                // including 0.25, is healthy; above 0.90 is high; below 0.20 is low. For example,
                // 0.22 falls in the healthy band.
                if((averageUseRate<=0.65&&averageUseRate>=0.25)){
                    averageUseRateTitle="额度使用率最佳";
                }else if((averageUseRate<=0.90&&averageUseRate>0.65)||(averageUseRate<0.25&&averageUseRate>=0.20)){
                    averageUseRateTitle="额度使用率健康";
                }else if(averageUseRate>0.90){
                    averageUseRateTitle="额度使用率偏高";
                }else if(averageUseRate<0.20){
                    averageUseRateTitle="额度使用率偏低";
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            averageUseRateView.setTitle(averageUseRateTitle);
            // The panel shows the raw rate string, whether or not it parsed.
            averageUseRateView.setMonth(obj.getAverageUseRate());
            averageUseRateView.setSubTitle("最近6个月平均额度使用率");
            averageUseRateView.setReport(obj.getCardUseReport());
            List<String> averageUses=new ArrayList<>();
            averageUses.add("信用卡最佳额度使用率在25%~65%之间，额度使用越高，相应的对还款要求就越高，保持合理的信用卡额度使用率，将有利于提额。");
            averageUseRateView.setDescribe(averageUses);
            averageUseRateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops at the first month whose value is exactly "0". Any other value, including null, counts
     * as on time, and a null list gives false.
     */
    private boolean hasOverdueReport(List<CardUseReport> report){
        if(report!=null){
            for(CardUseReport r:report){
                if("0".equals(r.getIsOnTimeRepayment())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A month counts when its rate parses below 0.5. Rates that are null or not numeric throw
     * inside the try and are skipped, and a null list gives 0.
     */
    private int countLowRepaymentMonths(List<CardUseReport> report){
        int count=0;
        if(report!=null){
            for(CardUseReport r:report){
                try{
                    float rateNum=Float.parseFloat(r.getRepaymentRate());
                    if(rateNum<0.5){
                        count++;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    /**
     * When not loading, the content is hidden and the placeholder is picked by connectivity: no
     * data if the network is up, network error if it is down.
     */
    private void setLoadingState(boolean loading) {
        if (loading) {
            noDataView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        } else {
            if (Utility.isNetworkAvailable(this)) {
                noDataView.setVisibility(View.VISIBLE);
                netErrorView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.GONE);
                netErrorView.setVisibility(View.VISIBLE);
            }
            contentView.setVisibility(View.GONE);
        }
    }
}
