/*
 * Robolectric tests of the offers map. openMap turns location off through a system property, walks
 * from MainActivity through the offers screens to CreditSaleActivity and switches it to the map,
 * so the map centres on the stored fallback position. markers reads the on-screen markers as
 * sorted "lat,lng" strings so assertions don't depend on marker order, and tapMarker sends a down
 * and an up touch at a marker's screen point. One test taps a shop and reads the result dialog's
 * list; the other checks that followed banks narrow the markers.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.CreditSaleActivity;
import com.ralbemex.credit.EnjoyFavorableActivity;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.util.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Offers map (优惠地图): FragmentLBSMap, the map page of CreditSaleActivity, with the AMap cloud search around the location. */
@RunWith(RobolectricTestRunner.class)
public class OffersMapTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        // The location property is cleared after every test so it cannot carry into other tests in
        // the same JVM.
        System.clearProperty(AMapLocationClient.SETTING);
        app.stop();
    }

    private MapView openMap() {
        // location off: the map opens on the stored position, the app's default (Beijing)
        System.setProperty(AMapLocationClient.SETTING, "off");
        app.launch(MainActivity.class);
        // opens returns the intent the tapped entry starts, and launch runs it, so the walk
        // follows the user's path screen by screen.
        app.launch(app.opens("享优惠", EnjoyFavorableActivity.class));
        app.launch(app.opens("刷卡优惠", CreditSaleActivity.class));
        app.click("creditsale_mapswitch");
        return (MapView) app.view("lbsmap_mapview");
    }

    /** The marker positions on screen as "lat,lng", sorted. */
    private static String markers(MapView map) {
        List<String> found = new ArrayList<String>();
        for (Marker m : map.getMap().getMapScreenMarkers()) {
            found.add(m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        // Sorting fixes the order by string comparison, latitude first, which is the order the
        // expected lists below use.
        Collections.sort(found);
        return found.toString();
    }

    private void tapMarker(MapView map, Marker marker) {
        Point p = map.getMap().getProjection().toScreenLocation(marker.getPosition());
        long t = SystemClock.uptimeMillis();
        // The touch lands 4 pixels above the marker's projected position; the up event 50 ms later
        // completes the tap.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
        app.settle();
    }

    @Test
    public void nearbyOfferShopsOnTheMap() {
        // An empty bank list means no followed banks, so every bank's shops appear.
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setAtlUserBank("");
        MapView map = openMap();
        // the offer shops within the view around the Beijing fallback position
        assertEquals("[39.90188,116.40412, 39.9041,116.4035, 39.9058,116.4068]", markers(map));
        // a tap on a shop lists it in the result dialog
        Marker coffee = null;
        for (Marker m : map.getMap().getMapScreenMarkers()) {
            // Exact double comparison works because the marker's latitude is the same literal
            // value the expected markers string shows.
            if (m.getPosition().latitude == 39.9041) {
                coffee = m;
            }
        }
        tapMarker(map, coffee);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.isShowing());
        // The dialog's content holds one root view whose second child is the result list.
        ListView list = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("咖啡时光(正义路店)", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.poilist_name)).getText());
    }

    @Test
    public void followedBanksFilterTheShops() {
        // with followed banks the map opens on "my banks": only 招行 (21) shops remain
        AppConfig.getInstance(RuntimeEnvironment.getApplication()).setAtlUserBank("21");
        MapView map = openMap();
        // Only the one shop of bank 21 remains out of the three shown without followed banks.
        assertEquals("[39.9041,116.4035]", markers(map));
    }
}
