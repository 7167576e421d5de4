package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.MyFavourateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
}
