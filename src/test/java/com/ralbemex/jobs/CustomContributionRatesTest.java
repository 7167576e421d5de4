/*
 * Drives the custom-rate screen end to end through AppDriver. setUp opens the calculator tool,
 * picks a real city and then the custom entry, so every test starts on CustomCityActivity filled
 * with that city's rates. AppDriver tracks one current screen, so the calculator's controller is
 * kept aside. Tests point app.current back at it to read what the custom screen handed back. Saved
 * rates are checked in AppConfig, whose custom rate is still empty when nothing was saved.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.CustomCityActivity;
import com.ralbemex.credit.ToolSingleActivity;
import com.ralbemex.data.WuXianShowDate;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Custom contribution rates (自定义) of the social insurance and housing fund calculator: CustomCityActivity,
 * opened from FragmentWuXian (tool 1003) with the current city's rates, hands its rates back to the calculator.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomContributionRatesTest {
    private AppDriver app;
    /**
     * The calculator's controller, kept so tests can switch back to it after the custom screen
     * finishes.
     */
    private ActivityController<? extends Activity> calculator;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1003");
        calculator = app.current;
        // Row 1 is a real city, and row 0 of the same list is the custom entry picked next. The
        // custom screen therefore opens with that city's rates rather than defaults.
        app.pickInList("bystage_selectbank", 1);
        assertEquals("北京", app.text("bystage_selectbank"));
        // 自定义 opens the rates of the city in use
        app.pickInList("bystage_selectbank", 0);
        app.follow();
        assertEquals(CustomCityActivity.class, app.activity().getClass());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void ownRatesReachTheCalculator() {
        assertEquals("8.00", app.text("yl_per"));
        assertEquals("12.00", app.text("gJiJin_per"));
        app.type("yl_per", "10");
        app.type("gJiJin_per", "5");
        // The header's right button saves. Valid input shows the success toast, finishes the
        // screen and stores the rates with the typed pension rate first, as the "10:" prefix check
        // shows.
        app.click("header_right");
        assertEquals("自定义数据成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.activity().isFinishing());
        assertTrue(AppConfig.getInstance(RuntimeEnvironment.getApplication()).getWuxianCustomRate().startsWith("10:"));
        // back on the calculator: pension 10%, medical 2%, unemployment 0.2%, fund 5% of 10000
        app.current = calculator;
        assertEquals("自定义", app.text("bystage_selectbank"));
        app.type("input_money", "10000");
        app.click("bt_calculation");
        Intent result = app.nextStarted();
        // 1720 comes from 1000 + 200 + 20 + 500 on a base of 10000. The sum covers the typed 10%
        // and 5% and the untouched 2% and 0.2%.
        assertEquals(1720f, ((WuXianShowDate) result.getParcelableExtra("wuXianShowDate")).getBaoXianPerSum(), 0.01f);
    }

    @Test
    public void badRatesAreRefusedAndBackKeepsTheCity() {
        // 100 itself is refused, so a ratio must stay below 100. The 99.9 typed below passes, and
        // the next check, on the bases, is reached.
        app.type("sy_com", "100");
        app.click("header_right");
        assertEquals("比例不能大于100%", ShadowToast.getTextOfLatestToast());
        app.type("sy_com", "99.9");
        // Equal minimum and maximum bases are refused too, because the maximum must be strictly
        // larger.
        app.type("sheBao_max", app.text("sheBao_min"));
        app.click("header_right");
        assertEquals("最大基数需要大于最小基数", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppConfig.getInstance(RuntimeEnvironment.getApplication()).getWuxianCustomRate());
        // leaving without saving hands back the rates the screen opened with
        app.activity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.current = calculator;
        assertEquals("北京", app.text("bystage_selectbank"));
    }

    @Test
    public void aLoneDecimalPointIsRefused() {
        // A lone "." is refused as a ratio, and a lone "." as the minimum base fails the base
        // comparison. Nothing is saved in either case.
        app.type("yl_per", ".");
        app.click("header_right");
        assertEquals("比例不能大于100%", ShadowToast.getTextOfLatestToast());
        app.type("yl_per", "8");
        app.type("sheBao_min", ".");
        app.click("header_right");
        assertEquals("最大基数需要大于最小基数", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppConfig.getInstance(RuntimeEnvironment.getApplication()).getWuxianCustomRate());
    }
}
