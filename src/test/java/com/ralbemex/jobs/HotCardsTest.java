/*
 * Checks the ranking screen against the test server. ranking reads each data row of the list as
 * the user would see it. hotCardRanking compares the order and follows a tap to the detail screen.
 * failureShowsRetryView stops the server before the launch, then points the app at a fresh server
 * to show that a tap on the empty view loads the ranking again.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.HotCardsActivity;
import com.ralbemex.credit.OpenCardDetailActivity;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** Hot credit-card ranking (人气榜): HotCardsActivity with the ranking from getQueryTopCardsUrl. */
@RunWith(RobolectricTestRunner.class)
public class HotCardsTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** "rank title:card name" of each ranked row, joined by ",". */
    private String ranking() {
        ListView list = (ListView) app.view("list_top");
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        // The loop starts past the header rows and stops before the footers, so only card rows are
        // read. Each row is built anew by the adapter, with no recycled view.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Only the card name is appended, so the result compares directly with the expected
            // list of names.
            sb.append(sb.length() == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.tv_card_name)).getText());
        }
        return sb.toString();
    }

    @Test
    public void hotCardRanking() {
        app.launch(HotCardsActivity.class);
        assertEquals("人气榜", app.text("header_title"));
        // the ten most applied-for cards of the catalogue, most first
        assertEquals("招商YOUNG卡（青年版）,光大龙腾卡,中信淘宝卡,平安车主卡,招商经典白金卡,交通银行沃尔玛卡,兴业悠白金卡,"
                + "广发真情卡,浦发梦卡,建行龙卡全球支付卡", ranking());
        // a tap on a card opens its detail
        app.tap("光大龙腾卡");
        Intent next = app.nextStarted();
        assertEquals(OpenCardDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the tapped card's data as a serializable extra, and its id
        // ties the row to that catalogue card.
        assertEquals("6200", ((OpenCardDetailData) next.getSerializableExtra("OpenCardDetailData")).getIcardid());
    }

    @Test
    public void failureShowsRetryView() throws Exception {
        // Stopping the server before the launch makes the first ranking request fail, which brings
        // up both the toast and the empty view.
        app.server.stop();
        app.launch(HotCardsActivity.class);
        assertEquals("服务器开小差了，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, app.view("view_no_data").getVisibility());
        // the server is back: a tap on the empty view loads the ranking
        BackendServer again = BackendServer.start(0);
        try {
            AppConfig.getInstance(RuntimeEnvironment.getApplication()).setDomain(again.getBaseUrl());
            app.click("view_no_data");
            // A successful reload hides the empty view again and fills all ten rows.
            assertEquals(View.GONE, app.activity().findViewById(R.id.view_no_data).getVisibility());
            assertEquals(10, ranking().split(",").length);
        } finally {
            // Stopped in finally so that the second server does not outlive a failing assertion.
            again.stop();
        }
    }
}
