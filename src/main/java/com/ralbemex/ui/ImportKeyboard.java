/*
 * Stacks a fixed-height bar over a KeyboardView. The bar has a centred title and a "done" text on
 * the right, and tapping "done" only forwards to the DismissListener when one is set. The
 * KeyboardView has no keys here and gets the keyboard_view id so code outside this class can look
 * it up.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

/**
 * Panel of the in-app keyboard: a bar with a "done" button over a KeyboardView (id
 * keyboard_view). KeyboardHelper fills the keys and slides the panel; the done button reports
 * to the DismissListener so the screen can hide it.
 */
public class ImportKeyboard extends LinearLayout {

    public interface DismissListener {
        void onDismissClick();
    }

    /**
     * Stays null until setOnDismissClickListener is called; until then, taps on "done" are
     * ignored.
     */
    private DismissListener dismissListener;

    public ImportKeyboard(Context context) {
        this(context, null);
    }

    public ImportKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#D2D5DB"));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        bar.setBackgroundColor(Color.parseColor("#F5F5F5"));
        TextView title = new TextView(context);
        title.setText("安全键盘");
        title.setTextColor(Color.parseColor("#999999"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        title.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 lets the title fill the bar and pushes "done" to the right edge.
        bar.addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView done = new TextView(context);
        done.setText("完成");
        done.setTextColor(context.getResources().getColor(R.color.common_blue));
        done.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        int pad = Utility.dpToPx(context, 12.0F);
        // Vertical padding is half the horizontal padding, which enlarges the tap area around the
        // short label.
        done.setPadding(pad, pad / 2, pad, pad / 2);
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissListener != null) {
                    dismissListener.onDismissClick();
                }
            }
        });
        bar.addView(done);
        // The bar is always 40dp tall, whatever its text size.
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dpToPx(context, 40.0F)));

        // Created with null attributes, so it uses default styling and shows nothing until
        // setKeyboard is called on it.
        KeyboardView keyboardView = new KeyboardView(context, null);
        // findViewById(R.id.keyboard_view) on this panel relies on this id.
        keyboardView.setId(R.id.keyboard_view);
        addView(keyboardView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnDismissClickListener(DismissListener listener) {
        // A later call replaces the earlier listener, and passing null turns the button off.
        this.dismissListener = listener;
    }
}
