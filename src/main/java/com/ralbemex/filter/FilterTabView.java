/*
 * Builds a horizontal strip of DownMenuBar tabs, one per content view, and shows the checked tab's
 * content in one shared PopupWindow dropped below the strip. setData creates the tabs and wraps
 * each view in a half-transparent RelativeLayout at the same index. A tab click toggles that tab,
 * unchecks the previous one, records selectedIndex and calls togglePopup. A content view that
 * implements FilterActionListener gets onCancel just before it is shown and onConfirm when this
 * class closes the popup. The context must be an Activity, and setData must run before the title
 * setters.
 */
package com.ralbemex.filter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.ui.DownMenuBar;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选标签控件
 */
public class FilterTabView extends LinearLayout implements PopupWindow.OnDismissListener {

    /**
     * Default titles by tab index. A tab whose shown title equals its default is drawn in the
     * normal colour, and any other title in red.
     */
    private ArrayList<String> titles = new ArrayList<String>();
    /**
     * Popup contents, at the same indexes as menuBars and as the bar tags set in setData.
     */
    private ArrayList<RelativeLayout> contentLayouts = new ArrayList<RelativeLayout>();
    private ArrayList<DownMenuBar> menuBars = new ArrayList<DownMenuBar>();
    private final int defaultIndex = 0;
    private Context context;
    private PopupWindow popupWindow;
    private int popupWidth;
    private int popupHeight;
    /**
     * The tab clicked last and its index; togglePopup, showPopup, hideContent and selectItem all
     * act on this pair.
     */
    private DownMenuBar selectedBar;
    private int selectedIndex;

    public FilterTabView(Context context) {
        super(context);
        init(context);
    }

    public FilterTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    /**
     * Indexes at or beyond the bar count are ignored. With default title "区域" at index 1,
     * setMenuTitle("朝阳", 1) turns tab 1 red, and setMenuTitle("区域", 1) restores the normal colour.
     */
    public void setMenuTitle(String title, int index) {
        if (index < menuBars.size()) {
            menuBars.get(index).setTitle(title);//设置菜单栏显示的内容
            if (title.equals(titles.get(index))) {
                menuBars.get(index).setTitleColor(getResources().getColor(R.color.filter_title_color));
            } else {
                menuBars.get(index).setTitleColor(getResources().getColor(R.color.text_red));
            }
        }
    }

    /**
     * Unlike setMenuTitle there is no bounds check, so at least one tab must already exist.
     */
    public void setFirstMenuTitle(String title) {
        if (title.equals(titles.get(0))) {
            menuBars.get(0).setTitleColor(getResources().getColor(R.color.filter_title_color));
        } else {
            menuBars.get(0).setTitleColor(getResources().getColor(R.color.text_red));
        }
        menuBars.get(0).setTitle(title);
    }

    /**
     * Each call appends bars and contents to those already present. titles must hold at least
     * views.size() entries, or titles.get(i) throws.
     */
    public void setData(ArrayList<String> titles, ArrayList<View> views) {
        if (context == null) return;
        this.titles = titles;
        for (int i = 0; i < views.size(); i++) {
            RelativeLayout contentLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            contentLayout.addView(views.get(i), params);
            contentLayouts.add(contentLayout);
            contentLayout.setTag(0);
            DownMenuBar bar = new DownMenuBar(context);
            LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.weight = 1;
            bar.setLayoutParams(params1);
            bar.setTag(i);//tag只是表示这是第i个DownMenuBar
            bar.setTitle(this.titles.get(i));//显示标题
            addView(bar);
            // Every bar except the last shows a divider, so three views give dividers after bars 0
            // and 1.
            if (i < views.size() - 1)
                bar.showDivider();
            menuBars.add(bar);
            contentLayout.setOnClickListener(new View.OnClickListener() {//点击浮动层时收起
                @Override
                public void onClick(View v) {
                    onConfirm();
                }
            });
            contentLayout.setBackgroundColor(context.getResources().
                    getColor(R.color.half_transparent));//浮动层颜色
            //点击menuBar的时候
            bar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownMenuBar view = (DownMenuBar) v;
                    // Clicking the already checked tab unchecks it, which togglePopup treats as a
                    // request to close.
                    if (view.isChecked()) {
                        view.setChecked(false);
                    } else {
                        view.setChecked(true);
                    }
                    if (selectedBar != null && selectedBar != view) {
                        selectedBar.setChecked(false);
                    }
                    selectedBar = view;
                    // The tag set in setData is this bar's index into contentLayouts.
                    selectedIndex = (Integer) selectedBar.getTag();//FilterTabView中要点击的是第几个DownMenuBar

                    togglePopup();//在这里出的浮动窗口
                }
            });
        }
    }

    public void setTitleTextSize(float size) {
        if (Utility.isNonEmpty((List) menuBars)) {
            for (DownMenuBar bar : menuBars) {
                bar.setTitleTextSize(size);
            }
        }
    }

    //点击DownMenuBar时弹出的或收起的浮动层
    private void togglePopup() {
        // The popup is created once, using the display size taken in init; later tabs only swap
        // its content view.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentLayouts.get(selectedIndex), popupWidth, popupHeight);//筛选的contentlayout
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
        }

        // A checked tab while the popup is showing means a different tab was clicked. The popup is
        // dismissed with this class as its dismiss listener, and onDismiss reopens it with the new
        // tab's content.
        if (selectedBar.isChecked()) {
            if (!popupWindow.isShowing()) {
                showPopup(selectedIndex);//selectedIndex是FilterTabView中点击的第几个Item
            } else {
                popupWindow.setOnDismissListener(this);
                popupWindow.dismiss();
                hideContent();
            }
        } else {
            // An unchecked tab means the open tab was clicked again, so the popup only closes.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                hideContent();
            }
        }
    }

    //其中selectedIndex是FilterTabView中点击的第几个Item
    private void showPopup(int index) {
        // Reads selectedIndex rather than index; every caller passes selectedIndex, so both name
        // the same content.
        View v = contentLayouts.get(selectedIndex).getChildAt(0);
        if (v instanceof FilterActionListener) {
            ((FilterActionListener) v).onCancel();
        }
        if (popupWindow.getContentView() != contentLayouts.get(index))
            popupWindow.setContentView(contentLayouts.get(index));
        popupWindow.showAsDropDown(FilterTabView.this, 0, 0);
    }

    /**
     * Returns false when no popup exists yet or the Activity is finishing, and otherwise true even
     * if the popup was already hidden. Unchecking the tab lets the next click on it open the popup
     * again.
     */
    public boolean onConfirm() {
        if (popupWindow != null) {
            if (((Activity) context).isFinishing())
                return false;
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                hideContent();
            }
            if (selectedBar != null) {
                selectedBar.setChecked(false);
            }

            return true;
        }
        return false;
    }

    //处理contentLayout的child
    private void hideContent() {
        View v = contentLayouts.get(selectedIndex).getChildAt(0);
        if (v instanceof FilterActionListener) {
            ((FilterActionListener) v).onConfirm();
        }
    }

    private void init(Context context) {
        this.context = context;
        // The popup size is fixed here from the display size at construction; the cast needs an
        // Activity context.
        popupWidth = ((Activity) (this.context)).getWindowManager().getDefaultDisplay().getWidth();
        popupHeight = ((Activity) (this.context)).getWindowManager().getDefaultDisplay().getHeight();
        setOrientation(HORIZONTAL);//初始化的时候为HORIZONTAL
    }

    public void selectItem(String title) {
        // Renames whichever tab is currently selected, then closes its popup.
        setMenuTitle(title, selectedIndex);
        onConfirm();
    }

    /**
     * This listener is set only on the bar-switch path, and is cleared once the newly selected
     * bar's content is shown.
     */
    @Override
    public void onDismiss() {
        // By the time the old popup finishes dismissing, selectedIndex already points at the newly
        // clicked tab.
        showPopup(selectedIndex);//selectedIndex是FilterTabView中点击的第几个Item
        popupWindow.setOnDismissListener(null);
    }

    public void onCancel() {
        // Only dismisses. Unlike onConfirm, it neither notifies the content nor unchecks the tab.
        if (popupWindow != null)
            popupWindow.dismiss();
    }
}
