/*
 * Binds ArticleData items into swipeable rows showing the title, picture, bank logo and name, and
 * like and collect counts with icons for the current state. A row tap opens ArticleDetailActivity
 * with the article and its title and URL as extras. Like and collect taps pass the position, the
 * article and 1 to set or 0 to clear to the ArticleListener given to setListener. The adapter
 * never flips the like or collect flags itself, so the listener must update the data and refresh
 * the list. The delete button reports an uncollect, closes the swiped row and slides it out before
 * the item is dropped.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ArticleDetailActivity;
import com.ralbemex.data.ArticleData;
import com.ralbemex.data.ArticleEventData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.ui.SwipeListView;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ArticleAdapter extends BaseListAdapter<ArticleData> {

	/**
	 * These view fields are reassigned on every getItemView call, so they hold the views of the
	 * row bound last; the click handlers rely on the captured article and position rather than on
	 * these fields.
	 */
	private ImageView picView,bankLogoView;
	private TextView titleView,bankNameView,collectNumView;
	private TextView goodNumView;
	private DisplayImageOptions imageOptions;
	private View deleteView;
	/**
	 * One animation instance serves every row; each delete click replaces its listener before
	 * starting it.
	 */
	private Animation deleteAnimation;
	private ArticleListener listener;
	
	public ArticleAdapter(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Called from the constructor; it uses the inherited context to turn the 4 dp corner radius
	 * into pixels for the rounded picture.
	 */
	public void init(){
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_default_square_mid)
		.showImageOnFail(R.drawable.loading_default_square_mid)
		.showImageForEmptyUri(R.drawable.loading_default_square_mid)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(Utility.dpToPx(context, 4.0f)))
		.build();
		
		// Moves the row from its own position to one full width to the right, with no vertical
		// change, over 200 ms.
		deleteAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF,0.0f);
		deleteAnimation.setDuration(200);
	}

	@Override
	public View getItemView(final int position, View contentView, ViewGroup viewGroup) {
		if(contentView == null){
			contentView = inflater.inflate(R.layout.swipe_wx_article_item,viewGroup,false );
		}
		
		titleView = ViewHolderUtil.findView(contentView, R.id.article_title);
		picView = ViewHolderUtil.findView(contentView, R.id.article_pic);
		bankLogoView = ViewHolderUtil.findView(contentView, R.id.bank_logo);
		bankNameView = ViewHolderUtil.findView(contentView, R.id.bank_name);
		goodNumView = ViewHolderUtil.findView(contentView, R.id.good_num);
		collectNumView = ViewHolderUtil.findView(contentView, R.id.collect_num);
		deleteView = ViewHolderUtil.findView(contentView,R.id.favorate_delete_new);
		final View itemView = contentView;
		final ArticleData article = items.get(position);
		titleView.setText(article.getTitle());
		Utility.displayImageChecked(context, picView, article.getPicUrl(), R.drawable.loading_default_square_mid, imageOptions);
		bankLogoView.setImageResource(RalbemexMap.getBankLogoById(article.getBankId()));
		bankNameView.setText(RalbemexMap.getFullBankNameById(article.getBankId()));
		// Negative counts are shown as zero, so a stored -1 renders as "0".
		int goodNum = article.getGoodNum()<0?0:article.getGoodNum();
		goodNumView.setText(goodNum+"");
		int collectNum = article.getCollectNum()<0?0:article.getCollectNum();
		collectNumView.setText(collectNum+"");
		// The like icon follows getHaveGooded and the collect icon below follows getHaveCollected,
		// so each icon matches the flag set on the article.
		if (article.getHaveGooded()) {
			goodNumView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.dz_done), null, null, null);
		} else {
			goodNumView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.dz), null, null, null);
		}
		if (article.getHaveCollected()) {
			collectNumView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.sc_red_kong), null, null, null);
		} else {
			collectNumView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.sc_grey_kong), null, null, null);
		}
		
		// The handlers capture this bind's position and article; after notifyDataSetChanged the
		// rows are bound again and capture fresh values.
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, ArticleDetailActivity.class);
				intent.putExtra("article", article);
				intent.putExtra("eventData", new ArticleEventData(position,102));
        		intent.putExtra("WEBPAGE_TITLE", article.getTitle());
        		intent.putExtra("WEBPAGE_URL", article.getArticleUrl());
				context.startActivity(intent);	
			}
		});
		
		goodNumView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The listener is called only when Utility.startActivityIfLoggedIn returns true
				// and a listener is set; the current flag picks the value, so a liked article
				// sends 0 and an unliked one sends 1.
				if (Utility.startActivityIfLoggedIn(context, null, new Intent()) && listener != null) {
					if (article.getHaveGooded()) {
						listener.onLikeClick(position,article,0);
					} else {
						listener.onLikeClick(position,article,1);
					}				
				}
			}
		});
		
		collectNumView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Same gating as the like button; a collected article sends 0 to uncollect and an
				// uncollected one sends 1.
				if (Utility.startActivityIfLoggedIn(context, null, new Intent()) && listener != null) {
					if (article.getHaveCollected()) {
						listener.onCollectClick(position,article,0);
					} else {
						listener.onCollectClick(position,article,1);
					}				
				}
			}
		});
		
		deleteView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The listener is told with the row's position and 0 for uncollect. The item leaves
				// the backing list and the list is redrawn when the animation ends, so the row
				// stays visible while it slides out.
				if (listener != null) {
					listener.onCollectClick(position, article, 0);
				}
				deleteAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					// Assumes the row's parent is a SwipeListView; any other parent makes this
					// cast throw ClassCastException.
					@Override
					public void onAnimationStart(Animation animation) {
						((SwipeListView)itemView.getParent()).closeItem(itemView);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					// Removes by equality rather than by position, so the first item equal to this
					// article goes even if positions have shifted since the bind.
					@Override
					public void onAnimationEnd(Animation animation) {
						items.remove(article);
						notifyDataSetChanged();
					}
				});
				itemView.startAnimation(deleteAnimation);
			}
		});
		
		return contentView;
	}
	
	/**
	 * Replaces any earlier listener; with null, like and collect taps do nothing, and a delete tap
	 * still animates and removes the row without a callback.
	 */
	public void setListener(ArticleListener listener){
		this.listener = listener;
	}
	
	public interface ArticleListener{
		/**
		 * 点赞
		 * @param position 列表item位置
		 * @param article 当前点击数据
		 * @param like 1: 点赞； 0：取消点赞
		 */
		void onLikeClick(int position, ArticleData article, int like);
		
		/**
		 * 收藏
		 * @param position 列表item位置
		 * @param article 当前点击数据
		 * @param like 1: 收藏； 0：取消收藏
		 */
		void onCollectClick(int position, ArticleData article,int like);
	}
}
