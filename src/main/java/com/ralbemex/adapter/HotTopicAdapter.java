/*
 * Shows hot topic titles in a two-column grid; tapping a cell opens that topic's destination URL
 * in WebActivity. getCount pads an odd-sized list with a blank item so both columns stay even, and
 * getView uses position parity to decide which column a cell is in. The list passed in is kept,
 * not copied, so the padding and any later changes are shared with the caller.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.PublishInfo;

import java.util.ArrayList;

public class HotTopicAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PublishInfo> items = new ArrayList<>();
    public HotTopicAdapter(Context context,ArrayList<PublishInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // pad to an even count so the two-column grid stays filled
        if (items.size()>0 && items.size() % 2 != 0){
            // Padding edits the list in place: 5 items become 6, with a blank last item, and an
            // empty list stays empty. The blank item renders as empty text and ignores clicks.
            PublishInfo info = new PublishInfo();
            info.setTitle("");
            items.add(info);
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.gonglue_hot_item,null);
        }
        TextView hot_title = ViewHolderUtil.findView(view,R.id.hot_title);
        View line_ver = ViewHolderUtil.findView(view,R.id.line_ver);
        View spa_ver = ViewHolderUtil.findView(view,R.id.spa_ver);
        // Even positions are the left column: the vertical divider is hidden but keeps its space,
        // and spa_ver is removed. Odd positions show both.
        if (position % 2 == 0){
            line_ver.setVisibility(View.INVISIBLE);
            spa_ver.setVisibility(View.GONE);
        }else {
            line_ver.setVisibility(View.VISIBLE);
            spa_ver.setVisibility(View.VISIBLE);
        }
        // Non-empty titles are wrapped in # marks.
        hot_title.setText(TextUtils.isEmpty(items.get(position).getTitle()) ? "" : "#"+items.get(position).getTitle()+"#");
        // A new listener is set on every bind, so a recycled cell opens the item at its current
        // position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(items.get(position).getTitle())) {
                    Intent intent = new Intent();
                    intent.setClass(context, WebActivity.class);
                    intent.putExtra("WEBPAGE_TITLE", items.get(position).getTitle());
                    intent.putExtra("WEBPAGE_URL", items.get(position).getDestUrl());
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    public void setItems(ArrayList<PublishInfo> items) {
        // A null list is ignored and the old items stay.
        if (items != null){
            this.items = items;
            notifyDataSetChanged();
        }
    }
}
