/*
 * Shows the outcome of a limit-adjustment submission. onCreate reads the success flag, bank id and
 * reason from the launching Intent, binds the views, and sets the title and result image to match.
 * On failure it also asks the server for other ways to apply for that bank and turns each returned
 * entry into a visible row (SMS, phone call, a text list or a web link), recording each row in
 * items so the arrow can collapse or expand them. In both cases it separately requests a
 * promotional banner, which stays hidden until a non-empty response arrives.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/*调额申请结果，成功界面，失败界面*/
public class ResultOfLimitActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rows made visible by showApplyTypes, in response order; cleared on each call, and its size
     * decides whether the arrow and collapsing apply.
     */
    private List<LayoutItem> items = new ArrayList<>();

    /**
     * Pairs a row's type tag with its view, so collapseItems can pick the rows it keeps shown and
     * toggleItems can show them all.
     */
    class LayoutItem {
        public LayoutItem(String type, View view) {
            this.type = type;
            this.view = view;
        }

        public String type;
        public View view;
    }

    /**
     * Extra keys a caller must use when starting this screen; a missing success flag reads as
     * false, so the failure path runs.
     */
    public static String EXTRA_IS_SUCCESS = "IS_SUCCESS";
    public static String EXTRA_BANK_ID = "BANK_ID";
    public static String EXTRA_REASON = "REASON";

    private TextView headerTitle, phoneText, tvMsg, webText, webContent, tvReason;//header标题
    private ImageView banner, imgArrow, imgResult;//活动图片
    private View layoutMes, layoutWx, layoutNet, layoutPhone, layoutFail, layoutArrow;
    private InnerListView wxList;
    private boolean isSuccess = false;//是否调额成功
    private String bankId;//银行ID
    private String reason;//原因
    private ProgressDialog progressDialog;

    /**
     * Internal tags compared only by collapseItems; they never reach the server, which uses its
     * own "0" to "3" codes.
     */
    private String typePhone = "LAYOUT_TYPE_PHONE", typeMsg = "LAYOUT_TYPE_MSG", typeWx = "LAYOUT_TYPE_WX", typeNet = "LAYOUT_TYPE_NET";

    /**
     * Flipped on each arrow tap before toggleItems reads it; starts collapsed.
     */
    private boolean arrowExpanded = false;//箭头展开的状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_limit);
        // Extras must be read before bindViews, which writes reason into tvReason, and before the
        // branch below.
        readIntentExtras();
        bindViews();

        if (!isSuccess) {
            // The channel list is fetched only on failure; on success the failure rows keep their
            // layout defaults.
            loadLimitInfo();
            headerTitle.setText("提交失败");
            imgResult.setImageDrawable(getResources().getDrawable(R.drawable.no_data));
        } else {
            headerTitle.setText("提交成功");
            imgResult.setImageDrawable(getResources().getDrawable(R.drawable.ic_limit_result_succ));
        }
        // Runs for both outcomes.
        loadBanner();
    }

    private void bindViews() {
        headerTitle = (TextView) findViewById(R.id.header_title);
        banner = (ImageView) findViewById(R.id.banner);
        phoneText = (TextView) findViewById(R.id.phone_text);
        layoutMes = findViewById(R.id.layout_mes);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        layoutWx = findViewById(R.id.layout_wx);
        wxList = (InnerListView) findViewById(R.id.wx_list);
        layoutNet = findViewById(R.id.layout_net);
        webText = (TextView) findViewById(R.id.web_text);
        webContent = (TextView) findViewById(R.id.tv_web_content);
        layoutPhone = findViewById(R.id.layout_phone);
        layoutFail = findViewById(R.id.layout_fail);
        layoutArrow = findViewById(R.id.layout_arrow);
        imgArrow = (ImageView) findViewById(R.id.img_arrow);
        imgResult = (ImageView) findViewById(R.id.img_result);
        tvReason = (TextView) findViewById(R.id.tv_reason);

        findViewById(R.id.header_back).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        layoutArrow.setOnClickListener(this);
        // Hidden until loadBanner gets a non-empty list, so an error or empty reply leaves no
        // blank image.
        banner.setVisibility(View.GONE);
        tvReason.setText(reason);
    }

    private void readIntentExtras() {
        Intent bundle = getIntent();
        isSuccess = bundle.getBooleanExtra(EXTRA_IS_SUCCESS, false);
        bankId = bundle.getStringExtra(EXTRA_BANK_ID);
        reason = bundle.getStringExtra(EXTRA_REASON);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
            case R.id.btn_ok:
                // Back and OK do the same thing, and only a successful submission broadcasts the
                // reload action.
                finishGroupBActivities();
                if (isSuccess) {
                    sendBroadcast(new Intent("LIMIT_MAIN_DATA_RELOAD"));
                }
                finish();
                break;
            case R.id.layout_arrow:
                // Toggle first, so toggleItems sees the new state.
                arrowExpanded = !arrowExpanded;
                toggleItems();
                break;
            default:
                break;
        }
    }

    //调额说明
    public void loadLimitInfo() {
        // Every callback path below dismisses this dialog, including a parse error caught in
        // onSuccess.
        progressDialog = Utility.createDefaultLoadingDialog(this);
        HashMap<String, String> headers = CommonParams.buildCommonParams(this);
        // The bank id from the Intent selects which bank's channels the server returns.
        headers.put("bankId", bankId);
        String url = AppConfig.getInstance(this).getTempQuotaInfoUrl();

        BaseRequest.Builder builder = new BaseRequest.Builder();
        builder
                .setUrl(url)
                .setHeaders(headers)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(JSONObject object) throws XmlPullParserException, IOException {
                        try {
                            // Only the "data" field is parsed further; showApplyTypes reads its
                            // "applyTypes" array.
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(object.getString("data"));
                            showApplyTypes(jsonObject);
                            progressDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        progressDialog.dismiss();
                    }
                }
        );
    }


    /**
     * Each entry's type code picks the row: "0" SMS, "1" phone call, "2" text list, "3" web link.
     * Duplicate codes each add a LayoutItem and count toward the collapse threshold, but they
     * share one view, so the last entry's text and listener win.
     */
    private void showApplyTypes(com.alibaba.fastjson.JSONObject jsonObject) {
        items.clear();
        List<IncreaseLimitData> list = JSON.parseArray(jsonObject.getString("applyTypes"), IncreaseLimitData.class);
        // With no entries the failure panel and arrow are hidden; collapseItems then also hides
        // the arrow because items is empty.
        if (Utility.isNonEmpty(list)) {
            layoutFail.setVisibility(View.VISIBLE);
            layoutArrow.setVisibility(View.VISIBLE);
            for (final IncreaseLimitData data : list) {
                if ("0".equals(data.getType())) {
                    items.add(new LayoutItem(typeMsg, layoutMes));
                    layoutMes.setVisibility(View.VISIBLE);
                    // The row reads as send message to number, e.g. message "CX" and number
                    // "12345" give "发送CX到12345".
                    tvMsg.setText("发送" + data.getMessage() + "到" + data.getPhoneNum());
                    // The listener captures this entry, so tapping sends its message to its
                    // number.
                    layoutMes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utility.sendSms(ResultOfLimitActivity.this, data.getPhoneNum(), data.getMessage());
                        }
                    });
                } else if ("1".equals(data.getType())) {
                    layoutPhone.setVisibility(View.VISIBLE);
                    items.add(new LayoutItem(typePhone, layoutPhone));
                    phoneText.setText(data.getMessage());
                    layoutPhone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utility.callPhone(ResultOfLimitActivity.this, data.getPhoneNum());
                        }
                    });
                } else if ("2".equals(data.getType())) {
                    layoutWx.setVisibility(View.VISIBLE);
                    items.add(new LayoutItem(typeWx, layoutWx));
                    // An empty message still leaves the row visible and listed, but skips building
                    // the list.
                    if (TextUtils.isEmpty(data.getMessage()))
                        continue;
                    // Message parts are split on "|", one list row each; "a|b|c" gives three rows.
                    wxList.setAdapter(new BaseItemAdapter<String>(this, R.layout.increase_limit_wx_list_item, Arrays.asList(data.getMessage().split("\\|"))) {
                        @Override
                        protected void bindView(CommonViewHolder holder, String item) {
                            holder.setText2(R.id.text, item);
                        }
                    });
                } else if ("3".equals(data.getType())) {
                    layoutNet.setVisibility(View.VISIBLE);
                    items.add(new LayoutItem(typeNet, layoutNet));
                    // Without a "|" the texts keep their layout values. With one, the split always
                    // yields at least two parts, so strs[1] exists; for "A|B|C" the link shows
                    // "A", the content "B", and "C" is dropped.
                    if (data.getMessage() != null && data.getMessage().contains("|")) {
                        String[] strs = data.getMessage().split("\\|", -1);
                        webText.setText(strs[0]);
                        webContent.setText(strs[1]);
                    }
                    // Set even when the message had no "|"; the page title joins the bank's full
                    // name with "调额申请".
                    webText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ResultOfLimitActivity.this, WebActivity.class);
                            intent.putExtra("WEBPAGE_URL", data.getIBankUrl());
                            intent.putExtra("WEBPAGE_TITLE", RalbemexMap.getFullBankNameById(bankId) + "调额申请");
                            startActivity(intent);
                        }
                    });
                }
            }
        } else {
            layoutFail.setVisibility(View.GONE);
            layoutArrow.setVisibility(View.GONE);
        }
        // Collapsing runs after every fill, so a list of three or more rows starts folded.
        collapseItems();
    }

    public void collapseItems() {
        // With three or more rows only the web-link row is folded away. The text-list row is
        // hidden, then shown again if it was listed. E.g. [msg, phone, net] shows the arrow and
        // hides net; [phone, net] hides the arrow and keeps net visible.
        if (items.size() >= 3) {//默认收起网银入口，箭头向下
            layoutArrow.setVisibility(View.VISIBLE);
            imgArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
            layoutNet.setVisibility(View.GONE);
            layoutWx.setVisibility(View.GONE);
            for (LayoutItem item : items) {
                if (item.type.equals(typeWx)) {
                    item.view.setVisibility(View.VISIBLE);
                }
            }
        } else {
            layoutArrow.setVisibility(View.GONE);
        }
    }

    public void toggleItems() {
        // Expanded shows every recorded row; collapsing reapplies collapseItems, so rows missing
        // from items are never shown here.
        if (arrowExpanded) {//连接展开，箭头向上
            for (LayoutItem item : items) {
                item.view.setVisibility(View.VISIBLE);
            }
            imgArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
        } else {
            collapseItems();
            // Sets the down arrow even when collapseItems took the under-three branch and hid the
            // arrow.
            imgArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
        }
    }

    /**
     * Starts without a loading dialog, separately from loadLimitInfo, so the two responses may
     * arrive in either order.
     */
    public void loadBanner() {
        HashMap<String, String> headers = CommonParams.buildCommonParams(this);
        headers.put("bankId", bankId);
        String url = AppConfig.getInstance(this).getLinesPromotionUrl();
        BaseRequest.Builder builder = new BaseRequest.Builder();
        builder
                .setUrl(url)
                .setHeaders(headers)
                .execute(new ResultCallback<JSONObject>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onSuccess(JSONObject object) throws XmlPullParserException, IOException {
                        // The "data" field is parsed as an array, and only its first element
                        // becomes the banner.
                        String json = Utility.getJsonString(object, "data");
                        List<MainQuickNewData> list = JSON.parseArray(json, MainQuickNewData.class);
                        if (Utility.isNonEmpty(list)) {
                            final MainQuickNewData item = list.get(0);
                            banner.setVisibility(View.VISIBLE);
                            Utility.displayImage2(banner, item.getPicUrl(), R.drawable.loading_defaul_rect_big, null);
                            banner.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The tap is passed with the item's type, action type, title
                                    // and both params to Utility.openPageByType, which decides
                                    // what opens.
                                    Utility.openPageByType(ResultOfLimitActivity.this, item.getType(), item.getActionType(), item.getTitle(), item.getParam01(), item.getParam02());
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });
    }

}
