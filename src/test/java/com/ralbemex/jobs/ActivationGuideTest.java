/*
 * Checks the card activation guide: the bank list and each bank's detail page. Every activation
 * entry on the detail page starts an Intent, which the test takes from the driver and inspects
 * without following it. The second test opens the detail page directly with only a bank id, once
 * for a known bank and once for an id with no guide.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.BankAddrListActivity;
import com.ralbemex.credit.OcActivationWayDetailActivity;
import com.ralbemex.credit.OcActivationWaysActivity;
import com.ralbemex.credit.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 15: the card activation guide (OcActivationWaysActivity, OcActivationWayDetailActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ActivationGuideTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void banksListTheirWaysToActivateACard() {
        app.launch(OcActivationWaysActivity.class);
        // The list's adapter holds six banks.
        assertEquals(6, ((ListView) app.view("bank_list")).getAdapter().getCount());
        app.tap("招商银行");
        assertTrue(app.follow() instanceof OcActivationWayDetailActivity);
        assertEquals("招商银行信用卡激活方式", app.text("header_title"));
        // The message text shown is the body, then 到, then the number.
        assertEquals("KK#卡号后四位到1065795555", app.text("message_num"));
        // the hotline is dialled without its dashes; the SMS goes to the bank's number
        app.tap("电话激活");
        assertEquals("tel:4008205555", app.nextStarted().getDataString());
        app.tap("短信激活");
        // The SMS intent carries the two halves apart: the number in the smsto: data and the body
        // in the sms_body extra.
        Intent sms = app.nextStarted();
        assertEquals("smsto:1065795555", sms.getDataString());
        assertEquals("KK#卡号后四位", sms.getStringExtra("sms_body"));
        app.tap("官网激活");
        // The web entry passes the bank's page in the WEBPAGE_URL extra.
        assertEquals("https://cc.bank21.example/activate", app.nextStarted().getStringExtra("WEBPAGE_URL"));
        app.tap("网点激活（查看附近网点）");
        Intent branches = app.nextStarted();
        assertEquals(BankAddrListActivity.class.getName(), branches.getComponent().getClassName());
        // The bank id travels as the string "21", not as an int.
        assertEquals("21", branches.getStringExtra("bankId"));
        app.view("选择卡片激活");
    }

    @Test
    public void aBankIsLookedUpByIdAndAnUnknownOneHasNoGuide() {
        // as the router (type 33) opens it: only the bank id
        app.launch(OcActivationWayDetailActivity.class, "bankId", "3");
        assertEquals("光大银行信用卡激活方式", app.text("header_title"));
        assertEquals("400-788-8888", app.text("phone_num"));
        // This bank has no SMS entry.
        assertFalse(app.shows("短信激活"));
        app.tap("官网激活");
        // For this bank the web entry starts WebActivity.
        assertEquals(WebActivity.class.getName(), app.nextStarted().getComponent().getClassName());

        // Id 99 has no guide, so the no-data hint is shown and the content view is hidden.
        app.launch(OcActivationWayDetailActivity.class, "bankId", "99");
        assertEquals("暂无相关数据，点击重试", app.text("nodata_hint"));
        assertFalse(app.shows("content_view"));
    }
}
