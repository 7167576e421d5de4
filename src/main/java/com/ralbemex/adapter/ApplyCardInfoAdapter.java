/*
 * Binds each entry of a card application summary to a name/value row and turns a tap on the value
 * into navigation to the screen that edits that entry. setCardInfo must run first. It fills the
 * rows and supplies the part id that each edit intent carries. The target screen comes from the
 * entry's page id: negative ids only show a toast, 901–1899 go to the intelligent filter, known
 * ids go to their own screens and all others fall back to the base data screen. For page 2005 the
 * editable fields are gathered from the static supplement list in OpenCardExclusiveListActivity
 * and deduplicated before being passed on.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ApplyDataBaseActivity;
import com.ralbemex.credit.ApplyDataContactsActivity;
import com.ralbemex.credit.ApplyDataDetailActivity;
import com.ralbemex.credit.ApplyDataSupplementActivity;
import com.ralbemex.credit.ApplyDataWorkActivity;
import com.ralbemex.credit.OcIntelligentFilterActivity;
import com.ralbemex.credit.OcStartActivity;
import com.ralbemex.credit.OpenCardExclusiveListActivity;
import com.ralbemex.data.ApplyCardInfoData;
import com.ralbemex.data.ApplyCardInfoItemData;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ApplyCardInfoAdapter extends BaseListAdapter<ApplyCardInfoItemData> {

    /**
     * Shared by all rows, so after each getItemView call these point at the views of the row bound
     * last; the click handler does not use them.
     */
    private TextView nameView, valueView;
    /**
     * Set by setCardInfo and null until then, in which case the "pardId" extra is left out of the
     * edit intent.
     */
    private ApplyCardInfoData cardInfo;

    public ApplyCardInfoAdapter(Context c) {
        super(c);
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.applycard_info_item_list_item, parent, false);
        }
        nameView = ViewHolderUtil.findView(convertView, R.id.name);
        valueView = ViewHolderUtil.findView(convertView, R.id.value);
        final ApplyCardInfoItemData itemData = items.get(position);
        nameView.setText(itemData.getTitle() + ":");
        valueView.setText(itemData.getShowValue());
        valueView.setVisibility(View.VISIBLE);
        // The right-hand drawable is set on every bind, wenhao_green for an empty value and
        // arrow_right otherwise, so a recycled row never keeps the previous row's icon.
        if (TextUtils.isEmpty(itemData.getShowValue())) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.wenhao_green);
            valueView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.arrow_right);
            valueView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
        valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pageId = itemData.getPageId();
                if (pageId < 0) {
                    //手机号只能在办卡最后一步修改
                    Toast.makeText(context, "可在办卡最后一步修改手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("modify", true);
                intent.putExtra("pageId", pageId);
                // Only positive indexes are sent, so an index of 0 or below leaves the receiving
                // screen with its own default.
                if (itemData.getIndex() > 0) {
                    intent.putExtra("index", itemData.getIndex());
                }
                if (cardInfo != null) {
                    intent.putExtra("pardId", cardInfo.getPartId());
                }
                // Both bounds are exclusive: 901 to 1899 open the filter screen and return before
                // the switch, 900 itself reaches the OcStartActivity case and 1900 falls to the
                // default case.
                if (pageId < 1900 && pageId > 900) {
                    //智能办卡筛选
                    intent.setClass(context, OcIntelligentFilterActivity.class);
                    context.startActivity(intent);
                    return;
                }
                switch (pageId) {
                    case 900:
                        intent.setClass(context, OcStartActivity.class);
                        intent.putExtra(OcStartActivity.sourceIdKey, 1);
                        break;
                    case 2001:
                        intent.setClass(context, ApplyDataBaseActivity.class);
                        break;
                    case 2002:
                        intent.setClass(context, ApplyDataDetailActivity.class);
                        break;
                    case 2003:
                        intent.setClass(context, ApplyDataWorkActivity.class);
                        break;
                    case 2004:
                        intent.setClass(context, ApplyDataContactsActivity.class);
                        break;
                    case 2005:
                        ApplyOcStepTwoData needSuppleData = new ApplyOcStepTwoData();
                        String name = itemData.getTitle();
                        //有两个是证件有效期字段所以不一致
                        if (name.equals("起效时间") || name.equals("截止时间")) {
                            name = "身份证有效期";
                        }
                        //采用静态变量的值
                        if (OpenCardExclusiveListActivity.applySupplementList != null) {
                            ArrayList<ApplyOcStepTwoData> applySuppleData = OpenCardExclusiveListActivity.applySupplementList;
                            Log.i("applySuppleData", applySuppleData.toString());
                            // A property whose name equals the title replaces needSuppleData's
                            // list with a fresh one-element list, so with several matches the last
                            // one wins. Once the first kept property has key idExpirationTime,
                            // properties keyed idStartExpirationTime or idEndExpirationTime that
                            // are visited afterwards, in any group, are appended; ones visited
                            // before the match are not. Example: groups [idStart] then
                            // [idExpiration, idEnd] give [idExpiration, idEnd].
                            for (ApplyOcStepTwoData osd : applySuppleData) {
                                ArrayList<ApplyOcStepTwoData.Property> list = osd.getPropertys();
                                for (ApplyOcStepTwoData.Property p : list) {
                                    //每个页面展示标题itemtitle与返回的字段摘要是一致的
                                    if (p.getPropertyName().equals(name)) {
                                        ArrayList<ApplyOcStepTwoData.Property> list2 = new ArrayList<>();
                                        list2.add(p);
                                        needSuppleData.setPropertys(list2);
                                    }
                                    //有两个是证件有效期字段所以特殊处理
                                    if (needSuppleData.getPropertys() != null && needSuppleData.getPropertys().size() != 0) {
                                        if (needSuppleData.getPropertys().get(0).getProperty().equals("idExpirationTime")) {
                                            if (p.getProperty().equals("idStartExpirationTime")
                                                    || p.getProperty().equals("idEndExpirationTime")) {
                                                if (!needSuppleData.getPropertys().contains(p)) {
                                                    needSuppleData.getPropertys().add(p);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // 去除重复的字段
                        LinkedHashSet<ApplyOcStepTwoData.Property> linkedHashSet =
                                new LinkedHashSet(needSuppleData.getPropertys());
                        // The LinkedHashSet drops properties that are equal under Property.equals
                        // while keeping their order; dedupeProperties then also drops any that
                        // share a getProperty() key with an earlier one.
                        Set<ApplyOcStepTwoData.Property> result = dedupeProperties(linkedHashSet);
                        // Rewrapped in an ArrayList because setPropertys takes one.
                        needSuppleData.setPropertys(new ArrayList<ApplyOcStepTwoData.Property>(result));
                        intent.setClass(context, ApplyDataSupplementActivity.class);
                        Log.i("itemData.getTitle()", itemData.getTitle() + ":");
                        Log.i("itemData.getTitle()", "applyOcStepTwoData=" + needSuppleData.toString());
                        // Passing an object through putExtra requires ApplyOcStepTwoData to be
                        // Serializable or Parcelable.
                        intent.putExtra("needSuppleData", needSuppleData);
                        intent.putExtra("fromPage", ApplyDataSupplementActivity.FROM_PAGE_SAVE);
                        break;
                    // Any page id not handled above, for example 1900 or 2006, opens the base data
                    // screen.
                    default:
                        intent.setClass(context, ApplyDataBaseActivity.class);
                        break;
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * 去重Property中重复的
     *
     * @param linkedHashSet 待去重的集合，按getProperty()保留首次出现的项
     * @return 去重后的同一集合
     */
    private static Set<ApplyOcStepTwoData.Property> dedupeProperties(final Set<ApplyOcStepTwoData.Property>
                                                                             linkedHashSet) {
        // Keeps the first property seen for each key. Later ones with the same key are collected
        // and removed after the loop, because removing from the set while iterating it would throw
        // ConcurrentModificationException. The given set is changed in place and returned.
        // Example: [a(idEnd), b(idStart), c(idEnd)] leaves [a, b].
        Map<String, ApplyOcStepTwoData.Property> map = new HashMap<>();
        Set<ApplyOcStepTwoData.Property> toRemove = new HashSet<>();
        for (ApplyOcStepTwoData.Property p : linkedHashSet) {
            ApplyOcStepTwoData.Property cur = map.get(p.getProperty());
            if (cur == null) {
                map.put(p.getProperty(), p);
            } else {
                toRemove.add(p);
            }
        }
        linkedHashSet.removeAll(toRemove);
        return linkedHashSet;
    }

    /**
     * data must not be null because its item list is read at once. When Utility.isNonEmpty rejects
     * that list, cardInfo is still replaced but the rows already shown stay.
     */
    public void setCardInfo(ApplyCardInfoData data) {
        this.cardInfo = data;
        if (Utility.isNonEmpty(cardInfo.getItemList())) {
            replaceItems(cardInfo.getItemList());
        }
    }
}
