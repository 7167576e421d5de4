/*
 * Shows the user's credit privileges: a header with the score, level comment, beat rate and
 * privilege count, and a list of privilege items. Data is fetched in loadPrivileges, which runs
 * from the list's refresh listener and from taps on the empty and network-error views. A
 * successful reply fills the header and the adapter through showPrivilegeData. An error or failure
 * hides the list and shows either the empty view or the network-error view, depending on
 * connectivity.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralbemex.adapter.PrivilegeAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CreditScoreLevelData;
import com.ralbemex.data.PrivilegeData;
import com.ralbemex.data.PrivilegeItemData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.XListView;
import com.ralbemex.ui.XybHeadView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 信用特权
 */
public class CreditPrivilegeActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    private XybHeadView headView;
    private XListView listView;
    private PrivilegeAdapter adapter;
    private ArrayList<PrivilegeItemData> privilegeList;
    private View errorView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_privilege);

        initViews();

        // Opens with the list refreshing; the data itself is fetched by loadPrivileges, which
        // onRefresh calls.
        listView.startRefresh();
    }



    private void initViews(){
        ((TextView) findViewById(R.id.header_title)).setText("信用特权");
        findViewById(R.id.header_back).setOnClickListener(this);

        listView = (XListView) findViewById(R.id.credit_myprivilege);
        headView = new XybHeadView(this);
        // The header stays hidden until the first successful reply makes it visible.
        headView.setVisibility(View.GONE);
        listView.addHeaderView(headView);

        errorView = findViewById(R.id.net_errorview);
        emptyView = findViewById(R.id.no_dataview);
        errorView.setOnClickListener(this);
        emptyView.setOnClickListener(this);

        privilegeList = new ArrayList<>();
        adapter = new PrivilegeAdapter(this);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.header_back:
                finish();
                break;
            case R.id.no_dataview:
            case R.id.net_errorview:
                loadPrivileges();
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadPrivileges();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Restores the list and hides both status views before each attempt, so a retry from the empty
     * or error view shows the list again while it loads.
     */
    private void loadPrivileges(){
        listView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        String url = AppConfig.getInstance(this).getCreditPrivilegeUrl();
        HashMap<String, String> headers = CommonParams.buildCommonParams(this);

        new BaseRequest.Builder()
                .setUrl(url)
                .setHeaders(headers)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        showEmptyOrError();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // Parses the data field into PrivilegeData. When that gives null,
                        // showPrivilegeData does nothing, but the header is still made visible.
                        headView.setVisibility(View.VISIBLE);
                        PrivilegeData data = JSON.parseObject(Utility.getJsonString(response, "data"), PrivilegeData.class);
                        showPrivilegeData(data);
                    }

                    @Override
                    public void onFailure(String msg) {
                        showEmptyOrError();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Ends the list's refresh state from the callback's onStart.
                        listView.stopRefresh();
                    }
                });

    }

    /**
     * topRate is a fraction scaled to a whole percent: "0.75" gives 75, so the line reads
     * 击败75%的用户. A missing or non-numeric value is caught and leaves 0. The adapter is then given
     * the privilege detail list in place of whatever it held before.
     */
    private void showPrivilegeData(PrivilegeData data) {
        if (data != null) {
            String score = data.getCreditScores();
            CreditScoreLevelData scoreLevelData = FragmentCIXyb.buildScoreLevelData(score);

            String topRateStr = data.getTopRate();
            int topRate = 0;
            try {
                topRate = (int) (Float.parseFloat(topRateStr) * 100);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String count = data.getPrivilegeCount();
            headView.setData(score, scoreLevelData.getLevelComment(), "击败" + topRate + "%的用户", count);

            privilegeList = data.getPrivilegeDetail();
            adapter.setItems(privilegeList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * If the network is up, a failed load is treated as having nothing to show, so the empty view
     * appears; with no network, the error view appears instead. Both views retry on tap.
     */
    private void showEmptyOrError() {
        if (Utility.isNetworkAvailable(this)) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
