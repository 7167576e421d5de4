/*
 * Caches child lookups for each item view in a SparseArray stored as that view's tag, so a
 * recycled row skips findViewById. The parent's tag must be unset or already hold such an array.
 */
package com.ralbemex.adapter;

import android.util.SparseArray;
import android.view.View;

public final class ViewHolderUtil {

    public static <T extends View> T findView(View parent, int id) {
        SparseArray<View> childViews = (SparseArray<View>) parent.getTag();
        if(childViews == null){
            childViews = new SparseArray<View>();
            parent.setTag(childViews);
        }
        View child = childViews.get(id);
        if(child == null){
            child = parent.findViewById(id);
            childViews.put(id, child);
        }
        
        return (T) child;
    }
}
