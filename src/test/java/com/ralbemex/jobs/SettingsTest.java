/*
 * Robolectric tests drive SettingActivity through a fresh AppDriver per test, which tearDown
 * stops. The first test checks that the mobile-data image switch writes through to AppConfig, that
 * cache clearing reports success, that each entry row starts its screen, and that the support
 * phone dialog hands the number to the dialer. The second test changes the version document in the
 * server state and the "AppStartInfo" preferences partway through, so its later checks depend on
 * those steps coming first.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.AboutActivity;
import com.ralbemex.credit.FeedBackActivity;
import com.ralbemex.credit.SettingActivity;
import com.ralbemex.credit.UpFavorableActivity;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 18: settings: images on mobile data, cache, update check, support call and the other entries. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The assertions read the stored flag through this AppConfig, not through the switch's own
     * checked state, so they show what was persisted.
     */
    private final AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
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
     * Returns the class name of the intent the click started, so each row is checked by its target
     * without opening it; if nothing was started, getComponent on a null result fails the test.
     */
    private String opens(String row) {
        app.click(row);
        return app.nextStarted().getComponent().getClassName();
    }

    @Test
    public void settingsAreKeptAndTheEntriesOpen() {
        app.launch(SettingActivity.class);
        // The starting value is recorded so the test passes whatever was stored before, and two
        // clicks leave the setting as found.
        boolean images = config.isImageLoadEnabled();
        app.click("netswitch");
        assertEquals(!images, config.isImageLoadEnabled());
        app.click("netswitch");
        assertEquals(images, config.isImageLoadEnabled());
        app.click("清除图片缓存");
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        // this build is not one of the credit apps: no share row
        assertFalse(app.shows("shareapp"));
        assertEquals(AboutActivity.class.getName(), opens("关于我们"));
        assertEquals(FeedBackActivity.class.getName(), opens("意见反馈"));
        assertEquals(UpFavorableActivity.class.getName(), opens("我要爆料优惠"));

        app.click("客服电话");
        // The expected text is built from the string resource, so a changed number in the
        // resources does not break the test.
        assertTrue(app.dialogShows("是否拨打客服电话：" + app.activity().getString(com.ralbemex.chazhengxin.R.string.usercenter_service_phone)));
        app.clickInDialog("拨打");
        Intent dial = app.nextStarted();
        // ACTION_DIAL only opens the dialer with the number filled in; nothing is called.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + app.activity().getString(com.ralbemex.chazhengxin.R.string.usercenter_service_phone), dial.getDataString());
    }

    @Test
    public void updateCheckAgainstTheServersVersion() {
        app.launch(SettingActivity.class);
        // With the server's latest version not above the app's, the row carries no mark.
        assertEquals(View.GONE, app.activity().findViewById(com.ralbemex.chazhengxin.R.id.versiontip).getVisibility());
        app.tap("检查更新");
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        // a newer version on the server: its notes are shown with the download
        app.server.getState().doc("config").getJSONObject("version").put("latest", 2);
        app.tap("检查更新");
        assertTrue(app.dialogShows("修复已知问题\n提升启动速度"));
        // a newer version announced at start marks the row
        RuntimeEnvironment.getApplication().getSharedPreferences("AppStartInfo", 0).edit().putInt("APP_UPGRADE_VERSION", 2).commit();
        app.launch(SettingActivity.class);
        assertTrue(app.shows("NEW"));
    }
}
