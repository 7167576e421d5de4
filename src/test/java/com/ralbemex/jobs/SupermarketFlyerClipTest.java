/*
 * Runs the supermarket flyer viewer for a market built in openFlyers and checks clipping a page
 * into favourites and the page arrows. Once a page's image is in the image loader's disk cache, a
 * tap on it starts CropActivity for a result. The crop screen is launched with that same intent,
 * saves, and its result is fed back to the viewer, which must add a row to SupermarketCollectDao.
 * That row then shows under its market on MyFavourateActivity's tab.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.CropActivity;
import com.ralbemex.credit.MyFavourateActivity;
import com.ralbemex.credit.SuperMarketPhotoViewActivity;
import com.ralbemex.data.SupermarketCollectData;
import com.ralbemex.data.SupermarketData;
import com.ralbemex.database.SupermarketCollectDao;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import uk.co.senab.photoview.PhotoView;

/** Supermarket flyer viewer and clip-to-favourites: FragmentPhotoView's pages, a tap to CropActivity, the clip saved. */
@RunWith(RobolectricTestRunner.class)
public class SupermarketFlyerClipTest {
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
     * Builds the launch intent by hand with only an id and a name set on the market, passed under
     * the "supermarketData" key; the launched activity is returned so its shadow can read started
     * intents and receive results.
     */
    private Activity openFlyers() {
        SupermarketData market = new SupermarketData();
        market.setSupermarketId("401");
        market.setSupermarketName("沃尔玛");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuperMarketPhotoViewActivity.class);
        intent.putExtra("supermarketData", market);
        return app.launch(intent);
    }

    @Test
    public void tappedPageIsClippedIntoFavourites() throws Exception {
        Activity flyers = openFlyers();
        // The clip count is read first so the check after only needs one more row, whatever the
        // store already holds.
        int before = SupermarketCollectDao.getInstance(flyers).collectSql().size();
        ViewPager pager = (ViewPager) app.view("photo_pager");
        // the current flyer 4101 has three pages
        assertEquals(3, pager.getAdapter().getCount());
        PhotoView page = (PhotoView) pager.getChildAt(0);
        // Waits until the disk cache has a file for the key held in the page view's tag, so the
        // tap is made on a page whose image is on disk.
        app.waitFor(() -> {
            File cached = ImageLoader.getInstance().getDiskCache().get(page.getTag().toString());
            return cached != null && cached.exists();
        });
        assertTrue(ImageLoader.getInstance().getDiskCache().get(page.getTag().toString()).exists());
        long t = SystemClock.uptimeMillis();
        // A down and an up at the page's centre, 50 ms apart and sharing the down time t, make a
        // single tap.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, page.getWidth() / 2f, page.getHeight() / 2f, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, page.getWidth() / 2f, page.getHeight() / 2f, 0));
        app.settle();
        // peekNextStartedActivityForResult returns the intent started for a result without
        // removing it; the same intent is used both to launch the crop screen and to deliver its
        // result.
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(flyers).peekNextStartedActivityForResult();
        assertNotNull(crop);
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // the crop screen saves the clip and hands it back
        Activity cropper = app.launch(crop.intent);
        app.click("crop_save");
        app.waitFor(cropper::isFinishing);
        // The crop screen must finish with result code 100; that code and its result intent are
        // then passed to the viewer as the answer to the crop request.
        assertEquals(100, Shadows.shadowOf(cropper).getResultCode());
        Intent result = Shadows.shadowOf(cropper).getResultIntent();
        Shadows.shadowOf(flyers).receiveResult(crop.intent, 100, result);
        List<SupermarketCollectData> clips = SupermarketCollectDao.getInstance(flyers).collectSql();
        // the newest clip comes first
        assertEquals(before + 1, clips.size());
        assertEquals("401", clips.get(0).getSupermarketid());
        assertEquals("4101", clips.get(0).getPosterid());
        assertEquals("4101-1", clips.get(0).getImageid());
        assertTrue(new File(clips.get(0).getImgurl()).exists());
        assertTrue(clips.get(0).getImgurl().contains("/collect/supermarket/401/"));
        // 我的收藏's 超市优惠 tab shows the clip under its supermarket
        SeedUser.signIn(app);
        app.launch(MyFavourateActivity.class);
        app.tap("超市优惠");
        assertEquals("沃尔玛(1)", app.text("collet_sm_group_name"));
        app.view("collect_image");
    }

    @Test
    public void pageArrowsFollowThePosition() {
        openFlyers();
        // On the first of the three pages the previous arrow is gone; two next clicks reach index
        // 2, the last page, where previous shows and next is gone.
        assertEquals(View.GONE, app.activity().findViewById(com.ralbemex.chazhengxin.R.id.preview).getVisibility());
        app.click("nextview");
        app.click("nextview");
        assertEquals(2, ((ViewPager) app.view("photo_pager")).getCurrentItem());
        assertEquals(View.VISIBLE, app.view("preview").getVisibility());
        assertEquals(View.GONE, app.activity().findViewById(com.ralbemex.chazhengxin.R.id.nextview).getVisibility());
    }
}
