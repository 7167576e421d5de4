/*
 * Renders credit report records, each row showing a title, a count and a nested list of numbered
 * detail lines. Every bind of an outer row builds a new DetailLineAdapter over that record's
 * detail strings. The footer divider under the nested list appears only when that list has
 * entries.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.RecordDetail;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.util.Utility;

import java.util.List;

public class CreditDetailAdapter extends BaseListAdapter<RecordDetail> {
    /**
     * These view fields are overwritten on every getItemView call, so they only ever point at the
     * views of the row bound most recently.
     */
    private TextView titleView;
    private TextView recordCountView;
    private InnerListView detailListView;
    private View footerDivider;

    public CreditDetailAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.credit_info_detail_record_list_item, parent, false);
        }
        RecordDetail record = items.get(position);
        titleView = ViewHolderUtil.findView(convertView, R.id.title);
        recordCountView = ViewHolderUtil.findView(convertView, R.id.record_count);
        detailListView = ViewHolderUtil.findView(convertView, R.id.detail_list);
        footerDivider = ViewHolderUtil.findView(convertView, R.id.footer_divider);
        titleView.setText(record.getDetailTitle());
        // Concatenating with the empty string turns the count into text for setText.
        recordCountView.setText(""+record.getDetailCount());
        // A new inner adapter is created on each bind, so a recycled row never keeps the previous
        // record's detail lines.
        DetailLineAdapter innerAdapter = new DetailLineAdapter(context, record.getDetailList());
        detailListView.setAdapter(innerAdapter);
        innerAdapter.notifyDataSetChanged();
        if (Utility.isNonEmpty(record.getDetailList())) {
            footerDivider.setVisibility(View.VISIBLE);
        } else {
            footerDivider.setVisibility(View.GONE);
        }
        return convertView;
    }

    //每一笔记录详情列表适配器
    class DetailLineAdapter extends BaseListAdapter<String> {
        int defaultMargin;
        int reportMargin;

        public DetailLineAdapter(Context context, List<String> list) {
            super(context, list);
            loadMargins();
        }

        /**
         * getDimension returns pixels as a float and the cast truncates it, so a size of 12.75px
         * becomes 12.
         */
        public void loadMargins() {
            defaultMargin = (int) context.getResources().getDimension(R.dimen.default_margin);
            reportMargin = (int) context.getResources().getDimension(R.dimen.credit_info_report_margin);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored and a fresh horizontal row is built on every call, so nothing
            // from a recycled row carries over.
            LinearLayout linear = new LinearLayout(context);
            linear.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            linear.setOrientation(LinearLayout.HORIZONTAL);
            linear.setPadding(defaultMargin, reportMargin, defaultMargin, reportMargin);

            //标号textView
            TextView indexTextView = new TextView(context);
            indexTextView.setTextColor(context.getResources().getColor(R.color.credit_info_report_gray));
            // setTextSize with a single argument is in sp units.
            indexTextView.setTextSize(15);

            //内容textView
            TextView contentTextView = new TextView(context);
            contentTextView.setTextColor(context.getResources().getColor(R.color.credit_info_report_gray));
            contentTextView.setTextSize(15);

            //赋值
            indexTextView.setText(position + 1 + ".");
            contentTextView.setText(items.get(position));

            linear.addView(indexTextView);
            linear.addView(contentTextView);
            return linear;
        }
    }
}
