/*
 * Lists privilege banners, one remotely loaded image per PrivilegeItemData, all sharing one set of
 * display options. Tapping a banner passes its action type, title and two parameters to
 * Utility.openPageByType. Items are copied in through setItems.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.PrivilegeItemData;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class PrivilegeAdapter extends BaseAdapter {

    private ArrayList<PrivilegeItemData> items;
    private Context context;
    DisplayImageOptions displayOptions;

    public PrivilegeAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<PrivilegeItemData>();

        // While loading, a privilege-specific placeholder is shown; failures and empty URIs fall
        // back to the big rectangular placeholder.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_privilege_loading)
                .showImageOnFail(R.drawable.loading_defaul_rect_big)
                .showImageForEmptyUri(R.drawable.loading_defaul_rect_big)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, not the PrivilegeItemData at that position.
        return position;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the root's layout attributes from XML are not turned
            // into layout params.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.credit_privilege_item, null);
        }
        ImageView imageView = ViewHolderUtil.findView(convertView,
                R.id.credit_privilege_img);
        final PrivilegeItemData item = items.get(position);
        Utility.displayImage2(imageView, item.getImageUrl(),
                R.drawable.loading_defaul_rect_big, displayOptions);

        // The handler is set on the image rather than the row, and it captures this position's
        // item.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.openPageByType(context, "", item.getActionType(),
                        item.getTitle(), item.getParam01(), item.getParam02());
            }
        });
        return convertView;
    }

    /**
     * Copies the given entries into the adapter's own list; no change notification is sent here.
     */
    public void setItems(ArrayList<PrivilegeItemData> items) {
        this.items.clear();
        this.items.addAll(items);
    }
}
