package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.credit.EbankImportActivity;
import com.ralbemex.credit.ImportResultActivity;
import com.ralbemex.credit.ImportingCreditCardActivity;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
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

    /** Lets the import run (it talks to the server on its own threads) until the condition holds or 20 s pass. */
    static void waitFor(AppDriver app, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out\n" + app.screen(), done.getAsBoolean());
    }

    /** Types into one of the form's rows (the row holds the field). */
    private void typeIn(String id, String text) {
        ((com.ralbemex.ui.ImportInputItemView) app.view(id)).getEditText().setText(text);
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
        typeIn("username", "6225 8801 1234 5674");
        typeIn("pwd", "123456");
        app.click("ebank_import_submit_btn");
        Intent importing = app.nextStarted();
        assertEquals(ImportingCreditCardActivity.class.getName(), importing.getComponent().getClassName());
        app.launch(importing);

        waitFor(app, () -> app.view("complete_btn").hasOnClickListeners());
        assertEquals(2, cards(app).size());
        assertEquals("5674", cards(app).get(0).getString("card4num"));
        assertEquals("8812", cards(app).get(1).getString("card4num"));
    }

    @Test
    public void formChecksTheAccountTypesRules() {
        app.launch(EbankImportActivity.class, "bankId", "21");
        app.click("ebank_import_submit_btn");
        assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
        typeIn("username", "6225880112345675");
        app.click("ebank_import_submit_btn");
        assertEquals("请输入正确的卡号", ShadowToast.getTextOfLatestToast());
        typeIn("username", "6225880112345674");
        typeIn("pwd", "12345");
        app.click("ebank_import_submit_btn");
        assertEquals("密码应为六位数字", ShadowToast.getTextOfLatestToast());

        // the ID-card login of the same bank: its own check, and any password length
        app.tap("身份证号");
        typeIn("username", "11010119900307123");
        typeIn("pwd", "abc");
        app.click("ebank_import_submit_btn");
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        assertFalse(app.activity().findViewById(com.ralbemex.chazhengxin.R.id.attr1).isShown());
    }

    @Test
    public void wrongPasswordOrNoLoginEndsOnAFailedResult() throws Exception {
        app.launch(EbankImportActivity.class, "bankId", "21");
        typeIn("username", "6225880112345674");
        typeIn("pwd", "123456");
        app.click("ebank_import_submit_btn");
        app.launch(app.nextStarted());
        Intent result = app.nextStarted();
        assertEquals(ImportResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("用户未登录", result.getStringExtra("desc"));

        SeedUser.signIn(app);
        app.launch(EbankImportActivity.class, "bankId", "21");
        typeIn("username", "6225880112345674");
        typeIn("pwd", "654321");
        app.click("ebank_import_submit_btn");
        app.launch(app.nextStarted());
        waitFor(app, () -> app.activity().isFinishing());
        result = app.nextStarted();
        assertFalse(result.getBooleanExtra("successFlag", true));
        assertEquals("5", result.getStringExtra("code"));
        assertEquals(0, cards(app).size());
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
