/*
 * Robolectric tests of the favourites screen, MyFavourateActivity: setUp signs the seed user in
 * and stores three coupon rows (collectType "1") in the fake server's "collects" table, alongside
 * the store the seed user already follows. The tests check the store list and the coupon groups
 * shown, that select-all and delete on the coupon tab removes only the user's coupon rows and
 * leaves the followed store, and that an accelerometer reading strong enough to count as a shake
 * deletes the expired coupon. couponGroups reads the group headers back through the expandable
 * list's adapter.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.MyFavourateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** My favourites (我的收藏): MyFavourateActivity with the lists of getCollectInfoUrl, and the shake that clears expired ones. */
@RunWith(RobolectricTestRunner.class)
public class MyFavouritesTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        SeedUser.signIn(app);
        ShadowToast.reset(); // the sign-in's toast has gone before the favourites open
        // the seed user follows store 101 and has collected coupons 3101, 3104 (ended in 2020) and 3301
        for (String cheapId : new String[]{"3101", "3104", "3301"}) {
            JSONObject row = new JSONObject();
            row.put("uid", SeedUser.PHONE);
            row.put("storeId", cheapId);
            // collectType "1" marks a coupon; the delete test later matches on exactly this value.
            row.put("collectType", "1");
            app.server.getState().insert("collects", row);
        }
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The coupon groups' titles ("merchant(count)"), joined by ",". */
    private String couponGroups() {
        ExpandableListView list = (ExpandableListView) app.activity().findViewById(R.id.collect_supermarket_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Each header view is built from the adapter rather than taken from the screen, so
            // groups scrolled out of view are still read.
            TextView name = (TextView) adapter.getGroupView(i, false, null, list).findViewById(R.id.collet_sm_group_name);
            // The separator goes before every title but the first; two groups give "A(2),B(1)".
            sb.append(sb.length() == 0 ? "" : ",").append(name.getText());
        }
        return sb.toString();
    }

    @Test
    public void favouriteStoresAndCoupons() {
        app.launch(MyFavourateActivity.class);
        assertEquals("我的收藏", app.text("header_title"));
        ListView stores = (ListView) app.view("list");
        // Footer views are subtracted so only the single followed store is counted.
        assertEquals(1, stores.getCount() - stores.getFooterViewsCount());
        assertEquals("眉州东坡（国贸店）", app.text("poilist_name"));
        assertEquals("优惠内容", app.text("poilist_content"));
        // The three collected coupons are grouped by merchant: two under the first merchant, one
        // under the second.
        assertEquals("肯德基(2),必胜客(1)", couponGroups());
    }

    @Test
    public void selectAllOnTheCouponTabDeletesTheCouponsOnly() {
        app.launch(MyFavourateActivity.class);
        // Switches to the coupon tab so select-all and delete act on coupons only.
        app.tap("优惠券");
        app.click("header_right");
        app.click("ck_all");
        // All three coupons are selected, so the counter reads (3).
        assertEquals("(3)", app.text("num_all"));
        app.click("delete_all");
        app.clickInDialog(app.activity().getString(R.string.confirm));
        for (JSONObject row : app.server.getState().rows("collects")) {
            // No row may be both the seed user's and a coupon; other users' rows and store rows
            // may remain. The row's JSON is the failure message.
            assertFalse(row.toJSONString(), SeedUser.PHONE.equals(row.getString("uid")) && "1".equals(row.getString("collectType")));
        }
        // The followed store lives in the user's "stores" array, which deleting coupons must leave
        // untouched.
        assertTrue(app.server.getState().user(SeedUser.PHONE).getJSONArray("stores").contains("101"));
    }

    @Test
    public void shakeClearsExpiredFavourites() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = Shadows.shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered with the shadow sensor manager before launch, so the
        // activity has a sensor to listen to.
        shadow.addSensor(accelerometer);
        app.launch(MyFavourateActivity.class);
        // gravity alone (9.8 m/s²) is no shake
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.8f}).build());
        // settle lets any handling finish, so the absence of a toast shows the reading was
        // ignored.
        app.settle();
        assertNull(ShadowToast.getLatestToast());
        // A sideways reading of 15 on x, on top of gravity, is read as a shake.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{15f, 3f, 9.8f}).build());
        app.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("成功删除过期数据", ShadowToast.getTextOfLatestToast());
        app.settle();
        // The expired coupon is gone: the first merchant drops from two coupons to one, the second
        // keeps its one.
        assertEquals("肯德基(1),必胜客(1)", couponGroups());
    }
}
