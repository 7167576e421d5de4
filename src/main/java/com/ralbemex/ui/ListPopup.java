/*
 * Shows a screen-filling popup with a list of strings and an optional title, and reports the
 * tapped row's position and text. Cancel, or a touch released above the panel, dismisses it.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralbemex.adapter.BaseItemAdapter;
import com.ralbemex.adapter.CommonViewHolder;
import com.ralbemex.chazhengxin.R;

import java.util.ArrayList;

public class ListPopup extends PopupWindow{
	private View contentView;
	private TextView cancelView;
	private final TextView titleView;
	private final View divider;
	private final ListView listView;

	public interface OnItemSelectListener{
		public void onItemSelected(int id, String value);
	}

	/**
	 * dataList is handed to a String adapter, so its items must be strings.
	 */
	public ListPopup(Context context, String title,ArrayList dataList, final OnItemSelectListener listener) {
		contentView = LayoutInflater.from(context).inflate(R.layout.bottom_pop,null);
		cancelView = (TextView)contentView.findViewById(R.id.cancel_pop);
		titleView = (TextView)contentView.findViewById(R.id.title_pop);
		divider = contentView.findViewById(R.id.diver_pop);
		listView = (ListView)contentView.findViewById(R.id.list_dialog_pop);
		listView.setAdapter(new BaseItemAdapter<String>(context,R.layout.center_text_list_item,dataList) {
			@Override
			protected void bindView(CommonViewHolder holder, String item) {
				holder.setText2(R.id.item_name,item);
			}
			@Override
			public void openItem(String item, int position) {
				// The base handling runs first, then the listener; the popup stays open after a
				// selection unless the listener dismisses it.
				super.openItem(item, position);
				listener.onItemSelected(position,item);
			}
		});
		// A null or empty title hides both the title and its divider.
		if(TextUtils.isEmpty(title)){
			titleView.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}else{
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		setOutsideTouchable(true);
		// The content fills the screen, so touches outside the panel land here; a release above
		// the panel's top edge dismisses, and every touch is consumed.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int top = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) motionEvent.getY();
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				return true;
			}
		});
		setContentView(contentView);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x000fff));
		this.setAnimationStyle(R.style.dialog_animation);
	}

}
