/*
 * Renders BeanYYNews.NewsListBean items in one of three layouts chosen by the show type string:
 * "1" gives a large picture row, "2" a banner image, and any other value a small picture row.
 * Large and small rows open YYNewsDetailActivity with the title, the target as URL, the logo and
 * the bean itself. Banner rows parse the target as JSON into MainQuickNewData and open it through
 * Utility.openPageByType. getItemViewType maps the same string to 0 to 2, so ListView hands back
 * only recycled views of the matching layout.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.YYNewsDetailActivity;
import com.ralbemex.data.BeanYYNews;
import com.ralbemex.data.MainQuickNewData;
import com.ralbemex.util.Utility;

public class YYNewsAdapter extends BaseListAdapter<BeanYYNews.NewsListBean> {

    /**
     * Created once and reused to parse the banner target on each tap.
     */
    private Gson gson ;

	public YYNewsAdapter(Context ctx) {
		super(ctx);
		gson = new Gson();
	}
	
	@Override
	public View getItemView(final int position, View v, ViewGroup arg2) {
		final BeanYYNews.NewsListBean newsItem = items.get(position);

		// A non-null v already has this layout because getItemViewType groups rows by show type,
		// so inflation happens only when v is null.
		if("1".equals(newsItem.getShowType())){
			//大p
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.yynews_big_item, arg2,false);
			}
			ImageView img = ViewHolderUtil.findView(v, R.id.yynews_big_item_img);
			TextView title = ViewHolderUtil.findView(v, R.id.yynews_big_item_title);
			TextView date = ViewHolderUtil.findView(v, R.id.yynews_big_item_date);
			TextView tag = ViewHolderUtil.findView(v, R.id.yynews_big_item_tag);
			Utility.displayRoundedImage(img,newsItem.getLogoUrl(), R.drawable.loading_defaul_rect_big);
			title.setText(newsItem.getNewsTitle());
			date.setText(newsItem.getNewsTime());
			tag.setText(newsItem.getTag());

			v.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setClass(context, YYNewsDetailActivity.class);
					i.putExtra("WEBPAGE_TITLE", newsItem.getNewsTitle());
					i.putExtra("WEBPAGE_URL", newsItem.getTarget());
					i.putExtra(Utility.SHARE_TYPE_KEY, Utility.SHARE_TYPE_FOURTH);
					i.putExtra("SHARE_LOG_URL", newsItem.getLogoUrl());
					i.putExtra("newsListBean",newsItem);
					context.startActivity(i);
				}
			});

		}else if ("2".equals(newsItem.getShowType())){
			//Banner
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.yynews_banner_item, arg2,false);
			}
			ImageView img = ViewHolderUtil.findView(v, R.id.yynews_banner_item_img);
			TextView tag = ViewHolderUtil.findView(v, R.id.yynews_banner_item_tag);
			Utility.displayRoundedImage(img, newsItem.getLogoUrl(), R.drawable.loading_defaul_rect_big);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
                        // Any parse failure or exception while opening is caught, so a tap on a
                        // malformed target does nothing.
                        MainQuickNewData mainData = gson.fromJson(newsItem.getTarget(), MainQuickNewData.class);
                        Utility.openPageByType(context, mainData.getType(), mainData.getActionType(),
                				mainData.getTitle(), mainData.getParam01(), mainData.getParam02());
                    } catch (Exception e) { }
				}
			});
		}else{
			//小p
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.yynews_small_item, arg2,false);
			}
			ImageView img = ViewHolderUtil.findView(v, R.id.yynews_small_item_img);
			TextView title = ViewHolderUtil.findView(v, R.id.yynews_small_item_title);
			TextView date = ViewHolderUtil.findView(v, R.id.yynews_small_item_date);
			TextView tag = ViewHolderUtil.findView(v, R.id.yynews_small_item_tag);
			// Small rows use the square placeholder instead of the big rectangle used by the other
			// two layouts.
			Utility.displayRoundedImage(img, newsItem.getLogoUrl(), R.drawable.loading_default_square_mid);
			title.setText(newsItem.getNewsTitle());
			date.setText(newsItem.getNewsTime());
			tag.setText(newsItem.getTag());

			v.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setClass(context, YYNewsDetailActivity.class);
					i.putExtra("WEBPAGE_TITLE", newsItem.getNewsTitle());
					i.putExtra("WEBPAGE_URL", newsItem.getTarget());
					i.putExtra("SHARE_LOG_URL", newsItem.getLogoUrl());
					i.putExtra(Utility.SHARE_TYPE_KEY, Utility.SHARE_TYPE_FOURTH);
					i.putExtra("newsListBean",newsItem);
					context.startActivity(i);
				}
			});

		}
		return v;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is the small row, 1 the large row and 2 the banner.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {

		int showtype = 0;
		try {
			BeanYYNews.NewsListBean b = items.get(position);
			if(b != null){
				// For example, "1" gives 1; "5" parses but is clamped to 0 below; "abc" throws and
				// gives 0. Type 0 matches the small layout that getItemView uses for unknown
				// types.
				showtype = Integer.parseInt(b.getShowType());
			}

		} catch (Exception e) {
			e.printStackTrace();
			showtype = 0;
		}
		if (showtype < 0 || showtype >= getViewTypeCount()) {
			showtype = 0;
		}
		return showtype;
	}
}
