/*
 * Checks the bank service detail screen for two bank ids. Bank 21 has data, so its hotline row
 * starts a dial intent and its SMS row starts a send-to intent with the short code as the body.
 * Bank 43 has no entry, so the screen keeps the generic title and an empty list. setUp gives each
 * test a new AppDriver and tearDown stops it.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.ralbemex.AppDriver;
import com.ralbemex.credit.BankServerDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A bank's hotline and SMS service numbers, read from assets/bank.json. */
@RunWith(RobolectricTestRunner.class)
public class BankHotlinesTest {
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
    public void hotlineCallsAndSmsQueries() {
        // The bank id goes in as a String extra under KEY_BANKID, and the header title checked
        // next is built from that bank's entry.
        app.launch(BankServerDetailActivity.class, "KEY_BANKID", "21");
        assertEquals("招商银行服务信息", app.text("header_title"));
        app.tap("信用卡客服热线");
        Intent call = app.nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // ACTION_DIAL only opens the dialer with the number filled in; the data string is the tel:
        // URI of the hotline.
        assertEquals("tel:95555", call.getDataString());
        // an SMS row shows how to ask and sends the short code to the bank's number
        app.view("编辑短信 ED 发送至 95555");
        app.tap("查询额度");
        Intent sms = app.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:95555", sms.getDataString());
        // sms_body is the extra that SMS apps read as the prefilled text, so the query code
        // travels there while the bank's number is in the smsto: URI.
        assertEquals("ED", sms.getStringExtra("sms_body"));
    }

    @Test
    public void bankNotInFileShowsNothing() {
        app.launch(BankServerDetailActivity.class, "KEY_BANKID", "43");
        assertEquals("服务信息", app.text("header_title"));
        // Bank 43 still gets an adapter, but it holds zero rows.
        assertEquals(0, ((ListView) app.view("list_view")).getAdapter().getCount());
    }
}
