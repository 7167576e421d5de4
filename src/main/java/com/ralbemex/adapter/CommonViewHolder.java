/*
 * Wraps one inflated list item and stores itself in the root view's tag so later calls can reuse
 * it. get() either inflates a new holder or returns the one found in convertView's tag.
 * findViewById caches child lookups by id, and the setter helpers go through that cache.
 * setImageUrl builds its image options lazily, using the placeholder from the first call.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class CommonViewHolder {
    
    private SparseArray<View> views = new SparseArray<View>();
    private DisplayImageOptions.Builder optionsBuilder;
    private DisplayImageOptions imageOptions;
    private int position;
    private Context context;
    
    private LayoutInflater inflater;
    private View rootView;
    
    private CommonViewHolder(Context context, int layoutId, ViewGroup parent, int position){
        this.context = context;
        
        inflater = LayoutInflater.from(this.context);
        rootView = inflater.inflate(layoutId, parent, false);
        rootView.setTag(this);
        
        this.position = position;
        optionsBuilder = new DisplayImageOptions.Builder().
                cacheInMemory(true).
                cacheOnDisk(true).
                bitmapConfig(Bitmap.Config.RGB_565);
    }
    
    /**
     * When convertView is non-null, layoutId and position are ignored and its tag is returned. Its
     * tag must therefore hold a CommonViewHolder made by this class, or the cast fails.
     */
    public static CommonViewHolder get(Context context, View convertView, int layoutId, ViewGroup parent, int position){
        if(convertView == null){
            return new CommonViewHolder(context, layoutId, parent, position);
        }else{
            return (CommonViewHolder) convertView.getTag();
        }
    }
    
    public View getRootView(){
        return rootView;
    }
    
    /**
     * find a child view by id which is in the item view
     */
    public <T extends View> T findViewById(int id){
        // A lookup that finds nothing stores null, so the same id is searched again on the next
        // call.
        View child = views.get(id);
        if(child == null){
            child = rootView.findViewById(id);
            views.put(id, child);
        }
        
        // This is an unchecked cast, so the caller's target type must match the real view or a
        // ClassCastException is raised at the call site.
        return (T) child;
    }
    
    /**
     * set the textView's text content, of which the id is viewId
     */
    public void setText2(int viewId, String text){
        TextView txt = findViewById(viewId);
        txt.setText(text);
    }
    
    /**
     * set the imageView with a drawable resource, of which the id is viewId
     */
    public void setImageRes(int viewId, int resId){
        ImageView imgView = findViewById(viewId);
        imgView.setImageResource(resId);
    }
    
    /**
     * set the imageView with a image url, of which the id is viewId
     */
    public void setImageUrl(int viewId, String imageUrl, int defaultRes){
        // Options are built only on the first call. Later calls on the same holder reuse them, so
        // a different defaultRes then affects only the displayImageChecked argument.
        if(imageOptions == null){
            imageOptions = optionsBuilder.
                    showImageOnLoading(defaultRes).
                    showImageOnFail(defaultRes).
                    showImageForEmptyUri(defaultRes).
                    build();
        }
        ImageView imgView = findViewById(viewId);
        Utility.displayImageChecked(context, imgView, imageUrl, defaultRes, imageOptions);
    }

}
