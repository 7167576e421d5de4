/*
 * Feeds a PinnedHeaderExpandableListView with monthly bill statements: each BillStatementData is a
 * group row showing its month, bill day and total, and each entry of its type list is a child row
 * with a category icon, an amount and a colored progress bar. Each child's bar is sized against
 * the other entries of the same group, and its category id picks the icon and bar color from a
 * fixed table. configureHeader repeats the group binding so the pinned header matches the group
 * under it, while setGroupExpanded and getGroupState keep a per-position state for the list view
 * to read back.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BillStatementData;
import com.ralbemex.ui.PinnedHeaderExpandableListView;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class BillStatementAdapter2 extends BaseExpandableListAdapter
                                          implements PinnedHeaderExpandableListView.ExpandableHeaderAdapter{

	/**
	 * Used to inflate rows and to resolve color resources.
	 */
	private Context context;
	/**
	 * Queried in configureHeader for the expanded state, which the header callback is not given.
	 */
	private PinnedHeaderExpandableListView listView;
	/**
	 * Owned by the adapter; setData copies the caller's items into it, so later changes to the
	 * caller's list do not reach the adapter.
	 */
	private ArrayList<BillStatementData> bills;
	
 /**
  * Maps a category id string to its icon and bar color; getChildView falls back to the "1" entry
  * for ids not in the map.
  */
 private HashMap<String,BillTypeStyle> typeStyles;
 
 /**
  * Pinned-header state per group, keyed by the group position as a string; written by
  * setGroupExpanded and read by getGroupState.
  */
 private LinkedHashMap<String, Integer> expandedStates=new LinkedHashMap<String, Integer>();
	
	
	public BillStatementAdapter2(Context context,PinnedHeaderExpandableListView listView){
		  this.context=context;
	   this.listView=listView;
		  this.bills=new ArrayList<BillStatementData>();
	   
	   // Keys match the type ids in the child data; the color ints are passed straight to the
	   // bar's paint.
	   typeStyles=new HashMap<String, BillStatementAdapter2.BillTypeStyle>();
	   typeStyles.put("1", new BillTypeStyle(R.drawable.billtype_other,-2522946));
	   typeStyles.put("2", new BillTypeStyle(R.drawable.billtype_eat,-24457));
	   typeStyles.put("3", new BillTypeStyle(R.drawable.billtype_car,-7350840));
	   typeStyles.put("4", new BillTypeStyle(R.drawable.billtype_net,-34147));
	   typeStyles.put("5", new BillTypeStyle(R.drawable.billtype_ktv,-603302));
	   typeStyles.put("6", new BillTypeStyle(R.drawable.billtype_house,-3105537));
	   typeStyles.put("7", new BillTypeStyle(R.drawable.billtype_tax,-2510435));
	   typeStyles.put("8", new BillTypeStyle(R.drawable.billtype_repayment,-5908354));
	   typeStyles.put("22", new BillTypeStyle(R.drawable.billtype_edu,-9256194));
	   typeStyles.put("23", new BillTypeStyle(R.drawable.billtype_daily,-6364819));
	   typeStyles.put("24", new BillTypeStyle(R.drawable.billtype_digital,-7031809));
	   typeStyles.put("25", new BillTypeStyle(R.drawable.billtype_dress,-27453));
	   typeStyles.put("42", new BillTypeStyle(R.drawable.billtype_lixi,-8065838));
	   typeStyles.put("62", new BillTypeStyle(R.drawable.billtype_fenqi,-8198929));
	}

	@Override
	public int getGroupCount() {
		return bills.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A negative position returns 0 rather than indexing the list.
		if(groupPosition<0){
			return 0;
		}else{
			return bills.get(groupPosition).getTypeList().size();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return bills.get(groupPosition);
	}

	/**
	 * Returns the single type-list entry at that index, the same object getChildView binds.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return bills.get(groupPosition).getTypeList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so an id follows a position, not a
		// bill, after setData.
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
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled views skip inflation; every view below is rebound on each call, so nothing
            // from a previously shown group carries over.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.bill_item_parent3, parent, false);
        }
        TextView monthTime = (TextView) ViewHolderUtil.findView(convertView, R.id.bill_item_parent_month);
        TextView billMoney=(TextView) ViewHolderUtil.findView(convertView, R.id.bill_item_parent_money);
           TextView billDay=(TextView) ViewHolderUtil.findView(convertView, R.id.bill_item_parent_billday);
           ImageView arrow=(ImageView) ViewHolderUtil.findView(convertView, R.id.bill_item_parent_arrow);
            View ll_month=ViewHolderUtil.findView(convertView, R.id.ll_month);
            View tv_weichu=ViewHolderUtil.findView(convertView, R.id.tv_weichu);
           // Only the last two characters of the month string are shown, so "12345" displays as
           // "45"; strings of two or fewer characters are shown whole.
           String month=bills.get(groupPosition).getMonth().toString().trim();
           if(!TextUtils.isEmpty(month)&&month.length()>2){
               month=(String)month.subSequence(month.length()-2, month.length());
           }
            monthTime.setText(month);
            billDay.setText(bills.get(groupPosition).getmBillDay());
            billMoney.setText(bills.get(groupPosition).getTotalMoney());
            // The arrow follows the expansion flag the list view passes in.
            if (isExpanded) {
                arrow.setImageResource(R.drawable.arrow_up);
            } else {
                arrow.setImageResource(R.drawable.arrow_down);
            }
            //如果是第一组的数据，点亮
            String type=bills.get(groupPosition).getmImporttype();
            // The first group gets color1 only when its import type is "0" and isDateReached
            // is false for its bill day. Every other case is blue.
            if(groupPosition==0&&!TextUtils.isEmpty(type)){
                    if(type.equals("0")&&!com.ralbemex.util.Utility.isDateReached(bills.get(groupPosition).getmBillDay())){
                          billMoney.setTextColor(context.getResources().getColor(R.color.card_detail_item_parent_color1));
                    }else{
                        //蓝色
                          billMoney.setTextColor(context.getResources().getColor(R.color.card_detail_item_parent_color_blue));
                    }
            }else{
                //蓝色
                  billMoney.setTextColor(context.getResources().getColor(R.color.card_detail_item_parent_color_blue));
            }
            //第一个账单未出
            if(groupPosition==0){
                // Same condition as the amount color above, so whenever the first group's amount
                // gets color1, the tv_weichu view replaces the month block; every other group
                // always shows the month block.
                if(!TextUtils.isEmpty(type)&&type.equals("0")&&!com.ralbemex.util.Utility.isDateReached(bills.get(groupPosition).getmBillDay())){
                    tv_weichu.setVisibility(View.VISIBLE);
                    ll_month.setVisibility(View.GONE);
                }else{
                    tv_weichu.setVisibility(View.GONE);
                    ll_month.setVisibility(View.VISIBLE);
                }
            }else{
                tv_weichu.setVisibility(View.GONE);
                ll_month.setVisibility(View.VISIBLE);
            }
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.billstatement_item_child, parent, false);
            
        }
		
		
		// The divider is shown only above the first child of a group.
		View division=ViewHolderUtil.findView(convertView, R.id.billstatement_item_child_divider);
		ImageView typeImg=(ImageView) ViewHolderUtil.findView(convertView, R.id.billstatement_item_child_img);
		TextView typeName=(TextView) ViewHolderUtil.findView(convertView, R.id.billstatement_item_child_type);
		TextView typeMoney=(TextView) ViewHolderUtil.findView(convertView, R.id.billstatement_item_child_money);
		ProgressBar progress=(ProgressBar) ViewHolderUtil.findView(convertView, R.id.billstatement_item_child_progress);
		
		//第一个显示分割线
		if (childPosition == 0)
			division.setVisibility(View.VISIBLE);
		else
			division.setVisibility(View.GONE);
		
		typeName.setText(bills.get(groupPosition).getTypeList().get(childPosition).getTypeName());
		
		typeMoney.setText(bills.get(groupPosition).getTypeList().get(childPosition).getMoney());
		
		// Entries with type id "8" use the in color; every other type uses the out color.
		if("8".equals(bills.get(groupPosition).getTypeList().get(childPosition).getTypeId())){
			typeMoney.setTextColor(context.getResources().getColor(R.color.card_detail_item_child_in_color2));
		}else{
			typeMoney.setTextColor(context.getResources().getColor(R.color.card_detail_item_child_out_color));
		}
		
		// The bar percent is the current amount over the larger of the group's non-"8" total and
		// its "8" amount. With entries 300 (type 2), 100 (type 3) and 500 (type 8), max is 400 and
		// repayMoney 500, so 300 gives 60 and the 500 entry gives 100. An amount that fails to
		// parse throws inside the try and leaves percent at 0.
		int percent=0;
		try {
			float current=Float.valueOf(bills.get(groupPosition).getTypeList().get(childPosition).getMoney());
			float max=0;
			float repayMoney=0;
			for(int i=0;i<getChildrenCount(groupPosition);i++){
				float value=Float.valueOf(bills.get(groupPosition).getTypeList().get(i).getMoney());
				if(!bills.get(groupPosition).getTypeList().get(i).getTypeId().equals("8")){
					max+=value;
				}
				// If several entries have type "8", only the last one's amount is kept.
				if(bills.get(groupPosition).getTypeList().get(i).getTypeId().equals("8")){
					repayMoney=Float.valueOf(bills.get(groupPosition).getTypeList().get(i).getMoney());
				}
			}
			
			// When max, repayMoney and current are all 0, 0/0 gives NaN, and the int cast turns
			// NaN into 0.
			percent=(int)(100f*current/Math.max(max, repayMoney));
		} catch (Exception e) {
			
		}
		
		// Unknown type ids fall back to the "1" style, which the constructor always adds, so style
		// is not null below.
		BillTypeStyle style=typeStyles.get(bills.get(groupPosition).getTypeList().get(childPosition).getTypeId());
		if(style==null){
			style=typeStyles.get("1");
		}
		
		// A new drawable is built on every bind, so rows never share one clip level.
		progress.setProgressDrawable(createProgressDrawable(style.getColor2()));
		typeImg.setImageResource(style.getIconRes());
		// ProgressBar skips a setProgress equal to its current value, so resetting to 0 first
		// makes the next call a real change even when a recycled row already held the same value.
		progress.setProgress(0);
		// Each bar gets 10 extra points, capped at 100: 60 shows as 70, 0 (including a failed
		// parse) shows as 10, and anything from 90 up shows as 100.
		progress.setProgress(Math.min(100, (percent>100?100:percent)+10));
		
		return convertView;
	}
	
	/**
	 * Wraps a filled rounded rectangle in a ClipDrawable anchored to the left, so the bar's level
	 * reveals it from the left edge in proportion to the progress.
	 */
	private ClipDrawable createProgressDrawable(int color){
		// The eight values give an x and a y radius of 6 pixels to each of the four corners; with
		// no inset the shape is solid.
		RoundRectShape shape= new RoundRectShape(new float[]{6f,6f,6f,6f,6f,6f,6f,6f}, null, null);
        ShapeDrawable drawable= new ShapeDrawable(shape);
        drawable.getPaint().setColor(color);
        return new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}


	/**
	 * Replaces the contents in place without calling notifyDataSetChanged, so the caller must
	 * trigger a redraw. A null argument throws after the list has already been cleared.
	 */
	public void setData(ArrayList<BillStatementData> data){
		bills.clear();
		
		bills.addAll(data);
	}


	@Override
	public int getChildState(int groupPosition, int childPosition) {
		// 2 marks the last child of a group and 1 marks every other child.
		if(childPosition==(getChildrenCount(groupPosition)-1)){
			return 2;
		}else{
			return 1;
		}
	}

	@Override
	public void configureHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		
	  // Groups whose import type is "1" hide the pinned header entirely and skip all the binding
	  // below.
	  if(groupPosition>=0&&"1".equals(bills.get(groupPosition).getmImporttype())){
	      Utility.ignoreResult("configureHeader", "邮箱");
	      header.setVisibility(View.GONE);
	      return;
	  }
	  
	        // A negative position leaves the header as it was; any other position binds it the
	        // same way getGroupView binds a group row.
	        if(groupPosition>=0){
	            header.setVisibility(View.VISIBLE);
	            TextView monthTime = (TextView) ViewHolderUtil.findView(header, R.id.bill_item_parent_month);
	            TextView billMoney=(TextView) ViewHolderUtil.findView(header, R.id.bill_item_parent_money);
	               TextView billDay=(TextView) ViewHolderUtil.findView(header, R.id.bill_item_parent_billday);
	               ImageView arrow=(ImageView) ViewHolderUtil.findView(header, R.id.bill_item_parent_arrow);
	                View ll_month=ViewHolderUtil.findView(header, R.id.ll_month);
	                View tv_weichu=ViewHolderUtil.findView(header, R.id.tv_weichu);
	               String month=bills.get(groupPosition).getMonth().toString().trim();
	               if(!TextUtils.isEmpty(month)&&month.length()>2){
	                   month=(String)month.subSequence(month.length()-2, month.length());
	               }
	                monthTime.setText(month);
	                billDay.setText(bills.get(groupPosition).getmBillDay());
	                billMoney.setText(bills.get(groupPosition).getTotalMoney());
	                // The header callback carries no expanded flag, so the arrow asks the list
	                // view.
	                if (listView.isGroupExpanded(groupPosition)) {
	                    arrow.setImageResource(R.drawable.arrow_up);
	                } else {
	                    arrow.setImageResource(R.drawable.arrow_down);
	                }
	                //如果是第一组的数据，点亮
	                String type=bills.get(groupPosition).getmImporttype();
	                if(groupPosition==0&&!TextUtils.isEmpty(type)){
	                        if(type.equals("0")&&!com.ralbemex.util.Utility.isDateReached(bills.get(groupPosition).getmBillDay())){
	                            billMoney.setTextColor(context.getResources().getColor(R.color.card_detail_item_parent_color1));
	                        }else{
	                            //蓝色
	                            billMoney.setTextColor(context.getResources().getColor(R.color.card_detail_item_parent_color_blue));
	                        }
	                }else{
	                    //蓝色
	                     billMoney.setTextColor(context.getResources().getColor(R.color.card_detail_item_parent_color_blue));
	                }
	                //第一个账单未出
	                if(groupPosition==0){
	                    if(!TextUtils.isEmpty(type)&&type.equals("0")&&!com.ralbemex.util.Utility.isDateReached(bills.get(groupPosition).getmBillDay())){
	                        tv_weichu.setVisibility(View.VISIBLE);
	                        ll_month.setVisibility(View.GONE);
	                    }else{
	                        tv_weichu.setVisibility(View.GONE);
	                        ll_month.setVisibility(View.VISIBLE);
	                    }
	                }else{
	                    tv_weichu.setVisibility(View.GONE);
	                    ll_month.setVisibility(View.VISIBLE);
	                }
	        }
	        
	}


	@Override
	public void setGroupExpanded(int groupPosition, int state) {
	     // Keys are position strings, so a stored state stays with the position, not the bill,
	     // when setData changes the list.
	     expandedStates.put(""+groupPosition, state);
	}


	@Override
	public int getGroupState(int groupPosition) {
	    Utility.ignoreResult("getGroupClickStatus",expandedStates.get(""+groupPosition)+"--");
	    // A position that was never stored reports state 1.
	    return expandedStates.get(""+groupPosition)==null?1:expandedStates.get(groupPosition+"");
	}
	
	/**
	 * Pairs a category icon resource with its bar color; both are set once in the constructor and
	 * only read afterward.
	 */
	class BillTypeStyle{
		private int iconRes;
		private int color;
		
		public BillTypeStyle(int res,int color2){
		   this.iconRes=res;
		   this.color=color2;
		}

        public int getIconRes() {
            return iconRes;
        }

        public int getColor2() {
            return color;
        }
	}
}
