/*
 * Fills a grid of decoration subcategories with a name, a logo and a delete badge, and forwards
 * taps to a SubCategoryListener. Delete mode is read from each item. While it is on, plain taps do
 * nothing, and non-system items show the badge, which flags the item deleted and reports it. Long
 * presses are reported whenever a listener is set, and every call to notifyDataSetChanged also
 * tells the listener.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.DecorationSubCategoryData;
import com.ralbemex.data.RalbemexMap;

public class SubCategoryGridAdapter extends BaseListAdapter<DecorationSubCategoryData> {
    private SubCategoryListener listener;

    public SubCategoryGridAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.decoration_subcategory_grid_item, parent, false);
        }

        TextView subCategoryName = ViewHolderUtil.findView(convertView, R.id.sub_category_name);
        ImageView logo = ViewHolderUtil.findView(convertView, R.id.logo);
        ImageView delete = ViewHolderUtil.findView(convertView, R.id.delete);
        ViewHolderUtil.findView(convertView, R.id.toollist_item_top_line);
        ViewHolderUtil.findView(convertView, R.id.toollist_item_left_line);
        ViewHolderUtil.findView(convertView, R.id.toollist_item_right_line);
        ViewHolderUtil.findView(convertView, R.id.toollist_item_bottom_line);

        final DecorationSubCategoryData subCategory = items.get(position);
        // System subcategories never show the badge, even in delete mode.
        if (subCategory.isShowDelete() && !subCategory.isSystem()) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The item is flagged only when a listener is there to receive it.
                        subCategory.setIsDelete(1);
                        listener.onItemDelete(subCategory);
                    }
                }
            });
        } else {
            delete.setVisibility(View.GONE);
        }

        subCategoryName.setText(subCategory.getName());
        logo.setImageResource(RalbemexMap.getSubCategoryLogo(subCategory));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection is ignored while the item is in delete mode.
                if (listener != null && !subCategory.isShowDelete()) {
                    subCategory.setSelected(true);
                    listener.onItemSelected(subCategory);
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    listener.onItemLongPressed(subCategory);
                }
                // Returning true consumes the long press, so the plain click listener does not
                // also fire for the same press.
                return true;
            }
        });

        return convertView;
    }

    public void setListener(SubCategoryListener listener){
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The listener is told after the grid has been asked to refresh, and this happens for
        // every caller of this method.
        if(listener != null){
            listener.onDataChanged();
        }
    }

    public interface SubCategoryListener {
        void onItemSelected(DecorationSubCategoryData data);
        void onItemDelete(DecorationSubCategoryData data);
        void onItemLongPressed(DecorationSubCategoryData data);
        void onDataChanged();
    }
}
