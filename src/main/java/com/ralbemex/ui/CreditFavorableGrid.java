/*
 * Shows up to maxSize shop offers in a grid. setData trims the list, creates the item adapter on
 * its first call and reuses it afterwards. Each cell shows the shop's logo and name and a nested
 * list of at most two offers with type icons. fillIntent puts the shop's id, name and logo into
 * the intent that the adapter is given for ShopDetailActivity.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralbemex.adapter.BaseItemAdapter;
import com.ralbemex.adapter.CommonViewHolder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ShopDetailActivity;
import com.ralbemex.data.FavorableActivityData;
import com.ralbemex.data.FavorableGridData;
import com.ralbemex.data.RalbemexMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 信用卡优惠网格
 */
public class CreditFavorableGrid extends InnerGridView {
    private BaseItemAdapter adapter;
    /**
     * Starts at 0, so until setMaxSize is called, any non-empty list is cut down to nothing.
     */
    private int maxSize;

    public CreditFavorableGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CreditFavorableGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreditFavorableGrid(Context context) {
        super(context);
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setData(List<FavorableGridData> list) {
        if (list == null) {
            list = new ArrayList<FavorableGridData>();
        }
        //超过最大数量时重建列表
        if (list.size() > maxSize) {
            // The trim empties and refills the caller's own list, so the caller sees it shortened
            // to maxSize.
            List<FavorableGridData> l2 = new ArrayList<FavorableGridData>();
            for (int i = 0; i < maxSize; i++) {
                l2.add(list.get(i));
            }
            list.clear();
            list.addAll(l2);
        }
        if (getAdapter() == null) {
            // The adapter is built only when the grid has none, so later calls only replace its
            // items.
            setAdapter(adapter = new BaseItemAdapter<FavorableGridData>(getContext(), ShopDetailActivity.class, R.layout.favorable_credit_item) {
                @Override
                protected void bindView(CommonViewHolder holder, FavorableGridData data) {
                    holder.setImageUrl(R.id.shop_img, data.getShoplogo(), R.drawable.loading_default_square_mid);
                    holder.setText2(R.id.shop_name, data.getShopname());
                    //优惠内容列表
                    if (data.getActivity() != null && data.getActivity().size() > 2) {
                        //最多展示两条
                        List<FavorableActivityData> l2 = new ArrayList<FavorableActivityData>();
                        // Keeps the first two offers by rewriting the data item's own activity
                        // list, so the dropped offers are gone from that object for good.
                        l2.add(data.getActivity().get(0));
                        l2.add(data.getActivity().get(1));
                        data.getActivity().clear();
                        data.getActivity().addAll(l2);
                    }
                    RefuseTouchInnerListView cptypeList = (RefuseTouchInnerListView) holder.findViewById(R.id.cptype);
                    cptypeList.setAdapter(new BaseItemAdapter<FavorableActivityData>(CreditFavorableGrid.this.getContext(), R.layout.bank_sale_item, data.getActivity(), false) {
                        @Override
                        protected void bindView(CommonViewHolder holder, FavorableActivityData data) {
                            if (!TextUtils.isEmpty(data.getCptype())) {
                                // Only the part of cptype before the first underscore is looked
                                // up, so "a_b" uses "a". A result of 0 or less leaves the icon as
                                // it is.
                                int res = RalbemexMap.getSaleDrawableByKey(data.getCptype().split("_")[0]);//优惠类型小图标
                                if (res > 0) {
                                    holder.setImageRes(R.id.banksale_item_logo, res);
                                }
                            }
                            holder.setText2(R.id.banksale_item_content, data.getCtitle());
                        }
                    });
                }

                @Override
                public void fillIntent(Intent intent, FavorableGridData data, int position) {
                    // The extra keys, including the spellings "BUSSINESS_ID" and "SHOP_LOG", have
                    // to match whatever the receiving activity reads.
                    intent.putExtra("BUSSINESS_ID", data.getShopid());
                    intent.putExtra("SHOP_NAME", data.getShopname());
                    intent.putExtra("SHOP_LOG", data.getShoplogo());
                }
            });
        }
        adapter.replaceItems(list);
    }

    public BaseItemAdapter getCommonAdapter() {
        return adapter;
    }
}
