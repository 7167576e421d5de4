package com.ralbemex.ui;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Pages rotate about the Y axis by 180 degrees per page of offset, and both neighbours are shifted
 * down by half their height; the page at rest is not.
 */
public class FlipPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off to the left.
        } else if (position <= 0) {   //to left transition
            // At -0.5 the rotation is -90 degrees, edge-on, so from there the page is hidden. At
            // -0.25 it turns -45 degrees and stays visible.
            if(position < -0.5f){
                view.setVisibility(View.INVISIBLE);
                ViewHelper.setTranslationX(view,0);
            }else{
                ViewHelper.setTranslationX(view,0);
                view.setVisibility(View.VISIBLE);
            }
            ViewHelper.setTranslationY(view, position == 0 ? 0 : 0.5f * pageHeight);
            ViewHelper.setRotationY(view, 180 * position);
        } else if (position <= 1) { // to right transition
            ViewHelper.setTranslationX(view, 0);
            ViewHelper.setTranslationY(view, 0.5f * pageHeight);
            ViewHelper.setRotationY(view, 180 * position);

        } else { // (1,+Infinity]
            // This page is way off to the right.
        }
    }
}
