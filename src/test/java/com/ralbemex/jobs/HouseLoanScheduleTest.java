/*
 * Follows a house-loan calculation from the tool form to its month-by-month table and on to the
 * history. Each test types the amounts, calculates, opens the detail and moves onto the result
 * screen with follow. month reads one row of the expandable table, where groups are years and
 * children are that year's months, so a test can compare a whole row as one string. The figures
 * come from the default 4.9% rate over 20 years.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.HouseLoanResultActivity;
import com.ralbemex.credit.HouseloanHistoryActivity;
import com.ralbemex.credit.ToolSingleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** House-loan calculator's amortisation table and history: HouseLoanResultActivity and HouseloanHistoryActivity, reached from tool 1001. */
@RunWith(RobolectricTestRunner.class)
public class HouseLoanScheduleTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** "period benjin lixi repay left" of one month of the table. */
    private String month(int year, int month) {
        ExpandableListView list = (ExpandableListView) app.view("houseloanresult_result");
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group year − 1 and child month − 1 select the row. A null convert view makes the adapter
        // build a new row, so nothing has to be laid out on screen.
        View row = adapter.getChildView(year - 1, month - 1, false, null, list);
        return ((TextView) row.findViewById(R.id.houseloan_detail_item_child_stage)).getText() + " "
                + ((TextView) row.findViewById(R.id.houseloan_detail_item_child_monthbenjin)).getText() + " "
                + ((TextView) row.findViewById(R.id.houseloan_detail_item_child_monthlixi)).getText() + " "
                + ((TextView) row.findViewById(R.id.houseloan_detail_item_child_monthrepay)).getText() + " "
                + ((TextView) row.findViewById(R.id.houseloan_detail_item_child_leftbenjin)).getText();
    }

    @Test
    public void commercialLoanScheduleAndHistory() {
        // 1,000,000 commercial loan at the default 4.9% over 20 years
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1001");
        // The amount is typed in units of 10,000 yuan, so 100 is the 1,000,000 loan.
        app.type("houseloan_shangdai", "100");
        app.click("houseloan_calculate");
        app.click("houseloan_result_detail");
        app.follow();
        assertEquals(HouseLoanResultActivity.class, app.activity().getClass());
        assertEquals("月供本金", app.text("tv_gongjijin"));
        ExpandableListView list = (ExpandableListView) app.view("houseloanresult_result");
        // One group per year of the 20-year term.
        assertEquals(20, list.getExpandableListAdapter().getGroupCount());
        // Worked: 1,000,000 × 4.9% / 12 = 4083.33 interest. 6544.44 − 4083.33 = 2461.11 of
        // principal, leaving 1,000,000 − 2461.11 = 997538.89.
        assertEquals("1 2461.11 4083.33 6544.44 997538.89", month(1, 1));
        // The period column counts months within the year, so the twelfth month reads 12 in every
        // year.
        assertEquals("12 2573.94 3970.50 6544.44 969794.33", month(1, 12));
        // Field 4 is the balance left, which must reach zero in the last month.
        assertEquals("0.00", month(20, 12).split(" ")[4]);
        app.tap("等额本金");
        // Equal principal repays 1,000,000 / 240 = 4166.67 each month. The last month's interest
        // is 4166.67 × 4.9% / 12 = 17.01.
        assertEquals("1 4166.67 4083.33 8250.00 995833.33", month(1, 1));
        assertEquals("12 4166.67 17.01 4183.68 0.00", month(20, 12));
        // the calculation was kept in the history, newest first
        app.click("header_right");
        app.follow();
        assertEquals(HouseloanHistoryActivity.class, app.activity().getClass());
        // The history shows the commercial part in the same units of 10,000 yuan in which it was
        // typed.
        assertEquals("商    贷100.00", app.text("houseloan_history_item_sdvalue"));
        assertEquals("20", app.text("houseloan_history_item_year"));
    }

    @Test
    public void combinedLoanShowsBothParts() {
        // 500,000 commercial at 4.9% and 300,000 housing fund at 3.25%, both over 20 years
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1001");
        app.tap("组合贷款");
        app.type("houseloan_shangdai", "50");
        app.type("houseloan_gongjijin", "30");
        app.click("houseloan_calculate");
        app.click("houseloan_result_detail");
        app.follow();
        // For a combined loan, the table's column titles change to the fund, commercial and total
        // repayments.
        assertEquals("公积金还款", app.text("tv_gongjijin"));
        assertEquals("商贷还款", app.text("tv_sd"));
        // The total column adds the two parts. In the first month, the fund's 1701.59 and the
        // commercial 3272.22 (half of the 6544.44 on 1,000,000) make 4973.81.
        assertEquals("还款总计", app.text("tv_total"));
        // the fund instalment, the commercial instalment, their sum, and what is left of the 800,000
        assertEquals("1 1701.59 3272.22 4973.81 797880.36", month(1, 1));
    }
}
