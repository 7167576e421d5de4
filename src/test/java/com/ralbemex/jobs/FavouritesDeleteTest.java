package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Looper;
import android.widget.ListView;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.MyFavourateActivity;
import com.ralbemex.credit.ShopDetailActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Job 23: my favourites in edit mode: a selected card offer is deleted here and on the server. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesDeleteTest {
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

    @Test
    public void selectedFavouriteIsDeletedEverywhere() {
        app.launch(MyFavourateActivity.class);
        app.click("header_right");
        assertEquals("完成", app.text("header_right"));
        app.click("delete_all");
        assertEquals("请选中需要删除的优惠!", ShadowToast.getTextOfLatestToast());

        app.tap("眉州东坡（国贸店）");
        assertEquals("(1)", app.text("num_all"));
        app.click("delete_all");
        app.clickInDialog(app.activity().getString(com.ralbemex.chazhengxin.R.string.confirm));

        assertFalse(app.server.getState().user(SeedUser.PHONE).getJSONArray("stores").contains("101"));
        assertEquals("您还没收藏信用卡优惠信息哦", app.text("nodata_hint"));
    }

    @Test
    public void twoStoresDeletedInARowAreBothRemovedOnTheServer() {
        // a second store collected on its detail screen
        app.launch(ShopDetailActivity.class, "SHOP_ID", "102", "SHOP_NAME", "COSTA咖啡（三里屯店）");
        app.click("shop_detail_bottom_collect_btn");
        app.launch(MyFavourateActivity.class);
        ListView list = (ListView) app.view("list");
        assertEquals(2, list.getCount() - list.getFooterViewsCount());
        // the server is slow: it answers nothing while the test holds its state's lock
        synchronized (app.server.getState()) {
            // the first row's delete (this row layout shows it, no swipe needed): the row slides
            // out for 200 ms, then leaves the list and its removal request starts
            app.view("favorate_delete_new").performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(1, list.getCount() - list.getFooterViewsCount());
            assertEquals("COSTA咖啡（三里屯店）", app.text("poilist_name"));
            // the other row's delete while that request still runs
            app.view("favorate_delete_new").performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        app.settle();
        assertEquals("[]", app.server.getState().user(SeedUser.PHONE).getJSONArray("stores").toJSONString());
        assertEquals(0, list.getCount() - list.getFooterViewsCount());
    }
}
