/*
 * Binds user messages to rows. setTextOrHide fills each text field and hides those with no text,
 * and an optional image is shown when a URL is present. The row's extras depend on itype. Types
 * "0", "1" and "4" show an action button that opens CardDetailActivity with ctarget as the bill
 * id. Types "2" and "3" show a payment-state icon chosen by whether ctarget is "1", and type "5"
 * opens ctarget as a web page. Any other type shows neither the button nor the icon.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.CardDetailActivity;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.CardData;
import com.ralbemex.data.UserMsg;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class UserMsgAdapter extends BaseListAdapter<UserMsg> {
	
	/**
	 * This field must be declared before options, because field initializers run in order and
	 * options reads its value.
	 */
	private int placeholderRes = R.drawable.loading_defaul_rect_big;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().
			showImageOnLoading(placeholderRes).
			showImageOnFail(R.drawable.loading_defaul_rect_big).
			showImageForEmptyUri(placeholderRes).
			cacheInMemory(true).
			cacheOnDisk(true).
			bitmapConfig(Bitmap.Config.RGB_565).build();
	
	public UserMsgAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.usermsg_item, parent, false);
		}
		
		TextView txtDate = (TextView) ViewHolderUtil.findView(convertView, R.id.usermsg_item_date);
		TextView txtTitle = (TextView) ViewHolderUtil.findView(convertView, R.id.usermsg_item_title);
		TextView txtSubTitle = (TextView) ViewHolderUtil.findView(convertView, R.id.usermsg_item_subtitle);
		TextView txtDesc1 = (TextView) ViewHolderUtil.findView(convertView, R.id.usermsg_item_desc01);
		TextView txtDesc2 = (TextView) ViewHolderUtil.findView(convertView, R.id.usermsg_item_desc02);
		TextView txtDesc3 = (TextView) ViewHolderUtil.findView(convertView, R.id.usermsg_item_desc03);
		final TextView txtDetail = (TextView) ViewHolderUtil.findView(convertView, R.id.usermsg_item_detail);
		ImageView ivState = (ImageView) ViewHolderUtil.findView(convertView, R.id.usermsg_item_stateimg);
		ImageView ivOther = (ImageView) ViewHolderUtil.findView(convertView, R.id.usermsg_item_img);
		
		final UserMsg msg = items.get(position);
		String type = msg.getItype();
		
		// The converted time is shown when present, otherwise the raw add time.
		if(TextUtils.isEmpty(msg.getConvertTime())){
			setTextOrHide(txtDate, msg.getCaddTime());
		}else{
			setTextOrHide(txtDate, msg.getConvertTime());
		}
		setTextOrHide(txtTitle, msg.getCtitle());
		setTextOrHide(txtSubTitle, msg.getCsubtitle());
		setTextOrHide(txtDesc1, msg.getCdesc1());
		setTextOrHide(txtDesc2, msg.getCdesc2());
		setTextOrHide(txtDesc3, msg.getCdesc3());
		
		//默认隐藏状态图片
		ivState.setVisibility(View.GONE);
		if(TextUtils.isEmpty(msg.getCimgurl())){
			ivOther.setVisibility(View.GONE);
		}else{
			ivOther.setVisibility(View.VISIBLE);
			Utility.displayImage2(ivOther, msg.getCimgurl(), placeholderRes, options);
		}
		
		// The button is reset to hidden on each bind, because a recycled row may have shown it for
		// another type.
		txtDetail.setVisibility(View.GONE);
		// The button labels are "view bill" for type 0, "repay now" for type 1 and "update bill"
		// for type 4. All three open the same card detail screen.
		if("0".equals(type)||"1".equals(type) || "4".equals(type)){
			if("0".equals(type)){
				txtDetail.setText("查看账单");
			}else if("1".equals(type)){
				txtDetail.setText("立刻还款");
			}else if("4".equals(type)){
			    txtDetail.setText("更新账单");
			}
			txtDetail.setVisibility(View.VISIBLE);
			txtDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(context, CardDetailActivity.class);
					CardData data = new CardData();
					// For these types, ctarget is used as the bill id.
					data.setBillid(msg.getCtarget());
					intent.setClass(context, CardDetailActivity.class);
					intent.putExtra("CARDINFO_KEY", data);
					// This asks the detail screen to sync the bill when it opens.
					intent.putExtra("NEED_SYNBILL_KEY", true);
					context.startActivity(intent);
				}
			});
		}else if("2".equals(type)){
			ivState.setVisibility(View.VISIBLE);
			// For type "2", a ctarget of "1" shows the in-progress icon, and any other value shows
			// the failed icon.
			if("1".equals(msg.getCtarget())){
				ivState.setImageResource(R.drawable.payment_state_dealing_ic);
			}else{
				ivState.setImageResource(R.drawable.payment_state_dealfailed_ic);
			}
		}else if("3".equals(type)){
			ivState.setVisibility(View.VISIBLE);
			// For type "3", a ctarget of "1" shows the success icon, and any other value shows the
			// failed icon.
			if("1".equals(msg.getCtarget())){
				ivState.setImageResource(R.drawable.payment_state_success_ic);
			}else{
				ivState.setImageResource(R.drawable.payment_state_failed_ic);
			}
		}else if("5".equals(type)){
			txtDetail.setVisibility(View.VISIBLE);
			txtDetail.setText("查看详情");
			// For type "5", ctarget is passed as the page URL and the message title as the page
			// title.
			txtDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(context, WebActivity.class);
					intent.putExtra("WEBPAGE_TITLE", msg.getCtitle());
					intent.putExtra("WEBPAGE_URL", msg.getCtarget());
					context.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Null or empty text hides the view. Otherwise the view is made visible again, because a
	 * recycled row may have hidden it.
	 */
	private void setTextOrHide(TextView textView, String msg){
		if(TextUtils.isEmpty(msg)){
			textView.setVisibility(View.GONE);
		}else{
			textView.setVisibility(View.VISIBLE);
			textView.setText(msg);
		}
	}

}
