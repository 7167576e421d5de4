/*
 * Shows a list of card entries, each row carrying an image, a card name, an applicant count, a
 * title line and a single-line tag strip, and opens the detail screen for a tapped card. The
 * constructor builds one set of image options that every row reuses. getView inflates a new row or
 * reuses a recycled one, finds its child views through ViewHolderUtil, fills them from the entry
 * at that position and attaches a click listener bound to that entry. The backing list starts
 * empty, and getCount reports its size.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.OpenCardDetailActivity;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.ui.FlowTagSingleLine;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class CardListAdapter extends BaseAdapter {
    private Context context;
    private List<OpenCardDetailData> cardList;
    int position = 0;
    /**
     * These view fields are overwritten on every getView call, so they only refer to the row that
     * was bound most recently.
     */
    private ImageView cardImage;
    private TextView cardTitle;
    private TextView applyNum;
    private TextView cardContent;
    private int cornerRadius = 4;
    private DisplayImageOptions imageOptions;

    public CardListAdapter(Context context) {
        this.context = context;
        cardList = new ArrayList<OpenCardDetailData>();
        // The same placeholder is shown while loading, on failure and for an empty URI. RGB_565
        // drops the alpha channel and uses two bytes per pixel instead of four. Corners are
        // rounded by cornerRadius after it passes through Utility.dpToPx.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_defaul_rect_big)
                .showImageOnFail(R.drawable.loading_defaul_rect_big)
                .showImageForEmptyUri(R.drawable.loading_defaul_rect_big)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(Utility.dpToPx(context,cornerRadius)))
                .build();
    }

    @Override
    public int getCount() {
        return cardList.size();
    }

    @Override
    public Object getItem(int position) {
        return cardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated against the parent for its layout params but is not attached,
            // because the list view adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.opencard_list_item, parent
                    ,false);
        }
        // Declared final so the click listener keeps this entry instead of reading the position
        // again later.
        final OpenCardDetailData cardData = cardList.get(position);
        cardImage=(ImageView)ViewHolderUtil.findView(convertView, R.id.card_image);
        cardTitle=(TextView)ViewHolderUtil.findView(convertView, R.id.card_title);
        applyNum=(TextView)ViewHolderUtil.findView(convertView, R.id.apply_num);
        cardContent=(TextView)ViewHolderUtil.findView(convertView, R.id.card_content);
        FlowTagSingleLine cardTagView = (FlowTagSingleLine) ViewHolderUtil.findView(convertView,R.id.card_tag);

        Utility.displayImageChecked(context, cardImage, cardData.getCcardimg(), R.drawable.loading_default_square_mid,
                imageOptions);
        cardTitle.setText(cardData.getCcardname());
        // Joining with an empty string makes the count a String, so an int count cannot be read as
        // a resource id.
        applyNum.setText(cardData.getApplyNum()+"");
        cardContent.setText(cardData.getTitle());
        // An empty or missing tag list hides the strip, but setTags below still receives the list
        // in both cases.
        if (Utility.isNonEmpty(cardData.getCardTagList())) {
            cardTagView.setVisibility(View.VISIBLE);
        } else {
            cardTagView.setVisibility(View.GONE);
        }
        cardTagView.setTags(cardData.getCardTagList());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OpenCardDetailActivity.class);
                // NEW_TASK is needed because the context may not be an Activity, and Android
                // rejects starting an activity from a non-Activity context without this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("OpenCardDetailData", cardData);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

}
