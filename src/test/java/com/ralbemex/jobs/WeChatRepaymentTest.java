/*
 * Tests the WeChat repayment screen reached from the bills tab. setUp signs in the seed user, and
 * each test seeds a card before calling openPayment, because the bills tab needs a card row to
 * click. openPayment presses that card's repay button, picks the WeChat option in the dialog that
 * appears and follows to the new activity. WeChat is not installed in the test runtime, so a
 * payment that passes every check ends in the "not installed" toast. The tests take that toast as
 * the sign that validation let the amount through.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.CardDetailBillInfoActivity;
import com.ralbemex.credit.MainActivity;
import com.ralbemex.credit.ToolSingleActivity;
import com.ralbemex.credit.WeChartPaymentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 15: repay a card bill through WeChat Pay (WeChartPaymentActivity, from the bills tab's repay sheet). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class WeChatRepaymentTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        SeedUser.signIn(app);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void openPayment() {
        app.launch(MainActivity.class);
        app.tap("账单");
        app.click("card_item_topayment");
        // The repay choice appears in a dialog, so its WeChat option is found in ShadowDialog's
        // latest dialog and not in the activity's views.
        ShadowDialog.getLatestDialog().findViewById(R.id.repaymentpop_wechart).performClick();
        app.follow();
        assertEquals(WeChartPaymentActivity.class, app.activity().getClass());
    }

    @Test
    public void repayingHandsTheBillToWeChat() {
        BillsTabTest.seedCard(app, "21", "5674");
        openPayment();
        assertEquals("招商银行**5674", app.text("bank_name_num"));
        // The seeded card gives ¥500.00 due and ¥50.00 minimum, shown with the currency sign and
        // two decimals.
        assertEquals("¥500.00", app.text("tv_need_pay"));
        assertEquals("¥50.00", app.text("tv_min_pay"));
        app.type("edt_input", "500");
        app.click("btn_pay");
        // WeChat is not on this phone: the order is not asked for and the screen stays
        assertEquals("您没有安装微信应用", ShadowToast.getTextOfLatestToast());
        // Without WeChat the activity stays open, so the user can still use the calculator icon
        // afterwards.
        assertFalse(app.activity().isFinishing());
        // the instalment calculator gets the amount due
        app.click("img");
        Intent tool = app.nextStarted();
        assertEquals(ToolSingleActivity.class.getName(), tool.getComponent().getClassName());
        assertEquals("1006", tool.getStringExtra("TOOLID_KEY"));
        // NEED_PAY carries the amount due as the string "500.00", with no currency sign.
        assertEquals("500.00", tool.getStringExtra("NEED_PAY"));
    }

    @Test
    public void anAmountThatIsNotANumberIsRefused() {
        BillsTabTest.seedCard(app, "21", "5674");
        openPayment();
        // A lone "." does not parse as an amount, so it gets the wrong-amount toast instead of
        // reaching WeChat.
        app.type("edt_input", ".");
        app.click("btn_pay");
        assertEquals("请输入正确的还款金额", ShadowToast.getTextOfLatestToast());
        assertFalse(app.activity().isFinishing());
    }

    @Test
    public void amountCapAndACardWithoutNameMustBeFixedFirst() {
        JSONObject card = BillsTabTest.seedCard(app, "21", "5674");
        // The seeded card object is edited after seeding so that the card has an empty holder when
        // the screen reads it.
        card.put("holder", "");
        openPayment();
        app.type("edt_input", "1000000");
        app.click("btn_pay");
        assertEquals("还款金额需小于100万", ShadowToast.getTextOfLatestToast());

        // 1000000 hits the cap. 999999.99, just under it, passes the cap and reaches the holder
        // check, which offers "去修改".
        app.type("edt_input", "999999.99");
        app.click("btn_pay");
        app.clickInDialog("去修改");
        Intent fix = app.nextStarted();
        assertEquals(CardDetailBillInfoActivity.class.getName(), fix.getComponent().getClassName());
        assertTrue(fix.getBooleanExtra("only_fix", false));
        // once the name is set the card is fetched again and the payment retried
        card.put("holder", "张三");
        // A result with code 102 for the fix intent makes the screen fetch the card again. The
        // card now has a holder, so the retried payment ends in the same not-installed toast.
        Shadows.shadowOf(app.activity()).receiveResult(fix, 102, new Intent());
        app.settle();
        assertEquals("您没有安装微信应用", ShadowToast.getTextOfLatestToast());
    }
}
