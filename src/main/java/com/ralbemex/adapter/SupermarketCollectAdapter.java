/*
 * Shows saved supermarket promotions as an expandable list: each group is a SupermarketData, and a
 * group with any collects gets one child row whose InnerGridView shows all its
 * SupermarketCollectData images through the inner CollectImageAdapter. In edit mode, a group check
 * box sets the move flag of every collect in that group at once. An image tap toggles one flag and
 * recomputes the group's check via isAllMoved. Both paths pass the groups to
 * SupermarketListListener and redraw. Outside edit mode, taps on expired collects show a toast and
 * other taps go to ItemClickListener, while delete removes the stored record, the image file and,
 * once emptied, the group.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.FragmentCollectSupermarket;
import com.ralbemex.data.SupermarketCollectData;
import com.ralbemex.data.SupermarketData;
import com.ralbemex.database.SupermarketCollectDao;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SupermarketCollectAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<SupermarketData> groups;
	
	/**
	 * Set by image taps in edit mode to whether every collect of the tapped group is now selected.
	 */
	private boolean allChecked; //是否全部选中标志
	
	/**
	 * Holds the position of the group bound last by getGroupView.
	 */
	private int groupPosition;
	
	private ItemClickListener clickListener;
	private SelectionListener selectionListener;
	
	//group views
	private ImageView groupLogoView,groupCheckView;
	private TextView groupNameView;
	private ImageView groupArrowView;
	private DisplayImageOptions imageOptions;
	/**
	 * Must be non-null: the group check, select-all and image-tap paths call it without a null
	 * check.
	 */
	private final SupermarketListListener changeListener;
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Controls the check marks on groups and images; the grid's delete buttons instead follow the
	 * static FragmentCollectSupermarket.editMode, so both must be set together for edit mode to
	 * look consistent.
	 */
	private boolean editMode;
	
	public SupermarketCollectAdapter(Context context,SupermarketListListener changeListener) {
		super();
		this.context = context;
		this.groups = new ArrayList<SupermarketData>();
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_default_square_mid)
		.showImageOnFail(R.drawable.loading_default_square_mid)
		.showImageForEmptyUri(R.drawable.loading_default_square_mid)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(Utility.dpToPx(context, 4.0f)))
		.build();
		this.changeListener = changeListener;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group shows at most one child, the grid of all its collects: five collects give one
		// child and none give zero, so an empty group has nothing to expand.
		int count = groups.get(groupPosition).getCollectDataList().size();
		if (count > 0) {
			return 1;
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The child is the group's whole collect list, matching the single grid row.
		return groups.get(groupPosition).getCollectDataList();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.collect_sm_groupview, parent,false);
		}
		this.groupPosition = groupPosition;
		groupLogoView = ViewHolderUtil.findView(convertView,R.id.collect_sm_logo);
		groupNameView = ViewHolderUtil.findView(convertView, R.id.collet_sm_group_name);
		groupArrowView = ViewHolderUtil.findView(convertView, R.id.collect_sm_group_arrow);
		groupCheckView = ViewHolderUtil.findView(convertView, R.id.group_check);
		TextView tvTime = ViewHolderUtil.findView(convertView, R.id.time);
		
		// The check box appears only in edit mode, and its image follows the supermarket's checked
		// flag.
		groupCheckView.setVisibility(editMode?View.VISIBLE:View.GONE);
		
		final SupermarketData supermarket = groups.get(groupPosition);
		groupCheckView.setImageResource(supermarket.getIsChecked()?R.drawable.ic_xuanzhong:R.drawable.ic_weixuanzhong);
		
		groupCheckView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Log.i("mGroupCheck",  "==点击");
				// The new group flag is copied to each collect; the listener and redraw run only
				// when the group has collects, so with none the flag flips without a refresh.
				supermarket.setChecked(!supermarket.getIsChecked());
				ArrayList<SupermarketCollectData> collectList = supermarket.getCollectDataList();
				if (Utility.isNonEmpty(collectList)) {
					for(SupermarketCollectData collect: collectList){
						collect.setIsMove(supermarket.getIsChecked());
					}
					changeListener.onListChanged(groups);
					notifyDataSetChanged();
				}
			}
		});
		
		ArrayList collectList = supermarket.getCollectDataList();
		// The time label uses the first collect's start and end dates as two MM.dd values joined
		// by a hyphen, and stays blank for a group with no collects.
		if(Utility.isNonEmpty(collectList)){
			SimpleDateFormat timeFormat = new SimpleDateFormat("MM.dd");
			tvTime.setText(timeFormat.format(((SupermarketCollectData) collectList.get(0)).getStartDate())+"-"+timeFormat.format(((SupermarketCollectData) collectList.get(0)).getEndDate()));
		}else{
			tvTime.setText("");
		}
		// The name carries the collect count, so a group with three collects shows its name
		// followed by "(3)".
		groupNameView.setText(supermarket.getSupermarketName()+"("+supermarket.getCollectDataList().size()+")");
		Utility.displayImageChecked(context, groupLogoView, supermarket.getLogoUrl(), R.drawable.loading_default_square_mid, imageOptions);
		if (isExpanded) {
			groupArrowView.setImageResource(R.drawable.arrow_up);
		} else {
			groupArrowView.setImageResource(R.drawable.arrow_down);
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// A new child view and grid adapter are built on every call, ignoring convertView, so each
		// redraw reflects the current collect list.
		convertView = LayoutInflater.from(context).inflate(R.layout.collect_sm_childview, parent,false);
		InnerGridView gridView = (InnerGridView) convertView.findViewById(R.id.collect_gridview);
		ArrayList<SupermarketCollectData> collectList = groups.get(groupPosition).getCollectDataList();
		CollectImageAdapter adapter = new CollectImageAdapter(collectList, groupPosition);
		gridView.setAdapter(adapter);
		// When the grid's last collect is deleted, the group at the captured position leaves
		// groups and the list redraws.
		adapter.setOnEmptyListener(new EmptyListener() {
			
			@Override
			public void onEmpty() {
				groups.remove(groupPosition);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	/**
	 * Copies the entries into the adapter's own list but does not redraw, so callers must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setGroups(ArrayList<SupermarketData> groups){
		this.groups.clear();
		this.groups.addAll(groups);
	}
	
	/**
	 * 是否为编辑模式
	 * @param editMode
	 */
	public void setEditMode(boolean editMode){
		// Entering edit mode clears every group and collect selection, so editing starts with
		// nothing chosen; leaving it keeps the flags, and neither case redraws.
		this.editMode = editMode;
		if (this.editMode && Utility.isNonEmpty(groups)) {
			for(SupermarketData supermarket: groups){
				supermarket.setChecked(false);
				ArrayList<SupermarketCollectData> collectList = supermarket.getCollectDataList();
				if (Utility.isNonEmpty(collectList)) {
					for(SupermarketCollectData collect: collectList){
						collect.setIsMove(false);
					}
				}
			}
		}
	}
	
	/**
	 * The select-all box of the favourites screen: checks or clears every supermarket and collect,
	 * and reports the list as a group tap does.
	 */
	public void setAllChecked(boolean checked){
		if (Utility.isNonEmpty(groups)) {
			for(SupermarketData supermarket: groups){
				supermarket.setChecked(checked);
				ArrayList<SupermarketCollectData> collectList = supermarket.getCollectDataList();
				if (Utility.isNonEmpty(collectList)) {
					for(SupermarketCollectData collect: collectList){
						collect.setIsMove(checked);
					}
				}
			}
		}
		changeListener.onListChanged(groups);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns true only for a non-empty list where each collect is marked to move: flags true,
	 * true give true; true, false give false; an empty or null list gives false.
	 */
	private boolean isAllMoved(ArrayList<SupermarketCollectData> collectDataList){
		boolean isMove = false;
		if (Utility.isNonEmpty(collectDataList)) {
			isMove = true;
			for(SupermarketCollectData collect: collectDataList){
				isMove &= collect.getIsMove();
			}
		}
		return isMove;
	}
	
	public void setClickListener(ItemClickListener listener){
		this.clickListener = listener;
	}
	
	public void setSelectionListener(SelectionListener listener){
		this.selectionListener = listener;
	}
	
	/**
	 * Deletes the database row by id and the image file at getImgurl if it exists; the in-memory
	 * list is left to the caller, which removes the entry itself.
	 */
	public void deleteCollect(SupermarketCollectData collect){
    	SupermarketCollectDao collectDao = SupermarketCollectDao.getInstance(context);
    	collectDao.deleteById(collect.get_id());
    	File file = new File(collect.getImgurl());
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Grid adapter for one group's collects; it holds the group's list object itself, so removals
	 * here also shrink that SupermarketData's list.
	 */
	class CollectImageAdapter extends BaseAdapter{

		private ImageView collectImageView,expiredView,checkView;
		private View deleteView;
		private ArrayList<SupermarketCollectData> collectList;
		private DisplayImageOptions imageOptions;
		private EmptyListener emptyListener;
		private int groupPosition;
		
		public CollectImageAdapter(ArrayList<SupermarketCollectData> collectList,int groupPosition) {
			this.groupPosition = groupPosition;
			this.collectList = collectList;
			// Caches images in memory only and draws them without rounded corners, unlike the
			// outer adapter's options.
			imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_default_square_mid)
			.showImageOnFail(R.drawable.loading_default_square_mid)
			.showImageForEmptyUri(R.drawable.loading_default_square_mid)
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		}
		
		public void setOnEmptyListener(EmptyListener listener){
			this.emptyListener = listener;
		}
		
		@Override
		public int getCount() {
			return collectList.size();
		}

		@Override
		public Object getItem(int position) {
			return collectList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.collect_sm_child_image_item, parent,false);
			}
			
			collectImageView = ViewHolderUtil.findView(convertView, R.id.collect_image);
			deleteView = ViewHolderUtil.findView(convertView, R.id.delete_view);
			expiredView = ViewHolderUtil.findView(convertView, R.id.collect_expired);
			checkView = ViewHolderUtil.findView(convertView, R.id.collect_img_child_check);
			if (FragmentCollectSupermarket.editMode) {
				deleteView.setVisibility(View.VISIBLE);
			} else {
				deleteView.setVisibility(View.GONE);
			}
			final SupermarketCollectData collect = collectList.get(position);
			
			checkView.setVisibility(editMode?View.VISIBLE:View.GONE);
			checkView.setImageResource(collect.getIsMove()?R.drawable.ic_xuanzhong:R.drawable.ic_weixuanzhong);
			
			// A collect counts as expired once its end date is earlier than the current time;
			// otherwise the expired tag is hidden.
			if (collect.getEndDate().getTime() < System.currentTimeMillis() ) {
				this.expiredView.setVisibility(View.VISIBLE);
			}else {
				this.expiredView.setVisibility(View.GONE);
			}
			
			ImageLoader.getInstance().displayImage("file:///" + collect.getImgurl(), collectImageView, imageOptions);    			
			
			collectImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In edit mode a tap toggles this collect's selection and sets the group's
					// check to whether all of its collects are now selected; the outer redraw also
					// rebuilds this grid.
					if (editMode) {
						collect.setIsMove(!collect.getIsMove());
						allChecked = isAllMoved(collectList);
						groups.get(groupPosition).setChecked(allChecked);
						changeListener.onListChanged(groups);
						SupermarketCollectAdapter.this.notifyDataSetChanged();
					}else if(collect.getEndDate().getTime() < System.currentTimeMillis()){
						Toast.makeText(context, "优惠已过期！", Toast.LENGTH_SHORT).show();
					}else if(clickListener != null){
						clickListener.onItemClick(collectList,position);
					}
					
				}
			});
			
			deleteView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes by the position captured at bind time; the grid then redraws through
					// this inner adapter's own notifyDataSetChanged, and an emptied list triggers
					// the group's removal.
					deleteCollect(collect);
					collectList.remove(position);
					notifyDataSetChanged();
					if (collectList.size() < 1 && emptyListener != null) {
						emptyListener.onEmpty();
					}
				}
			});
			
			return convertView;
		}
		
	}

	/**
	 * Receives the tapped group's full collect list and the index within it.
	 */
	public interface ItemClickListener{
		void onItemClick(ArrayList<SupermarketCollectData> collectList,int position);
	}
	
	public interface SelectionListener{
	}
	
	public interface EmptyListener{
		void onEmpty();
	}
	
	/**
	 * Gets the adapter's own groups list, not a copy, after every selection change.
	 */
	public interface SupermarketListListener{
		void onListChanged(ArrayList<SupermarketData> supermarketList);
	}
}
