/*
 * Shows a decoration spending calendar as nested lists: each month row holds a list of days, and
 * each day holds a swipeable list of its expense records. A month row formats its heading and
 * hands the month's days to a DecorationDayAdapter. Each day bind builds a new record adapter that
 * fills in each record's name, amount, logo and remark. Tapping a record reports it to the
 * ItemClickListener. Tapping its delete button plays one shared slide-out animation; when the
 * animation ends, the record is marked deleted, dropped from the list and reported to the
 * ItemDeleteListener.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.DecorationDayData;
import com.ralbemex.data.DecorationItemRecordData;
import com.ralbemex.data.DecorationMonthData;
import com.ralbemex.data.DecorationSubCategoryData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.InnerSwipeListView;
import com.ralbemex.util.Utility;

import java.util.List;

/**
 * 装修日历
 */
public class DecorationMonthAdapter extends BaseListAdapter<DecorationMonthData> {
    ItemClickListener clickListener;
    ItemDeleteListener deleteListener;
    /**
     * Every row shares this one animation instance. Each delete tap replaces its listener before
     * starting it, so the listener always refers to the record tapped last.
     */
    Animation deleteAnimation;

    public DecorationMonthAdapter(Context context) {
        super(context);
        initAnimation();
    }

    private void initAnimation() {
        // Slides the view from its own position to one full width to the right, with no vertical
        // motion, over 200 milliseconds.
        deleteAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        deleteAnimation.setDuration(200);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.decoration_record_list_item, parent, false);
        }

        InnerListView dayListView = ViewHolderUtil.findView(convertView, R.id.list);
        TextView date = ViewHolderUtil.findView(convertView, R.id.date);

        DecorationMonthData monthData = items.get(position);
        // Months below 10 get a leading zero, so month 3 shows as 03. The year is printed as it
        // is.
        date.setText(monthData.getYear() + "年" + (monthData.getMonth() < 10 ? "0" + monthData.getMonth() : monthData.getMonth()) + "月");
        // A new day adapter is built on every bind, so a recycled month row never shows another
        // month's days.
        dayListView.setAdapter(new DecorationDayAdapter(context, monthData.getDayDatas()));

        return convertView;
    }

    /**
     * 某月的装修记录
     */
    class DecorationDayAdapter extends BaseListAdapter<DecorationDayData> {
        public DecorationDayAdapter(Context context, List<DecorationDayData> items) {
            super(context, items);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.decoration_record_day_item, parent, false);
            }
            InnerSwipeListView innerListView = ViewHolderUtil.findView(convertView, R.id.summary_list);

            final DecorationDayData decorationDayData = items.get(position);
            BaseItemAdapter adapter = (BaseItemAdapter)innerListView.getAdapter();
            // Each day bind replaces the record list's adapter with a new one over that day's
            // records.
            innerListView.setAdapter(new BaseItemAdapter<DecorationItemRecordData>(context,
                    R.layout.swipe_decoration_record_item, decorationDayData.getRecordDataList()) {

                @Override
                protected void bindViewAt(final CommonViewHolder holder, final DecorationItemRecordData data,
                                          final int index) {

                    holder.setText2(R.id.sub_category_name, data.getSubCategoryName());
                    holder.setText2(R.id.total_expenditure, Utility.formatWanAmount(data.getExpenditure()));
                    holder.setImageRes(R.id.item_logo, RalbemexMap.getSubCategoryLogo(
                            new DecorationSubCategoryData(data.getSubCategoryId(), data.getCategoryId(), true)));

                    View divider = holder.findViewById(R.id.divider_line);
                    View deleteButton = holder.findViewById(R.id.delete_btn);

                    TextView dayText = (TextView) holder.findViewById(R.id.day_text);
                    dayText.setText(data.getDay() + "日");
                    // The day label shows only on the day's first record. INVISIBLE rather than
                    // GONE keeps its space, so the other rows stay aligned.
                    if(index == 0){
                        dayText.setVisibility(View.VISIBLE);
                    }else{
                        dayText.setVisibility(View.INVISIBLE);
                    }
                    // The divider is hidden under the last record, measured against the adapter's
                    // current count.
                    if (index == getCount() - 1) {
                        divider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                    }

                    final TextView remark = (TextView) holder.findViewById(R.id.remark);
                    // An empty or null remark hides the remark view, so a recycled row never shows
                    // an old remark.
                    if (TextUtils.isEmpty(data.getRemark())) {
                        remark.setVisibility(View.GONE);
                    } else {
                        remark.setVisibility(View.VISIBLE);
                        remark.setText(data.getRemark());
                    }

                    holder.getRootView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(clickListener != null){
                                clickListener.onItemClicked(data);
                            }
                        }
                    });

                    /**
                     * 删除
                     */
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // The row's parent is cast to InnerSwipeListView so that the
                                    // swiped-open item closes as the slide begins.
                                    InnerSwipeListView listView = (InnerSwipeListView)holder.getRootView().getParent();
                                    listView.closeItem(holder.getRootView());
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Without a delete listener the animation still plays, but the
                                    // record is neither flagged nor removed and stays in the list.
                                    if(deleteListener != null){
                                        data.setIsDelete(1);
                                        // The index was captured when the row was bound.
                                        // notifyDataSetChanged rebinds the remaining rows so their
                                        // indexes match the shortened list again. The record is
                                        // flagged with isDelete 1 before this, so the listener
                                        // receives it already marked.
                                        items.remove(index);
                                        notifyDataSetChanged();
                                        deleteListener.onItemDeleted(data);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            holder.getRootView().startAnimation(deleteAnimation);
                        }
                    });
                }
            });

            return convertView;
        }
    }

    public void setClickListener(ItemClickListener listener){
        this.clickListener = listener;
    }

    public void setDeleteListener(ItemDeleteListener listener){
        this.deleteListener = listener;
    }

    public interface ItemClickListener {
        void onItemClicked(DecorationItemRecordData data);
    }

    public interface ItemDeleteListener {
        void onItemDeleted(DecorationItemRecordData data);
    }
}
