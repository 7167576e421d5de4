/*
 * Builds a read-only summary of a user's card-application profile from values stored in AppConfig.
 * The values are grouped into five ApplyCardInfoItemView sections, with a completion percentage in
 * the header and on two progress bars. onCreate fills the base, detail, work and contacts data and
 * binds them. It then either builds the supplement section from a cached ApplyOcStepTwoData list,
 * or starts ApplyCardRequestThread, whose handler messages decide that section's visibility. Each
 * fill method clears and rebuilds its section's item list through shared buildItem helpers. That
 * lets a fill method rerun when an EventBus Integer event names a section, or after the clear-data
 * dialog wipes the stored values.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardInfoData;
import com.ralbemex.data.ApplyCardInfoItemData;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.IntelligentFilterData;
import com.ralbemex.net.ApplyCardRequestThread;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.RegexPatterns;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.ApplyCardInfoItemView;
import com.ralbemex.ui.DrawbleProgressBar;
import com.ralbemex.ui.HorizonNumberProgressBar;
import com.ralbemex.ui.AlertDialogHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApplyCardInformationActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Shared AppConfig instance read by every fill method, so it must be assigned before
     * refreshAll runs.
     */
    private AppConfig settings;

    private ProgressDialog progressDialog;

    private ApplyCardRequestThread queryThread;

    /**
     * Copied onto an item only when true; while it is false, items keep whatever editable default
     * ApplyCardInfoItemData has.
     */
    private boolean editable = false;

    private TextView percentText;

    private ApplyCardInfoItemView baseInfoView, detailInfoView, workInfoView, linkmanInfoView, replenishInfoView;

    /**
     * One data object per section, created lazily by its fill method and reused afterwards, so a
     * view that was given the object keeps holding the same instance across refreshes.
     */
    private ApplyCardInfoData baseData, detailData, workData, contactsData, replenishData;

    /**
     * Filter definitions keyed by filter page id (1020 to 1090 here), loaded once on the first
     * buildFilterItem call and reused for every later row.
     */
    private LinkedHashMap<Integer, IntelligentFilterData> filterDataMap;

    private HorizonNumberProgressBar progressBar;

    private DrawbleProgressBar drawableProgressBar;

    /**
     * Receives the messages of the ApplyCardRequestThread started in loadExclusiveList; it is
     * created during activity construction, so it binds to the main thread's looper and may touch
     * views.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Any message ends the loading state, so the dialog is dismissed before the code is
            // examined; it is null if no request was started.
            if (progressDialog != null)
                progressDialog.dismiss();
            switch (msg.what)
            {
            // Code 1048576 hides the supplement section without rebuilding it.
            case 1048576:
                replenishInfoView.setVisibility(View.GONE);
                break;
            // Code 1048582 re-reads the serialized supplement list from AppConfig into the static
            // cache shared with OpenCardExclusiveListActivity, and shows the section only when
            // that list has entries.
            case 1048582:
                // 存入缓存
                OpenCardExclusiveListActivity.applySupplementList = (ArrayList<ApplyOcStepTwoData>) Utility.deserializeList(
                        ApplyCardInformationActivity.this, AppConfig.getInstance(ApplyCardInformationActivity.this).getSupplementSerializeData());
                if (Utility.isNonEmpty(OpenCardExclusiveListActivity.applySupplementList))
                {
                    replenishInfoView.setVisibility(View.VISIBLE);
                    // The cache must be filled before this call because findPropertyName resolves
                    // each supplement row's title from it.
                    loadReplenishSection();
                    refreshReplenishView();
                }
                else
                {
                    replenishInfoView.setVisibility(View.GONE);
                }
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applycard_information);
        EventBus.getDefault().register(this);
        settings = AppConfig.getInstance(this);
        // refreshAll touches no views, so it can run before bindViews; the supplement section is
        // built only after bindViews because fillReplenishInfo may hide replenishInfoView.
        refreshAll();
        bindViews();
        bindDataToViews();

        // A non-empty cached list means the supplement field definitions are already known, so the
        // section is built locally; otherwise loadExclusiveList fetches them and the handler
        // finishes the work.
        OpenCardExclusiveListActivity.applySupplementList = (ArrayList<ApplyOcStepTwoData>) Utility.deserializeList(this,
                AppConfig.getInstance(this).getSupplementSerializeData());
        if (Utility.isNonEmpty(OpenCardExclusiveListActivity.applySupplementList))
        {
            loadReplenishSection();
            refreshReplenishView();
        }
        else
        {
            loadExclusiveList();
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Recomputed on every resume so the bars and the header text reflect the current stored
        // values, e.g. 7 of 30 filled keys shows "完整度(23%)".
        int percent = getCompletePercent(this);
        progressBar.setProgress(percent);
        drawableProgressBar.setProgress(percent);
        percentText.setText("完整度(" + percent + "%)");
    }


    private void loadExclusiveList()
    {
        String url = AppConfig.getInstance(this).getApplyCreditFieldUrl();
        HashMap<String, String> params = new HashMap<String, String>();
        // The request is sent with an empty parameter map; the loading dialog is created after
        // start, and the handler dismisses it when a message arrives.
        queryThread = new ApplyCardRequestThread(this, handler, url, params);
        queryThread.start();
        progressDialog = Utility.createDefaultLoadingDialog(this);
    }

    // 收到EventBus通知后刷新对应的资料分组
    public void onEventMainThread(Integer what)
    {
        // Event values match the section numbers passed to each ApplyCardInfoData constructor: 1
        // base, 2 work, 3 contacts, 4 supplement, 5 detail. The matching section is rebuilt from
        // AppConfig and set on its view again; any other value is ignored.
        switch (what)
        {
        case 1:
            fillBaseInfo();
            baseInfoView.setData(baseData);
            break;
        case 2:
            fillWorkInfo();
            workInfoView.setData(workData);
            break;
        case 3:
            fillContactsInfo();
            linkmanInfoView.setData(contactsData);
            break;
        case 4:
            fillReplenishInfo();
            replenishInfoView.setData(replenishData);
            break;
        case 5:
            fillDetailInfo();
            detailInfoView.setData(detailData);
            break;
        }
    }


    /**
     * Resolves the five section views, both progress bars and the percentage text; clicks are
     * routed to onClick, which acts on header_back and clear_data.
     */
    private void bindViews()
    {
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(getResources().getString(R.string.fragment_apply_card_myinformation));
        findViewById(R.id.header_back).setOnClickListener(this);
        baseInfoView = (ApplyCardInfoItemView) findViewById(R.id.base_info);
        detailInfoView = (ApplyCardInfoItemView) findViewById(R.id.detail_info);
        workInfoView = (ApplyCardInfoItemView) findViewById(R.id.work_info);
        linkmanInfoView = (ApplyCardInfoItemView) findViewById(R.id.linkman_info);
        replenishInfoView = (ApplyCardInfoItemView) findViewById(R.id.replenish_info);

        progressBar = (HorizonNumberProgressBar) findViewById(R.id.progress_bar);
        drawableProgressBar = (DrawbleProgressBar) findViewById(R.id.drawble_bar);
        percentText = (TextView) findViewById(R.id.header_right);

        findViewById(R.id.lock_view).setOnClickListener(this);
        findViewById(R.id.clear_data).setOnClickListener(this);
    }


    private void bindDataToViews()
    {
        // Only the four fixed sections are bound here; the supplement view gets its data from
        // refreshReplenishView or from the event handler.
        baseInfoView.setData(baseData);
        detailInfoView.setData(detailData);
        workInfoView.setData(workData);
        linkmanInfoView.setData(contactsData);
    }


    public void refreshAll()
    {
        // Rebuilds the four fixed sections from AppConfig without touching any view, which is why
        // onCreate can call it before bindViews.
        fillBaseInfo();
        fillDetailInfo();
        fillWorkInfo();
        fillContactsInfo();
    }


    private void refreshReplenishView()
    {
        replenishInfoView.setData(replenishData);
    }


    private void loadReplenishSection()
    {
        fillReplenishInfo();
    };


    private void fillBaseInfo()
    {
        // Base section, rows with page id 2001. Clearing the list first keeps repeated calls from
        // duplicating rows. Explicit indexes 1, 2, 4 and 5 are set, the phone row has none, and
        // the last two rows come from filter pages 1020 and 1030.
        if (baseData == null)
            baseData = new ApplyCardInfoData(getResources().getString(R.string.apply_card_information_base), 1);
        baseData.getItemList().clear();
        baseData.getItemList().add(
                buildIndexedItem(2001, getResources().getString(R.string.apply_card_information_name), null,
                        settings.getOpenCardValue("oc_step2_name", ""), null, 1));

        baseData.getItemList().add(
                buildIndexedItem(2001, getResources().getString(R.string.apply_card_information_namepinyin), null,
                        settings.getOpenCardValue("oc_step2_englishName", ""), false, 2));

        baseData.getItemList().add(
                buildIndexedItem(2001, getResources().getString(R.string.apply_card_information_email), null,
                        settings.getOpenCardValue("oc_step2_email", ""), false, 4));

        // ID card and phone numbers are passed through Utility.maskMiddle with the counts 2,2 and
        // 3,3 before display; the stored values themselves are unchanged.
        baseData.getItemList().add(
                buildIndexedItem(2001, getResources().getString(R.string.apply_card_information_idcard), null,
                        Utility.maskMiddle(settings.getOpenCardValue("oc_step2_cardID", ""), 2, 2), null, 5));

        baseData.getItemList().add(
                buildItem(2001, getResources().getString(R.string.apply_card_information_phone), null,
                        Utility.maskMiddle(settings.getOpenCardValue("oc_step2_tempUserPhoneNum", ""), 3, 3), false));

        baseData.getItemList().add(buildFilterItem(1020, null));

        baseData.getItemList().add(buildFilterItem(1030, null));

    }


    private void fillDetailInfo()
    {
        // Detail section, rows with page id 2002, indexed 1 to 4, followed by two filter rows and
        // the bank row.
        if (detailData == null)
            detailData = new ApplyCardInfoData(getResources().getString(R.string.apply_card_information_detail), 5);
        detailData.getItemList().clear();
        detailData.getItemList().add(
                buildIndexedItem(2002, getResources().getString(R.string.apply_card_information_id_address),
                        null, settings.getOpenCardValue("oc_step2_user_idIssueAddress", ""), false, 1));

        detailData.getItemList().add(
                buildIndexedItem(2002, getResources().getString(R.string.apply_card_information_id_start),
                        null, settings.getOpenCardValue("oc_step2_user_id_start", ""), false, 2));

        detailData.getItemList().add(
                buildIndexedItem(2002, getResources().getString(R.string.apply_card_information_id_end), null,
                        settings.getOpenCardValue("oc_step2_user_id_end", ""), false, 3));

        String part1 = settings.getOpenCardValue("oc_step2_user_houseAddress", "");
        String part2 = settings.getOpenCardValue("oc_step2_homeDetailAddress", "");
        // The two address parts are joined with a newline when either is non-empty, so "A" and ""
        // give "A\n"; when both are empty the row shows "".
        String showValue = "";
        if (!TextUtils.isEmpty(part1) || !TextUtils.isEmpty(part2))
            showValue = part1 + "\n" + part2;

        detailData.getItemList().add(
                buildIndexedItem(2002, getResources().getString(R.string.apply_card_information_houseadd), null,
                        showValue, false, 4));

        detailData.getItemList().add(buildFilterItem(1080, null));

        detailData.getItemList().add(buildFilterItem(1090, null));

        // The empty showValue passed here is replaced inside buildBankItem by text built from
        // oc_step1_exibankid.
        detailData.getItemList().add(
                buildBankItem(900, getResources().getString(R.string.apply_card_information_havebank), null,
                        "", false, 1));
    }


    private void fillWorkInfo()
    {
        // Work section, rows with page id 2003, indexed 1 to 5, followed by filter pages 1040 to
        // 1070.
        if (workData == null)
            workData = new ApplyCardInfoData(getResources().getString(R.string.apply_card_information_work), 2);
        workData.getItemList().clear();
        workData.getItemList().add(
                buildIndexedItem(2003, getResources().getString(R.string.apply_card_information_company_name),
                        null, settings.getOpenCardValue("oc_step2_company", ""), null, 1));

        String part1 = settings.getOpenCardValue("oc_step2_company_address", "");
        String part2 = settings.getOpenCardValue("oc_step2_companyDetailAddress", "");
        String showValue = "";
        if (!TextUtils.isEmpty(part1) || !TextUtils.isEmpty(part2))
            showValue = part1 + "\n" + part2;

        workData.getItemList().add(
                buildIndexedItem(2003, getResources().getString(R.string.apply_card_information_company_address),
                        null, showValue, false, 2));

        workData.getItemList().add(
                buildIndexedItem(2003, getResources().getString(R.string.apply_card_information_company_phone),
                        null, settings.getOpenCardValue("oc_step2_companyTelNum", ""), false, 3));

        // A stored salary such as "12" is displayed as "12万"; an empty value stays empty rather
        // than showing the unit alone.
        String salary = settings.getOpenCardValue("oc_step2_annualSalary", "");
        String showSalary = "";
        if (!TextUtils.isEmpty(salary))
            showSalary = salary + "万";
        workData.getItemList().add(
                buildIndexedItem(2003, getResources().getString(R.string.apply_card_information_salary), null,
                        showSalary, false, 4));

        workData.getItemList().add(
                buildIndexedItem(2003, getResources().getString(R.string.apply_card_information_department),
                        null, settings.getOpenCardValue("oc_step2_departmentName", ""), false, 5));

        workData.getItemList().add(buildFilterItem(1040, null));

        workData.getItemList().add(buildFilterItem(1050, null));

        workData.getItemList().add(buildFilterItem(1060, null));

        workData.getItemList().add(buildFilterItem(1070, null));
    }


    private void fillContactsInfo()
    {
        // Contacts section, rows with page id 2004, built without indexes; both phone numbers are
        // masked with 3,3.
        if (contactsData == null)
            contactsData = new ApplyCardInfoData(getResources().getString(R.string.apply_card_information_contacts), 3);
        contactsData.getItemList().clear();
        contactsData.getItemList().add(
                buildItem(2004, getResources().getString(R.string.apply_card_information_linkman_name), null,
                        settings.getOpenCardValue("oc_step2_familyName", ""), null));

        contactsData.getItemList().add(
                buildItem(2004, getResources().getString(R.string.apply_card_information_linkman_relation), null,
                        settings.getOpenCardValue("oc_step2show_familyTies", ""), false));

        contactsData.getItemList().add(
                buildItem(2004, getResources().getString(R.string.apply_card_information_phone), null,
                        Utility.maskMiddle(settings.getOpenCardValue("oc_step2_familyPhoneNum", ""), 3, 3), false));

        contactsData.getItemList().add(
                buildItem(2004, getResources().getString(R.string.apply_card_information_emergency_name), null,
                        settings.getOpenCardValue("oc_step2_emergencyContactName", ""), null));

        contactsData.getItemList().add(
                buildItem(2004, getResources().getString(R.string.apply_card_information_phone), null,
                        Utility.maskMiddle(settings.getOpenCardValue("oc_step2_emergencyPhone", ""), 3, 3), false));
    }


    private void fillReplenishInfo()
    {
        // Supplement section, rows with page id 2005, built from the AppConfig supplement map. An
        // empty map hides replenishInfoView, so the view must already be bound when this runs.
        if (replenishData == null)
            replenishData = new ApplyCardInfoData(getResources().getString(R.string.apply_card_information_replenish), 4);
        replenishData.getItemList().clear();

        Map info = settings.getSupplementInfo();
        if (info.isEmpty())
        {
            replenishInfoView.setVisibility(View.GONE);
        }
        else
        {
            Iterator iter = info.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                // Keys carry the prefix "supplement_", and the text after it is the property id,
                // e.g. "supplement_abc" gives "abc".
                String propertyName = findPropertyName(((String) entry.getKey()).substring(((String) entry.getKey()).indexOf("supplement_")
                        + "supplement_".length()));// 截取出property
                // An entry is skipped when its property has no shown name in the cached list or
                // its stored value is empty.
                if (TextUtils.isEmpty(propertyName) || TextUtils.isEmpty((CharSequence) entry.getValue()))
                    continue;
                String value = (String) entry.getValue();
                // Values matching RegexPatterns.PHONE_NUMBER are masked the same way as the fixed
                // phone fields.
                if (RegexPatterns.PHONE_NUMBER.matcher(value).matches())// 手机号
                    value = Utility.maskMiddle(value, 3, 3);
                replenishData.getItemList().add(buildItem(2005, propertyName, null, value, null));
            }
        }
    }


    // 根据property找出propertyname
    private String findPropertyName(String property)
    {
        // Scans every ApplyOcStepTwoData in the static cache and returns the name of the first
        // property whose id equals the argument and whose ismodifshow is "yes". No match, or an
        // empty cache, returns "", which fillReplenishInfo treats as a row to skip.
        if (Utility.isNonEmpty(OpenCardExclusiveListActivity.applySupplementList))
        {
            for (ApplyOcStepTwoData data : OpenCardExclusiveListActivity.applySupplementList)
            {
                if (Utility.isNonEmpty(data.getPropertys()))
                {
                    for (ApplyOcStepTwoData.Property p : data.getPropertys())
                        // 展示的字段才修改
                        if (property.equals(p.getProperty()) && "yes".equals(p.getIsmodifshow()))
                            return p.getPropertyName();
                }
            }
            return "";
        }
        else
            return "";

    }


    private ApplyCardInfoItemData buildFilterItem(int pageId, Boolean showEdit)
    {
        // The definition found by pageId is used without a null check, so pageId must be a key
        // produced by initFilterData.
        if (filterDataMap == null)
            filterDataMap = OcIntelligentFilterActivity.initFilterData();
        IntelligentFilterData data = filterDataMap.get(pageId);
        String title = data.getTitle();
        String propertyName = data.getPropertyName();
        // The stored value is a comma-separated id string; it is kept raw as the item value, and
        // the joined names become the display text.
        String value = settings.getOpenCardValue(propertyName, "");
        return buildItemWithValue(pageId, title, propertyName, value, joinFilterNames(value, data), showEdit);
    }


    private String joinFilterNames(String idStr, IntelligentFilterData data)
    {
        // Walks the definition's item list in order and appends an item's name once for each
        // matching id, then drops the trailing comma. Items 1 A, 2 B, 3 C with "3,1" give "A,C",
        // following item order rather than id order; "1,1" gives "A,A". Empty ids or a definition
        // without items give "".
        if ("".equals(idStr) || data == null || !Utility.isNonEmpty(data.getItemDataList()))
            return "";
        // 如果id不为空
        StringBuilder sb = new StringBuilder();
        String[] arr = idStr.split(",");
        if (arr.length > 0)
            for (int i = 0; i < data.getItemDataList().size(); i++)
            {
                // 遍历字符串数组寻找可显示的
                for (int j = 0; j < arr.length; j++)
                {
                    if (String.valueOf(data.getItemDataList().get(i).getItemId()).equals(arr[j]))
                        sb.append(data.getItemDataList().get(i).getItemName() + ",");
                }
            }
        String result = "";
        if (sb.length() > 0)
            result = sb.substring(0, sb.length() - 1);
        return result;
    }


    private ApplyCardInfoItemData buildItemWithValue(int pageId, String title, String propertyName, String value, String showValue, Boolean showEdit)
    {
        // Same as buildItem but also stores the raw value, which filter rows need beside their
        // display text.
        ApplyCardInfoItemData data = buildItem(pageId, title, propertyName, showValue, showEdit);
        data.setValue(value);
        return data;
    }


    private ApplyCardInfoItemData buildItem(int pageId, String title, String propertyName, String showValue, Boolean showEdit)
    {
        // Every row passes through here. A null showEdit leaves the item's own default in place,
        // so callers pass null rather than true or false when they do not want to override it.
        ApplyCardInfoItemData data = new ApplyCardInfoItemData();
        data.setPageId(pageId);
        data.setTitle(title);
        data.setPropertyName(propertyName);
        data.setShowValue(showValue);
        if (showEdit != null)
            data.setShowEdit(showEdit);
        if (editable)
            data.setEditable(editable);
        return data;
    }


    private ApplyCardInfoItemData buildIndexedItem(int pageId, String title, String propertyName, String showValue, Boolean showEdit, int index)
    {
        // Adds an explicit index on top of buildItem for rows that carry a position.
        ApplyCardInfoItemData data = buildItem(pageId, title, propertyName, showValue, showEdit);
        data.setIndex(index);
        return data;
    }


    private ApplyCardInfoItemData buildBankItem(int pageId, String title, String propertyName, String showValue, Boolean showEdit, int index)
    {
        // Shows at most three banks from oc_step1_exibankid. For "3,5,7,9", positions 0 to 2
        // become names via RalbemexMap ("其它" for "-1"), and position 3 adds "..." and stops. A "0"
        // adds "暂无" and stops, so "4,0,6" gives the name for 4 followed by "暂无". An empty stored
        // string leaves the row "".
        ApplyCardInfoItemData data = buildIndexedItem(pageId, title, propertyName, showValue, showEdit, index);
        String bankIds = AppConfig.getInstance(this).getOpenCardValue("oc_step1_exibankid", "");
        String result = "";
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(bankIds))
        {
            String[] bankId = bankIds.split(",");
            if (bankId.length > 0)
                for (int i = 0; i < bankId.length; i++)
                {
                    if (i > 2)
                    {
                        sb.append("...,");
                        break;
                    }
                    // 在数组中找到是暂无的
                    if ("0".equals(bankId[i]))
                    {
                        sb.append("暂无,");
                        break;
                    }
                    else
                    {
                        // "-1" shows as "其它". Any other id is resolved through RalbemexMap.
                        if ("-1".equals(bankId[i]))
                            sb.append("其它,");
                        else
                            sb.append(RalbemexMap.getBankNameById(bankId[i]) + ",");
                    }
                }
            // Each appended piece ends with a comma, so one character is dropped from the end to
            // remove the last comma.
            if (!TextUtils.isEmpty(sb))
                result = sb.substring(0, sb.length() - 1);
        }
        data.setShowValue(result);
        return data;
    }


    @Override
    protected void onStop()
    {
        super.onStop();
        // Interrupts a still-running request once the activity is no longer visible; queryThread
        // is set only by loadExclusiveList, so it stays null when the cache was used.
        if (queryThread != null && queryThread.isAlive())
            queryThread.interrupt();
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the register call in onCreate, so EventBus stops delivering section events to
        // this destroyed activity.
        EventBus.getDefault().unregister(this);

    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.header_back:
            finish();
            break;
        case R.id.clear_data:
            showClearConfirm("资料仅保存在手机,清空后将无法找回,确定清空?");
            break;
        }
    }


    public void showClearConfirm(String text)
    {
        // The confirm button clears the stored open-card values, then rebuilds every section and
        // the percentage in place, without restarting the activity.
        AlertDialogHelper.Builder builder = new AlertDialogHelper.Builder(this);
        builder.setMessage(text);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // The clear must come first so the fill methods read empty values. Afterwards the
                // fixed sections are re-set on their views, and the percentage drops to 0 once
                // every counted key is empty.
                AppConfig.getInstance(ApplyCardInformationActivity.this).clearOpenCardInfo();
                refreshAll();
                loadReplenishSection();
                bindDataToViews();
                int percent = getCompletePercent(ApplyCardInformationActivity.this);
                progressBar.setProgress(percent);
                drawableProgressBar.setProgress(percent);
                percentText.setText("完整度(" + percent + "%)");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialogHelper dialog = builder.create();
        builder.setButtonColor(getResources().getColor(R.color.orange));
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown only while the activity is not finishing, so it is never attached to
        // a window that is going away.
        if (!dialog.isShowing() && !this.isFinishing())
            dialog.show();
    }

    public static int getCompletePercent(Context ctx)
    {
        // Counts how many of 30 fixed AppConfig keys hold a non-empty value and returns the
        // truncated percentage; supplement values are not counted. With 7 filled, 7/30 = 0.2333,
        // times 100 is 23.33, cast to 23; with all 30 filled the result is 100.
        List<String> keys = new ArrayList<String>();
        keys.add("oc_step2_name");
        keys.add("oc_step2_englishName");
        keys.add("oc_step2_email");
        keys.add("oc_step2_cardID");
        keys.add("oc_step2_tempUserPhoneNum");

        keys.add("oc_step1_degree");
        keys.add("oc_step1_maritalStatus");

        keys.add("oc_step1_natureOfUnit");
        keys.add("oc_step1_natureOfBusiness");
        keys.add("oc_step1_post");
        keys.add("oc_step1_timeInJob");

        keys.add("oc_step1_residenceStatus");
        keys.add("oc_step1_postAddress");
        keys.add("oc_step2_user_idIssueAddress");
        keys.add("oc_step2_user_id_start");
        keys.add("oc_step2_user_id_end");
        keys.add("oc_step2_user_houseAddress");
        keys.add("oc_step2_homeDetailAddress");

        keys.add("oc_step1_exibankid");

        keys.add("oc_step2_company");
        keys.add("oc_step2_company_address");
        keys.add("oc_step2_companyDetailAddress");
        keys.add("oc_step2_companyTelNum");
        keys.add("oc_step2_annualSalary");
        keys.add("oc_step2_departmentName");

        keys.add("oc_step2_familyName");
        keys.add("oc_step2show_familyTies");
        keys.add("oc_step2_familyPhoneNum");
        keys.add("oc_step2_emergencyContactName");
        keys.add("oc_step2_emergencyPhone");

        // The key list always holds 30 entries, so the division below never divides by zero.
        int totalFields = keys.size();
        int filledFields = 0;

        for (int i = 0; i < totalFields; i++)
        {
            String value = AppConfig.getInstance(ctx).getOpenCardValue(keys.get(i), "");
            if (!TextUtils.isEmpty(value))
                filledFields += 1;
        }

        return (int) (((float) filledFields / totalFields) * 100);
    }
}
