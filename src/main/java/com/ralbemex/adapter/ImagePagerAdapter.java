/*
 * Pages a ViewPager through a list of image URLs, creating one full-size ImageView per page and
 * loading its URL through Utility.displayImageChecked. setUrls replaces the list and notifies, and
 * getItemPosition then makes the pager rebuild every page so that the new URLs show.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ImagePagerAdapter.
 */
public class ImagePagerAdapter extends PagerAdapter {
    
    /** The context. */
    private Context context;
	
	/** The options. */
	private DisplayImageOptions options;
	
	/** The urls. */
	ArrayList<String> urls = new ArrayList<String>();

	/**
	 * Instantiates a new image pager adapter.
	 *
	 * @param context the context
	 */
	public ImagePagerAdapter(Context context) {
        this.context = context;
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.loading_defaul_square_big)
        .showImageOnFail(R.drawable.loading_defaul_square_big)
        .showImageForEmptyUri(R.drawable.loading_defaul_square_big)
        .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Sets the urls.
	 *
	 * @param urls the new urls
	 */
	public void setUrls(List<String> urls) {
		// A null list is ignored and the current pages stay; otherwise the contents are copied
		// into the adapter's own list.
		if (urls != null) {
			this.urls.clear();
			this.urls.addAll(urls);
			notifyDataSetChanged();
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getItemPosition(java.lang.Object)
	 */
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager destroy and re-instantiate each page on
		// notifyDataSetChanged, so no page is left showing an old URL.
		return getCount() > 0 ? POSITION_NONE : POSITION_UNCHANGED;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return urls.size();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	    ImageView view = null;
        // A position past the end gets no page and a null object.
        if (position >= getCount()) {
            return view;
        }
	    view = new ImageView(context);
        // FIT_XY stretches the image to fill the page and ignores its aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Passes the rectangular placeholder resource together with options whose placeholders are
        // the square one.
        Utility.displayImageChecked(context, view, urls.get(position), R.drawable.loading_defaul_rect_big, options);
        container.addView(view, params);
        // The view itself is the page object, which the identity test in isViewFromObject relies
        // on.
        return view;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
	 */
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem added to the container.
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
