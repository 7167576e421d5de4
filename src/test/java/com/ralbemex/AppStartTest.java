package com.ralbemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.credit.FragmentApplyCard;
import com.ralbemex.credit.FragmentCard;
import com.ralbemex.credit.FragmentLoan;
import com.ralbemex.credit.FragmentMain;
import com.ralbemex.credit.FragmentUserCenter;
import com.ralbemex.credit.IntroAEFragment;
import com.ralbemex.credit.IntroActivity;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.Ralbemex;
import com.ralbemex.util.AppConfig;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The app starts: the Application, the splash reading the start-up config, the first-run guide,
 * MainActivity with the tabs of APPMGR 1, each showing its fragment with its content.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void introGuideLeadsToMainAndEveryTabShowsItsContent() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Ralbemex);
        // Launching runs the splash, which fetches the start-up config; the assertions below read
        // what it saved.
        app.launch(IntroActivity.class);
        // the start-up config from the stand-in is stored
        AppConfig config = AppConfig.getInstance(app.activity());
        assertEquals("400-000-9188", config.getServiceTel());
        assertEquals("4.90", config.getLoanSdRate());
        assertFalse(config.isDkbkClosed());
        // first run: the guide with its start button
        assertEquals("立即体验", app.text("intro_begin"));
        // Clicking start finishes IntroActivity and starts MainActivity; follow moves the driver
        // onto the started activity and returns it.
        app.click("intro_begin");
        assertTrue(app.activity().isFinishing());
        assertTrue(app.follow() instanceof MainActivity);

        // home: the stand-in's home data (its welfare deals) fill the page
        assertTrue(app.shownTab() instanceof FragmentMain);
        app.view("卡神攻略");
        assertTrue(config.getLatestMainData().contains("招行：周三五折美食"));

        app.tap("办卡");
        assertTrue(app.shownTab() instanceof FragmentApplyCard);
        app.view("人气颜值卡");

        app.tap("贷款");
        assertTrue(app.shownTab() instanceof FragmentLoan);
        // The loan tab is a WebView; the URL it last loaded must carry the source value held in
        // the stored config.
        String loaded = Shadows.shadowOf((WebView) app.view("fragment_loan_webview")).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("source=" + config.getSource()));

        app.tap("账单");
        assertTrue(app.shownTab() instanceof FragmentCard);
        app.view("card_mgr_add");

        app.tap("个人中心");
        assertTrue(app.shownTab() instanceof FragmentUserCenter);
        assertEquals("点击登录", app.text("nickname"));
        assertEquals("400-000-9188", app.text("tv_service_tel"));

        app.tap("首页");
        assertTrue(app.shownTab() instanceof FragmentMain);
    }

    @Test
    public void guideShowsOnlyOnFirstRun() {
        app.launch(IntroActivity.class);
        // The first run's click marks the guide as seen.
        app.click("intro_begin");
        // second start: after the splash it goes straight on
        app.launch(IntroActivity.class);
        // On the second launch IntroActivity finishes by itself, with no click.
        assertTrue(app.activity().isFinishing());
        assertTrue(app.follow() instanceof MainActivity);
    }

    @Test
    public void closedLoanSwitchHidesLoanAndCardTabs() {
        JSONObject dk = new JSONObject();
        dk.put("closeFlag", "1");
        // The start document is edited before launch, so the splash receives closeFlag "1" under
        // default.DKSwitch, and the config then reports isDkbkClosed as true.
        app.server.getState().doc("start").getJSONObject("default").put("DKSwitch", dk);
        app.launch(IntroActivity.class);
        assertTrue(AppConfig.getInstance(app.activity()).isDkbkClosed());
        app.click("intro_begin");
        app.follow();
        // With the switch closed, the home, bill and user centre tabs stay while the loan and card
        // tabs are left out.
        app.view("首页");
        app.view("账单");
        app.view("个人中心");
        assertFalse(app.shows("贷款"));
        assertFalse(app.shows("办卡"));
    }

    @Test
    public void animatedIntroStartButtonRunsItsListener() {
        IntroAEFragment intro = new IntroAEFragment();
        boolean[] started = {false};
        intro.setOnStartClickListener(v -> started[0] = true);
        // The fragment is hosted on its own, so only its listener, set above, can react to the
        // tap.
        app.host(intro);
        // the button is for after the 12.6 s animation
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12600));
        app.tap("aeintro_start");
        assertTrue(started[0]);
    }
}
