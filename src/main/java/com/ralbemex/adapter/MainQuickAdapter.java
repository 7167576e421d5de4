/*
 * Renders home-screen entries of one kind in a list, choosing the row layout, placeholder image
 * and bound fields by the type string given at construction. setData keeps only entries whose own
 * type equals that string. getView then fills one recycled row per entry and wires a click that
 * either calls the MainQuickListener or opens a page through Utility.openPageByType. setShowBadge
 * toggles the news badge on the QUICK entry titled FragmentMain.billTitle and redraws the list.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.FragmentMain;
import com.ralbemex.data.MainQuickNewData;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class MainQuickAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Fixed for the adapter's life; it selects both the row layout in getView and the entries kept
	 * by setData.
	 */
	private String type;
	private ArrayList<MainQuickNewData> items;
	private DisplayImageOptions imageOptions;
	private int cornerRadiusDp = 3;
	private int placeholderRes = 0;
	private boolean showBadge;
	private MainQuickListener listener;

	public MainQuickAdapter(Context context,String type) {
		this.context = context;
		this.type = type;
		items = new ArrayList<MainQuickNewData>();
		placeholderRes = R.drawable.loading_defaul_rect_big;
		// Types other than those listed keep loading_defaul_rect_big. The loan type string ends in
		// a space, so only that exact string, space included, selects it here and in getView.
		if("QUICK".equals(this.type)){
			placeholderRes = R.drawable.loading_default_round;
		}else if("PACT".equals(this.type)){
			placeholderRes = R.drawable.loading_default_square_mid;
		}else if("SEM".equals(this.type)){
			placeholderRes = R.drawable.loading_defaul_rect_big;
		}else if("POINT".equals(this.type)){
			placeholderRes = R.drawable.loading_default_square_mid;
		}else if("CARDSHOW".equals(this.type)){
			placeholderRes = R.drawable.loading_defaul_rect_big;
		}else if("TOOL".equals(this.type)){
			placeholderRes = R.drawable.loading_defaul_rect_big;
		}else if("Loan_BOTTOM ".equals(this.type)){
			placeholderRes = R.drawable.loading_default_square_mid;
		}
		// Shared options for the branches that pass them: the placeholder while loading or for an
		// empty URL, loading_defaul_rect_big on failure, memory and disk caching, RGB_565 bitmaps,
		// and corners rounded by 3 dp converted to pixels.
		imageOptions = new DisplayImageOptions
				.Builder()
				.showImageOnLoading(placeholderRes)
				.showImageOnFail(R.drawable.loading_defaul_rect_big)
				.showImageForEmptyUri(placeholderRes)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(Utility.dpToPx(context, cornerRadiusDp)))
				.build();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the position itself rather than the entry.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		// Each branch inflates its own layout only when no view is recycled, then rebinds its
		// fields, since a recycled row still shows the previous entry's values.
		final MainQuickNewData item = items.get(position);
		if("QUICK".equals(type)){
			if(convertview == null){
				convertview = LayoutInflater.from(context).inflate(R.layout.main_quick_item, parent, false);
			}
			ImageView image = (ImageView) ViewHolderUtil.findView(convertview, R.id.main_quick_item_img);
			TextView title = (TextView)ViewHolderUtil.findView(convertview, R.id.main_quick_item_title);
			TextView tvNew = (TextView)ViewHolderUtil.findView(convertview,R.id.tv_news);
			String imgurl = item.getPicUrl();
			// A pic URL carrying this marker names a local resource: the marker is stripped and
			// the rest parsed as a resource id, e.g. "RALBEMEX.LOCAL.IMG123" gives 123.
			// replaceAll treats the marker as a regex, so each dot matches any character. A parse
			// failure leaves the view's previous image in place.
			if(!TextUtils.isEmpty(imgurl)&&imgurl.contains("RALBEMEX.LOCAL.IMG")){
				try{
					imgurl = imgurl.replaceAll("RALBEMEX.LOCAL.IMG","");
					int resourceId = Integer.valueOf(imgurl.toString());
					image.setImageResource(resourceId);
				}catch (Exception e){

				}
			}else {
				// Non-marker URLs are loaded with null options rather than imageOptions, so the
				// rounded-corner setup is not passed for this type.
				Utility.displayImage2(image, imgurl, placeholderRes, null);
			}
			title.setText(item.getTitle());
			// The badge shows only on the entry titled FragmentMain.billTitle and only while
			// showBadge is set. Every other row hides it, which also clears a badge left on a
			// recycled row.
			if(FragmentMain.billTitle.equals(item.getTitle())&&showBadge){
				tvNew.setVisibility(View.VISIBLE);
			}else{
				tvNew.setVisibility(View.GONE);
			}
			// A new listener is set on each bind; the null check lets clicks pass silently before
			// setListener is called.
			tvNew.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(listener!=null){
						listener.onNewsClicked();
					}
				}
			});
		}else if("PACT".equals(type)){
			if(convertview == null){
				convertview = LayoutInflater.from(context).inflate(R.layout.main_pact_item, parent, false);
			}
			ImageView image = (ImageView) ViewHolderUtil.findView(convertview, R.id.main_pact_item_img);
			Utility.displayImage2(image,item.getPicUrl(),placeholderRes,imageOptions);
		}else if("SEM".equals(type)){
			if(convertview == null){
				convertview = LayoutInflater.from(context).inflate(R.layout.main_sem_item, parent, false);
			}
			ImageView image = (ImageView) ViewHolderUtil.findView(convertview, R.id.main_sem_item_img);
			Utility.displayImage2(image,item.getPicUrl(),placeholderRes,imageOptions);
		}else if("POINT".equals(type)){
			if(convertview == null){
				convertview = LayoutInflater.from(context).inflate(R.layout.main_point_item, parent, false);
			}
			TextView title = (TextView)ViewHolderUtil.findView(convertview, R.id.main_point_item_title);
			TextView subtitle = (TextView)ViewHolderUtil.findView(convertview, R.id.main_point_item_subtitle);
			ImageView image = (ImageView) ViewHolderUtil.findView(convertview, R.id.main_point_item_img);
			title.setText(item.getTitle());
			subtitle.setText(item.getSubTitle());
			Utility.displayImage2(image,item.getPicUrl(),placeholderRes,imageOptions);
		}else if("CARDSHOW".equals(type)){
			if(convertview == null){
				convertview = LayoutInflater.from(context).inflate(R.layout.main_cardshow_item, parent, false);
			}
			TextView title = (TextView)ViewHolderUtil.findView(convertview, R.id.main_cardshow_item_title);
			TextView subtitle = (TextView)ViewHolderUtil.findView(convertview, R.id.main_cardshow_item_subtitle);
			ImageView image = (ImageView) ViewHolderUtil.findView(convertview, R.id.main_cardshow_item_img);
			title.setText(item.getTitle());
			subtitle.setText(item.getSubTitle());
			Utility.displayImage2(image,item.getPicUrl(),placeholderRes,imageOptions);
		}else if("TOOL".equals(type)){
			if(convertview == null){
				convertview = LayoutInflater.from(context).inflate(R.layout.main_tool_item, parent, false);
			}
			ImageView image = (ImageView) ViewHolderUtil.findView(convertview, R.id.main_tool_item_img);
			TextView title = (TextView)ViewHolderUtil.findView(convertview, R.id.main_tool_item_title);

			String imgurl = item.getPicUrl();
			// Same local-resource marker handling as the QUICK branch.
			if(!TextUtils.isEmpty(imgurl)&&imgurl.contains("RALBEMEX.LOCAL.IMG")){
				try{
					imgurl = imgurl.replaceAll("RALBEMEX.LOCAL.IMG","");
					int resourceId = Integer.valueOf(imgurl.toString());
					image.setImageResource(resourceId);
				}catch (Exception e){

				}
			}else {
				Utility.displayImage2(image, imgurl, placeholderRes, null);
			}

			title.setText(item.getTitle());
		}else if("Loan_BOTTOM ".equals(type)){ //信用贷款列表
			if(convertview == null){
				convertview = LayoutInflater.from(context).inflate(R.layout.main_loan_item, parent, false);
			}
			ImageView image = (ImageView) ViewHolderUtil.findView(convertview, R.id.img_loan);
			TextView title = (TextView)ViewHolderUtil.findView(convertview, R.id.tv_loan_name);
			TextView desc = (TextView) ViewHolderUtil.findView(convertview, R.id.tv_loan_desc);
			TextView rate = (TextView) ViewHolderUtil.findView(convertview, R.id.tv_loan_rate);
			TextView num = (TextView)ViewHolderUtil.findView(convertview, R.id.tv_loan_num);
			title.setText(item.getTitle());
			desc.setText(item.getSubTitle());
			rate.setText(item.getParam02());
			num.setText(item.getParam03());
			Utility.displayImage2(image, item.getPicUrl(), placeholderRes, imageOptions);
		}
		// An unmatched type leaves a null convertview null, so no listener is set and getView
		// returns null.
		if (convertview != null) {
			convertview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bill entry hands off to onMoreClicked instead of opening a page. Every
					// other entry passes the adapter type and its own action type, title and first
					// two params to Utility.openPageByType.
					if(FragmentMain.billTitle.equals(item.getTitle())){
						if(listener!=null){
							listener.onMoreClicked();
						}
					}else{
						Utility.openPageByType(context,type,item.getActionType(),item.getTitle(),item.getParam01(),item.getParam02());
					}
				}
			});
		}
		return convertview;
	}

	/**
	 * Replaces the entries with those whose type equals this adapter's type, in input order;
	 * entries with a null type are dropped. Unlike setShowBadge, it does not call
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<MainQuickNewData> alItems) {
		items.clear();
		for (MainQuickNewData item : alItems) {
			if (type.equals(item.getType())) { 
				items.add(item);
			}
		}
	}

	/**
	 * Redraws at once so visible QUICK rows pick up the new badge state.
	 */
	public void setShowBadge(boolean showBadge) {
		this.showBadge = showBadge;
		notifyDataSetChanged();
	}

	public void setListener(MainQuickListener listener){
		this.listener = listener;
	}

	/**
	 * Callbacks for the QUICK news badge and for clicks on the bill entry.
	 */
	public interface MainQuickListener{
		void onNewsClicked();
		void onMoreClicked();
	}

}
