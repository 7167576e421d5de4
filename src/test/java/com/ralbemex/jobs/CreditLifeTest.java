/*
 * Checks MainActivity's credit-life tab, filled with content from the fake server. setUp picks
 * channel 20001 before the driver is built, then launches MainActivity and taps the tab, so every
 * test starts on that tab. The tests count the loans, banners and hot cards the server sends and
 * follow the links that lead off the tab.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.OpenCardDetailActivity;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.ui.InnerListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: the credit-life tab (channel 20001) with banners, boutique, loans and hot cards from the server. */
@RunWith(RobolectricTestRunner.class)
public class CreditLifeTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // the channel that has the credit-life tab (the build's manifest says 1)
        AppDriver.channel(20001);
        // The channel is set before this line so that the driver starts the app with it.
        app = new AppDriver();
        app.launch(MainActivity.class);
        app.tap("信用生活");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void creditLifeTabShowsLoansAndHotCards() {
        InnerListView loans = (InnerListView) app.view("loan_list");
        // Three loans are listed; the name and applicant count read below come from the first row.
        assertEquals(3, loans.getAdapter().getCount());
        assertEquals("闪电贷", app.text("tv_loan_name"));
        assertEquals("52310人申请", app.text("tv_loan_num"));
        // two banners are current (the third has ended), so the pager has two dots
        assertEquals(2, ((com.ralbemex.ui.DotsView) app.view("dots_container")).getSize());

        InnerListView cards = (InnerListView) app.view("card_list");
        assertEquals(5, cards.getAdapter().getCount());
        // A tap on the first hot card passes that card's data to the detail screen as a
        // serializable extra.
        cards.getChildAt(0).performClick();
        Intent detail = app.nextStarted();
        assertEquals(OpenCardDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4473", ((OpenCardDetailData) detail.getSerializableExtra("OpenCardDetailData")).getIcardid());
    }

    @Test
    public void headerLinksOpenLoanPageAndCardApplication() {
        app.click("loan");
        Intent web = app.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The source is read from AppConfig, so the check holds whatever source the app reports.
        // The URL is the assertion message, so a failure shows it.
        String source = com.ralbemex.util.AppConfig.getInstance(app.activity()).getSource();
        assertTrue(web.getStringExtra("WEBPAGE_URL"), web.getStringExtra("WEBPAGE_URL").endsWith(
                "wz=remen&bm=" + app.activity().getPackageName() + "&source=" + source));

        app.click("card");
        assertEquals(com.ralbemex.credit.ApplycardActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }
}
