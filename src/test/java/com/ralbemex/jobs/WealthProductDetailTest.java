/*
 * Opens the wealth tool (tool id 1010) in setUp and goes from its product list to a product's
 * detail page. There it votes, switches product and compares two products. votes() reads every
 * cell of the vote grid, which the detail and compare screens both use under one id. It gives each
 * merit with its count, and adds the second product's count after "/" when that block is visible.
 * confirmWheels sets both wheels of the latest dialog and submits, so it must follow a click that
 * opens that picker.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.P2PCompareActivity;
import com.ralbemex.credit.P2PDetailActivity;
import com.ralbemex.credit.ToolSingleActivity;
import com.ralbemex.ui.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 24: a wealth product's detail (votes, history, features) and the side-by-side compare (tool 1010). */
@RunWith(RobolectricTestRunner.class)
public class WealthProductDetailTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1010");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The vote texts of the grid, "收益率高 4票" per cell, joined by ","; with the second product's after "/". */
    private String votes() {
        GridView grid = (GridView) app.view("p2p_suport_compare");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            android.view.View cell = grid.getAdapter().getView(i, null, grid);
            sb.append(i == 0 ? "" : ",").append(((TextView) cell.findViewById(R.id.p2psuportchart_item_title)).getText())
                    .append(' ').append(((TextView) cell.findViewById(R.id.p2psuportchart_item_value01)).getText());
            // On the detail page the second value block is hidden, so cells read like "收益率高 4票".
            // On the compare screen each cell gains a "/count".
            if (cell.findViewById(R.id.p2psuportchart_item_data02).getVisibility() == android.view.View.VISIBLE) {
                sb.append('/').append(((TextView) cell.findViewById(R.id.p2psuportchart_item_value02)).getText());
            }
        }
        return sb.toString();
    }

    /**
     * left and right are wheel positions, not product ids. For example (0, 3) picks the first and
     * fourth products, which are ids 701 and 704.
     */
    private void confirmWheels(int left, int right) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.p2pcompare_pop_left)).setDefault(left);
        ((WheelView) dialog.findViewById(R.id.p2pcompare_pop_right)).setDefault(right);
        dialog.findViewById(R.id.p2pcompare_pop_submit).performClick();
        app.settle();
    }

    @Test
    public void detailVotesAndCompare() {
        app.tap("理财通");
        assertEquals(P2PDetailActivity.class, app.follow().getClass());
        assertEquals("理财通", app.text("p2pdetail_name"));
        assertEquals("2.62%", app.text("p2p_compare_yearrate"));
        assertEquals("收益率高 4票,购买方便 4票,到账及时 4票,安全性好 5票", votes());
        assertTrue(app.shows("T+1到账"));
        assertTrue(app.shows("发起人:马化腾"));

        // a vote for two merits counts at once and reaches the server
        app.click("投票");
        // Picking two merits and submitting adds one to each at once: 4 becomes 5 and 5 becomes 6.
        // The other two stay at 4 and the button then reads as voted.
        app.clickInDialog("收益率高");
        app.clickInDialog("安全性好");
        app.clickInDialog("提交");
        assertEquals("收益率高 5票,购买方便 4票,到账及时 4票,安全性好 6票", votes());
        assertEquals("已投票", app.text("p2p_compare_support"));
        JSONObject product = app.server.getState().find("finproducts", "pid", "702");
        // The server's finproducts row for pid 702 holds the same counts, so the vote was saved
        // and is not only shown on screen.
        assertEquals(5, product.getIntValue("profitNum"));
        assertEquals(6, product.getIntValue("safeNum"));

        // another product from the title
        app.pickInList("p2pdetail_name", 0);
        assertEquals("余额宝", app.text("p2pdetail_name"));

        // compare it with 京东小金库
        app.click("对比");
        confirmWheels(0, 3);
        // The compare screen's intent is captured and launched by hand, so its two id extras can
        // be checked first.
        Intent compare = app.nextStarted();
        assertEquals(P2PCompareActivity.class.getName(), compare.getComponent().getClassName());
        assertEquals("701", compare.getStringExtra("COMPARE_ID01_KEY"));
        assertEquals("704", compare.getStringExtra("COMPARE_ID02_KEY"));
        app.launch(compare);
        assertEquals("余额宝", app.text("p2pcompare_title01"));
        assertEquals("京东小金库", app.text("p2pcompare_title02"));
        // With two products, each cell shows the first product's votes and then the second's.
        assertEquals("收益率高 3票/4票,购买方便 5票/4票,到账及时 5票/4票,安全性好 5票/4票", votes());
        // the pair can be changed on the compare screen
        app.click("p2pcompare_titlemain");
        // Positions 2 and 1 change the pair on the compare screen itself, which reloads its titles
        // in place.
        confirmWheels(2, 1);
        assertEquals("招行朝朝盈", app.text("p2pcompare_title01"));
        assertEquals("理财通", app.text("p2pcompare_title02"));
    }
}
