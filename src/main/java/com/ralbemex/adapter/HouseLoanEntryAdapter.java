/*
 * Shows house-loan tool entries as rows with an icon, title and subtitle. A tap opens
 * ToolSingleActivity for the tapped entry, passing its value as the tool id and logging it to
 * analytics.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ToolSingleActivity;
import com.ralbemex.data.CommonQuickData;

public class HouseLoanEntryAdapter extends BaseListAdapter<CommonQuickData> {
    public HouseLoanEntryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.houseloantotal_item, parent, false);
        }
        ImageView picView = (ImageView) ViewHolderUtil.findView(convertView, R.id.houseloantotal_item_pic);
        TextView title = (TextView) ViewHolderUtil.findView(convertView, R.id.houseloantotal_item_title);
        TextView subTitle = (TextView) ViewHolderUtil.findView(convertView, R.id.houseloantotal_item_subtitle);
        final CommonQuickData quickData = items.get(position);
        try {
            // The pic field holds a drawable resource id as a string; if it doesn't parse as an
            // integer, including null, the default round placeholder is shown.
            picView.setImageResource(Integer.valueOf(quickData.getPic()));
        } catch (Exception ex) {
            picView.setImageResource(R.drawable.loading_default_round);
        }
        title.setText(quickData.getTitle());
        subTitle.setText(quickData.getSubTitle());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AVAnalytics.onEvent(context, "房贷首页入口统计", quickData.getValue());
                Intent intent = new Intent();
                // Needed for startActivity to work when context is not an Activity, such as an
                // application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, ToolSingleActivity.class);
                // The same value is also the analytics label above.
                intent.putExtra("TOOLID_KEY", quickData.getValue());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
