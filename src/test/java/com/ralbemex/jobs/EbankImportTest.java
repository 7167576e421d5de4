package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.EbankImportActivity;
import com.ralbemex.credit.ImportingCreditCardActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 15: importing a bank's card bills through its online banking (form, then the import over the WebSocket). */
@RunWith(RobolectricTestRunner.class)
public class EbankImportTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    static List<JSONObject> cards(AppDriver app) {
        synchronized (app.server.getState()) {
            return app.server.getState().findAll("cards", "uid", SeedUser.PHONE);
        }
    }

    @Test
    public void ebankImportBringsTheAccountsCardsIn() throws Exception {
        SeedUser.signIn(app);
        app.launch(EbankImportActivity.class, "bankId", "21");
        assertEquals("添加招商银行网银账单", app.text("header_title"));
        app.type("username", "6225 8801 1234 5674");
        app.type("pwd", "123456");
        app.click("ebank_import_submit_btn");
        Intent importing = app.nextStarted();
        assertEquals(ImportingCreditCardActivity.class.getName(), importing.getComponent().getClassName());
        app.launch(importing);

        app.waitFor(() -> app.view("complete_btn").hasOnClickListeners());
        assertEquals(2, cards(app).size());
        assertEquals("5674", cards(app).get(0).getString("card4num"));
        assertEquals("8812", cards(app).get(1).getString("card4num"));
    }

    @Test
    public void formChecksTheAccountTypesRules() {
        app.launch(EbankImportActivity.class, "bankId", "21");
        app.click("ebank_import_submit_btn");
        assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
        app.type("username", "6225880112345675");
        app.click("ebank_import_submit_btn");
        assertEquals("请输入正确的卡号", ShadowToast.getTextOfLatestToast());
        app.type("username", "6225880112345674");
        app.type("pwd", "12345");
        app.click("ebank_import_submit_btn");
        assertEquals("密码应为六位数字", ShadowToast.getTextOfLatestToast());

        // the ID-card login of the same bank: its own check, and any password length
        app.tap("身份证号");
        app.type("username", "11010119900307123");
        app.type("pwd", "abc");
        app.click("ebank_import_submit_btn");
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        assertFalse(app.activity().findViewById(com.ralbemex.chazhengxin.R.id.attr1).isShown());
    }

    @Test
    public void keywordHelpAndTermsOpenTheirPages() {
        app.launch(EbankImportActivity.class, "bankId", "21");
        // the password row's hint names a keyword the server explains: its "?" opens the help page
        android.view.ViewGroup pwd = (android.view.ViewGroup) app.view("pwd");
        View help = pwd.getChildAt(1);
        assertTrue(help.isShown());
        help.performClick();
        Intent page = app.nextStarted();
        assertEquals("查询密码", page.getStringExtra("WEBPAGE_TITLE"));
        assertTrue(page.getStringExtra("WEBPAGE_URL").endsWith("/app/service-terms?page=query-password&bankId=21"));

        app.click("agreement_detail");
        assertEquals(app.server.getBaseUrl() + "/app/service-terms", app.nextStarted().getStringExtra("WEBPAGE_URL"));
    }
}
