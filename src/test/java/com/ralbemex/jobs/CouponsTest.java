/*
 * Checks coupon collecting for one shop against the fake server. openKfc opens the shop's coupon
 * list, collectOfRow finds a row's collect label, and the server's collects table shows what was
 * stored. A collect tap needs a signed-in user. The tests call app.settle() before reading a
 * label, so pending work has finished first.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.CouponShopActivity;
import com.ralbemex.credit.LoginActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Coupons: CouponShopActivity → CouponListActivity → CouponDetailActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CouponsTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private TextView collectOfRow(int row) {
        // getChildAt counts only laid-out rows, so a row index works only while that row is on
        // screen. The tall h1200dp config gives room for the three coupon rows.
        return (TextView) ((ListView) app.view("couponlist_listview")).getChildAt(row).findViewById(R.id.couponlist_item_collect);
    }

    private void openKfc() {
        app.launch(CouponShopActivity.class);
        app.tap("肯德基");
        app.follow();
    }

    @Test
    public void shopCouponsCollectedInListAndDetail() {
        openKfc();
        assertEquals("肯德基优惠券", app.text("header_title"));
        // the expired coupon is left out
        assertEquals(3, ((ListView) app.view("couponlist_listview")).getAdapter().getCount());
        // Signed out, a collect tap opens login instead of collecting.
        collectOfRow(1).performClick();
        assertEquals(LoginActivity.class.getName(), app.nextStarted().getComponent().getClassName());

        SeedUser.signIn(app);
        collectOfRow(1).performClick();
        app.settle();
        assertEquals("已收藏", collectOfRow(1).getText().toString());
        // the detail opens on the tapped coupon; the next one is collected there
        app.tap("早餐粥+油条");
        app.follow();
        assertEquals("已收藏", app.text("coupon_detail_collect"));
        app.click("coupon_detail_next");
        assertEquals("圣代第二份半价", app.text("coupon_detail_title"));
        app.click("coupon_detail_collect");
        app.settle();
        assertEquals("已收藏", app.text("coupon_detail_collect"));

        List<JSONObject> collects = app.server.getState().rows("collects");
        // The rows are stored in the order they were collected: row 1 of the list first, then the
        // coupon reached with next on the detail. The detail's collect carries collectType 1.
        assertEquals("3102", collects.get(0).getString("storeId"));
        assertEquals("3103", collects.get(1).getString("storeId"));
        assertEquals("1", collects.get(1).getString("collectType"));
        // the server keeps them: the list comes back with both marked
        openKfc();
        // Row 0 was never collected, so it still reads 收藏.
        assertEquals("收藏", collectOfRow(0).getText().toString());
        assertEquals("已收藏", collectOfRow(2).getText().toString());
    }

    @Test
    public void twoCouponsCollectedOneAfterTheOtherAreBothKept() {
        SeedUser.signIn(app);
        openKfc();
        // Both taps are sent before settle, and both rows must be stored, so the second request
        // must not undo the first.
        collectOfRow(0).performClick();
        collectOfRow(1).performClick();
        app.settle();
        assertEquals("已收藏", collectOfRow(0).getText().toString());
        assertEquals("已收藏", collectOfRow(1).getText().toString());
        assertEquals(2, app.server.getState().rows("collects").size());
    }
}
