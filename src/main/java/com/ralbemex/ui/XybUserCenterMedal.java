/*
 * Draws a medal of fixed shape whose colour and text come from the last score passed to
 * setMedalData. setMedalData stores the score, the level name and the colour in fields and
 * invalidates, and onDraw reads only those fields, so the view shows the grey no-score state until
 * the first call. onMeasure asks for a 64dp square plus a quarter more height for the ribbon
 * tails, and onDraw fits the badge into whatever size it is given.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralbemex.credit.FragmentCIXyb;
import com.ralbemex.util.Utility;

/**
 * Credit medal of the user centre: a round badge with two ribbon tails, coloured by the score's
 * credit level, showing the score and the level name. Without a score (empty or "0") it is a
 * grey badge asking the user to look up the credit.
 */
public class XybUserCenterMedal extends View {

    /** Badge colours from the lowest level to the highest. */
    private static final int[] LEVEL_COLORS = {
            Color.parseColor("#9E9E9E"), Color.parseColor("#FB8C00"), Color.parseColor("#43A047"),
            Color.parseColor("#1E88E5"), Color.parseColor("#8E24AA")};
    private static final int NO_SCORE_COLOR = Color.parseColor("#BDBDBD");

    private String score;
    private String levelName;
    /**
     * A null score means the no-score state, and the colour starts as the matching grey.
     */
    private int color = NO_SCORE_COLOR;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reset and rebuilt on each draw rather than allocated there.
     */
    private final Path ribbon = new Path();

    public XybUserCenterMedal(Context context) {
        this(context, null);
    }

    public XybUserCenterMedal(Context context, AttributeSet attrs) {
        super(context, attrs);
        scorePaint.setColor(Color.WHITE);
        scorePaint.setTextAlign(Paint.Align.CENTER);
        scorePaint.setFakeBoldText(true);
        namePaint.setColor(Color.WHITE);
        namePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMedalData(String creditScore) {
        if (TextUtils.isEmpty(creditScore) || "0".equals(creditScore)) {
            score = null;
            levelName = null;
            color = NO_SCORE_COLOR;
        } else {
            score = creditScore;
            int position = FragmentCIXyb.getLevelPosition(creditScore);
            levelName = FragmentCIXyb.getLevelName2(position);
            // The level position is clamped into the table, so -1 gives the lowest colour and 7
            // the highest.
            color = LEVEL_COLORS[Math.max(0, Math.min(LEVEL_COLORS.length - 1, position))];
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Utility.dpToPx(getContext(), 64.0F);
        int width = resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // With 64dp at density 2, this asks for 128 px wide and 160 px high before padding;
        // resolveSize lets an exact or tighter parent size win.
        int height = resolveSize(size + size / 4 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // the badge takes 4/5 of the height, the ribbon tails the rest
        float radius = Math.min(w / 2f, h * 0.4f);
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + radius;
        // Padding that leaves no room gives a radius of zero or less, and then nothing is drawn.
        if (radius <= 0) {
            return;
        }

        badgePaint.setColor(darker(color));
        ribbon.reset();
        float tailTop = cy + radius * 0.5f;
        // For a 128 x 160 area, radius is 64, the tails start 32 px below the centre and end at
        // cy+96, which is the bottom of the area.
        float tailBottom = Math.min(getPaddingTop() + h, cy + radius * 1.5f);
        ribbon.moveTo(cx - radius * 0.6f, tailTop);
        ribbon.lineTo(cx - radius * 0.7f, tailBottom);
        ribbon.lineTo(cx - radius * 0.35f, tailBottom - radius * 0.2f);
        ribbon.lineTo(cx - radius * 0.1f, tailBottom);
        ribbon.lineTo(cx, tailTop);
        ribbon.close();
        ribbon.moveTo(cx + radius * 0.6f, tailTop);
        ribbon.lineTo(cx + radius * 0.7f, tailBottom);
        ribbon.lineTo(cx + radius * 0.35f, tailBottom - radius * 0.2f);
        ribbon.lineTo(cx + radius * 0.1f, tailBottom);
        ribbon.lineTo(cx, tailTop);
        ribbon.close();
        // The tails are drawn before the circles so that the badge covers their tops.
        canvas.drawPath(ribbon, badgePaint);

        canvas.drawCircle(cx, cy, radius, badgePaint);
        badgePaint.setColor(color);
        // The inner disc at 85% of the radius leaves a darker outer ring 0.15 radius wide.
        canvas.drawCircle(cx, cy, radius * 0.85f, badgePaint);

        String main = score != null ? score : "?";
        scorePaint.setTextSize(radius * (score != null ? 0.6f : 0.8f));
        namePaint.setTextSize(radius * 0.3f);
        String sub = score != null ? levelName : "查信用";
        Paint.FontMetrics fm = scorePaint.getFontMetrics();
        // With no line below, the main text is centred vertically on cy; otherwise its baseline
        // sits just below the centre and the level name hangs under it.
        float mainBaseline = TextUtils.isEmpty(sub) ? cy - (fm.ascent + fm.descent) / 2f : cy + radius * 0.1f;
        canvas.drawText(main, cx, mainBaseline, scorePaint);
        if (!TextUtils.isEmpty(sub)) {
            canvas.drawText(sub, cx, mainBaseline - namePaint.getFontMetrics().ascent + radius * 0.05f, namePaint);
        }
    }

    private static int darker(int color) {
        // Each channel is scaled to 4/5 with integer division, so 255 becomes 204; Color.rgb makes
        // the result opaque.
        return Color.rgb(Color.red(color) * 4 / 5, Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5);
    }
}
