/*
 * Runs PointsLifeActivity under Robolectric through an AppDriver whose fake server state the tests
 * fill directly, then compares the texts the screen shows. Each test gets a new driver and a
 * stored followed-bank setting in setUp, and the driver is stopped in tearDown. Cards go straight
 * into the server's "cards" table instead of through the app's import flow. goods() walks the view
 * tree under main_list and joins the goods titles, so an assertion can check both which goods
 * appear and their order.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.MyCreditActivity;
import com.ralbemex.credit.PointsLifeActivity;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Points life: PointsLifeActivity (points per imported card, goods of the followed banks). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PointsLifeTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // The followed-bank setting is stored before any screen launches so that the activity
        // reads it on start; the second test replaces it later.
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setAtlUserBank("3#13");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Inserts one card row for uid 13800138000 into the server state. The screen's account total
     * is the sum of the points over the inserted cards.
     */
    private void importedCard(String bankId, String last4, int points) {
        JSONObject card = new JSONObject();
        card.put("uid", "13800138000");
        card.put("bankid", bankId);
        card.put("card4num", last4);
        card.put("points", points);
        app.server.getState().insert("cards", card);
    }

    /** The goods titles shown, in order, joined by ",". */
    private String goods() {
        StringBuilder sb = new StringBuilder();
        collect(app.view("main_list"), sb);
        return sb.toString();
    }

    /**
     * Depth-first, parent before children, so titles come out in layout order; the instanceof test
     * in the loop condition keeps the cast from running on leaf views, which loop zero times.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v.getId() == R.id.fonta_list_title) {
            // A comma is added only when something is already collected, so the joined string has
            // no leading separator.
            sb.append(sb.length() == 0 ? "" : ",").append(((TextView) v).getText());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    @Test
    public void pointsOfTheImportedCardsAndTheCheapestGoodsOfTheFollowedBanks() {
        SeedUser.signIn(app);
        // the sign-in added the account's banks (21, 3) to those followed here: 招商银行 is unfollowed again
        app.launch(MyCreditActivity.class);
        app.tap("招商银行");
        app.click("header_right");
        importedCard("21", "1234", 23000);
        importedCard("3", "5678", 8000);
        app.launch(PointsLifeActivity.class);
        // The two cards give 23000 + 8000 = 31000 points, which the screen formats as "31000.0".
        assertEquals("31000.0", app.text("account_title"));
        ((ExpandableListView) app.view("pointslife_myaccount_list")).expandGroup(0);
        // The card rows of group 0 exist only once the group is expanded, and the lookups below
        // need the layout to be settled first.
        app.settle();
        app.view("招商银行(1234)");
        app.view("光大银行(5678)");
        app.view("add_card");
        assertEquals("话费充值50元,航空里程1000公里,话费充值100元,电动牙刷,智能手环", goods());
    }

    @Test
    public void changedFollowedBanksReloadTheGoods() {
        app.launch(PointsLifeActivity.class);
        assertEquals("查询积分", app.text("account_title")); // no imported card
        app.click("header_right");
        // header_right starts MyCreditActivity for a result, and the test captures that intent
        // rather than running the screen.
        Intent follow = app.nextStarted();
        assertEquals(MyCreditActivity.class.getName(), follow.getComponent().getClassName());
        // The followed banks must change before the result is delivered, because the reload that
        // the result triggers reads this setting.
        AppConfig.getInstance(app.activity()).setAtlUserBank("21");
        Shadows.shadowOf(app.activity()).receiveResult(follow, Activity.RESULT_OK, null);
        app.settle();
        assertEquals("咖啡兑换券,电影票,不锈钢保温杯,移动电源,蓝牙耳机", goods());
    }
}
