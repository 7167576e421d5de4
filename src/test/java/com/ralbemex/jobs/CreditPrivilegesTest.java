/*
 * Robolectric tests that check the credit privilege screen against the score the server derives
 * from the user's imported cards. Each test builds a fresh AppDriver and signs in the seed user
 * before anything else, seeds one or two cards with BillsTabTest.seedCard, and then launches
 * CreditPrivilegeActivity. The tests check the score, its band, the share of users beaten and how
 * many privilege rows the list holds. The second test then stops the server and relaunches the
 * screen to reach its failed-load state.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.CreditPrivilegeActivity;
import com.ralbemex.credit.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 6: the credit-score privileges (CreditPrivilegeActivity), unlocked by the score the server keeps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CreditPrivilegesTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        SeedUser.signIn(app);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private int privileges() {
        ListView list = (ListView) app.view("credit_myprivilege");
        // The adapter of a ListView also counts its header and footer views, so they are
        // subtracted to leave only privilege rows. For example, an adapter count of 3 with one
        // header and no footer gives 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void scoreLevelAndTheUnlockedPrivileges() {
        // two imported cards: a score of 600, the top of the "中等" band (551-600)
        BillsTabTest.seedCard(app, "21", "5674");
        BillsTabTest.seedCard(app, "3", "2046");
        app.launch(CreditPrivilegeActivity.class);
        app.view("600");
        app.view("信用中等");
        app.view("击败41%的用户");
        app.view("已享受2项信用特权");
        assertEquals(2, privileges());
        app.click("credit_privilege_img");
        // The click only records the started intent, so it is fetched here to check its target
        // class and its WEBPAGE_URL extra.
        Intent web = app.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.cardapply.example/privilege/fast", web.getStringExtra("WEBPAGE_URL"));
    }

    @Test
    public void lowestBandUnlocksOneAndAFailedLoadOffersARetry() {
        // one card: 550, the top of the lowest band (350-550)
        BillsTabTest.seedCard(app, "21", "5674");
        app.launch(CreditPrivilegeActivity.class);
        app.view("信用较差");
        app.view("击败33%的用户");
        app.view("已享受1项信用特权");
        assertEquals(1, privileges());
        // With the server stopped, the relaunched screen cannot load its privileges, so it shows
        // the retry text and hides the privilege list.
        app.server.stop();
        app.launch(CreditPrivilegeActivity.class);
        app.view("暂无信用特权，点击重试");
        assertEquals(false, app.shows("credit_myprivilege"));
    }
}
