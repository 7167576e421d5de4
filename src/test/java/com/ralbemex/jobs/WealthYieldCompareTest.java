/*
 * Loads the product list of tool 1010 from the fake server and reads each row's name, year rate
 * and daily yield through rows(). One test checks the first order, the re-sort by year rate and
 * the product array handed to the compare screen. The other test stops the server so no products
 * load. It checks that sorting and comparing are then refused with toasts and that no screen
 * starts.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.P2PCompareActivity;
import com.ralbemex.credit.ToolSingleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Wealth-product yield comparison (理财收益, tool 1010): FragmentP2PCompare with getFinProListUrl's products. */
@RunWith(RobolectricTestRunner.class)
public class WealthYieldCompareTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** "name yearRate dayProfit" of each row, joined by ",". */
    private String rows() {
        ListView list = (ListView) app.view("p2p_list");
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        // The adapter's count includes header and footer views, so the loop starts after the
        // headers and stops before the footers.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            sb.append(sb.length() == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.p2p_item_title)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.p2p_yearrate)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.p2p_dayrate)).getText());
        }
        return sb.toString();
    }

    @Test
    public void productsSortedAndCompared() {
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1010");
        // priority order first; the daily yield of 10,000 follows from the year rate
        assertEquals("余额宝 2.35% 0.6438,理财通 2.62% 0.7178,招行朝朝盈 2.18% 0.5973,京东小金库 2.48% 0.6795", rows());
        app.click("p2p_yearrate_first");
        // After p2p_yearrate_first the rows run by year rate, highest first: 2.62, 2.48, 2.35,
        // 2.18.
        assertEquals("理财通 2.62% 0.7178,京东小金库 2.48% 0.6795,余额宝 2.35% 0.6438,招行朝朝盈 2.18% 0.5973", rows());
        app.click("p2p_comparein");
        Intent compare = app.nextStarted();
        assertEquals(P2PCompareActivity.class.getName(), compare.getComponent().getClassName());
        // ALL_PRODUCT_KEY holds the products as a JSON array string in the current sorted order,
        // so the top-rate product comes first.
        JSONArray all = JSON.parseArray(compare.getStringExtra("ALL_PRODUCT_KEY"));
        assertEquals(4, all.size());
        assertEquals("理财通", all.getJSONObject(0).getString("pName"));
    }

    @Test
    public void withoutProductsNothingSortsOrCompares() {
        // With the server stopped, the product request fails and the list stays empty for the rest
        // of the test.
        app.server.stop();
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1010");
        assertEquals("请求出错", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, app.view("p2p_nodata").getVisibility());
        app.click("p2p_dayrate_first");
        assertEquals("暂未获取到数据", ShadowToast.getTextOfLatestToast());
        app.click("p2p_comparein");
        assertEquals("暂无理财产品数据,请刷新产品列表", ShadowToast.getTextOfLatestToast());
        // A null result means none of the refused actions started an activity.
        assertNull(app.nextStarted());
    }
}
