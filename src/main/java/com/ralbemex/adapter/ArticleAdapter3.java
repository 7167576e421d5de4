/*
 * Binds ArticleData rows that show a title, picture, bank logo and name, and like and collect
 * counts. init loads the stored read states for key 2 into readMap and builds rounded, cached
 * image options, and getItemView colors each title from that map. Tapping a row marks it read in
 * both the store and readMap, then opens ArticleDetailActivity with the article. The like and
 * collect counters call the listener given to setListener only when
 * Utility.startActivityIfLoggedIn returns true.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ArticleDetailActivity;
import com.ralbemex.data.ArticleData;
import com.ralbemex.data.ArticleEventData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.database.ArticleHistoryColumns;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;

public class ArticleAdapter3 extends BaseListAdapter<ArticleData> {

	/**
	 * These view fields are reassigned on every getItemView call, so they only refer to the row
	 * bound last; the click handlers work from final copies taken during the bind.
	 */
	private ImageView pictureView;
	private TextView titleView;
	private ImageView bankLogoView;
	private TextView bankNameView;
	private TextView goodNumView;
	private TextView collectNumView;
	private DisplayImageOptions imageOptions;
	ArticleHistoryColumns readRecords;
	/**
	 * Maps article id to its read flag. init replaces it with the stored states, and a row tap
	 * updates it in memory so a rebind shows the read color without querying the store again.
	 */
	private HashMap<String, Boolean> readMap = new HashMap<String, Boolean>();
	private OnArticleActionListener listener;

	public ArticleAdapter3(Context context) {
		super(context);
		init();
	}

	public void init() {
		readRecords = ArticleHistoryColumns.getInstance(context);
		// The same key 2 is passed to markRead in the row click handler, so reads and writes use
		// one set of records.
		readMap = readRecords.getReadStates(2);
		// RGB_565 stores each pixel in 2 bytes instead of 4, and the rounded displayer takes its
		// corner radius as 4 dp converted to pixels for this screen.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_default_square_mid) // resource
																			// or
																			// drawable
				.showImageOnFail(R.drawable.loading_default_square_mid) // resource
																		// or
																		// drawable
				.showImageForEmptyUri(R.drawable.loading_default_square_mid) // resource
																				// or
																				// drawable
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(Utility.dpToPx(context, 4)))
				.build();
	}

	@Override
	public View getItemView(final int position, View v, ViewGroup arg2) {

		// A recycled row is reused as is, so every view below must be set again for each position.
		if (v == null) {
			v = inflater.inflate(R.layout.wechat_article_list_item, arg2, false);
		}
		
		titleView = ViewHolderUtil.findView(v, R.id.article_title);
		pictureView = ViewHolderUtil.findView(v, R.id.article_pic);
		bankLogoView = ViewHolderUtil.findView(v, R.id.bank_logo);
		bankNameView = ViewHolderUtil.findView(v, R.id.bank_name);
		goodNumView = ViewHolderUtil.findView(v, R.id.good_num);
		collectNumView = ViewHolderUtil.findView(v, R.id.collect_num);
		final ArticleData article = items.get(position);
		titleView.setText(article.getTitle());

		// An id missing from readMap gives null, which falls into the unread color branch just
		// like false.
		final Boolean readState = readMap.get(article.getId());
		if (Boolean.TRUE.equals(readState))
			titleView.setTextColor(context.getResources().getColor(R.color.read_color));
		else
			titleView.setTextColor(context.getResources().getColor(R.color.unread_color));
		
		if (article.getHaveGooded()) {
			goodNumView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.dz_done), null, null, null);
		} else {
			goodNumView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.dz), null,
					null, null);
		}
		if (article.getHaveCollected()) {
			collectNumView.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(R.drawable.sc_red_kong), null, null, null);
		} else {
			collectNumView.setCompoundDrawablesWithIntrinsicBounds(
					context.getResources().getDrawable(R.drawable.sc_grey_kong), null, null, null);
		}
		
		final TextView titleText = titleView;

		// The square loading drawable is the fallback passed in, matching the placeholders set in
		// imageOptions.
		Utility.displayImageChecked(context, pictureView, article.getPicUrl(), R.drawable.loading_default_square_mid,imageOptions);
		bankLogoView.setImageResource(RalbemexMap.getBankLogoById(article.getBankId()));
        bankNameView.setText(RalbemexMap.getFullBankNameById(article.getBankId()));
        // Negative counts are shown as 0; for example, a count of -3 displays "0".
        goodNumView.setText((article.getGoodNum()<0? 0:article.getGoodNum())+"");
        collectNumView.setText((article.getCollectNum()<0? 0:article.getCollectNum())+"");

		final TextView goodNumRef = goodNumView;
		final TextView collectNumRef = collectNumView;
		v.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The store write and the recolor happen only for a row that was unread when it
				// was bound; read rows go straight to the detail screen.
				if (readState == null||Boolean.FALSE.equals(readState)) {
					readRecords.markRead(article.getId(), 2);
					titleText.setTextColor(context.getResources().getColor(R.color.read_color));
					readMap.put(article.getId(), true);
				}

				Intent i = new Intent();
				i.setClass(context, ArticleDetailActivity.class);
				i.putExtra("article", article);
				i.putExtra("eventData", new ArticleEventData(position, 101));
				i.putExtra("WEBPAGE_TITLE", article.getTitle());
				i.putExtra("WEBPAGE_URL", article.getArticleUrl());
				context.startActivity(i);
			}
		});
		
		goodNumView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// An empty Intent is passed, and only the boolean result decides whether the
				// listener is told.
				boolean before = Utility.startActivityIfLoggedIn(context, null, new Intent());
				if(before && listener!=null){
					// buttonStatus is 0 when the article is already liked and 1 when it is not.
					if(article.getHaveGooded()){
						listener.onGoodClick(position,article,0);
					}else{
						listener.onGoodClick(position,article,1);
					}						
				}
			}
		});
		collectNumView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				boolean before = Utility.startActivityIfLoggedIn(context, null, new Intent());
				if(before && listener!=null){
					// buttonStatus is 0 when the article is already collected and 1 when it is
					// not.
					if(article.getHaveCollected()){
						listener.onCollectClick(position,article,0);
					}else{
						listener.onCollectClick(position,article,1);
					}						
				}
			}
		});

		return v;
	}
	
	public void setListener(OnArticleActionListener listener){
		this.listener = listener;
	}
	
	/**
	 * Receives taps on the like and collect counters with the row position, the article, and 0 or
	 * 1 depending on whether the mark is already set.
	 */
	public interface OnArticleActionListener{
		void onGoodClick(int position, ArticleData article, int buttonStatus);
		void onCollectClick(int position, ArticleData article, int buttonStatus);
	}
}
