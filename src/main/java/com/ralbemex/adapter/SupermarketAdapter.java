/*
 * Lists supermarket promotions. Each row shows a rounded logo, the store name, a date range and a
 * title. setSupermarkets replaces the adapter's list and redraws, and getView reuses or inflates a
 * row, looks up its views and binds the entry at that position. Dates are formatted with the
 * shared dateFormat.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.SupermarketData;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SupermarketAdapter extends BaseAdapter{

    private Context context;
    private List<SupermarketData> supermarkets;

    private DisplayImageOptions imageOptions;

    /**
     * These hold the views of the row most recently bound in getView and are reassigned on every
     * call.
     */
    private ImageView logoView;
    private TextView nameView;
    private TextView durationView;
    private TextView titleView;

    /**
     * Static, so all instances share one formatter. It keeps month and day only, so 5 March
     * becomes "03.05".
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd");

    public SupermarketAdapter(Context context) {
        this.context = context;
        supermarkets = new ArrayList<SupermarketData>();

        // Logos use one placeholder for every state and are cached in memory and on disk. Their
        // corners are rounded by 4 dp, converted to pixels for this context.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_default_square_mid)
                .showImageOnFail(R.drawable.loading_default_square_mid)
                .showImageForEmptyUri(R.drawable.loading_default_square_mid)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(Utility.dpToPx(context, 4.0F)))
                .build();

    }

    public void setSupermarkets(List<SupermarketData> supermarkets) {
        this.supermarkets.clear();
        // Copies the given elements, so the adapter does not hold the caller's list.
        this.supermarkets.addAll(supermarkets);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return supermarkets.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the data object at that position.
        return supermarkets.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.supermarket_list_item,viewGroup,false);
        }

        logoView = (ImageView) ViewHolderUtil.findView(view, R.id.supermarket_logo);
        nameView = (TextView) ViewHolderUtil.findView(view, R.id.supermarket_name);
        durationView = (TextView) ViewHolderUtil.findView(view, R.id.supermarket_durationtime);
        titleView = (TextView) ViewHolderUtil.findView(view, R.id.supermarket_title);

        SupermarketData supermarket = supermarkets.get(i);
        Utility.displayImageChecked(context, logoView, supermarket.getLogoUrl(), R.drawable.loading_default_square_mid, imageOptions);
        nameView.setText(supermarket.getSupermarketName());
        // A range is shown only when both dates exist; 5 March to 12 April gives "03.05-04.12".
        if(supermarket.getStartDate() != null && supermarket.getEndDate() != null){
            String startTime = dateFormat.format(supermarket.getStartDate());
            String endTime = dateFormat.format(supermarket.getEndDate());
            durationView.setText(startTime + "-" + endTime);
        } else {
            // Cleared so that a recycled row does not keep the previous store's dates.
            durationView.setText("");
        }

        String title = supermarket.getTitle();
        titleView.setText(title);

        return view;
    }



}
