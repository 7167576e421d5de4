/*
 * The constructor takes the add button's drawable from the drawable_add attribute and falls back
 * to add_bigger when it is absent or no attributes are given. buildViews then stacks the title
 * bar, the total label and amount, the budget line and the bottom row. Nothing here sets texts or
 * click listeners. getAddImg hands out the add button for that, and setExpenditureAndBudget
 * forwards numbers to the private BudgetLine, which only redraws.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.AttrIds;
import com.ralbemex.util.Utility;

/**
 * Header of the decoration tally book: a bar with back, book list and record buttons, the total
 * expenditure, a line showing how much of the budget is spent, the budget (or an "add budget"
 * prompt) and the add-record button drawn with drawable_add. The screen finds the parts by id
 * (back, book, record, total_expenditure, add_budget, budget_view, budget) and fills the texts.
 */
public class DecorationTallyBookHeader extends LinearLayout {

    /**
     * Both fields are set in buildViews, which the constructor calls, so neither is null once
     * construction ends.
     */
    private ImageView addImage;
    private BudgetLine budgetLine;

    public DecorationTallyBookHeader(Context context) {
        this(context, null);
    }

    public DecorationTallyBookHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        Drawable addDrawable = null;
        if (attrs != null) {
            // The TypedArray is recycled right after the one drawable is read from it.
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.DecorationTallyBookHeader);
            addDrawable = a.getDrawable(AttrIds.StyleableAttrs.DecorationTallyBookHeader_drawable_add);
            a.recycle();
        }
        if (addDrawable == null) {
            addDrawable = context.getResources().getDrawable(R.drawable.add_bigger);
        }
        setOrientation(VERTICAL);
        setBackgroundColor(context.getResources().getColor(R.color.decoration_green));
        buildViews(context, addDrawable);
    }

    private void buildViews(Context context, Drawable addDrawable) {
        int pad = Utility.dpToPx(context, 12.0F);
        int barHeight = Utility.dpToPx(context, 48.0F);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        ImageView back = new ImageView(context);
        back.setId(R.id.back);
        back.setImageResource(R.drawable.arrow_back_white);
        back.setPadding(pad, pad, pad, pad);
        // Square at bar height, so the back icon with its 12dp padding sits in a 48dp square.
        bar.addView(back, new LayoutParams(barHeight, barHeight));
        TextView title = createText(context, "装修记账", 18);
        title.setGravity(Gravity.CENTER);
        // The title takes the width between the back icon and the two text buttons and centres
        // itself there. It is centred in that gap, not across the whole bar.
        bar.addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView book = createText(context, "账本", 15);
        book.setId(R.id.book);
        book.setPadding(pad, pad, pad, pad);
        bar.addView(book);
        TextView record = createText(context, "明细", 15);
        record.setId(R.id.record);
        record.setPadding(pad, pad, pad, pad);
        bar.addView(record);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        TextView totalLabel = createText(context, "总支出(元)", 13);
        totalLabel.setGravity(Gravity.CENTER);
        addView(totalLabel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Shows "0.00" until the screen writes the real total into total_expenditure.
        TextView total = createText(context, "0.00", 30);
        total.setId(R.id.total_expenditure);
        total.setGravity(Gravity.CENTER);
        addView(total, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        budgetLine = new BudgetLine(context);
        LayoutParams lineParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dpToPx(context, 6.0F));
        // The line is inset twice the padding on each side, matching the bottom row's left
        // padding, so it starts where the budget text starts.
        lineParams.setMargins(pad * 2, pad, pad * 2, 0);
        addView(budgetLine, lineParams);

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setPadding(pad * 2, pad, pad, pad);
        TextView addBudget = createText(context, "+ 设置预算", 14);
        addBudget.setId(R.id.add_budget);
        bottom.addView(addBudget, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout budgetView = new LinearLayout(context);
        budgetView.setId(R.id.budget_view);
        budgetView.setOrientation(HORIZONTAL);
        budgetView.addView(createText(context, "预算:", 14));
        TextView budget = createText(context, "", 14);
        budget.setId(R.id.budget);
        budgetView.addView(budget);
        // At first the budget part is hidden and the add-budget prompt is shown. Both have weight
        // 1 in the same row, so when both are visible they split the space before the add button.
        budgetView.setVisibility(GONE);
        bottom.addView(budgetView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addImage = new ImageView(context);
        addImage.setImageDrawable(addDrawable);
        int addSize = Utility.dpToPx(context, 44.0F);
        bottom.addView(addImage, new LayoutParams(addSize, addSize));
        addView(bottom, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView createText(Context context, String text, int sp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return view;
    }

    /** The add-record button. */
    public View getAddImg() {
        return addImage;
    }

    /**
     * Updates the budget line: the spent share of the budget, full and red once the expenditure
     * passes it. A budget of zero or less shows an empty line.
     */
    public void setExpenditureAndBudget(float expenditure, float budget) {
        // Only the line changes here; the total and budget texts keep whatever the screen set
        // through their ids.
        budgetLine.setValues(expenditure, budget);
    }

    private static class BudgetLine extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private float ratio;
        private boolean over;

        BudgetLine(Context context) {
            super(context);
        }

        void setValues(float expenditure, float budget) {
            if (budget > 0) {
                // Clamped to 0..1. With a budget of 100, an expenditure of 40 gives 0.4, 150 gives
                // 1 with over set, and a negative expenditure gives 0.
                ratio = Math.max(0, Math.min(1, expenditure / budget));
                over = expenditure > budget;
            } else {
                // A budget of zero or less skips the division, which for 0 would give infinity or
                // NaN, and leaves the line empty and not red.
                ratio = 0;
                over = false;
            }
            // invalidate only schedules onDraw; the size does not change, so no new layout is
            // requested.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = getHeight() / 2f;
            paint.setColor(0x55FFFFFF);
            rect.set(0, 0, getWidth(), getHeight());
            // The full-width track is drawn first in translucent white. The spent part is drawn
            // over it with the same corner radius, so both ends stay round.
            canvas.drawRoundRect(rect, radius, radius, paint);
            if (ratio > 0) {
                paint.setColor(over ? Color.parseColor("#E53935") : Color.WHITE);
                // The fill is the ratio's share of the width; ratio 0.4 on a 300px line fills
                // 120px.
                rect.set(0, 0, getWidth() * ratio, getHeight());
                canvas.drawRoundRect(rect, radius, radius, paint);
            }
        }
    }
}
