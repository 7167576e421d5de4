/*
 * The constructor builds a centred title-and-arrow group that takes the bar's free width, and a
 * divider that stays GONE until showDivider. The checked state lives in the bar and is read by the
 * inner ArrowView while it draws, so setChecked only needs to repaint the arrow. setTitleColor
 * gives the title and the arrow the same colour.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

/**
 * One tab of a filter bar: a title with a small triangle that points down, and up while the
 * tab is checked (its drop-down open). An optional divider line closes it on the right.
 */
public class DownMenuBar extends LinearLayout {

    private final TextView titleView;
    private final ArrowView arrowView;
    private final View divider;
    private boolean checked;

    public DownMenuBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int height = Utility.dpToPx(context, 40.0F);
        // The minimum height and the 40dp content height keep the bar the same height even when
        // the title is empty.
        setMinimumHeight(height);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setTextColor(context.getResources().getColor(R.color.filter_title_color));
        content.addView(titleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        arrowView = new ArrowView(context);
        int arrowSize = Utility.dpToPx(context, 8.0F);
        LayoutParams arrowParams = new LayoutParams(arrowSize, arrowSize);
        arrowParams.leftMargin = Utility.dpToPx(context, 4.0F);
        content.addView(arrowView, arrowParams);
        // Weight 1 with zero width gives the title group all the width the one-pixel divider does
        // not use.
        addView(content, new LayoutParams(0, height, 1));

        divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        divider.setVisibility(GONE);
        // One pixel wide and half the bar height, so the divider marks the border without touching
        // the top or bottom edge.
        LayoutParams dividerParams = new LayoutParams(1, height / 2);
        addView(divider, dividerParams);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
        // The arrow takes the same colour, so a tinted tab tints both parts.
        arrowView.setColor(color);
    }

    /** Size in sp, as TextView.setTextSize takes it. */
    public void setTitleTextSize(float size) {
        titleView.setTextSize(size);
    }

    public void showDivider() {
        divider.setVisibility(VISIBLE);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Only the arrow depends on checked, so only the arrow is invalidated.
        arrowView.invalidate();
    }

    private class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ArrowView(Context context) {
            super(context);
            // Starts in the same resource colour as the title, so both match before any
            // setTitleColor call.
            paint.setColor(context.getResources().getColor(R.color.filter_title_color));
        }

        void setColor(int color) {
            paint.setColor(color);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            path.reset();
            if (checked) {
                // When checked, the base runs along 75% of the height and the tip sits at 25%, so
                // the triangle points up. In a 20px box the base is at y 15 and the tip at y 5.
                path.moveTo(0, h * 0.75f);
                path.lineTo(w, h * 0.75f);
                path.lineTo(w / 2f, h * 0.25f);
            } else {
                // When unchecked the shape is mirrored: base at 25%, tip at 75%, pointing down.
                path.moveTo(0, h * 0.25f);
                path.lineTo(w, h * 0.25f);
                path.lineTo(w / 2f, h * 0.75f);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
