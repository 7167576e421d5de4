/*
 * Shows a card-usage block made of a header, a month summary, a grid with one cell per month and a
 * list of description lines. A styleable attribute picks monthStyle once at construction. Both the
 * grid adapter and setMonth switch on that style to show an on-time icon (style 1), a
 * repayment-rate ring (style 2) or a use-rate ring (style 3). Callers feed data through setReport,
 * setDescribe and the text setters.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.adapter.BaseItemAdapter;
import com.ralbemex.adapter.CommonViewHolder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.AttrIds;
import com.ralbemex.data.CardUseReport;
import com.ralbemex.util.Utility;

import java.util.List;

public class CardUseViewGroup extends LinearLayout {
    private TextView title, subTitle, month, monthExtra;
    private ImageView icon;
    private InnerGridView monthDataGrid;
    private BaseItemAdapter<CardUseReport> monthAdapter;
    private InnerListView describeList;
    private BaseItemAdapter<String> describeAdapter;
    /**
     * Read from attribute index 1 with a default of 0. Style 0 or any value outside 1..3 matches
     * no case in either switch.
     */
    private int monthStyle;//月份的布局样式

    public CardUseViewGroup(Context context) {
        this(context, null);
    }

    public CardUseViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardUseViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.card_use_view, this);
        title = (TextView) findViewById(R.id.title);
        subTitle = (TextView) findViewById(R.id.subtitle);
        month = (TextView) findViewById(R.id.month);
        monthExtra = (TextView) findViewById(R.id.month_extra);
        icon = (ImageView) findViewById(R.id.icon);
        describeList = (InnerListView) findViewById(R.id.describe_list);
        monthDataGrid = (InnerGridView) findViewById(R.id.month_data_grid);
        // Index 0 of the styleable array is the icon drawable and index 1 is the month style; the
        // TypedArray is recycled once both are read.
        Drawable d = null;
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.CardUseViewGroup);
            d = a.getDrawable(0);
            monthStyle = a.getInt(1, 0);
            a.recycle();
        }
        // Falls back to cu_month when there are no attributes or no icon attribute.
        if (d == null) {
            d = Utility.getDrawableCompat(getResources(), R.drawable.cu_month);
        }
        icon.setImageDrawable(d);
        //样式1：是否按时还款图标；样式2：还款率；样式3：使用率
        monthDataGrid.setAdapter(monthAdapter = new BaseItemAdapter<CardUseReport>(getContext(), R.layout.card_use_month_item) {
            @Override
            protected void bindView(CommonViewHolder holder, CardUseReport data) {
                super.bindView(holder, data);
                ImageView v = (ImageView) holder.findViewById(R.id.imageView);
                CirclePercentView p = (CirclePercentView) holder.findViewById(R.id.percent);
                holder.setText2(R.id.month_str, data.getMonth() + "月");
                // Each style hides the view it does not use; for other styles both the image and
                // the ring stay visible.
                switch (monthStyle) {
                    case 1:
                        p.setVisibility(GONE);
                        // Only the exact string "0" shows cu_no; any other value, including null,
                        // shows cu_yes.
                        v.setImageResource("0".equals(data.getIsOnTimeRepayment()) ? R.drawable.cu_no : R.drawable.cu_yes);
                        break;
                    case 2:
                        v.setVisibility(GONE);
                        try {
                            // The rate is a fraction, and the percentage is truncated, so "0.856"
                            // gives 85. A null or unparsable rate throws, the exception is
                            // printed, and the ring keeps its earlier percent.
                            p.setPercent((int) (Float.parseFloat(data.getRepaymentRate()) * 100));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        v.setVisibility(GONE);
                        try {
                            p.setPercent((int) (Float.parseFloat(data.getUseRate()) * 100));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

        describeList.setAdapter(describeAdapter = new BaseItemAdapter<String>(getContext(), R.layout.card_use_describe_item) {
            @Override
            protected void bindView(CommonViewHolder holder, String data) {
                super.bindView(holder, data);
                holder.setText2(R.id.str, data);
            }
        });
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setSubTitle(String subTitle) {
        this.subTitle.setText(subTitle);
    }

    /**
     * In styles 1 and 2 the value is an integer count. In style 3 it is a fraction shown as a
     * percentage. Other styles leave the text untouched.
     */
    public void setMonth(String month) {
        switch (monthStyle) {
            case 1:
            case 2:
                this.month.setText(month);
                try {
                    // A count above zero, such as "2", turns both texts red and "0" turns them
                    // grey. A non-integer still shows its text, but the colours stay unchanged.
                    if (Integer.parseInt(month) > 0) {
                        this.month.setTextColor(Color.parseColor("#F56B5C"));
                        this.monthExtra.setTextColor(Color.parseColor("#F56B5C"));
                    } else {
                        this.month.setTextColor(Color.parseColor("#999999"));
                        this.monthExtra.setTextColor(Color.parseColor("#999999"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                this.monthExtra.setVisibility(GONE);
                try {
                    float f = Float.parseFloat(month);
                    // "0.35" becomes "35%". If parsing fails, the text is never set and keeps its
                    // previous value.
                    this.month.setText(((int) (f * 100)) + "%");
                    if (f > 0) {
                        this.month.setTextColor(Color.parseColor("#F56B5C"));
                    } else {
                        this.month.setTextColor(Color.parseColor("#999999"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void setReport(List<CardUseReport> reports) {
        if (reports != null) {
            // One column per report keeps every month in a single row. A null list is ignored, so
            // the old items stay.
            this.monthDataGrid.setNumColumns(reports.size());
            this.monthAdapter.replaceItems(reports);
        }
    }

    public void setDescribe(List<String> describes) {
        // The list is passed straight to the adapter with no null check here.
        this.describeAdapter.replaceItems(describes);
    }
}
