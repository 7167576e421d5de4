/*
 * Shows credit cards in a RecyclerView, each as an image and a card name, and reports the tapped
 * card's data to an OpenCardClickListener. The framework's create and bind callbacks delegate to
 * createItemViewHolder and bindItem. These inflate the card layout and fill it from the adapter's
 * own list, and setItems replaces that list and redraws.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 信用卡列表
 */
public class OpenCardAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<OpenCardDetailData> items;
    private OpenCardClickListener listener;
    private DisplayImageOptions imageOptions;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one kind of holder is ever created, which lets onBindViewHolder cast every holder
        // to OpenCardViewHolder.
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OpenCardViewHolder) holder, position);
    }

    public OpenCardAdapter2(Context context) {
        this.context = context;
        items = new ArrayList<OpenCardDetailData>();
        // One placeholder serves for loading, failure and an empty URL, with memory and disk
        // caching and RGB_565 decoding.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_default_square_mid)
                .showImageOnFail(R.drawable.loading_default_square_mid)
                .showImageForEmptyUri(R.drawable.loading_default_square_mid)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public OpenCardViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.subject_card_item, parent, false);
        return new OpenCardViewHolder(view);
    }

    public void bindItem(OpenCardViewHolder holder, int position) {
        final OpenCardDetailData detail = items.get(position);

        holder.titleView.setText(detail.getCcardname());
        String url = detail.getCcardimg();
        // The options built in the constructor are passed along with the placeholder.
        Utility.displayImage2(holder.imageView, url, R.drawable.loading_default_square_mid, imageOptions);

        // Set on each bind, so the handler captures the card at the holder's current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is registered are ignored.
                if (listener != null) {
                    listener.onItemClick(detail);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<OpenCardDetailData> items) {
        // A null argument is treated as an empty list, so setItems(null) clears the adapter
        // instead of failing in addAll.
        if (items == null) {
            items = new ArrayList<OpenCardDetailData>();
        }
        // The caller's elements are copied into the adapter's list, so later changes to the
        // caller's list do not show up until setItems is called again.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    class OpenCardViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView titleView;
        /**
         * Holds the same view that was passed to the ViewHolder constructor.
         */
        View itemView;

        public OpenCardViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            titleView = (TextView) itemView.findViewById(R.id.title);
            this.itemView = itemView;
        }
    }

    public void setOnItemClickListener(OpenCardClickListener listener) {
        this.listener = listener;
    }

    public interface OpenCardClickListener {
        public void onItemClick(OpenCardDetailData openCardDetail);
    }
}
