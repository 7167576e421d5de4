/*
 * Lets the user pick one or more banks for in-person card application. loadBanks runs from
 * onRefresh and from taps on the no-data or error views. It rebuilds the adapter, sends a city id
 * taken from the stored address, and parses the JSON reply with Gson. The handler fills the list
 * or switches to a no-data or network-error view. The commit button in the footer passes the
 * selected bank ids to UnlineChooseAddressActivity, and the activity joins group A.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbemex.adapter.UnlineBankAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.UnlineBankData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 线下办卡
 */
public class UnlineChooesBankActivity extends BaseActivity implements
        View.OnClickListener,XListView.XListViewListener {

    private XListView bankList;
    private TextView titleView;
    private UnlineBankAdapter adapter;
    /**
     * Replaced by the list the adapter passes to its selection listener, and reset to a new empty
     * list on each load.
     */
    private ArrayList<String> selectedBankIds;
    private View contentView, noDataView,netErrorView,footerView;

    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Every message ends the refresh first, whatever its code.
            bankList.stopRefresh();
            switch (msg.what) {
            case 1048581:
                adapter.replaceItems((List<UnlineBankData>) msg.obj);
                // The footer, with the commit button, appears 100 ms after the items are replaced;
                // onRefresh hides it again.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        footerView.setVisibility(View.VISIBLE);
                    }
                }, 100);
                break;
            case 1048576:
                if(Utility.isNetworkAvailable(UnlineChooesBankActivity.this)){
                    showNoData();
                }else{
                    showNetError();
                }
                break;
            // Code 1048589 is handled like 1048576: no-data when a network is available, otherwise
            // the network error view.
            case 1048589:
                if (Utility.isNetworkAvailable(UnlineChooesBankActivity.this)) {
                    showNoData();
                }else{
                    showNetError();
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_unline_bank);
        addToGroupA(this);
        initViews();
    }

    /**
     * 加载可以办卡的银行
     */
    private void loadBanks() {
        // A new adapter and selection list are built on each load, so any earlier selection is
        // dropped.
        selectedBankIds = new ArrayList<String>();
        adapter = new UnlineBankAdapter(selectedBankIds,
                UnlineChooesBankActivity.this,
                new UnlineBankAdapter.OnSelectionChangedListener() {

                    @Override
                    public void onSelectionChanged(ArrayList<String> list) {
                        selectedBankIds = list;
                    }
                });
        bankList.setAdapter(adapter);
        HashMap<String, String> headersmap = CommonParams.buildCommonParams(this);
        
        String cityInfo="";
        // A postAddress value of "2" selects the home address; any other value, including the
        // default "1", selects the company address.
        String postAddressType=AppConfig.getInstance(this).getOpenCardValue("oc_step1_postAddress", "1");
        if("2".equals(postAddressType)){
            cityInfo=AppConfig.getInstance(this).getOpenCardValue("oc_step2_homeAddress", "");
        }else{
            cityInfo=AppConfig.getInstance(this).getOpenCardValue("oc_step2_companyAddress", "");
        }
        // The second hyphen-separated part is used as the city id: "a-b-c" gives "b". An empty
        // value, or one without a hyphen, is sent unchanged.
        if(!"".equals(cityInfo)&&cityInfo.contains("-")){
            cityInfo=cityInfo.split("-")[1];
        }
        headersmap.put("icityid",cityInfo);
        String urlstr = AppConfig.getInstance(this).getQueryO2OBankUrl();
        new BaseRequest.Builder().setUrl(urlstr).setHeaders(headersmap)
                .execute(new ResultCallback<JSONObject>() {

                    @Override
                    public void onError(Request arg0, Exception e) {
                        Message msg = handler.obtainMessage();
                        msg.what = 1048576;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(JSONObject jo)
                            throws XmlPullParserException, IOException {
                        Gson gson=new Gson();
                        Message msg = handler.obtainMessage();
                        try {
                            // Only code "1" with a non-empty data list yields 1048581. A missing
                            // key throws JSONException, which is reported as 1048576 like every
                            // other failure.
                            if ("1".equals(jo.getString("code"))) {
                                List<UnlineBankData> datas = gson
                                        .fromJson(
                                                jo.getString("data"),
                                                new TypeToken<List<UnlineBankData>>() {
                                                }.getType());
                                if (datas == null || datas.size() <= 0) {
                                    msg.what = 1048576;
                                } else {
                                    msg.what = 1048581;
                                    msg.obj = datas;
                                }
                            } else {
                                msg.what = 1048576;
                            }
                        } catch (JSONException e) {
                            msg.what = 1048576;
                        }
                        handler.sendMessage(msg);
                        // The content view is shown here, before the posted message is handled.
                        // For empty or error replies the handler then switches to the no-data or
                        // error view.
                        showContent();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // Failures post 1048576 without an obj; the handler reads only the network
                        // state for this code.
                        Message msg = handler.obtainMessage();
                        msg.what = 1048576;
                        handler.sendMessage(msg);
                    }
                });
    }
    
    private void showContent(){
        contentView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
    }
    private void showNoData(){
        contentView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
    }
    private void showNetError(){
        contentView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
    }

    private void initViews() {
        findViewById(R.id.header_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.header_title);
        bankList = (XListView) findViewById(R.id.list_bank);
        bankList.setXListViewListener(this);
        contentView = findViewById(R.id.content);
        netErrorView=findViewById(R.id.unline_bank_neterror);
        noDataView = findViewById(R.id.unline_bank_nodata);
        findViewById(R.id.nodata_hint).setOnClickListener(this);
        // Tapping the error view or the no-data hint calls loadBanks directly rather than through
        // a refresh.
        findViewById(R.id.unline_bank_neterror).setOnClickListener(this);

        titleView.setText("选择银行(可多选)");
        footerView = View.inflate(this, R.layout.foot_unline_bank, null);
        footerView.findViewById(R.id.commit).setOnClickListener(this);
        bankList.addFooterView(footerView);
        // Hidden until the first items arrive, so commit cannot be pressed on an empty list.
        footerView.setVisibility(View.GONE);
        
        View headerView =View.inflate(this, R.layout.header_unline_bank, null);
        bankList.addHeaderView(headerView);
        bankList.startRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_back:
            finish();
            break;
        case R.id.commit:
            // An empty selection shows a toast and stays on this screen; otherwise the ids are
            // forwarded under "bankids".
            if (null != selectedBankIds && selectedBankIds.size() == 0) {
                showToast("请至少选择一家银行!");
                return;
            } else {
                Intent intent = new Intent(this,
                        UnlineChooseAddressActivity.class);
                intent.putStringArrayListExtra("bankids", selectedBankIds);
                startActivity(intent);
            }
            break;
        case R.id.unline_bank_neterror:
        case R.id.nodata_hint:
            loadBanks();
            break;
        default:
            break;
        }
    }

    @Override
    public void onRefresh() {
        // Hides the footer before reloading so it reappears only with new items.
        footerView.setVisibility(View.GONE);
        loadBanks();
    }

    @Override
    public void onLoadMore() {
    }
}
