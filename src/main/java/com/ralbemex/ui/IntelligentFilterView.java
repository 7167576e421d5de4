/*
 * Lays out a vertical column: subtitle, a RecyclerView grid, tip and submit button. setFilterData
 * must be called before any tap: it builds the adapter whose item callback drives applySelection,
 * and submit does nothing while no data is set. applySelection changes the selected flags on
 * filterData's items in place and refreshes the grid. submit reads those flags back, stores the
 * joined ids in filterData and then notifies the submit listener.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.adapter.IntelligentFilterAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.IntelligentFilterData;
import com.ralbemex.data.IntelligentFilterItemData;
import com.ralbemex.util.Utility;

/**
 * One page of the card-application filter: the subtitle, a grid of options in the page's
 * column count, the tip and the submit button. Options toggle on tap (one at a time unless the
 * page is multi-select; an exclusive option such as "暂无" clears the others and is cleared by
 * them). Choosing a star option is reported to the star listener. Submit reports the chosen ids
 * joined by commas, or asks for a choice when none is made and the page needs one.
 */
public class IntelligentFilterView extends LinearLayout {

    public interface OnSubmitListener {
        void onSubmit(String submitVal);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(IntelligentFilterItemData data);
    }

    private final TextView subTitleView;
    private final RecyclerView gridView;
    private final TextView tipView;
    private final TextView submitButton;
    /**
     * Shared with the adapter; selection flags are changed on its items in place, so both see the
     * same state.
     */
    private IntelligentFilterData filterData;
    private IntelligentFilterAdapter adapter;
    private OnSubmitListener submitListener;
    private OnItemSelectedListener starListener;

    public IntelligentFilterView(Context context) {
        this(context, null);
    }

    public IntelligentFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = Utility.dpToPx(context, 15.0F);
        setPadding(pad, pad, pad, pad);

        subTitleView = new TextView(context);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        subTitleView.setTextColor(Color.parseColor("#999999"));
        subTitleView.setGravity(Gravity.CENTER);
        addView(subTitleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        gridView = new RecyclerView(context);
        gridView.setOverScrollMode(OVER_SCROLL_NEVER);
        LayoutParams gridParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gridParams.topMargin = pad;
        addView(gridView, gridParams);

        tipView = new TextView(context);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tipView.setTextColor(Color.parseColor("#999999"));
        tipView.setGravity(Gravity.CENTER);
        LayoutParams tipParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = pad / 2;
        addView(tipView, tipParams);

        submitButton = new TextView(context);
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        submitButton.setTextColor(Color.WHITE);
        submitButton.setBackgroundColor(context.getResources().getColor(R.color.apply_card_common));
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        LayoutParams submitParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dpToPx(context, 44.0F));
        submitParams.topMargin = pad;
        addView(submitButton, submitParams);
    }

    public void setFilterData(IntelligentFilterData data) {
        this.filterData = data;
        showText(subTitleView, data.getSubTitle());
        showText(tipView, data.getTip());
        // Falls back to "确定" when the page gives no button text.
        submitButton.setText(TextUtils.isEmpty(data.getBtnText()) ? "确定" : data.getBtnText());
        // GridLayoutManager needs a span count of at least 1, so a column count of 0 or less
        // becomes one column.
        gridView.setLayoutManager(new GridLayoutManager(getContext(), Math.max(1, data.getColumNum())));
        // Each call builds a fresh adapter, so the grid reflects only the latest data.
        adapter = new IntelligentFilterAdapter(getContext(), data);
        adapter.setOnItemClickListener(new IntelligentFilterAdapter.OnFilterItemClickListener() {
            @Override
            public void onFilterItemSelected(IntelligentFilterItemData itemData) {
                applySelection(itemData);
            }
        });
        gridView.setAdapter(adapter);
    }

    private void showText(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the view, so it leaves no blank gap.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setOnSubmitListener(OnSubmitListener listener) {
        this.submitListener = listener;
    }

    public void setOnStarClickListener(OnItemSelectedListener listener) {
        this.starListener = listener;
    }

    /** changed is a copy of the tapped option carrying its new selected state. */
    private void applySelection(IntelligentFilterItemData changed) {
        // On a single-choice page a tap always selects, so tapping the chosen option again does
        // not clear it. A multi-select page takes the toggled state carried by the copy.
        boolean nowSelected = filterData.isMultiSelect() ? changed.isSelected() : true;
        boolean newlySelected = false;
        for (IntelligentFilterItemData item : filterData.getItemDataList()) {
            if (item.getItemId() == changed.getItemId()) {
                // a single-choice page keeps one option chosen
                newlySelected = nowSelected && !item.isSelected();
                item.setIsSelected(nowSelected);
            } else if (!filterData.isMultiSelect()) {
                item.setIsSelected(false);
            } else if (nowSelected && (changed.isExclusive() || item.isExclusive())) {
                item.setIsSelected(false);
            }
        }
        // Refreshes the whole grid, since one tap can change several tiles.
        adapter.notifyDataSetChanged();
        // Passes the tapped copy, not the list item, to the listener.
        if (newlySelected && changed.isStar() && starListener != null) {
            starListener.onItemSelected(changed);
        }
    }

    private void submit() {
        // Before setFilterData a tap on the button does nothing.
        if (filterData == null) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (IntelligentFilterItemData item : filterData.getItemDataList()) {
            if (item.isSelected()) {
                // Ids are joined in list order, e.g. items 3 and 7 selected give "3,7".
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(item.getItemId());
            }
        }
        // If the page allows an empty choice, an empty string is submitted instead of showing the
        // toast.
        if (ids.length() == 0 && !filterData.isAllowEmpty()) {
            Toast.makeText(getContext(), "请至少选择一项", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before the listener runs, so code reading filterData from the callback sees the
        // new selection.
        filterData.setSelecteds(ids.toString());
        if (submitListener != null) {
            submitListener.onSubmit(ids.toString());
        }
    }
}
