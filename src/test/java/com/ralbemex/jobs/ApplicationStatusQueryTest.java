package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.ApplyCardQueryResultActivity;
import com.ralbemex.credit.ProgressQueryActivity;
import com.ralbemex.credit.QueryApplyStateActivity;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.ApplyCardRecordData;
import com.ralbemex.data.OpenCardData;
import com.ralbemex.database.ApplyRecordDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Application status: QueryApplyStateActivity (image + SMS code check) and ProgressQueryActivity (the banks' own pages). */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStatusQueryTest {
    private AppDriver app;
    private ApplyRecordDao records;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        records = ApplyRecordDao.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Applies for 招商YOUNG卡 inside the app (招商银行 asks for codes), which the bank then approves, and opens its query from the record; returns the order. */
    private JSONObject open() {
        JSONObject order = ApplicationRecordsTest.applied(app, "21");
        order.put("status", "1");
        // from the submitted application's 查看办卡进度 to its record
        app.click("查看办卡进度");
        app.follow();
        assertEquals("招商YOUNG卡（青年版）", app.text("card_title"));
        app.click("query_btn");
        assertEquals(QueryApplyStateActivity.class, app.follow().getClass());
        return order;
    }

    /** The image code the server drew for the order (the image loads on an AsyncTask). */
    private String imageCode(String orderId) {
        for (int i = 0; i < 100 && app.server.getState().find("captchas", "orderId", orderId) == null; i++) {
            app.settle();
        }
        return app.server.getState().find("captchas", "orderId", orderId).getString("code");
    }

    @Test
    public void imageAndSmsCodeCheckedThenTheStateIsShownAndStored() {
        String orderId = open().getString("orderId");
        app.click("queryapply_submit");
        assertEquals("请输入图片验证码", ShadowToast.getTextOfLatestToast());
        app.type("queryapply_imgauth_code", imageCode(orderId));
        app.click("获取验证码");
        assertEquals("验证码已发送,请耐心等待", ShadowToast.getTextOfLatestToast());
        app.click("queryapply_submit");
        assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());
        app.type("queryapply_phoneauth_code", "123456");
        app.click("queryapply_submit");
        Intent result = app.nextStarted();
        assertEquals(ApplyCardQueryResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("1", result.getStringExtra("KEY_RESULT_CODE"));
        assertEquals("已通过", result.getStringExtra("KEY_RESULT_DESC"));
        ApplyCardRecordData stored = records.findRecord(orderId);
        assertEquals("1", stored.getApplyStatus());
        assertEquals(Integer.valueOf(1), stored.getHaveQuered());
    }

    @Test
    public void wrongImageCodeIsRefusedByTheServer() {
        String orderId = open().getString("orderId");
        app.type("queryapply_imgauth_code", "0000"); // codes run from 1000 to 9999
        // a refusal is told in the server's words: no SMS code is sent
        app.click("获取验证码");
        assertEquals("发送失败:图片验证码错误", ShadowToast.getTextOfLatestToast());
        app.type("queryapply_phoneauth_code", "123456");
        app.click("queryapply_submit");
        // and it carries no answer: nothing is stored and no result screen opens
        assertEquals("查询失败:图片验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(app.nextStarted());
        assertEquals("0", records.findRecord(orderId).getApplyStatus());
    }

    @Test
    public void progressPagesListTheUsersBanksFirst() {
        SeedUser.signIn(app);
        app.launch(ProgressQueryActivity.class);
        app.settle();
        ListView list = (ListView) app.view("open_card_list_view");
        assertEquals("21", ((OpenCardData) list.getAdapter().getItem(1)).getmBankId());
        assertEquals("3", ((OpenCardData) list.getAdapter().getItem(2)).getmBankId());
        app.tap("招商银行");
        Intent web = app.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://cc.bank21.example/progress", web.getStringExtra("WEBPAGE_URL"));
    }
}
