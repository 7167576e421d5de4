/*
 * Robolectric tests of a signed-in user's card application records: the record list, its progress
 * query, and the result page it opens. Each test first calls applied(), which fills in and submits
 * the application forms against the test server and returns that server's stored order for the
 * applicant. A test then edits that order in place to play the bank's answer, and checks what the
 * list, the local ApplyRecordDao and the result screen show. The first test stops the server
 * partway through to drive the failure path, and tearDown stops the driver after every test.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.ApplyCardQueryResultActivity;
import com.ralbemex.credit.ApplyCardRecordListActivity;
import com.ralbemex.database.ApplyRecordDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 3: my card applications (ApplyCardRecordListActivity) and a record's progress (ApplyCardQueryResultActivity; the code query in ApplicationStatusQueryTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ApplicationRecordsTest {
    private AppDriver app;
    private ApplyRecordDao records;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        SeedUser.signIn(app);
        records = ApplyRecordDao.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Applies for the bank's first card inside the app (see CardApplicationTest), which keeps the record, on to the result page; returns the bank's order. */
    static JSONObject applied(AppDriver app, String bankId) {
        CardApplicationTest.fillTheForms(app, bankId, "北京", "北京市", "海淀区");
        // The SMS code is read from the server's own "config" document, so the submission always
        // passes the code check.
        CardApplicationTest.submit(app, app.server.getState().doc("config").getString("smsCode"));
        app.follow();
        // The order is looked up by the form's fixed ID card number, and it is the server state's
        // own object, so later edits to it change the server's answers.
        return app.server.getState().find("applications", "idCard", CardApplicationTest.ID_CARD);
    }

    @Test
    public void recordShowsTheBanksDecision() {
        JSONObject order = applied(app, "9");
        // the bank decides on 浦发梦卡's order
        order.put("status", "2");
        // The result page shows this reason with the prefix "原因：".
        order.put("reason", "负债率过高");
        app.launch(ApplyCardRecordListActivity.class);
        assertEquals("浦发梦卡", app.text("card_title"));
        assertEquals("进度查询", app.text("query_btn"));
        app.click("query_btn");
        // The query only starts the result activity, so the intent is captured here and launched
        // later, after the stored record has been checked.
        Intent result = app.nextStarted();
        assertEquals(ApplyCardQueryResultActivity.class.getName(), result.getComponent().getClassName());
        // the record keeps what the bank said
        assertEquals("2", records.findRecord(order.getString("orderId")).getApplyStatus());
        app.launch(result);
        assertEquals("浦发梦卡", app.text("queryresult_cardname"));
        assertEquals("未通过", app.text("queryresult_result"));
        assertEquals("原因：负债率过高", app.text("queryresult_resean"));
        app.launch(ApplyCardRecordListActivity.class);
        // Once a record has a decided status ("2" here), its button becomes 推荐卡 instead of 进度查询.
        assertEquals("推荐卡", app.text("query_btn"));
    }

    @Test
    public void failedQueryIsReportedAndADeletedRecordLeavesAnEmptyList() {
        JSONObject order = applied(app, "9");
        app.launch(ApplyCardRecordListActivity.class);
        // With the server stopped, the query fails: a toast appears, no screen opens, and the
        // record keeps its initial status "0".
        app.server.stop();
        app.click("query_btn");
        assertEquals("查询出错", ShadowToast.getTextOfLatestToast());
        assertEquals(null, app.nextStarted());
        assertEquals("0", records.findRecord(order.getString("orderId")).getApplyStatus());
        app.click("favorate_delete_new");
        // Deleting the only record leaves the DAO empty, and the list shows its no-data view.
        assertTrue(records.queryRecords("").isEmpty());
        app.view("nodata");
    }
}
