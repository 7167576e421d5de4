/*
 * Checks the bills tab of the main screen. seedCard writes a card straight into the server's
 * state, shaped as an import would leave it. The tests then read the amount due, the spending
 * since the statement, the balance left and the days to pay, and mark the card repaid. Signing out
 * empties the tab, and the update action imports the card's bills again. Dates come from today's
 * date, so every expected value is relative to when the test runs.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.ProfileActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the bills tab (账单): the user's imported cards with the amount due and the days left, marked repaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class BillsTabTest {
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

    /**
     * Today plus offset days in yyyy-MM-dd form, the date format used in the seeded trades and the
     * updated field.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * A card as an import leaves it on the server: its statement came out 5 days ago with 500.00
     * spent before it, and 80.00 has been spent since.
     */
    static JSONObject seedCard(AppDriver app, String bankId, String card4num) {
        return seedCard(app, bankId, card4num, 5, 500);
    }

    /** As above, the statement out statementAgo days ago (due 20 days after it) with owed spent before it (nothing when 0). */
    static JSONObject seedCard(AppDriver app, String bankId, String card4num, int statementAgo, double owed) {
        Calendar statement = Calendar.getInstance();
        statement.add(Calendar.DAY_OF_MONTH, -statementAgo);
        JSONArray trades = new JSONArray();
        if (owed != 0) {
            // The owed trade is dated 3 days before the statement. The double is put into the JSON
            // text as it prints, so 500 goes in as 500.0.
            trades.add(JSONObject.parseObject("{\"date\":\"" + day(-statementAgo - 3) + "\",\"money\":" + owed + ",\"desc\":\"京东商城\",\"type\":\"网购\"}"));
        }
        // This trade, two days ago, falls after the statement only when statementAgo is above 2.
        trades.add(JSONObject.parseObject("{\"date\":\"" + day(-2) + "\",\"money\":80,\"desc\":\"美团外卖\",\"type\":\"餐饮\"}"));
        JSONObject card = new JSONObject();
        card.put("uid", SeedUser.PHONE);
        card.put("bankid", bankId);
        card.put("card4num", card4num);
        card.put("importtype", "0");
        card.put("holder", "张三");
        card.put("limit", 10000);
        card.put("cash", 5000);
        // billDay is the day of the month of the statement.
        card.put("billDay", statement.get(Calendar.DAY_OF_MONTH));
        card.put("points", 100);
        card.put("trades", trades);
        card.put("repayment", "0");
        // Updated 40 days ago, which the tab shows as "40 days ago".
        card.put("updated", day(-40));
        card.put("account", "6225880112345674");
        card.put("password", "123456");
        // The lock on the state keeps the insert and the read of the new id together.
        synchronized (app.server.getState()) {
            app.server.getState().insert("cards", card);
            // billid copies the id that the insert placed on this same object, so the returned
            // card can be matched with the app's billid.
            card.put("billid", card.getString("id"));
        }
        return card;
    }

    @Test
    public void billsTabShowsTheAmountDueAndTheDaysLeft() {
        seedCard(app, "21", "5674");
        app.launch(MainActivity.class);
        app.tap("账单");
        app.settle();
        assertEquals("招商银行", app.text("card_item_bankname"));
        assertEquals("5674", app.text("card_item_cardnum"));
        assertEquals("500.00", app.text("card_item_paymentvalue"));
        assertEquals("80.00", app.text("card_item_billvalue"));
        // The balance left is 10000 limit − 500 − 80 = 9420.00.
        assertEquals("9420.00", app.text("card_item_leftbalance"));
        // due 20 days after the statement of 5 days ago
        assertEquals("15", app.text("card_item_leftday"));
        assertEquals("天内还款", app.text("card_item_leftdaytip"));
    }

    @Test
    public void markingACardRepaidReachesTheServer() {
        JSONObject card = seedCard(app, "3", "2046");
        app.launch(MainActivity.class);
        app.tap("账单");
        app.settle();
        app.click("card_item_topayment");
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.repaymentpop_payflag).performClick();
        app.settle();
        assertEquals("状态修改", ShadowToast.getTextOfLatestToast());
        // The seeded object is the server's stored row, so its repayment field changes to "1" in
        // place.
        assertEquals("1", card.getString("repayment"));
        assertEquals("已还清", app.text("card_item_topayment"));
    }

    @Test
    public void loggedOutTheBillsTabHasNoCards() {
        seedCard(app, "21", "5674");
        app.launch(MainActivity.class);
        // signing out: 个人中心, the nickname (the profile), 退出登录, which closes the profile
        app.tap("个人中心");
        // The main screen's controller is kept, so that once the profile closes the driver can go
        // back to it.
        ActivityController<? extends Activity> below = app.current;
        // opens checks that tapping the nickname starts ProfileActivity and returns the intent,
        // which is then launched.
        app.launch(app.opens("nickname", ProfileActivity.class));
        app.click("退出登录");
        app.current = below;
        app.tap("账单");
        app.settle();
        // Once signed out, the card list is GONE and the no-card view is shown.
        assertEquals(android.view.View.GONE, app.activity().findViewById(R.id.card_mgr_list).getVisibility());
        app.view("card_mgr_nocard");
    }

    @Test
    public void updatingACardReimportsItsBillsFromTheBank() throws Exception {
        JSONObject card = seedCard(app, "21", "5674");
        app.launch(MainActivity.class);
        app.tap("账单");
        app.settle();
        assertEquals("40天前更新", app.text("card_item_updatedate"));
        app.click("card_item_startupdate");
        // the stored login reads the bank's current statement: seven trades, updated today
        app.waitFor(() -> day(0).equals(card.getString("updated")));
        app.waitFor(() -> "今天更新".equals(app.text("card_item_updatedate")));
        // The bank's current statement replaces the two seeded trades with seven.
        assertEquals(7, card.getJSONArray("trades").size());
    }
}
