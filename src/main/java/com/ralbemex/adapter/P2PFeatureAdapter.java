/*
 * Fills each feature row with a category title, an image, and a title and subtitle, all taken from
 * the item at that position.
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

public class P2PFeatureAdapter extends BaseListAdapter<P2PCompareFeatureData> {
    public P2PFeatureAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when there is no recycled view. The four child views are
        // looked up again on every bind, because this adapter keeps no per-row state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.p2pdetail_feature_item, parent, false);
        }

        TextView theClass = ViewHolderUtil.findView(convertView, R.id.p2pdetail_feature_item_class);
        ImageView pic = ViewHolderUtil.findView(convertView, R.id.p2pdetail_feature_item_pic);
        TextView title01 = ViewHolderUtil.findView(convertView, R.id.p2pdetail_feature_item_title);
        TextView subTitle01 = ViewHolderUtil.findView(convertView, R.id.p2pdetail_feature_item_subtitle);

        P2PCompareFeatureData data = items.get(position);
        theClass.setText(data.getTitle());
        // getPic is used as a drawable resource id, not as an image address.
        pic.setImageResource(data.getPic());
        title01.setText(data.getPtitle01());
        subTitle01.setText(data.getPSubtitle01());
        return convertView;
    }
}
