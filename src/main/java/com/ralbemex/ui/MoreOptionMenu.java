/*
 * Shows a drop-down list of options, each a title with an optional icon, in a popup under an
 * anchor view, and dims the host activity while the popup is open. The constructor converts the
 * default offsets to pixels, fills the item list through setData and builds the list view once.
 * show creates the popup on its first call and toggles it afterwards. A tap on a row passes its
 * position to the OnOptionClickListener and closes the popup, whose dismiss listener restores the
 * window's full opacity.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralbemex.adapter.BaseListAdapter;
import com.ralbemex.adapter.ViewHolderUtil;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.BaseActivity;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreOptionMenu {

    /**
     * Width and default offsets are in dp and converted to pixels. The negative offsets move the
     * popup 100 dp left of and 6 dp up from the anchor's bottom-left corner.
     */
    private static int popupWidthDp = 140;
    private static int defaultOffsetX = -100;
    private static int defaultOffsetY = -6;
    private int offsetX = 0;
    private int offsetY = 0;
    private Context context;
    private PopupWindow popupWindow;
    /**
     * Each item is a map with a "title" entry and, when that row has an icon, an "img" resource
     * id; getItemView reads this same list.
     */
    private ArrayList<HashMap<String, Object>> items;

    // UI引用
    View menuView;
    ImageView upArrow;
    ListView listView;
    View topLine;

    private OnOptionClickListener listener;

    public MoreOptionMenu(Context context, String[] title, int[] imgResId, OnOptionClickListener listener) {
        offsetX = Utility.dpToPx(context, defaultOffsetX);
        offsetY = Utility.dpToPx(context, defaultOffsetY);
        this.context = context;
        this.listener = listener;
        this.items = new ArrayList<HashMap<String, Object>>();
        this.setData(title, imgResId);
        this.initViews();
    }

    public void setData(String[] title, int[] imgResId) {

        // The row count is the longer of the two arrays, and icons are optional; e.g. with 3
        // titles and 1 icon, only row 0 gets an icon, and a null icon array gives one row per
        // title.
        int maxLength = Math.max(title.length, imgResId != null ? imgResId.length : 0);

        // Refilled in place, because getItemView reads this outer list directly.
        items.clear();

        for (int i = 0; i < maxLength; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();

            if (imgResId != null && imgResId.length >= i + 1) {
                item.put("img", imgResId[i]);
            }

            item.put("title", title[i]);

            items.add(item);
        }

        // Only after initViews has run is there an adapter to notify; during the constructor's
        // call, listView is still null.
        if (listView != null) {
            ((OptionMenuAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    private void initViews() {

        LayoutInflater inflater = LayoutInflater.from(context);

        this.menuView = inflater.inflate(R.layout.textlist_option_menu, null);
        this.listView = (ListView) menuView.findViewById(R.id.more_option_menu_list);
        this.topLine = menuView.findViewById(R.id.top_line);
        this.upArrow = (ImageView) menuView.findViewById(R.id.up_arrows);

        OptionMenuAdapter adapter = new OptionMenuAdapter(context, items);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void show(View parentView) {

        // The first call builds the popup and its row click handler, then shows it. Later calls
        // close the popup if it is open and reopen it otherwise, so repeated taps on the same
        // anchor toggle the menu.
        if (popupWindow == null) {

            // 计算popupWindow的宽度（像素）
            int width = Utility.dpToPx(context, popupWidthDp);

            popupWindow = new PopupWindow(menuView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            popupWindow.setAnimationStyle(R.style.TogetherBuyPopup);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A background drawable is set so that touches outside the popup close it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1f);
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listener.onOptionClick(position);
                    popupWindow.dismiss();
                }
            });

            popupWindow.showAsDropDown(parentView, offsetX, offsetY);
            // The host window is dimmed to 70 % opacity while the menu is shown.
            setWindowAlpha(0.7f);
        } else if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(parentView, offsetX, offsetY);
            setWindowAlpha(0.7f);
        }
    }

    /**
     * 在显示选择框时把背景变暗
     *
     * @param alpha 透明度
     */
    private void setWindowAlpha(float alpha) {
        // context must be a BaseActivity, since it is cast here to reach the window.
        WindowManager.LayoutParams lp = ((BaseActivity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((BaseActivity) context).getWindow().setAttributes(lp);
    }

    public interface OnOptionClickListener {
        void onOptionClick(int position);
    }

    public class OptionMenuAdapter extends BaseListAdapter<HashMap<String, Object>> {

        public OptionMenuAdapter(Context context, List<HashMap<String, Object>> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call rather than reusing convertView, and the row
            // reads its entry from the outer items list.
            LinearLayout mainView = (LinearLayout) inflater.inflate(R.layout.textlist_option_menu_item, parent,
                    false);
            mainView.setGravity(Gravity.CENTER);

            ImageView imgView = (ImageView) ViewHolderUtil.findView(mainView, R.id.more_option_menu_item_img);
            TextView titleView = (TextView) ViewHolderUtil.findView(mainView, R.id.more_option_menu_item_title);

            // Rows without an icon hide the image view, so the title is centered alone.
            if (items.get(position).get("img") != null) {
                imgView.setImageResource((Integer) items.get(position).get("img"));
                imgView.setVisibility(View.VISIBLE);
            } else {
                imgView.setVisibility(View.GONE);
            }

            if (items.get(position).get("title") != null) {
                titleView.setText(items.get(position).get("title") + "");
            }

            return mainView;
        }
    }
}
