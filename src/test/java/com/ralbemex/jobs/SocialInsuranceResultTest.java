/*
 * Robolectric tests run the calculator (tool 1003) for Beijing and follow to WuXianResultActivity,
 * then read the contribution rows, the income-tax breakdown and the city-rate dialog. Each test
 * starts a fresh AppDriver and stops it afterwards. resultFor must run before any reads, since
 * those reads search whichever screen is current.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ToolSingleActivity;
import com.ralbemex.credit.WuXianResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 23: the 五险一金 and income-tax result screen (WuXianResultActivity), reached from the calculator (tool 1003). */
@RunWith(RobolectricTestRunner.class)
public class SocialInsuranceResultTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Calculates the pay in Beijing (the first bundled city) and follows to the result. */
    private void resultFor(String pay) {
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1003");
        // Index 1 skips the 自定义 entry at index 0 and selects the first bundled city.
        app.pickInList("bystage_selectbank", 1);
        app.type("input_money", pay);
        app.click("bt_calculation");
        // follow must return the result screen; this check fails if the button started anything
        // else.
        assertEquals(WuXianResultActivity.class, app.follow().getClass());
    }

    /**
     * Builds the row with the adapter's getView instead of reading an on-screen child, so rows
     * outside the visible part of the list can still be read.
     */
    private String cell(int row, int id) {
        ListView list = (ListView) app.view("tab_listview");
        return ((EditText) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void contributionsAndTaxOfTheCity() {
        resultFor("10000");
        assertEquals("北京", app.text("header_right"));
        // pension 8% / 19%, housing fund 12%
        assertEquals("800.00", cell(1, R.id.person_item));
        assertEquals("1900.00", cell(1, R.id.unit_item));
        assertEquals("1200.00", cell(6, R.id.person_item));
        assertEquals(View.GONE, app.view("caiyi_result").getRootView().findViewById(R.id.ll_person_money).getVisibility());
        app.tap("个税");
        // Taxable pay 10000 − 2220 − 3500 = 4280; at 10% that is 428, less the 105 deduction, 323.
        assertEquals("¥10000.00-¥2220.00-¥3500.0", app.text("geshui_formula"));
        assertEquals("10.0%", app.text("geshui_rate"));
        assertEquals("¥105.00", app.text("geshui_reduce"));
        assertEquals("¥323.00", app.text("geshui"));
        // the city's rates
        app.click("header_right");
        assertTrue(app.dialogShows("北京五险一金缴存比例"));
        assertEquals("8%", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_person_yanglao)).getText().toString());
    }

    @Test
    public void payUnderTheThresholdOwesNoTax() {
        // 4000 less 888 insurance is under 3500
        resultFor("4000");
        app.tap("个税");
        assertEquals("0.0%", app.text("geshui_rate"));
        assertEquals("¥0.00", app.text("geshui"));
    }
}
