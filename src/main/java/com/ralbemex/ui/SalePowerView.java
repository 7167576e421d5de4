/*
 * Shows a row of five icons, each full, half or empty, chosen from a level number. Icon resources
 * come from CustomRatingBar style attributes, with built-in drawables as fallbacks. setTypeData
 * rebuilds all five child ImageViews on each call, and construction starts the row at level 0.
 */
package com.ralbemex.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.AttrIds;
import com.ralbemex.util.Utility;

/**
 * 优惠力度view .
 */
public class SalePowerView extends LinearLayout {
    private int fullIcon;// 满
    private int halfIcon;// 半
    private int emptyIcon;// 空

    private int defaultFullIcon;
    private int defaultHalfIcon;
    private int defaultEmptyIcon;

    private Context context;

    public SalePowerView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public SalePowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    @TargetApi(11)
    public SalePowerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context,AttributeSet attrs) {
        this.context = context;
        // The defaults must be set before applyTypedArray, which falls back to them for any
        // attribute left unset.
        defaultFullIcon = R.drawable.salepower_full;
        defaultHalfIcon = R.drawable.salepower_half;
        defaultEmptyIcon = R.drawable.salepower_empty;
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.CustomRatingBar);
        applyTypedArray(a);
        setTypeData(0);
    }

    public void setTypeData(int level) {
        removeAllViews();
        // Icon j is full when level >= 2j+1, half when level equals 2j, and empty otherwise. Level
        // 5 gives three full and two empty icons. Level 4 gives two full, one half and two empty.
        // Level 0 gives a half first icon followed by four empty ones.
        for (int j = 0; j < 5; j++) {
            int idr = emptyIcon;
            if (level >= j * 2 + 1) {
                idr = fullIcon;
            } else if (level == j * 2) {
                idr = halfIcon;
            }
            ImageView imageView = new ImageView(context);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            // The 2 dp margins on both sides space neighbouring icons 4 dp apart.
            params.setMargins(Utility.dpToPx(context, 2), 0, Utility.dpToPx(context, 2), 0);
            imageView.setLayoutParams(params);
            imageView.setImageResource(idr);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            addView(imageView);
        }
    }

    /**
     * Reads attribute positions 0, 1 and 2 as the full, half and empty icons, then recycles the
     * array, so a caller must not use it afterwards. A null array keeps all three defaults.
     */
    public void applyTypedArray(TypedArray a) {
        if (a == null) {
            fullIcon = defaultFullIcon;
            halfIcon = defaultHalfIcon;
            emptyIcon = defaultEmptyIcon;
        } else {
            fullIcon = a.getResourceId(0, defaultFullIcon);
            halfIcon = a.getResourceId(1, defaultHalfIcon);
            emptyIcon = a.getResourceId(2, defaultEmptyIcon);
            a.recycle();
        }
    }

}
