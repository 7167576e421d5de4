/*
 * Builds a vertical block in code, with a cropped picture 100dp high, a one-line title and a
 * one-line subtitle inside a padded inner layout, and fills it from a SubjectCardData in setData.
 * The click listener sits on the inner layout and reads the data field when tapped, so the page
 * that opens is always the one for the data setData last stored. Before any setData a tap does
 * nothing.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.SubjectCardData;
import com.ralbemex.util.Utility;

/**
 * Block of a themed card subject on the apply-card page: its picture, title and subtitle. A tap
 * on the block opens the subject's page through Utility.openPageByType.
 */
public class SubjectCardView extends LinearLayout {

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView subTitleView;
    private SubjectCardData data;

    public SubjectCardView(Context context) {
        this(context, null);
    }

    public SubjectCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Used as the inner padding on all sides and, halved, as the gap above the title.
        int pad = Utility.dpToPx(context, 10.0F);

        // the list row itself gets the adapter's click listener, so the block handles taps
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Data is null until setData runs.
                if (data != null) {
                    Utility.openPageByType(getContext(), "", data.getActionType(), data.getTitle(), data.getParam01(), data.getParam02());
                }
            }
        });
        imageView = new ImageView(context);
        // Fills the full width at the fixed height and crops whatever overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        content.addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dpToPx(context, 100.0F)));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setTextColor(Color.parseColor("#333333"));
        // Long titles stay on one line and end in an ellipsis.
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = pad / 2;
        content.addView(titleView, titleParams);
        subTitleView = new TextView(context);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subTitleView.setTextColor(Color.parseColor("#999999"));
        subTitleView.setSingleLine(true);
        subTitleView.setEllipsize(TextUtils.TruncateAt.END);
        content.addView(subTitleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setData(SubjectCardData data) {
        // The argument must not be null, since its getters are called straight away.
        this.data = data;
        titleView.setText(data.getTitle());
        subTitleView.setText(data.getSubTitle());
        // An empty or null subtitle is removed from layout, so no blank line is left under the
        // title.
        subTitleView.setVisibility(TextUtils.isEmpty(data.getSubTitle()) ? GONE : VISIBLE);
        // The loading placeholder shows until the picture arrives.
        Utility.displayImage2(imageView, data.getPicUrl(), R.drawable.loading_defaul_rect_big, null);
    }
}
