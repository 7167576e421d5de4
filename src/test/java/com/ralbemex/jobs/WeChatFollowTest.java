/*
 * Walks from the main screen's personal centre to the page on following the account, and checks
 * its title and its instructions. It then checks that the header's back button closes that page.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.WeChartFollowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 20: the page on following the WeChat official account, from the personal centre. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class WeChatFollowTest {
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
    public void followPageTellsHowToFollow() {
        app.launch(MainActivity.class);
        app.tap("个人中心");
        app.tap("关注微信公众号");
        // follow() returns the activity the tap opened, so its class names the screen that was
        // reached.
        assertEquals(WeChartFollowActivity.class, app.follow().getClass());
        assertEquals("关注微信公共号", app.text("header_title"));
        assertTrue(app.screen().contains("点击“关注”"));
        app.click("header_back");
        // isFinishing is checked because finish() only marks the activity here and does not
        // destroy it at once.
        assertTrue(app.activity().isFinishing());
    }
}
