/*
 * Seeds a signed-in user's card at bank 21 on the test server and exercises the limit screens
 * around it. setUp keeps the seeded record in card. Tests add trades to it or change its updated
 * date, and later read its limit, so changes made by the test and by the server meet in this one
 * object. Dates are built by day relative to today, counting back from a statement five days ago.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.CardBillMangerActivity;
import com.ralbemex.credit.CardLimitProcessActivtiy;
import com.ralbemex.credit.CardUseAnalysisActivity;
import com.ralbemex.credit.ResultOfLimitActivity;
import com.ralbemex.credit.UpCardLimitDetaillActivity;
import com.ralbemex.data.LimitDetailData;
import com.ralbemex.database.CardDao;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 11: a card's usage report (CardUseAnalysisActivity) and a limit raise submitted over the
 * WebSocket (CardLimitProcessActivtiy), both reached from UpCardLimitDetaillActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CardLimitRaiseTest {
    private AppDriver app;
    private JSONObject card;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        SeedUser.signIn(app);
        // limit 10000, statement 5 days ago, its bill updated today
        card = BillsTabTest.seedCard(app, "21", "5674");
        card.put("updated", day(0, 0));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The date months statements back (0: the one 5 days ago) plus days. */
    private static String day(int months, int days) {
        Calendar c = Calendar.getInstance();
        // The five-day step comes first so that months count back from the statement date.
        // Calendar.add clamps the day, so a 31st stepped back one month lands on the last day of a
        // shorter month. For example, day(1, -10) is five days ago, one month earlier, then ten
        // days before that.
        c.add(Calendar.DAY_OF_MONTH, -5);
        c.add(Calendar.MONTH, -months);
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private void trade(int months, int days, double money) {
        JSONObject trade = new JSONObject();
        trade.put("date", day(months, days));
        trade.put("money", money);
        // The sign of money decides both texts: positive is a purchase, and zero or negative is a
        // repayment.
        trade.put("desc", money > 0 ? "消费" : "还款");
        trade.put("type", money > 0 ? "购物" : "还款");
        card.getJSONArray("trades").add(trade);
    }

    private void submit(String amount) {
        // Switches to manual entry before typing, as the amount otherwise comes from the slider.
        app.click("手动输入");
        app.type("edt_input", amount);
        app.click("提交申请");
    }

    @Test
    public void usageReportAndAFixedRaiseThatTheBankGrants() throws Exception {
        // the statements whose due date has passed: fully repaid, a tenth repaid, nothing repaid
        trade(1, -10, 9500);
        trade(1, 10, -9500);
        trade(2, -10, 9600);
        trade(2, 10, -1000);
        trade(3, -10, 9000);
        // the bill manager keeps the user's cards on the phone, where the detail finds this one
        app.launch(CardBillMangerActivity.class);
        // Opening the detail before bannerSql returns rows would find no card.
        app.waitFor(() -> !CardDao.getInstance(app.activity()).bannerSql().isEmpty());
        app.launch(UpCardLimitDetaillActivity.class, "BANKID", "21", "CARDID", card.getString("billid"));
        app.click("layout_comment");
        Intent report = app.nextStarted();
        assertEquals(CardUseAnalysisActivity.class.getName(), report.getComponent().getClassName());
        app.launch(report);
        app.view("长期未保持按时还款");
        app.view("月还款率异常");
        // (0.95 + 0.96 + 0.90) / 6 months
        app.view("额度使用率最佳");
        // 2.81 / 6 is about 0.468, shown as 46%.
        app.view("46%");

        app.launch(UpCardLimitDetaillActivity.class, "BANKID", "21", "CARDID", card.getString("billid"));
        app.click("layout_gu_er");
        app.follow();
        assertEquals("招行5674调整固额", app.text("header_title"));
        assertEquals("12000", app.text("tv_most_money"));
        submit("12000");
        // The result comes back over the WebSocket, so the test waits for the raise screen to
        // finish before reading the started intent.
        app.waitFor(() -> app.activity().isFinishing());
        Intent result = app.nextStarted();
        assertEquals(ResultOfLimitActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getBooleanExtra(ResultOfLimitActivity.EXTRA_IS_SUCCESS, false));
        assertEquals("固定额度已调整为¥12000", result.getStringExtra(ResultOfLimitActivity.EXTRA_REASON));
        // The raise changed the seeded record itself: its limit moves from 10000 to 12000.
        assertEquals(12000, card.getIntValue("limit"));
    }

    private void openRaise(boolean fixed) {
        // Builds the card info the raise screen expects directly, without going through the detail
        // screen: current limit 10000, fixed ceiling 12000, temporary 13000. The fixed flag
        // chooses between the two raise kinds.
        LimitDetailData.CardInfosBean info = new LimitDetailData.CardInfosBean();
        info.setBankId("21");
        info.setCardId(card.getString("billid"));
        info.setCard4num("5674");
        info.setCardCurrentMoney("10000");
        info.setCardUptoMoney("12000");
        info.setCardTemporary("13000");
        app.launch(new Intent(RuntimeEnvironment.getApplication(), CardLimitProcessActivtiy.class)
                .putExtra(CardLimitProcessActivtiy.EXTRA_LIMIT_TYPE, fixed)
                .putExtra(CardLimitProcessActivtiy.EXTRA_LIMIT_DATA, info));
    }

    @Test
    public void amountsOutsideTheRulesAreRefusedBeforeSending() {
        openRaise(false);
        // the slider still at the current limit
        app.click("提交申请");
        assertEquals("输入金额不能小于等于当前额度", ShadowToast.getTextOfLatestToast());
        submit("14000");
        assertEquals("输入金额不能大于最高调额", ShadowToast.getTextOfLatestToast());
        app.type("edt_input", "12500");
        app.click("提交申请");
        assertEquals("只能输入1000的整数倍", ShadowToast.getTextOfLatestToast());
        // Zero gives the prompt to enter a value rather than the not-above-current message.
        app.type("edt_input", "0");
        app.click("提交申请");
        assertEquals("请输入期望提额值！", ShadowToast.getTextOfLatestToast());
        // None of the refused amounts starts a result screen.
        assertEquals(null, app.nextStarted());
    }

    @Test
    public void bankRefusesAFixedRaiseOnAnOutOfDateBill() throws Exception {
        // An updated date two statements back makes the bill out of date, so the bank refuses and
        // the limit stays at 10000.
        card.put("updated", day(2, 0));
        openRaise(true);
        submit("11000");
        app.waitFor(() -> app.activity().isFinishing());
        Intent result = app.nextStarted();
        assertFalse(result.getBooleanExtra(ResultOfLimitActivity.EXTRA_IS_SUCCESS, true));
        assertTrue(result.getStringExtra(ResultOfLimitActivity.EXTRA_REASON).startsWith("账单已过期，请先更新账单"));
        assertEquals(10000, card.getIntValue("limit"));
    }
}
