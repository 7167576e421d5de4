/*
 * Lists ranked cards. setItems replaces the list and notifies the view. Each row shows a rank
 * title with a rank badge drawn to its left, the card name, and up to two reasons that are hidden
 * when empty. The card image is loaded with rounded corners. Tapping a row opens
 * OpenCardDetailActivity with an OpenCardDetailData that carries only the card id.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.OpenCardDetailActivity;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.data.TopCardData;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class TopCardAdapter extends BaseAdapter{
	
	private final ArrayList<TopCardData> items;
	private final Context context;
	/**
	 * Ten badges, indexed by rank minus one.
	 */
	private int[] RANK_ICONS = new int[]{
			R.drawable.top_1,R.drawable.top_2,R.drawable.top_3,
			R.drawable.top_4,R.drawable.top_5,R.drawable.top_6,
			R.drawable.top_7,R.drawable.top_8,R.drawable.top_9,
			R.drawable.top_10};
	
    private DisplayImageOptions imageOptions;
    /**
     * This radius is in dp and is converted to pixels before it is given to
     * RoundedBitmapDisplayer.
     */
    private int cornerRadius = 3;
	
	public TopCardAdapter(Context context){
		this.context = context;
		items = new ArrayList<TopCardData>();
		imageOptions = new DisplayImageOptions.Builder().
				showImageOnLoading(R.drawable.loading_defaul_rect_big).
				showImageOnFail(R.drawable.loading_defaul_rect_big).
				showImageForEmptyUri(R.drawable.loading_defaul_rect_big).
				cacheInMemory(true).
				cacheOnDisk(true).
				bitmapConfig(Bitmap.Config.RGB_565).
				displayer(new RoundedBitmapDisplayer(Utility.dpToPx(context, cornerRadius))).
				build();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		if(view == null){
			// Inflating with a null parent means the root element's layout_ attributes from the
			// XML are not applied.
			view = LayoutInflater.from(context).inflate(R.layout.item_top_card, null);
		}
		TextView txtTitle = (TextView) ViewHolderUtil.findView(view, R.id.tv_title);
		ImageView imgCard = (ImageView) ViewHolderUtil.findView(view, R.id.img_card);
		TextView txtCardName = (TextView) ViewHolderUtil.findView(view, R.id.tv_card_name);
		TextView txtReason1 = (TextView) ViewHolderUtil.findView(view, R.id.tv_reason_one);
		TextView txtReason2 = (TextView) ViewHolderUtil.findView(view, R.id.tv_reason_two);
		
		final TopCardData data = items.get(index);
		txtTitle.setText(data.getRankTitle());
		txtCardName.setText(data.getCardName());
		txtReason1.setText(data.getReason1());
		txtReason2.setText(data.getRerason2());
		
		// An empty reason is removed with GONE, so a row with one reason takes less height.
		txtReason1.setVisibility(TextUtils.isEmpty(data.getReason1()) ? View.GONE : View.VISIBLE);
		txtReason2.setVisibility(TextUtils.isEmpty(data.getRerason2()) ? View.GONE : View.VISIBLE);
		
		Utility.displayImage2(imgCard, data.getPicUrl(), R.drawable.loading_defaul_rect_big, imageOptions);
		// getRank must parse to an integer from 1 to 10. For example "3" gives index 2, the third
		// badge. Any other value throws a NumberFormatException or an
		// ArrayIndexOutOfBoundsException.
		Drawable drawable = context.getResources().getDrawable(RANK_ICONS[Integer.parseInt(data.getRank())-1]);
		// setCompoundDrawables draws with the drawable's bounds as they are, so the bounds must be
		// set first or the badge has zero size.
		drawable.setBounds(0, 0, 
				drawable.getMinimumWidth(), 
				drawable.getMinimumHeight());
		txtTitle.setCompoundDrawables(drawable, null, null, null);
		// There is 15dp of space between the badge and the title text.
		txtTitle.setCompoundDrawablePadding(Utility.dpToPx(context, 15.f));
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(context, OpenCardDetailActivity.class);
				// Only the card id is filled in, so the detail screen gets everything else from
				// that id.
				OpenCardDetailData cdData = new OpenCardDetailData();
				cdData.setIcardid(data.getCardId());
				intent.putExtra("OpenCardDetailData", cdData);
				context.startActivity(intent);
			}
		});
		return view;
	}
	
	/**
	 * The incoming list is copied, so later changes to it do not affect the adapter until setItems
	 * is called again.
	 */
	public void setItems(List<TopCardData> datas){
		items.clear();
		items.addAll(datas);
		notifyDataSetChanged();
	}

}
