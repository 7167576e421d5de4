/*
 * Shows how to apply for a temporary credit-limit increase at one bank, whose id arrives as the
 * "bankId" intent extra. onCreate binds the views and then loadData starts two requests that share
 * one header map. The first request fetches the bank's apply methods, and showDetail turns each
 * method into one of four sections keyed by type "0" to "3". The second request fetches an
 * optional promotion banner. When the first request fails or returns no methods, showNetState
 * picks between the network-error and no-data views, and tapping the network-error view runs
 * loadData again.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralbemex.adapter.BaseItemAdapter;
import com.ralbemex.adapter.CommonViewHolder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.IncreaseLimitData;
import com.ralbemex.data.MainQuickNewData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 提升临额详情页
 */
public class IncreaseLimitDetailActivity extends BaseActivity implements View.OnClickListener {

    //银行ID
    private String bankId;
    /**
     * Section for type "0" items; tapping it sends the item's message as an SMS to the item's
     * number.
     */
    private View msgLayout;
    private TextView msgText;
    /**
     * Section for type "1" items; it shows the item's message but dials the item's phone number.
     */
    private View phoneLayout;
    private TextView phoneText;
    private TextView validateDays;
    /**
     * Section for type "2" items; its list gets one row per "|"-separated part of the message.
     */
    private View wxLayout;
    private InnerListView wxList;
    /**
     * Section for type "3" items; its text opens the item's URL in WebActivity.
     */
    private View webLayout;
    private TextView webText;
    /**
     * Replaced on every loadData call, and dismissed only by the callbacks of the first request,
     * never by the banner request.
     */
    private ProgressDialog progressDialog;
    //图片
    private ImageView banner;

    //网络错误、没有数据
    private TextView netText;
    /**
     * Only one of these two is shown at a time, chosen by showNetState from whether the network is
     * available.
     */
    private View netErrorView, noDataView;
    private TextView noDataHint;
    //内容
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_increase_limit_detail);
        // getStringExtra gives null when the extra is absent, and that value then goes into the
        // title lookup and the request header.
        bankId = getIntent().getStringExtra("bankId");
        initViews();
        loadData();
    }

    private void initViews() {
        findViewById(R.id.header_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.header_title);
        // The title is the full bank name for this id followed by a fixed "temporary limit
        // adjustment" suffix.
        title.setText(RalbemexMap.getFullBankNameById(bankId) + "临时调额");
        msgLayout = findViewById(R.id.msg);
        phoneLayout = findViewById(R.id.phone);
        wxLayout = findViewById(R.id.wx);
        webLayout = findViewById(R.id.web);
        msgText = (TextView) findViewById(R.id.msg_text);
        phoneText = (TextView) findViewById(R.id.phone_text);
        validateDays = (TextView) findViewById(R.id.validate_days);
        webText = (TextView) findViewById(R.id.web_text);
        wxList = (InnerListView) findViewById(R.id.wx_list);
        banner = (ImageView) findViewById(R.id.banner);
        netText = (TextView) findViewById(R.id.tv_net_text);

        noDataView = findViewById(R.id.nodata);
        noDataHint = (TextView) noDataView.findViewById(R.id.nodata_hint);
        // The hint is fixed here, so the no-data view always reads that the bank does not support
        // temporary adjustment.
        noDataHint.setText("该银行暂不支持临时调额");
        netErrorView = findViewById(R.id.neterror);
        contentView = findViewById(R.id.content);
        // The network-error view doubles as a retry button; see onClick.
        netErrorView.setOnClickListener(this);
    }

    private void loadData() {
        progressDialog = Utility.createDefaultLoadingDialog(this);
        // Both requests below reuse this map, so each of them carries the bankId header.
        HashMap<String, String> headers = CommonParams.buildCommonParams(this);
        headers.put("bankId", bankId);
        String url = AppConfig.getInstance(this).getTempQuotaInfoUrl();
        new BaseRequest.Builder().setUrl(url).setHeaders(headers).execute(new ResultCallback<JSONObject>() {
            @Override
            public void onError(Request request, Exception e) {
                // A transport error falls back to the error or no-data view and closes the loading
                // dialog.
                showNetState();
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) throws XmlPullParserException, IOException {
                try {
                    // "data" holds a JSON string that is parsed again with fastjson. org.json's
                    // getString throws when the key is missing, and that case is shown like a
                    // failed request.
                    String data = jsonObject.getString("data");
                    com.alibaba.fastjson.JSONObject object = JSON.parseObject(data);
                    showDetail(object);
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showNetState();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(String error_head) {
                showNetState();
                progressDialog.dismiss();
            }
        });
        // This request runs independently of the first one, so the banner can appear before, after
        // or without the detail sections.
        String linePromotion = AppConfig.getInstance(this).getLinesPromotionUrl();
        new BaseRequest.Builder().setUrl(linePromotion).setHeaders(headers).execute(new ResultCallback<JSONObject>() {
            // Banner errors are ignored: the banner's visibility is left unchanged and the loading
            // dialog is not touched.
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) throws XmlPullParserException, IOException {
                String data = Utility.getJsonString(jsonObject, "data");
                List<MainQuickNewData> newDatas = JSON.parseArray(data, MainQuickNewData.class);
                // Only the first entry is used; any others in the list are ignored.
                if (Utility.isNonEmpty(newDatas)) {
                    final MainQuickNewData quick = newDatas.get(0);
                    banner.setVisibility(View.VISIBLE);
                    Utility.displayImage2(banner, quick.getPicUrl(), R.drawable.loading_defaul_rect_big, null);
                    banner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the banner opens the page described by the entry's type,
                            // action type, title and two parameters.
                            Utility.openPageByType(IncreaseLimitDetailActivity.this, quick.getType(), quick.getActionType(), quick.getTitle()
                                    , quick.getParam01(), quick.getParam02());
                        }
                    });
                }
            }

            @Override
            public void onFailure(String error_head) {

            }
        });
    }

    private void showDetail(com.alibaba.fastjson.JSONObject jsonObject) {
        // A missing or empty validityDate leaves the days text as it is in the layout.
        String days = jsonObject.getString("validityDate");
        if (!TextUtils.isEmpty(days)) {
            validateDays.setText(days);
        }
        String json = jsonObject.getString("applyTypes");
        // A null or empty applyTypes list goes to the else branch and shows the no-data or
        // network-error view instead of the content.
        final List<IncreaseLimitData> dataList = JSON.parseArray(json, IncreaseLimitData.class);
        if (Utility.isNonEmpty(dataList)) {
            contentView.setVisibility(View.VISIBLE);
            // Each section is a single view, so when two items share a type, the later item's text
            // and click handler replace the earlier item's.
            for (final IncreaseLimitData item : dataList) {
                if ("0".equals(item.getType())) {
                    msgLayout.setVisibility(View.VISIBLE);
                    // For example, message "KT" and number "10086" give the text "发送KT到10086",
                    // meaning send KT to 10086.
                    msgText.setText("发送" + item.getMessage() + "到" + item.getPhoneNum());
                    msgLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utility.sendSms(IncreaseLimitDetailActivity.this, item.getPhoneNum(), item.getMessage());
                        }
                    });
                } else if ("1".equals(item.getType())) {
                    phoneLayout.setVisibility(View.VISIBLE);
                    phoneText.setText(item.getMessage());
                    phoneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utility.callPhone(IncreaseLimitDetailActivity.this, item.getPhoneNum());
                        }
                    });
                } else if ("2".equals(item.getType())) {
                    wxLayout.setVisibility(View.VISIBLE);
                    // An empty type "2" entry is skipped and the following items are still
                    // processed.
                    if (TextUtils.isEmpty(item.getMessage())) continue;
                    // Without a limit, split drops trailing empty parts, so "a|b|c" gives three
                    // rows and "a|b|" gives two.
                    List<String> wxRes = Arrays.asList(item.getMessage().split("\\|"));
                    wxList.setAdapter(new BaseItemAdapter<String>(this, R.layout.increase_limit_wx_list_item, wxRes) {
                        @Override
                        protected void bindView(CommonViewHolder holder, String itemData) {
                            holder.setText2(R.id.text, itemData);
                        }
                    });
                } else if ("3".equals(item.getType())) {
                    webLayout.setVisibility(View.VISIBLE);
                    // The contains check guarantees at least two parts, so msgs[1] exists; a
                    // message without "|" leaves both texts unchanged.
                    if (item.getMessage() != null && item.getMessage().contains("|")) {
                        // With limit -1, trailing empty strings are kept, so "Apply online|"
                        // yields ["Apply online", ""].
                        String[] msgs = item.getMessage().split("\\|", -1);
                        webText.setText(msgs[0]);
                        netText.setText(msgs[1]);
                    }
                    // Only the text view is clickable here, not the whole web section.
                    webText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(IncreaseLimitDetailActivity.this, WebActivity.class);
                            intent.putExtra("WEBPAGE_URL", item.getIBankUrl());
                            intent.putExtra("WEBPAGE_TITLE", RalbemexMap.getFullBankNameById(bankId) + "调额申请");
                            startActivity(intent);
                        }
                    });

                }
            }
        } else {
            showNetState();
        }
    }

    /**
     * When the network is up, the failure is shown as "no data" rather than a network error. In
     * both cases the content is hidden.
     */
    private void showNetState() {
        if (Utility.isNetworkAvailable(this)) {
            netErrorView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            netErrorView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        contentView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.neterror:
                // Retrying reissues both requests and creates a new loading dialog.
                loadData();
                break;
        }
    }
}
