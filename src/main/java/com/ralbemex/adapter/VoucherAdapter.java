/*
 * Shows voucher or shop rows. setItems replaces the list and addItems appends to it, and neither
 * notifies the view. Each row shows the shop name, a formatted distance, a bank logo when a bank
 * id is present, an image, and a title that may be prefixed with a bank name. A raise count is
 * shown depending on the static showRaise flag. Tapping a row opens ShopDetailActivity with the
 * voucher id and shop name.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ShopDetailActivity;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.VoucherData;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class VoucherAdapter extends BaseAdapter {

    private Context context;
    /**
     * These fields are overwritten on every getView, so they only ever hold the views of the row
     * bound most recently.
     */
    private TextView raiseView, shopNameView, distanceView, titleView;
    private ImageView imageView, bankLogoView;
    private ArrayList<VoucherData> items;
    private DisplayImageOptions imageOptions;
    private int raiseType; // default:0
    private int cornerRadius = 4;
    /**
     * This flag is static, so it is shared by every VoucherAdapter. Setting it through any
     * instance changes all of them.
     */
    public static boolean showRaise = true;
    
    public VoucherAdapter(Context context){
        this.context = context;
        items = new ArrayList<VoucherData>();
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_defaul_rect_big).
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
    public Object getItem(int arg0) {
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * showRaise is written to the static field, so this call affects every adapter instance.
     */
    public void setRaiseOptions(boolean showRaise, int raiseType){
    	VoucherAdapter.showRaise = showRaise;
    	this.raiseType = raiseType;
    }
    
	@Override
	public View getView(int postion, View convertView, ViewGroup arg2) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.voucher_item, arg2, false);
		}
		final VoucherData voucher = items.get(postion);
		
		imageView = (ImageView) ViewHolderUtil.findView(convertView, R.id.voucher_item_img);
		titleView = (TextView) ViewHolderUtil.findView(convertView, R.id.voucher_item_title);
		raiseView = (TextView) ViewHolderUtil.findView(convertView, R.id.voucher_item_raise);
		shopNameView = (TextView) ViewHolderUtil.findView(convertView, R.id.voucher_item_shopname);
		distanceView = (TextView) ViewHolderUtil.findView(convertView, R.id.voucher_item_distance);
		bankLogoView = (ImageView) ViewHolderUtil.findView(convertView, R.id.voucher_item_banklogo);
		
		shopNameView.setText(voucher.getShopName());
		distanceView.setText(Utility.formatDistance(voucher.getDistance()));
		// An empty bank id hides the logo; a non-empty id is looked up in RalbemexMap.
		if(TextUtils.isEmpty(voucher.getBankId())){
			bankLogoView.setVisibility(View.GONE);
		}else{
			bankLogoView.setVisibility(View.VISIBLE);
			bankLogoView.setImageResource(RalbemexMap.getBankLogoById(voucher.getBankId()));
		}
		Utility.displayImageChecked(context, imageView, voucher.getImage(), R.drawable.loading_defaul_rect_big, imageOptions);
		// An empty title falls back to the shop name. Otherwise the bank name and two spaces are
		// placed before the title, so bank "B" and title "T" give "B  T". If the looked-up name is
		// empty, no separator is added.
		if(TextUtils.isEmpty(voucher.getTitle())) titleView.setText(voucher.getShopName());
		else {
			String bankName = RalbemexMap.getBankNameById(voucher.getBankId());
			if(!TextUtils.isEmpty(bankName)){
				bankName = bankName +"  ";
			}
			titleView.setText(bankName+voucher.getTitle());
		}
		// The flag is read on every bind, so changing it takes effect once the list redraws.
		if(showRaise){
			raiseView.setVisibility(View.VISIBLE);
			raiseView.setText(voucher.getRaiseNum());
		}else{
			raiseView.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, ShopDetailActivity.class);
				intent.putExtra("SHOP_ID", voucher.getId());
				intent.putExtra("SHOP_NAME", voucher.getShopName());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
    
    /**
     * This appends without clearing or notifying, so the caller must call notifyDataSetChanged.
     */
    public void addItems(ArrayList<VoucherData> datas){
        items.addAll(datas);
    }
    
    /**
     * The list is cleared and refilled without notifying. The caller must call
     * notifyDataSetChanged before the view shows the new data.
     */
    public void setItems(ArrayList<VoucherData> datas){
        items.clear();
        items.addAll(datas);
    }

}
