/*
 * Builds a fixed vertical stack once, in the constructor: a bold title, a one-pixel divider and a
 * padded container for rows. setData later hands the section's data to the single adapter kept for
 * the view's life, then copies every adapter row into that container as a plain child. The rows
 * are therefore neither recycled nor scrolled on their own, and the whole section is laid out at
 * full height.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.adapter.ApplyCardInfoAdapter;
import com.ralbemex.credit.AttrIds;
import com.ralbemex.data.ApplyCardInfoData;
import com.ralbemex.util.Utility;

/**
 * One section of the "my application data" screen: a title with the titleDrawable icon, then one
 * row per field, made by ApplyCardInfoAdapter (a tap on a value reopens the page that edits it).
 */
public class ApplyCardInfoItemView extends LinearLayout {

    private final TextView titleView;
    private final LinearLayout rows;
    private final ApplyCardInfoAdapter adapter;

    public ApplyCardInfoItemView(Context context) {
        this(context, null);
    }

    public ApplyCardInfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = Utility.dpToPx(context, 12.0F);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setCompoundDrawablePadding(pad / 2);
        // Without XML attributes, as with the one-argument constructor, the title gets no icon.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.ApplyCardInfoItemView);
            Drawable icon = a.getDrawable(AttrIds.StyleableAttrs.ApplyCardInfoItemView_titleDrawable);
            // The icon is read before recycle because the TypedArray must not be used after this
            // call.
            a.recycle();
            titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        // Height 1 is one pixel, not dp, so the divider stays one pixel thick at any density.
        addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        rows = new LinearLayout(context);
        rows.setOrientation(VERTICAL);
        rows.setPadding(pad, 0, pad, 0);
        addView(rows, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        adapter = new ApplyCardInfoAdapter(context);
    }

    /** Shows the section's title and rows. */
    public void setData(ApplyCardInfoData data) {
        titleView.setText(data.getTitle());
        adapter.setCardInfo(data);
        // Clearing first lets setData be called again without doubling the rows. The null
        // convertView makes the adapter build each row fresh.
        rows.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.addView(adapter.getView(i, null, rows));
        }
    }
}
