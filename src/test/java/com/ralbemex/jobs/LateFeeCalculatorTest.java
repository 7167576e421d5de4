/*
 * Drives the late-fee calculator (tool 1005): a bank is chosen from the list or passed in
 * BANK_NAME, then fee() types the balance and the amount paid, presses calculate and returns the
 * shown fee. The bank's rule sets the minimum-payment percentage, the fee rate on the unpaid part
 * of that minimum and, for some banks, a floor on the fee.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.ToolSingleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Late-fee calculator (滞纳金, tool 1005): FragmentOvertax with the bank rules of assets/overtax.json. */
@RunWith(RobolectricTestRunner.class)
public class LateFeeCalculatorTest {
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
     * Each type call replaces the field's text, so fee can be called repeatedly on one screen.
     */
    private String fee(String total, String paid) {
        app.type("overduetax_total", total);
        app.type("overduetax_realpay", paid);
        app.click("overduetax_calculate");
        return app.text("overduetax_value");
    }

    @Test
    public void lateFeeOnTheUnpaidMinimum() {
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1005");
        app.pickInList("overduetax_selectbank", 5);
        assertEquals("交通银行", app.text("overduetax_selectbank"));
        assertEquals("10", app.text("overduetax_minpersent"));
        // minimum 100 of 1000, 50 paid: 5% of the 50 left
        assertEquals("2.50元", fee("1000", "50"));
    }

    @Test
    public void bankRulesAndRefusals() {
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1005");
        app.click("overduetax_calculate");
        assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
        // the bank passed in comes preselected; 招商银行 charges at least 10
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1005", "BANK_NAME", "招商银行");
        assertEquals("招商银行", app.text("overduetax_selectbank"));
        // The same input works out to less than the floor, so this bank's fee is raised to 10.00.
        assertEquals("10.00元", fee("1000", "50"));
        // the whole minimum paid, or more: no fee
        assertEquals("0 元", fee("1000", "100"));
        assertEquals("0 元", fee("1000", "150"));
        // A zero balance is refused before any fee is worked out, and only a toast is shown.
        fee("0", "");
        assertEquals("本月账单余额必须大于0", ShadowToast.getTextOfLatestToast());
    }
}
