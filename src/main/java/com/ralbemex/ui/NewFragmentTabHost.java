package com.ralbemex.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * TabHost whose tabs are fragments shown in a container of the activity. Unlike a plain
 * FragmentTabHost, switching tabs hides the old fragment and shows the new one instead of
 * detaching it, so each tab keeps its view, scroll position and loaded data. A tab's fragment is
 * created the first time its tab is selected and added under the tab's tag, so
 * {@code findFragmentByTag(tag)} finds it.
 * <p>
 * If the layout gives no TabWidget (android:id/tabs) and tab content frame (android:id/tabcontent),
 * setup adds them: the tab row at the bottom.
 */
public class NewFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    private final List<TabInfo> tabs = new ArrayList<TabInfo>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private TabInfo currentTab;
    private OnTabChangeListener onTabChangeListener;

    private static final class TabInfo {
        final String tag;
        final Class<?> fragmentClass;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> fragmentClass, Bundle args) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

    /**
     * Tab content is the fragment; the TabHost itself gets an empty view.
     */
    private static final class EmptyTabFactory implements TabContentFactory {
        private final Context context;

        EmptyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View view = new View(context);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }

    public NewFragmentTabHost(Context context) {
        super(context, null);
    }

    public NewFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param containerId id of the view in the activity that shows the tab fragments
     */
    public void setup(Context context, FragmentManager manager, int containerId) {
        ensureHierarchy(context);
        super.setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        super.setOnTabChangedListener(this);
    }

    private void ensureHierarchy(Context context) {
        if (findViewById(android.R.id.tabs) != null) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout tabContent = new FrameLayout(context);
        tabContent.setId(android.R.id.tabcontent);
        layout.addView(tabContent, new LinearLayout.LayoutParams(0, 0, 0));

        TabWidget tabWidget = new TabWidget(context);
        tabWidget.setId(android.R.id.tabs);
        tabWidget.setOrientation(TabWidget.HORIZONTAL);
        layout.addView(tabWidget, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0));
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        // The host stays the TabHost's own listener and passes each change on after switching.
        onTabChangeListener = listener;
    }

    /**
     * Adds a tab whose content is an instance of fragmentClass, built with args when first shown.
     */
    public void addTab(TabSpec tabSpec, Class<?> fragmentClass, Bundle args) {
        tabSpec.setContent(new EmptyTabFactory(context));
        TabInfo info = new TabInfo(tabSpec.getTag(), fragmentClass, args);
        // After a restart the fragment manager may still hold this tab's fragment; it stays hidden
        // until its tab is selected.
        info.fragment = fragmentManager.findFragmentByTag(info.tag);
        if (info.fragment != null && !info.fragment.isHidden()) {
            fragmentManager.beginTransaction().hide(info.fragment).commit();
        }
        tabs.add(info);
        addTab(tabSpec);
        if (currentTab == null) {
            // The selected tab shows its fragment as soon as it exists, even where the TabHost
            // does not report its first selection.
            onTabChanged(getCurrentTabTag());
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        if (fragmentManager != null) {
            TabInfo newTab = null;
            for (TabInfo info : tabs) {
                if (info.tag.equals(tabId)) {
                    newTab = info;
                    break;
                }
            }
            if (newTab != null && newTab != currentTab) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (currentTab != null && currentTab.fragment != null) {
                    transaction.hide(currentTab.fragment);
                }
                if (newTab.fragment == null) {
                    newTab.fragment = Fragment.instantiate(context, newTab.fragmentClass.getName(), newTab.args);
                    transaction.add(containerId, newTab.fragment, newTab.tag);
                } else {
                    transaction.show(newTab.fragment);
                }
                currentTab = newTab;
                transaction.commit();
            }
        }
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }
}
