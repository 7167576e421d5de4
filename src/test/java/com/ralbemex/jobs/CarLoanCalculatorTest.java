/*
 * Drives the car-loan calculator (tool id 1002) through an AppDriver on Robolectric. Each test
 * launches ToolSingleActivity with that id, types a bare-car price in units of 10,000 yuan and
 * taps calculate. It then checks either a toast or the rows read off the result screen. A new
 * AppDriver is built before each test and stopped after it.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ToolSingleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Car-loan calculator (tool 1002): inputs on FragmentCarloan, results on CarLoanResultActivity. */
@RunWith(RobolectricTestRunner.class)
public class CarLoanCalculatorTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Row texts of the result list, "name=value" joined by "; ". */
    private String rows() {
        ListView list = (ListView) app.view("carloanresult_result");
        StringBuilder sb = new StringBuilder();
        // Walks the list's laid-out child views, so the string holds only the rows that are drawn.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            sb.append(i == 0 ? "" : "; ")
                    .append(((TextView) row.findViewById(R.id.carloan_result_item_title)).getText()).append('=')
                    .append(((TextView) row.findViewById(R.id.carloan_result_item_current)).getText());
        }
        return sb.toString();
    }

    @Test
    public void equalInstalmentResult() {
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1002");
        app.type("carloan_total", "15");
        // 1 year: the rate band moves to 6.00%, so the monthly rate is 0.005 on a loan of 105000
        app.pickInList("carloan_stage", 1);
        assertEquals("1年及以内6.00% * ", app.text("carloan_lilv"));
        app.click("carloan_calculate");
        app.follow();
        // Price 150000 less the 45000 down payment leaves 105000. At 0.005 a month for 12 periods,
        // the annuity 105000 × 0.005 × 1.005^12 / (1.005^12 − 1) is about 9036.975, and twelve
        // payments give 108443.70.
        assertEquals("首付=4.50万; 月供=9036.97元; 总利息=3443.70元; 本息合计=108443.70元; 贷款金额=10.50万; 贷款期限=12期", rows());
        // a tap lands on the tab around the label
        ((View) app.view("等额本金").getParent()).performClick();
        app.settle();
        // Principal is 105000 / 12 = 8750 a month. Month one adds 525 interest for 9275, each
        // later month is 43.75 less, and interest totals 525 × 13 / 2 = 3412.50.
        assertEquals("首付=4.50万; 月供=9275.00元, 每月递减43.75元; 总利息=3412.50元; 本息合计=108412.50元; "
                + "贷款金额=10.50万; 贷款期限=12期", rows());
    }

    @Test
    public void emptyPriceIsRefused() {
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1002");
        app.click("carloan_calculate");
        assertEquals("请输入裸车价格", ShadowToast.getTextOfLatestToast());
        assertNull(app.nextStarted());
    }
}
