/*
 * Walks the supermarket flyer flow from MainActivity through the offers and supermarket list
 * screens into the flyer viewer, then into ScanPhotosActivity with the saved clips.
 * openFirstMarket may pick a city and opens its first market; the viewer then asks in a dialog
 * before browsing, where cancelling closes it and going on keeps it. Clips are made by tapping the
 * page in view and handing a crop result straight to the viewer's first fragment. The rows read
 * from SupermarketCollectDao are passed to the scan screen, whose delete removes a clip's file and
 * row.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.CropActivity;
import com.ralbemex.credit.EnjoyFavorableActivity;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.ScanPhotosActivity;
import com.ralbemex.credit.SupermarketListActivity;
import com.ralbemex.data.SupermarketCollectData;
import com.ralbemex.database.SupermarketCollectDao;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Supermarket flyers: SupermarketListActivity → SuperMarketPhotoViewActivity (+FragmentPhotoView), ScanPhotosActivity. */
@RunWith(RobolectricTestRunner.class)
public class SupermarketFlyersTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * From the app's start, in the city picked (null: the default, 北京): 享优惠, 超市促销, and the
     * flyers of the first of the city's two supermarkets, 沃尔玛 and the one named.
     */
    private void openFirstMarket(String city, String other) {
        app.launch(MainActivity.class);
        // A null city skips the picker, leaving the default city.
        if (city != null) {
            app.pickCity("main_citylocation", city);
        }
        // app.opens is given the visible label and the activity it must start, and the returned
        // intent is launched to move one screen on.
        app.launch(app.opens("享优惠", EnjoyFavorableActivity.class));
        app.launch(app.opens("超市促销", SupermarketListActivity.class));
        ListView list = (ListView) app.view("supermarket_list");
        // Exactly two markets must be listed, counting rows without header and footer views.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The second market's name is looked up so a wrong city's list fails here, before any
        // market is opened.
        app.view(other);
        // Clicks child and position 1, which the doc comment calls the first market, then follows
        // the started intent into the flyer viewer.
        list.performItemClick(list.getChildAt(1), 1, 1);
        app.follow();
    }

    private ViewPager currentPager() {
        return (ViewPager) app.view("photo_pager");
    }

    @Test
    public void stoppingTheBrowsingOffWifiClosesTheScreen() {
        openFirstMarket(null, "家乐福");
        // Choosing 取消浏览 in the data-use dialog must finish the viewer.
        app.clickInDialog("取消浏览");
        assertTrue(app.activity().isFinishing());
    }

    @Test
    public void currentFlyersPagedAndAPageSavedThenDeleted() throws Exception {
        openFirstMarket("上海", "永辉超市");
        // off wifi a warning comes first; going on keeps the screen
        app.clickInDialog("流量充足");
        assertFalse(app.activity().isFinishing());
        // Both date-range labels must be present; the current flyer has three pages, and tapping
        // the second range switches the pager to a flyer of two pages.
        app.view("01.01-01.15");
        app.view("01.16-01.31");
        assertEquals(3, currentPager().getAdapter().getCount());
        app.tap("01.16-01.31");
        assertEquals(2, currentPager().getAdapter().getCount());

        // a tap on the page opens the crop screen; its result is kept in the collection
        View photo = currentPager().getChildAt(0);
        // A down and an up at (150, 100), 50 ms apart, make a tap on the page view.
        long t = android.os.SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 150, 100, 0));
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 150, 100, 0));
        app.settle();
        Intent crop = app.nextStarted();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        File page = File.createTempFile("poster", ".jpg");
        // The crop result goes straight to the first fragment, not the activity, with request code
        // 3, result code 100 and the temp file's path under "crop_image_uri".
        Fragment fragment = ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments().get(0);
        fragment.onActivityResult(3, 100, new Intent().putExtra("crop_image_uri", page.getPath()));
        ArrayList<SupermarketCollectData> saved = SupermarketCollectDao.getInstance(app.activity()).collectSql();
        // The saved row carries the second flyer's id because the range was switched before the
        // tap.
        assertEquals("4102", saved.get(0).getPosterid());
        assertEquals("4102-1", saved.get(0).getImageid());

        Intent scan = new Intent(RuntimeEnvironment.getApplication(), ScanPhotosActivity.class);
        scan.putParcelableArrayListExtra("collectDatas", saved);
        // The saved rows travel as a parcelable list extra; the header shows the clip's date
        // range.
        app.launch(scan);
        assertEquals("2026.01.16--2099.01.31", app.text("header_title"));
        // Deleting the only clip must remove its file and its row, and with none left the scan
        // screen finishes.
        app.click("scan_del");
        assertFalse(page.exists());
        assertTrue(SupermarketCollectDao.getInstance(app.activity()).collectSql().isEmpty());
        assertTrue(app.activity().isFinishing());
    }
    /** Taps the page in view, as a user opens the crop screen, and hands back a crop saved to a new file. */
    private void clipPageInView() throws Exception {
        // Each call taps as the test above does and creates a new temp file, so two clips get
        // different paths.
        View photo = currentPager().getChildAt(0);
        long t = android.os.SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 150, 100, 0));
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 150, 100, 0));
        app.settle();
        assertEquals(CropActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        Fragment fragment = ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments().get(0);
        fragment.onActivityResult(3, 100, new Intent().putExtra("crop_image_uri", File.createTempFile("poster", ".jpg").getPath()));
    }

    @Test
    public void deletingASavedPageShowsTheDatesOfThePageThatTakesItsPlace() throws Exception {
        // One clip is taken on the current flyer and one after switching ranges, giving two rows.
        openFirstMarket("上海", "永辉超市");
        app.clickInDialog("流量充足");
        clipPageInView();
        app.tap("01.16-01.31");
        clipPageInView();
        ArrayList<SupermarketCollectData> saved = SupermarketCollectDao.getInstance(app.activity()).collectSql();
        assertEquals(2, saved.size());

        Intent scan = new Intent(RuntimeEnvironment.getApplication(), ScanPhotosActivity.class);
        scan.putParcelableArrayListExtra("collectDatas", saved);
        app.launch(scan);
        // The order in which the scan screen shows the two clips is not fixed here, so the header
        // after deleting is expected to be the other clip's range, chosen by comparing with the
        // first header; deleting one of two keeps the screen open.
        String first = app.text("header_title");
        app.click("scan_del");
        assertFalse(app.activity().isFinishing());
        assertEquals(first.equals("2026.01.01--2099.01.15") ? "2026.01.16--2099.01.31" : "2026.01.01--2099.01.15",
                app.text("header_title"));
    }
}
