/*
 * Turns an underscore-joined string of sale keys into a row of small icons. setTypeData clears the
 * row and maps each key to a drawable through RalbemexMap. It adds one 16 dp icon for each
 * distinct key that yields a positive resource id.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralbemex.data.RalbemexMap;
import com.ralbemex.util.Utility;

import java.util.ArrayList;

/**
 * 优惠类型view .
 */
public class SaleTypeView extends LinearLayout {
    private Context context;

    public SaleTypeView(Context context) {
        super(context);
        setContext(context);
    }

    public SaleTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public SaleTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public void setTypeData(String type) {
        removeAllViews();
        // A null or empty string leaves the row empty.
        if (!TextUtils.isEmpty(type)) {
            String[] types = type.split("_");
            ArrayList<String> tagList = new ArrayList<String>();
            for (int i = 0; i < types.length; i++) {
                // Only keys that already produced an icon are recorded, so "a_b_a" shows a and b
                // once each. A key whose lookup gave no positive id is looked up again each time
                // it repeats.
                if (tagList.indexOf(types[i]) <= -1) {
                    int salePicId = RalbemexMap.getSaleDrawableByKey(types[i]);
                    if (salePicId > 0) {
                        ImageView imageView = new ImageView(context);
                        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(Utility.dpToPx(context, 3), 0, Utility.dpToPx(context, 3), 0);
                        // The fixed 16 dp square overrides the WRAP_CONTENT sizes, and FIT_XY
                        // stretches the drawable to fill it.
                        params.width = Utility.dpToPx(context, 16);
                        params.height = Utility.dpToPx(context, 16);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setLayoutParams(params);
                        imageView.setImageResource(salePicId);
                        addView(imageView);
                        tagList.add(types[i]);
                    }
                }
            }
        }
    }

}
