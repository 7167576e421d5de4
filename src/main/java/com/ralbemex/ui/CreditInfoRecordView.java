/*
 * Builds a fixed three-part layout in the constructor: a header row with the title and the detail
 * link, a one-pixel grey divider, and a counts row that setRecordDataList refills. setTitle and
 * setDetailData store the values that the link's click handler reads later. The activity therefore
 * receives whatever title and detail list were set last, under the extras "title" and
 * "detailList".
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.CreditInfoDetailRecordActivity;
import com.ralbemex.data.CommonRecordData;
import com.ralbemex.data.RecordDetail;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of the credit report (cards, loans, public records, queries): its title, its
 * counts in a row (a warning count above zero in red) and a "details" link that opens the
 * section's detail lines in CreditInfoDetailRecordActivity.
 */
public class CreditInfoRecordView extends LinearLayout {

    private final TextView titleView;
    private final TextView detailLink;
    private final LinearLayout countsRow;
    private String title;
    /**
     * Starts as an empty list rather than null, so a click before setDetailData still sends a
     * list. setDetailData replaces it with a new copy on each call.
     */
    private ArrayList<RecordDetail> detailData = new ArrayList<RecordDetail>();

    public CreditInfoRecordView(Context context) {
        this(context, null);
    }

    public CreditInfoRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = Utility.dpToPx(context, 12.0F);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // Zero width with weight 1 lets the title take all the space the link leaves, which pushes
        // the link to the right edge.
        header.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        detailLink = new TextView(context);
        detailLink.setText("查看明细");
        detailLink.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        detailLink.setTextColor(context.getResources().getColor(R.color.common_blue));
        detailLink.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.arrow_right), null);
        detailLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CreditInfoDetailRecordActivity.class);
                // title is read when the link is clicked, not when the listener is made, so the
                // activity sees the title from the latest setTitle.
                intent.putExtra("title", title);
                // putParcelableArrayListExtra takes an ArrayList of Parcelable items, which is why
                // detailData is held as an ArrayList rather than a List.
                intent.putParcelableArrayListExtra("detailList", detailData);
                getContext().startActivity(intent);
            }
        });
        header.addView(detailLink);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        countsRow = new LinearLayout(context);
        countsRow.setOrientation(HORIZONTAL);
        countsRow.setPadding(0, pad, 0, pad);
        addView(countsRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    /** One column per count: the number over its title. */
    public void setRecordDataList(List<CommonRecordData> records) {
        // Clearing first makes repeated calls replace the columns instead of adding to them. A
        // null list therefore leaves the row empty.
        countsRow.removeAllViews();
        if (records == null) {
            return;
        }
        Context context = getContext();
        for (CommonRecordData record : records) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView num = new TextView(context);
            num.setText(String.valueOf(record.getNum()));
            num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // Red needs both the warning flag and a count above zero. A warning record with 0
            // stays in the normal dark grey.
            num.setTextColor(record.isWarning() && record.getNum() > 0
                    ? context.getResources().getColor(R.color.credit_red) : Color.parseColor("#333333"));
            cell.addView(num);
            TextView name = new TextView(context);
            name.setText(record.getTitle());
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setTextColor(Color.parseColor("#999999"));
            name.setGravity(Gravity.CENTER);
            cell.addView(name);
            // Each column has zero width and weight 1, so the columns split the row evenly; four
            // records get a quarter each.
            countsRow.addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** The detail lines the link opens; the link hides when there are none. */
    public void setDetailData(List<RecordDetail> detailList) {
        detailData = new ArrayList<RecordDetail>();
        if (detailList != null) {
            detailData.addAll(detailList);
        }
        // With a null or empty list the link is GONE, so it cannot open an empty detail screen.
        detailLink.setVisibility(detailData.isEmpty() ? GONE : VISIBLE);
    }
}
