/*
 * Robolectric tests open NewBankServerHallActivity for one bank id and check the function grid,
 * the deal strip and the card list against what the server state holds for that bank. Each test
 * starts a fresh AppDriver and stops it afterwards. Rows are checked by the intent each one
 * starts, taken from app.opens, rather than by the screen it leads to. The h1600dp qualifier gives
 * the screen enough height for the lower lists to be laid out.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.FavorableInfoListActivity;
import com.ralbemex.credit.IncreaseLimitDetailActivity;
import com.ralbemex.credit.NewBankServerHallActivity;
import com.ralbemex.credit.OcActivationWayDetailActivity;
import com.ralbemex.credit.ToolSingleActivity;
import com.ralbemex.credit.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 14: one bank's service hall (NewBankServerHallActivity with NewBankServerHallFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SingleBankHallTest {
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
     * Counts adapter items rather than laid-out children, so the result does not depend on how
     * many cells fit on screen.
     */
    private int gridCount() {
        return ((AdapterView<?>) app.view("bank_hall_function_gridView")).getAdapter().getCount();
    }

    @Test
    public void hallOffersTheBanksFunctionsDealsAndCards() {
        // The bank id travels as a String extra, not an int.
        app.launch(NewBankServerHallActivity.class, "KEY_BANKID", "21");
        assertEquals("招行服务大厅", app.text("header_title"));
        // the bank has every function: cards, limit, progress, activation, hotline, branches, points, offers
        assertEquals(10, gridCount());
        assertEquals("https://cc.bank21.example/progress", app.opens("办卡进度", WebActivity.class).getStringExtra("WEBPAGE_URL"));
        assertEquals("21", app.opens("激活", OcActivationWayDetailActivity.class).getStringExtra("bankId"));
        assertEquals("21", app.opens("提额", IncreaseLimitDetailActivity.class).getStringExtra("bankId"));
        // The calculator screen is given the tool id and the bank's display name, so it opens
        // already set to this bank.
        Intent lateFee = app.opens("算滞纳金", ToolSingleActivity.class);
        assertEquals("1005", lateFee.getStringExtra("TOOLID_KEY"));
        assertEquals("招商银行", lateFee.getStringExtra("BANK_NAME"));
        // the bank's deals and its cards
        assertEquals(3, ((AdapterView<?>) app.view("bank_hall_hor_list")).getAdapter().getCount());
        assertEquals("21", app.opens("tv_tehui_more", FavorableInfoListActivity.class).getStringExtra("bankId"));
        ListView cards = (ListView) app.view("bank_hall_list");
        // ListView.getCount includes header and footer views; subtracting them leaves only the
        // card rows, here 2.
        assertEquals(2, cards.getCount() - cards.getHeaderViewsCount() - cards.getFooterViewsCount());
    }

    @Test
    public void aBankWithFewerServicesShowsOnlyThose() {
        app.launch(NewBankServerHallActivity.class, "KEY_BANKID", "7");
        // 平安: cards, progress, the two calculators and offers; no limit, activation, hotline, branches or points
        assertEquals(5, gridCount());
        assertFalse(app.shows("提额"));
        assertFalse(app.shows("激活"));
        assertFalse(app.shows("网点"));
        // Fetched without an assertion: the instalment calculator cell is looked up only to check
        // that it is present.
        app.view("算分期");
    }

    @Test
    public void aBankTheServerDoesNotKnowHasItsCardListRefused() {
        // Id 99 has no bank in the server state, so the card-list request comes back refused.
        app.launch(NewBankServerHallActivity.class, "KEY_BANKID", "99");
        // the refusal is told in the server's words and the pull-down spinner stops
        assertEquals("银行不存在", ShadowToast.getTextOfLatestToast());
        // Once the refresh indicator's text is gone, the refusal has ended the pull-down refresh
        // and not left it running.
        assertFalse(app.shows("正在刷新..."));
    }
}
