/*
 * Draws comparison bars for each chart row. In support mode only the first value is drawn, as a
 * bar scaled against the largest first value across all items. Otherwise both values are drawn
 * side by side as shares of their sum. The mode is read when rows bind, so setSupportMode takes
 * effect on the next refresh.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CompareSupportChartData;
import com.ralbemex.ui.VerticalProgressBar;

public class SupportChartAdapter extends BaseListAdapter<CompareSupportChartData> {
    private boolean supportMode = false;

    public SupportChartAdapter(Context context) {
        super(context);
        supportMode = false;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.p2psuportchart_item, parent, false);

        TextView value01 = ViewHolderUtil.findView(convertView, R.id.p2psuportchart_item_value01);
        TextView value02 = ViewHolderUtil.findView(convertView, R.id.p2psuportchart_item_value02);
        VerticalProgressBar percent01 = ViewHolderUtil.findView(convertView, R.id.p2psuportchart_item_percent01);
        VerticalProgressBar percent02 = ViewHolderUtil.findView(convertView, R.id.p2psuportchart_item_percent02);
        TextView title = ViewHolderUtil.findView(convertView, R.id.p2psuportchart_item_title);
        View data02 = ViewHolderUtil.findView(convertView, R.id.p2psuportchart_item_data02);

        CompareSupportChartData data = items.get(position);
        title.setText(data.getTitle());
        if (supportMode) {
            data02.setVisibility(View.GONE);
            // The label is the raw value followed by the unit description. The suffix is added
            // before any parsing, so the label appears even when the bar cannot be drawn.
            value01.setText(data.getValue1() + data.getUintDesc());
            int data01 = 0;
            try {
                // A value that fails to parse leaves progress at 0, so the bar is drawn empty.
                data01 = Integer.valueOf(data.getValue1());
            } catch (Exception e) {}
            // The maximum is recomputed for every row by walking all items.
            percent01.setMax(getMaxValue());
            percent01.setProgress(data01);
        } else {
            data02.setVisibility(View.VISIBLE);
            value01.setText(data.getValue1() + data.getUintDesc());
            value02.setText(data.getValue2() + data.getUintDesc());
            // The two bars split value1 + value2. For example, 3 and 1 give max 4, drawn as 75%
            // and 25%. A zero total uses max 1 so the bar never gets a zero max. If either value
            // fails to parse, the defaults of 1 and 1 out of 2 draw two half bars.
            int data01 = 1;
            int data02Val = 1;
            int maxData = 2;
            try {
                int parsed01 = Integer.valueOf(data.getValue1());
                data02Val = Integer.valueOf(data.getValue2());
                data01 = parsed01;
                int total = data01 + data02Val;
                maxData = total > 0 ? total : 1;
            } catch (Exception e) {}
            percent01.setMax(maxData);
            percent02.setMax(maxData);
            percent01.setProgress(data01);
            percent02.setProgress(data02Val);
        }
        return convertView;
    }

    /**
     * Starts at 0, so an empty list or all non-positive values give 0. The first value that fails
     * to parse ends the scan, keeping the maximum found so far. For example, "5","9","x","20"
     * gives 9.
     */
    private int getMaxValue() {
        int max = 0;
        try {
            for (CompareSupportChartData item : items) {
                int value = Integer.valueOf(item.getValue1());
                max = value > max ? value : max;
            }
        } catch (Exception e) {}
        return max;
    }

    public void setSupportMode(boolean need) {
        this.supportMode = need;
    }
}
