/*
 * Shows welfare entries as a row of images in a RecyclerView, each opening a page on click.
 * setData keeps only entries whose type matches the adapter's type. onCreateViewHolder and
 * onBindViewHolder delegate to createHolder and bindWelfare, which share the WelfareViewHolder
 * that holds the image view.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.MainQuickNewData;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class WelfareAdapter extends RecyclerView.Adapter {

    private final Context context;
    private ArrayList<MainQuickNewData> items;
    private DisplayImageOptions imageOptions;
    private int cornerRadiusDp = 3;
    private final String type;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder takes every holder from createHolder, which
        // returns a WelfareViewHolder.
        bindWelfare((WelfareViewHolder) holder, position);
    }

    public WelfareAdapter(Context context, String type) {
        this.context = context;
        this.type = type;
        items = new ArrayList<MainQuickNewData>();
        // All three states use the same rectangular placeholder; images are cached in memory and
        // on disk and drawn with corners rounded by 3 dp converted to pixels.
        imageOptions = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(R.drawable.loading_defaul_rect_big)
                .showImageOnFail(R.drawable.loading_defaul_rect_big)
                .showImageForEmptyUri(R.drawable.loading_defaul_rect_big)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(Utility.dpToPx(context, cornerRadiusDp)))
                .build();
    }

    public WelfareViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_welfare, parent, false);
        WelfareViewHolder holder = new WelfareViewHolder(view);
        holder.image = (ImageView) view.findViewById(R.id.img_welfare);
        return holder;
    }

    public void bindWelfare(WelfareViewHolder holder, int position) {
        final MainQuickNewData item = items.get(position);
        Utility.displayImage2(holder.image, item.getPicUrl(), R.drawable.loading_defaul_rect_big, imageOptions);
        // The cast requires the image's parent in item_welfare to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
        // Only the first item gets a left margin from main_welfar_padding_left. Others are reset
        // to zero explicitly because a recycled holder may still carry that margin.
        if (position == 0) {
            lp.setMargins((int) context.getResources().getDimension(R.dimen.main_welfar_padding_left), 0, 0, 0);
        } else {
            lp.setMargins(0, 0, 0, 0);
        }
        holder.image.setLayoutParams(lp);
        // Each bind replaces the listener so it captures this position's entry, and a recycled
        // holder opens the right page.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.openPageByType(context, type, item.getActionType(), item.getTitle(), item.getParam01(), item.getParam02());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Replaces the entries with those of this adapter's type, in input order, without calling
     * notifyDataSetChanged, then passes a string of the kept entries to Utility.ignoreResult.
     */
    public void setData(ArrayList<MainQuickNewData> alItems) {
        items.clear();
        for (MainQuickNewData item : alItems) {
            if (type.equals(item.getType())) {
                items.add(item);
            }
        }
        Utility.ignoreResult("resetdata_welfar", "=" + items.toString());
    }

    class WelfareViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public WelfareViewHolder(View itemView) {
            super(itemView);
        }
    }
}
