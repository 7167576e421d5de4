/*
 * Pages a list of local drawable resource ids in a ViewPager, one full-size ImageView per id.
 * setImageIds replaces the ids and notifies, and getItemPosition makes the pager rebuild every
 * existing page so that the new ids appear. Tapping any page opens the same list screen.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.FontaListActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter2 extends PagerAdapter {
    /**
     * The adapter's own copy of the ids; setImageIds refills it rather than keeping the caller's
     * list.
     */
    ArrayList<Integer> imageIds = new ArrayList<Integer>();
    private Context context;
    /**使用universal image loader来显示图片*/
    private DisplayImageOptions displayOptions;

    public ImagePagerAdapter2(Context context) {
        this.context = context;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_defaul_rect_big)
                .showImageOnFail(R.drawable.loading_defaul_rect_big)
                .showImageForEmptyUri(R.drawable.loading_defaul_rect_big)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * A null list is ignored and keeps the current pages, while an empty list clears them all.
     */
    public void setImageIds(List<Integer> idList){
        if(idList!=null){
            imageIds.clear();
            imageIds.addAll(idList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE for every page makes ViewPager destroy and recreate them
        // all on notifyDataSetChanged. Replaced ids then show instead of old views.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Positions past the current id count get no page, and null is returned.
        if (position >= getCount()) {
            return null;
        }

        ImageView imageView = new ImageView(context);
        // FIT_XY stretches the drawable to fill the page in both directions, ignoring its aspect
        // ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setImageResource(imageIds.get(position));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does not depend on the position, so every page leads to the same screen.
                Intent it = new Intent();
                it.setClass(context, FontaListActivity.class);
                context.startActivity(it);
            }
        });
        // The view added here is also the page key returned to the pager; isViewFromObject
        // compares by identity, and destroyItem removes this same object.
        container.addView(imageView, params);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
