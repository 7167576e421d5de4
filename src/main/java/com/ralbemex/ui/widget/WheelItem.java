package com.ralbemex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.util.Utility;

/**
 * One row of a wheel fed by WheelTextAdapter or WheelImageAdapter: an optional image left of a
 * centred text. The image shows only once one is set.
 */
public class WheelItem extends LinearLayout {

    private final ImageView imageView;
    private final TextView textView;

    public WheelItem(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(Utility.dpToPx(context, 40.0F));

        imageView = new ImageView(context);
        imageView.setVisibility(View.GONE);
        int size = Utility.dpToPx(context, 24.0F);
        LayoutParams imageParams = new LayoutParams(size, size);
        imageParams.rightMargin = Utility.dpToPx(context, 8.0F);
        addView(imageView, imageParams);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setSingleLine(true);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /** Shows the drawable resource left of the text. */
    public void setImage(int resId) {
        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);
    }
}
