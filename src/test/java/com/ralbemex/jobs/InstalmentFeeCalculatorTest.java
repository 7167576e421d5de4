/*
 * Drives the credit-card instalment fee calculator (tool 1006). Each calculation picks a bank and
 * a period with pickInList, types the total, presses calculate and reads three result fields
 * joined by result(). Other tests check the order of the validation toasts and the bank and amount
 * filled in from launch extras.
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

/** Credit-card instalment fee calculator (算分期, tool 1006): FragmentBystage with the bank rates of assets/stage.json. */
@RunWith(RobolectricTestRunner.class)
public class InstalmentFeeCalculatorTest {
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
     * The result is the total fee, the fee per period and the payment per period, separated by
     * single spaces.
     */
    private String result() {
        return app.text("bystage_totalpoundage") + " " + app.text("bystage_stagepoundage") + " " + app.text("bystage_needpay");
    }

    @Test
    public void feesOfTwelveInstalments() {
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1006");
        app.pickInList("bystage_selectbank", 0);
        assertEquals("招商银行", app.text("bystage_selectbank"));
        // the periods are listed as the file's keys sort: 12, 18, 24, 3, 6
        app.pickInList("bystage_num", 0);
        assertEquals("12期", app.text("bystage_num"));
        app.type("bystage_total", "1200");
        app.click("bystage_calculate");
        // 10.8% of 1200, spread over 12 payments
        assertEquals("129.60元 10.80元 110.80元", result());
    }

    @Test
    public void everyChoiceIsNeeded() {
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1006");
        app.click("bystage_calculate");
        assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
        app.click("bystage_num");
        // The period picker refuses to open before a bank is chosen, because its list depends on
        // that bank.
        assertEquals("请先选择银行", ShadowToast.getTextOfLatestToast());
        app.pickInList("bystage_selectbank", 1);
        // Index 3 in the sorted key order gives 3 periods.
        app.pickInList("bystage_num", 3);
        assertEquals("3期", app.text("bystage_num"));
        // another bank drops the period picked for the first one
        app.pickInList("bystage_selectbank", 2);
        assertEquals("请选择", app.text("bystage_num"));
        app.click("bystage_calculate");
        assertEquals("请选择期数", ShadowToast.getTextOfLatestToast());
        app.pickInList("bystage_num", 3);
        app.click("bystage_calculate");
        assertEquals("请输入分期总额", ShadowToast.getTextOfLatestToast());
        // A refused calculation leaves the payment field at 0.00元.
        assertEquals("0.00元", app.text("bystage_needpay"));
    }

    @Test
    public void billToPayFromThePaymentScreen() {
        // WeChartPaymentActivity passes the card's bank and the amount due
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1006", "BANK_NAME", "工商银行", "NEED_PAY", "500.00");
        assertEquals("工商银行", app.text("bystage_selectbank"));
        assertEquals("500.00", app.text("bystage_total"));
        app.pickInList("bystage_num", 4);
        assertEquals("6期", app.text("bystage_num"));
        app.click("bystage_calculate");
        // Worked through: the total fee 18.00 is 3.6% of 500, giving 18.00 / 6 = 3.00 per period
        // and 500 / 6 ≈ 83.33 + 3.00 = 86.33 per payment.
        assertEquals("18.00元 3.00元 86.33元", result());
        // a bank without instalment rates is left for the user to choose
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1006", "BANK_NAME", "花旗银行", "NEED_PAY", "80.00");
        // The amount is still filled in when the bank name has no rate entry, but the bank field
        // stays empty.
        assertEquals("", app.text("bystage_selectbank"));
        assertEquals("80.00", app.text("bystage_total"));
    }
}
