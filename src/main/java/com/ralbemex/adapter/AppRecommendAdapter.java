/*
 * Shows recommended-app entries as rows of title, subtitle and image, and makes each row open its
 * entry's target URI. getView reads the internal list by position, and setItems refills that list.
 * Tapping a row first logs an analytics event with the entry's title, then fires a VIEW intent for
 * the target.
 */
package com.ralbemex.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.QuickItemData;
import com.ralbemex.util.Utility;

import java.util.ArrayList;

public class AppRecommendAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<QuickItemData> items;

    public AppRecommendAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself as a boxed Integer, not the QuickItemData at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the root's layout parameters from the XML are not
            // applied; a recycled row is reused as is, and only its texts, image and click
            // listener are rebound.
            convertView = LayoutInflater.from(context).inflate(R.layout.goodapp_item, null);
        }
        final QuickItemData item = items.get(position);
        TextView title = (TextView) ViewHolderUtil.findView(convertView, R.id.goodapp_title);
        TextView subTitleView = (TextView) ViewHolderUtil.findView(convertView, R.id.goodapp_subtitle);
        ImageView picView = (ImageView) ViewHolderUtil.findView(convertView, R.id.goodapp_img);
        title.setText(item.getTitle());
        subTitleView.setText(item.getSubTitle());
        Utility.displayImage2(picView, item.getPic(), R.drawable.rect_default, null);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The event is logged before the null check below, so taps on rows with no target
                // are still counted.
                AVAnalytics.onEvent(context, "APP推广", item.getTitle());
                Intent intent = new Intent();
                // This string is the value of Intent.ACTION_VIEW.
                intent.setAction("android.intent.action.VIEW");
                // A null target, or one that no installed app can handle, opens nothing.
                if (item.getTarget() == null) {
                    return;
                }
                Uri content_url = Uri.parse(item.getTarget());
                intent.setData(content_url);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app can handle the target.
                }
            }

        });
        return convertView;
    }

    public void setItems(ArrayList<QuickItemData> items) {
        // Copies the given entries into the adapter's own list and does not notify observers, so
        // the caller must call notifyDataSetChanged; a null argument makes addAll throw after the
        // list was already cleared.
        this.items.clear();
        this.items.addAll(items);
    }
}
