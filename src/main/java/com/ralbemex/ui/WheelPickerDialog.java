/*
 * Presents two side-by-side WheelView columns in a dialog and passes the chosen index pair to a
 * listener when the submit button is pressed. The constructor copies both string lists. On the
 * first call, show builds the view and wires each wheel's selection callback to update leftIndex
 * or rightIndex. On later calls it hides the dialog, or reshows it with both wheels put back on
 * their default positions. setDefaultSelection sets both the defaults and the reported indices, so
 * calling it before show lets the first build use those positions.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

import java.util.ArrayList;

public class WheelPickerDialog implements View.OnClickListener{
	
	private Dialog dialog;
	private Context context;
	private String title;
	private ArrayList<String> leftItems;
	private ArrayList<String> rightItems;
	private TextView titleView;
	private WheelView leftWheel;
	private WheelView rightWheel;
	/**
	 * The indices reported on submit, updated by each wheel's selection callback.
	 */
	private int leftIndex = 0;
	private int rightIndex = 0;
	/**
	 * Positions applied to the wheels each time the dialog is built or reshown. They start at 0
	 * for the left wheel and 1 for the right.
	 */
	private int defaultLeft = 0;
	private int defaultRight = 1;
	private OnWheelConfirmListener listener;
	
	public WheelPickerDialog(Context ctx,String title,ArrayList<String> left,ArrayList<String> right,OnWheelConfirmListener listener) {
		this.context = ctx;
		this.title = title;
		// Both lists are copied, so changes the caller makes afterwards do not affect the wheels.
		this.leftItems = new ArrayList<String>();
		this.leftItems.addAll(left);
		this.rightItems = new ArrayList<String>();
		this.rightItems.addAll(right);
		this.listener = listener;
	}
	
	public interface OnWheelConfirmListener{
		public void onConfirm(int leftIndex,int rightIndex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The close button only dismisses the dialog and never calls the listener.
		case R.id.p2pcompare_pop_close:{
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
			break;
		}
		case R.id.p2pcompare_pop_submit:{
			// Reports the last indices recorded by the wheel callbacks or by setDefaultSelection,
			// then closes the dialog.
			listener.onConfirm(leftIndex, rightIndex);
			dialog.dismiss();
			break;
		}
		}
	}
	
	// Builds and shows the dialog on first call, afterwards toggles its visibility.
	public void show() {
		if(dialog==null) {
			View v = LayoutInflater.from(context).inflate(R.layout.p2pcompare_pop_layout, null);
			v.findViewById(R.id.p2pcompare_pop_close).setOnClickListener(this);
			v.findViewById(R.id.p2pcompare_pop_submit).setOnClickListener(this);
			titleView = (TextView) v.findViewById(R.id.p2pcompare_pop_title);
			leftWheel = (WheelView) v.findViewById(R.id.p2pcompare_pop_left);
			rightWheel = (WheelView) v.findViewById(R.id.p2pcompare_pop_right);
			titleView.setText(this.title);
			leftWheel.setData(this.leftItems);
			leftWheel.setOnSelectListener(new WheelView.OnWheelSelectListener() {
				
				@Override
				public void onItemSelected(int index, String content) {
					leftIndex = index;
				}
				
				@Override
				public void onItemScrolled(int index, String content) {
				}
			});
			leftWheel.setDefault(defaultLeft);
			rightWheel.setOnSelectListener(new WheelView.OnWheelSelectListener() {
				@Override
				public void onItemSelected(int index, String content) {
					rightIndex = index;
				}
				@Override
				public void onItemScrolled(int index, String content) {
				}
			});
			rightWheel.setData(this.rightItems);
			rightWheel.setDefault(defaultRight);
			
			dialog = new Dialog(context, R.style.dialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(v);
			dialog.show();
		}else if(dialog.isShowing()){
			dialog.dismiss();
		}else{
			// Reopening puts the wheels back on the default positions rather than on the last
			// selection.
			leftWheel.setDefault(defaultLeft);
			rightWheel.setDefault(defaultRight);
			dialog.show();
		}
	}
	/**
	 * Sets the default positions and the submitted indices together, so submitting without
	 * scrolling reports them. For example, setDefaultSelection(2, 5) followed by submit yields
	 * onConfirm(2, 5) unless a wheel callback has changed either index.
	 */
	public void setDefaultSelection(int left,int right){
		defaultLeft = left;
		leftIndex = left;
		defaultRight = right;
		rightIndex = right;
	}
	

}
