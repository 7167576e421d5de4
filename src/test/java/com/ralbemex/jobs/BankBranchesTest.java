package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.BankAddrListActivity;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.ui.LoadMoreListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A bank's branches near me: BankAddrListActivity pages the server's branches of one bank, nearest first. */
@RunWith(RobolectricTestRunner.class)
public class BankBranchesTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // the app started with the device at Xidan, in its default city 北京
        System.setProperty(AMapLocationClient.SETTING, "39.908127,116.375257");
        app.launch(MainActivity.class);
    }

    @After
    public void tearDown() {
        System.clearProperty(AMapLocationClient.SETTING);
        app.stop();
    }

    /** "name distance" of the first n rows shown. */
    private String rows(int n) {
        ListView list = (ListView) app.view("bank_addr_list");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(n, list.getChildCount()); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.other_shop_item_address);
            if (name != null) {
                sb.append(sb.length() == 0 ? "" : "; ").append(name.getText()).append(' ')
                        .append(((TextView) list.getChildAt(i).findViewById(R.id.distance)).getText());
            }
        }
        return sb.toString();
    }

    @Test
    public void branchesNearestFirst() {
        app.launch(BankAddrListActivity.class, "bankId", "21");
        assertEquals("招商银行北京西单支行 251m; 招商银行北京宣武门支行 1.1km; 招商银行北京复兴门支行 1.1km", rows(3));
        LoadMoreListView list = (LoadMoreListView) app.view("bank_addr_list");
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        // the end of page 1 loads page 2, the last of the city's 11 branches
        list.setSelection(list.getAdapter().getCount() - 1);
        app.settle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        app.settle();
        assertEquals(11, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("招商银行北京望京支行 12.7km", rows(20).replaceAll(".*; ", ""));
        // no phone number for that branch
        ((View) app.view("招商银行北京望京支行").getParent()).findViewById(R.id.other_shop_item_call).performClick();
        assertEquals("未获取到电话信息", ShadowToast.getTextOfLatestToast());

        // the first branch's phone is dialled without dashes
        list.setSelection(0);
        app.settle();
        list.getChildAt(0).findViewById(R.id.other_shop_item_call).performClick();
        Intent dial = app.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01066001001", dial.getDataString());
        // the map button searches the bank's full name around me
        app.click("header_right_img");
        assertEquals("招商银行", app.nextStarted().getStringExtra("keyWord"));
    }

    @Test
    public void bankWithoutBranchesShowsHint() {
        app.launch(BankAddrListActivity.class, "bankId", "5");
        assertEquals("没有查询到附近银行", app.text("nodata_hint"));
        assertEquals(View.GONE, app.activity().findViewById(R.id.bank_addr_list).getVisibility());
    }
}
