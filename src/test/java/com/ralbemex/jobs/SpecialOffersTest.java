/*
 * Drives FavorableInfoListActivity through an AppDriver built before each test and stopped after
 * it, and checks the offer rows the screen lists from the driver's server. One test pages the
 * all-banks list from ten to twelve rows by faking a scroll to the end, then opens the newest
 * offer in WebActivity. Another stores a bank setting before launch and switches to one bank from
 * the popup. The last opens the screen fixed to a bank id, and then to a bank with no offers.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.FavorableInfoListActivity;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 22: the banks' special-offer news, 10 a page, for all banks, the user's banks or one bank. */
@RunWith(RobolectricTestRunner.class)
public class SpecialOffersTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Counts only offer rows: the adapter's count includes the list's header and footer views, so
     * both are subtracted, e.g. an adapter count of 12 with one header and one footer gives 10.
     */
    private int offersShown() {
        ListView list = (ListView) app.view("favorable_info_list");
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void specialOffersOfAllBanksPageByTenAndOpenInTheBrowser() {
        app.launch(FavorableInfoListActivity.class);
        assertEquals("全部银行", app.text("select_bank_btn"));
        assertEquals(10, offersShown());

        // scrolled to the end: the second page (the last two offers) is added
        XListView list = (XListView) app.view("favorable_info_list");
        int total = list.getAdapter().getCount();
        // Reports the first visible item as 0 and both the visible and the total counts as the
        // whole adapter, then an idle scroll state, so the list acts as if scrolled to its end;
        // the test expects the next page to be added after the driver settles.
        list.onScroll(list, 0, total, total);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        app.settle();
        assertEquals(12, offersShown());

        // newest first
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent web = app.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("招行周三五折美食", web.getStringExtra("WEBPAGE_TITLE"));
        assertEquals("http://www.cardapp.example/offers/801.html", web.getStringExtra("WEBPAGE_URL"));
    }

    @Test
    public void followedBanksFilterTheOffers() {
        // The bank setting is stored before launch so that the screen opens in the user's-banks
        // mode the next assertions expect, with five offers.
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setAtlUserBank("21#3");
        app.launch(FavorableInfoListActivity.class);
        assertEquals("我的银行", app.text("select_bank_btn"));
        assertEquals(5, offersShown());

        app.click("select_bank_btn");
        app.tapIn(app.popup(), "光大银行");
        assertEquals("光大银行", app.text("select_bank_btn"));
        assertEquals(2, offersShown());
    }

    @Test
    public void oneBanksNewsIsFixedAndEmptyNewsSaysSo() {
        // With a bankId extra the button names that bank and is not clickable, so the bank cannot
        // be switched.
        app.launch(FavorableInfoListActivity.class, "bankId", "13");
        assertEquals("建设银行特惠快讯", app.text("select_bank_btn"));
        assertFalse(app.view("select_bank_btn").isClickable());
        assertEquals(2, offersShown());

        // A bank id with no offers must show nodata_hint and leave the list not visible.
        app.launch(FavorableInfoListActivity.class, "bankId", "9");
        assertEquals("没有查询到特惠信息", app.text("nodata_hint"));
        assertTrue(app.activity().findViewById(com.ralbemex.chazhengxin.R.id.favorable_info_list).getVisibility() != View.VISIBLE);
    }
}
