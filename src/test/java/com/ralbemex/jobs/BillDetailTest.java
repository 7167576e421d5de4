/*
 * Checks one card's bill detail screen. setUp seeds a bank 21 card, goes through the main screen's
 * bills tab and launches the CardDetailActivity intent that the tap starts, so every test begins
 * on that card's detail. The tests check the statement totals and dates, the open period against
 * the last statement in the expandable list, and the repayment and points actions. The expected
 * dates come from today's date, because seedCard places the statement 5 days back.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.CardDetailActivity;
import com.ralbemex.credit.FontaListActivity;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.NewBillData;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 18: one card's bill detail (FragmentBill in CardDetailActivity), opened from the bills tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BillDetailTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        SeedUser.signIn(app);
        BillsTabTest.seedCard(app, "21", "5674");
        app.launch(MainActivity.class);
        app.tap("账单");
        app.tap("招商银行");
        Intent detail = app.nextStarted();
        // The intent is checked before launch so that a tap leading elsewhere fails here and not
        // in the tests.
        assertEquals(CardDetailActivity.class.getName(), detail.getComponent().getClassName());
        app.launch(detail);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Today plus offset days, printed as a zero-padded day of the month with 日 added. On day 10 an
     * offset of -5 gives "05日"; Calendar.add carries into the neighbouring month when needed.
     */
    private static String dayOfMonth(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("dd").format(c.getTime()) + "日";
    }

    @Test
    public void billDetailShowsTheStatementAndItsTrades() {
        // 500.00 is the amount seedCard placed before the statement; the minimum of 50.00 is a
        // tenth of it.
        assertEquals("500.00", app.text("carddetail_account_repayvalue"));
        assertEquals("50.00", app.text("carddetail_account_repayminvalue"));
        assertEquals(dayOfMonth(-5), app.text("carddetail_account_billdate"));
        // The payment date is 20 days after a statement of 5 days ago, so today + 15.
        assertEquals(dayOfMonth(15), app.text("carddetail_account_paydate"));

        ExpandableListView bills = (ExpandableListView) app.view("fragment_bill_list");
        // Group 0 is the period not yet billed and holds the 80.00 spent after the statement.
        // Group 1 is the last statement, and its first trade is the one seeded before it.
        NewBillData open = (NewBillData) bills.getExpandableListAdapter().getGroup(0);
        assertEquals("本期未出", open.getMonth());
        assertEquals("80.00", open.getMoney());
        NewBillData last = (NewBillData) bills.getExpandableListAdapter().getGroup(1);
        assertEquals("500.00", last.getMoney());
        assertEquals("京东商城", last.getBills().get(0).getCdesc());
        // The last statement's group starts out expanded.
        assertTrue(bills.isGroupExpanded(1));
    }

    @Test
    public void theOpenPeriodIsLabelledNotYetBilled() {
        ExpandableListView bills = (ExpandableListView) app.view("fragment_bill_list");
        // getChildAt(0) is the first laid-out row, which is group 0's header.
        TextView status = (TextView) bills.getChildAt(0).findViewById(R.id.tv_status);
        assertEquals("未出", status.getText().toString());
    }

    @Test
    public void repaymentPartnerGetsTheAmountDueAndPointsLeadToTheMall() {
        app.click("btn_back_money_right");
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The repayment sheet shows the amount due of the current statement, not the open period's
        // 80.00.
        assertEquals("应还金额:500.00", ((TextView) sheet.findViewById(R.id.repaymentpop_value)).getText().toString());
        sheet.findViewById(R.id.repaymentpop_kkd).performClick();
        app.settle();
        Intent web = app.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The assertion message is the URL itself, so a failure prints what was sent. The query
        // must carry the card's last four digits, the amount and the unpaid status.
        assertTrue(web.getStringExtra("WEBPAGE_URL"), web.getStringExtra("WEBPAGE_URL").contains("card=5674&amount=500.00&status=unpaid"));

        app.click("ll_jifen");
        Intent mall = app.nextStarted();
        assertEquals(FontaListActivity.class.getName(), mall.getComponent().getClassName());
        // The points entry opens the mall with the card's bank id as a String extra.
        assertEquals("21", mall.getStringExtra("bankId"));
    }
}
