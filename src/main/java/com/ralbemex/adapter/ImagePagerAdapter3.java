/*
 * Pages through a list of image URLs at full size, one zoomable PhotoView per page, loaded through
 * Universal Image Loader. The constructor fixes the load options and reads the screen width once.
 * instantiateItem builds, sizes and adds a view for each page, and destroyItem removes it. Photo
 * taps go to the registered ImageTapListener with the page position and current zoom.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralbemex.chazhengxin.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 大图PagerAdapter，使用PhotoView，支持放大缩小图片
 */
public class ImagePagerAdapter3 extends PagerAdapter {
    private final String TAG = "SupermarketPagerAdapter";

    private List<String> urls;
    private Context context;
    private DisplayImageOptions imageOptions;
    private int screenWidth;
    private ImageTapListener listener;

    public ImagePagerAdapter3(List<String> urls, Context context) {
        this.urls = urls;
        this.context = context;

        // One placeholder is used while loading, on failure and for an empty URL. Images are
        // cached in memory and on disk and decoded as RGB_565, which takes two bytes per pixel
        // instead of four.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_defaul_square_big)
                .showImageOnFail(R.drawable.loading_defaul_square_big)
                .showImageForEmptyUri(R.drawable.loading_defaul_square_big)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The width is read once here, so a later rotation does not change the sizes used for new
        // pages.
        screenWidth = display.getWidth();
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself as the page key, so an identity check is the
        // match.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final PhotoView photoView = new PhotoView(container.getContext());
        photoView.setAdjustViewBounds(true);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setMaxWidth(screenWidth);
        // Height is capped at three screen widths: a screen 1080 pixels wide allows images up to
        // 3240 pixels tall, and adjustViewBounds keeps the aspect ratio.
        photoView.setMaxHeight(screenWidth * 3);
        ImageLoader.getInstance().displayImage(urls.get(position), photoView, imageOptions);
        // Added at exactly screen width, with wrap-content height.
        container.addView(photoView, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        int imagePadding = (int) context.getResources().getDimension(R.dimen.supermarket_image_margin);
        photoView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
        // The URL tag lets code holding the view tell which image it shows.
        photoView.setTag(urls.get(position));
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Called without a null check, so a listener must be set before any page is
                // tapped.
                listener.onTap(view, x, y, position, photoView.getScale());
            }
        });

        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setOnImageTapListener(ImageTapListener listener) {
        this.listener = listener;
    }

    public interface ImageTapListener {
        public void onTap(View view, float x, float y, int position, float scale);
    }
}
