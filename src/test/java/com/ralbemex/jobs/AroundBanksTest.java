package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.AroundBanksActivity;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.ui.LoadMoreListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Nearby banks: AMap POI search (stand-in data) 10 km around the stored position, filtered by bank. */
@RunWith(RobolectricTestRunner.class)
public class AroundBanksTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        System.clearProperty(AMapLocationClient.SETTING);
        app.stop();
    }

    /** Launches the screen after the app started with the device at this position ("lat,lng"). */
    private void open(String position) {
        System.setProperty(AMapLocationClient.SETTING, position);
        app.launch(MainActivity.class);
        app.launch(AroundBanksActivity.class);
    }

    /** "name distance" of the first n bank rows shown. */
    private String rows(int n) {
        ListView list = (ListView) app.view("more_list");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(n, list.getChildCount()); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) {
                sb.append(sb.length() == 0 ? "" : "; ").append(name.getText()).append(' ')
                        .append(((TextView) list.getChildAt(i).findViewById(R.id.tv_distance)).getText());
            }
        }
        return sb.toString();
    }

    @Test
    public void nearbyBanksNearestFirst() {
        open("39.908127,116.375257");
        assertEquals("中国工商银行(北京西单支行) 174m; 中国银行(北京西单支行) 407m; 浦发银行(北京西单支行) 417m", rows(3));
        LoadMoreListView list = (LoadMoreListView) app.view("more_list");
        // page 1: the 20 nearest places; "上海浦东发展银行(北京金融街支行)" names no bank of the app's list
        assertEquals(19, list.getAdapter().getCount() - list.getFooterViewsCount());
        // scrolling to the end loads page 2: the other 4 banks within 10 km
        list.setSelection(list.getAdapter().getCount() - 1);
        app.settle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        app.settle();
        assertEquals(23, list.getAdapter().getCount() - list.getFooterViewsCount());

        // the title picks one bank from the server's filter list
        app.click("filter_header_title");
        app.tapIn(app.popup(), "招商银行");
        assertEquals("招商银行", app.text("filter_header_title"));
        assertEquals("招商银行(北京金融街支行) 1513m; 招商银行(北京东方广场支行) 3221m", rows(5));
    }

    @Test
    public void noBankNearbyShowsEmptyView() {
        open("29.652,91.172");
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        app.view("view_no_data");
        assertEquals(View.GONE, app.activity().findViewById(R.id.more_list).getVisibility());
    }
}
