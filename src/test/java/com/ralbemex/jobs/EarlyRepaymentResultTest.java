/*
 * Exercises the early-repayment tool. Helpers fill the form on ToolSingleActivity with tool id
 * 1007. Result fields are compared as formatted strings, and the rate history is read row by row
 * from its list. Amounts are typed in units of 10,000, so "100" is a loan of 1,000,000 and "20" an
 * advance of 200,000. One test installs a static listener on the rate dialog and removes it in
 * finally.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.HousePerpayRateDialogActicity;
import com.ralbemex.credit.HousePerpayShowRateActivity;
import com.ralbemex.credit.HousePrepayResultActivity;
import com.ralbemex.credit.ToolSingleActivity;
import com.ralbemex.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Early mortgage repayment (早还房贷, tool 1007): HousePrepayResultActivity and the rate history HousePerpayShowRateActivity. */
@RunWith(RobolectricTestRunner.class)
public class EarlyRepaymentResultTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** "time 1-5y >5y" of each rate row, joined by ",". */
    private String rates() {
        // Rows are built through the adapter with null convert views. Each gives the period label,
        // the 1-to-5-year rate and the over-5-year rate.
        ListView list = (ListView) app.view("mlist");
        ListAdapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            sb.append(i == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.time)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.one_five)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.five_thirty)).getText());
        }
        return sb.toString();
    }

    @Test
    public void payOffAtOnce() {
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1007");
        app.type("house_prepay_money", "100");
        // Index 0 picks the newest rate on the wheel, named by the next assertion.
        app.pickOnWheel("house_perpay_rate_click", 0);
        assertEquals("15年10月基准利率", app.text("house_perpay_rate_click"));
        app.click("houseloan_calculate");
        app.follow();
        assertEquals(HousePrepayResultActivity.class, app.activity().getClass());
        // paying all in the first month (both dates are the current month): 1,000,000 plus that
        // month's interest at 4.9% / 12
        assertEquals("一次性还清贷款需(元)", app.text("two_text_title"));
        // 1,000,000 × 0.049 / 12 = 4,083.33, added to the principal.
        assertEquals("¥1,004,083.33", app.text("need_once_pay"));
        // The section for a partial repayment stays hidden when everything is paid at once.
        assertEquals(View.GONE, app.activity().findViewById(R.id.ll_unonece_context).getVisibility());
    }

    /** 1,000,000 at 4.9% over 20 years, first paid 2015-1, 200,000 paid early in 2016-1 in the given way. */
    private void partial(int way) {
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1007");
        app.type("house_prepay_money", "100");
        app.pickOnWheel("house_perpay_rate_click", 0);
        // Year indices count from 1997, so 2015 - 1997 = 18 picks 2015 and the second index 0
        // picks the first month. The repayment date below picks 2016 the same way.
        app.pickOnWheel("house_perpay_time_first", 2015 - 1997, 0);
        app.pickOnWheel("house_perpay_time_perpay", 2016 - 1997, 0);
        // The way index chooses the outcome: 2 shortens the term and 1 lowers the instalment, as
        // the two tests after this helper show.
        app.pickOnWheel("repaystyle", way);
        app.type("advance_money", "20");
        app.click("houseloan_calculate");
    }

    @Test
    public void partialRepaymentShortensTheTerm() {
        partial(2);
        app.follow();
        assertEquals("时间缩短需提前还(元)", app.text("one_text_title"));
        // 12 instalments paid; the 13th is paid with the 200,000, then the same instalment ends 160 months later
        assertEquals("¥78,533.29", app.text("house_prepay_money"));
        // 206,544.44 is the 200,000 advance plus one regular instalment of 6,544.44 on 1,000,000
        // at 4.9% over 240 months.
        assertEquals("¥206,544.44", app.text("need_once_pay"));
        // The original end, 240 months after the first instalment in 2015-1.
        assertEquals("2034年12月", app.text("old_pay_time"));
        // 2016-1 plus 160 months, which is 13 years and 4 months, gives 2029-5.
        assertEquals("2029年5月", app.text("new_pay_time"));
        assertEquals("¥6,540.25", app.text("next_month_pay"));
        assertEquals("¥239,147.53", app.text("interest"));
    }

    @Test
    public void partialRepaymentKeepsTheTermAndRefusals() {
        partial(1);
        Intent next = app.nextStarted();
        // The result screen is launched from the intent nextStarted returned.
        app.launch(next);
        assertEquals("月供变少需提前还(元)", app.text("one_text_title"));
        // the 227 months left keep running at a lower instalment
        assertEquals("2034年12月", app.text("new_pay_time"));
        assertEquals("¥5,191.18", app.text("next_month_pay"));
        // 6,544.44 - 5,191.18 = 1,353.26, the drop from the old instalment.
        assertEquals("(比旧月供少¥1,353.26)", app.text("house_perpay_discount"));
        assertEquals("¥107,190.40", app.text("interest"));
        // an advance as large as the loan, an early repayment before the first instalment, no rate picked
        partial(1);
        // An advance of 100 equals the whole loan and is refused.
        app.type("advance_money", "100");
        app.click("houseloan_calculate");
        assertEquals("提前还款金额不能大于总还款金额", ShadowToast.getTextOfLatestToast());
        // Index 17 is 2014, a year before the first instalment in 2015.
        app.pickOnWheel("house_perpay_time_perpay", 2014 - 1997, 0);
        app.click("houseloan_calculate");
        assertEquals("提前还款时间不能小于首次还款时间", ShadowToast.getTextOfLatestToast());
        app.click("cb_loanstyle");
        app.click("houseloan_calculate");
        assertEquals("请选择利率", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateHistoryFromTheServer() throws Exception {
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1007");
        // the rate table is fetched on its own thread and kept for the next visits
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        // The rate table is fetched off the main thread. Waiting until AppConfig holds it means
        // the history screen opens with the rates.
        app.waitFor(() -> !config.getHousePerpayRate().isEmpty());
        app.click("show_rate");
        app.follow();
        assertEquals(HousePerpayShowRateActivity.class, app.activity().getClass());
        // Seven commercial rate rows, newest first and oldest last.
        assertEquals(7, rates().split(",").length);
        assertEquals("15年10月基准利率 4.75% 4.90%", rates().split(",")[0]);
        assertEquals("12年7月基准利率 6.40% 6.55%", rates().split(",")[6]);
        // The tab switches the list to the housing-fund rates.
        app.tap("公积金贷款");
        assertEquals("15年8月公积金贷款利率 2.75% 3.25%", rates().split(",")[0]);
    }

    @Test
    public void aPickedRateIsReportedToTheRateListenerAndTheDialogCloses() {
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1007");
        List<String> picked = new ArrayList<>();
        HousePerpayRateDialogActicity.setRateSelectListener(
                (position, keys, value) -> picked.add(position + " " + keys.get(position) + " " + value));
        try {
            app.launch(HousePerpayRateDialogActicity.class);
            // rows: 自定义, then the rates newest first
            app.tap("15年8月基准利率");
            // Position 2 because row 0 is the custom entry and row 1 the newest rate. The value
            // holds both rates, joined by a comma.
            assertEquals("[2 15年8月基准利率 0.05,0.0515]", picked.toString());
            assertTrue(app.activity().isFinishing());
        } finally {
            // The listener is static, so it is cleared in finally to keep it from later tests even
            // after a failed assertion.
            HousePerpayRateDialogActicity.setRateSelectListener(null);
        }
    }
}
