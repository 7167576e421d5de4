package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.NewFragmentBillStatement;
import com.ralbemex.data.CardData;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 12: a card's spending by category (NewFragmentBillStatement). Its host CardDetailActivity
 * runs two endless "breathing" animations that keep Robolectric's looper busy, so the fragment is
 * put in a plain activity with the card under card_info_key, as newInstance does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CardSpendingAnalysisTest {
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

    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static JSONObject trade(int daysAgo, double money, String type) {
        JSONObject trade = new JSONObject();
        trade.put("date", daysAgo(daysAgo));
        trade.put("money", money);
        trade.put("desc", type);
        trade.put("type", type);
        return trade;
    }

    /** An imported card of the user whose last statement closed 10 days ago; its bill id. */
    private String importedCard() {
        Calendar statement = Calendar.getInstance();
        statement.add(Calendar.DAY_OF_MONTH, -10);
        JSONObject card = new JSONObject();
        card.put("uid", "13800138000");
        card.put("bankid", "21");
        card.put("card4num", "5674");
        card.put("billDay", statement.get(Calendar.DAY_OF_MONTH));
        card.put("repayment", "0");
        JSONArray trades = new JSONArray();
        trades.add(trade(3, 86.40, "餐饮"));
        trades.add(trade(12, -2000, "还款"));
        trades.add(trade(15, 899, "网购"));
        trades.add(trade(20, 158, "餐饮"));
        trades.add(trade(45, 420, "加油"));
        card.put("trades", trades);
        app.server.getState().insert("cards", card);
        card.put("billid", card.getString("id"));
        return card.getString("id");
    }

    private void showStatement(String billId) {
        CardData card = new CardData();
        card.setBillid(billId);
        card.setBankid("21");
        app.host(NewFragmentBillStatement.newInstance(card));
    }

    private String text(int id) {
        return ((TextView) app.activity().findViewById(id)).getText().toString();
    }

    @Test
    public void statementSplitsTheSpendingByCategory() {
        showStatement(importedCard());
        // the last statement: 899 online and 158 dining; the repayment is no spending
        assertEquals("网购  85.05%", text(R.id.tv_title));
        assertEquals("899.00", text(R.id.tv_money));
        // the groups: not yet billed, the last statement, the months before
        app.view("未出消费");
        app.view("已出消费");
        app.view("过往消费");
        app.view("86.40");
        app.view("1057.00");
        app.view("420.00");
        // tapping the dining slice of the ring selects it
        View pie = app.activity().findViewById(R.id.pie_view);
        float density = pie.getResources().getDisplayMetrics().density;
        float ring = Math.min(pie.getWidth(), pie.getHeight()) / 2f - 6 * density - 18 * density;
        double angle = Math.toRadians(-90 + 350);
        float x = (float) (pie.getWidth() / 2f + Math.cos(angle) * ring);
        float y = (float) (pie.getHeight() / 2f + Math.sin(angle) * ring);
        long now = SystemClock.uptimeMillis();
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("餐饮  14.95%", text(R.id.tv_title));
        assertEquals("158.00", text(R.id.tv_money));
    }

    @Test
    public void pastStatementsShowTheirRepayStatus() {
        showStatement(importedCard());
        // the statements before the last one were repaid on time
        app.view("按时还清");
    }

    @Test
    public void aCardTheServerDoesNotKnowShowsNoData() {
        showStatement("999");
        assertEquals(View.VISIBLE, app.activity().findViewById(R.id.no_data).getVisibility());
        assertEquals(View.GONE, app.activity().findViewById(R.id.pinn_list).getVisibility());
    }
}
