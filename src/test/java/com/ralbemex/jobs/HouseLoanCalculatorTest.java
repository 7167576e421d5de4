package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.ToolSingleActivity;
import com.ralbemex.data.HouseLoanCPResultData;
import com.ralbemex.ui.widget.SaleWheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * House-loan calculator (算房贷, tool 1001): FragmentHouseLoan's comparison of equal instalments and
 * equal principal, its rate and term pickers. The schedule and history are in HouseLoanScheduleTest.
 */
@RunWith(RobolectricTestRunner.class)
public class HouseLoanCalculatorTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1001");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** "debx / debj other" of each comparison row, joined by ", ". */
    private String table() {
        ListAdapter adapter = ((android.widget.ListView) app.view("houseloan_comparelist")).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            HouseLoanCPResultData row = (HouseLoanCPResultData) adapter.getItem(i);
            sb.append(i == 0 ? "" : ", ").append(row.getTitle()).append(' ').append(row.getDebxValue())
                    .append(" / ").append(row.getDebjValue()).append(row.getOtherValue().isEmpty() ? "" : " " + row.getOtherValue());
        }
        return sb.toString();
    }

    private PopupWindow popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Turns a wheel of the rate popup as a finger does, so that the row at index stops in the middle. */
    private void spin(String wheelId, int index) {
        SaleWheelView wheel = (SaleWheelView) popup().getContentView().findViewById(
                app.activity().getResources().getIdentifier(wheelId, "id", app.activity().getPackageName()));
        View first = wheel.getChildAt(0);
        int offset = wheel.getFirstVisiblePosition() * first.getHeight() - first.getTop();
        wheel.smoothScrollBy(index * first.getHeight() - offset, 200);
        app.settle();
    }

    /** Picks a benchmark and a discount row (0 is the custom entry, 1 no discount) and confirms. */
    private void pickRate(int benchmark, int discount) {
        app.click("houseloan_shangdai_sale");
        spin("main_wheelview", benchmark);
        spin("sub_wheelview", discount);
        popup().getContentView().findViewById(R.id.ok).performClick();
        app.settle();
    }

    /** Picks the custom entry of the open rate wheel and enters a rate of one's own. */
    private void customRate(String rate) {
        spin("main_wheelview", 0);
        SaleWheelView discounts = (SaleWheelView) popup().getContentView().findViewById(R.id.sub_wheelview);
        // five rows show, the custom one (after two blank rows) in the middle
        discounts.performItemClick(discounts.getChildAt(2), 2, 0);
        app.settle();
        ((android.widget.EditText) popup().getContentView().findViewById(R.id.edit)).setText(rate);
        popup().getContentView().findViewById(R.id.ok).performClick();
        app.settle();
    }

    private void calculate(String amount) {
        app.type("houseloan_shangdai", amount);
        app.click("houseloan_calculate");
    }

    @Test
    public void comparesEqualInstalmentsWithEqualPrincipal() {
        // 1,000,000 over 20 years at the default 4.9%
        calculate("100");
        assertEquals("每月月供 6544.44 / 8250.00 每月递减¥17.01元, 利息总计 57.07 / 49.20, 本息共计 157.07 / 149.20", table());
    }

    @Test
    public void benchmarkDiscountAndCustomRate() {
        // 15-08-26's 5.15% with a 10% discount
        pickRate(2, 6);
        assertEquals("15-08-26基准利率9折4.64%", app.text("houseloan_shangdai_sale"));
        calculate("100");
        assertEquals("每月月供 6399.60 / 8029.17 每月递减¥16.09元", table().split(", ")[0]);
        // a benchmark needs a discount row
        pickRate(1, 0);
        assertEquals("请选择折扣或选择自定义利率设置", ShadowToast.getTextOfLatestToast());
        // the custom entry: tapping its row opens the input for a rate of one's own
        customRate("5");
        assertEquals("5%", app.text("houseloan_shangdai_sale"));
        app.click("houseloan_calculate");
        assertEquals("每月月供 6599.56 / 8333.33 每月递减¥17.36元", table().split(", ")[0]);
    }

    @Test
    public void aCustomRateStaysWhenTheWheelIsLeftWithoutADiscount() {
        app.click("houseloan_shangdai_sale");
        customRate("5");
        // a benchmark without a discount row is refused, and the custom 5% is still used
        pickRate(1, 0);
        assertEquals("请选择折扣或选择自定义利率设置", ShadowToast.getTextOfLatestToast());
        calculate("100");
        assertEquals("每月月供 6599.56 / 8333.33 每月递减¥17.36元", table().split(", ")[0]);
    }

    @Test
    public void closingTheKeyboardOnARateOfZeroKeepsTheDefaultRate() {
        app.click("houseloan_shangdai_sale");
        spin("main_wheelview", 0);
        SaleWheelView discounts = (SaleWheelView) popup().getContentView().findViewById(R.id.sub_wheelview);
        discounts.performItemClick(discounts.getChildAt(2), 2, 0);
        app.settle();
        View input = popup().getContentView();
        ((android.widget.EditText) input.findViewById(R.id.edit)).setText("0");
        // the keyboard comes up and goes down again, without the OK button
        View keyBoard = input.findViewById(R.id.key_board);
        keyBoard.layout(0, 0, keyBoard.getWidth(), keyBoard.getHeight() / 2);
        keyBoard.layout(0, 0, keyBoard.getWidth(), keyBoard.getHeight() * 2);
        app.settle();
        calculate("100");
        assertEquals("每月月供 6544.44 / 8250.00 每月递减¥17.01元", table().split(", ")[0]);
    }

    @Test
    public void refusalsAndTheFiveYearRate() {
        app.click("houseloan_result_detail");
        assertEquals("请先计算结果", ShadowToast.getTextOfLatestToast());
        app.click("houseloan_calculate");
        assertEquals("请输入贷款金额", ShadowToast.getTextOfLatestToast());
        // combined: the housing-fund part must be given too
        app.tap("组合贷款");
        calculate("50");
        assertEquals("请输入贷款金额", ShadowToast.getTextOfLatestToast());
        app.click("houseloan_result_detail");
        assertNull(app.nextStarted());
        // terms up to 5 years take the short-term benchmark
        app.pickOnWheel("houseloan_stage", 0);
        assertEquals("5年", app.text("houseloan_stage"));
        assertEquals("15-10-24基准利率4.75%", app.text("houseloan_shangdai_sale"));
        app.tap("商业贷款");
        app.click("houseloan_calculate");
        assertEquals("每月月供 9378.46 / 10312.50 每月递减¥32.99元", table().split(", ")[0]);
    }
}
