/*
 * A dialog listing MainQuickData entries as title and subtitle rows. setItems copies entries into
 * quickItems, the same list QuickItemAdapter receives when toggleDialog first builds the dialog,
 * so later setItems calls change what it shows. The first toggle builds and shows the dialog at
 * 300 dp wide. Later toggles dismiss it or refresh and show it again, and the close button
 * dismisses it.
 */
package com.ralbemex.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.adapter.BaseListAdapter;
import com.ralbemex.adapter.ViewHolderUtil;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.MainQuickData;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class ProductListDialog implements View.OnClickListener {
	private Dialog dialog;
	private Context context;
	ListView listView;
	QuickItemAdapter adapter;
	private List<MainQuickData> quickItems;
	private List<SpannableString> spans;

	public ProductListDialog(Context context) {
		this.context = context;
		spans = new ArrayList<SpannableString>();
		quickItems = new ArrayList<MainQuickData>();
	}

	public void setItems(List<MainQuickData> items) {
		// Replaces the contents in place, keeping the list object that the adapter holds.
		quickItems.clear();
		quickItems.addAll(items);
	}

	public void toggleDialog() {
		if (null == dialog) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating against a temporary LinearLayout with attachToRoot false lets the root's
			// layout params resolve without attaching the view.
			View content = inflater.inflate(R.layout.list_text_dialog, new LinearLayout(context), false);
			listView = (ListView) content.findViewById(R.id.list_dialog_list);
			content.findViewById(R.id.close_btn).setOnClickListener(this);
			adapter = new QuickItemAdapter(context, quickItems);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			dialog = new Dialog(context, R.style.list_tip_dialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(content);
			Window window = dialog.getWindow();
			// Window attributes are changed after setContentView and before show: the width is 300
			// dp in pixels and the height wraps the content.
			WindowManager.LayoutParams lps = window.getAttributes();
			lps.width = Utility.dpToPx(context, 300);
			lps.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lps);
			dialog.show();
		} else if (dialog.isShowing()) {
			dialog.dismiss();
		} else {
			// Refreshes rows before showing again, so items set while the dialog was hidden
			// appear.
			adapter.notifyDataSetChanged();
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_btn:
			dialog.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Maps each MainQuickData to a row, its title in one view and its subtitle in the other.
	 */
	class QuickItemAdapter extends BaseListAdapter<MainQuickData> {

		public QuickItemAdapter(Context context, List<MainQuickData> items) {
			super(context, items);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; a new one is inflated only when none is passed in.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.oc_dialog_item, parent, false);
			}
			TextView title = (TextView) ViewHolderUtil.findView(convertView, R.id.title);
			TextView content = (TextView) ViewHolderUtil.findView(convertView, R.id.content);
			MainQuickData item = items.get(position);
			title.setText(item.getTitle());
			content.setText(item.getSubTitle());
			return convertView;
		}

	}
}
