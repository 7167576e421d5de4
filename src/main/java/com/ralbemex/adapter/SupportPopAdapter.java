/*
 * Shows option labels as toggle chips. Tapping a chip flips its selection between "1" and "0" and
 * redraws the list. An absent or "0" entry counts as unselected. getSelections hands the map to
 * the caller, and clearSelections resets every chip.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

import java.util.HashMap;

public class SupportPopAdapter extends BaseListAdapter<String> {
    /**
     * The keys are list positions, so they match items only while the list order stays the same.
     */
    private HashMap<Integer, String> selections = new HashMap<Integer, String>();

    public SupportPopAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.p2psupport_popitem_item, parent, false);
        TextView title = ViewHolderUtil.findView(convertView, R.id.p2psupport_popitem_item_title);
        title.setText(items.get(position));
        // The selection is read at bind time. The click toggles from that value, and the
        // notifyDataSetChanged after each tap rebinds the row so the next tap sees the new state.
        final String selection = selections.get(position);
        if (TextUtils.isEmpty(selection) || "0".equals(selection)) {
            title.setBackgroundResource(R.drawable.round_gray_shape);
            title.setTextColor(Color.parseColor("#9f9f9f"));
        } else {
            title.setBackgroundResource(R.drawable.round_blue_shape);
            title.setTextColor(Color.parseColor("#4c93e5"));
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(selection) || "0".equals(selection)) {
                    selections.put(position, "1");
                } else {
                    selections.put(position, "0");
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Returns the live map, not a copy, so the caller sees later toggles and clears.
     */
    public HashMap<Integer, String> getSelections() {
        return selections;
    }

    public void clearSelections() {
        selections.clear();
        notifyDataSetChanged();
    }
}
