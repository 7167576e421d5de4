/*
 * Shows saved coupons grouped in an expandable list: each MainQuickData is a group row with a
 * logo, a title with a count, and a check box, and its single child is a grid built by the inner
 * CouponGridAdapter over that group's coupon list. The grid works on the same list object the
 * group holds, so removing a coupon there also shrinks the group, and a grid that becomes empty
 * removes its whole group. In edit mode, group and coupon check boxes flip the coupons' isMove
 * flags and report each change through OnGroupsChangedListener. Outside edit mode, tapping a
 * coupon opens its details.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.CouponDetailActivity;
import com.ralbemex.data.CouponData;
import com.ralbemex.data.MainQuickData;
import com.ralbemex.ui.InnerSwipeListView;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class CouponGroupAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Holds the caller's list itself, not a copy, so replaceData and the empty-group removal also
	 * change the caller's list.
	 */
	private ArrayList<MainQuickData> groups;
	/**
	 * Overwritten on every getGroupView call, so these fields only ever hold the views of the last
	 * group bound.
	 */
	private ImageView groupLogo, groupArrow,groupCheck;
	private TextView groupName;
	private DisplayImageOptions imageOptions;
	/**
	 * One shared slide animation; each delete tap sets its duration and replaces its listener
	 * before starting it.
	 */
	private Animation removeAnimation;
	/**
	 * Result of the last coupon tap in edit mode, computed and then copied into the group's check
	 * flag.
	 */
	private boolean allChecked;
	/**
	 * Controls check box visibility in both group and grid rows; it changes only through
	 * setEditMode.
	 */
	private boolean editMode;

	private OnCouponDeleteListener deleteListener;
	private final OnGroupsChangedListener groupsListener;

	public interface OnCouponDeleteListener{
		void onCouponDelete(CouponData coupon);
	}
	
	public interface OnGroupsChangedListener{
	   void onGroupsChanged(ArrayList<MainQuickData> data);
	}

	public CouponGroupAdapter(Context context,
			ArrayList<MainQuickData> groups,final OnGroupsChangedListener groupsListener) {
		this.context = context;
		this.groups = groups;

		//头部图片
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_default_square_mid)
				.showImageOnFail(R.drawable.loading_default_square_mid)
				.showImageForEmptyUri(R.drawable.loading_default_square_mid).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(Utility.dpToPx(context,4f))).build();
				
		// Moves the view from its own position to one full width to the right, with no vertical
		// movement; used as the delete slide-out.
		removeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		this.groupsListener=groupsListener;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group has one child, the whole grid, when it has any coupons, and no child otherwise.
		return groups.get(groupPosition).getmSubListData().size() > 0 ? 1 : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the whole coupon list, matching the single grid child.
		return groups.get(groupPosition).getmSubListData();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.collect_sm_groupview, parent, false);
		}

		groupLogo = (ImageView) ViewHolderUtil.findView(convertView, R.id.collect_sm_logo);
		groupName = (TextView) ViewHolderUtil.findView(convertView, R.id.collet_sm_group_name);
		groupArrow = (ImageView) ViewHolderUtil.findView(convertView,R.id.collect_sm_group_arrow);
		groupCheck= (ImageView) ViewHolderUtil.findView(convertView,R.id.group_check);
		
		groupCheck.setVisibility(editMode?View.VISIBLE:View.GONE);

		final MainQuickData mainData =  groups.get(groupPosition);
		
		//显示组数据
		final ArrayList<CouponData> list= mainData.getmSubListData();
		// The title is followed by the coupon count, so a group with five coupons shows its title
		// then "(5)".
		groupName.setText(mainData.getTitle()+"("+list.size()+")");
		
		Utility.displayImageChecked(context, groupLogo, mainData.getPicUrl(), R.drawable.loading_default_square_mid, imageOptions);
		
		groupCheck.setImageResource(mainData.getIsChecked()?R.drawable.ic_xuanzhong:R.drawable.ic_weixuanzhong);
		
		//全选按钮
        groupCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the group flag and copies it to every coupon. With an empty coupon list
				// only the group flag flips, and nothing is redrawn or reported.
				mainData.setChecked(mainData.getIsChecked()?false:true);
				
				ArrayList<CouponData> list=mainData.getmSubListData();
				if(Utility.isNonEmpty(list)){
				   for(CouponData couponData:list){
				         couponData.setIsMove(mainData.getIsChecked());
				   }
				   notifyDataSetChanged();
				   notifyDataSetChanged();
				   groupsListener.onGroupsChanged(groups);
				}
			}
		});
		
		if (isExpanded) {
			groupArrow.setImageResource(R.drawable.arrow_up);
		} else {
			groupArrow.setImageResource(R.drawable.arrow_down);
		}
		return convertView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Inflated fresh on every call, ignoring convertView, so each child bind gets a new
		// GridView and a new grid adapter.
		View itemRoot = LayoutInflater.from(context).inflate(R.layout.new_collect_coupon_childview, parent, false);

		final GridView conponList = (GridView) itemRoot.findViewById(R.id.collect_coupon_grid);
		
		final ArrayList<CouponData> list = groups.get(groupPosition).getmSubListData();
		
		if(null != list && list.size() > 0){
			// The grid adapter holds the group's own list, so removals made in the grid reach the
			// group data.
			final CouponGridAdapter gridAdapter = new CouponGridAdapter(list, groupPosition);
			conponList.setAdapter(gridAdapter);
			gridAdapter.notifyDataSetChanged();
	    // 回调空事件
		gridAdapter.setEmptyListener(new OnEmptyListener() {
					@Override
					public void onEmpty() {
						// groupPosition is the value captured when this child was bound; the group
						// at that position is removed from the shared list.
						groups.remove(groupPosition);
						notifyDataSetChanged();
					}
				});
		}

		return itemRoot;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Copies data before clearing, so passing the groups list itself keeps its items instead of
	 * emptying both.
	 */
	public void replaceData(ArrayList<MainQuickData> data) {
		ArrayList<MainQuickData> copy = new ArrayList<MainQuickData>(data);
		groups.clear();
		groups.addAll(copy);
		notifyDataSetChanged();
	}
	
	public void setEditMode(boolean editMode){
		// No redraw happens here; the caller must refresh the list for the check boxes to appear
		// or hide.
		this.editMode=editMode;
		
		// Entering edit mode clears every group and coupon check; leaving it keeps the flags as
		// they are.
		if(this.editMode&&Utility.isNonEmpty(groups)){
			for(MainQuickData group:groups){
				group.setChecked(false);
				ArrayList<CouponData> list=group.getmSubListData();
				if(Utility.isNonEmpty(list)){
					for(CouponData couponData:list){
						couponData.setIsMove(false);
					}
				}
			}
		}
	}
	
	/**
	 * The select-all box of the favourites screen: checks or clears every group and coupon, and
	 * reports the groups as a group tap does.
	 */
	public void setAllChecked(boolean checked){
		if(Utility.isNonEmpty(groups)){
			for(MainQuickData group:groups){
				group.setChecked(checked);
				ArrayList<CouponData> list=group.getmSubListData();
				if(Utility.isNonEmpty(list)){
					for(CouponData couponData:list){
						couponData.setIsMove(checked);
					}
				}
			}
		}
		// The refresh and the report happen even when there are no groups.
		notifyDataSetChanged();
		groupsListener.onGroupsChanged(groups);
	}
	
	/**
	 * True only when the list is non-empty and every coupon's isMove flag is set: one checked and
	 * one unchecked coupon give false, and a null or empty list gives false.
	 */
	private boolean areAllChecked(ArrayList<CouponData> list){
		if(Utility.isNonEmpty(list)){
			boolean checked=true;
			for(CouponData couponData:list){
				
				checked&=couponData.getIsMove();
			}
			return checked;
		}
		return false;
	}

	/**
	 * Grid adapter for one group's coupons; it keeps that group's position so it can update the
	 * group check and remove the group when its last coupon is deleted.
	 */
	class CouponGridAdapter extends BaseAdapter{
		private ArrayList<CouponData> coupons;
		private int groupPosition;
		private OnEmptyListener emptyListener;

		public CouponGridAdapter(ArrayList<CouponData> list, int groupPosition) {
			this.coupons = list;
			this.groupPosition = groupPosition;
		}

		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the coupon.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, final ViewGroup parent) {
			
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.new_collect_coupon_grid_item, parent,false);
			}

			final CouponData coupon = coupons.get(position);

			ImageView pic = (ImageView) ViewHolderUtil.findView(view,R.id.couponlist_item_pic);
			TextView title = (TextView) ViewHolderUtil.findView(view,R.id.couponlist_item_title);
			TextView date = ( TextView) ViewHolderUtil.findView(view,R.id.couponlist_item_date);
			TextView price = (TextView) ViewHolderUtil.findView(view,R.id.couponlist_item_price);
			TextView coolect = (TextView) ViewHolderUtil.findView(view,R.id.couponlist_item_collect);
			final View delete = ViewHolderUtil.findView(view,R.id.favorate_delete_new);
			ImageView expired = (ImageView) ViewHolderUtil.findView(view,R.id.collect_expired);
			ImageView check=(ImageView) ViewHolderUtil.findView(view,R.id.coup_child_check);
			
			//选择按钮是否显示
			check.setVisibility(editMode?View.VISIBLE:View.GONE);
			
			// The check icon follows each coupon's isMove flag, which both check boxes and
			// setAllChecked write.
			check.setImageResource(coupon.getIsMove()?R.drawable.ic_xuanzhong:R.drawable.ic_weixuanzhong);

			Utility.displayImage2(pic, coupon.getPicUrl(), R.drawable.youhuiquan_defual, imageOptions);
			
			title.setText(Utility.toHalfWidth(coupon.getTitle()));
			date.setText("有效期至" + coupon.getDate());
			price.setText(coupon.getPrice());
			coolect.setVisibility(View.GONE);
			// An expire value of "1" marks an expired coupon; the same test below blocks opening
			// its details.
			if ("1".equals(coupon.getIsExpire())) {
				expired.setVisibility(View.VISIBLE);
			} else {
				expired.setVisibility(View.GONE);
			}

			// 点击优惠券
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
					// A tap in edit mode toggles this coupon, then sets the group check to whether
					// all of the group's coupons are now checked.
					if(editMode){
						//选择或者取消选择
						coupon.setIsMove(coupon.getIsMove()?false:true);
						
						allChecked=areAllChecked(coupons);
						//更改分组的选中状态
						groups.get(groupPosition).setChecked(allChecked);
						//更改回调数据
						groupsListener.onGroupsChanged(groups);
						//通知一下
						CouponGroupAdapter.this.notifyDataSetChanged();
					}else{
						if ("1".equals(coupon.getIsExpire())) { // 过期优惠券
							Toast.makeText(context, "该优惠券已过期", Toast.LENGTH_SHORT).show();
						} else {
							// The detail screen gets the group's whole coupon list plus the tapped
							// position, rather than the single coupon.
							Intent intent = new Intent(context, CouponDetailActivity.class);
							intent.putExtra("COUPONDETAIL_LIST", coupons);
							intent.putParcelableArrayListExtra("COUPONDETAIL_LIST", coupons);
							intent.putExtra("COUPONDETAIL_CURRENID", position);
							context.startActivity(intent);
						}
					}
				}
			});

			delete.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On press, the grid's parent is told not to intercept the gesture, so the
					// delete control keeps it; returning false lets the normal click handling run.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						parent.requestDisallowInterceptTouchEvent(true);
						break;
					}
					return false;
				}
			});
			
			final View itemView=view;
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// deleteListener is called without a null check, so setDeleteListener must be
					// called before any delete tap.
					deleteListener.onCouponDelete(coupon);
					removeAnimation.setDuration(200);
					// The coupon leaves the group's own list at once, before the animation runs,
					// so the group count shrinks as well.
					coupons.remove(position);
					removeAnimation.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							// Only an InnerSwipeListView parent has an open item to close.
							if (itemView.getParent() instanceof InnerSwipeListView) {
								InnerSwipeListView parentlV=(InnerSwipeListView) itemView.getParent();
								parentlV.closeItem(itemView);
							}
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// The grid redraws only after the slide ends; if the list is now
							// empty, the group adapter is asked to drop the whole group.
							notifyDataSetChanged();
							// 回调去掉分组
							if(coupons.size() < 1){
								emptyListener.onEmpty();
							}
						}
					});
					itemView.startAnimation(removeAnimation);
				}
			});
			return view;
		}
		
		/**
		 * Set by getChildView right after the grid adapter is created, before any delete can empty
		 * the list.
		 */
		public void setEmptyListener(OnEmptyListener emptyListener) {
			this.emptyListener = emptyListener;
		}
	}
	
	public interface OnEmptyListener{
		void onEmpty();
	}
	
	public void setDeleteListener(OnCouponDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}
}
