/*
 * Checks the temporary credit-limit increase guide: the bank list screen signed in and signed out,
 * and a bank's detail screen. Signed in, SeedUser's banks fill mybank_list and the rest fill
 * template_list; tapping a bank follows into the detail, whose SMS, phone and web rows each start
 * an intent checked by its data or extras. Signed out, every bank is in one list. A bank the
 * server has no channels for shows a hint and hides the content.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.IncreaseLimitBankListActivity;
import com.ralbemex.credit.IncreaseLimitDetailActivity;
import com.ralbemex.credit.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 16: the temporary credit-limit increase guide (IncreaseLimitBankListActivity, IncreaseLimitDetailActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TempLimitIncreaseTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private int rows(ListView list) {
        // Counts data rows only, without header and footer views; signed out this gives 12, the 2
        // banks of mybank_list plus the 10 left in template_list when signed in.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void signedInUsersBanksComeFirstAndABankShowsItsWays() {
        SeedUser.signIn(app);
        app.launch(IncreaseLimitBankListActivity.class);
        // the user's banks (招商, 光大) in the header, the ten others below
        assertEquals(2, ((ListView) app.view("mybank_list")).getAdapter().getCount());
        assertEquals(10, rows((ListView) app.view("template_list")));
        app.tap("使用须知");
        // 使用须知 starts a web page; only the end of its URL is checked.
        assertTrue(app.nextStarted().getStringExtra("WEBPAGE_URL").endsWith("/bank/temp-quota-notice"));
        app.tap("招商银行");
        assertTrue(app.follow() instanceof IncreaseLimitDetailActivity);
        assertEquals("招商银行临时调额", app.text("header_title"));
        assertEquals("发送TE到1065795555", app.text("msg_text"));
        // The SMS row starts an intent whose data is the smsto: URI of the number shown and whose
        // sms_body extra holds only the message.
        app.tap("msg_text");
        Intent sms = app.nextStarted();
        assertEquals("smsto:1065795555", sms.getDataString());
        assertEquals("TE", sms.getStringExtra("sms_body"));
        app.tap("phone_text");
        assertEquals("tel:4008205555", app.nextStarted().getDataString());
        app.view("我要-提额测评");
        app.tap("登录网上银行");
        Intent web = app.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://cc.bank21.example/quota", web.getStringExtra("WEBPAGE_URL"));
    }

    @Test
    public void signedOutTheListHasNoBanksOfMineAndABankWithoutChannelsSaysSo() {
        app.launch(IncreaseLimitBankListActivity.class);
        assertFalse(app.shows("我的银行"));
        assertEquals(12, rows((ListView) app.view("template_list")));
        // a bank the server has no channels for
        app.server.getState().doc("quota").getJSONObject("applyTypes").put("default", new JSONArray());
        app.launch(IncreaseLimitDetailActivity.class, "bankId", "7");
        assertEquals("该银行暂不支持临时调额", app.text("nodata_hint"));
        // With no channels the hint is shown and the content view is GONE.
        assertEquals(View.GONE, app.activity().findViewById(R.id.content).getVisibility());
    }
}
