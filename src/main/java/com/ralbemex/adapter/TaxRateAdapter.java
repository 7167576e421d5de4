/*
 * Feeds a looping picker whose first slot is a custom rate entry row and whose other slots are the
 * names of WheelData items. Position 0 uses the tax_zhekou layout and each later position uses the
 * tax_year layout, with position p showing item p - 1. Two selection indices set from outside
 * decide the color of the entry row's unit label.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.WheelData;
import com.ralbemex.util.ListUtils;

public class TaxRateAdapter extends LoopPagerAdapter<WheelData> {
    /**
     * Set from outside through the setters, and read only when binding position 0.
     */
    private int jiShuSelectPosition;
    private int zheKouSelectPosition;

    private Context context;

    public TaxRateAdapter(Context context){
        this.context = context;
    }

    public void setJiShuSelectPosition(int jiShuSelectPosition) {
        this.jiShuSelectPosition = jiShuSelectPosition;
    }

    public void setZheKouSelectPosition(int zheKouSelectPosition) {
        this.zheKouSelectPosition = zheKouSelectPosition;
    }

    @Override
    public int getItemViewType(int position) {
        // There are two view types: 0 for the custom rate row at the first position, and 1 for
        // every item row.
        if(position == 0){
            return 0;
        }
        return 1;
    }

    @Override
    public int getCount() {
        if(ListUtils.isEmpty(items)){
            return 0;
        }
        // Adds visibleCount - 1 slots to the item count, so 5 items and 3 visible slots give 7.
        return items.size() + visibleCount - 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call, whatever convertView holds, so each holder read
        // below is the one just stored in the tag.
        ZheKouHolder zheKouHolder = null;
        TaxYearHolder taxYearHolder = null;
        switch (getItemViewType(position)){
            case 0:
                convertView = LayoutInflater.from(context).inflate(R.layout.tax_zhekou, null);
                zheKouHolder = new ZheKouHolder();
                zheKouHolder.editView = (TextView) convertView.findViewById(R.id.edit);
                zheKouHolder.unitView = (TextView) convertView.findViewById(R.id.unit);
                convertView.setTag(zheKouHolder);
                break;
            case 1:
                convertView = LayoutInflater.from(context).inflate(R.layout.tax_year, null);
                taxYearHolder = new TaxYearHolder();
                taxYearHolder.itemNameView = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(taxYearHolder);
                break;
        }

        switch (getItemViewType(position)){
            case 0:
                zheKouHolder = (ZheKouHolder) convertView.getTag();
                break;
            case 1:
                taxYearHolder = (TaxYearHolder) convertView.getTag();
                break;
        }

        switch (getItemViewType(position)){
            case 0:
                zheKouHolder.editView.setText("请输入自定义利率");
                Log.e("pos", position + "");
                Log.e("mZheKouSelectPosition", zheKouSelectPosition + "");
                Log.e("mJiShuSelectPosition", jiShuSelectPosition + "");
                // This case runs only at position 0, so the check reduces to jiShuSelectPosition
                // being non-zero and zheKouSelectPosition being 0. Then the unit turns
                // limit_phone_text_color; otherwise it is dark_black.
                if (jiShuSelectPosition != 0 && zheKouSelectPosition == 0 && position == zheKouSelectPosition){
                    zheKouHolder.unitView.setTextColor(ContextCompat.getColor(context,R.color.limit_phone_text_color));
                } else {
                    zheKouHolder.unitView.setTextColor(ContextCompat.getColor(context,R.color.dark_black));
                }
                break;
            case 1:
                // Shifted by one because position 0 is taken by the custom rate row, so position 1
                // shows the first item.
                taxYearHolder.itemNameView.setText(items.get(position - 1).getName());
                break;
        }

        return convertView;
    }

    /**
     * Holds the name label of an item row.
     */
    private class TaxYearHolder{
        TextView itemNameView;
    }

    /**
     * Holds the entry label and unit label of the custom rate row.
     */
    private class ZheKouHolder{
        TextView editView;
        TextView unitView;
    }
}
