/*
 * Searches from the home screen's search box and checks SearchActivity's grouped results, the
 * one-type list behind 查看更多 and the stored search history. A device position is set in a system
 * property in setUp and cleared in tearDown, and the store results are checked in order of
 * distance from it. The cards helper comes from SmartCardRecommendationTest.
 */
package com.ralbemex.jobs;

import static com.ralbemex.jobs.SmartCardRecommendationTest.cards;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.SearchActivity;
import com.ralbemex.credit.SearchResultActivity;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Unified search: SearchActivity (grouped results) → SearchResultActivity (one type, paged). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class UnifiedSearchTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // the device next to the Guomao branch, in Beijing, the app's default city
        System.setProperty(AMapLocationClient.SETTING, "39.9087,116.4600");
    }

    @After
    public void tearDown() {
        System.clearProperty(AMapLocationClient.SETTING);
        app.stop();
    }

    /** From the home screen's search. */
    private void search(String keyword) {
        // Each search relaunches MainActivity, so the city picked on the home screen applies to
        // it.
        app.launch(MainActivity.class);
        app.launch(app.opens("main_search", SearchActivity.class));
        app.type("search_pop_input", keyword);
        app.click("search_pop_search");
    }

    @Test
    public void cardGroupThenAllCardsOfTheKeyword() {
        search("白金");
        // four platinum cards: three on the overview, the rest behind "more"
        app.tap("查看更多");
        Intent more = app.nextStarted();
        assertEquals(SearchResultActivity.class.getName(), more.getComponent().getClassName());
        // The type extra, read with a default of 0, must be 101.
        assertEquals(101, more.getIntExtra("SEARCH_TYPE", 0));
        app.launch(more);
        assertEquals("光大龙腾卡,招商经典白金卡,兴业悠白金卡,建行龙卡全球支付卡", cards((ListView) app.view("search_result_list")));
        // After one search the history holds the keyword followed by a '|'.
        assertEquals("白金|", AppConfig.getInstance(app.activity()).getAtlUserSearchHistory());
    }

    @Test
    public void offersOfTheCityNearestFirstAndNoResult() {
        search("眉州");
        ListView stores = (ListView) app.view("list_child");
        // the Shanghai branch is left out
        assertEquals(2, stores.getAdapter().getCount());
        assertEquals("眉州东坡（国贸店）", ((TextView) stores.getChildAt(0).findViewById(R.id.poilist_name)).getText().toString());
        assertEquals("眉州东坡（望京店）", ((TextView) stores.getChildAt(1).findViewById(R.id.poilist_name)).getText().toString());

        search("火星");
        // A keyword with no match shows error_text.
        assertEquals("未搜索到相关内容", app.text("error_text"));

        // 上海 picked: its branch only
        app.launch(MainActivity.class);
        // After picking 上海 on the home screen the same keyword must list only that city's branch.
        app.pickCity("main_citylocation", "上海");
        search("眉州");
        stores = (ListView) app.view("list_child");
        assertEquals(1, stores.getAdapter().getCount());
        assertEquals("眉州东坡（浦东店）", ((TextView) stores.getChildAt(0).findViewById(R.id.poilist_name)).getText().toString());
    }

    @Test
    public void historyKeepsWholeEntriesAndMovesARepeatedOneToTheEnd() {
        // 银行 ends 招商银行 but is an entry of its own; 积分 again moves to the end
        for (String keyword : new String[] {"招商银行", "积分", "银行", "积分"}) {
            search(keyword);
            app.tap("查看更多");
        }
        // Traced: 招商银行| then 招商银行|积分| then 招商银行|积分|银行|, and the repeated 积分 is moved from the
        // middle to the end, giving 招商银行|银行|积分|.
        assertEquals("招商银行|银行|积分|", AppConfig.getInstance(app.activity()).getAtlUserSearchHistory());
    }
}
