/*
 * Shows a screen-filling popup with one wheel over a list the caller supplies, and reports the
 * wheel's selection when OK is tapped. The wheel starts on the first item; resetSelection,
 * setSelection and setVisibleItemCount adjust it after construction. Cancel, or a touch released
 * above the panel, dismisses without reporting.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

import java.util.ArrayList;

public class YearPickerPopup extends PopupWindow{
	private View contentView;
	private TextView okButton;
	private final WheelView wheel;

	public interface OnYearSelectListener{
		public void onYearSelected(int yearCode,String yearName);
	}
	
	public YearPickerPopup(Context context, final ArrayList arrayList, final OnYearSelectListener listener,WheelView.OnWheelSelectListener wheelListener) {
		contentView = LayoutInflater.from(context).inflate(R.layout.tax_nianxian,null);
		okButton = (TextView)contentView.findViewById(R.id.ok);
		contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
        wheel = (WheelView)contentView.findViewById(R.id.wheel_view);
        wheel.setData(arrayList);
        wheel.setDefault(0);
        wheel.setOnSelectListener(wheelListener);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				// Dismisses first, then passes what the wheel's getSelected and getSelectedText
				// return.
				listener.onYearSelected(wheel.getSelected(),wheel.getSelectedText());
			}
		});
		setOutsideTouchable(true);
		// Touches outside the panel land on the full-screen content; a release above the panel's
		// top edge dismisses, and every touch is consumed.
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


	public void resetSelection() {
		wheel.setDefault(0);
	}

	/**
	 * Indexes at or beyond the list size are ignored: with 5 items, index 5 leaves the current
	 * selection as it is.
	 */
	public void setSelection(int index) {
		if (index<wheel.getListSize()) {
			wheel.setDefault(index);
		}
	}

	public void setVisibleItemCount(int visibleItemCount) {
		wheel.setItemNumberShow(visibleItemCount);
	}
}
