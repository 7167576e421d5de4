/*
 * Fills each row of a FontaData list with its title, up to two exchange types, an original price,
 * a required count and a rounded picture, and opens FontaDetailActivity when the row is tapped.
 * The item list, inflater and context come from BaseListAdapter, and pictures load through
 * Utility.displayImageChecked with options built once in the constructor.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.FontaDetailActivity;
import com.ralbemex.data.ExchangeTypeData;
import com.ralbemex.data.FontaData;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class FontaListAdapter extends BaseListAdapter<FontaData> {

	/**
	 * These view fields are reassigned on every getItemView call and so hold the views of
	 * whichever row was bound last.
	 */
	private TextView titleView;
	private TextView content1View;
	private TextView content2View;
	private TextView content3View;
	private TextView originalPriceView;
	private View priceView;
	private View requiredLabel;
	private ImageView picView;
	
	private DisplayImageOptions imageOptions;

	public FontaListAdapter(Context context) {
		super(context);
		initImageOptions();
	}

	public void initImageOptions() {
		// Uses one placeholder for loading, failure and an empty URL, caches in memory and on
		// disk, decodes as RGB_565 at two bytes per pixel, and rounds the corners by 4 dp
		// converted to pixels.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_default_square_mid)
				.showImageOnFail(R.drawable.loading_default_square_mid)
				.showImageForEmptyUri(R.drawable.loading_default_square_mid).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(Utility.dpToPx(context, 4.0F))).build();
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		View returnView = convertView;
		if (returnView == null) {
			returnView = inflater.inflate(R.layout.fonta_list_item, parent, false);
		}
		titleView = (TextView) ViewHolderUtil.findView(returnView, R.id.fonta_list_title);
		content1View = (TextView) ViewHolderUtil.findView(returnView, R.id.fonta_list_content1);
		content2View = (TextView) ViewHolderUtil.findView(returnView, R.id.fonta_list_content2);
		content3View = (TextView) ViewHolderUtil.findView(returnView, R.id.fonta_list_content3);
		originalPriceView = (TextView) ViewHolderUtil.findView(returnView, R.id.fonta_list_original_price);
		priceView = ViewHolderUtil.findView(returnView, R.id.price);
		requiredLabel = ViewHolderUtil.findView(returnView, R.id.required);
		picView = (ImageView) ViewHolderUtil.findView(returnView, R.id.fonta_list_img);

		final FontaData fonta = items.get(position);
		titleView.setText(fonta.getTitle());
		// The first exchange type goes to content2 and the second to content3; with a one-entry
		// list content2 shows and content3 is hidden, and with none both are hidden.
		if (fonta.getExchangeTypeList() != null && fonta.getExchangeTypeList().size() > 0) {
			ExchangeTypeData exType = fonta.getExchangeTypeList().get(0);
			content2View.setText(exType.getExchangetype());
			content2View.setVisibility(View.VISIBLE);
		} else {
			content2View.setVisibility(View.GONE);
		}
		if (fonta.getExchangeTypeList() != null && fonta.getExchangeTypeList().size() > 1) {
			ExchangeTypeData exType = fonta.getExchangeTypeList().get(1);
			content3View.setText(exType.getExchangetype());
			content3View.setVisibility(View.VISIBLE);
		} else {
			content3View.setVisibility(View.GONE);
		}
		// The price block appears only when the original price is non-empty.
		if (!TextUtils.isEmpty(fonta.getOriginalPrice())) {
			originalPriceView.setText(fonta.getOriginalPrice());
			priceView.setVisibility(View.VISIBLE);
		} else {
			priceView.setVisibility(View.GONE);
		}
		// A required value of 0 or less hides the label, while 3 shows the text "3".
		if (fonta.getRequired() > 0) {
			content1View.setText("" + fonta.getRequired());
			requiredLabel.setVisibility(View.VISIBLE);
		} else {
			requiredLabel.setVisibility(View.GONE);
		}
		Utility.displayImageChecked(context, picView, fonta.getPicUrl(), R.drawable.loading_default_square_mid,
				imageOptions);
		// The listener is replaced on every bind, so a recycled row opens the item now at its
		// position.
		returnView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent feiIntent = new Intent(context, FontaDetailActivity.class);
				// Sends the id and the whole FontaData object to the detail screen.
				feiIntent.putExtra("fontaId", fonta.getFontaId());
				feiIntent.putExtra("fontaData", fonta);
				context.startActivity(feiIntent);
			}
		});
		return returnView;
	}
}
