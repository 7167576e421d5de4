/*
 * Loads a list of banks from the server for the user's city and shows it as a multi-select filter,
 * with the choice saved under the key "oc_step1_exibankid". onCreate reads the intent extras and
 * builds the views, then starts a BankListRequest thread. That thread reports back through
 * handler: what 1201 carries a map holding "bankList", which is turned into filter items, and what
 * 1048576 shows the empty or network-error view. On submit the selection is written to AppConfig.
 * In modify mode it then posts parentId on EventBus and closes; otherwise it opens a follow-up
 * screen picked from the stored last page id.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.IntelligentFilterData;
import com.ralbemex.data.IntelligentFilterItemData;
import com.ralbemex.data.MainQuickData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.BankListRequest;
import com.ralbemex.ui.IntelligentFilterView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OcStartActivity extends BaseActivity implements View.OnClickListener {
    private IntelligentFilterView filterView;
    private ImageView topImage;
    private View noDataView;
    private TextView noDataHint;
    private View netErrorView;
    private BankListRequest requestThread;
    private ProgressDialog progressDialog;
    List<MainQuickData> bankList = new ArrayList<MainQuickData>();
    private IntelligentFilterData filterData;
    public static String sourceIdKey = "sourceId";
    private int sourceType;
    private boolean isModify = false;
    private Integer parentId;
    private int themeId;
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oc_start);
        sourceType = getIntent().getIntExtra(sourceIdKey, 0);
        isModify = getIntent().getBooleanExtra("modify", false);
        // The extra is read as an int with default 1 and autoboxed, so parentId holds 1 when the
        // intent has no "pardId".
        parentId = getIntent().getIntExtra("pardId", 1);
        themeId = getIntent().getIntExtra("themeId",0);
        initViews();
        requestData();
    }

    private void initViews() {
        filterView = (IntelligentFilterView) findViewById(R.id.filter_view);
        topImage = (ImageView) findViewById(R.id.top_img);
        noDataView = findViewById(R.id.nodata);
        noDataHint = (TextView) noDataView.findViewById(R.id.nodata_hint);
        noDataHint.setText(getResources().getString(R.string.activation_list_nodata_tip));
        netErrorView = findViewById(R.id.neterror);
        noDataView.setOnClickListener(this);
        netErrorView.setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);
        // The ids string passed to onSubmit is stored as-is under filterData's property name,
        // which buildFilterData sets to "oc_step1_exibankid". restoreSelection later reads it back
        // as a comma-separated list.
        filterView.setOnSubmitListener(new IntelligentFilterView.OnSubmitListener() {
            @Override
            public void onSubmit(String ids) {
                //确定
                AppConfig.getInstance(OcStartActivity.this).setOpenCardValue(
                        filterData.getPropertyName(), ids);
                // Marks this step as finished in the same store that holds the selected ids.
                AppConfig.getInstance(OcStartActivity.this).setOpenCardValue("oc_step1_exibankFinished", "true");
                if (isModify) {
                    if (parentId != null) {
                        EventBus.getDefault().post(new Integer((int)parentId));
                    }
                    OcStartActivity.this.finish();
                } else {
                    int lastPageId = AppConfig.getInstance(OcStartActivity.this).getOcLastPageId();
                    Intent intent = new Intent();
                    intent.putExtra("themeId",themeId);
                    // The stored last page id picks the next screen. For example, 1500 opens
                    // OcIntelligentFilterActivity, while 1900 or above opens
                    // OpenCardExclusiveListActivity. Either way this screen finishes after
                    // starting the next one.
                    if (lastPageId < 1900) {
                        intent.setClass(OcStartActivity.this, OcIntelligentFilterActivity.class);
                    } else {
                        intent.setClass(OcStartActivity.this, OpenCardExclusiveListActivity.class);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        });
        // A missing extra gives sourceType 0, so it falls to default and shows the same header
        // image as case 1. Any value outside 1..6 does the same.
        switch (sourceType) {
            case 1:
                topImage.setImageDrawable(getResources().getDrawable(R.drawable.zhinengbanka));
                break;
            case 2:
                topImage.setImageDrawable(getResources().getDrawable(R.drawable.kuaisupika));
                break;
            case 3:
                topImage.setImageDrawable(getResources().getDrawable(R.drawable.xinshoubanka));
                break;
            case 4:
                topImage.setImageDrawable(getResources().getDrawable(R.drawable.gaoequxian));
                break;
            case 5:
                topImage.setImageDrawable(getResources().getDrawable(R.drawable.reshenka));
                break;
            case 6:
                topImage.setImageDrawable(getResources().getDrawable(R.drawable.miannianfei));
                break;
            default:
                topImage.setImageDrawable(getResources().getDrawable(R.drawable.zhinengbanka));
                break;
        }
    }

    /**
     * The handler is created in a field initializer, so it is bound to the looper of the thread
     * that builds the activity. Results from the request thread are therefore applied on that
     * thread. The destroyed check drops messages that arrive after onDestroy, and the dialog is
     * dismissed whatever the message code.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (destroyed) {
                return;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 1048576:
                    showEmptyOrError();
                    break;
                case 1201:
                    handleBankList(msg);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * msg.obj must be a HashMap<String, Object> whose "bankList" entry is a List<MainQuickData>.
     * If obj is null, the previous bankList is kept; it starts as an empty list, so the first null
     * result leads to showEmptyOrError.
     */
    public void handleBankList(Message msg) {
        HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
        if (data != null) {
            bankList = (List<MainQuickData>) data.get("bankList");
        }
        if (!Utility.isNonEmpty(bankList)) {//数据为空时
            showEmptyOrError();
        } else {
            buildFilterData();
            if (filterData == null) {
                showEmptyOrError();
            } else {
                filterView.setVisibility(View.VISIBLE);
                netErrorView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                filterView.setFilterData(filterData);
            }
        }
    }

    /**
     * Builds one more item than bankList has entries. Slot 0 is always the fixed "暂无" item with id
     * 0, so bankList.get(0) is never read. Slots 1..n-1 take each bank's numeric target as id, and
     * the last slot is "其它" with id -1. For example, 3 banks give [暂无(0), bank1, bank2, 其它(-1)]. A
     * target that is not an integer makes Integer.parseInt throw.
     */
    private void buildFilterData() {
        if (Utility.isNonEmpty(bankList)) {
            IntelligentFilterItemData[] itemDatas = new IntelligentFilterItemData[bankList.size() + 1];
            for (int i = 0; i < bankList.size(); i++) {
                if (i == 0) {
                    itemDatas[i] = new IntelligentFilterItemData(0, "暂无", true, true, false, true);
                } else {
                    itemDatas[i] = new IntelligentFilterItemData(
                            Integer.parseInt(bankList.get(i).getTarget()), bankList.get(i).getTitle());
                }
            }
            IntelligentFilterItemData itemData = new IntelligentFilterItemData(-1, "其它");
            itemDatas[bankList.size()] = itemData;
            //查询选中的
            restoreSelection(itemDatas);
            // In modify mode the button reads as save, because submit then finishes back to the
            // caller instead of moving on.
            String buttonName = null;
            if (isModify) {
                buttonName = getResources().getString(R.string.save);
            } else {
                buttonName = "下一步";
            }
            filterData = new IntelligentFilterData(null,
                    null,
                    buttonName,
                    null,
                    "",
                    3,
                    true,
                    itemDatas,
                    "oc_step1_exibankid",900);
        }
    }

    /**
     * Runs the inner loop for each item, so an item ends selected exactly when its id string
     * equals one of the stored ids. A match sets true and breaks before any later false, and an id
     * that matches nothing is set false. For example, stored "0,12" selects 暂无 and the bank with
     * id 12. When nothing is stored, items keep the selection given by their constructors.
     */
    private void restoreSelection(IntelligentFilterItemData[] itemDatas) {
        if (Utility.isNonEmpty(bankList)) {
            String propertyValue = AppConfig.getInstance(this).getOpenCardValue("oc_step1_exibankid",
                    "");
            String[] propertyIds = null;
            if (!TextUtils.isEmpty(propertyValue)) {
                propertyIds = propertyValue.split(",");
            }
            if (propertyIds != null && propertyIds.length > 0) {
                for (IntelligentFilterItemData itemData : itemDatas) {
                    for (int i = 0; i < propertyIds.length; i++) {
                        if (("" + itemData.getItemId()).equals(propertyIds[i])) {
                            itemData.setIsSelected(true);
                            break;
                        }
                        itemData.setIsSelected(false);
                    }
                }
            }
        }
    }

    /**
     * With network available, an empty result shows the no-data view; without network, it shows
     * the error view. Both views call requestData when tapped.
     */
    private void showEmptyOrError() {
        filterView.setVisibility(View.GONE);
        if (Utility.isNetworkAvailable(this)) {
            netErrorView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            netErrorView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * A click while the previous thread is still alive only shows a toast, so two requests never
     * run at once. The loading dialog is created after start() and dismissed by handler when the
     * result message arrives.
     */
    private void requestData() {
        if (requestThread != null && requestThread.isAlive()) {
            showToast(getResources().getString(R.string.reqesting));
        } else {
            String cityId = GpsConfig.getInstance(this).getCityCode();
            String requestUrl = AppConfig.getInstance(this).getFilterConditionUrl();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cityid", cityId);
            requestThread = new BankListRequest(this, handler, requestUrl, params);
            requestThread.start();
            progressDialog = Utility.createDefaultLoadingDialog(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is set before pending messages are removed. A message the request thread posts
        // after this point is still ignored by handleMessage.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.nodata:
            case R.id.neterror:
                requestData();
                break;
            default:
                break;
        }
    }
}
