package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.HousePerpayShowRateActivity;
import com.ralbemex.credit.HousePrepayResultActivity;
import com.ralbemex.credit.ToolSingleActivity;
import com.ralbemex.data.HouseperPayResultDate;
import com.ralbemex.ui.WheelView;
import com.ralbemex.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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
        app.click("house_perpay_rate_click");
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((WheelView) popup.getContentView().findViewById(R.id.wheel_view)).setDefault(0);
        popup.getContentView().findViewById(R.id.ok).performClick();
        app.settle();
        assertEquals("15年10月基准利率", app.text("house_perpay_rate_click"));
        app.click("houseloan_calculate");
        app.follow();
        assertEquals(HousePrepayResultActivity.class, app.activity().getClass());
        // paying all in the first month (both dates are the current month): 1,000,000 plus that
        // month's interest at 4.9% / 12
        assertEquals("一次性还清贷款需(元)", app.text("two_text_title"));
        assertEquals("¥1,004,083.33", app.text("need_once_pay"));
        assertEquals(View.GONE, app.activity().findViewById(R.id.ll_unonece_context).getVisibility());
    }

    @Test
    public void partialRepaymentLabels() {
        // as FragmentHousePrepay sends a "keep the term, lower the payment" result
        HouseperPayResultDate result = new HouseperPayResultDate();
        result.setHavePaySum(78532.8);
        result.setMonthPerpay(6544.44);
        result.setNextNeedPay(5885.12);
        result.setNeedOnecePay(100000);
        result.setInterest(58315.2);
        result.setShengyuBenxi(1353577.6);
        result.setOldMonthDay("2036年1月");
        result.setNewMonthDay("2036年1月");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HousePrepayResultActivity.class);
        intent.putExtra("intentResult", result);
        intent.putExtra("isBenXi", true);
        intent.putExtra("isOnece", false);
        intent.putExtra("method", 1);
        app.launch(intent);
        assertEquals("月供变少需提前还(元)", app.text("one_text_title"));
        assertEquals("新月供(元)", app.text("two_text_title"));
        assertEquals("¥78,532.80", app.text("house_prepay_money"));
        assertEquals("(比旧月供少¥659.32)", app.text("house_perpay_discount"));
        assertEquals("¥5,885.12", app.text("next_month_pay"));
        assertEquals("¥1,353,577.60", app.text("shengyu_benxi"));
    }

    @Test
    public void rateHistoryFromTheServer() throws Exception {
        app.launch(ToolSingleActivity.class, "TOOLID_KEY", "1007");
        // the rate table is fetched on its own thread and kept for the next visits
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100 && config.getHousePerpayRate().isEmpty(); i++) {
            Thread.sleep(50);
            app.settle();
        }
        app.click("show_rate");
        app.follow();
        assertEquals(HousePerpayShowRateActivity.class, app.activity().getClass());
        assertEquals(7, rates().split(",").length);
        assertEquals("15年10月基准利率 4.75% 4.90%", rates().split(",")[0]);
        assertEquals("12年7月基准利率 6.40% 6.55%", rates().split(",")[6]);
        app.tap("公积金贷款");
        assertEquals("15年8月公积金贷款利率 2.75% 3.25%", rates().split(",")[0]);
    }
}
