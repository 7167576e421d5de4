package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ToolSingleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** House affordability (购房能力, tool 1011): FragmentHouseAbility works out the highest price as the fields change. */
@RunWith(RobolectricTestRunner.class)
public class HouseAffordabilityTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1011");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void fill(String savings, String income, String repayment, String area) {
        app.type("now_have_money", savings);
        app.type("month_in_money", income);
        app.type("prep_month_pay", repayment);
        app.type("mian_ji", area);
        app.settle();
    }

    private String price() {
        return app.text("house_sum") + " " + app.text("house_unit_price");
    }

    @Test
    public void highestPriceFromSavingsAndRepayment() {
        // 500,000 saved and 5,000 a month over 20 years at 4.9%: about 764,000 of loan on top
        fill("50", "20000", "5000", "100");
        assertEquals("126.40 12,640.07", price());
        // 30 years borrow more with the same repayment
        app.pickOnWheel("year_input", 29);
        assertEquals("30年(360期)", app.text("year_input"));
        assertEquals("144.21 14,421.04", price());
    }

    @Test
    public void downPaymentBoundAndIncompleteForm() {
        // 100,000 saved is a 20% down payment on 500,000 at most, whatever the repayment
        fill("10", "20000", "5000", "100");
        assertEquals("50.00 5,000.00", price());
        // the income is required although the price does not use it
        app.type("month_in_money", "");
        assertEquals("0.00 0.00", price());
        // a lone 0 is refused
        app.type("mian_ji", "0");
        assertEquals("请输入正确数据!", ShadowToast.getTextOfLatestToast());
        assertEquals("", app.text("mian_ji"));
        // a repayment over 55% of the income is warned about
        fill("10", "8000", "5000", "100");
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("建议每月还贷金额不要超过月收入的50%!", ((TextView) warning.findViewById(R.id.show_txt)).getText().toString());
        // 清零 empties the form
        app.click("header_right");
        assertEquals("", app.text("now_have_money"));
        assertEquals("0.00 0.00", price());
    }
}
