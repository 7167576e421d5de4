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
        // an application the form submitted: known to the server and kept in the local records
        JSONObject order = new JSONObject();
        order.put("orderId", "A1001");
        order.put("bankId", "21");
        order.put("name", "张三");
        order.put("idCard", "110101199001011234");
        order.put("phone", "13900001111");
        order.put("authType", "2");
        order.put("status", "1");
        app.server.getState().insert("applications", order);
        ApplyCardRecordData record = new ApplyCardRecordData();
        record.setApplyId("A1001");
        record.setApplytype("0");
        record.setApplyStatus("0");
        record.setCardTitle("招商YOUNG卡（青年版）");
        records = ApplyRecordDao.getInstance(RuntimeEnvironment.getApplication());
        records.insertRecord(record, "0");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void open() {
        app.launch(QueryApplyStateActivity.class, "authtype_key", "2", "record_id_key", "A1001", "bank_id_key", "21",
                "name_key", "张三", "idcard_id_key", "110101199001011234", "phonenum_key", "13900001111",
                "card_name_key", "招商YOUNG卡（青年版）");
    }

    /** The image code the server drew for the order (the image loads on an AsyncTask). */
    private String imageCode() {
        for (int i = 0; i < 100 && app.server.getState().find("captchas", "orderId", "A1001") == null; i++) {
            app.settle();
        }
        return app.server.getState().find("captchas", "orderId", "A1001").getString("code");
    }

    @Test
    public void imageAndSmsCodeCheckedThenTheStateIsShownAndStored() {
        open();
        app.click("queryapply_submit");
        assertEquals("请输入图片验证码", ShadowToast.getTextOfLatestToast());
        app.type("queryapply_imgauth_code", imageCode());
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
        ApplyCardRecordData stored = records.findRecord("A1001");
        assertEquals("1", stored.getApplyStatus());
        assertEquals(Integer.valueOf(1), stored.getHaveQuered());
    }

    @Test
    public void wrongImageCodeIsRefusedByTheServer() {
        open();
        app.type("queryapply_imgauth_code", "0000"); // codes run from 1000 to 9999
        // a refusal is told in the server's words: no SMS code is sent
        app.click("获取验证码");
        assertEquals("发送失败:图片验证码错误", ShadowToast.getTextOfLatestToast());
        app.type("queryapply_phoneauth_code", "123456");
        app.click("queryapply_submit");
        // and it carries no answer: nothing is stored and no result screen opens
        assertEquals("查询失败:图片验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(app.nextStarted());
        assertEquals("0", records.findRecord("A1001").getApplyStatus());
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
