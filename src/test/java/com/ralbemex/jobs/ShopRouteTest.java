package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.LBSMapActivity;
import com.ralbemex.credit.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Route to a shop or bank (bus, car, walk): LBSMapActivity with the AMap route search from the located position. */
@RunWith(RobolectricTestRunner.class)
public class ShopRouteTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        System.clearProperty(AMapLocationClient.SETTING);
        app.stop();
    }

    private void launch() {
        app.launch(LBSMapActivity.class, "GPS_VALUE", "39.90846,116.41195", "SHOP_NAME", "星巴克(东方广场店)",
                "SHOP_ADDRESS", "东城区东长安街1号东方广场B1");
    }

    private String markers() {
        StringBuilder sb = new StringBuilder();
        for (Marker m : ((MapView) app.view("lbsmap_mapview")).getMap().getMapScreenMarkers()) {
            sb.append(sb.length() == 0 ? "" : ",").append(m.getTitle());
        }
        return sb.toString();
    }

    @Test
    public void busWalkAndCarRoutesToTheShop() {
        // the app located the device near Qianmen
        System.setProperty(AMapLocationClient.SETTING, "39.900500,116.402000");
        app.launch(MainActivity.class);
        launch();
        // the bus plan, searched in the located city, opens first: about 1.2 km from the user to the shop
        assertEquals("方案1  约5分钟 · 1.2公里", app.text("方案1  约5分钟 · 1.2公里"));
        assertEquals("起点,终点", markers());
        app.click("lbsmap_walk_text");
        ListView steps = (ListView) app.view("list");
        assertEquals(2, steps.getAdapter().getCount());
        assertEquals(View.GONE, app.activity().findViewById(R.id.map_horizontal_scrollView).getVisibility());
        // by car the shop's window shows its name and address; a tap hands the place to a map app
        app.click("lbsmap_car");
        assertEquals("星巴克(东方广场店)", app.text("title"));
        assertEquals("东城区东长安街1号东方广场B1",
                ((TextView) app.view("lbsmap_mapview").findViewById(R.id.content)).getText().toString());
        app.tap("title");
        Intent geo = app.nextStarted();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // (Utility.parseLatLng reads the position as floats)
        assertEquals("geo:39.9084587097168,116.41194915771484?q=星巴克(东方广场店)", geo.getData().toString());
    }

    @Test
    public void withoutLocationOnlyTheShopIsShown() {
        System.setProperty(AMapLocationClient.SETTING, "off");
        app.launch(MainActivity.class);
        launch();
        assertEquals("星巴克(东方广场店)", markers());
        assertEquals(View.GONE, app.activity().findViewById(R.id.map_horizontal_scrollView).getVisibility());
        assertNull(app.nextStarted());
    }
}
