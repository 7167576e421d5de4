/*
 * Pages zoomable photos decoded from the file paths in a list of SupermarketCollectData. Taps are
 * forwarded, with their page position, to the listener set through setPhotoTapListener.
 * notifyDataSetChanged and getItemPosition work together so that the pager rebuilds its current
 * pages after a data change.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralbemex.data.SupermarketCollectData;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ScanPhotosPagerAdapter extends PagerAdapter{

    private Context context;
    private PhotoTapListener listener;

    ArrayList<SupermarketCollectData> items;


    public ScanPhotosPagerAdapter(Context context){
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        PhotoView phv = new PhotoView(container.getContext());
		phv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // -1 by -1 is MATCH_PARENT for both width and height.
        container.addView(phv, -1,
				-1);
        phv.setTag(items.get(position).getImgurl());

        // The file is decoded at full size each time the page is created; if decoding returns
        // null, the view shows no image.
        phv.setImageBitmap(BitmapFactory.decodeFile(items.get(position).getImgurl()));

        phv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // The position was captured when the page was created.
                listener.onPhotoTap(view,x,y,position);
            }
        });

        return phv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private final String logTag = "ScanPhotosPagerAdapter";
    private int pendingNotifyCount = 0;
    @Override
    public void notifyDataSetChanged() {
        // Arms one POSITION_NONE answer per item before the pager asks for positions again. With
        // three items, the next three getItemPosition calls return POSITION_NONE, so those pages
        // are destroyed and recreated; later calls fall back to the default answer.
        pendingNotifyCount = getCount();
        super.notifyDataSetChanged();
    }
    @Override
    public int getItemPosition(Object object) {
        if (pendingNotifyCount > 0) {
            pendingNotifyCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    /**
     * Copies the entries into the adapter's own list; no notification is sent here.
     */
    public void setItems(ArrayList<SupermarketCollectData> items){
        this.items.clear();
        this.items.addAll(items);
    }

    public void setPhotoTapListener(PhotoTapListener listener){
        this.listener = listener;
    }

    public interface PhotoTapListener{
        void onPhotoTap(View view,float x ,float y ,int position);
    }
}
