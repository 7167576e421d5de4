/*
 * A drop-down menu anchored below a view. Each row is built from a name and an optional icon id,
 * stored as a map and shown by a SimpleAdapter. The list view is inflated in the constructor. The
 * PopupWindow and the row click handler are created on the first show. Later calls to show toggle
 * visibility, using a fixed width and x/y offsets converted from dp. Tapping a row reports its
 * index to OptionSelectListener and dismisses the menu.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreOptionMenu2 {

	/**
	 * dp values, converted to pixels once per instance in the constructor.
	 */
	private static int offsetXDp = 20;
	private static int offsetYDp = -6;
	private static int widthDp = 140;
	private int offsetY = 0, offsetX = 0;
	private Context context;
	private ArrayList<HashMap<String, Object>> items;
	private PopupWindow popupWindow;
	private OptionSelectListener listener;
	View contentView;
	ListView listView;
	ImageView arrowView;
	View topLine;

	public MoreOptionMenu2(Context context, String[] names, int[] resourceIds, OptionSelectListener listener) {
		offsetX = Utility.dpToPx(context, offsetXDp);
		offsetY = Utility.dpToPx(context, offsetYDp);
		this.context = context;
		this.listener = listener;
		items = new ArrayList<HashMap<String, Object>>();
		setItems(names, resourceIds);
		initViews();
	}

	public void setItems(String[] names, int[] resourceIds) {
		// The row count is the larger of the two lengths, and names[i] is read for every row, so
		// names must be at least as long as resourceIds.
		int length = names.length;
		int saleLength = 0;
		if (resourceIds != null) {
			saleLength = resourceIds.length;
		}

		int l = Math.max(length, saleLength);
		items.clear();
		for (int i = 0; i < l; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			// Rows beyond the end of resourceIds have no "img" key; for example, 3 names and 2 ids
			// give a third row with only a title.
			if (resourceIds != null && resourceIds.length >= i + 1) {
				item.put("img", resourceIds[i]);
			}

			item.put("title", names[i]);
			items.add(item);
		}
		// The constructor calls this before initViews, when listView is still null, so it skips
		// the refresh.
		if (listView != null) {
			((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.more_option_menu, null);
		listView = (ListView) contentView.findViewById(R.id.more_option_menu_list);
		topLine = contentView.findViewById(R.id.top_line);
		arrowView = (ImageView) contentView.findViewById(R.id.up_arrows);
		// Map keys bind in order: "img" to the icon view and "title" to the title view.
		SimpleAdapter adapter = new SimpleAdapter(context, items, R.layout.more_option_menu_item, new String[] { "img",
				"title" }, new int[] { R.id.more_option_menu_item_img, R.id.more_option_menu_item_title });
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public void show(View anchor) {
		if (popupWindow == null) {
			int width = Utility.dpToPx(context, widthDp);
			// Width is fixed at widthDp in pixels and height wraps the list; true makes the window
			// focusable.
			popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setAnimationStyle(R.style.TogetherBuyPopup);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					listener.onOptionSelected(position);
					popupWindow.dismiss();
				}
			});
			// Placed below the anchor and shifted by offsetX, offsetY (20 dp right and 6 dp up).
			popupWindow.showAsDropDown(anchor, offsetX, offsetY);

		} else if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAsDropDown(anchor, offsetX, offsetY);

		}
	}

	public static interface OptionSelectListener {
		public void onOptionSelected(int index);
	}
}
