package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.BankServerActivity;
import com.ralbemex.credit.CardBillMangerActivity;
import com.ralbemex.credit.EnjoyFavorableActivity;
import com.ralbemex.credit.GongLueMainActivity;
import com.ralbemex.credit.HotCardsActivity;
import com.ralbemex.credit.LoginActivity;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.OpenCardListActivity;
import com.ralbemex.credit.PointsLifeActivity;
import com.ralbemex.credit.SearchActivity;
import com.ralbemex.credit.ToolListActivity;
import com.ralbemex.database.CardDao;
import com.ralbemex.gps.ui.CityPickerActivity;
import com.ralbemex.ui.BannerListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: the home dashboard (FragmentMain, tab main001). */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void homeShowsTheServersDataAndItsEntriesOpenTheirScreens() {
        JSONObject news = new JSONObject();
        news.put("actionType", "7");
        news.put("title", "新卡");
        news.put("subTitle", "首刷送旅行箱");
        app.server.getState().doc("home").getJSONArray("hotnews").add(0, news);
        app.launch(MainActivity.class);
        ViewFlipper flipper = (ViewFlipper) app.view("main_hotnews_flipper");
        assertEquals("【新卡】首刷送旅行箱", ((TextView) flipper.getChildAt(0)).getText().toString());

        app.opens("快速办卡", OpenCardListActivity.class);
        app.opens("享优惠", EnjoyFavorableActivity.class);
        app.opens("查积分", PointsLifeActivity.class);
        app.opens("银行服务", BankServerActivity.class);
        app.opens("卡神攻略", GongLueMainActivity.class);
        app.opens("小工具", ToolListActivity.class);
        // the bills need a login
        app.opens("信用卡账单", LoginActivity.class);
        app.opens("【新卡】首刷送旅行箱", OpenCardListActivity.class);
        app.opens("main_search", SearchActivity.class);
        app.opens("main_citylocation", CityPickerActivity.class);
        app.view("main_area_header_rank_main").performClick();
        assertEquals(HotCardsActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    /** A card of the seed user on the server, due in dueIn days with owed on its last statement. */
    private JSONObject dueCard(String card4num, int dueIn, double owed) {
        return BillsTabTest.seedCard(app, "21", card4num, 20 - dueIn, owed);
    }

    @Test
    public void billBadgeShowsOnlyForUnpaidCardsDueWithinFiveDays() {
        SeedUser.signIn(app);
        dueCard("0001", 6, 800);
        dueCard("0002", 3, 800).put("repayment", "1");
        dueCard("0003", 2, 0);
        app.launch(MainActivity.class);
        // the bills tab fetches the user's cards and keeps them for the home screen
        app.tap("账单");
        app.waitFor(() -> CardDao.getInstance(RuntimeEnvironment.getApplication()).bannerSql().size() == 3);
        app.tap("首页");
        assertFalse(app.shows("tv_news"));
        // a card due in 5 days, unpaid, with an amount owed: the badge shows and opens the bills
        // (a new card on the server, fetched when the app is opened again)
        dueCard("0004", 5, 120.50);
        app.launch(MainActivity.class);
        app.tap("账单");
        app.tap("首页");
        app.waitFor(() -> app.shows("tv_news"));
        app.click("tv_news");
        assertEquals(CardBillMangerActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    @Test
    public void bannerListHidesItsBannerUntilLoadedThenOpensItToTheDesignHeight() {
        Activity home = app.launch(MainActivity.class);
        BannerListView list = new BannerListView(home, null);
        list.setBannerLoadOk(false);
        assertEquals(0, list.getBannerView().getLayoutParams().height);
        // loaded: it grows in 200 ms to 281 of the 768 design width
        list.setBannerLoadOk(true);
        app.settle();
        int minHeight = (int) (281 * home.getResources().getDisplayMetrics().widthPixels / 768f);
        assertEquals(minHeight, list.getBannerView().getLayoutParams().height);
    }
}
