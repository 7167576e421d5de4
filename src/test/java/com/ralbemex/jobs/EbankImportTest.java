/*
 * Tests the online-banking import. EbankImportActivity takes a bankId extra and checks the form by
 * that bank's login type. It then starts ImportingCreditCardActivity with the account, which the
 * test launches and waits on until its complete button is wired. Results are read from the
 * server's cards table for the seeded phone, under the state's monitor. Other tests answer the
 * picture and SMS code prompts in the update dialog and cover the form checks. They also cover an
 * empty bank configuration and the help and terms links.
 */
package com.ralbemex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.AppDriver;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.EbankImportActivity;
import com.ralbemex.credit.ImportingCreditCardActivity;
import com.ralbemex.data.BillImportData;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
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

    /**
     * Holds the server state's lock while reading, as the other tests here do while editing it. It
     * is package-private so EmailImportTest reuses it.
     */
    static List<JSONObject> cards(AppDriver app) {
        synchronized (app.server.getState()) {
            return app.server.getState().findAll("cards", "uid", SeedUser.PHONE);
        }
    }

    @Test
    public void ebankImportBringsTheAccountsCardsIn() throws Exception {
        SeedUser.signIn(app);
        // For bankId 21 the header names the bank, and its first login type takes a card number.
        app.launch(EbankImportActivity.class, "bankId", "21");
        assertEquals("添加招商银行网银账单", app.text("header_title"));
        // The spaces in the card number are accepted, and the stored card keeps its last four
        // digits.
        app.type("username", "6225 8801 1234 5674");
        app.type("pwd", "123456");
        app.click("ebank_import_submit_btn");
        Intent importing = app.nextStarted();
        assertEquals(ImportingCreditCardActivity.class.getName(), importing.getComponent().getClassName());
        app.launch(importing);

        // The complete button gets its listener when the import ends, so the listener's presence
        // is the signal to check the server.
        app.waitFor(() -> app.view("complete_btn").hasOnClickListeners());
        assertEquals(2, cards(app).size());
        assertEquals("5674", cards(app).get(0).getString("card4num"));
        assertEquals("8812", cards(app).get(1).getString("card4num"));
    }

    /** 光大 asks for the code in its picture and then for the one it sends by SMS, both in the update dialog. */
    @Test
    public void aBanksPictureAndSmsCodesAreTypedInTheDialog() throws Exception {
        SeedUser.signIn(app);
        app.launch(EbankImportActivity.class, "bankId", "3");
        app.type("username", "110101199003071234");
        app.type("pwd", "gd8888");
        // attr1 is an extra field this bank's form shows; bank 21's ID-card login does not show
        // it.
        app.type("attr1", "8000");
        app.click("ebank_import_submit_btn");
        app.launch(app.nextStarted());

        app.waitFor(() -> app.dialogShows("auth_image"));
        // A wrong picture code goes first, so the bank answers with a new picture and an error
        // toast.
        typeInDialog(R.id.auth_code, "0000");
        app.clickInDialog("提交");
        // a wrong code: the bank shows a new picture
        app.waitFor(() -> app.dialogShows("auth_image"));
        assertEquals("图片验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // The right code is read from the server's ebankcaptcha row for the seeded phone.
        typeInDialog(R.id.auth_code, app.server.getState().find("ebankcaptcha", "uid", SeedUser.PHONE).getString("captcha"));
        app.clickInDialog("提交");

        // After the picture code, the dialog switches to the SMS code field.
        app.waitFor(() -> app.dialogShows("nextstep_edittext"));
        assertEquals("验证码已发送至您在银行预留的手机", ShadowToast.getTextOfLatestToast());
        typeInDialog(R.id.nextstep_edittext, "123456");
        app.clickInDialog("提交");
        app.waitFor(() -> app.view("complete_btn").hasOnClickListeners());
        assertEquals(1, cards(app).size());
        assertEquals("2046", cards(app).get(0).getString("card4num"));
    }

    /**
     * Fills a field of the newest dialog, so it must run after that dialog shows.
     */
    private static void typeInDialog(int id, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    @Test
    public void formChecksTheAccountTypesRules() {
        app.launch(EbankImportActivity.class, "bankId", "21");
        app.click("ebank_import_submit_btn");
        assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
        // These two card numbers differ only in their last digit. The one ending in 5 is refused,
        // and the one ending in 4 passes to the password check.
        app.type("username", "6225880112345675");
        app.click("ebank_import_submit_btn");
        assertEquals("请输入正确的卡号", ShadowToast.getTextOfLatestToast());
        app.type("username", "6225880112345674");
        // Five digits fail, because this login needs exactly six.
        app.type("pwd", "12345");
        app.click("ebank_import_submit_btn");
        assertEquals("密码应为六位数字", ShadowToast.getTextOfLatestToast());

        // the ID-card login of the same bank: its own check, and any password length
        app.tap("身份证号");
        // 17 characters, one short of an 18-character ID number.
        app.type("username", "11010119900307123");
        app.type("pwd", "abc");
        app.click("ebank_import_submit_btn");
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        assertFalse(app.activity().findViewById(com.ralbemex.chazhengxin.R.id.attr1).isShown());
    }

    @Test
    public void anEmptyBankConfigEndsTheLoadingWithAMessage() {
        synchronized (app.server.getState()) {
            // An empty banks array in the config document leaves the screen with no bank to load.
            app.server.getState().doc("bank-config").put("banks", new com.alibaba.fastjson.JSONArray());
        }
        app.launch(EbankImportActivity.class, "bankId", "21");
        app.settle();
        // The loading dialog is closed and a toast reports the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("获取银行信息失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keywordHelpAndTermsOpenTheirPages() {
        app.launch(EbankImportActivity.class, "bankId", "21");
        // the password row's hint names a keyword the server explains: its "?" opens the help page
        android.view.ViewGroup pwd = (android.view.ViewGroup) app.view("pwd");
        // The password row is a container whose second child is the help button beside the field.
        View help = pwd.getChildAt(1);
        assertTrue(help.isShown());
        help.performClick();
        Intent page = app.nextStarted();
        assertEquals("查询密码", page.getStringExtra("WEBPAGE_TITLE"));
        // The help page is the terms page with the keyword and the bank id in its query.
        assertTrue(page.getStringExtra("WEBPAGE_URL").endsWith("/app/service-terms?page=query-password&bankId=21"));

        app.click("agreement_detail");
        // The agreement link opens the terms page with no query.
        assertEquals(app.server.getBaseUrl() + "/app/service-terms", app.nextStarted().getStringExtra("WEBPAGE_URL"));
    }

    /** The ID-card login of a bank whose first login is a card number: its password goes out as typed. */
    @Test
    public void aSecondLoginTypeSendsItsPasswordAsTyped() throws Exception {
        SeedUser.signIn(app);
        app.launch(EbankImportActivity.class, "bankId", "21");
        app.tap("身份证号");
        app.type("username", "110101199003071234");
        app.type("pwd", "123456");
        app.click("ebank_import_submit_btn");
        BillImportData account = app.nextStarted().getParcelableExtra("CARDACCOUNTINFO_KEY");
        // The password typed on the ID-card tab reaches the import account unchanged.
        assertEquals("123456", account.getImportPwd());
    }
}
