/*
 * Builds a blue header of four centred white text lines, stacked vertically in fixed sizes, and
 * fills them through setData. The constructor creates the lines with createText in display order,
 * score first. setData only changes their text and the visibility of the last line, so it can be
 * called again at any time.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

/**
 * Header of the credit-score screens: the score in large type, the level comment, the ranking
 * line and, when a count is given, how many privileges the score unlocks.
 */
public class XybHeadView extends LinearLayout {

    private final TextView scoreView;
    private final TextView commentView;
    private final TextView rankView;
    private final TextView privilegeView;

    public XybHeadView(Context context) {
        this(context, null);
    }

    public XybHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = Utility.dpToPx(context, 16.0F);
        setPadding(pad, pad, pad, pad);
        setBackgroundColor(context.getResources().getColor(R.color.common_blue));

        // addView in createText appends, so these calls fix the top-to-bottom order; the privilege
        // line stays hidden until setData gets a non-null count.
        scoreView = createText(context, 44);
        commentView = createText(context, 16);
        rankView = createText(context, 13);
        privilegeView = createText(context, 13);
        privilegeView.setVisibility(GONE);
    }

    private TextView createText(Context context, int sp) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every line, the first included, gets a 4dp gap above it in addition to the 16dp padding.
        params.topMargin = Utility.dpToPx(context, 4.0F);
        addView(view, params);
        return view;
    }

    /**
     * @param privilegeCount number of privileges, or null to leave that line out
     */
    public void setData(String score, String levelComment, String rankText, String privilegeCount) {
        // A null or empty score shows "--" instead of a blank large line.
        scoreView.setText(TextUtils.isEmpty(score) ? "--" : score);
        commentView.setText(levelComment);
        rankView.setText(rankText);
        // Only null hides the line; an empty string still shows it, with nothing between the two
        // fixed parts of the text.
        if (privilegeCount == null) {
            privilegeView.setVisibility(GONE);
        } else {
            privilegeView.setText("已享受" + privilegeCount + "项信用特权");
            privilegeView.setVisibility(VISIBLE);
        }
    }
}
