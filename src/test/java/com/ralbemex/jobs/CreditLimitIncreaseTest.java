/*
 * Checks the credit-limit increase screens against cards written straight into the fake server's
 * cards table. importedCard builds a card as a bill import leaves it, with every trade dated two
 * days back, so the used share is the sum of the trades over the limit. The tests read the
 * estimates on the card list, the detail for one card, and the result screen of a failed
 * application.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.OpenCardListActivity;
import com.ralbemex.credit.ResultOfLimitActivity;
import com.ralbemex.credit.UpCardLimitActivity;
import com.ralbemex.credit.UpCardLimitDetaillActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Credit-limit increase: UpCardLimitActivity (UpCardLimitFragment) → UpCardLimitDetaillActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CreditLimitIncreaseTest {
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

    /** A card as a bill import leaves it on the server, its bill updated today, with trades of the given amounts a few days ago. */
    private void importedCard(String billId, String bankId, String last4, int limit, double... spent) {
        // Two days of milliseconds before now, formatted in the default time zone, dates every
        // trade before today.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 2 * 86400000L));
        JSONArray trades = new JSONArray();
        for (double money : spent) {
            JSONObject trade = new JSONObject();
            trade.put("date", day);
            trade.put("money", money);
            trade.put("desc", "消费");
            trade.put("type", "购物");
            trades.add(trade);
        }
        JSONObject card = new JSONObject();
        // id and billid hold the same bill id; the tests pass it as CARDID.
        card.put("id", billId);
        card.put("billid", billId);
        card.put("uid", "13800138000");
        card.put("bankid", bankId);
        card.put("card4num", last4);
        card.put("importtype", "0");
        card.put("limit", limit);
        card.put("billDay", 5);
        card.put("trades", trades);
        card.put("repayment", "0");
        card.put("updated", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        app.server.getState().insert("cards", card);
    }

    private String rowText(int row, int id) {
        // getChildAt needs the row to be laid out; the h1600dp config leaves room for both cards'
        // rows.
        return ((TextView) ((ListView) app.view("list_foot")).getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void estimateForAWellUsedCardAndItsWaysToApply() {
        importedCard("901", "21", "5674", 30000, 1200, 800, 500, 300, 200); // 10% used, five trades
        importedCard("902", "7", "1111", 5000, 2800, 2000); // 96% used
        // For 901 the five trades add up to 3000 of 30000, which is 10% used, so the row shows
        // 30000 × 1.2 = 36000.
        app.launch(UpCardLimitActivity.class);
        // the well-used card: up to 20% more, in whole thousands
        assertEquals("¥36000.00", rowText(0, R.id.tv_toup_num));
        // For 902, 2800 + 2000 = 4800 of a 5000 limit is 96%, so the row shows its usage instead
        // of an amount.
        assertEquals("额度已使用96%", rowText(1, R.id.tv_toup_num));
        // The button is found by its text, and the extra it sends carries the first card's bill
        // id.
        app.view("马上提额").performClick();
        app.settle();
        Intent detail = app.nextStarted();
        assertEquals(UpCardLimitDetaillActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("901", detail.getStringExtra("CARDID"));
        app.launch(detail);
        // The detail shows the current 30000, the 36000 estimate, and a temporary figure of 39000,
        // which is 30000 × 1.3.
        assertEquals("¥30000", app.text("tv_limit_current_money"));
        assertEquals("¥36000", app.text("tv_up_to_num"));
        assertEquals("¥39000", app.text("tv_lin_up_to_num"));
        assertEquals("最近半年信用卡使用优秀", app.text("tv_title_comment"));
        // The SMS way shows bank 21's number, the same one the result screen shows below.
        assertEquals("发送TE到1065795555", app.text("tv_msg"));
    }

    @Test
    public void failedApplicationOffersTheBanksOtherWaysAndItsCards() {
        // The result screen takes the bank and the reason as extras, with no card.
        app.launch(ResultOfLimitActivity.class, ResultOfLimitActivity.EXTRA_BANK_ID, "21", ResultOfLimitActivity.EXTRA_REASON, "银行未通过");
        assertEquals("提交失败", app.text("header_title"));
        assertEquals("发送TE到1065795555", app.text("tv_msg"));
        // four ways: the online-banking one waits behind the arrow
        assertEquals(android.view.View.GONE, app.activity().findViewById(R.id.layout_net).getVisibility());
        // Tapping the arrow reveals layout_net, whose label is read next.
        app.click("layout_arrow");
        assertEquals("登录网上银行", app.text("web_text"));
        // The banner leads on to the list of cards to apply for.
        app.click("banner");
        assertEquals(OpenCardListActivity.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    @Test
    public void rarelyUsedCardCannotBeRaisedHere() {
        importedCard("903", "3", "2222", 10000, 300); // one trade only
        // Launched directly with the extras the list would send. A single 300 trade on a 10000
        // limit is judged too rare to raise, so the page offers the hotline instead.
        app.launch(UpCardLimitDetaillActivity.class, "BANKID", "3", "CARDID", "903");
        assertEquals("用卡频率偏低", app.text("tv_title_comment"));
        assertEquals("抱歉，您暂时无法调额", app.text("tv_gu_er_warn"));
        assertEquals("客服热线申请调额", app.text("phone_text"));
    }
}
