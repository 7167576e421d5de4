package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.ToolSingleActivity;
import com.ralbemex.credit.WuXianResultActivity;
import com.ralbemex.data.WuXianShowDate;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Social insurance and housing fund calculator (五险一金, tool 1003): FragmentWuXian with the city rates of getCalculateUrl. */
@RunWith(RobolectricTestRunner.class)
public class SocialInsuranceCalculatorTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1003");
        // the newer rate table (version 2, with 杭州) comes from the server on its own thread
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        app.waitFor(() -> config.getWuxianRate().contains("杭州"));
        assertEquals("2", config.getWuxianRateVersion());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Calculates and returns the result handed to WuXianResultActivity. */
    private WuXianShowDate calculate(String money) {
        app.type("input_money", money);
        app.click("bt_calculation");
        Intent result = app.nextStarted();
        assertEquals(WuXianResultActivity.class.getName(), result.getComponent().getClassName());
        return result.getParcelableExtra("wuXianShowDate");
    }

    @Test
    public void afterTaxPayInBeijing() {
        // the first city is in use before any is picked
        assertEquals("北京", app.text("bystage_selectbank"));
        // 10000: pension 8%, medical 2%, unemployment 0.2%, fund 12% = 2220; tax (10000-2220-3500)*10%-105 = 323
        WuXianShowDate result = calculate("10000");
        assertEquals(2220f, result.getBaoXianPerSum(), 0.01f);
        assertEquals(323f, result.getPieDateGeShui(), 0.01f);
        assertEquals(7457f, result.getPieDateShuiHou(), 0.01f);
        assertEquals(0.1f, result.getTaxRate(), 0.0001f);
    }

    @Test
    public void serverCityAndReverseCalculation() {
        // 杭州 is only in the server's table: after 自定义 and the four bundled cities
        app.pickInList("bystage_selectbank", 5);
        assertEquals("杭州", app.text("bystage_selectbank"));
        assertEquals(7430f, calculate("10000").getPieDateShuiHou(), 0.01f);
        // from after-tax pay back to the pre-tax salary
        app.click("after_money");
        WuXianShowDate reverse = calculate("7430");
        assertEquals(10000f, reverse.getMoney(), 0.5f);
        assertEquals(7430f, reverse.getPieDateShuiHou(), 0.5f);
    }

    @Test
    public void emptyPayIsRefused() {
        app.pickInList("bystage_selectbank", 1);
        app.click("bt_calculation");
        assertEquals("工资不能为0或者空", ShadowToast.getTextOfLatestToast());
        assertNull(app.nextStarted());
    }
}
