/*
 * Checks, under Robolectric, the rules the screens expect from XListView's refresh and load-more
 * gating, from NewFragmentTabHost's tab fragments and from WheelView's selection. The idle helper
 * advances the main looper so posted work runs. The layout helper measures and places a view,
 * letting it pick its own height when 0 is given.
 */
package com.ralbemex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The list, tab and wheel widgets' rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /**
     * Moves the main looper's clock forward by ms and runs the tasks that fall due; idle(0) runs
     * only those already due.
     */
    private static void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Width is always exact; height 0 measures unspecified, so layout(wheel, 600, 0) lays the
     * wheel out at the height it measures for itself.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                h == 0 ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                        : View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, v.getMeasuredHeight());
    }

    @Test
    public void xListViewRefreshesAndLoadsMoreOneAtATime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity);
        // calls[0] counts onRefresh and calls[1] counts onLoadMore; an array lets the anonymous
        // listener change them.
        final int[] calls = new int[2];
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        list.setXListViewListener(new XListView.XListViewListener() {
            public void onRefresh() {
                calls[0]++;
            }

            public void onLoadMore() {
                calls[1]++;
            }
        });
        activity.setContentView(list);
        list.startRefresh();
        list.startRefresh();
        idle(0);
        assertEquals("a refresh in progress is not started again", 1, calls[0]);
        list.stopRefresh();
        list.setPullLoadEnable(true);
        list.setFooterLoadMoreEnabled(true);
        layout(list, 480, 800);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second idle event comes while the first load still runs, so onLoadMore stays at one.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("reaching the footer loads more once", 1, calls[1]);
        list.showNoMoreData();
        list.stopRefresh();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("no more data stops loading", 1, calls[1]);
        // A refresh followed by stopRefresh clears the no-more-data state, so the same idle event
        // loads again and calls[1] goes from 1 to 2.
        list.startRefresh();
        idle(0);
        list.stopRefresh();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("a refresh starts the paging again", 2, calls[1]);
    }

    public static class PageA extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new TextView(getActivity());
        }
    }

    /**
     * Only the class differs, so the instanceof check tells which class the host made for tab b.
     */
    public static class PageB extends PageA {
    }

    @Test
    public void tabHostShowsTheChosenTabAndHidesTheOthers() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout content = new FrameLayout(activity);
        // The frame's id is passed again to host.setup as the container for the tab fragments;
        // height 0 with weight 1 lets the frame fill the space above the tabs.
        content.setId(0x7f0f0001);
        root.addView(content, new LinearLayout.LayoutParams(-1, 0, 1));
        NewFragmentTabHost host = new NewFragmentTabHost(activity);
        host.setId(android.R.id.tabhost);
        root.addView(host);
        activity.setContentView(root);
        FragmentManager fm = activity.getSupportFragmentManager();
        host.setup(activity, fm, 0x7f0f0001);
        host.addTab(host.newTabSpec("a").setIndicator("A"), PageA.class, null);
        host.addTab(host.newTabSpec("b").setIndicator("B"), PageB.class, null);
        idle(0);
        fm.executePendingTransactions();
        Fragment a = fm.findFragmentByTag("a");
        assertTrue(a.isAdded());
        assertEquals("a tab's fragment is made when it is first shown", null, fm.findFragmentByTag("b"));
        host.setCurrentTab(1);
        fm.executePendingTransactions();
        Fragment b = fm.findFragmentByTag("b");
        assertTrue(b instanceof PageB);
        // Switching tabs hides the old fragment instead of removing it, so a stays added and the
        // same instance comes back for tab 0.
        assertTrue(a.isHidden() && a.isAdded());
        host.setCurrentTab(0);
        fm.executePendingTransactions();
        assertFalse(a.isHidden());
        assertTrue(b.isHidden());
    }

    @Test
    public void wheelSelectsTheRowItIsDraggedTo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity);
        ArrayList<String> years = new ArrayList<>(Arrays.asList("1997", "1998", "1999", "2000", "2001", "2002", "2003", "2004"));
        wheel.setData(years);
        final List<String> picked = new ArrayList<>();
        wheel.setOnSelectListener(new WheelView.OnWheelSelectListener() {
            public void onItemSelected(int index, String content) {
                picked.add(index + " " + content);
            }

            public void onItemScrolled(int index, String content) {
            }
        });
        wheel.setDefault(3);
        assertEquals("2000", wheel.getSelectedText());
        activity.setContentView(wheel, new ViewGroup.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout(wheel, 600, 0);
        // The test takes one row as a fifth of the wheel's measured height; from index 3, a drag
        // of two rows up aims at index 5, which is 2002.
        int row = wheel.getHeight() / 5;
        long down = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 300, 0));
        // Ten moves 50 ms apart each lift the finger a tenth of two rows plus 5 pixels, so the
        // last move ends 2 * row + 5 above the down point.
        for (int i = 1; i <= 10; i++) {
            idle(50);
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * i, MotionEvent.ACTION_MOVE, 300, 300 - (2 * row + 5) * i / 10f, 0));
        }
        // The release comes a second after the last move and at the same point, so it carries no
        // speed and the wheel settles from where the drag left it.
        idle(1000);
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, 300, 300 - 2 * row - 5, 0));
        // Two hundred 16 ms frames, 3.2 s in all, give the settle time to finish through
        // computeScroll and fire onItemSelected.
        for (int i = 0; i < 200; i++) {
            idle(16);
            wheel.computeScroll();
        }
        assertEquals("dragging up two rows picks the second next year", "5 2002", picked.get(picked.size() - 1));
        // Index 99 is past the eight entries, so the selection stays at 5 from the drag.
        wheel.setDefault(99);
        assertEquals("an index past the end keeps the selection", 5, wheel.getSelected());
    }
}
