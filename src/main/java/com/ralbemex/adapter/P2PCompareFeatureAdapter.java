/*
 * Binds comparison rows from BaseListAdapter's items. Each row shows a feature name, two product
 * titles with their subtitles side by side, a tip view that receives both product names, and an
 * image from a drawable resource id.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.P2PCompareFeatureData;
import com.ralbemex.ui.P2PCharTipView;

public class P2PCompareFeatureAdapter extends BaseListAdapter<P2PCompareFeatureData> {
    public P2PCompareFeatureAdapter(Context context) {
        super(context);
    }


    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and every child view below is refilled, so no stale text
        // remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.p2pcompare_feature_item, parent, false);
        }

        TextView tvItemClass = (TextView)ViewHolderUtil.findView(convertView, R.id.p2pcompare_feature_item_class);
        TextView tvItemTitle01 = (TextView) ViewHolderUtil.findView(convertView, R.id.p2pcompare_feature_item_title01);
        TextView tvItemTitle02 = (TextView) ViewHolderUtil.findView(convertView, R.id.p2pcompare_feature_item_title02);
        TextView tvItemSubTitle01 = (TextView) ViewHolderUtil.findView(convertView, R.id.p2pcompare_feature_item_subtitle01);
        TextView tvItemSubTitle02 = (TextView) ViewHolderUtil.findView(convertView, R.id.p2pcompare_feature_item_subtitle02);
        ImageView ivItemPic = (ImageView) ViewHolderUtil.findView(convertView, R.id.p2pcompare_feature_item_pic);
        P2PCharTipView pTipView = (P2PCharTipView) ViewHolderUtil.findView(convertView, R.id.p2pcompare_feature_item_tip);

        // items is the list held by BaseListAdapter.
        P2PCompareFeatureData itemData = items.get(position);
        tvItemClass.setText(itemData.getTitle());
        tvItemTitle01.setText(itemData.getPtitle01());
        tvItemTitle02.setText(itemData.getPtitle02());
        tvItemSubTitle01.setText(itemData.getPSubtitle01());
        tvItemSubTitle02.setText(itemData.getPSubtitle02());

        // The tip view gets both product names in the same order as the titles above.
        pTipView.setProductNames(itemData.getPname01(), itemData.getPname02());
        // setImageResource takes a resource id, so getPic must return a drawable id, not a URL or
        // bitmap.
        ivItemPic.setImageResource(itemData.getPic());
        return convertView;
    }
}
