/*
 * Checks the purchase-tax and insurance calculator (tool id 1009). calculate launches it, enters a
 * price in units of 10,000 yuan with the second import option and the third engine-size option,
 * and follows to the result screen. Insurance rows are found through their label's parent view,
 * and the fee, checkbox and toggle helpers all search inside that row. So a fee or tick is always
 * read from the row whose label matches.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Car purchase tax and insurance (tool 1009): FragmentCarTax, then CarTaxResultActivity's two pages. */
@RunWith(RobolectricTestRunner.class)
public class CarTaxResultTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The row (top_view) of one insurance in the list. */
    private ViewGroup row(String name) {
        return (ViewGroup) app.view(name).getParent();
    }

    private String fee(String name) {
        return ((TextView) row(name).findViewById(R.id.value)).getText().toString();
    }

    private boolean checked(String name) {
        ImageView box = (ImageView) row(name).findViewById(R.id.checkbox);
        // ImageView keeps no checked state, so the tick is read from the drawable resource that
        // the Robolectric shadow says the image was created from.
        return Shadows.shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.insurance_checked;
    }

    private void toggle(String name) {
        row(name).performClick();
        app.settle();
    }

    private void calculate(String price) {
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1009");
        app.type("total_price_edit", price);
        app.pickInList("jinkou_select", 1);
        app.pickInList("engine_capacity_select", 2);
        // Asserting the shown labels confirms that list positions 1 and 2 are the imported and
        // 1.6L-2.0L options the expected fees assume.
        assertEquals("进口", app.text("jinkou_select"));
        assertEquals("1.6L-2.0L(含)", app.text("engine_capacity_select"));
        app.click("bt_calculation");
        app.follow();
    }

    @Test
    public void taxAndInsuranceResult() {
        calculate("10");
        // 8547.01 equals 100000 / 1.17 × 10%.
        assertEquals("8547.01", app.text("buy_tax"));
        assertEquals("510.00", app.text("use_tax"));
        assertEquals("373.00", app.text("license_fee"));
        // insurance page: price-based fees of a 100000 imported car with up to 6 seats
        assertEquals("950.00", fee("交通事故责任强制险(交强险)"));
        assertEquals("1547.00", fee("车辆损失险"));
        assertEquals("610.00", fee("全车盗抢险"));
        assertEquals("250.00", fee("玻璃单独破碎险"));
        assertEquals("400.00", fee("车身划痕险"));
    }

    @Test
    public void insuranceRulesAndLinkedFees() {
        calculate("40");
        // theft cover needs vehicle damage first
        toggle("全车盗抢险");
        assertEquals("须够买车辆损失险,方可投保", ShadowToast.getTextOfLatestToast());
        assertEquals(false, checked("全车盗抢险"));
        toggle("车辆损失险");
        toggle("全车盗抢险");
        assertEquals(true, checked("全车盗抢险"));
        // dropping vehicle damage drops what depends on it
        toggle("车辆损失险");
        assertEquals(false, checked("全车盗抢险"));
        // third-party cover of 10万 raises it and the two covers computed from it
        View select = ((View) row("第三者责任险").getParent()).findViewById(R.id.select_view);
        select.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_list)).performItemClick(null, 1, 1);
        app.settle();
        // Picking position 1 in the dialog selects the 10万 amount, after which this fee and its
        // two dependants are recomputed.
        assertEquals("1026.00", fee("第三者责任险"));
        assertEquals("1167.40", fee("不计免赔险"));
        // 205.20 is 20% of the new 1026.00 third-party fee.
        assertEquals("205.20", fee("无过责任险"));
        // scratch cover for a 40万 car is in the 30-50 band
        assertEquals("585.00", fee("车身划痕险"));
    }

    @Test
    public void emptyPriceIsRefused() {
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1009");
        app.click("bt_calculation");
        assertEquals("请输入裸车价格", ShadowToast.getTextOfLatestToast());
        // No intent is started when the price is missing.
        assertNull(app.nextStarted());
    }
}
