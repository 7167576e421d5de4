/*
 * Shows a screen-filling popup with a year wheel and a month wheel, each starting on the current
 * year or month, and reports both choices when OK is tapped. Cancel, or a touch released above the
 * panel, dismisses without reporting.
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
import com.ralbemex.util.Utility;

import java.util.ArrayList;

public class DatePickerPopup extends PopupWindow{
	private View contentView;
	private TextView okButton;
	private final WheelView monthWheel;
	private final WheelView yearWheel;

	public interface OnDateSelectListener{
		public void onDateSelected(int year,String yearName,int month,String monthName);
	}

	public DatePickerPopup(final Context context, final ArrayList arrayList, final OnDateSelectListener listener,WheelView.OnWheelSelectListener wheelListener) {
		ArrayList<String> yearList = new ArrayList<String>();
		// The upper bound is exclusive, so the years offered run from 1997 to 2098, stored as
		// strings.
		for(int i=1997;i<2099;i++){
			yearList.add(""+i);
		}
		ArrayList<String> monthList = new ArrayList<String>();
		for(int i=1;i<=12;i++){
			monthList.add(""+i);
		}

		contentView = LayoutInflater.from(context).inflate(R.layout.bottom_data_pop,null);
		okButton = (TextView)contentView.findViewById(R.id.ok);
		contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
        yearWheel = (WheelView)contentView.findViewById(R.id.wheel_view);
        yearWheel.setData(yearList);
        yearWheel.setOnSelectListener(wheelListener);
        // If the current year falls outside the list, indexOf gives -1 and that is what setDefault
        // receives.
        yearWheel.setDefault(yearList.indexOf(""+Utility.getCurrentYear()));

        monthWheel = (WheelView)contentView.findViewById(R.id.wheel_view_two);
        monthWheel.setData(monthList);
        monthWheel.setOnSelectListener(wheelListener);
		monthWheel.setDefault(monthList.indexOf(""+Utility.getCurrentMonth()));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				// The popup is dismissed first, then each wheel's getSelected and getSelectedText
				// results are reported; the listener is called without a null check.
				listener.onDateSelected(yearWheel.getSelected(),yearWheel.getSelectedText(),monthWheel.getSelected(),monthWheel.getSelectedText());
			}
		});
		setOutsideTouchable(true);
		// The content fills the screen, so touches outside the visible panel land here. A release
		// above the panel's top edge dismisses, and every touch is consumed.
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
		// Matching the parent's size in both directions is what lets the touch listener above see
		// taps outside the panel.
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x000fff));
		this.setAnimationStyle(R.style.dialog_animation);
	}

}
